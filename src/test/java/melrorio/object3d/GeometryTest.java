/*
 * Checks the geometry behind picking and bounds: signed distances, faces and corners of rotated
 * boxes, hit tests on quads and tori, world bounds and distances of placed objects, and the
 * vertices of profiles swept round a bend. Tests that need meshes run through GdxTestSupport.onGl,
 * and the rest is plain maths.
 */
package melrorio.object3d;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.gardaria.supercad.model.shape3d.Torus;

import melrorio.fabs3d.Quad;
import melrorio.fabs3d.WoodCovering;
import melrorio.screens.ObjectEditor.ObjectSelector;
import supercad.GdxTestSupport;

class GeometryTest {
	private static final float E = 1e-4f;

	@Test
	void sdfIsNegativeInsideZeroOnAFacePositiveOutside() {
		Matrix4 t = new Matrix4().setToTranslation(5, 0, 0).rotate(Vector3.Y, 45);
		RotatedBoundingBox box = new RotatedBoundingBox(new BoundingBox(new Vector3(-1, -1, -1), new Vector3(1, 1, 1)), t);
		// rot applies only the rotation part of t, so axis is the box's local x direction in world
		// space with unit length.
		Vector3 axis = new Vector3(1, 0, 0).rot(t);
		// With a half-extent of 1, the centre is 1 inside, a point 1 along the axis lies on a
		// face, and a point 3 along it is 3 - 1 = 2 outside.
		assertEquals(-1, box.sdf(new Vector3(5, 0, 0)), E);
		assertEquals(0, box.sdf(new Vector3(5, 0, 0).mulAdd(axis, 1)), E);
		assertEquals(2, box.sdf(new Vector3(5, 0, 0).mulAdd(axis, 3)), E);
		// In each quad's relative frame the box centre lies at z = -1, one half-extent behind the
		// face, and the point one unit along the quad's normal must hit it.
		for (Quad q : box.getQuads()) {
			assertEquals(-1, new Vector3(5, 0, 0).mul(q.getRelativeTransform()).z, E);
			assertTrue(q.hit(new Vector3(5, 0, 0).mulAdd(q.getNormal(), 1)));
		}
	}

	@Test
	void aWallSideSeenFromNearlyAboveFacesWithItsBroadSide() {
		RotatedBoundingBox side = new RotatedBoundingBox(new BoundingBox(new Vector3(-2, 0, 3), new Vector3(2, 2.5f, 3.05f)), new Matrix4());
		// The slab spans z 3 to 3.05 and has its top at y 2.5; the eye is about 2.5 above the top
		// but only 0.03 in front of the +z side, and that broad side must still be the one chosen.
		assertEquals(1, ObjectSelector.facingQuad(side, new Vector3(2.19f, 5.03f, 3.08f)).getNormal().z, E);
	}

	@Test
	void cornersOfARotatedBox() {
		Matrix4 t = new Matrix4().setToTranslation(1, 0, 0).rotate(Vector3.Y, 90);
		// t rotates first and translates after: 90° about Y maps (x, y, z) to (z, y, -x), then x
		// gains 1, so (2, 0, 0) lands at (1, 0, -2) and (0, 0, 1) at (2, 0, 0).
		List<Vector3> corners = new RotatedBoundingBox(new BoundingBox(new Vector3(), new Vector3(2, 1, 1)), t).getCorners();
		assertEquals(8, corners.size());
		for (float y : new float[] { 0, 1 })
			for (Vector3 expected : new Vector3[] { new Vector3(1, y, 0), new Vector3(1, y, -2), new Vector3(2, y, 0), new Vector3(2, y, -2) })
				assertTrue(corners.stream().anyMatch(c -> c.epsilonEquals(expected, E)), expected.toString());
	}

	@Test
	void quadAndTorusHitInLocalSpace() {
		// A 0.1 by 0.1 quad in the y = 0 plane: a point 0.005 above it counts as a hit, while a
		// point 0.05 above it or 0.05 past its x edge does not.
		Quad quad = new Quad(new Vector3(0.2f, 0, 0.2f), new Vector3(0.2f, 0, 0.3f), new Vector3(0.3f, 0, 0.3f), new Vector3(0.3f, 0, 0.2f));
		assertTrue(quad.hit(new Vector3(0.25f, 0.005f, 0.25f)));
		assertFalse(quad.hit(new Vector3(0.25f, 0.05f, 0.25f)));
		assertFalse(quad.hit(new Vector3(0.35f, 0, 0.25f)));
		// Ring radius 0.6 and tube radius 0.01: points on the ring and on the tube surface hit,
		// while points inside the ring or 0.1 above it miss.
		Torus torus = new Torus(0.6f, 0.01f, null);
		assertTrue(torus.hit(new Vector3(0.6f, 0, 0)));
		assertTrue(torus.hit(new Vector3(0, 0.01f, -0.6f)));
		assertFalse(torus.hit(new Vector3(0.3f, 0, 0)));
		assertFalse(torus.hit(new Vector3(0.6f, 0.1f, 0)));
	}

