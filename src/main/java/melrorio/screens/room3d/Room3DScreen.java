/*
 * Draws one frame of the room view per render call, in a fixed order: clear, refresh the
 * controller when flagged, step the camera animation, then the scene batch (actors and visible
 * wall fragments), the gizmo batch, the drawing tool and the UI on top. All drawing state lives in
 * the shared Room3DController; this screen only sequences it and forwards resizes.
 */
package melrorio.screens.room3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import dressing.model.ProjectManager;
import melrorio.Commun.AbstractScreen;
import melrorio.Commun.ScreenController;
import melrorio.animation.CameraAnimator;
import melrorio.object3d.Object3D;
import melrorio.object3d.Wall;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.screens.ObjectEditor.DrawableInputProcessor;
import melrorio.screens.room.RoomController;

/**
 * The room view: the current scene's actors and walls, the move gizmo, the drawing tool while it
 * takes input, and the UI overlay, drawn by Room3DController's batches and cameras.
 */
public class Room3DScreen extends AbstractScreen {
	/**
	 * The singleton shared with the rest of the program, so the actors, cameras and batches set up
	 * elsewhere are what this screen draws.
	 */
	private final Room3DController controller = Room3DController.getInstance();

	@Override
	public ScreenController<?> getController() {
		return controller;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.8f, 0.82f, 0.85f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		Scene scene = ProjectManager.getManager().getCurrentScene();
		// Either flag triggers a refresh; only the static RoomController flag is cleared here,
		// before refresh runs.
		if (RoomController.refresh || scene.requireRefresh) {
			RoomController.refresh = false;
			controller.refresh();
		}
		// Stepped before the camera is read, so this frame uses this frame's camera position.
		CameraAnimator.getInstance().update(delta);
		Camera camera = controller.getCameraController().getCurrentCamera();
		// Recomputes the combined matrix that both batches take in begin.
		camera.update();

		controller.sceneBatch.begin(camera);
		controller.sceneBatch.render(controller.getActors());
		// Wall pieces are rendered apart from the actors; a fragment is skipped when its own world
		// object is hidden.
		for (WorldObject object : scene.getSceneObjects())
			if (object instanceof Wall wall)
				for (Object3D fragment : wall.get3DObjects())
					if (!fragment.getWorldObject().isHidden())
						controller.sceneBatch.render(fragment);
		controller.sceneBatch.end();

		// Begun after the scene batch ends, so the gizmo lands over the scene geometry.
		ModelBatch gizmoBatch = controller.getGizmoBatch();
		gizmoBatch.begin(camera);
		controller.getTransformManager().draw(gizmoBatch);
		gizmoBatch.end();

		// The drawing tool is drawn only while a DrawableInputProcessor sits in the active
		// multiplexer; break keeps draw to once per frame even if several are present.
		if (Gdx.input.getInputProcessor() instanceof InputMultiplexer input)
			for (InputProcessor processor : input.getProcessors())
				if (processor instanceof DrawableInputProcessor) {
					controller.draw();
					break;
				}
		// Last, so the overlay covers everything drawn before it.
		controller.renderUI();
	}

	@Override
	public void resize(int width, int height) {
		controller.getCameraController().resize(width, height);
		// The true argument centres the UI camera on the new size.
		controller.getUIStage().getViewport().update(width, height, true);
	}

	@Override
	public void show() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
	}
}
