/*
 * Renders small kitchen scenes in the shared hidden libGDX window and checks the pictures by
 * counting pixels or comparing colours. It also checks where door handles go under the scene
 * preferences, and how materials pass from a kitchen to a newly taken design. Objects come from
 * deep copies of named library designs and from PBR materials looked up by name; they are
 * positioned, wrapped as Object3D and rendered by a ModelViewer. Screenshots are written to
 * target/test-screens. The handle test edits the current scene and its preferences, so it undoes
 * both in a finally block.
 */
package melrorio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.gardaria.supercad.model.Mould;
import com.gardaria.supercad.repos.FileSystemMouldRepository;
import com.gardaria.supercad.services.IPbrMaterialService;

import dressing.config.persistence.ResourceManagers;
import dressing.mathutils.Vector4;
import dressing.model.Kitchen;
import dressing.model.MechanicDesignCreator;
import dressing.model.MechanicDesignMaterialsHelper;
import dressing.model.ModelProvider;
import dressing.model.ProjectManager;
import dressing.ui.engine3d.SceneTexture;
import geometry.CompoundObject;
import melrorio.Commun.ScreenshotFactory;
import melrorio.object3d.*;
import melrorio.scenes.ScenePreferences;
import melrorio.scenes.ScenePreferences.HandleType;
import melrorio.screens.room3d.ContainmentManager;
import melrorio.shaders.PbrMaterial;
import param.MechanicDesign;
import supercad.GdxTestSupport;
import supercad.TestWorkspace;
import supercad.eclipse.service.OSGIUtilities;

class Room3DRenderingTest {
	private static final File SHOTS = new File("target/test-screens");

	@BeforeAll
	static void workspace() {
		SHOTS.mkdirs();
	}

	@BeforeEach
	void services() {
		// The three-argument callback passed here has an empty body, so whatever TestWorkspace
		// hands to it is dropped.
		TestWorkspace.services((task, delay, period) -> {});
	}

	/**
	 * Returns an EcoreUtil deep copy of the first library MechanicDesign with exactly this name,
	 * so tests can edit its parameters without touching the shared library; an unknown name ends
	 * in NoSuchElementException from get().
	 */
	static MechanicDesign design(String name) {
		return EcoreUtil.copy(ResourceManagers.getIntance().getLibraryResource().getContents().stream()
				.filter(o -> o instanceof MechanicDesign d && d.getName().equals(name)).map(MechanicDesign.class::cast).findFirst().get());
	}

	static KitchenElement element(String name, float x, float y, float z) {
		MechanicDesign design = design(name);
		// The door material is set on the copy before the object is constructed, so every element
		// built here has Noyer doors.
		design.getPublicParam("material.door").setDefaultvalue("Noyer");
		KitchenElement e = WorldObjectFactory.getFactory().createObjectFromDefinition(MechanicDesignCreator.getInstance().constructObject(design));
		e.setRealWorldPosition(new Vector3(x, y, z));
		return e;
	}

	/**
	 * First PBR material with this exact name; get() throws when none matches.
	 */
	static PbrMaterial material(String name) {
		return OSGIUtilities.getInstance().getService(IPbrMaterialService.class).getAll().stream().filter(m -> m.getName().equals(name)).findFirst().get();
	}

	static Object3D placed(WorldObject o) {
		// Kitchen elements are built by Object3DFactory from the element itself; any other world
		// object is wrapped in a plain Object3D.
		Object3D object = o instanceof KitchenElement e ? Object3DFactory.create3DObject(e) : new Object3D(o);
		object.updatePosition();
		return object;
	}

