/*
 * Renders preview images for designs, design instances and options in the background and records
 * each image path on its source object. Callers queue objects with addItemToUpdate. After start, a
 * timer hands a queue-draining job to a single daemon thread every five minutes. That job builds a
 * copied, adjusted 3D element for each item and posts the render and PNG save to the libGDX
 * thread. Once the queue is empty, it posts a library save to the SWT UI thread. The shared
 * instance from getInstance owns the queue that the timer job drains.
 */
package dressing.ui.palette;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;

import dressing.config.WorkspaceConfiguration;
import dressing.config.persistence.ResourceManagers;
import dressing.mathutils.Vector4;
import dressing.model.DesignObject3D;
import dressing.model.MechanicDesignCreator;
import dressing.model.MechanicDesignMaterialsHelper;
import dressing.model.ProjectManager;
import dressing.ui.util.ImageLoaderCache;

import melrorio.Commun.ScreenshotFactory;
import melrorio.ModelViewer;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.WorldObjectFactory;
import melrorio.shaders.PbrMaterial;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.widgets.Display;

import param.DesignInstance;
import param.MechanicDesign;
import param.MechanicPublicParam;
import param.Option;
import param.PieceType;
import param.util.ParamResourceImpl;

public class DesignPreviewGenerator {
    /**
     * This colour is passed to every render as the image background.
     */
    private static final Vector4 previewBackgroud = new Vector4(1,1,1,0);

    private static DesignPreviewGenerator instance;

    /**
     * The queue accepts any object, but only MechanicDesign, DesignInstance and Option items get a
     * preview. Any other type is polled and dropped.
     */
    private ConcurrentLinkedQueue<Object> updatePool = new ConcurrentLinkedQueue<>();

    private ExecutorService previewUpdateExecuter;

    private Timer timer;

    /**
     * The instance is created lazily, under the class lock, so concurrent first calls get the same
     * object.
     */
    public static DesignPreviewGenerator getInstance() {
        synchronized (DesignPreviewGenerator.class) {
            if (DesignPreviewGenerator.instance == null) {
                DesignPreviewGenerator.instance = new DesignPreviewGenerator();
            }
            return DesignPreviewGenerator.instance;
        }

    }

    public DesignPreviewGenerator() {
        createExecutor();
    }

