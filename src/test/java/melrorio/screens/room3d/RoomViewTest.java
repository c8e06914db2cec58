/*
 * Drives the room view end to end. Tests post events through EventDriver and feed clicks and drags
 * to the InputMultiplexer, the TransformManager or the camera controller. They then read the
 * controller's actors, the current scene and the recorded events. The screen is kept in a static
 * field, and room() resizes it and resets what the recorder listens to. Checks that depend on work
 * posted to the GL thread run in a later onGl call. Replaced input and changed modes are restored
 * in finally blocks.
 */
package melrorio.screens.room3d;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.gardaria.supercad.graphics.gdx.PathDrawer;
import com.gardaria.supercad.graphics.gdx.TransformManager;
import com.gardaria.supercad.repos.IMouldRepository;
import com.gardaria.supercad.types.ControllerMode;

import dressing.config.persistence.ResourceManagers;
import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.model.Kitchen;
import dressing.model.MechanicDesignCreator;
import dressing.model.ProjectManager;
import dressing.model.SuperCadProject;
import melrorio.Commun.GroupSelection;
import melrorio.animation.CameraAnimator;
import melrorio.object3d.*;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.ui.ActionItem;
import param.MechanicDesign;
import supercad.GdxTestSupport;
import supercad.TestWorkspace;
import supercad.eclipse.service.OSGIUtilities;

/** The room view's tools through Room3DController, its screen and its input (64 x 64 GL window). */
class RoomViewTest {
	/**
	 * Created by room() on first use and kept for every later test.
	 */
	private static Room3DScreen screen;
	private final List<Event> events = new ArrayList<>();
	private final EventHandler recorder = events::add;

	@BeforeEach
	void services() {
		TestWorkspace.services((task, delay, period) -> {});
		// Clears the static ProjectManager instance so a test does not start with the previous
		// test's manager.
		ProjectManager.instance = null;
	}

	private Room3DController room(String... topics) {
		Room3DController room = Room3DController.getInstance();
		room.setHandleEvent(true);
		if (screen == null)
			screen = new Room3DScreen();
		screen.resize(64, 64);
		// Unsubscribing first drops the previous test's topics, so only the topics passed now are
		// recorded, starting from an empty list.
		EventDriver.getDriver().unsubscribe(recorder);
		EventDriver.getDriver().subscribe(recorder, topics);
		events.clear();
		return room;
	}

	private static Scene scene() {
		return ProjectManager.getManager().getCurrentScene();
	}

	private static WorldObject box(String name, float x, float y, float z) {
		WorldObject box = new WorldObject();
		box.setName(name);
		// A unit cube model with only positions and normals, placed at (x, y, z) and added to the
		// current scene.
		box.setModel(new ObjectModel(new ModelBuilder().createBox(1, 1, 1, new Material(), Usage.Position | Usage.Normal), null));
		box.setRealWorldPosition(new Vector3(x, y, z));
		scene().addActor(box, true);
		return box;
	}

	private static KitchenElement element() {
		// The first MechanicDesign in the library, whatever its name, as a deep copy.
		MechanicDesign design = (MechanicDesign) EcoreUtil.copy((EObject) ResourceManagers.getIntance().getLibraryResource().getContents().stream()
				.filter(MechanicDesign.class::isInstance).findFirst().get());
		return WorldObjectFactory.getFactory().createObjectFromDefinition(MechanicDesignCreator.getInstance().constructObject(design));
	}

	private Object data(SceneEvent topic) {
		// reduce keeps the last matching event, so the newest data for the topic is returned;
		// get() throws if none was recorded.
		return events.stream().filter(e -> e.getTopic().equals(topic.name())).reduce((a, b) -> b).get().getData();
	}

	private static InputMultiplexer input() {
		return (InputMultiplexer) Gdx.input.getInputProcessor();
	}

	/**
	 * Press and release at (32, 32), the centre of the 64 by 64 screen.
	 */
	private static void click(int button) {
		input().touchDown(32, 32, 0, button);
		input().touchUp(32, 32, 0, button);
	}

	@Test
	void aHandlerSubscribedTwiceHearsAnEventOnce() {
		EventDriver.getDriver().subscribe(recorder, "MSG");
		EventDriver.getDriver().subscribe(recorder, "MSG");
		EventDriver.getDriver().deliverEvent(SceneEvent.MSG, "x");
		// The recorder is removed at once so it hears nothing after this check.
		EventDriver.getDriver().unsubscribe(recorder);
		assertEquals(1, events.size());
	}

