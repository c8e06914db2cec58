package dressing.mathutils;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * A Vector3 with a w component; mul treats it as a 4-vector, so w = 0 makes it a direction that
 * a matrix's translation does not move.
 */
public class Vector4 extends Vector3 {
	public float w;

	public Vector4(float x, float y, float z, float w) {
		super(x, y, z);
		this.w = w;
	}

	public Vector4(Vector3 v, float w) {
		this(v.x, v.y, v.z, w);
	}

	public Vector4(Vector2 v, float z, float w) {
		this(v.x, v.y, z, w);
	}

	@Override
	public Vector4 mul(Matrix4 matrix) {
		float[] m = matrix.val;
		// Matrix4.val is column major, with M03 as the x translation. Translation (5,0,0) takes
		// (1,2,3,1) to (6,2,3,1) and leaves (1,2,3,0) as it is. The result is not divided by w.
		float nx = x * m[Matrix4.M00] + y * m[Matrix4.M01] + z * m[Matrix4.M02] + w * m[Matrix4.M03];
		float ny = x * m[Matrix4.M10] + y * m[Matrix4.M11] + z * m[Matrix4.M12] + w * m[Matrix4.M13];
		float nz = x * m[Matrix4.M20] + y * m[Matrix4.M21] + z * m[Matrix4.M22] + w * m[Matrix4.M23];
		float nw = x * m[Matrix4.M30] + y * m[Matrix4.M31] + z * m[Matrix4.M32] + w * m[Matrix4.M33];
		set(nx, ny, nz);
		w = nw;
		return this;
	}
}