	@Test
	void boundsOfRotatedObjectsAndDistance() {
		GdxTestSupport.onGl(() -> {
			PlinthObject plinth = new PlinthObject(new Vector2(2, 1), new Vector2(2, -1), 0.5f, 0.5f);
			plinth.prepareModel();
			Object3D object = new Object3D(plinth);
			object.updatePosition();
			Vector3[] bounds = object.getBounds();
			// The plinth runs along x = 2 between z = -1 and 1; its 0.5 cross-section spans x 1.75
			// to 2.25 round the line and y 0 to 0.5.
			assertTrue(bounds[0].epsilonEquals(1.75f, 0, -1, E) && bounds[1].epsilonEquals(2.25f, 0.5f, 1, E), bounds[0] + " " + bounds[1]);

			Wall wall = new Wall(new Vector2(0, 0), new Vector2(4, 0), 2.5f, 0.1f);
			wall.buildFragments();
			// inf() sets min to +infinity and max to -infinity, so the first ext takes the first
			// fragment's corner as it is.
			BoundingBox all = new BoundingBox().inf();
			for (Object3D fragment : wall.get3DObjects())
				all.ext(fragment.getBounds()[0]).ext(fragment.getBounds()[1]);
			assertTrue(all.min.epsilonEquals(0, 0, -0.05f, E) && all.max.epsilonEquals(4, 2.5f, 0.05f, E), all.toString());

			Object3D a = cube(0, 0), b = cube(2, 45), c = cube(0.9f, 0);
			// b, turned 45°, reaches back to 2 - √0.5 ≈ 1.293 while a ends at 0.5, which gives 1.5
			// - √0.5 ≈ 0.793; c overlaps a, so their distance is 0.
			assertEquals(1.5f - (float) Math.sqrt(0.5), a.dst(b), 1e-3f);
			assertEquals(0, a.dst(c), E);
		});
	}

	private static Object3D cube(float x, float rotation) {
		WoodCovering covering = new WoodCovering();
		covering.getRealWorldDimension().set(1, 1, 1);
		covering.setRealWorldPosition(new Vector3(x, 0, 0));
		covering.setRotation(rotation);
		covering.createModel();
		Object3D object = new Object3D(covering);
		object.updatePosition();
		return object;
	}

	@Test
	void lShapedSweepHasAMitredOrARoundedCorner() {
		List<Vector2> square = List.of(new Vector2(-0.1f, -0.1f), new Vector2(0.1f, -0.1f), new Vector2(0.1f, 0.1f), new Vector2(-0.1f, 0.1f));
		List<Vector3> path = List.of(new Vector3(0, 0, 0), new Vector3(1, 0, 0), new Vector3(1, 0, 1));
		Vector3 corner = new Vector3(1, 0, 0), sharpOuter = new Vector3(1.1f, 0.1f, -0.1f);

		List<Vector3> sharp = vertices(new SharpCornerSweptVolume(square, path));
		// The mitred corner puts the outer point (1.1, 0.1, -0.1) in at least two vertices and the
		// inner one at (0.9, 0.1, 0.1), and nothing lies past x = 1.1 or z = -0.1.
		assertTrue(sharp.stream().filter(v -> v.epsilonEquals(sharpOuter, E)).count() >= 2);
		assertTrue(sharp.stream().anyMatch(v -> v.epsilonEquals(0.9f, 0.1f, 0.1f, E)));
		assertTrue(sharp.stream().allMatch(v -> v.x < 1.1f + E && v.z > -0.1f - E));

		List<Vector3> smooth = vertices(new SweptVolume(square, path));
		// The rounded corner puts vertices on an arc round the bend: at 45° this is (1 + d, 0.1,
		// -d) with d ≈ 0.0707, √0.02 ≈ 0.141 from the corner, and that distance bounds every
		// vertex in the outer quadrant.
		float d = 0.1f / (float) Math.sqrt(2);
		assertTrue(smooth.stream().anyMatch(v -> v.epsilonEquals(1 + d, 0.1f, -d, E)));
		assertTrue(smooth.stream().filter(v -> v.x > 1 + E && v.z < -E).allMatch(v -> v.dst(corner) < 0.1f * Math.sqrt(2) + E));
		assertTrue(smooth.stream().noneMatch(v -> v.epsilonEquals(sharpOuter, E)));
	}

	private static List<Vector3> vertices(SweptVolume volume) {
		return GdxTestSupport.onGl(() -> {
			Model model = volume.buildModel();
			Mesh mesh = model.meshes.first();
			// Vertex size is in bytes, so dividing by 4 gives the floats per vertex; the first
			// three floats of each vertex are read as its position.
			int size = mesh.getVertexSize() / 4;
			float[] v = mesh.getVertices(new float[mesh.getNumVertices() * size]);
			List<Vector3> out = new ArrayList<>();
			for (int i = 0; i < v.length; i += size)
				out.add(new Vector3(v[i], v[i + 1], v[i + 2]));
			model.dispose();
			return out;
		});
	}
}
