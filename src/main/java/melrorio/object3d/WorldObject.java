package melrorio.object3d;

import java.util.UUID;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.mathutils.Vector4;
import melrorio.shaders.PbrMaterial;

/**
 * An object of a scene in real-world units (metres, Y up): what a scene file holds. Its model is
 * built at run time and is not saved.
 */
public class WorldObject {
	public enum ObjectType {
		POLY, MODELED, BUILT
	}

	private UUID uuid = UUID.randomUUID();
	private String name;
	private ObjectType type = ObjectType.BUILT;
	private Vector3 position = new Vector3();
	private Vector4 dimension = new Vector4(0, 0, 0, 0);
	private float rotation;
	private boolean hidden;
	private boolean moveable = true;
	private PbrMaterial material;
	private transient boolean requireRefrech = true;
	private transient ObjectModel model;

	public UUID getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ObjectType getType() {
		return type;
	}

	public void setType(ObjectType type) {
		this.type = type;
	}

	public Vector3 getRealWorldPosition() {
		// Returns the live vector, so a caller that changes it moves the object.
		return position;
	}

	public void setRealWorldPosition(Vector3 position) {
		// Copies the values; the caller's vector stays separate from this object.
		this.position.set(position);
	}

	public Vector4 getRealWorldDimension() {
		return dimension;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isMoveable() {
		return moveable;
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public PbrMaterial getMaterial() {
		return material;
	}

	public void setMaterial(PbrMaterial material) {
		this.material = material;
	}

	public boolean isRequireRefrech() {
		return requireRefrech;
	}

	public void setRequireRefrech(boolean requireRefrech) {
		this.requireRefrech = requireRefrech;
	}

	public ObjectModel getModel() {
		return model;
	}

	public void setModel(ObjectModel model) {
		this.model = model;
	}

	/** Lays the object along the floor segment from -> to (x, z): centred on it and turned along it. */
	protected void placeAlong(Vector2 from, Vector2 to, float height, float depth) {
		Vector2 d = to.cpy().sub(from);
		position.set((from.x + to.x) / 2, 0, (from.y + to.y) / 2);
		// Z is negated because a positive turn about Y takes +X toward -Z. A wall from (0, 0) to
		// (0, 1) gets atan2(-1, 0) = -90°.
		rotation = MathUtils.atan2(-d.y, d.x) * MathUtils.radiansToDegrees;
		// Length is the distance between the two points, e.g. (0, 0) to (3, 4) gives 5.
		dimension.set(d.len(), height, depth);
	}

	/** XStream does not run constructors: a read object gets its model built again. */
	protected Object readResolve() {
		// No initialiser runs on reading, so transient fields come back false and null. The flag
		// is raised here to get the model rebuilt.
		requireRefrech = true;
		return this;
	}
}
