package com.gardaria.supercad.graphics.gdx;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import melrorio.fabs3d.Quad;
import melrorio.screens.room3d.Room3DController;

/**
 * Outlines, on the UI stage, the surface quad being worked on (the 3D view's current camera
 * projects it); nothing when there is none.
 */
public class SurfaceAnchor extends Actor {
	private final ShapeRenderer shapeRenderer = new ShapeRenderer();
	private Quad quad;

	public SurfaceAnchor(Stage stage) {
		stage.addActor(this);
	}

	public void setDisplacementQuad(Quad quad) {
		this.quad = quad;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (quad == null)
			return;
		Camera camera = Room3DController.getInstance().getCameraController().getCurrentCamera();
		Vector3[] corners = quad.getCorners();
		// The batch and the shape renderer cannot draw at the same time, so the batch is ended
		// here and begun again at the end, as the caller expects.
		batch.end();
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(Color.ORANGE);
		for (int i = 0; i < corners.length; i++) {
			// Copies, because the clipping and projection below move the points, and the quad's
			// own corners stay as they are. The last corner joins the first.
			Vector3 a = corners[i].cpy(), b = corners[(i + 1) % corners.length].cpy();
			float da = depth(camera, a), db = depth(camera, b);
			// An edge wholly behind the near plane is skipped, since projecting points behind the
			// camera mirrors them.
			if (da < 0 && db < 0)
				continue;
			// Moves the end that is behind the plane to where the depth is 0. For example, da = -1
			// and db = 3 give 0.25, a quarter of the way towards b.
			if (da < 0)
				a.lerp(b, da / (da - db));
			else if (db < 0)
				b.lerp(a, db / (db - da));
			camera.project(a);
			camera.project(b);
			shapeRenderer.rectLine(a.x, a.y, b.x, b.y, 3);
		}
		shapeRenderer.end();
		batch.begin();
	}

	/** How far the point is in front of the camera's near plane (edges are cut there). */
	private static float depth(Camera camera, Vector3 point) {
		return point.cpy().sub(camera.position).dot(camera.direction) - camera.near;
	}
}
