package melrorio.object3d;

import com.badlogic.gdx.graphics.g3d.Model;

/**
 * The libGDX model of a world object and the file it came from (null when built in code).
 */
public class ObjectModel {
	public final Model model;
	public final String file;

	public ObjectModel(Model model, String file) {
		this.model = model;
		this.file = file;
	}
}
