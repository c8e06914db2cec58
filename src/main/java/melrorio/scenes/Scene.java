/*
 * Holds the scene's world objects, which are what gets saved, plus a transient requireRefresh
 * flag. addActor and removeWorldObject keep the current kitchen's element list in step with the
 * KitchenElements in the scene, when a kitchen is open. Deletions also arrive as DELETE_OBJECT
 * events, but only after subscriveToEvents has been called. Preferences come from the user
 * preferences, not from the saved scene.
 */
package melrorio.scenes;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.Game;

import dressing.config.UserPreference;
import dressing.events.Event;
import dressing.events.EventHandler;
import dressing.model.Kitchen;
import dressing.model.ProjectManager;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.WorldObject;

/**
 * The objects of a kitchen's room, saved as scene.xml.
 */
public class Scene implements EventHandler {
	/**
	 * Static, so every scene shares it; when null, SceneManager skips its screen calls.
	 */
	public static Game game;

	private List<WorldObject> sceneObjects = new ArrayList<>();
	/**
	 * Transient, so it is never saved; addActor with refresh set and update raise it.
	 */
	public transient boolean requireRefresh;

	public List<WorldObject> getSceneObjects() {
		return sceneObjects;
	}

	public void addActor(WorldObject object, boolean refresh) {
		// The contains check keeps an object that is added twice from appearing twice.
		if (!sceneObjects.contains(object))
			sceneObjects.add(object);
		Kitchen kitchen = ProjectManager.getManager().getCurrentKitchen();
		// The design object is added only if the kitchen lacks it; with no current kitchen, the
		// object still joins the scene.
		if (object instanceof KitchenElement && kitchen != null
				&& !kitchen.getElements().contains(((KitchenElement) object).getDesignObject()))
			kitchen.getElements().add(((KitchenElement) object).getDesignObject());
		if (refresh)
			requireRefresh = true;
	}

	public void removeWorldObject(WorldObject object) {
		sceneObjects.remove(object);
		Kitchen kitchen = ProjectManager.getManager().getCurrentKitchen();
		if (object instanceof KitchenElement && kitchen != null)
			kitchen.getElements().remove(((KitchenElement) object).getDesignObject());
	}

	public ScenePreferences getPreferences() {
		return UserPreference.getPreference().getScenePreferences();
	}

	public void subscriveToEvents() {
		subscribe(SceneEvent.DELETE_OBJECT.name());
	}

	/** Flags every object's model and the scene itself for rebuilding. */
	public void update() {
		sceneObjects.forEach(o -> o.setRequireRefrech(true));
		requireRefresh = true;
	}

	@Override
	public void handle(Event event) {
		// valueOf throws for a topic that is not a SceneEvent name; only DELETE_OBJECT is
		// subscribed.
		if (SceneEvent.valueOf(event.getTopic()) == SceneEvent.DELETE_OBJECT)
			removeWorldObject((WorldObject) event.getData());
	}
}
