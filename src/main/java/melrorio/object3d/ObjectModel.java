package melrorio.object3d;

import com.badlogic.gdx.graphics.g3d.Model;

/**
 * The libGDX model of a world object. The file it came from is not kept.
 */
public class ObjectModel {
	public final Model model;

	public ObjectModel(Model model, String file) {
		this.model = model;
	}
}
