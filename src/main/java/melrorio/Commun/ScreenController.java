package melrorio.Commun;

import com.badlogic.gdx.scenes.scene2d.Stage;

import melrorio.object3d.WorldObject;

/**
 * The controller of a screen's actors: the objects of the current scene as drawn actors of type T.
 */
public interface ScreenController<T> {
	void reloadActors();

	void reloadActor(WorldObject... objects);

	void clear();

	Stage getUIStage();

	float[] getScales();

	/**
	 * T is the screen's actor type, the same type that rectifyPosition and updateWorldObject take.
	 */
	T getObject(WorldObject worldObject);

	void rectifyPosition(T object);

	void updateWorldObject(T object);

	/**
	 * Takes the world object, whereas updateWorldObject takes the actor.
	 */
	void updateObject(WorldObject object);

	void dropActor(Object actor, float x, float y);

	void addActor(Object actor);

	void removeActor(Object actor);

	void resetCamera();
}
