package melrorio.object3d;

import java.util.List;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * A swept volume with mitred corners: at a corner the section is stretched onto the bisector plane
 * of the two segments, which both end on it, so the corner is closed and sharp.
 */
public class SharpCornerSweptVolume extends SweptVolume {

	public SharpCornerSweptVolume(List<Vector2> section, List<Vector3> path) {
		super(section, path);
	}

	/** One ring at the corner, stretched onto the bisector plane of the two segments. */
	@Override
	protected void addCorner(List<Vector3[]> rings, int i) {
		Vector3 p = path.get(i), in = direction(i - 1);
		Vector3 bisector = in.cpy().add(direction(i)).nor();
		Vector3[] ring = ring(p, in);
		// Each point slides along the incoming direction by t = -(q - p)·bisector / (in·bisector),
		// which lands it on the bisector plane through the corner point p.
		for (Vector3 q : ring)
			q.mulAdd(in, -q.cpy().sub(p).dot(bisector) / in.dot(bisector));
		rings.add(ring);
	}
}