    /**
     * A live executor is kept as is. Because it has one thread, previews are built one at a time,
     * in queue order. The thread is a daemon, so it does not keep the JVM running.
     */
    private void createExecutor() {
        if (previewUpdateExecuter != null && !previewUpdateExecuter.isShutdown()) {
            return;
        }
        this.previewUpdateExecuter = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setName("previewCreator-" + t.getId());
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY + 1);
            return t;
        });
    }

    public void addItemToUpdate(Object item) {
        updatePool.add(item);
    }

    /**
     * Calling start again cancels the earlier timer, so only one schedule runs at a time.
     */
    public void start() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = new Timer("MechanicDesign Preview image Generator timer");
        // The first run is after 60000 ms, and later runs come every 300000 ms. The timer thread
        // only submits work, so a slow drain never blocks it, and the job always drains the shared
        // instance's queue.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                previewUpdateExecuter.submit(() -> DesignPreviewGenerator.getInstance().consumeUpdateQueue());
            }
        }, 60000, 300000);
    }

    private void consumeUpdateQueue() {
        // Items added during the drain are handled in the same pass. Each item has its own try
        // block, so one failure does not stop the rest.
        while (!updatePool.isEmpty()) {
            Object designUpdate = updatePool.poll();
            if (designUpdate != null) {
                try {
                    if (designUpdate instanceof MechanicDesign)
                        createDesignPreview((MechanicDesign) designUpdate);
                    else if (designUpdate instanceof DesignInstance)
                        createDesignPreview((DesignInstance) designUpdate);
                    else if (designUpdate instanceof Option)
                        createDesignPreview((Option) designUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // The short pause between items spaces out the render requests. An interrupt, such
                // as the one from shutdownNow in dispose, ends the drain and skips the library
                // save.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // The library save runs on the SWT UI thread once the loop ends, even if the queue was
        // already empty. The renders posted to libGDX may still be pending at that point.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // save after all preview generated
                ResourceManagers.getIntance().saveLibraryResource();
            }
        });

    }

    private void createDesignPreview(MechanicDesign design) {
        // Only CAISSON and SPACE3D designs get a preview here. Working on a copy keeps later
        // material and parameter changes off the library object.
        if (design == null || (!design.getType().equals(PieceType.CAISSON) && !design.getType().equals(PieceType.SPACE3D))) {
            return;
        }
        MechanicDesign preview = EcoreUtil.copy(design);
        ParamResourceImpl res = (ParamResourceImpl) design.eResource();
        // The ID comes from the resource's ID map and falls back to the model ID. The cast fails
        // for any other resource type, and that exception is logged by the drain loop.
        String id = res.getEObjectToIDMap().get(design);
        if (id == null) {
            id = String.valueOf(design.getModelId());
        }
        String iconsDirPath = WorkspaceConfiguration.getDefaultConfDir() + File.separator + "elements_Icons";
        // For example, the name " Base Unit " with ID 42 gives "Base_Unit_42_preview.png". strip
        // trims the ends, and only spaces become underscores.
        String previewPath = iconsDirPath + File.separator + design.getName().strip().replaceAll(" ", "_") + "_" + id + "_preview.png";
        // An existing valid image is reused. The path is set either way, before the asynchronous
        // render has written the file.
        if (!ImageLoaderCache.isValidImagePath(previewPath)) {
            createPreviewImage(preview, previewPath);
        }
        design.setPreviewImagePath(previewPath);
    }

    /**
     * Instances accept CAISSON and DRESSING designs. Unlike designs, instances always re-render,
     * with no check for an existing image.
     */
    private void createDesignPreview(DesignInstance instance) {
        MechanicDesign design = instance.getDesign();
        if (design == null || (!design.getType().equals(PieceType.CAISSON) && !design.getType().equals(PieceType.DRESSING)))
            return;
        ParamResourceImpl res = (ParamResourceImpl) instance.eResource();
        String id = res.getEObjectToIDMap().get(instance);
        MechanicDesign preview = EcoreUtil.copy(design);

        if (instance.getOptions() != null) {
            try {
                // If injecting the selected option fails, it is logged and the preview is rendered
                // without it.
                preview.injectOption(instance.getOptions().getSelectedOption());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String iconsDirPath = WorkspaceConfiguration.getDefaultConfDir() + File.separator + "elements_Icons";
        String previewPath = iconsDirPath + File.separator + instance.getName().strip().replaceAll(" ", "_") + "_" + id + "_preview.png";
        createPreviewImage(preview, previewPath);
        instance.setPerviewPath(previewPath);

    }

    /**
     * Options have no type filter. They always re-render, and an option that fails to inject still
     * gets a preview of the plain design.
     */
    private void createDesignPreview(Option option) {
        MechanicDesign design = option.getDesign();
        ParamResourceImpl res = (ParamResourceImpl) option.eResource();
        String id = res.getEObjectToIDMap().get(option);
        if (id == null) {
            id = option.getModelId().toString();
        }
        MechanicDesign preview = EcoreUtil.copy(design);

        try {
            preview.injectOption(option);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String iconsDirPath = WorkspaceConfiguration.getDefaultConfDir() + File.separator + "elements_Icons";
        String previewPath = iconsDirPath + File.separator + option.getName().strip().replaceAll(" ", "_") + "_" + id + "_preview.png";
        createPreviewImage(preview, previewPath);
        option.setPreviewImagePath(previewPath);
    }

    public void createPreviewImage(MechanicDesign preview, String previewPath) {
        DesignObject3D designObject = null;
        KitchenElement element = null;
        try {
            // The materials of the open kitchen, if there is one, are applied so the preview
            // matches it.
            if (ProjectManager.getInstance().getCurrentKitchen() != null) {
                MechanicDesignMaterialsHelper.updateMaterialFromKitchen(ProjectManager.getInstance().getCurrentKitchen(), preview);
            }

            designObject = MechanicDesignCreator.getInstance().constructObject(preview);
            MechanicPublicParam ref = preview.getPublicParam("element_YReference");
            MechanicPublicParam param = preview.getPublicParam("element.positionY");
            if (param != null && param.getDefaultvalue() != null && !param.getDefaultvalue().isEmpty()
                    && ref != null && ref.getTypedefelement() != null) {
                // The height defaults to 2500 and otherwise comes from the scene's wall height
                // times 1000.
                float h = 2500;
                if (ProjectManager.getManager().getCurrentScene() != null) {
                    h = ProjectManager.getManager().getCurrentScene().getPreferences().getWallHeight() * 1000;
                }
                // With a TOP reference, the default Y becomes the height minus the value. For
                // example, a wall height of 2.6 gives h = 2600, so "700" becomes "1900".
                if (ref.getTypedefelement().getKey().equals("TOP")) {
                    int y = Math.round(h) - Float.valueOf(param.getDefaultvalue()).intValue();
                    param.setDefaultvalue("" + y);
                }
            }

            element = WorldObjectFactory.getFactory().createObjectFromDefinition(designObject);
            if (element.getDoorHandles() != null) {
                // One material is shared by all door handles: zero albedo, metalness 0.5 and
                // roughness 0.1.
                PbrMaterial doorHandleMtl = new PbrMaterial();

                doorHandleMtl.setAlbedo(new Vector3());

                doorHandleMtl.setMetalness(0.5f);

                doorHandleMtl.setRoughness(0.1f);

                element.getDoorHandles().values().forEach( handle -> handle.setMaterial(doorHandleMtl) );
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (element != null) {
            Vector4 dim4 = element.getRealWorldDimension();
            Vector3 dims = new Vector3(dim4.x, dim4.y, dim4.z);
            PreviewRequest request = new PreviewRequest(element, dims, previewPath);
            // The render is posted to the libGDX application thread, where the viewer and pixmap
            // are created.
            Gdx.app.postRunnable(() -> renderOnGdxThread(request));
        }
    }

    private void renderOnGdxThread(PreviewRequest req) {
        try {
            ModelViewer viewer = new ModelViewer(720, 1.0f);
            // The Y component becomes min(1.2·y, 2), and X and Z are scaled by 1.2 and 2. For
            // example, y = 0.8 gives 0.96, and y = 2.2 gives 2.0.
            Pixmap pix = viewer.render(req.element,
                    req.dimensions.cpy().scl(1.2f, Math.min(1.2f, 2f / req.dimensions.y), 2f),
                    previewBackgroud);
            viewer.dispose();
            File file = new File(req.outputPath);
            // The parent directories are created first, so the first preview can be written into a
            // missing icons folder.
            file.getParentFile().mkdirs();
            file.createNewFile();
            ScreenshotFactory.savePixmapAsPng(pix, req.outputPath);
            pix.dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Carries the element, its dimensions and the output path to the libGDX thread as one
     * unchanging bundle.
     */
    private static class PreviewRequest {
        final KitchenElement element;
        final Vector3 dimensions;
        final String outputPath;

        PreviewRequest(KitchenElement element, Vector3 dimensions, String outputPath) {
            this.element = element;
            this.dimensions = dimensions;
            this.outputPath = outputPath;
        }
    }

    /**
     * shutdownNow interrupts a running drain, which then returns through the interrupt path in
     * consumeUpdateQueue. Cancelling the timer stops any further runs.
     */
    public void dispose() {
        if (previewUpdateExecuter != null && !previewUpdateExecuter.isShutdown()) {
            this.previewUpdateExecuter.shutdownNow();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }
}
