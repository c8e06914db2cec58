package dressing.handlers.gdx;

import com.badlogic.gdx.Gdx;

import melrorio.screens.room3d.MouseOnlyCameraController;
import melrorio.screens.room3d.Room3DController;

/**
 * Switches the 3D view's tools from outside the view.
 */
public class ToolControlHandler {
	private static final ToolControlHandler instance = new ToolControlHandler();

	public static ToolControlHandler getInstance() {
		return instance;
	}

	/**
	 * Re-announces the current (perspective) camera on the GL thread; the view's tool bar answers
	 * by checking its select button, which delivers MODE_CHANGED SELECTION.
	 */
	public void triggerSelectObject() {
		// The camera belongs to the GL thread. The runnable runs at a coming frame, not before
		// this returns.
		Gdx.app.postRunnable(() -> {
			MouseOnlyCameraController cameras = Room3DController.getInstance().getCameraController();
			cameras.setCurrentCamera(cameras.getCurrentCamera());
		});
	}
}
