package melrorio.screens.room3d;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.math.Vector3;

import dressing.model.DesignObject3D;
import dressing.model.Piece2D;
import dressing.model.ProjectManager;
import melrorio.object3d.DoorHandle;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import melrorio.scenes.ScenePreferences;
import melrorio.scenes.ScenePreferences.HandleType;

/**
 * Makes the door handles of the current scene's kitchen elements from the scene preferences: one
 * per door piece, its centre at the handle offset from the door's right edge, on the door's front.
 */
public class ContainmentManager {
	private static final ContainmentManager manager = new ContainmentManager();

	private Scene scene;
	private ScenePreferences preferences;

	public static ContainmentManager getManager() {
		return manager;
	}

	/**
	 * Must run before execute, which uses the scene and preferences taken here. A later change of
	 * scene is seen only after another call.
	 */
	public void init() throws IOException {
		scene = ProjectManager.getManager().getCurrentScene();
		preferences = scene.getPreferences();
	}

	/** The handles of every kitchen element of the scene, with their models built (GL thread). */
	public ArrayList<WorldObject> execute() throws IOException {
		ArrayList<WorldObject> handles = new ArrayList<>();
		for (WorldObject object : scene.getSceneObjects()) {
			if (object instanceof KitchenElement element) {
				for (DoorHandle handle : createDoorHandles(element, preferences)) {
					// Building the models needs the GL thread.
					handle.buildModel();
					handles.add(handle);
				}
			}
		}
		return handles;
	}

	/** Replaces the element's door handles by new ones (models not built). */
	public static List<DoorHandle> createDoorHandles(KitchenElement element, ScenePreferences preferences) {
		// Cleared first, so an element keeps no old handles, even when the type is NONE or it has
		// no design object.
		element.getDoorHandles().clear();
		if (preferences.getHandleType() == HandleType.NONE || element.getDesignObject() == null)
			return List.of();
		// Sizes in metres: a bar is 12 × 160 × 25 mm and a knob 30 × 30 × 25 mm.
		Vector3 size = preferences.getHandleType() == HandleType.BAR ? new Vector3(0.012f, 0.16f, 0.025f)
				: new Vector3(0.03f, 0.03f, 0.025f);
		for (DesignObject3D piece : element.getDesignObject().getListPieces()) {
			// Only 2D pieces whose name starts with "door" get a handle.
			if (!(piece instanceof Piece2D door) || !door.getName().startsWith("door"))
				continue;
			DoorHandle handle = new DoorHandle();
			handle.setName(element.getName() + " " + door.getName() + " handle");
			handle.getRealWorldDimension().set(size);
			handle.setMoveable(false);
			// Keyed by door piece, one handle per door.
			element.getDoorHandles().put(door, handle);
		}
		placeDoorHandles(element, preferences);
		return new ArrayList<>(element.getDoorHandles().values());
	}

	/** Places the element's handles on their doors for its current position and rotation. */
	public static void placeDoorHandles(KitchenElement element, ScenePreferences preferences) {
		// Must run again after the element moves or turns, since the positions come from its
		// current position and rotation.
		element.getDoorHandles().forEach((piece, handle) -> {
			Piece2D door = (Piece2D) piece;
			// Door position and size are in mm, so they are scaled to metres. min is the door's
			// position and max its far corner.
			Vector3 min = door.getPosition().cpy().scl(0.001f), max = door.getSize().cpy().scl(0.001f).add(min);
			// Centred in x and z on the element. With a 0.6 m wide element, a full-width door and
			// a 0.05 m offset, x = 0.6 - 0.05 - 0.3 = 0.25 m. z adds half the handle depth so the
			// handle sits on the door's front.
			Vector3 local = new Vector3(max.x - preferences.getHandleOffset(), (min.y + max.y) / 2, max.z + handle.getRealWorldDimension().z / 2)
					.sub(element.getRealWorldDimension().x / 2, 0, element.getRealWorldDimension().z / 2);
			handle.setRotation(element.getRotation());
			handle.setRealWorldPosition(local.rotate(Vector3.Y, element.getRotation()).add(element.getRealWorldPosition()));
		});
	}
}