	@Test
	void clickSelectsAndRightClickOffersHideShowDelete() {
		GdxTestSupport.onGl(() -> {
			Room3DController room = room("OBJECT_SELECTED", "MSG", "DISPLAY_ACTIONS_MENU");
			WorldObject box = box("Box", 5, 1.7f, 3);
			scene().subscriveToEvents();
			screen.render(0);
			click(Buttons.LEFT);
			// The actor held for the box must be the one announced as selected, the box's name
			// must be sent as the message, and the box must come first in the group selection.
			Object3D actor = room.getObject(box);
			assertSame(actor, data(SceneEvent.OBJECT_SELECTED));
			assertEquals("Box", data(SceneEvent.MSG));
			assertSame(box, GroupSelection.getInstance().getFirstElement());
			click(Buttons.RIGHT);
			// The menu data is a map whose actions entry holds the items. The first item removes
			// the actor, the second brings it back, and the third removes it from both the actors
			// and the scene.
			List<ActionItem> actions = (List<ActionItem>) ((Map<?, ?>) data(SceneEvent.DISPLAY_ACTIONS_MENU)).get("actions");
			assertEquals(List.of("Masquer", "Tout afficher", "Supprimer"), actions.stream().map(ActionItem::getLabel).toList());
			actions.get(0).getAction().run();
			assertFalse(room.getActors().contains(actor));
			actions.get(1).getAction().run();
			assertTrue(room.getActors().contains(actor));
			actions.get(2).getAction().run();
			assertFalse(room.getActors().contains(actor) || scene().getSceneObjects().contains(box));
		});
	}

