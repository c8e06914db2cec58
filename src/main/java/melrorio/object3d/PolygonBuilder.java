package melrorio.object3d;

import java.util.List;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.BoxShapeBuilder;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.ShortArray;

import geometry.CompoundObject;

/**
 * Builds the simple solids of the scene: a floor outline extruded into a slab, and boxes.
 */
public class PolygonBuilder {
	static final int ATTRIBUTES = Usage.Position | Usage.Normal;

	public static Material defaultMaterial() {
		return new Material(ColorAttribute.createDiffuse(0.8f, 0.8f, 0.8f, 1));
	}

	/**
	 * The outline extruded into a slab in world coordinates, its bottom at the elevation, its top
	 * at elevation + 2 * halfThickness.
	 */
	public static Model createModel(CompoundObject outline, float halfThickness, float elevation) {
		List<Vector2> points = outline.getPoints();
		float[] xz = new float[points.size() * 2];
		float area = 0;
		for (int i = 0; i < points.size(); i++) {
			Vector2 p = points.get(i), q = points.get((i + 1) % points.size());
			xz[2 * i] = p.x;
			xz[2 * i + 1] = p.y;
			area += p.x * q.y - q.x * p.y;
		}
		float top = elevation + 2 * halfThickness, bottom = elevation;
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		MeshPartBuilder part = builder.part("slab", GL20.GL_TRIANGLES, ATTRIBUTES, defaultMaterial());
		ShortArray triangles = new EarClippingTriangulator().computeTriangles(xz);
		for (int i = 0; i < triangles.size; i += 3) {
			Vector2 a = points.get(triangles.get(i)), b = points.get(triangles.get(i + 1)), c = points.get(triangles.get(i + 2));
			face(part, Vector3.Y, at(a, top), at(b, top), at(c, top));
			face(part, new Vector3(0, -1, 0), at(a, bottom), at(b, bottom), at(c, bottom));
		}
		for (int i = 0; i < points.size(); i++) {
			Vector2 p = points.get(i), q = points.get((i + 1) % points.size());
			Vector3 normal = new Vector3(q.y - p.y, 0, p.x - q.x).scl(Math.signum(area)).nor();
			face(part, normal, at(p, bottom), at(q, bottom), at(q, top), at(p, top));
		}
		return builder.end();
	}

	private static Vector3 at(Vector2 p, float y) {
		return new Vector3(p.x, y, p.y);
	}

	public static Model createBox(Vector3 min, Vector3 max, Material material) {
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		BoxShapeBuilder.build(builder.part("box", GL20.GL_TRIANGLES, ATTRIBUTES, material), new BoundingBox(min, max));
		return builder.end();
	}

	/**
	 * A flat triangle or quad with the given normal, wound counter-clockwise around it (the
	 * corners are given in order around the face, either way).
	 */
	static void face(MeshPartBuilder part, Vector3 normal, Vector3... corners) {
		if (winding(corners).dot(normal) < 0)
			for (int i = 0, j = corners.length - 1; i < j; i++, j--) {
				Vector3 t = corners[i];
				corners[i] = corners[j];
				corners[j] = t;
			}
		VertexInfo[] v = new VertexInfo[corners.length];
		for (int i = 0; i < corners.length; i++)
			v[i] = new VertexInfo().setPos(corners[i]).setNor(normal);
		if (v.length == 3)
			part.triangle(v[0], v[1], v[2]);
		else
			part.rect(v[0], v[1], v[2], v[3]);
	}

	/** The face's area vector: the cross of its edges (triangle) or of its diagonals (quad). */
	static Vector3 winding(Vector3... c) {
		return c.length == 3 ? c[1].cpy().sub(c[0]).crs(c[2].x - c[0].x, c[2].y - c[0].y, c[2].z - c[0].z)
				: c[2].cpy().sub(c[0]).crs(c[3].x - c[1].x, c[3].y - c[1].y, c[3].z - c[1].z);
	}
}
