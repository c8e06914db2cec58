package melrorio.object3d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * A straight wall on the floor from one point (x, z) to another: placed at the middle of that
 * line, turned along it, its dimension (length, height, thickness). It is drawn as two fragments,
 * the half of its thickness on each side of the line, one per face, each of a {@link WallSide}.
 */
public class Wall extends WorldObject {
	private transient Object3D[] fragments;

	public Wall(Vector2 from, Vector2 to, float height, float thickness) {
		setName("Wall");
		placeAlong(from, to, height, thickness);
	}

	public void buildFragments() {
		// The dimension holds length in x, height in y and thickness in z, as placeAlong sets
		// them.
		float length = getRealWorldDimension().x, height = getRealWorldDimension().y, half = getRealWorldDimension().z / 2;
		fragments = new Object3D[2];
		for (int i = 0; i < 2; i++) {
			WallSide side = new WallSide(this);
			side.setRealWorldPosition(getRealWorldPosition());
			side.setRotation(getRotation());
			side.getRealWorldDimension().set(length, height, half);
			side.setMaterial(getMaterial());
			// In the wall's frame, fragment 0 spans z from 0 to +half and fragment 1 from -half to
			// 0. They meet on the wall's line.
			side.setModel(new ObjectModel(PolygonBuilder.createBox(new Vector3(-length / 2, 0, i == 0 ? 0 : -half),
					new Vector3(length / 2, height, i == 0 ? half : 0), PolygonBuilder.defaultMaterial()), null));
			// The model is set here, so the flag is cleared to keep it from being built again.
			side.setRequireRefrech(false);
			fragments[i] = new Object3D(side);
			fragments[i].updatePosition();
		}
	}

	public Object3D[] get3DObjects() {
		// Until buildFragments runs, the wall has no fragments and this returns an empty array.
		return fragments == null ? new Object3D[0] : fragments;
	}
}
