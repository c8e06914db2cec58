/*
 * Mouse camera: touchDown records the button and position, touchDragged works from the deltas
 * since the last event, and touchUp clears the button. The touch methods return false so other
 * input processors still get the clicks. current is either the perspective or the orthographic
 * camera, and every switch is announced through CAMERA_MODE_CHANGED. Panning and zooming move
 * orbitCenter, and reset puts it back to sceneCenter.
 */
package melrorio.screens.room3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import dressing.events.EventDriver;
import melrorio.animation.CameraAnimator;
import melrorio.object3d.Object3D;
import melrorio.object3d.RotatedBoundingBox;
import melrorio.object3d.WallSide;
import melrorio.scenes.SceneEvent;
import melrorio.screens.ObjectEditor.ObjectSelector;

/**
 * The 3D view's camera by mouse: orbit around the orbit centre (left drag), pan (right drag),
 * zoom (scroll). Holds the perspective camera and an orthographic one used to face a side.
 */
public class MouseOnlyCameraController extends InputAdapter {
	/**
	 * 300 pixels of drag turn the view 90 degrees.
	 */
	private static final float DEGREES_PER_PIXEL = 0.3f;

	private final PerspectiveCamera perspective;
	private final OrthographicCamera ortho = new OrthographicCamera();
	private Camera current;
	/**
	 * orbitCenter follows pans and zooms; sceneCenter keeps the last centre set, for reset.
	 */
	private final Vector3 orbitCenter = new Vector3(), sceneCenter = new Vector3();
	private final Vector3 startPosition, startDirection;
	/**
	 * Only the length of this diagonal is used, as the ortho camera's stand-off distance.
	 */
	private Vector3[] sceneBounds = { new Vector3(-1, -1, -1), new Vector3(1, 1, 1) };
	/**
	 * A button value of -1 means no button is held, so drags do nothing.
	 */
	private int button = -1, lastX, lastY;

	public MouseOnlyCameraController(PerspectiveCamera camera) {
		perspective = camera;
		current = camera;
		startPosition = camera.position.cpy();
		startDirection = camera.direction.cpy();
	}

	public Camera getCurrentCamera() {
		return current;
	}

	public OrthographicCamera getOrthoCamera() {
		return ortho;
	}

	public void setCurrentCamera(Camera camera) {
		current = camera;
		EventDriver.getDriver().deliverEvent(SceneEvent.CAMERA_MODE_CHANGED, camera);
	}

	public void setOrbitCenter(Vector3 center) {
		orbitCenter.set(center);
		sceneCenter.set(center);
	}

	public void setSceneBounds(Vector3[] bounds) {
		sceneBounds = bounds;
	}

	/**
	 * Only the perspective camera is resized; the ortho viewport is set by setToProjectionAgainst.
	 */
	public void resize(int width, int height) {
		perspective.viewportWidth = width;
		perspective.viewportHeight = height;
		perspective.update();
	}

	/** Back to the start view and orbit centre, with the perspective camera. */
	public void reset() {
		// The centre is reset at once, while the camera pose is animated.
		orbitCenter.set(sceneCenter);
		if (current != perspective)
			setCurrentCamera(perspective);
		CameraAnimator.getInstance().animate(startPosition, startDirection);
	}

