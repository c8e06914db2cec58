/*
 * Builds a torus mesh and tests points against the same shape. createModel walks a grid of
 * ringDivisions by tubeDivisions angle steps. For each grid index pair, vertex gives a position
 * and a normal: u is the angle around the Y axis and v the angle around the tube. Each grid cell
 * becomes one quad from four neighbouring grid vertices. hit checks the torus distance function
 * for a point already in the torus's own space.
 */
package com.gardaria.supercad.model.shape3d;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * A ring around the Y axis in the XZ plane: a tube of the minor radius around a circle of the
 * major radius.
 */
public class Torus {
	private static final float TOLERANCE = 0.02f;
	private final float majorRadius, minorRadius;
	private final Material material;

	public Torus(float majorRadius, float minorRadius, Material material) {
		this.majorRadius = majorRadius;
		this.minorRadius = minorRadius;
		this.material = material;
	}

	public Model createModel(int tubeDivisions, int ringDivisions) {
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		MeshPartBuilder part = builder.part("torus", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal, material);
		// Index ringDivisions or tubeDivisions gives the angle 2π, which is the same point as
		// angle 0, so the last quads close the ring without any special case.
		for (int i = 0; i < ringDivisions; i++)
			for (int j = 0; j < tubeDivisions; j++)
				part.rect(vertex(i, j, ringDivisions, tubeDivisions), vertex(i + 1, j, ringDivisions, tubeDivisions),
						vertex(i + 1, j + 1, ringDivisions, tubeDivisions), vertex(i, j + 1, ringDivisions, tubeDivisions));
		return builder.end();
	}

	private VertexInfo vertex(int ring, int tube, int ringDivisions, int tubeDivisions) {
		float u = MathUtils.PI2 * ring / ringDivisions, v = MathUtils.PI2 * tube / tubeDivisions;
		// The normal is the unit direction from the tube's centre circle to the surface. At v = 0
		// it lies flat in XZ and points away from the Y axis; at v = π/2 it points straight up.
		Vector3 normal = new Vector3(MathUtils.cos(v) * MathUtils.cos(u), MathUtils.sin(v), -MathUtils.cos(v) * MathUtils.sin(u));
		// This is the point of the centre circle at angle u. Adding minorRadius times the normal
		// to it lands on the tube's surface.
		Vector3 centre = new Vector3(MathUtils.cos(u), 0, -MathUtils.sin(u)).scl(majorRadius);
		return new VertexInfo().setPos(centre.mulAdd(normal, minorRadius)).setNor(normal);
	}

	/** Whether p, in the torus's own space, is on the ring (its distance function within a small tolerance). */
	public boolean hit(Vector3 p) {
		// This is the distance from p to the centre circle, measured in XZ; the next line combines
		// it with the height. For example, with major radius 1 and minor radius 0.1, p = (1.1, 0,
		// 0) gives radial 0.1, root 0.1 and result 0 ≤ 0.02, so it is a hit. Points inside the
		// tube give negative values, so they count as hits too.
		float radial = Vector3.len(p.x, 0, p.z) - majorRadius;
		return (float) Math.sqrt(radial * radial + p.y * p.y) - minorRadius <= TOLERANCE;
	}
}
