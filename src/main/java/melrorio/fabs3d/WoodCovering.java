package melrorio.fabs3d;

import com.badlogic.gdx.math.Vector3;

import melrorio.object3d.ObjectModel;
import melrorio.object3d.PolygonBuilder;
import melrorio.object3d.WorldObject;

/**
 * A wooden covering panel: a box of its dimension centred on its position.
 */
public class WoodCovering extends WorldObject {

	public void createModel() {
		Vector3 half = getRealWorldDimension().cpy().scl(0.5f);
		setModel(new ObjectModel(PolygonBuilder.createBox(half.cpy().scl(-1), half, PolygonBuilder.defaultMaterial()), null));
	}
}