	@Test
	void insertedElementStandsAgainstTheWallInTheMiddleOfTheView() {
		KitchenElement element = GdxTestSupport.onGl(() -> {
			// The wall runs from x 2 to 8 at z = -1 with a thickness of 0.1, so its +z face is at
			// -0.95.
			room().getCameraController().reset();
			CameraAnimator.getInstance().update(1);
			scene().addActor(new Wall(new Vector2(2, -1), new Vector2(8, -1), 2.5f, 0.1f), true);
			screen.render(0);
			KitchenElement e = element();
			// The drop location is in screen pixels, at the window centre.
			EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_DROP, Map.of("object", e, "location", new Vector2(32, 32)));
			return e;
		});
		// Runnables posted while the first task ran are queued ahead of this task, so these checks
		// see their results.
		GdxTestSupport.onGl(() -> {
			screen.render(0);
			assertTrue(scene().getSceneObjects().contains(element));
			// The element must be centred on the wall's middle, x = 5, with half its depth in
			// front of the face at -0.95; y is not checked.
			Vector3 expected = new Vector3(5, element.getRealWorldPosition().y, -0.95f + element.getRealWorldDimension().z / 2);
			assertTrue(element.getRealWorldPosition().epsilonEquals(expected, 0.02f), element.getRealWorldPosition().toString());
			assertEquals(0, element.getRotation(), 0.5f);
			assertFalse(element.getDoorHandles().isEmpty());
			element.getDoorHandles().values().forEach(h -> assertNotNull(Room3DController.getInstance().getObject(h)));
		});
	}

	@Test
	void aKitchenShownAgainDrawsItsObjectsWithValidBounds() {
		SuperCadProject project = new SuperCadProject("Deux");
		Kitchen cuisine = new Kitchen("Cuisine"), salle = new Kitchen("Salle");
		project.getKitchens().addAll(List.of(cuisine, salle));
		GdxTestSupport.onGl(() -> ProjectManager.getManager().setCurrentProject(project, false));
		KitchenElement unit = GdxTestSupport.onGl(() -> {
			Room3DController room = room();
			scene().addActor(new Wall(new Vector2(2, -1), new Vector2(8, -1), 2.5f, 0.1f), false);
			scene().addActor(new PlinthObject(new Vector2(2, 0), new Vector2(4, 0), 0.1f, 0.02f), false);
			Mold mold = new Mold(OSGIUtilities.getInstance().getService(IMouldRepository.class).getAll().get(0), List.of(new Vector2(), new Vector2(2, 0)));
			scene().addActor(mold, false);
			KitchenElement e = element();
			scene().addActor(e, true);
			// Leaves each kitchen twice and ends on Cuisine; each round renders, presses, attaches
			// the transform tool to the element and posts QUOTS_REQUEST before switching.
			for (Kitchen kitchen : List.of(salle, cuisine, salle, cuisine)) {
				screen.render(0);
				room.getTransformManager().touchDown(32, 32, 0, Buttons.LEFT);
				room.getTransformManager().attachToObject(room.getObject(e));
				EventDriver.getDriver().deliverEvent(SceneEvent.QUOTS_REQUEST, null);
				ProjectManager.getManager().setCurrentKitchen(kitchen);
			}
			screen.render(0);
			EventDriver.getDriver().deliverEvent(SceneEvent.HIDE_QUOTS, null);
			return e;
		});
		// Collects what is drawn: every fragment of a wall, and the controller's object for each
		// other scene object and for each door handle.
		GdxTestSupport.onGl(() -> {
			Room3DController room = Room3DController.getInstance();
			List<Object3D> drawn = new ArrayList<>();
			for (WorldObject object : scene().getSceneObjects())
				drawn.addAll(object instanceof Wall wall ? List.of(wall.get3DObjects()) : List.of(room.getObject(object)));
			unit.getDoorHandles().values().forEach(h -> drawn.add(room.getObject(h)));
			// Six objects are expected, and every box's squared diagonal must be finite, which
			// rules out NaN or infinite corners.
			assertEquals(6, drawn.size());
			for (Object3D object : drawn)
				assertTrue(Float.isFinite(object.getBounds()[1].sub(object.getBounds()[0]).len2()));
		});
	}

	@Test
	void moveArrowDragsAlongXAndReleaseSnapsToTheNearCorner() {
		GdxTestSupport.onGl(() -> {
			Room3DController room = room();
			KitchenElement a = element();
			a.setRealWorldPosition(new Vector3(4.5f, 0.84f, 2));
			scene().addActor(a, true);
			box("B", 5.35f, 1.34f, 1.78f);
			screen.render(0);
			EventDriver.getDriver().deliverEvent(SceneEvent.MODE_CHANGED, ControllerMode.MOVING);
			EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_SELECTED, room.getObject(a));
			TransformManager move = room.getTransformManager();
			move.selectOperator(new Vector3(4.6f, 1.2f, 2));
			Input real = Gdx.input;
			// A proxy Input that reports any button as pressed and forwards every other call to
			// the real input, so the drags count as made with the button held.
			Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
					(proxy, method, args) -> method.getName().equals("isButtonPressed") ? Boolean.TRUE : method.invoke(real, args));
			try {
				// Two 4-pixel drags, from x = 20 to 28, move the element from 4.5 to 4.52.
				move.touchDown(20, 32, 0, Buttons.LEFT);
				move.touchDragged(24, 32, 0);
				move.touchDragged(28, 32, 0);
				assertEquals(4.52f, a.getRealWorldPosition().x, 1e-4f);
				move.touchUp(28, 32, 0, Buttons.LEFT);
				EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_SELECTED, null); // the arrow under the mouse goes with the subject
				assertFalse(move.touchDragged(30, 32, 0));
			} finally {
				// Gdx.input is a static field that later tests also read, so the real input is put
				// back whatever happens.
				Gdx.input = real;
				EventDriver.getDriver().deliverEvent(SceneEvent.MODE_CHANGED, ControllerMode.SELECTION);
			}
			// After release the element is at 4.55 instead of the dragged 4.52, so the release
			// moved it further.
			assertEquals(4.55f, a.getRealWorldPosition().x, 1e-4f);
			List<Object3D> handles = a.getDoorHandles().values().stream().map(room::getObject).toList();
			// Handles computed afresh for the moved element must sit where the existing handle
			// actors are now, which shows the actors followed the move.
			List<DoorHandle> placed = ContainmentManager.createDoorHandles(a, scene().getPreferences());
			assertEquals(1, placed.size());
			assertTrue(handles.get(0).getPosition().epsilonEquals(placed.get(0).getRealWorldPosition(), 1e-4f));
		});
	}

	@Test
	void drawButtonStartsThePathDrawerWhereEnterBuildsAndEscapeCancels() {
		int[] actors = GdxTestSupport.onGl(() -> {
			Room3DController room = room("MODE_CHANGED");
			screen.render(0);
			// The tool table is the UI stage's first actor. Checking child 3 and then child 0 must
			// emit exactly the DRAWING and SELECTION MODE_CHANGED events, in that order.
			Table tools = (Table) room.getUIStage().getActors().get(0);
			((Button) tools.getChildren().get(3)).setChecked(true);
			((Button) tools.getChildren().get(0)).setChecked(true);
			assertEquals(List.of(ControllerMode.DRAWING, ControllerMode.SELECTION), events.stream().map(Event::getData).toList());
			PathDrawer drawer = (PathDrawer) input().getProcessors().get(0);
			// Three points at x = 10, 30 and 50 on y = 60, each hovered and then pressed.
			for (int x = 10; x < 60; x += 20) {
				drawer.mouseMoved(x, 60);
				drawer.touchDown(x, 60, 0, Buttons.LEFT);
			}
			drawer.keyUp(Input.Keys.ENTER);
			// The count is taken right after Enter, and the next task expects one more actor, so
			// the built object arrives after this task ends.
			return new int[] { room.getActors().size() };
		});
		GdxTestSupport.onGl(() -> {
			assertEquals(actors[0] + 1, Room3DController.getInstance().getActors().size());
			assertFalse(input().getProcessors().get(0) instanceof PathDrawer);
			// This event puts a new drawer first in the multiplexer; one point followed by Escape
			// must remove it, and the third task checks that no actor was added.
			EventDriver.getDriver().deliverEvent(SceneEvent.INVOKE_POLY_DRAWER, null);
			InputProcessor drawer = input().getProcessors().get(0);
			drawer.mouseMoved(10, 60);
			drawer.touchDown(10, 60, 0, Buttons.LEFT);
			drawer.keyUp(Input.Keys.ESCAPE);
			assertFalse(input().getProcessors().contains(drawer, true));
		});
		GdxTestSupport.onGl(() -> assertEquals(actors[0] + 1, Room3DController.getInstance().getActors().size()));
	}

	@Test
	void aWallSideHiddenShownOrChangedStaysOutOfTheActors() {
		GdxTestSupport.onGl(() -> {
			room();
			Wall wall = new Wall(new Vector2(0, 3), new Vector2(4, 3), 2.5f, 0.1f);
			scene().addActor(wall, true);
			screen.render(0);
			// The world object behind the first fragment; hiding it, showing everything and
			// changing it must never bring a WallSide into the actors.
			WorldObject side = wall.get3DObjects()[0].getWorldObject();
			EventDriver.getDriver().deliverEvent(SceneEvent.HIDE_OBJECT, side);
			EventDriver.getDriver().deliverEvent(SceneEvent.UNHIDE_ALL, null);
			EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_CHANGED, side);
		});
		GdxTestSupport.onGl(() -> assertTrue(Room3DController.getInstance().getActors().stream().noneMatch(a -> a.getWorldObject() instanceof WallSide)));
	}

	@Test
	void eachSideOfAWallIsViewedFromOutsideItsOwnFaceWhateverTheCamera() {
		GdxTestSupport.onGl(() -> {
			Wall wall = new Wall(new Vector2(0, 3), new Vector2(4, 3), 2.5f, 0.1f);
			wall.buildFragments();
			// The camera starts on one side of the wall and then on the other; with a thickness of
			// 0.1 round z = 3, the faces are at 2.95 and 3.05.
			for (float eye : new float[] { 10, -10 }) {
				MouseOnlyCameraController camera = new MouseOnlyCameraController(new PerspectiveCamera());
				camera.getCurrentCamera().position.set(2, 1, eye);
				for (int i = 0; i < 2; i++) { // fragment 0 holds the +z half of the thickness, fragment 1 the -z half
					camera.setToProjectionAgainst(wall.get3DObjects()[i], true);
					// Fragment 0 is always viewed along -z from beyond 3.05, and fragment 1 along
					// +z from below 2.95, whichever side the camera started on.
					assertEquals(i == 0 ? -1 : 1, camera.getOrthoCamera().direction.z, 1e-4f);
					assertTrue(i == 0 ? camera.getOrthoCamera().position.z > 3.05f : camera.getOrthoCamera().position.z < 2.95f);
				}
			}
		});
	}

	@Test
	void resetBringsTheStartViewBackAfterOrbitPanZoomAndWallView() {
		GdxTestSupport.onGl(() -> {
			Room3DController room = room();
			WorldObject box = box("W", 5, 1, 0);
			screen.render(0);
			MouseOnlyCameraController camera = room.getCameraController();
			camera.reset();
			Camera perspective = camera.getCurrentCamera();
			CameraAnimator.getInstance().update(1);
			Vector3 position = perspective.position.cpy(), direction = perspective.direction.cpy();
			// Left and right drags plus the scroll must together leave both position and direction
			// more than 0.1 away from the start pose.
			for (int button : new int[] { Buttons.LEFT, Buttons.RIGHT }) {
				camera.touchDown(10, 10, 0, button);
				camera.touchDragged(40, 25, 0);
				camera.touchUp(40, 25, 0, button);
			}
			camera.scrolled(0, -3);
			assertFalse(perspective.position.epsilonEquals(position, 0.1f) || perspective.direction.epsilonEquals(direction, 0.1f));
			// Viewing the box face-on makes the orthographic camera current, 1.1 wide for the
			// 1-wide box.
			camera.setToProjectionAgainst(room.getObject(box), true);
			assertSame(camera.getOrthoCamera(), camera.getCurrentCamera());
			assertEquals(1.1f, camera.getOrthoCamera().viewportWidth, 1e-3f);
			// Reset must return to the same perspective camera object and restore the start pose
			// within 1e-3.
			camera.reset();
			CameraAnimator.getInstance().update(1);
			assertSame(perspective, camera.getCurrentCamera());
			assertTrue(perspective.position.epsilonEquals(position, 1e-3f) && perspective.direction.epsilonEquals(direction, 1e-3f));
		});
	}
}
