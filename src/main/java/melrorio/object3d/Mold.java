package melrorio.object3d;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.gardaria.supercad.model.Mould;

/**
 * A moulding: its mould's profile swept along a path drawn in a plane (a wall side's). The path
 * transform maps plane coordinates to the world; the path is raised by z along the plane's normal,
 * and the profile's x runs across the path in the plane, its y along the normal. Its model is in
 * world coordinates.
 */
public class Mold extends WorldObject {
	private Mould mould;
	private final List<Vector2> path;
	private Matrix4 pathTransform = new Matrix4();
	private float z;
	private boolean sharp;

	public Mold(Mould mould, List<Vector2> path) {
		this.mould = mould;
		this.path = new ArrayList<>(path);
		setName("Mold");
	}

	/** Builds the model; without a mould there is none. */
	public void create() {
		if (mould == null) {
			setModel(null);
			return;
		}
		List<Vector3> points = new ArrayList<>();
		for (Vector2 p : path)
			points.add(new Vector3(p.x, p.y, z).mul(pathTransform));
		SweptVolume volume = sharp ? new SharpCornerSweptVolume(mould.getProfile(), points)
				: new SweptVolume(mould.getProfile(), points);
		volume.up.set(Vector3.Z).rot(pathTransform).nor();
		if (getMaterial() != null)
			volume.setMaterial(getMaterial());
		setModel(new ObjectModel(volume.buildModel(), null));
	}

	/** A mold read from a scene file has no model yet: it is built on first use. */
	@Override
	public ObjectModel getModel() {
		if (super.getModel() == null && mould != null)
			create();
		return super.getModel();
	}

	public void setPathTransform(Matrix4 pathTransform) {
		this.pathTransform = pathTransform.cpy();
	}

	public Mould getMould() {
		return mould;
	}

	public void setMould(Mould mould) {
		this.mould = mould;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public boolean isSharp() {
		return sharp;
	}

	public void setSharp(boolean sharp) {
		this.sharp = sharp;
	}
}
