package melrorio.screens.ObjectEditor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

/**
 * Screen to world helpers of the 3D view (GL thread).
 */
public class ScreenUtilities {
	/**
	 * One buffer shared by every call, which is why calls must stay on the GL thread.
	 */
	private static final ByteBuffer depth = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
	private static final Plane floor = new Plane(Vector3.Y, 0);

	/**
	 * The world point drawn under the screen point (x, y from the top left), read from the depth
	 * buffer; on the background, or when the depth cannot be read, where the pick ray meets the
	 * floor plane y = 0 (or 10 m along the ray when it never does).
	 */
	public static Vector3 getRealWorldPoint(int x, int y, Camera camera) {
		float z = 1;
		try {
			// Scales window coordinates to back-buffer pixels (doubled on a 2x display) and flips
			// y, because GL rows start at the bottom: y = 0 reads row height - 1.
			int bx = x * Gdx.graphics.getBackBufferWidth() / Gdx.graphics.getWidth();
			int by = (Gdx.graphics.getHeight() - 1 - y) * Gdx.graphics.getBackBufferHeight() / Gdx.graphics.getHeight();
			depth.clear();
			// Clears any earlier error, so the check below sees only this read's result.
			Gdx.gl.glGetError();
			Gdx.gl.glReadPixels(bx, by, 1, 1, GL20.GL_DEPTH_COMPONENT, GL20.GL_FLOAT, depth);
			if (Gdx.gl.glGetError() == GL20.GL_NO_ERROR)
				z = depth.getFloat(0);
		} catch (RuntimeException e) {
			z = 1;
		}
		// A depth of 1 is the far plane, where only the background lies. A depth of 0 is left out
		// as well.
		if (z > 0 && z < 1)
			return camera.unproject(new Vector3(x, y, z));
		Ray ray = camera.getPickRay(x, y);
		Vector3 point = new Vector3();
		// A floor hit farther than the camera's far plane is treated as no hit.
		if (!Intersector.intersectRayPlane(ray, floor, point) || point.dst(ray.origin) > camera.far)
			ray.getEndPoint(point, 10);
		return point;
	}
}
