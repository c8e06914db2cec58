package geometry;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.math.Vector2;

/**
 * A closed outline on the floor: its points (x, z) in metres, the last joined to the first.
 */
public class CompoundObject {
	private final List<Vector2> points = new ArrayList<>();

	public CompoundObject(List<Vector2> points) {
		// Each point is copied, so later changes to the caller's vectors do not move the outline.
		for (Vector2 p : points)
			this.points.add(p.cpy());
	}

	public List<Vector2> getPoints() {
		// The live list: changes to it change the outline.
		return points;
	}

	public CompoundObject cpy() {
		return new CompoundObject(points);
	}
}
