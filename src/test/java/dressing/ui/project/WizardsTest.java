/*
 * Drives the project wizards, the scene preferences wizard, the object creation pages and the mold
 * dialog through their SWT widgets, on the GL thread that also runs the display. Each test starts
 * from a fresh test workspace. Helpers walk the control tree to find widgets and fire selection
 * and modify events by hand. Modal dialogs are answered from display timers, because they would
 * otherwise block the test. Each test then checks the current project, scene, saved files or
 * backups left behind.
 */
package dressing.ui.project;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.gardaria.supercad.repos.IMouldRepository;
import com.gardaria.supercad.services.IProjectService;
import com.gardaria.supercad.ui.components.MoldConfigComposite;
import com.gardaria.supercad.ui.dialogs.MoldCreationWindow;

import dressing.config.WorkspaceConfiguration;
import dressing.model.Kitchen;
import dressing.model.ProjectManager;
import dressing.model.SuperCadProject;
import dressing.ui.engine3d.SceneTexture.CATEGORY;
import dressing.ui.engine3d.sceneconfig.SceneConfigWizard;
import geometry.CompoundObject;
import melrorio.Commun.AbstractScreen;
import melrorio.Commun.ScreenController;
import melrorio.object3d.*;
import melrorio.scenes.Scene;
import supercad.GdxTestSupport;
import supercad.TestWorkspace;

/** The wizards and the mold dialog on a real SWT display, which shares the GL thread as in the program. */
class WizardsTest {
	private IEclipseContext context;

	@BeforeEach
	void services() {
		ProjectManager.instance = null;
		context = TestWorkspace.services((task, delay, period) -> {});
		GdxTestSupport.onGl(() -> {});
	}

	private static SuperCadProject saved(String name, int walls) throws Exception {
		SuperCadProject project = new SuperCadProject(name + System.nanoTime());
		project.getKitchens().add(new Kitchen("Cuisine"));
		for (int i = 0; i < walls; i++)
			project.getKitchens().get(0).getOrCreateNewScene().addActor(new Wall(new Vector2(i, 0), new Vector2(i + 1, 0), 2.5f, 0.1f), false);
		ProjectManager.getManager().saveProject(project, false, false);
		return project;
	}

