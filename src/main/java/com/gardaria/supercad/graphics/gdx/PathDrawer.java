/*
 * Collects a polyline of world points from mouse input, draws it, and on Enter sweeps a small
 * triangular section along it into a 3D object. mouseMoved tracks the world point under the
 * cursor, and each left click appends that point to path and its projected screen position to
 * screenPoints. draw renders the collected points as dots joined by segments. begin must be called
 * first, because draw, addPoint and mouseMoved all use the camera it stores.
 */
package com.gardaria.supercad.graphics.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import dressing.events.EventDriver;
import dressing.model.ModelProvider;
import dressing.ui.engine3d.SceneTexture;

import melrorio.object3d.Object3D;
import melrorio.object3d.SharpCornerSweptVolume;
import melrorio.object3d.SweptVolume;
import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.DrawableInputProcessor;
import melrorio.screens.ObjectEditor.ScreenUtilities;
import melrorio.screens.room3d.Room3DController;

import java.util.ArrayList;
import java.util.Arrays;

public class PathDrawer implements DrawableInputProcessor {
    private final Vector3 mouseOver = new Vector3();
    private final ArrayList<Vector3> path = new ArrayList<>();
    /**
     * Grows in step with path in addPoint, so both lists always have the same length and matching
     * indices.
     */
    private final ArrayList<Vector2> screenPoints = new ArrayList<>();
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private Matrix4 worldTransform;
    private Camera camera;
    public void dispose() {
        shapeRenderer.dispose();
    }

    public void begin(Camera camera){
        this.camera = camera;
        // Clearing both lists together keeps their lengths equal.
        path.clear();
        screenPoints.clear();
    }

    @Override
    public void draw() {
        if (path.isEmpty())
            return;

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.setColor(1, 0, 0, 1);
        // The bound comes from screenPoints, but the points come from path, which has the same
        // size. Only x and y are drawn, so z is ignored; for example, three clicks give three dots
        // and two segments.
        for(int i = 0; i < screenPoints.size(); i++){
            Vector3 currentPoint = path.get(i);
            shapeRenderer.circle(currentPoint.x, currentPoint.y, 0.03f);

            // The last point has no successor, so it gets a dot but no segment.
            if(i+1 < screenPoints.size()) {
                Vector3 nextPoint = path.get(i + 1);
                shapeRenderer.rectLine(currentPoint.x, currentPoint.y, nextPoint.x, nextPoint.y, 0.01f);
            }
        }
        shapeRenderer.end();
    }

    private void addPoint(){
        // Camera.project changes the vector it is given, so it works on a copy and mouseOver stays
        // a world point. The stored path point is also a copy, so later mouse moves cannot shift
        // it.
        Vector3 screenPoint = camera.project(mouseOver.cpy());
        path.add(mouseOver.cpy());
        screenPoints.add(new Vector2(screenPoint.x, screenPoint.y));
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Other buttons return false, which leaves the event to other input processors.
        if(button == Input.Buttons.LEFT){
            addPoint();
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        mouseOver.set(ScreenUtilities.getRealWorldPoint(screenX, screenY, camera));
        System.out.println(mouseOver);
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

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // cancel drawing without building a volume
        if(keycode == Input.Keys.ESCAPE){
            EventDriver.getDriver().deliverEvent(SceneEvent.REVOKE_PATH_DRAWER, null);
        }
        else if(keycode == Input.Keys.ENTER){
            // The section is a triangle 0.02 wide in x and 0.1 tall in y, centred near the path.
            Vector2[] section = new Vector2[]{
                    new Vector2(-0.01f, 0.05f),
                    new Vector2(-0.01f, -0.05f),
                    new Vector2(0.01f, 0)
            };
            // Passes a copy of path, so a later begin clearing the list does not empty the
            // volume's path.
            SweptVolume sweptVolume = new SharpCornerSweptVolume(Arrays.asList(section), new ArrayList<>(path));
            sweptVolume.setMaterial(ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.MARBLE).get(0));
            // The model is built on the rendering thread. The drawer is revoked only after the
            // object has been added to the scene.
            Gdx.app.postRunnable(() -> {
                Model model = sweptVolume.buildModel();
                Object3D object3D = new Object3D(model);
                Room3DController.getInstance().getActors().add(object3D);
                EventDriver.getDriver().deliverEvent(SceneEvent.REVOKE_PATH_DRAWER, null);
            });
        }
        // Every key returns false, including Escape and Enter.
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }
}