	/**
	 * Makes the orthographic camera current, looking at the object's box side most turned to the
	 * current camera (for a wall side, its own face, on its side of the wall's line), from outside
	 * the scene, its view just holding the box (with a 10% margin).
	 */
	public void setToProjectionAgainst(Object3D object, boolean margin) {
		RotatedBoundingBox box = object.getRotatedBoundingBox();
		Vector3 center = box.getCenter(new Vector3());
		// For a wall side, this is the horizontal direction from the wall's line to the fragment
		// centre. For a fragment spanning local z 0..half, that centre sits half/2 off the line,
		// so the normal points out of that face.
		Vector3 normal = object.getWorldObject() instanceof WallSide side
				? center.cpy().sub(side.getRealWorldPosition()).scl(1, 0, 1).nor()
				: ObjectSelector.facingQuad(box, current.position).getNormal();
		// The scene diagonal plus 1 m keeps the camera outside the scene; far is twice that, so
		// the view reaches past the scene.
		float distance = sceneBounds[0].dst(sceneBounds[1]) + 1;
		ortho.position.set(center).mulAdd(normal, distance);
		ortho.direction.set(normal).scl(-1);
		// up must not be parallel to the view direction, so -Z is used when looking nearly
		// straight down or up.
		ortho.up.set(Math.abs(normal.y) > 0.9f ? new Vector3(0, 0, -1) : Vector3.Y);
		ortho.zoom = 1;
		ortho.near = 0.01f;
		ortho.far = 2 * distance;
		ortho.update();
		float width = 0, height = 0;
		for (Vector3 corner : box.getCorners()) {
			// The camera sits on the axis through the box centre, so twice the largest |x| covers
			// the box: corners at x ±0.3 give a width of 0.6, or 0.66 with the margin.
			Vector3 v = corner.mul(ortho.view);
			width = Math.max(width, 2 * Math.abs(v.x));
			height = Math.max(height, 2 * Math.abs(v.y));
		}
		float scale = margin ? 1.1f : 1;
		// The 0.01 floor keeps the viewport non-zero for a flat box seen edge-on.
		ortho.viewportWidth = Math.max(width, 0.01f) * scale;
		ortho.viewportHeight = Math.max(height, 0.01f) * scale;
		ortho.update();
		setCurrentCamera(ortho);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		this.button = button;
		lastX = x;
		lastY = y;
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		this.button = -1;
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		float dx = x - lastX, dy = y - lastY;
		lastX = x;
		lastY = y;
		if (button == Buttons.LEFT) {
			// Yaw about world Y through the orbit centre: 10 pixels right turns -3 degrees.
			current.rotateAround(orbitCenter, Vector3.Y, -dx * DEGREES_PER_PIXEL);
			Vector3 right = current.direction.cpy().crs(Vector3.Y).nor();
			current.rotateAround(orbitCenter, right, -dy * DEGREES_PER_PIXEL);
			// Pitch is undone if the view comes within about 14 degrees of vertical, where the
			// right axis would collapse.
			if (Math.abs(current.direction.y) > 0.97f)
				current.rotateAround(orbitCenter, right, dy * DEGREES_PER_PIXEL);
			// Resetting up keeps the horizon level after the two rotations.
			current.up.set(Vector3.Y);
		} else if (button == Buttons.RIGHT) {
			Vector3 right = current.direction.cpy().crs(current.up).nor();
			Vector3 up = right.cpy().crs(current.direction).nor();
			// Gives world units per pixel at the orbit distance: 5 m away with a 67 degree field
			// of view gives 2·5·tan 33.5° ≈ 6.6 m across 1000 pixels, about 6.6 mm per pixel.
			float perPixel = current == ortho ? ortho.zoom * ortho.viewportHeight / Gdx.graphics.getHeight()
					: 2 * current.position.dst(orbitCenter) * MathUtils.tan(perspective.fieldOfView / 2 * MathUtils.degRad)
							/ Gdx.graphics.getHeight();
			Vector3 move = right.scl(-dx * perPixel).mulAdd(up, dy * perPixel);
			current.translate(move);
			// The centre moves with the camera, so the next orbit turns about the same spot on
			// screen.
			orbitCenter.add(move);
		} else
			return false;
		current.update();
		return true;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		if (current == ortho)
			ortho.zoom = MathUtils.clamp(ortho.zoom * (1 + 0.1f * amountY), 0.05f, 20);
		else {
			Vector3 toCenter = orbitCenter.cpy().sub(current.position);
			// The step is 10% of the distance, or of 1 m when closer: at 5 m, amountY 1 backs off
			// 0.5 m.
			float distance = toCenter.len(), step = -0.1f * amountY * Math.max(distance, 1);
			Vector3 move = toCenter.nor().scl(step);
			current.translate(move);
			// If the new distance would drop under 0.5 m, the centre is pushed ahead too, so
			// zooming in keeps moving instead of stalling.
			if (distance - step < 0.5f)
				orbitCenter.add(move);
		}
		current.update();
		return true;
	}
}
