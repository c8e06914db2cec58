package melrorio.fabs3d;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/**
 * A flat four-cornered face (corners in order, counter-clockwise seen from the side its normal
 * points to), with its plane frame, a hit test and a model.
 */
public class Quad {
	private static final float TOLERANCE = 0.01f;
	private final Vector3[] corners;

	public Quad(Vector3 a, Vector3 b, Vector3 c, Vector3 d) {
		corners = new Vector3[] { a.cpy(), b.cpy(), c.cpy(), d.cpy() };
	}

	public Vector3[] getCorners() {
		return corners;
	}

	public Vector3 getNormal() {
		Vector3 diagonal = corners[3].cpy().sub(corners[1]);
		return corners[2].cpy().sub(corners[0]).crs(diagonal).nor();
	}

	/**
	 * World to the quad's plane frame: origin at the first corner, x along the first edge, z along
	 * the normal.
	 */
	public Matrix4 getRelativeTransform() {
		Vector3 z = getNormal();
		Vector3 x = corners[1].cpy().sub(corners[0]);
		x.mulAdd(z, -x.dot(z)).nor();
		Vector3 y = z.cpy().crs(x);
		return new Matrix4().set(x, y, z, Vector3.Zero).translate(-corners[0].x, -corners[0].y, -corners[0].z);
	}

	/** Whether p, in the quad's own space, lies on the quad (within a small tolerance of its plane). */
	public boolean hit(Vector3 p) {
		Matrix4 toPlane = getRelativeTransform();
		Vector3 local = p.cpy().mul(toPlane);
		if (Math.abs(local.z) > TOLERANCE)
			return false;
		for (int i = 0; i < 4; i++) {
			Vector3 a = corners[i].cpy().mul(toPlane), b = corners[(i + 1) % 4].cpy().mul(toPlane);
			if ((b.x - a.x) * (local.y - a.y) - (b.y - a.y) * (local.x - a.x) < 0)
				return false;
		}
		return true;
	}

	public Model createModel(Material material) {
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		builder.part("quad", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal, material)
				.rect(corners[0], corners[1], corners[2], corners[3], getNormal());
		return builder.end();
	}
}
