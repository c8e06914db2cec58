package melrorio.screens.ObjectEditor;

import com.badlogic.gdx.InputProcessor;

/**
 * An input tool of the 3D view that also draws itself each frame.
 */
public interface DrawableInputProcessor extends InputProcessor {
	/**
	 * Called once per frame by the view that holds the tool.
	 */
	void draw();
}
