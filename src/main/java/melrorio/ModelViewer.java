/*
 * Renders objects off screen into a frame buffer with a depth buffer, drawing every renderable
 * through one SceneShader. One public render draws with a camera the caller supplies; the other
 * builds a camera that frames a kitchen element. Both go through the private render, which clears
 * the buffer, draws the visible objects, reads the pixels back and returns them in a new Pixmap
 * that the caller owns.
 */
package melrorio;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

import dressing.mathutils.Vector4;
import melrorio.object3d.DoorHandle;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.Object3D;
import melrorio.object3d.Object3DFactory;
import melrorio.shaders.SceneShader;

/**
 * Renders objects off screen into its own frame buffer (size*aspect x size pixels) and returns
 * the image as a pixmap, top row first. Must be used on the GL thread.
 */
public class ModelViewer {
	private final FrameBuffer frameBuffer;
	private final SceneShader shader = new SceneShader();
	private final ModelBatch batch;

	public ModelViewer(int size, float aspect) {
		// Width is round(size * aspect): size 512 and aspect 1.5 give a 768 x 512 buffer; the last
		// argument adds the depth attachment.
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Math.round(size * aspect), size, true);
		shader.init();
		batch = new ModelBatch(new DefaultShaderProvider() {
			@Override
			public Shader getShader(Renderable renderable) {
				// Every renderable gets the same shader, whatever its material.
				return shader;
			}
		});
	}

	/** The visible objects seen by the camera, on white. */
	public Pixmap render(ArrayList<Object3D> objects, Camera camera) {
		return render(objects, camera, new Vector4(1, 1, 1, 1));
	}

	/**
	 * The element (and its door handles) alone on the background colour, seen from the front,
	 * right and above by a perspective camera that just holds a box of the given dimensions (m)
	 * centred on the element.
	 */
	public Pixmap render(KitchenElement element, Vector3 dimensions, Vector4 background) {
		ArrayList<Object3D> objects = new ArrayList<>();
		objects.add(Object3DFactory.create3DObject(element));
		for (DoorHandle handle : element.getDoorHandles().values()) {
			// Handle models are built on demand, before they are wrapped as objects.
			if (handle.getModel() == null)
				handle.buildModel();
			objects.add(new Object3D(handle));
		}
		// Positions are updated before the bounds are read, because the camera centre comes from
		// the bounds of the element, which is entry 0.
		objects.forEach(Object3D::updatePosition);
		Vector3[] bounds = objects.get(0).getBounds();
		Vector3 centre = bounds[0].add(bounds[1]).scl(0.5f);

		PerspectiveCamera camera = new PerspectiveCamera(35, frameBuffer.getWidth(), frameBuffer.getHeight());
		// The view looks left, down and toward -z, turned about Y by the element's rotation in
		// degrees so the view turns with the element.
		camera.direction.set(-0.5f, -0.4f, -1).rotate(Vector3.Y, element.getRotation()).nor();
		Vector3 right = camera.direction.cpy().crs(Vector3.Y).nor();
		Vector3 up = right.cpy().crs(camera.direction);
		// Tangents of the half field of view: vertical from the 35 degree field, horizontal scaled
		// by the buffer's width to height ratio.
		float tanV = (float) Math.tan(Math.toRadians(camera.fieldOfView / 2)), tanH = tanV * camera.viewportWidth / camera.viewportHeight;
		float distance = 0;
		// The bits of i choose +0.5 or -0.5 on each axis, so i = 5 (binary 101) gives the corner
		// (+0.5, -0.5, +0.5) times the dimensions. Each corner needs its right and up offsets
		// divided by the tangents, minus its depth along the view, as its camera distance; the
		// largest value keeps all eight corners in the frustum.
		for (int i = 0; i < 8; i++) {
			Vector3 corner = new Vector3((i & 1) - 0.5f, (i >> 1 & 1) - 0.5f, (i >> 2 & 1) - 0.5f).scl(dimensions)
					.rotate(Vector3.Y, element.getRotation());
			float depth = corner.dot(camera.direction);
			distance = Math.max(distance, Math.max(Math.abs(corner.dot(right)) / tanH, Math.abs(corner.dot(up)) / tanV) - depth);
		}
		camera.position.set(centre).mulAdd(camera.direction, -distance);
		camera.up.set(up);
		// Near and far scale with the distance, so the depth range stays proportional to the
		// framed box.
		camera.near = distance / 100;
		camera.far = distance * 3;
		camera.update();
		return render(objects, camera, background);
	}

	private Pixmap render(ArrayList<Object3D> objects, Camera camera, Vector4 background) {
		int width = frameBuffer.getWidth(), height = frameBuffer.getHeight();
		frameBuffer.begin();
		Gdx.gl.glClearColor(background.x, background.y, background.z, background.w);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		batch.begin(camera);
		for (Object3D object : objects) {
			// Objects with no world object are always drawn; hidden ones are skipped.
			if (object.getWorldObject() == null || !object.getWorldObject().isHidden())
				batch.render(object);
		}
		batch.end();
		// Read while the buffer is still bound; the flip turns GL's bottom-up rows into top row
		// first.
		byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
		frameBuffer.end();
		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		// RGBA8888 uses four bytes per pixel, so the pixel array is exactly width x height x 4 and
		// fills the pixmap.
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
		return pixmap;
	}

	public FrameBuffer getFrameBuffer() {
		return frameBuffer;
	}

	public void dispose() {
		batch.dispose();
		shader.dispose();
		frameBuffer.dispose();
	}
}
