/*
 * Builds and runs the interactive 3D room view as a single shared controller. The constructor runs
 * init, which sets up the camera, the transform manager, the scene shader batches, the UI stage
 * and the input chain, and then subscribes to scene events. initializeActors turns the current
 * scene's world objects into Object3D actors. Walls are kept in their own list, and their
 * fragments are joined to the actors only for selection, bounds and export. handle routes scene
 * events to hiding, quotations, drops, deletions, mold creation and mode changes, but only while
 * handleEvent is true. The rest exports the scene to folders and renders orthographic wall views
 * for reports.
 */
package melrorio.screens.room3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.gardaria.supercad.graphics.gdx.PathDrawer;
import com.gardaria.supercad.graphics.gdx.SurfaceAnchor;
import com.gardaria.supercad.graphics.gdx.TransformManager;
import com.gardaria.supercad.repos.IMouldRepository;
import com.gardaria.supercad.types.ControllerMode;
import com.gardaria.supercad.ui.dialogs.MoldCreationWindow;
import com.gardaria.supercad.ui.libgdx.Stage3D;

import dressing.config.WorkspaceConfiguration;
import dressing.config.ui.ActionListManager;
import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.events.EventHandler;
import dressing.io.IOUtilities;
import dressing.mathutils.Vector4;
import dressing.model.ProjectManager;
import dressing.ui.ProgressBarMonitor;

import melrorio.Commun.GroupSelection;
import melrorio.Commun.ScreenController;
import melrorio.Commun.ScreenshotFactory;
import melrorio.ModelViewer;
import melrorio.animation.CameraAnimator;
import melrorio.assets.ModelExporter;
import melrorio.fabs3d.Quad;
import melrorio.fabs3d.WoodCovering;
import melrorio.object3d.GeometryObject;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object3D;
import melrorio.object3d.Object3DFactory;
import melrorio.object3d.ObjectModel;
import melrorio.object3d.PlinthObject;
import melrorio.object3d.PolygonBuilder;
import melrorio.object3d.RotatedBoundingBox;
import melrorio.object3d.Wall;
import melrorio.object3d.WallSide;
import melrorio.object3d.WorldObject;
import melrorio.quotation.Object3DQuotationManager;
import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.DrawableInputProcessor;
import melrorio.screens.ObjectEditor.ObjectSelector;
import melrorio.screens.ObjectEditor.ScreenUtilities;
import melrorio.shaders.SceneShader;
import melrorio.ui.ActionItem;
import melrorio.ui.ObjectMenuList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

import supercad.eclipse.service.OSGIUtilities;
import supercad.graphics.InstancedSceneExporter;
import supercad.graphics.SceneExporter;
import supercad.graphics.quotations.OrthogonalQuotationManager;

/**
 * Acts as the ScreenController for Object3D; events arrive through handle, and refresh must run
 * before the events it subscribes to are received.
 */
public class Room3DController implements EventHandler,Disposable, ScreenController<Object3D>{

	private PerspectiveCamera camera;

	/**
	 * Object3Ds that are drawn, selected and exported; hide moves entries to hiddenActors, and the
	 * final list is passed by reference to the transform manager, so it is only ever mutated in
	 * place.
	 */
	private final ArrayList<Object3D> actors = new ArrayList<>();

	/**
	 * Walls are stored here instead of in actors; their fragments are read from get3DObjects each
	 * time they are needed, and a wall is dropped when the scene loses it or it needs refreshing.
	 */
	private final ArrayList<Wall> walls = new ArrayList<>();

	/**
	 * Actors taken out of actors by hide; unhideAll and initializeActors put them back.
	 */
	private final ArrayList<Object3D> hiddenActors = new ArrayList<>();

	private MouseOnlyCameraController cameraController;
	
	public ModelBatch sceneBatch;

	public ModelBatch gizmoBatch;

	public SceneShader sceneShader;

	/**
	 * Midpoint of kitchenBounds, used as the orbit center; calculateSceneBounds may assign a new
	 * vector, so initializeActors passes it to the camera controller only after the recalculation.
	 */
	private Vector3 kitchenCenter = new Vector3();
	
	private Stage uiStage;

	private ObjectSelector objectSelector;
	
	private Object3DQuotationManager quotationManager;

	private InputMultiplexer inputMultiplexer;
	
	/**
	 * Red diffuse material, stored here for selection display.
	 */
	private Material selectionMtl;

	/**
	 * Its draw runs from draw(); only invokePathDrawer sets it.
	 */
	private DrawableInputProcessor activeProcessor;
		
	private static Room3DController instance;
	
	/**
	 * Index 0 holds the minimum corner and index 1 the maximum corner of all actors and wall
	 * fragments; the same array is handed to the camera controller.
	 */
	private Vector3[] kitchenBounds = new Vector3[2];
	
	/**
	 * While false, handle returns at once and every subscribed event is ignored; it starts false.
	 */
	private boolean handleEvent;
	
	private ModelInstance testObject;
	
	private PathDrawer pathDrawer;
	
	private IMouldRepository mouldRepository;
	
	private SurfaceAnchor surfaceAnchor;
	
	private Stage3D uiContent;
	
	/**
	 * init has to finish before events are subscribed, so no handler runs without a camera,
	 * batches or input. The repository is injected by passing the field name mouldRepository as a
	 * string.
	 */
	public Room3DController() {
		init();
		subscribeToEvents();
		
		OSGIUtilities.getInstance().injetcService(this, "mouldRepository");
	}
	
