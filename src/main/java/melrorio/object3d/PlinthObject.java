package melrorio.object3d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * A plinth (kick board) along a floor line from one point (x, z) to another: a box of the line's
 * length, its height and depth, centred on the line, standing on its elevation (the position's y).
 */
public class PlinthObject extends WorldObject {

	public PlinthObject(Vector2 from, Vector2 to, float height, float depth) {
		setName("Plinth");
		placeAlong(from, to, height, depth);
	}

	public void prepareModel() {
		Vector3 size = getRealWorldDimension();
		setModel(new ObjectModel(PolygonBuilder.createBox(new Vector3(-size.x / 2, 0, -size.z / 2),
				new Vector3(size.x / 2, size.y, size.z / 2), PolygonBuilder.defaultMaterial()), null));
	}
}
