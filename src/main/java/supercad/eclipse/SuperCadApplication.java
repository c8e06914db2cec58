/*
 * Runs SWT and libGDX together on the main thread: it sets up the workspace and services, opens
 * the SWT menu window, then runs the libGDX loop, whose render first dispatches pending SWT events
 * and then draws the room view. Menu actions that touch the 3D scene are posted to libGDX's
 * runnable queue instead of running inside SWT dispatch. Disposing the SWT window ends the libGDX
 * loop, after which the preview generator and display are disposed and the process exits.
 */
package supercad.eclipse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.jface.wizard.WizardDialog;
import com.badlogic.gdx.math.Vector3;
import dressing.ui.engine3d.sceneconfig.SceneConfigWizard;
import dressing.ui.project.CreateFormWizard;
import dressing.ui.project.OpenProjectWizard;
import dressing.ui.project.RestoreProjectWizard;
import dressing.ui.util.OpenWizardDialog;
import geometry.CompoundObject;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.gardaria.supercad.repos.FileSystemMouldRepository;
import com.gardaria.supercad.repos.FileSystemPbrMaterialRepository;
import com.gardaria.supercad.repos.FileSystemProjectRepository;
import com.gardaria.supercad.repos.IMouldRepository;
import com.gardaria.supercad.repos.IPbrMaterialRepository;
import com.gardaria.supercad.repos.IProjectRepository;
import com.gardaria.supercad.services.FileSystemPbrMaterialService;
import com.gardaria.supercad.services.FileSystemProjectService;
import com.gardaria.supercad.services.IPbrMaterialService;
import com.gardaria.supercad.services.IProjectService;
import com.gardaria.supercad.workers.IWorkerDispatcher;
import com.gardaria.supercad.workers.ScheduledWorkerDispatcher;

import dressing.config.WorkspaceConfiguration;
import dressing.config.persistence.ResourceManagers;
import dressing.events.EventDriver;
import dressing.model.Kitchen;
import dressing.model.MechanicDesignCreator;
import dressing.model.ProjectManager;
import dressing.model.SuperCadProject;
import dressing.ui.ProgressBarMonitor;
import dressing.ui.palette.DesignPreviewGenerator;
import dressing.ui.util.ImageLoaderCache;
import melrorio.object3d.WorldObjectFactory;
import melrorio.scenes.Scene;
import melrorio.scenes.SceneEvent;
import melrorio.scenes.SceneManager;
import melrorio.screens.room3d.Room3DController;
import melrorio.screens.room3d.Room3DScreen;
import param.DesignInstance;
import param.MechanicDesign;
import param.Option;
import supercad.eclipse.service.OSGIUtilities;

/**
 * The start: stands in for the e4 workbench and the OSGi component runtime. Creates the services,
 * the main SWT window with its menus and the libGDX room view, which pumps SWT on the same thread.
 */
public class SuperCadApplication {
	/**
	 * Set once in main and read by the menu actions that build injected wizards.
	 */
	private static IEclipseContext context;
	/**
	 * Assigned before createMenus runs, since menus and dialogs use it as their parent.
	 */
	private static Shell shell;