	/**
	 * Counts pixels whose packed colour differs; it walks a's width and height, so b must be at
	 * least as large as a.
	 */
	static int changed(Pixmap a, Pixmap b) {
		int n = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getPixel(x, y) != b.getPixel(x, y))
					n++;
		return n;
	}

	/**
	 * Compares packed RGBA8888 values at shifts 8, 16 and 24, that is blue, green and red, and
	 * ignores alpha; each channel may differ by at most 2, so 0x336699FF is near 0x356799FF but
	 * not near 0x396699FF.
	 */
	static boolean near(int pixel, int colour) {
		for (int shift = 8; shift < 32; shift += 8)
			if (Math.abs((pixel >>> shift & 255) - (colour >>> shift & 255)) > 2)
				return false;
		return true;
	}

	@Test
	void sceneRenderShowsEveryObject() {
		Mould mould = new FileSystemMouldRepository().getAll().get(1);
		GdxTestSupport.onGl(() -> {
			// Outline of a 4 by 3 room; wall i runs from corner i to corner (i + 1) % 4, so the
			// last wall closes back to the origin.
			List<Vector2> corners = List.of(new Vector2(0, 0), new Vector2(4, 0), new Vector2(4, 3), new Vector2(0, 3));
			List<List<Object3D>> groups = new ArrayList<>();
			for (int i = 0; i < 4; i++) {
				Wall wall = new Wall(corners.get(i), corners.get((i + 1) % 4), 2.5f, 0.1f);
				wall.setMaterial(material("Blanc"));
				wall.buildFragments();
				groups.add(List.of(wall.get3DObjects()));
			}
			GeometryObject floor = new GeometryObject(new CompoundObject(corners), 0.05f, -0.05f);
			floor.setMaterial(material("Marbre blanc"));
			floor.setModel(new ObjectModel(PolygonBuilder.createModel(floor.getGeometry(), 0.025f, -0.05f), null));
			PlinthObject plinth = new PlinthObject(new Vector2(0.7f, 0.62f), new Vector2(1.3f, 0.62f), 0.1f, 0.02f);
			plinth.setMaterial(material("Inox"));
			plinth.prepareModel();
			Mold mold = new Mold(mould, List.of(new Vector2(0.05f, 2.4f), new Vector2(3.95f, 2.4f)));
			mold.setPathTransform(new Matrix4().setToTranslation(0, 0, 0.05f));
			mold.setMaterial(material("Noyer"));
			for (WorldObject o : List.of(floor, element("Meuble bas", 1, 0.1f, 0.33f), element("Meuble haut", 2.5f, 1.8f, 0.225f), plinth, mold))
				groups.add(List.of(placed(o)));

			ArrayList<Object3D> all = new ArrayList<>();
			groups.forEach(all::addAll);
			PerspectiveCamera camera = new PerspectiveCamera(40, 16, 9);
			camera.position.set(2, 7.5f, 6);
			camera.lookAt(2, 0.3f, 1.3f);
			camera.update();
			ModelViewer viewer = new ModelViewer(720, 16 / 9f);
			Pixmap scene = viewer.render(all, camera);
			ScreenshotFactory.savePixmapAsPng(scene, new File(SHOTS, "scene.png").getAbsolutePath());
			// Each group is left out once and the scene rendered again; more than 30 changed
			// pixels are required, so every object must be visible, and a failure message names
			// the class of the missing object.
			for (List<Object3D> group : groups) {
				ArrayList<Object3D> others = new ArrayList<>(all);
				others.removeAll(group);
				Pixmap without = viewer.render(others, camera);
				assertTrue(changed(scene, without) > 30, group.get(0).getWorldObject().getClass().getSimpleName());
				without.dispose();
			}
			viewer.dispose();
			return null;
		});
	}

	@Test
	void elementAloneFillsTheImageOnTheBackground() {
		KitchenElement element = element("Meuble bas", 0, 0.1f, 0);
		Vector4 d = element.getRealWorldDimension();
		Vector4 background = new Vector4(0.2f, 0.4f, 0.6f, 1);
		// The background colour packed as RGBA8888: 0.2, 0.4 and 0.6 of 255 give 51, 102 and 153,
		// with alpha 255, so near() can compare it with pixels.
		int bg = 51 << 24 | 102 << 16 | 153 << 8 | 255;
		GdxTestSupport.onGl(() -> {
			ModelViewer viewer = new ModelViewer(256, 1);
			Pixmap image = viewer.render(element, new Vector3(d.x, d.y, d.z).scl(1.2f, 1.2f, 2), background);
			ScreenshotFactory.savePixmapAsPng(image, new File(SHOTS, "element.png").getAbsolutePath());
			viewer.dispose();
			// The start values lie outside the image, so if no pixel differs from the background
			// both spans stay negative and the size check fails.
			int minX = 256, maxX = -1, minY = 256, maxY = -1;
			for (int y = 0; y < 256; y++)
				for (int x = 0; x < 256; x++)
					if (!near(image.getPixel(x, y), bg)) {
						minX = Math.min(minX, x);
						maxX = Math.max(maxX, x);
						minY = Math.min(minY, y);
						maxY = Math.max(maxY, y);
					}
			// Two opposite corners must show the background and the centre must not, so the
			// element is in the middle with a margin round it.
			assertTrue(near(image.getPixel(0, 0), bg) && near(image.getPixel(255, 255), bg));
			assertFalse(near(image.getPixel(128, 128), bg));
			// The wider span must exceed 140 of the 256 pixels, more than half the image; the
			// message prints the box found.
			assertTrue(Math.max(maxX - minX, maxY - minY) > 140, minX + "," + minY + " " + maxX + "," + maxY);
			return null;
		});
	}

	@Test
	void doorHandlesFollowTheScenePreferences() {
		// The handle type and offset are recorded here and restored in finally, because this test
		// changes them and adds its element to the shared scene.
		ScenePreferences preferences = ProjectManager.getManager().getCurrentScene().getPreferences();
		HandleType type = preferences.getHandleType();
		float offset = preferences.getHandleOffset();
		KitchenElement element = element("Meuble bas", 1, 0.1f, 1);
		element.setRotation(90);
		ProjectManager.getManager().getCurrentScene().getSceneObjects().add(element);
		try {
			GdxTestSupport.onGl(() -> {
				preferences.setHandleType(HandleType.NONE);
				ContainmentManager.getManager().init();
				ContainmentManager.getManager().execute();
				assertTrue(element.getDoorHandles().isEmpty());
				List<Vector3> positions = new ArrayList<>();
				// With NONE the pass above must leave no handles; each BAR run here, at offset
				// 0.05 and then 0.15 m, must give exactly one handle that has a model and that
				// execute also returns.
				for (float handleOffset : new float[] { 0.05f, 0.15f }) {
					preferences.setHandleType(HandleType.BAR);
					preferences.setHandleOffset(handleOffset);
					ContainmentManager.getManager().init();
					List<WorldObject> handles = ContainmentManager.getManager().execute();
					assertEquals(1, element.getDoorHandles().size());
					DoorHandle handle = element.getDoorHandles().values().iterator().next();
					assertTrue(handles.contains(handle) && handle.getModel() != null);
					positions.add(handle.getRealWorldPosition().cpy());
				}
				// door front 0.28 m before the centre, handle 0.0125 m further, turned 90 degrees
				assertTrue(positions.get(0).epsilonEquals(1.2925f, 0.46f, 0.75f, 1e-4f), positions.get(0).toString());
				// Raising the offset by 0.1 must move the handle by exactly 0.1 along z and
				// nowhere else; sub overwrites the second stored vector, which is not used
				// afterwards.
				assertTrue(positions.get(1).sub(positions.get(0)).epsilonEquals(0, 0, 0.1f, 1e-4f));
				return null;
			});
		} finally {
			ProjectManager.getManager().getCurrentScene().getSceneObjects().remove(element);
			preferences.setHandleType(type);
			preferences.setHandleOffset(offset);
		}
	}

	@Test
	void marbleMaterialsAndKitchenMaterials() {
		// Marbre blanc must be the only material in the MARBLE category.
		assertEquals(List.of("Marbre blanc"), ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.MARBLE).stream().map(PbrMaterial::getName).toList());
		MechanicDesign used = design("Meuble bas");
		used.getPublicParam("material.body").setDefaultvalue("Inox");
		used.getPublicParam("material.door").setDefaultvalue("Noyer");
		Kitchen kitchen = new Kitchen("k");
		// The kitchen holds one element built with an Inox body and Noyer doors, and
		// updateMaterialFromKitchen must copy both defaults onto the new design.
		kitchen.getElements().add(MechanicDesignCreator.getInstance().constructObject(used));
		MechanicDesign added = design("Meuble haut");
		MechanicDesignMaterialsHelper.updateMaterialFromKitchen(kitchen, added);
		assertEquals("Inox", added.getPublicParam("material.body").getDefaultvalue());
		assertEquals("Noyer", added.getPublicParam("material.door").getDefaultvalue());
	}
}
