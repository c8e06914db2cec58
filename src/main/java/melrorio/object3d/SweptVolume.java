package melrorio.object3d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.ShortArray;

import melrorio.shaders.PbrMaterial;

/**
 * A section swept along a path into a closed solid. The section's x runs along up x tangent and its
 * y along up (made perpendicular to the tangent). Corners are rounded: the section turns about the
 * corner point through frames every 15 degrees, the middle one along the averaged tangent.
 */
public class SweptVolume {
	protected final List<Vector2> section;
	protected final List<Vector3> path = new ArrayList<>();
	/** The direction the section's y follows; world Y unless set by the owner. */
	final Vector3 up = new Vector3(Vector3.Y);
	private Material material = PolygonBuilder.defaultMaterial();

	public SweptVolume(List<Vector2> section, List<Vector3> path) {
		this.section = new ArrayList<>(section);
		// Twice the signed area by the shoelace sum. A negative value means the section runs
		// clockwise, so it is reversed to always run counter-clockwise.
		float area = 0;
		for (int i = 0; i < section.size(); i++)
			area += section.get(i).crs(section.get((i + 1) % section.size()));
		if (area < 0)
			Collections.reverse(this.section);
		// A point within 1e-5 of the one kept before it (squared distance 1e-10) is dropped, so no
		// segment has zero length and direction() never normalises a zero vector.
		for (Vector3 p : path)
			if (this.path.isEmpty() || this.path.get(this.path.size() - 1).dst2(p) > 1e-10f)
				this.path.add(p.cpy());
	}

	public void setMaterial(PbrMaterial material) {
		this.material = material.toMaterial();
	}

	/** The solid; empty when the path has fewer than two points. */
	public Model buildModel() {
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		if (path.size() > 1)
			build(builder.part("swept", GL20.GL_TRIANGLES, PolygonBuilder.ATTRIBUTES, material));
		return builder.end();
	}

	private void build(MeshPartBuilder part) {
		List<Vector3[]> rings = rings();
		int n = section.size();
		for (int i = 0; i + 1 < rings.size(); i++)
			for (int j = 0; j < n; j++) {
				Vector3[] quad = { rings.get(i)[j], rings.get(i)[(j + 1) % n], rings.get(i + 1)[(j + 1) % n], rings.get(i + 1)[j] };
				Vector3 normal = PolygonBuilder.winding(quad).nor();
				// A quad whose corners collapse has a zero winding normal and is skipped. This
				// covers the two identical rings of a straight corner.
				if (!normal.isZero())
					PolygonBuilder.face(part, normal, quad);
			}
		float[] flat = new float[2 * n];
		for (int j = 0; j < n; j++) {
			flat[2 * j] = section.get(j).x;
			flat[2 * j + 1] = section.get(j).y;
		}
		ShortArray triangles = new EarClippingTriangulator().computeTriangles(flat);
		Vector3[] first = rings.get(0), last = rings.get(rings.size() - 1);
		// The start cap faces back along the first segment and the end cap forward along the last,
		// so both point out of the solid.
		Vector3 startNormal = direction(0).scl(-1), endNormal = direction(path.size() - 2);
		for (int i = 0; i < triangles.size; i += 3) {
			PolygonBuilder.face(part, startNormal, first[triangles.get(i)], first[triangles.get(i + 1)], first[triangles.get(i + 2)]);
			PolygonBuilder.face(part, endNormal, last[triangles.get(i)], last[triangles.get(i + 1)], last[triangles.get(i + 2)]);
		}
	}

	/** The section placed along the path, one ring of points per frame. */
	protected List<Vector3[]> rings() {
		List<Vector3[]> rings = new ArrayList<>();
		for (int i = 0; i < path.size(); i++) {
			if (i == 0 || i == path.size() - 1) {
				rings.add(ring(path.get(i), direction(i == 0 ? 0 : i - 1)));
				continue;
			}
			addCorner(rings, i);
		}
		return rings;
	}

	/** The rings at the inner path point i: the section turned round the corner in 15° steps. */
	protected void addCorner(List<Vector3[]> rings, int i) {
		Vector3 in = direction(i - 1), out = direction(i);
		float angle = (float) Math.acos(MathUtils.clamp(in.dot(out), -1, 1));
		// At least one step. A 90° corner gives ceil(90 / 15) = 6 steps and 7 rings; no turn gives
		// 1 step and 2 identical rings.
		int steps = Math.max(1, MathUtils.ceil(angle / (15 * MathUtils.degreesToRadians)));
		for (int s = 0; s <= steps; s++)
			rings.add(ring(path.get(i), in.cpy().slerp(out, (float) s / steps).nor()));
	}

	protected Vector3 direction(int segment) {
		return path.get(segment + 1).cpy().sub(path.get(segment)).nor();
	}

	/** The section at point p in the plane perpendicular to the tangent. */
	protected Vector3[] ring(Vector3 p, Vector3 tangent) {
		Vector3 side = up.cpy().crs(tangent);
		// When up is parallel to the tangent, their cross product vanishes, so world X stands in
		// for up.
		if (side.len2() < 1e-6f)
			side.set(Vector3.X).crs(tangent);
		side.nor();
		// Tangent and side are perpendicular unit vectors, so y is already unit length.
		Vector3 y = tangent.cpy().crs(side);
		Vector3[] ring = new Vector3[section.size()];
		for (int j = 0; j < ring.length; j++)
			ring[j] = p.cpy().mulAdd(side, section.get(j).x).mulAdd(y, section.get(j).y);
		return ring;
	}
}
