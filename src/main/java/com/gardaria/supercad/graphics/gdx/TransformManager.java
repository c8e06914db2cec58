package com.gardaria.supercad.graphics.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.gardaria.supercad.model.shape3d.Arrow;
import com.gardaria.supercad.model.shape3d.Torus;

import dressing.events.Event;
import dressing.events.EventHandler;
import dressing.mathutils.Vector4;
import dressing.model.ProjectManager;

import melrorio.assets.DrawingHelper;
import melrorio.fabs3d.Quad;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object3D;
import melrorio.object3d.WallSide;
import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.ScreenUtilities;
import melrorio.screens.room3d.ContainmentManager;
import melrorio.screens.room3d.MouseOnlyCameraController;

import java.util.List;

/**
 * Renders a widget to align three axis arrows, and offers user interaction with the arrows.
 */
public class TransformManager implements InputProcessor, EventHandler {
    // transform 3D-point to the plane
    private final Matrix4 XY_TRANSFORM = new Matrix4();
    /**
     * Matrices that map a screen-space drag (x, y as the first two components) onto a gizmo plane
     * in local axes. XY is the identity; XZ sends screen y to -z so dragging up moves away along
     * -z; YZ sends screen x to -z and keeps screen y as y.
     */
    private final Matrix4 XZ_TRANSFORM = new Matrix4(new float[]{1, 0, 0, 0, 0, 0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1});
    private final Matrix4 YZ_TRANSFORM = new Matrix4(new float[]{0, 0, -1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1});

    // 3D Model based movement controller
    private MouseOnlyCameraController cameraProvider;
    private ModelInstance movementController;
    private Object3D subject;
    private List<Object3D> actors;
    private Matrix4 transform = new Matrix4();
    private final Matrix4 inverseTransform = new Matrix4();
    private Vector3 activeAxis = new Vector3(), activeRotationAxis = new Vector3();
    private Matrix4 activePlane;
    private Vector2 touchDownLocation = new Vector2();
    private boolean active;
    private boolean assist = false;
    private final Vector3 subjectCorner = new Vector3(), candidateCorner = new Vector3();
    private Vector3 suggestedTranslation = new Vector3();

    // 2D Screen based entities
    private ShapeRenderer shapeRenderer;
    private Vector3 mouseWorldLocation = new Vector3();
    private Quad displacementQuad;
    private Torus torusObject;
    private float suggestedRotation = 0f;

    private boolean mouseOverSubject;

    private transient Node selectedNode = null; // Node currently under the mouse
    private Quad quadObject;

    public TransformManager(MouseOnlyCameraController cameraProvider) {
        this.cameraProvider = cameraProvider;
        shapeRenderer = new ShapeRenderer();
        buildModel();
        subscribe(SceneEvent.OBJECT_SELECTED.name());
    }

