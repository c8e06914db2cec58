package melrorio.screens.ObjectEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.gardaria.supercad.graphics.gdx.TransformManager;

import dressing.events.EventDriver;
import dressing.model.ProjectManager;
import melrorio.Commun.GroupSelection;
import melrorio.fabs3d.Quad;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object3D;
import melrorio.object3d.RotatedBoundingBox;
import melrorio.object3d.WallSide;
import melrorio.object3d.WorldObject;
import melrorio.scenes.SceneEvent;
import melrorio.screens.room3d.MouseOnlyCameraController;
import melrorio.screens.room3d.Room3DController;
import melrorio.ui.ActionItem;

/**
 * Picks the object under the mouse in the 3D view: a left click selects it, a right click asks for
 * its action menu. A press that moved more than a few pixels is a drag and picks nothing.
 */
public class ObjectSelector extends InputAdapter {
	/**
	 * In metres (5 cm). A point farther than this from the nearest box surface picks nothing.
	 */
	private static final float PICK_TOLERANCE = 0.05f;

	private final MouseOnlyCameraController cameraController;
	private List<Object3D> objects;
	private boolean pressed;
	private int downX, downY;

	public ObjectSelector(MouseOnlyCameraController cameraController, TransformManager transformManager, ArrayList<Object3D> objects) {
		this.cameraController = cameraController;
		this.objects = objects;
	}

	public void setObjects(ArrayList<Object3D> objects) {
		this.objects = objects;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		pressed = true;
		downX = x;
		downY = y;
		// Returns false so the camera controller also receives the press.
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Manhattan distance in pixels: moving 3 across and 2 down counts 5, which makes the press
		// a drag. The pressed check ignores a release whose press this tool never saw.
		boolean click = pressed && Math.abs(x - downX) + Math.abs(y - downY) <= 4;
		pressed = false;
		if (!click)
			return false;
		Vector3 point = ScreenUtilities.getRealWorldPoint(x, y, cameraController.getCurrentCamera());
		Object3D object = selectAt(point);
		// selectAt returns the nearest shown object however far away it is. This drops it when the
		// point lies on no box surface, such as the floor.
		if (object != null && Math.abs(object.getRotatedBoundingBox().sdf(point)) > PICK_TOLERANCE)
			object = null;
		// A left click on nothing clears the selection; a right click on nothing does nothing.
		if (button == Buttons.LEFT)
			select(object);
		else if (button == Buttons.RIGHT && object != null)
			showActions(object, x, Gdx.graphics.getHeight() - y);
		return false;
	}

	private void select(Object3D object) {
		GroupSelection.getInstance().clear();
		if (object != null)
			GroupSelection.getInstance().add(object.getWorldObject());
		EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_SELECTED, object);
		EventDriver.getDriver().deliverEvent(SceneEvent.MSG, object == null ? "" : object.getWorldObject().getName());
	}

	private void showActions(Object3D object, int x, int y) {
		EventDriver driver = EventDriver.getDriver();
		WorldObject worldObject = object.getWorldObject();
		List<ActionItem> actions = new ArrayList<>();
		actions.add(new ActionItem("Masquer", () -> withHandles(worldObject).forEach(o -> driver.deliverEvent(SceneEvent.HIDE_OBJECT, o))));
		actions.add(new ActionItem("Tout afficher", () -> driver.deliverEvent(SceneEvent.UNHIDE_ALL, null)));
		// Hiding hides one wall side, but deleting a side deletes its whole wall. A kitchen
		// element takes its handles with it either way.
		actions.add(new ActionItem("Supprimer", () -> withHandles(worldObject instanceof WallSide side ? side.getWall() : worldObject)
				.forEach(o -> driver.deliverEvent(SceneEvent.DELETE_OBJECT, o))));
		// Only wall sides get this extra action.
		if (worldObject instanceof WallSide)
			actions.add(new ActionItem("Créer une moulure", () -> driver.deliverEvent(SceneEvent.CREATE_MOLD, object)));
		HashMap<String, Object> details = new HashMap<>();
		details.put("actions", actions);
		details.put("x", x);
		details.put("y", y);
		driver.deliverEvent(SceneEvent.DISPLAY_ACTIONS_MENU, details);
	}

	/** The object and, for a kitchen element, its door handles (drawn as objects of their own). */
	private static List<WorldObject> withHandles(WorldObject object) {
		List<WorldObject> objects = new ArrayList<>(List.of(object));
		if (object instanceof KitchenElement element)
			objects.addAll(element.getDoorHandles().values());
		return objects;
	}

	/** The shown object whose box surface is nearest the point (or that holds it). */
	public Object3D selectAt(Vector3 worldPoint) {
		Object3D nearest = null;
		float nearestDistance = Float.POSITIVE_INFINITY;
		for (Object3D object : objects) {
			float distance = Math.abs(object.getRotatedBoundingBox().sdf(worldPoint));
			// The shown test runs only for a nearer candidate, since it searches lists.
			if (distance < nearestDistance && isShown(object)) {
				nearest = object;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/** Hidden or deleted actors stay in the list until the next refresh; they are skipped. */
	private boolean isShown(Object3D object) {
		if (object.getWorldObject() instanceof WallSide side)
			return !side.isHidden() && ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(side.getWall());
		return Room3DController.getInstance().getActors().contains(object);
	}

	/** The face of the object's box that most faces the camera. */
	public Quad selectFacingQuad(Object3D object, Camera camera) {
		return facingQuad(object.getRotatedBoundingBox(), camera.position);
	}

	/**
	 * The face of the box most turned to the eye, weighed by the square of its area so that a wall
	 * seen nearly edge-on or from nearly above still gives its broad side rather than its end or top.
	 */
	public static Quad facingQuad(RotatedBoundingBox box, Vector3 eye) {
		Quad facing = null;
		float best = Float.NEGATIVE_INFINITY;
		for (Quad quad : box.getQuads()) {
			Vector3 center = new Vector3();
			for (Vector3 corner : quad.getCorners())
				center.mulAdd(corner, 0.25f);
			Vector3[] c = quad.getCorners();
			// Assumes the corners run in order round the face. A 3 m × 2.5 m side has area 7.5
			// (squared 56.25), and a 0.1 m × 2.5 m end has area 0.25 (squared 0.0625).
			float area = c[1].cpy().sub(c[0]).crs(c[3].cpy().sub(c[0])).len();
			// The dot product with the unit vector to the eye runs from 1 (facing) to -1 (facing
			// away). With the numbers above, the end wins only if it faces the eye about 900 times
			// better.
			float facingness = quad.getNormal().dot(eye.cpy().sub(center).nor()) * area * area;
			if (facingness > best) {
				facing = quad;
				best = facingness;
			}
		}
		return facing;
	}

	/** The face of the box, among those facing the camera, whose plane is nearest the point. */
	public Quad selectNearestQuad(RotatedBoundingBox box, Camera camera, Vector3 point) {
		Quad nearest = null;
		float nearestDistance = Float.POSITIVE_INFINITY;
		for (Quad quad : box.getQuads()) {
			// The point's z in the quad's frame is its distance from the quad's plane.
			float distance = Math.abs(point.cpy().mul(quad.getRelativeTransform()).z);
			// A normal against the view direction means the face is turned toward the camera.
			// Returns null when no face is.
			if (quad.getNormal().dot(camera.direction) < 0 && distance < nearestDistance) {
				nearest = quad;
				nearestDistance = distance;
			}
		}
		return nearest;
	}
}