	/**
	 * refresh subscribes three more topics (OBJECT_SELECTED, DISPLAY_ACTIONS_MENU,
	 * REFRESH_OBJECT); every topic here is a SceneEvent name, which handle turns back into the
	 * enum.
	 */
	private void subscribeToEvents(){
		subscribe(SceneEvent.CLEAR_KEYBOARD_FOCUS.name(), SceneEvent.HIDE_OBJECT.name(), SceneEvent.UNHIDE_ALL.name(),
				SceneEvent.ISOLATED_VIEW.name(),
				SceneEvent.QUOTS_REQUEST.name(),
				SceneEvent.HIDE_QUOTS.name(),
				SceneEvent.EDIT_OBJECT.name(),SceneEvent.MODIFY_OBJECT.name(),
				SceneEvent.OBJECT_CHANGED.name(),
				SceneEvent.DELETE_OBJECT.name(),
				SceneEvent.CREATE_MOLD.name(),
				SceneEvent.INVOKE_POLY_DRAWER.name(),
				SceneEvent.REVOKE_PATH_DRAWER.name(),
				SceneEvent.RESET_CAMERA.name(),
				SceneEvent.MODE_CHANGED.name(),
				SceneEvent.CAMERA_MODE_CHANGED.name(),
				SceneEvent.OBJECT_DROP.name());
	}
	
	/**
	 * The first call builds the camera, GL batches and stage, so Gdx must already be set up on the
	 * calling thread; the class lock keeps two callers from each creating an instance.
	 */
	public static Room3DController getInstance() {
		synchronized (Room3DController.class) {
			if(instance==null)
				instance = new Room3DController();
			return instance;
		}
	}

	/**
	 * The camera must come first because TransformManager takes its controller, and the UI layer
	 * must come before the input setup because uiStage is the first processor in the multiplexer.
	 */
	private void init(){
		quotationManager = Object3DQuotationManager.getManager();
		setUpCamera();
		transformManager = new TransformManager(cameraController);
		transformManager.setActors(actors);
		setUpShaders();
		setUpUiLayer();
		setUpInput();
	}
	
	/**
	 * Takes testObject out of actors and tries the mould repository injection again when the first
	 * attempt left it null.
	 */
	public void test(){
		
		actors.remove(testObject);
		
		if(mouldRepository==null)
			OSGIUtilities.getInstance().injetcService(this, "mouldRepository");
	}

	/**
	 * Stage3D and SurfaceAnchor both draw on the one ScreenViewport stage that renderUI acts and
	 * draws.
	 */
	private void setUpUiLayer(){
		uiStage = new Stage(new ScreenViewport());
		uiContent =new Stage3D(uiStage);
		uiContent.createComponent();
		
		surfaceAnchor = new SurfaceAnchor(uiStage);
	}

	/**
	 * An InputMultiplexer hands each event to its processors in order and stops at the first that
	 * handles it. The UI therefore sees input first, then object selection, and the camera
	 * controller last; the path drawer is later inserted at index 0 and the transform manager at
	 * index 2.
	 */
	private void setUpInput(){
		// actors is still empty at this point, so the selector starts with an empty list;
		// initializeActors gives it the real one.
		ArrayList<Object3D> selectionActors = getSelectionActors();
		
		objectSelector = new ObjectSelector(cameraController,transformManager,selectionActors);

		inputMultiplexer = new InputMultiplexer();

		inputMultiplexer.addProcessor(uiStage);
		
		inputMultiplexer.addProcessor(objectSelector);
		
		inputMultiplexer.addProcessor(cameraController);
		
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		pathDrawer = new PathDrawer();
	}

	/**
	 * Combines the actors with each wall fragment that is not already present, and contains()
	 * keeps out duplicates. Example: with 3 actors and two walls of 2 fragments each, the list has
	 * 7 entries.
	 */
	private ArrayList<Object3D> getSelectionActors() {
		ArrayList<Object3D> selectionActors = new ArrayList<Object3D>();
		selectionActors.addAll(actors);
		for(Wall wall:this.walls){
			List<Object3D> fragments = Arrays.asList(wall.get3DObjects());
			for(Object3D fragment:fragments){
				if(!selectionActors.contains(fragment)){
					selectionActors.add(fragment);
				}
			}
		}
		return selectionActors;
	}
	
	/**
	 * The provider hands back the one sceneShader for every renderable, so all scene objects share
	 * its state, including quotation mode; gizmoBatch uses libGDX's default shaders.
	 */
	private void setUpShaders(){
		sceneShader = new SceneShader();
		sceneShader.init();
		
		
		sceneBatch = new ModelBatch(new DefaultShaderProvider() {
			@Override
			protected Shader createShader(Renderable renderable) {
				return sceneShader;
			}

			@Override
			public Shader getShader(Renderable renderable) {
				return sceneShader;
			}
		});
		
		gizmoBatch = new ModelBatch();
		
		selectionMtl = new Material(ColorAttribute.createDiffuse(Color.RED));

	}

	/**
	 * The field of view is 67 degrees. The eye is at (5, 1.7, 5) and looks straight toward -z at
	 * the same height. Anything closer than 0.1 or farther than 25 units is clipped.
	 */
	private void setUpCamera(){
		camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(5, 1.7F, 5);
		camera.lookAt(5, 1.7F,0);
		camera.near = .1F;
		camera.far = 25;
		camera.up.set(0, 1, 0);
		camera.update();
		cameraController = new MouseOnlyCameraController(camera);
		CameraAnimator.getInstance().setTarget(camera);
	}