	/**
	 * Depth-first from control, the control itself included, collecting every widget of the type
	 * in tree order; get(0) in the tests therefore means the first such widget in the dialog.
	 */
	private static <T extends Widget> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				found.addAll(find(child, type));
		return found;
	}

	private static void press(Shell shell, String text) {
		// Selection is fired straight at the listeners, so the handler runs without a real click;
		// orElseThrow fails the test if no button has that label.
		find(shell, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
	}

	/** Answers the next dialog titled title with the button label. */
	private static void answer(String title, String label) {
		// The 200 ms delay lets the code under test open its modal dialog first; the timer then
		// runs inside that dialog's event loop and presses the button. If no shell has the title
		// by then, nothing is pressed.
		Display.getDefault().timerExec(200, () -> {
			for (Shell shell : Display.getDefault().getShells())
				if (title.equals(shell.getText()))
					press(shell, label);
		});
	}

	private static WizardDialog dialog(Wizard wizard) {
		// create builds the shell and pages without opening the dialog, so widgets can be found
		// and driven without blocking.
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.create();
		return dialog;
	}

	private static org.eclipse.swt.widgets.List list(WizardDialog dialog, int index) {
		org.eclipse.swt.widgets.List list = find(dialog.getShell(), org.eclipse.swt.widgets.List.class).get(0);
		// select alone sends no event, so Selection is fired by hand for the page to react to the
		// choice.
		list.select(index);
		list.notifyListeners(SWT.Selection, new Event());
		return list;
	}

	@Test
	void openListsStoredProjectsMakesTheChosenOneCurrentThenAsksToSave() throws Exception {
		SuperCadProject stored = saved("Ouvrir", 1);
		GdxTestSupport.onGl(() -> {
			OpenProjectWizard wizard = ContextInjectionFactory.make(OpenProjectWizard.class, context);
			WizardDialog dialog = dialog(wizard);
			assertFalse(wizard.canFinish());
			int index = List.of(find(dialog.getShell(), org.eclipse.swt.widgets.List.class).get(0).getItems()).indexOf(stored.getName());
			list(dialog, index);
			assertTrue(wizard.performFinish());
			SuperCadProject current = ProjectManager.getManager().getCurrentProject();
			assertEquals(stored.getId(), current.getId());
			assertEquals(1, current.getKitchens().get(0).getScene().getSceneObjects().size());

			// The second finish is expected to open two dialogs in turn: the first is answered at
			// 200 ms, and the second at 800 plus 200 ms, after the first has closed.
			answer("Confirmation", "Oui");
			Display.getDefault().timerExec(800, () -> answer("Un projet est déja ouvert", IDialogConstants.OK_LABEL));
			assertTrue(wizard.performFinish());
			assertSame(current, ProjectManager.getManager().getCurrentProject());
			assertEquals(1, context.get(IProjectService.class).getProjectBackups(current.getId()).size());
			dialog.close();
		});
	}

	@Test
	void restoreListsBackupsNewestFirstAndReplacesTheCurrentContent() throws Exception {
		SuperCadProject project = saved("Restaurer", 1);
		project.getKitchens().get(0).getScene().addActor(new Wall(new Vector2(), new Vector2(0, 1), 2.5f, 0.1f), false);
		ProjectManager.getManager().saveProject(project, false, false);
		ProjectManager.getManager().saveProject(project, false, false);
		List<Path> backups = context.get(IProjectService.class).getProjectBackups(project.getId());
		assertEquals(2, backups.size());
		// Sorting Files compares paths; the first one is then pushed back an hour so it sits
		// second in a newest-first list.
		File oldest = backups.stream().map(Path::toFile).sorted().findFirst().orElseThrow();
		oldest.setLastModified(System.currentTimeMillis() - 3_600_000);
		ProjectManager.getManager().setCurrentProject(project, false);
		int[] reloads = { 0 };
		// The proxy counts reloadActors calls and returns null for every other method, so the
		// single scene reload can be checked without a real screen.
		ScreenController<?> controller = (ScreenController<?>) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ScreenController.class }, (proxy, method, args) -> method.getName().equals("reloadActors") ? reloads[0]++ : null);
		AbstractScreen fake = new AbstractScreen() {
			public ScreenController<?> getController() { return controller; }
			public void show() {}
			public void render(float delta) {}
			public void resize(int width, int height) {}
			public void pause() {}
			public void resume() {}
			public void hide() {}
			public void dispose() {}
		};
		GdxTestSupport.onGl(() -> {
			// The game's screen is set in an initializer so code reaching Scene.game gets the
			// counting controller; it is cleared after the GL task so later tests do not see it.
			Scene.game = new Game() {
				{ screen = fake; }
				public void create() {}
			};
			RestoreProjectWizard wizard = ContextInjectionFactory.make(RestoreProjectWizard.class, context);
			WizardDialog dialog = dialog(wizard);
			assertFalse(wizard.canFinish());
			assertTrue(list(dialog, 1).getItem(1).endsWith(oldest.getName()));
			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
			dialog.close();
		});
		Scene.game = null;
		// One wall is expected after restoring, although two were saved last, showing the chosen
		// backup replaced the current content.
		assertEquals(1, ProjectManager.getManager().getCurrentProject().getKitchens().get(0).getScene().getSceneObjects().size());
		assertEquals(1, reloads[0]);
	}

	@Test
	void preferencesAreWrittenToPreferencesXml() throws Exception {
		GdxTestSupport.onGl(() -> {
			SceneConfigWizard wizard = new SceneConfigWizard();
			WizardDialog dialog = dialog(wizard);
			Spinner height = find(dialog.getShell(), Spinner.class).get(0);
			// 2700 on the spinner is expected as a wall height of 2.7 in preferences.xml, and the
			// third handle type as KNOB.
			height.setSelection(2700);
			height.notifyListeners(SWT.Modify, new Event());
			Combo type = find(dialog.getShell(), Combo.class).get(0);
			type.select(2);
			type.notifyListeners(SWT.Selection, new Event());
			assertTrue(wizard.performFinish());
			dialog.close();
		});
		String xml = Files.readString(Path.of(WorkspaceConfiguration.getDefaultConfDir(), "preferences.xml"));
		assertTrue(xml.contains("<wallHeight>2.7</wallHeight>") && xml.contains("<handleType>KNOB</handleType>"), xml);
	}

	@Test
	void eachCreatePageBuildsItsObjectsInTheCurrentScene() {
		Scene scene = ProjectManager.getManager().getCurrentScene();
		CompoundObject outline = new CompoundObject(List.of(new Vector2(), new Vector2(4, 0), new Vector2(4, 3), new Vector2(0, 3)));
		GdxTestSupport.onGl(() -> {
			// All pages create their controls on one shell. onHide is called as if each page were
			// left, after which the test expects that page's objects in the current scene.
			Shell shell = new Shell();
			for (ObjectConfigPage page : List.of(new WallConfigWizardFormPage(outline.cpy()), new FloorConfigWizardFormPage(outline.cpy()),
					new MarbreConfigWizardFormPage("", outline.cpy()), new SocleWizardPage(outline.cpy()),
					new CeilingConfigWizardPage(outline.cpy()), new LedWizardPage(outline.cpy()))) {
				page.createControl(shell);
				page.onHide();
			}
			shell.dispose();
		});
		List<WorldObject> objects = scene.getSceneObjects();
		assertEquals(4, objects.stream().filter(Wall.class::isInstance).count());
		// The 4 by 3 outline gives four walls, eight plinths, four LEDs at 1.4 and three slabs in
		// page order: floor at -0.02, marble at 0.87 and ceiling at the wall height.
		assertEquals(8, objects.stream().filter(PlinthObject.class::isInstance).count());
		assertEquals(4, objects.stream().filter(o -> "LED".equals(o.getName()) && o.getRealWorldPosition().y == 1.4f).count());
		List<WorldObject> slabs = objects.stream().filter(GeometryObject.class::isInstance).toList();
		assertEquals(List.of(-0.02f, 0.87f, scene.getPreferences().getWallHeight()), slabs.stream().map(o -> o.getRealWorldPosition().y).toList());
		assertEquals(CATEGORY.MARBLE, slabs.get(1).getMaterial().getCategory());
	}

	@Test
	void moldDialogEnablesOkOnceAMouldIsChosenThenAddsTheMold() {
		Scene scene = ProjectManager.getManager().getCurrentScene();
		GdxTestSupport.onGl(() -> {
			MoldCreationWindow window = new MoldCreationWindow(null, List.of(new Vector2(), new Vector2(2, 0)), new Matrix4());
			Shell shell = window.getShell();
			Button ok = find(shell, Button.class).stream().filter(b -> b.getText().equals(IDialogConstants.OK_LABEL)).findFirst().orElseThrow();
			assertFalse(ok.isEnabled());
			Combo moulds = find(shell, Combo.class).get(0);
			moulds.select(0);
			moulds.notifyListeners(SWT.Selection, new Event());
			assertTrue(ok.isEnabled());
			// The fifth text field is set to 0.25, the value later read back as the mold's
			// roughness.
			find(shell, Text.class).get(4).setText("0.25");
			press(shell, IDialogConstants.OK_LABEL);
			// A separate mold is built from the first repository mould to check that the
			// composite's elevation spinner, moved to 500 and back to 0, leaves the model's lowest
			// z where it started.
			Mold moulded = new Mold(context.get(IMouldRepository.class).getAll().get(0), List.of(new Vector2(), new Vector2(2, 0)));
			float bottom = moulded.getModel().model.calculateBoundingBox(new BoundingBox()).min.z;
			Spinner elevation = find(new MoldConfigComposite(new Shell(), moulded, null, false), Spinner.class).get(0);
			for (int z : new int[] { 500, 0 }) { // an elevation set back is built back
				elevation.setSelection(z);
				elevation.notifyListeners(SWT.Modify, new Event());
			}
			assertEquals(bottom, moulded.getModel().model.calculateBoundingBox(new BoundingBox()).min.z, 1e-4f);
			elevation.getShell().dispose();
		});
		Mold mold = (Mold) scene.getSceneObjects().stream().filter(Mold.class::isInstance).findFirst().orElseThrow();
		assertNotNull(mold.getMould());
		assertEquals(0.25f, mold.getMaterial().getRoughness());
		assertNotNull(mold.getModel());
	}
}