	public static void main(String[] args) throws IOException {
		WorkspaceConfiguration.init();
		// Services exist before any window, so menu actions can use them from the start.
		context = createServices(new ScheduledWorkerDispatcher());

		Display display = new Display();
		shell = new Shell(display);
		shell.setText("SuperCad");
		shell.setLayout(new GridLayout());
		shell.setMenuBar(createMenus());
		ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));
		ProgressBarMonitor.setProgressBar(progressBar);
		// A thin strip across the top; the 3D window opens below it at y = 130.
		shell.setBounds(0, 0, 1280, 90);
		// Closing the menu window ends the libGDX loop, and with it the rest of main.
		shell.addListener(SWT.Dispose, e -> Gdx.app.exit());
		shell.open();

		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("SuperCad - 3D");
		config.setWindowedMode(1280, 800);
		config.setWindowPosition(0, 130);
		config.setForegroundFPS(60);
		config.setIdleFPS(30);
		config.disableAudio(true);
		// The constructor runs the loop and returns only after exit, so the SWT window is opened
		// beforehand and driven from render.
		new Lwjgl3Application(new Game() {
			@Override
			public void create() {
				// Global scene state is set before the first screen is created.
				SceneManager.instance = new SceneManager();
				Scene.game = this;
				setScreen(new Room3DScreen());
				// Event handling is turned on only once the screen exists.
				Room3DController.getInstance().setHandleEvent(true);
				queuePreviews();
			}

			/** Pumps SWT first; like the workbench, an SWT task that fails is reported, not fatal. */
			@Override
			public void render() {
				// Loops until readAndDispatch reports no more work or the display is gone; if a
				// task throws, more keeps its last value, true, so dispatch goes on with the next
				// event.
				for (boolean more = true; more && !display.isDisposed();)
					try {
						more = display.readAndDispatch();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				// Draws the current screen after SWT has had its turn.
				super.render();
			}
		}, config);
		// Reached only after the libGDX loop has ended.
		DesignPreviewGenerator.getInstance().dispose();
		display.dispose();
		// Ends the JVM even if other non-daemon threads are still running.
		System.exit(0);
	}

	/** Starts the preview generator with the library items that have no valid preview image. */
	private static void queuePreviews() {
		// getAllContents walks the whole library tree, so options nested inside designs are
		// checked too.
		ResourceManagers.getIntance().getLibraryResource().getAllContents().forEachRemaining(item -> {
			String preview = item instanceof MechanicDesign d ? d.getPreviewImagePath()
					: item instanceof Option o ? o.getPreviewImagePath() : item instanceof DesignInstance i ? i.getPerviewPath() : "";
			// Other kinds of item get an empty path and, like items whose path is empty, are not
			// queued.
			if (!"".equals(preview) && !ImageLoaderCache.isValidImagePath(preview))
				DesignPreviewGenerator.getInstance().addItemToUpdate(item);
		});
		// Started after every item has been queued.
		DesignPreviewGenerator.getInstance().start();
	}

	/** The e4 context with the services, handed to OSGIUtilities, their references filled. */
	public static IEclipseContext createServices(IWorkerDispatcher dispatcher) {
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IEventBroker.class, EventDriver.getDriver());
		context.set(IProjectRepository.class, new FileSystemProjectRepository());
		context.set(IPbrMaterialRepository.class, new FileSystemPbrMaterialRepository());
		context.set(IMouldRepository.class, new FileSystemMouldRepository());
		context.set(IWorkerDispatcher.class, dispatcher);
		FileSystemProjectService projectService = new FileSystemProjectService();
		FileSystemPbrMaterialService materialService = new FileSystemPbrMaterialService();
		context.set(IProjectService.class, projectService);
		context.set(IPbrMaterialService.class, materialService);
		// The context is handed over before the three injections below.
		OSGIUtilities.getInstance().setContext(context);
		OSGIUtilities.getInstance().injetcService(projectService, "projectRepo");
		OSGIUtilities.getInstance().injetcService(projectService, "workerDispatcher");
		OSGIUtilities.getInstance().injetcService(materialService, "pbrMaterialRepository");
		return context;
	}

	private static Menu createMenus() {
		// Uses the shell field, so main must set it first.
		Menu bar = new Menu(shell, SWT.BAR);
		Menu project = menu(bar, "Projet");
		item(project, "Nouveau", SuperCadApplication::newProject);
		item(project, "Ouvrir", () -> new WizardDialog(shell, ContextInjectionFactory.make(OpenProjectWizard.class, context)).open());
		// Saves by passing the current project to the project service's create.
		item(project, "Enregistrer", () -> context.get(IProjectService.class).create(ProjectManager.getManager().getCurrentProject()));
		// Does nothing while no project is open.
		item(project, "Restaurer", () -> { if (ProjectManager.getManager().getCurrentProject() != null) new OpenWizardDialog(shell, ContextInjectionFactory.make(RestoreProjectWizard.class, context)).open(); });
		item(project, "Archiver", () -> ProjectManager.getManager().ArchiveProject(ProjectManager.getManager().getCurrentProject()));
		Menu kitchens = menu(project, "Cuisine");
		// Rebuilt each time the submenu opens, so it follows the current project's kitchens.
		kitchens.addListener(SWT.Show, e -> showKitchens(kitchens));

		Menu scene = menu(bar, "Scène");
		item(scene, "Préférences", () -> new WizardDialog(shell, new SceneConfigWizard()).open());
		// An empty scene uses a 4 by 3 rectangle from the origin, otherwise the kitchen bounds;
		// the x and z of the two corners give four points, with the default (0,0), (4,0), (4,3),
		// (0,3).
		item(scene, "Créer un objet", () -> { Vector3[] b = ProjectManager.getManager().getCurrentScene().getSceneObjects().isEmpty() ? new Vector3[] { new Vector3(), new Vector3(4, 0, 3) } : Room3DController.getInstance().getKitchenBounds(); new WizardDialog(shell, new CreateFormWizard(new CompoundObject(List.of(new Vector2(b[0].x, b[0].z), new Vector2(b[1].x, b[0].z), new Vector2(b[1].x, b[1].z), new Vector2(b[0].x, b[1].z))))).open(); });
		item(scene, "Insérer un élément", SuperCadApplication::insertElement);
		item(scene, "Dessiner un chemin", () -> deliver(SceneEvent.INVOKE_POLY_DRAWER));
		item(scene, "Cotations", () -> deliver(SceneEvent.QUOTS_REQUEST));
		item(scene, "Masquer les cotations", () -> deliver(SceneEvent.HIDE_QUOTS));
		item(scene, "Tout afficher", () -> deliver(SceneEvent.UNHIDE_ALL));
		item(scene, "Réinitialiser la caméra", () -> deliver(SceneEvent.RESET_CAMERA));

		Menu export = menu(bar, "Export");
		// Posted so the export work runs from libGDX's queue, outside SWT dispatch.
		item(export, "Exporter la scène", () -> Gdx.app.postRunnable(() -> Room3DController.getInstance().exportScene()));
		item(export, "Rendu avancé", () -> Gdx.app.postRunnable(() -> Room3DController.getInstance().enhancedRender()));
		item(export, "Vues murales", () -> Gdx.app.postRunnable(SuperCadApplication::writeWallViews));
		item(export, "Rapport technique", () -> Gdx.app.postRunnable(() -> Room3DController.getInstance().exportSceneForTechnicalReport()));
		return bar;
	}

	private static Menu menu(Menu parent, String text) {
		MenuItem item = new MenuItem(parent, SWT.CASCADE);
		item.setText(text);
		Menu menu = new Menu(item);
		item.setMenu(menu);
		return menu;
	}

	private static void item(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		// Fires on SWT Selection, which is dispatched from inside render.
		item.addListener(SWT.Selection, e -> action.run());
	}

	private static void deliver(SceneEvent event) {
		// Null means the event carries no data.
		Gdx.app.postRunnable(() -> EventDriver.getDriver().deliverEvent(event, null));
	}

	private static void newProject() {
		// The validator keeps OK disabled while the name is blank.
		InputDialog dialog = new InputDialog(shell, "Nouveau projet", "Nom du projet :", "",
				name -> name.isBlank() ? "Donnez un nom au projet." : null);
		if (dialog.open() != Window.OK)
			return;
		// The name is trimmed, and the project starts with one kitchen.
		SuperCadProject project = new SuperCadProject(dialog.getValue().trim());
		project.getKitchens().add(new Kitchen("Cuisine"));
		ProjectManager.getManager().createNewProject(project);
	}

	private static void showKitchens(Menu menu) {
		// Earlier items are disposed first so entries are not duplicated.
		for (MenuItem item : menu.getItems())
			item.dispose();
		SuperCadProject project = ProjectManager.getManager().getCurrentProject();
		// With no project the submenu stays empty.
		if (project == null)
			return;
		for (Kitchen kitchen : project.getKitchens()) {
			MenuItem item = new MenuItem(menu, SWT.RADIO);
			item.setText(kitchen.getName());
			item.setSelection(kitchen == project.getCurrentKitchen());
			item.addListener(SWT.Selection, e -> {
				// SWT also sends Selection to the radio item losing its check; only the newly
				// checked one switches the kitchen.
				if (item.getSelection()) {
					ProjectManager.getManager().setCurrentKitchen(kitchen);
					ProjectManager.getManager().getCurrentScene().update();
				}
			});
		}
	}

	/** Drops a copy of the chosen library design at the centre of the 3D view. */
	private static void insertElement() {
		// Only top-level library objects are offered, not nested ones.
		List<MechanicDesign> designs = ResourceManagers.getIntance().getLibraryResource().getContents().stream()
				.filter(MechanicDesign.class::isInstance).map(MechanicDesign.class::cast).toList();
		// An array so the dialog's listeners can write the choice.
		int[] chosen = { -1 };
		Dialog dialog = new Dialog(shell) {
			@Override
			protected Control createDialogArea(Composite parent) {
				getShell().setText("Insérer un élément");
				Composite area = (Composite) super.createDialogArea(parent);
				org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
				GridData size = new GridData(SWT.FILL, SWT.FILL, true, true);
				size.widthHint = 300;
				size.heightHint = 150;
				list.setLayoutData(size);
				designs.forEach(design -> list.add(design.getName()));
				list.select(0);
				// With an empty list nothing is selected and this is -1, which the check after
				// open rejects.
				chosen[0] = list.getSelectionIndex();
				list.addListener(SWT.Selection, e -> chosen[0] = list.getSelectionIndex());
				// Double-click confirms like OK.
				list.addListener(SWT.DefaultSelection, e -> okPressed());
				return area;
			}
		};
		if (dialog.open() != Window.OK || chosen[0] < 0)
			return;
		// Works on a copy rather than the library's own design.
		MechanicDesign design = EcoreUtil.copy(designs.get(chosen[0]));
		// The map is built inside the runnable; the location is the window centre in pixels, such
		// as (640, 400) for 1280 by 800.
		Gdx.app.postRunnable(() -> EventDriver.getDriver().deliverEvent(SceneEvent.OBJECT_DROP, Map.of("object",
				WorldObjectFactory.getFactory().createObjectFromDefinition(MechanicDesignCreator.getInstance().constructObject(design)),
				"location", new Vector2(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() / 2f))));
	}

	private static void writeWallViews() {
		List<String> svgs = Room3DController.getInstance().takeWallViews();
		// Reads the current project's directory, so a project must be open.
		String folder = ProjectManager.getManager().getCurrentProject().getProjectDirectory() + File.separator + "reporting";
		try {
			// No error if the folder already exists.
			Files.createDirectories(Path.of(folder));
			// Files are named vue0.svg, vue1.svg and so on, replacing earlier ones of the same
			// name; an IOException stops the rest and is printed.
			for (int i = 0; i < svgs.size(); i++)
				Files.writeString(Path.of(folder, "vue" + i + ".svg"), svgs.get(i));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