	/**
	 * Rebuilds the actors from the current scene while keeping actors whose world objects are
	 * unchanged. Hidden actors are returned to actors first, so the removal pass below checks them
	 * too and they get no second Object3D.
	 */
	public void initializeActors(){
		
		unhideAll();
		hiddenActors.clear();

		// Stale actors must be removed before the fetch, because fetchNewObject skips every world
		// object that still has an actor; an object that needs refreshing is fetched again only
		// once its old actor is gone.
		removeDeletedOrModifiedObjects();
		
		ArrayList<WorldObject> sceneObjects = fetchNewObject();
		
		// Objects from the containment manager are added to this pass. If it throws an
		// IOException, the trace is printed and the scene is built without them.
		try {
			ContainmentManager.getManager().init();
			ArrayList<WorldObject> additions = ContainmentManager.getManager().execute();
			sceneObjects.addAll(additions);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		for (WorldObject object : sceneObjects) {
			
			try {
				// A wall enters walls once. Its fragments are rebuilt only while it is flagged for
				// refresh, and removeDeletedOrModifiedObjects sets that flag when it drops the
				// wall.
				if(object instanceof Wall){
					Wall wall =(Wall)object;
					if(!walls.contains(wall)){
						walls.add(wall);
					}
					if(wall.isRequireRefrech()){
						wall.buildFragments();
						wall.setRequireRefrech(false);
					}
				}else if(object.isRequireRefrech() && object instanceof PlinthObject){
					PlinthObject plinth=(PlinthObject)object;
					plinth.prepareModel();
				}else if(object.isRequireRefrech() && object instanceof WoodCovering){
					WoodCovering habillage = (WoodCovering)object;
					habillage.createModel();
				}else if(object.getType()==WorldObject.ObjectType.POLY &&(object.getModel()==null || object.isRequireRefrech())){
					Model model =PolygonBuilder.createModel(((GeometryObject)object).getGeometry(),object.getRealWorldDimension().y/2,object.getRealWorldPosition().y);
					object.setModel(new ObjectModel(model, null));
				}
				
				// The flag is cleared for every object, including those that matched none of the
				// branches above.
				object.setRequireRefrech(false);
				
				// Kitchen elements skip the model check below because Object3DFactory builds their
				// Object3D.
				if(object instanceof KitchenElement){
					KitchenElement kitchenItem =(KitchenElement)object;
					Object3D obj = Object3DFactory.create3DObject(kitchenItem);
					actors.add(obj);
					continue;
				}

				// An object still without a model gets no actor, so the next call fetches it
				// again.
				if(object==null || object.getModel()==null)
					continue;
				Object3D actor = new Object3D(object);
				actors.add(actor);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Old and new actors alike take up their world object's current placement.
		for(Object3D object3d:actors){
			object3d.updatePosition();
		}

		// The actor and wall lists both changed, so the selector gets a freshly combined list.
		objectSelector.setObjects(getSelectionActors());
		
		calculateSceneBounds();

		cameraController.setOrbitCenter(kitchenCenter);
		cameraController.setSceneBounds(kitchenBounds);
	}

	/**
	 * An actor goes when its world object has left the current scene or needs refreshing. A
	 * WallSide actor goes only when its wall has left the scene or needs refreshing.
	 */
	private void removeDeletedOrModifiedObjects() {
		ArrayList<Object3D> objectsToRemove = new ArrayList<>();

		for (Object3D object : actors) {
			if(!ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(object.getWorldObject()) || object.getWorldObject().isRequireRefrech()){
				if(object.getWorldObject() instanceof WallSide){
					WallSide side =(WallSide)object.getWorldObject();
					Wall wall = side.getWall();
					if(wall.isRequireRefrech() || !ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(wall) ){
						objectsToRemove.add(object);
					}
				}else{
					objectsToRemove.add(object);
				}
			}
		}

		
		actors.removeAll(objectsToRemove);
		// The move tool and the dimensions let go of the objects whose models are disposed below.
		if(objectsToRemove.contains(transformManager.getSubject()))
			transformManager.attachToObject(null);
		// Removed objects also stop being quotation sources.
		quotationManager.getSources().removeAll(objectsToRemove);
		
		// Walls are removed under the same rule, and their fragment models are disposed.
		ArrayList<Wall> removedWall = new ArrayList<>();
		for(Wall wall:walls){			
			if(!ProjectManager.getManager().getCurrentScene().getSceneObjects().contains(wall) || wall.isRequireRefrech()){
				removedWall.add(wall);
			}
		}
		
		walls.removeAll(removedWall);
		
		for(Wall wall:removedWall){
			try {
				
				Arrays.asList(wall.get3DObjects()).stream().forEach(wallObject -> 
					{
						wallObject.model.dispose();
					});
				// The flag makes initializeActors call buildFragments again if the wall is still
				// in the scene.
				wall.setRequireRefrech(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		// MODELED objects leave actors, but their models and world-object links are kept. Every
		// other removed object has its model disposed and cleared and is flagged for refresh, so
		// the next fetch builds a new model.
		for(Object3D disposedObject:objectsToRemove){
			if(disposedObject.getWorldObject().getType()==WorldObject.ObjectType.MODELED)
				continue;
			try {
				disposedObject.model.dispose();
				disposedObject.getWorldObject().setModel(null);
				disposedObject.getWorldObject().setRequireRefrech(true);
				disposedObject.cleanUp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		objectsToRemove.clear();
	}
	
	/**
	 * Compares by identity, not equals, and scans every actor for each scene object, so the cost
	 * is the scene size times the actor count.
	 */
	private ArrayList<WorldObject> fetchNewObject(){
		ArrayList<WorldObject> newObjects = new ArrayList<>();
		
		for(WorldObject worldObject:ProjectManager.getManager().getCurrentScene().getSceneObjects()){
			boolean skip = false;
			for(Object3D object3D:actors){
				if(worldObject==object3D.getWorldObject()){
					skip = true;
					break;
				}
			}
			if(!skip)
				newObjects.add(worldObject);
		}
		
		return newObjects;
	}
	
	/**
	 * The box starts inverted at plus and minus infinity, so the first valid bounds replace it.
	 * Example: actors spanning (0,0,0)-(4,2,3) and (1,0,-1)-(2,1,0) give min (0,0,-1), max (4,2,3)
	 * and center (2,1,1).
	 */
	public Vector3[] calculateSceneBounds(){
		kitchenBounds[0] = new Vector3(Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY);
		kitchenBounds[1] = new Vector3(Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY);
		ArrayList<Object3D> actorsToDelete =new ArrayList<Object3D>();
		
		ArrayList<Object3D> objs = new ArrayList<>();
		objs.addAll(actors);
		for(Wall wall:this.walls){
			objs.addAll(Arrays.asList(wall.get3DObjects()));
		}
		
		for(Object3D object:objs){
			Vector3[] bounds = object.getBounds();

			// An object whose minimum x is NaN adds nothing; it is removed from the scene and from
			// actors. A wall fragment with NaN bounds is removed from the scene but stays in its
			// wall.
			if(Float.isNaN(bounds[0].x)){
				actorsToDelete.add(object);
				ProjectManager.getManager().getCurrentScene().removeWorldObject(object.getWorldObject());
			}else{
				kitchenBounds[0].set(Math.min(kitchenBounds[0].x, bounds[0].x),
						Math.min(kitchenBounds[0].y, bounds[0].y),
						Math.min(kitchenBounds[0].z, bounds[0].z));
				kitchenBounds[1].set(Math.max(kitchenBounds[1].x, bounds[1].x),
						Math.max(kitchenBounds[1].y, bounds[1].y),
						Math.max(kitchenBounds[1].z, bounds[1].z));
			}


		}
		
		actors.removeAll(actorsToDelete);
		
		// When nothing contributed, the corners are still infinite. The center then falls back to
		// the origin and the bounds to the cube from -1 to 1.
		if(Float.isFinite(kitchenBounds[0].len()) && Float.isFinite(kitchenBounds[1].len())){
			kitchenCenter = (kitchenBounds[0].cpy().add(kitchenBounds[1])).scl(0.5F);
		}else{
			kitchenCenter.set(Vector3.Zero);
			kitchenBounds[0].set(-1, -1, -1);
			kitchenBounds[1].set(1, 1, 1);
		}

		// A center farther than 20 units from the origin is replaced by (0, 1.7, 0), but the
		// bounds are kept.
		if(kitchenCenter.len()>20){
			kitchenCenter.set(0,1.7F,0);
		}
		System.out.println("kitchen center: "+kitchenCenter);
		return kitchenBounds;
	}

	/**
	 * Gdx.input holds a single processor, so the multiplexer is put back first. Then the actors
	 * are rebuilt, and the scene's refresh flag is cleared only after the rebuild.
	 */
	public void refresh(){
		Gdx.input.setInputProcessor(inputMultiplexer);
		initializeActors();
		subscribe(
				SceneEvent.OBJECT_SELECTED.name(),
				SceneEvent.DISPLAY_ACTIONS_MENU.name(),
				SceneEvent.REFRESH_OBJECT.name()
				);
		
		ProjectManager.instance.getCurrentScene().requireRefresh = false;

		try{
			test();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the actors, a copy of each actor's addons, and all wall fragments. Each addon copy
	 * gets the parent transform times the addon transform, so it is exported in world space.
	 */
	public String export3DElements(boolean asFolder) {
		
		int c = 0;
		
		ArrayList<Object3D> objects = new ArrayList<>();
		
		for(Object3D object:actors){
			objects.add(object);
			
			for(Object3D addon:object.getAddons()){
				Object3D addonCopy = new Object3D(addon.model);
				addonCopy.transform.set(object.transform.cpy().mul(addon.transform));
				objects.add(addonCopy);
			}
		}
		
		for(Wall wall:this.walls){
			objects.addAll(Arrays.asList(wall.get3DObjects()));
		}
		
		// Folder mode deletes and recreates the folder "3d scene" in the project directory. It
		// sets the progress total on the SWT thread and waits for that call, then writes one file
		// per object.
		if(asFolder) {
			String dir = ProjectManager.getManager().getCurrentProjectDirectory();
			
			File root = new File(dir+File.separator+"3d scene");
			
			if(root.exists()){
				IOUtilities.deleteFolder(root);
			}
			
			root.mkdirs();

			final int size = objects.size();

			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					ProgressBarMonitor.setTasks(size);
				}
			});

			ModelExporter modelExporter = new ModelExporter();
			modelExporter.clearRessources();

			for (int i = 0; i < size; i++) {

				try{
					Model model = objects.get(i).model;

					Object3D object3D = objects.get(i);

					Node node = object3D.nodes.get(0);
					// The exported transform is the instance transform times the global transform
					// of the first node; an object with no nodes throws here and is skipped.
					Matrix4 transform = object3D.transform.cpy().mul(node.globalTransform);
					modelExporter.setTransform(transform);

					UUID id = null;
					if(object3D.getWorldObject()!=null){
						id  = object3D.getWorldObject().getUuid();
					}

					// MODELED objects that have a UUID are exported by id, and all others from
					// their model instance. Files are numbered object1, object2 and so on in list
					// order, and an object that throws before its export call uses up no number.
					if(id!=null && object3D.getWorldObject().getType()==WorldObject.ObjectType.MODELED){
						modelExporter.exportModel(root.getAbsolutePath(), "object"+(++c), id);
					}else{
						modelExporter.exportModelInstance(model, root.getAbsolutePath(), "object"+(++c),"texture");
					}

				}catch(Exception e){
					System.err.println("error exporting model!!");
					e.printStackTrace();
				}

			}

			return root.getAbsolutePath();
		}else {
			// Otherwise the instanced exporter writes to "3DScene" under the project directory and
			// returns its result.
			InstancedSceneExporter sceneExporter = new InstancedSceneExporter();
			String  rootFolderPath = ProjectManager.getManager().getCurrentProject().getProjectDirectory()+File.separator+"3DScene";

			return sceneExporter.exportScene(objects,rootFolderPath);
		}

	}

	/**
	 * Exports the instanced scene, then starts the executable set in WorkspaceConfiguration with
	 * the scene folder as its only argument. It runs in the executable's own folder, shares this
	 * process's console, and is not waited for.
	 */
	public void enhancedRender(){
		String sceneFolder = export3DElements(false);
		String cmd = WorkspaceConfiguration.MONKEY_ENGINE;
		ProcessBuilder pb = new ProcessBuilder(cmd, sceneFolder);
		pb.directory(new File(WorkspaceConfiguration.MONKEY_ENGINE).getParentFile());
		pb.inheritIO();

		System.err.println("executing command:"+cmd);
		try {
			pb.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The export runs on the calling thread first. The folder dialog opens later on the SWT
	 * thread, and cancelling it leaves the exported "3d scene" folder in place.
	 */
	public void exportScene() {
		export3DElements(true);
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = new Shell(Display.getCurrent());
				DirectoryDialog fileDialog = new DirectoryDialog(shell);
				fileDialog.setText("select folder");

				String path = fileDialog.open();
				shell.dispose();

				if(path!=null){
					SceneExporter sceneExporter = new SceneExporter();
					String sceneFolder = ProjectManager.getManager().getCurrentProjectDirectory()+File.separator+"3d scene";
					sceneExporter.exportScene(sceneFolder, path);
				}
			}
		});

	}

	/**
	 * Same per-object export as folder mode in export3DElements, but into "3d plumbing scene";
	 * addons are not included, and exporter resources are cleared before and after the loop.
	 */
	public String exportSceneForTechnicalReport(){
		String dir = ProjectManager.getManager().getCurrentProjectDirectory();
		
		File root = new File(dir+File.separator+"3d plumbing scene");
		
		if(root.exists()){
			IOUtilities.deleteFolder(root);
		}
		
		root.mkdirs();

		int c = 0;

		ArrayList<Object3D> objs = new ArrayList<>();
		objs.addAll(actors);
		for(Wall wall:walls){
			objs.addAll(Arrays.asList(wall.get3DObjects()));
		}
		
		final int size = objs.size();
		
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				ProgressBarMonitor.setTasks(size);
			}
		});
		
		ModelExporter modelExporter = new ModelExporter();
		modelExporter.clearRessources();

		for (int i = 0; i < size; i++) {

			try{
				Model model = objs.get(i).model;

				Object3D object3D = objs.get(i);

				Node node = object3D.nodes.get(0);
				Matrix4 transform = object3D.transform.cpy().mul(node.globalTransform);
				modelExporter.setTransform(transform);

				UUID id = null;
				if(object3D.getWorldObject().getUuid()!=null)
					id  = object3D.getWorldObject().getUuid();

				if(id!=null && object3D.getWorldObject().getType()==WorldObject.ObjectType.MODELED){
					modelExporter.exportModel(root.getAbsolutePath(), "object"+(++c), id);
				}else{
					modelExporter.exportModelInstance(model, root.getAbsolutePath(), "object"+(++c),"texture");
				}

			}catch(Exception e){
				System.err.println("error exporting model!!");
				e.printStackTrace();
			}

		}

		modelExporter.clearRessources();
		
		return root.getAbsolutePath();
	}

	/**
	 * Releases the batches, shader, stage, path drawer, transform manager and the models of the
	 * objects in actors.
	 */
	@Override
	public void dispose() {
		sceneBatch.dispose();
		gizmoBatch.dispose();
		sceneShader.dispose();
		uiStage.dispose();
		pathDrawer.dispose();
		transformManager.dispose();
		actors.forEach(actor -> actor.model.dispose());
		actors.clear();
	}

	public MouseOnlyCameraController getCameraController() {
		return cameraController;
	}

	/**
	 * The quotation manager draws with the stage's batch after the stage, so quotations appear on
	 * top of the UI.
	 */
	public void renderUI() {
		uiStage.act();
		uiStage.draw();

		quotationManager.draw(uiStage.getBatch());
	}

	/**
	 * Returns the live list that the transform manager also holds, so changes made by callers
	 * affect both.
	 */
	public ArrayList<Object3D> getActors() {
		return actors;
	}

	/**
	 * Copies into the existing list instead of replacing it, so the reference given to the
	 * transform manager in init stays valid.
	 */
	public void setActors(ArrayList<Object3D> actors) {
		this.actors.clear();
		this.actors.addAll(actors);
	}

	/**
	 * valueOf throws for a topic that is not a SceneEvent name.
	 */
	@Override
	public void handle(Event event) {
		if(!handleEvent)
			return;

		SceneEvent eventType =SceneEvent.valueOf(event.getTopic());

		switch(eventType){
		case DISPLAY_ACTIONS_MENU:
			displayRightClickMenu(event);
			break;
		case CLEAR_KEYBOARD_FOCUS:{
			uiStage.setKeyboardFocus(null);
		}
			break;
		case HIDE_OBJECT:
			hide(event.getData());
			break;
		case UNHIDE_ALL:
			unhideAll();
			break;
		case OBJECT_DROP:
			// The drop is posted to the libGDX render thread and runs on a later frame.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					objectDropped((Map)event.getData());
				}
			});
			break;
		case QUOTS_REQUEST:
			requsetQuotations(true);
			break;
		case OBJECT_CHANGED:{
			reloadActor((WorldObject)event.getData());
		}
		break;
		case REFRESH_OBJECT:
			reloadActor((WorldObject[])event.getData());
			break;
		case HIDE_QUOTS:
			requsetQuotations(false);
			break;
		case RESET_CAMERA:
			resetCamera();
			break;
		case DELETE_OBJECT:
			removeActor(event.getData());
			break;
		case INVOKE_POLY_DRAWER:
			invokePathDrawer();
			break;
		case REVOKE_PATH_DRAWER:
			inputMultiplexer.removeProcessor(pathDrawer);
			break;
		case MODE_CHANGED:
			handleModeChange((ControllerMode)event.getData());
			break;
		case CREATE_MOLD:{
			// The mold's path is the bottom edge (corners 0 and 1) of the wall side's facing quad, in
			// the quad's plane; the dialog maps it back to the world.
			Quad quad = objectSelector.selectFacingQuad((Object3D)event.getData(), cameraController.getCurrentCamera());
			// The facing quad becomes the displacement plane for the move tool and the surface
			// anchor.
			isolateObject(quad);
			Matrix4 toPlane = quad.getRelativeTransform();
			List<Vector2> path = new ArrayList<>();
			for(int i = 0; i < 2; i++) {
				Vector3 corner = quad.getCorners()[i].cpy().mul(toPlane);
				path.add(new Vector2(corner.x, corner.y));
			}
			// The dialog opens asynchronously on the SWT thread, with the path and the inverse
			// transform that maps the plane back to the world.
			Display.getDefault().asyncExec(() -> new MoldCreationWindow(Display.getDefault().getActiveShell(), path, toPlane.inv()).open());
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Example: with the path drawer active the chain is [drawer, ui, selector, camera], so index 2
	 * places the transform manager between ui and selector; without it, the transform manager goes
	 * between selector and camera. Modes other than these three throw.
	 */
	private void handleModeChange(ControllerMode mode) {
		switch (mode) {
		case SELECTION:
			transformManager.setActive(false);
			inputMultiplexer.removeProcessor(transformManager);
			break;
		case MOVING:
			transformManager.setActive(true);
			inputMultiplexer.addProcessor(2,transformManager);
			break;
		case DRAWING:
			invokePathDrawer();
			break;
		default:
			throw new IllegalArgumentException("Unexpected value: " + mode);
		}
	}

	/**
	 * Index 0 gives the drawer input before the UI stage, and draw() then renders it each frame.
	 */
	private void invokePathDrawer() {
		pathDrawer.begin(cameraController.getCurrentCamera());

		inputMultiplexer.addProcessor(0,pathDrawer);

		activeProcessor = pathDrawer;
	}

	/**
	 * When display is true, the sources are the visible actors backed by kitchen elements; when
	 * false, an empty list is sent and the shader leaves quotation mode. Both cases send
	 * GENERATE_QUOTS with the current camera.
	 */
	private void requsetQuotations(boolean display) {
		ArrayList<Object3D> quotationsSource = new ArrayList<Object3D>();

		if(display){
			for(Object3D object:actors){
				if(object.getWorldObject() instanceof KitchenElement && !object.getWorldObject().isHidden()){
					quotationsSource.add(object);
				}
			}
		}

		sceneShader.setQuotsMode(display);

		HashMap<String, Object> args = new HashMap<>();
		args.put("sources",quotationsSource);
		args.put("camera",cameraController.getCurrentCamera());

		EventDriver.getDriver().deliverEvent(SceneEvent.GENERATE_QUOTS, args);
	}
	
	/**
	 * Places a dropped world object against the surface under the drop point; a drop onto empty
	 * space changes nothing. The y coordinate is flipped because screen y runs down while the
	 * world lookup counts from the bottom.
	 */
	private void objectDropped(Map dropData){
		
		try {
			WorldObject object = (WorldObject)dropData.get("object");
			Vector2 location = (Vector2) dropData.get("location");
			
			Vector3 position = ScreenUtilities.getRealWorldPoint((int)location.x, Gdx.graphics.getHeight()-(int)location.y, cameraController.getCurrentCamera());

			Object3D supportingObject = objectSelector.selectAt(position);
			
			if(supportingObject!=null) {
				Quad quad = null;
				if(supportingObject.getWorldObject() instanceof KitchenElement) {
					ArrayList<RotatedBoundingBox> boxes = new ArrayList<>(supportingObject.getPartsBoundingBoxs());
					// On a kitchen element, the part boxes are sorted by absolute signed distance
					// to the drop point, and the nearest quad of the closest box is used.
					boxes.sort((b0,b1)->{
						float d0 = Math.abs(b0.sdf(position));
						float d1 = Math.abs(b1.sdf(position));
						
						return (int)Math.signum(d0-d1);
					});
					quad=objectSelector.selectNearestQuad(boxes.get(0), cameraController.getCurrentCamera(), position);
				}else {
					quad = objectSelector.selectFacingQuad(supportingObject,cameraController.getCurrentCamera());
				}
				
				Matrix4 quadTransform = quad.getRelativeTransform();

				// A normal parallel to Y, with a cross length under 0.001, marks a horizontal
				// surface; it is measured against Y, and any other surface against Z.
				Vector3 referenceNormal =quad.getNormal().cpy().crs(Vector3.Y).len()<0.001f?Vector3.Y:Vector3.Z;

				float zPosition = referenceNormal.epsilonEquals(Vector3.Z)?object.getRealWorldDimension().z:object.getRealWorldDimension().y;

				// The point is projected onto the quad plane, where z is 0, then moved out by half
				// the object's depth, or by half its height on horizontal surfaces. Example: a
				// depth of 0.6 on a wall puts the center 0.3 in front of the wall.
				Vector3 quadPosition = position.mul(quadTransform).scl(1, 1, 0).add(0, 0, zPosition/2);

				Vector3 worldPosition = quadPosition.mul(quadTransform.cpy().inv());
				// Kitchen elements keep their own height and slide along the surface.
				if(object instanceof KitchenElement) {
					worldPosition.y = object.getRealWorldPosition().y;
				}
				object.setRealWorldPosition(worldPosition);

				Vector3 normal = new Vector4(0, 0, 1,0).mul(quadTransform.inv()).nor();
				Vector3 cross = referenceNormal.cpy().crs(normal);
				float sign = cross.dot(Vector3.Y.cpy().add(Vector3.Z).sub(referenceNormal))>=0?1:-1; 
				// The angle comes from atan2 of the cross length and the dot product, with its
				// sign taken from the cross product dotted with Y+Z minus the reference. Example:
				// reference Z and normal X give cross Y and a dot of 1, so the result is +90
				// degrees.
				float angle = (float)Math.atan2( referenceNormal.cpy().crs(normal).len(),normal.dot(referenceNormal))*sign;
				object.setRotation((float)Math.toDegrees(angle));

				updateObject(object);

				ProjectManager.getManager().getCurrentScene().addActor(object,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void draw() {
		if(activeProcessor!=null)
			activeProcessor.draw();
	}

	/**
	 * The menu is lowered by its own height so that its top sits at the click point. If that goes
	 * below 0, it is put back at the click point; for example, y 50 with height 120 gives -70,
	 * which is reset to 50.
	 */
	private void displayRightClickMenu(Event event){
		HashMap<String, Object> info = (HashMap<String, Object>) event.getData();
		Vector3 location = ActionListManager.getLocationFromDetails(info);
		List<ActionItem> actions = (List<ActionItem>)info.get("actions");
		ObjectMenuList menu = ObjectMenuList.getInstance(actions);
		float height = menu.getHeight();

		location.y-=height;

		if(location.y<0){
			location.y+=height;
		}

		menu.setPosition(location.x,location.y);
		uiStage.addActor(menu);
	}

	public Material getSelectionMtl() {
		return selectionMtl;
	}

	public void setSelectionMtl(Material selectionMtl) {
		this.selectionMtl = selectionMtl;
	}

	public Stage getUiStage() {
		return uiStage;
	}

	public void setUiStage(Stage uiStage) {
		this.uiStage = uiStage;
	}

	/**
	 * For a Wall, the first group selection element is hidden instead when it is a WallSide. Other
	 * world objects are looked up through getObject, and objects without an Object3D are ignored.
	 */
	public void hide(Object obj){
		if(obj!=null){
			if(obj instanceof Wall){
				Object wallSide = GroupSelection.getInstance().getFirstElement();
				if(wallSide!=null && wallSide instanceof WallSide)
					obj = wallSide;
			}

			if(obj instanceof WorldObject){
				Object3D obj3D = getObject((WorldObject)obj);
				if(obj3D!=null)
					hide(obj3D);
			}				
		}
	}

	/**
	 * Actors are moved to hiddenActors; wall fragments are not in actors, so they are hidden by
	 * flagging their world object instead, and unhideAll does not add them to the actors.
	 */
	public void hide(Object3D object){
		if(object==null)
			return;

		if(actors.contains(object))
			actors.remove(object);

		for(Wall wall:this.walls){
			for(Object3D frag:wall.get3DObjects()){
				if(frag.equals(object)){
					WorldObject wo = frag.getWorldObject();
					if(wo!=null)
						wo .setHidden(true);
					break;
				}
			}
		}

		if(!hiddenActors.contains(object) && !(object.getWorldObject() instanceof WallSide))
			hiddenActors.add(object);
	}

	/**
	 * Clears the hidden flag on every wall fragment's world object, including fragments that hide
	 * never touched.
	 */
	public void unhideAll(){
		actors.addAll(hiddenActors);
		hiddenActors.clear();
		
		for(Wall wall:this.walls){
			for(Object3D frag:wall.get3DObjects()){
				frag.getWorldObject().setHidden(false);
				
			}
		}
	}

	/**
	 * The move tool and the surface anchor share the same quad.
	 */
	public void isolateObject(Quad quad){
		transformManager.setDisplacementQuad(quad);
		
		surfaceAnchor.setDisplacementQuad(quad);
	}

	/**
	 * Renders one orthographic view per wall fragment, 720 wide at the ortho camera's aspect. The
	 * scene is the non-wall, non-geometry actors plus that fragment. hasElements does not depend
	 * on the fragment, so either every fragment yields a PNG named vue<index> and an SVG, or none
	 * does.
	 */
	public List<String> takeWallViews() {
		System.out.println("taking wall screenshots");

		ArrayList<Object3D> walls = new ArrayList<>();

		for(Wall wall:this.walls){
			walls.addAll(Arrays.asList(wall.get3DObjects()));
		}
		
		ArrayList<String> wallViewsCapture = new ArrayList<String>();
		
		OrthogonalQuotationManager quotationManager = new OrthogonalQuotationManager();
		
		for (Object3D wall : walls) {
			cameraController.setToProjectionAgainst(wall, true);
			ModelViewer modelViewer = new ModelViewer(720, cameraController.getOrthoCamera().viewportWidth/cameraController.getOrthoCamera().viewportHeight);
			
			ArrayList<Object3D> renderable = new ArrayList<>();
			actors.forEach(actor -> {
				if(!(actor.getWorldObject() instanceof WallSide || actor.getWorldObject() instanceof GeometryObject))
					renderable.add(actor);
			});
			
			boolean hasElements = renderable.stream().anyMatch(r -> r.getWorldObject() instanceof KitchenElement);
			
			if(hasElements){
				renderable.add(wall);
				Pixmap pixmap = modelViewer.render(renderable, cameraController.getCurrentCamera());
				
				String path = ProjectManager.getManager().getCurrentProject().getProjectDirectory()+File.separator+"reporting"+File.separator+"vue"+walls.indexOf(wall)+".png";
				File file = new File(path);
				file.getParentFile().mkdirs();
				try {
					file.createNewFile();
					ScreenshotFactory.savePixmapAsPng(pixmap,path);
				} catch (IOException e) {
					e.printStackTrace();
				}
				pixmap.dispose();
				
				quotationManager.setSources(renderable);
				
				quotationManager.setCamera(cameraController.getOrthoCamera());
				
				quotationManager.setBuffer(modelViewer.getFrameBuffer());
				
				String folder = ProjectManager.getManager().getCurrentProjectDirectory()+File.separator+"reporting";
				
				quotationManager.setImageURL(path.replace(folder, "http://localhost:8080"));
				
				quotationManager.generateQuotations();
				
				String svg = quotationManager.exportSVG();
				
				wallViewsCapture.add(svg);
			}
			// Each pass resets the hidden state and returns the view to the perspective camera
			// before the next fragment is processed.
			modelViewer.dispose();
			
			unhideAll();
			
			cameraController.setCurrentCamera(camera);
		}

		return wallViewsCapture;
	}

	/**
	 * Deferred to the render thread, because the rebuild creates GL models.
	 */
	@Override
	public void reloadActors() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				initializeActors();
			}
		});
	}

	@Override
	public Stage getUIStage() {
		return uiStage;
	}

	@Override
	public float[] getScales() {
		return null;
	}

	@Override
	public void clear() {
		
	}

	/**
	 * Each actor is removed at once, and a replacement is built on the render thread from the same
	 * world object. The branches are tested in order and the first match wins; world objects
	 * without an actor are skipped.
	 */
	@Override
	public void reloadActor(WorldObject... objects) {
		for(WorldObject object:objects){
			
			// walls and their sides are rebuilt through initializeActors
			if(object instanceof Wall || object instanceof WallSide){
				continue;
			}
			
			Object3D obj3D = getObject(object);
			if(obj3D!=null){
				actors.remove(obj3D);
				WorldObject worldObject = obj3D.getWorldObject();
				Gdx.app.postRunnable(()->{
					Object3D newObject = null;
					if(worldObject instanceof KitchenElement) {
						newObject = Object3DFactory.create3DObject((KitchenElement)worldObject);
					}else if(worldObject instanceof PlinthObject){
						PlinthObject plinth=(PlinthObject)worldObject;
						plinth.prepareModel();
						newObject =new Object3D(plinth);
					}else if(worldObject instanceof GeometryObject) {
						GeometryObject geometryObj= (GeometryObject)worldObject;
						Model model =PolygonBuilder.createModel(geometryObj.getGeometry(),geometryObj.getRealWorldDimension().y/2,geometryObj.getRealWorldPosition().y);
						geometryObj.setModel(new ObjectModel(model, null));
						newObject = new Object3D(geometryObj);
					}else if(worldObject instanceof WoodCovering) {
						((WoodCovering)worldObject).createModel();
						newObject = new Object3D(worldObject);
					}else {
						newObject = new Object3D(worldObject);
					}
					// The selector list is rebuilt only after the new actor is added.
					newObject.updatePosition();
					actors.add(newObject);
					this.objectSelector.setObjects(getSelectionActors());
				});
			}
		}
	}

	@Override
	public void rectifyPosition(Object3D object) {
		
	}

	@Override
	public void updateWorldObject(Object3D object2d) {
		
	}

	@Override
	public void updateObject(WorldObject object) {
		
	}

	/**
	 * A WallSide is looked up among the wall fragments first; otherwise the first actor whose
	 * world object is the same instance is returned, or null if there is none.
	 */
	@Override
	public Object3D getObject(WorldObject worldObject) {
		if(worldObject instanceof WallSide) {
			WallSide wallSide = (WallSide)worldObject;
			
			for(Wall wall:walls) {
				for(Object3D wallFragment:wall.get3DObjects()) {
					if(wallFragment.getWorldObject()==wallSide) {
						return wallFragment;
					}
				}
			}
		}
		
		return actors.stream().filter(actor->actor.getWorldObject()==worldObject).findFirst().orElse(null);
	}

	@Override
	public void dropActor(Object actor, float x, float y) {
		
	}

	@Override
	public void addActor(Object actor) {
		
	}

	/**
	 * The deleted object's model, or a deleted wall's fragments, are released here, once the
	 * selection, the move tool and the dimensions have let go of them.
	 */
	@Override
	public void removeActor(Object actor) {
		if(actor instanceof WorldObject){
			WorldObject obj = (WorldObject)actor;
			Object3D object = getObject(obj);
			actors.remove(object);
			// A deleted wall leaves walls, and all of its fragment models are disposed.
			if(actor instanceof Wall){
				walls.remove(actor);
				Arrays.asList(((Wall)actor).get3DObjects()).forEach(fragment -> fragment.model.dispose());
			}
			objectSelector.setObjects(getSelectionActors());
			// MODELED objects keep their model, as in removeDeletedOrModifiedObjects.
			if(object!=null && obj.getType()!=WorldObject.ObjectType.MODELED){
				if(object==transformManager.getSubject())
					transformManager.attachToObject(null);
				quotationManager.getSources().remove(object);
				object.model.dispose();
				obj.setModel(null);
			}
		}
	}

	public ModelBatch getGizmoBatch() {
		return gizmoBatch;
	}

	public void setGizmoBatch(ModelBatch gizmoBatch) {
		this.gizmoBatch = gizmoBatch;
	}

	public boolean isHandleEvent() {
		return handleEvent;
	}

	public void setHandleEvent(boolean handleEvent) {
		this.handleEvent = handleEvent;
	}

	public Vector3[] getKitchenBounds() {
		return kitchenBounds;
	}

	public ModelInstance getTestObject() {
		return testObject;
	}

	public TransformManager getTransformManager() {
		return transformManager;
	}

	/**
	 * Created in init from the camera controller and given the live actors list.
	 */
	private TransformManager transformManager;
	
	/**
	 * Delegates to the camera controller's reset.
	 */
	@Override
	public void resetCamera() {
		cameraController.reset();
	}

	public SurfaceAnchor getSurfaceAnchor() {
		return surfaceAnchor;
	}
}
