package melrorio.object3d;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * A drawable instance of a world object's model, placed by the object's position and rotation
 * about Y, with its add-ons (models drawn relative to it) and its oriented bounding boxes.
 */
public class Object3D extends ModelInstance {
	private WorldObject worldObject;
	private final List<Object3D> addons = new ArrayList<>();

	/** An instance of a model built without a scene object (a drawn path, an add-on). */
	public Object3D(Model model) {
		super(model);
		worldObject = new WorldObject();
	}

	public Object3D(WorldObject worldObject) {
		super(worldObject.getModel().model);
		this.worldObject = worldObject;
		if (worldObject.getMaterial() != null) {
			Material pbr = worldObject.getMaterial().toMaterial();
			for (Material material : materials)
				material.set(pbr);
		}
	}

	public WorldObject getWorldObject() {
		return worldObject;
	}

	public List<Object3D> getAddons() {
		return addons;
	}

	/**
	 * Places the instance: translation to the object's position, then rotation about Y. A POLY
	 * object's model is built in world coordinates, so its transform stays the identity.
	 */
	public void updatePosition() {
		if (worldObject.getType() == WorldObject.ObjectType.POLY)
			transform.idt();
		else
			transform.setToTranslation(worldObject.getRealWorldPosition()).rotate(Vector3.Y, worldObject.getRotation());
	}

	public Vector3 getPosition() {
		return transform.getTranslation(new Vector3());
	}

	/** The world axis-aligned bounds {min, max}. */
	public Vector3[] getBounds() {
		BoundingBox box = calculateBoundingBox(new BoundingBox()).mul(transform);
		return new Vector3[] { box.min.cpy(), box.max.cpy() };
	}

	public RotatedBoundingBox getRotatedBoundingBox() {
		return new RotatedBoundingBox(calculateBoundingBox(new BoundingBox()), transform);
	}

	/** One box per node part, each in its own node's frame. */
	public List<RotatedBoundingBox> getPartsBoundingBoxs() {
		List<RotatedBoundingBox> boxes = new ArrayList<>();
		for (Node node : nodes)
			addPartBoxes(node, boxes);
		return boxes;
	}

	private void addPartBoxes(Node node, List<RotatedBoundingBox> boxes) {
		Matrix4 nodeTransform = transform.cpy().mul(node.globalTransform);
		for (NodePart part : node.parts) {
			BoundingBox box = new BoundingBox();
			part.meshPart.mesh.calculateBoundingBox(box, part.meshPart.offset, part.meshPart.size);
			boxes.add(new RotatedBoundingBox(box, nodeTransform));
		}
		for (Node child : node.getChildren())
			addPartBoxes(child, boxes);
	}

	/** Distance between the two bounding boxes, 0 when they touch or overlap. */
	public float dst(Object3D other) {
		return getRotatedBoundingBox().dst(other.getRotatedBoundingBox());
	}

	/** Drops the add-ons; the model itself is disposed by its owner. */
	public void cleanUp() {
		addons.clear();
	}
}
