package melrorio.scenes;

import java.io.File;
import java.io.IOException;

import dressing.model.persistence.mappers.MapperProvider;
import melrorio.Commun.AbstractScreen;
import melrorio.Commun.GroupSelection;

/**
 * Reads and writes scene files, and asks the current screen to rebuild its actors.
 */
public class SceneManager {
	public static SceneManager instance;

	/** The scene saved at that path; an empty scene when there is no file. */
	public Scene loadScene(String path) throws IOException {
		File file = new File(path);
		// A missing file gives a new empty scene rather than an error.
		if (!file.exists())
			return new Scene();
		return MapperProvider.getXmlMapper().fromXml(file, Scene.class);
	}

	public void saveScene(Scene scene, String path) throws IOException {
		MapperProvider.getXmlMapper().write(scene, new File(path));
	}

	public void clearStage() {
		// Does nothing without a game. The current screen must be an AbstractScreen, or the cast
		// throws.
		if (Scene.game != null)
			((AbstractScreen) Scene.game.getScreen()).getController().clear();
	}

	public void loadActors() {
		if (Scene.game != null)
			((AbstractScreen) Scene.game.getScreen()).getController().reloadActors();
	}

	public void clean() {
		GroupSelection.getInstance().clear();
	}
}