    public void draw(ModelBatch batch) {
        try {
            if (active && subject != null) { // Show manipulator only when an object is selected
                batch.render(movementController);

                // Now draw the displacement direction and guidance if necessary
                Camera camera = batch.getCamera();
                // ModelBatch and ShapeRenderer cannot be active together, so the batch is ended
                // before 2D drawing and begun again with the same camera before returning to the
                // caller.
                batch.end();

                drawDisplacementHint();
                batch.begin(camera);

                // Draw line toward the suggested translation target
                if (suggestedTranslation != null && suggestedTranslation.len2() > 0.001f) {
                    // The batch is ended again because the shape renderer below needs its own
                    // begin/end pair.
                    batch.end();

                    // subjectCorner and candidateCorner are kept in view space by
                    // findPossibleTranslation, so they are taken back to world space before
                    // projecting to the screen.
                    final Matrix4 invView = cameraProvider.getCurrentCamera().view.cpy().inv();
                    Vector3 subjectCorner2D = cameraProvider.getCurrentCamera().project(subjectCorner.cpy().mul(invView));
                    Vector3 candidateCorner2D = cameraProvider.getCurrentCamera().project(candidateCorner.cpy().mul(invView));

                    shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                    shapeRenderer.setColor(Color.BLUE);
                    shapeRenderer.rectLine(subjectCorner2D.x, subjectCorner2D.y, candidateCorner2D.x, candidateCorner2D.y, 3f);
                    shapeRenderer.end();

                    batch.begin(camera);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draw the current displacement axis as line.
     */
    private void drawDisplacementHint() {
        // len2 is 1 for a unit axis and 0 when none is selected, so 0.9 separates the two without
        // comparing floats for equality.
        if (activeAxis.len2() > 0.9f) { // only for active axis
            // w = 0 makes the axis a direction, so the gizmo translation is dropped and only its
            // rotation and fixed 0.5 scale apply before normalising.
            Vector3 axis = new Vector4(activeAxis, 0).mul(transform).nor();

            Vector3 center = new Vector3();
            subject.getRotatedBoundingBox().getCenter(center);

            // The line runs one unit each way from the box centre along the axis, projected to
            // screen pixels for the 2D renderer.
            Vector3 start = cameraProvider.getCurrentCamera().project(center.cpy().add(axis));
            Vector3 end = cameraProvider.getCurrentCamera().project(center.cpy().sub(axis));

            DrawingHelper.getDebugRenderer().setProjectionMatrix(shapeRenderer.getProjectionMatrix());
            DrawingHelper.drawCutLine(start.x, start.y, end.x, end.y, Color.BLACK, 1, 8, 3);
        }
    }

    /**
     * Used to find out the possible candidate for the user interaction.
     *
     * @param worldPoint mouse point in world
     */
    public void selectOperator(Vector3 worldPoint) {
        if (subject == null)
            return;

        // All selection state is cleared first so that a miss leaves no operator active.
        selectedNode = null;
        activeAxis.set(0, 0, 0);
        activeRotationAxis.set(0, 0, 0);
        activePlane = null;

        // Hit tests run in gizmo space: the inverse of the gizmo transform removes its position,
        // rotation and 0.5 scale.
        Vector3 modelPoint = worldPoint.cpy().mul(inverseTransform); // apply inverse transform
        for (Node childNode : movementController.nodes) {
            Vector3 localPoint;

            if (childNode.id.contains("plane")) {
                // Quads are tested in each plane node's own space, because the three plane nodes
                // share one quad rotated differently.
                localPoint = modelPoint.cpy().mul(childNode.localTransform.cpy().inv());
                if (quadObject.hit(localPoint))
                    selectedNode = childNode;
                else
                    continue;
            } else {
                // first check local bounding box to isolate possible match of click
                BoundingBox box = new BoundingBox();
                // A cheap bounding-box test first; arrows are accepted on this test alone, the
                // torus also needs the exact test below.
                childNode.calculateBoundingBox(box, false);
                if (!box.contains(modelPoint))
                    continue;

                // The torus box is hollow in the middle, so a box hit alone would select the ring
                // from inside it.
                if (childNode.id.contains("torus")) { // do a proper SDF match
                    localPoint = modelPoint.cpy().mul(childNode.localTransform);

                    if (torusObject.hit(localPoint))
                        selectedNode = childNode;
                } else
                    selectedNode = childNode;

                if (selectedNode == null)
                    continue;
            }

            // The first node that matches wins, in node order: arrows, then planes, then the
            // torus.
            break;
        }

        if (selectedNode != null) {
            System.out.println(selectedNode.id);
            if (selectedNode.id.equals("arrow_x"))
                activeAxis.set(1, 0, 0);
            else if (selectedNode.id.equals("arrow_y"))
                activeAxis.set(0, 1, 0);
            else if (selectedNode.id.equals("arrow_z"))
                activeAxis.set(0, 0, 1);
            else if (selectedNode.id.equals("torus_y"))
                activeRotationAxis.set(0, 1, 0);
            else if (selectedNode.id.equals("xz-plane"))
                activePlane = XZ_TRANSFORM;
            else if (selectedNode.id.equals("xy-plane"))
                activePlane = XY_TRANSFORM;
            else if (selectedNode.id.equals("yz-plane"))
                activePlane = YZ_TRANSFORM;
        }
    }

    /**
     * Attach the tool to a new object/node.
     *
     * @param object3D node to attach this tool
     */
    public void attachToObject(Object3D object3D) {
        // The subject is cleared before the checks, so a null, WallSide or immovable object leaves
        // the gizmo detached, with no arrow, ring or plane left active for a drag.
        subject = null; // first reset

        if (object3D == null || object3D.getWorldObject() instanceof WallSide || !object3D.getWorldObject().isMoveable()) {
            activeAxis.setZero();
            activeRotationAxis.setZero();
            activePlane = null;
            return;
        }

        subject = object3D;
        // Copied so that decomposing and rescaling do not change the subject's bounding-box
        // transform.
        transform = object3D.getRotatedBoundingBox().getTransform().cpy();

        // Decompose to replace the scale with a fixed one
        Quaternion quaternion = new Quaternion();
        Vector3 translation = new Vector3();
        transform.getRotation(quaternion, true);
        transform.getTranslation(translation);

        // The scale is fixed so the gizmo size does not depend on the subject's size;
        // selectOperator depends on inverseTransform matching this scale.
        Vector3 scale = new Vector3(0.5f, 0.5f, 0.5f); // all axis with same scale.

        transform.set(translation, quaternion, scale);
        movementController.transform.set(transform); // apply transform so that while rendering we dont have to

        // Cached here because selectOperator runs on every mouse move.
        inverseTransform.set(transform.cpy().inv()); // inverse on single place
    }

    /**
     * Method to find a possible translation to help user.
     * Compares every corner of each actor in the scene with every corner of our subject in view space.
     * The closest pair within the maximum distance gets chosen as the help line.
     */
    private void findPossibleTranslation() {
        // With no actors, an earlier suggestedTranslation is not cleared here.
        if (actors == null || actors.isEmpty())
            return;

        Matrix4 view = cameraProvider.getCurrentCamera().view;
        Matrix4 invView = view.cpy().inv();

        // Collect corners of subject to compare
        var subjectCorners = subject.getRotatedBoundingBox().getCorners().stream()
                .map(c -> c.cpy().mul(view))
                .toList();

        // Corners start at infinity and are only replaced by a pair closer than maxDst.
        subjectCorner.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        candidateCorner.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        // 0.1 is the snap radius in view-space units. For corner pairs 0.05 and 0.08 apart, the
        // 0.05 pair wins.
        float maxDst = 0.1f, closestDst = Float.POSITIVE_INFINITY;
        for (Object3D candidate : actors) {
            if (candidate == subject) // ignore self
                continue;

            var corners = candidate.getRotatedBoundingBox().getCorners().stream()
                    .map(v -> v.cpy().mul(view)) // project to view space
                    .toList();

            for (var subjectCornerX : subjectCorners) {
                for (var candidateCornerX : corners) {
                    float currentDst = subjectCornerX.dst(candidateCornerX);
                    if (currentDst < maxDst && currentDst < closestDst) {
                        subjectCorner.set(subjectCornerX);
                        candidateCorner.set(candidateCornerX);
                        closestDst = currentDst;
                    }
                }
            }
        }

        // create well mapped translation
        if (Float.isFinite(closestDst)) {
            // The difference is taken after both corners go back to world space, giving the world
            // offset that moves the subject corner onto the candidate corner.
            Vector3 translation = candidateCorner.cpy().mul(invView).sub(subjectCorner.cpy().mul(invView));
            suggestedTranslation.set(translation);
        } else {
            suggestedTranslation.setZero();
        }
    }

    /** Places the subject again and, for a kitchen element, its door handles with it. */
    private void updateSubjectPosition() {
        subject.updatePosition();
        if (subject.getWorldObject() instanceof KitchenElement element) {
            ContainmentManager.placeDoorHandles(element, ProjectManager.getManager().getCurrentScene().getPreferences());
            for (Object3D actor : actors)
                if (element.getDoorHandles().containsValue(actor.getWorldObject()))
                    actor.updatePosition();
        }
    }

    // actual translation to help the user in assisting the scene.
    private void assistPosition(Object3D subject) {
        // apply translation
        if (suggestedTranslation != null && suggestedTranslation.len2() > 0.0001f) {
            subject.getWorldObject().getRealWorldPosition().add(suggestedTranslation);
            updateSubjectPosition();
            attachToObject(subject); // re-attach to show possible changes
            suggestedTranslation.setZero();
        }
        // apply rotation
        else if (Math.abs(suggestedRotation) > 0.1f) {
            subject.getWorldObject().setRotation(suggestedRotation);
            updateSubjectPosition();
            attachToObject(subject); // re-attach to show possible changes
            suggestedRotation = 0;
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        touchDownLocation.set(screenX, screenY);

        if (subject != null) {
            // A small positive margin of 0.02 counts a press just outside the box as on the
            // subject.
            float sdf = subject.getRotatedBoundingBox().sdf(mouseWorldLocation);
            mouseOverSubject = sdf < 0.02f;
        } else
            mouseOverSubject = false;

        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // assist is set only by a drag that moved the subject, so a plain click never snaps.
        if (assist) {
            assistPosition(subject);
            assist = false;
            return true;
        }

        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Only left-button drags move anything; other buttons pass through to the camera
        // controller.
        if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            return false;

        // project current location
        Vector2 mouseLocation = new Vector2(screenX, screenY);
        boolean positionChanged = false;

        // Relative translation in screen-space.
        Vector2 screenTranslation = mouseLocation.cpy().sub(touchDownLocation).scl(1, -1); // Y flip

        // Axis check
        if (activeAxis.len() >= 0.99f) {
            moveAlignAxis(screenTranslation, false);
            positionChanged = true;
        }
        // Rotate over axis
        else if (activeRotationAxis.len() >= 0.99f) {
            rotateOverAxis(screenTranslation);
            positionChanged = true;
        }
        // Simple plane check
        else if (activePlane != null) {
            moveOnPlane(screenTranslation);
            positionChanged = true;
        }
        // Move the element in the view plane
        else if (mouseOverSubject && cameraProvider.getCurrentCamera() instanceof OrthographicCamera) {
            Vector3 worldPoint = ScreenUtilities.getRealWorldPoint(screenX, screenY, cameraProvider.getCurrentCamera());
            Vector3 viewPoint = worldPoint.mul(cameraProvider.getCurrentCamera().view); // project to view
            Vector3 touchDownView = ScreenUtilities.getRealWorldPoint((int) touchDownLocation.x, (int) touchDownLocation.y,
                    cameraProvider.getCurrentCamera())
                    .mul(cameraProvider.getCurrentCamera().view); // project to view

            Vector3 translation = viewPoint.sub(touchDownView);
            // z is dropped so the move stays in the view plane and depth from the camera does not
            // change.
            translation.z = 0;

            // back project to get actual world translation
            translation.mul(cameraProvider.getCurrentCamera().view.cpy().inv())
                    .sub(new Vector3().mul(cameraProvider.getCurrentCamera().view.cpy().inv()));
            subject.getWorldObject().getRealWorldPosition().add(translation);
            positionChanged = true;
        }

        // this completes the touch-down mark
        touchDownLocation.set(mouseLocation);

        if (positionChanged) {
            updateSubjectPosition();
            // Re-attaching moves the gizmo with the subject and rebuilds inverseTransform for
            // later hit tests.
            attachToObject(subject); // re-attach to show possible changes
            findPossibleTranslation();
            assist = true;
            return true;
        }

        return false;
    }

    /**
     * Move the subject along the active axis.
     *
     * @param screenTranslation translation in screen pixel
     * @param useGlobalAxis     whether to use global axis
     */
    public void moveAlignAxis(Vector2 screenTranslation, boolean useGlobalAxis) {
        Vector3 translationAxis = useGlobalAxis ? activeAxis : new Vector4(activeAxis, 0).mul(transform).nor();

        // find sign
        Vector3 screenAxis = cameraProvider.getCurrentCamera().project(translationAxis.cpy())
                .sub(cameraProvider.getCurrentCamera().project(Vector3.Zero.cpy()))
                .nor();
        Vector2 screenAxis2D = new Vector2(screenAxis.x, screenAxis.y);

        // Each drag event moves a fixed 0.01 units whatever the drag length; a drag at right
        // angles to the axis gives signum 0 and no move.
        Vector3 worldTranslation = translationAxis.cpy().scl(0.01f * Math.signum(screenAxis2D.dot(screenTranslation)));
        subject.getWorldObject().getRealWorldPosition().add(worldTranslation);
    }

    /**
     * Move the element over the current active plane
     *
     * @param screenTranslation screen translation
     */
    public void moveOnPlane(Vector2 screenTranslation) {
        // re-adjust sensitivity wrt camera position
        float speed = subject.getPosition().dst(cameraProvider.getCurrentCamera().position);
        // Speed is camera distance clamped to at most 1, so close-up drags are slower and far
        // drags are no faster than the full rate.
        speed = Math.min(speed, 1);
        Vector3 translation = new Vector4(screenTranslation, 0, 0).scl(0.01f * speed).mul(activePlane);
        // The plane-space offset is rotated into world space by the gizmo transform, which also
        // halves it through its 0.5 scale.
        subject.getWorldObject().getRealWorldPosition().add(new Vector4(translation, 0).mul(transform));
    }

    /**
     * Rotate the element over particular axis
     *
     * @param screenTranslation translation in screen-axis
     */
    public void rotateOverAxis(Vector2 screenTranslation) {
        float rotation = subject.getWorldObject().getRotation();
        // One degree of rotation per pixel of vertical drag, rounded to whole units.
        subject.getWorldObject().setRotation(rotation + Math.round(screenTranslation.y));
    }

    /**
     * Method to find a possible rotation to help user.
     * Finds the actor closest to our subject; if it is close enough, its rotation gets suggested.
     */
    private void findPossibleRotation() {
        suggestedRotation = 0; // reset first

        if (subject == null) {
            return;
        }

        Object3D closest = null;
        float minDst = Float.MAX_VALUE;
        for (var object : actors) {
            if (object == subject) // ignore self
                continue;

            float distance = subject.dst(object);
            if (distance < minDst) {
                minDst = distance;
                closest = object;
            }
        }

        // suggest rotation of the closest actor
        if (minDst < 0.05f) {
            suggestedRotation = closest.getWorldObject().getRotation();
        }
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        Vector3 worldPoint = ScreenUtilities.getRealWorldPoint(screenX, screenY, cameraProvider.getCurrentCamera());
        mouseWorldLocation.set(worldPoint);
        selectOperator(worldPoint);

        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Build the movementController 3D model.
     */
    public void buildModel() {
        // Materials
        DepthTestAttribute noDepthTest = new DepthTestAttribute(GL20.GL_ALWAYS, true);
        BlendingAttribute blendAttr = new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 0.75f);
        IntAttribute noCullFaceAttr = IntAttribute.createCullFace(GL20.GL_NONE);
        Material xMtl = new Material(ColorAttribute.createDiffuse(1, 0, 0, 0.75f), blendAttr, noDepthTest, noCullFaceAttr);
        Material yMtl = new Material(ColorAttribute.createDiffuse(0, 1, 0, 0.75f), blendAttr, noDepthTest, noCullFaceAttr);
        Material zMtl = new Material(ColorAttribute.createDiffuse(0, 0, 1, 0.75f), blendAttr, noDepthTest, noCullFaceAttr);

        // Model specific
        ModelBuilder modelBuilder = new ModelBuilder();
        Arrow arrowObject = new Arrow(0.03f, 0.15f, 0.35f, 0.01f, yMtl);
        Model arrow = arrowObject.createModel(64, 64);

        // plane specific
        Vector3 min = new Vector3(0.2f, 0, 0.2f), max = new Vector3(0.3f, 0, 0.3f);
        quadObject = new Quad(
                new Vector3(min),
                new Vector3(min.x, 0, max.z),
                new Vector3(max.x, 0, max.z),
                new Vector3(max.x, 0, min.z)
        );

        Model quad = quadObject.createModel(yMtl);

        // rotation
        torusObject = new Torus(0.6f, 0.01f, yMtl);
        Model torus = torusObject.createModel(8, 64);

        modelBuilder.begin();

        // movement arrows
        Node xArrowNode = modelBuilder.node();
        xArrowNode.id = "arrow_x";
        attachAndApplyMaterial(xArrowNode, arrow, xMtl);
        // The arrow model points along +Y; these rotations aim copies along +X and +Z.
        xArrowNode.rotation.set(Vector3.Z, -90);

        Node yArrowNode = modelBuilder.node();
        yArrowNode.id = "arrow_y";
        attachAndApplyMaterial(yArrowNode, arrow, yMtl);

        Node zArrowNode = modelBuilder.node();
        zArrowNode.id = "arrow_z";
        attachAndApplyMaterial(zArrowNode, arrow, zMtl);
        zArrowNode.rotation.set(Vector3.X, 90);

        // planes
        Node xzPlaneNode = modelBuilder.node();
        xzPlaneNode.id = "xz-plane";
        attachAndApplyMaterial(xzPlaneNode, quad, yMtl);

        Node xyPlaneNode = modelBuilder.node();
        xyPlaneNode.id = "xy-plane";
        attachAndApplyMaterial(xyPlaneNode, quad, zMtl);
        // The quad lies in XZ; the rotations turn it into the XY and YZ planes. selectOperator
        // relies on each node's localTransform to reverse this.
        xyPlaneNode.rotation.set(Vector3.X, -90);

        Node yzPlaneNode = modelBuilder.node();
        yzPlaneNode.id = "yz-plane";
        attachAndApplyMaterial(yzPlaneNode, quad, xMtl);
        yzPlaneNode.rotation.set(Vector3.Z, 90);

        Node yTorusNode = modelBuilder.node();
        yTorusNode.id = "torus_y";
        attachAndApplyMaterial(yTorusNode, torus, yMtl);

        Model axisModel = modelBuilder.end();
        // The copied nodes share the parts' meshes, so the gizmo model releases them with its own.
        axisModel.manageDisposable(arrow);
        axisModel.manageDisposable(quad);
        axisModel.manageDisposable(torus);
        movementController = new ModelInstance(axisModel);
        // Node transforms must be computed before hit tests read localTransform and
        // calculateBoundingBox.
        movementController.calculateTransforms();
    }

    private void attachAndApplyMaterial(Node parentNode, Model sourceModel, Material material) {
        // apply material to all nodes
        for (Node child : sourceModel.nodes) {
            // Each node gets its own copy, so giving it a different material does not affect the
            // shared source model.
            Node copiedChild = child.copy(); // deep copy
            parentNode.addChild(copiedChild);
            applyMaterialRecursive(copiedChild, material);
        }
    }

    private void applyMaterialRecursive(Node node, Material material) {
        // Change the material of all model parts in this node
        for (var part : node.parts) {
            // Each part gets its own material copy, so changing one part's material later leaves
            // the others unchanged.
            part.material = material.copy();
        }

        // Apply material to all children recursively
        for (Node child : node.getChildren()) {
            applyMaterialRecursive(child, material);
        }
    }

    public void dispose() {
        shapeRenderer.dispose();
        movementController.model.dispose();
    }

    public Object3D getSubject() {
        return subject;
    }

    public ModelInstance getMovementController() {
        return movementController;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<Object3D> getActors() {
        return actors;
    }

    public void setActors(List<Object3D> actors) {
        this.actors = actors;
    }

    public Quad getDisplacementQuad() {
        return displacementQuad;
    }

    public void setDisplacementQuad(Quad displacementQuad) {
        this.displacementQuad = displacementQuad;
    }

    @Override
    public void handle(final Event event) {
        // While inactive, selection events are dropped, so the gizmo keeps its last subject until
        // the next event arrives while active.
        if (!active) { // ignore event
            return;
        }

        SceneEvent sceneEvent = SceneEvent.valueOf(event.getTopic());
        switch (sceneEvent) {
            case OBJECT_SELECTED:
                attachToObject((Object3D) event.getData());
                break;

            default:
                // Only OBJECT_SELECTED is subscribed, so any other topic reaching this handler is
                // rejected.
                throw new IllegalArgumentException("unhandled event: " + sceneEvent);
        }
    }
}
