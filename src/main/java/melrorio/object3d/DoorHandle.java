package melrorio.object3d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import dressing.mathutils.Vector4;

/**
 * A handle on a kitchen element's door, in world space: a bar or a knob, a box of its dimension
 * centred on its position.
 */
public class DoorHandle extends WorldObject {

	/** Builds its box model (on the GL thread). */
	public void buildModel() {
		Vector4 d = getRealWorldDimension();
		setModel(new ObjectModel(new ModelBuilder().createBox(d.x, d.y, d.z,
				new Material(ColorAttribute.createDiffuse(Color.DARK_GRAY)), Usage.Position | Usage.Normal), null));
		setRequireRefrech(false);
	}
}
