package melrorio.object3d;

import java.util.ArrayList;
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

	@Override
	protected List<Vector3[]> rings() {
		List<Vector3[]> rings = new ArrayList<>();
		for (int i = 0; i < path.size(); i++) {
			if (i == 0 || i == path.size() - 1) {
				rings.add(ring(path.get(i), direction(i == 0 ? 0 : i - 1)));
				continue;
			}
			Vector3 p = path.get(i), in = direction(i - 1);
			Vector3 bisector = in.cpy().add(direction(i)).nor();
			Vector3[] ring = ring(p, in);
			for (Vector3 q : ring)
				q.mulAdd(in, -q.cpy().sub(p).dot(bisector) / in.dot(bisector));
			rings.add(ring);
		}
		return rings;
	}
}
