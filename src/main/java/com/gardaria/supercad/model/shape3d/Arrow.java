/*
 * Builds a libGDX model of an arrow along +Y. createModel puts a cylinder shaft and a cone head
 * into one mesh part, and moves each with its own vertex transform, so the shaft spans y = 0 to
 * length − headLength and the head spans from there to length. The constructor only stores the
 * sizes and the material for that call.
 */
package com.gardaria.supercad.model.shape3d;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.ConeShapeBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.CylinderShapeBuilder;
import com.badlogic.gdx.math.Matrix4;

/**
 * An arrow along +Y from the origin: a round shaft and a conical head ending at y = length.
 */
public class Arrow {
	private final float headRadius, headLength, length, shaftRadius;
	private final Material material;

	public Arrow(float headRadius, float headLength, float length, float shaftRadius, Material material) {
		this.headRadius = headRadius;
		this.headLength = headLength;
		this.length = length;
		this.shaftRadius = shaftRadius;
		this.material = material;
	}

	public Model createModel(int shaftDivisions, int headDivisions) {
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		MeshPartBuilder part = builder.part("arrow", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal, material);
		// The shaft gets what the head leaves: length 1 and headLength 0.2 give a 0.8 shaft.
		float shaft = length - headLength;
		// The shape builders centre each shape on the origin, so moving the cylinder up by half
		// its height puts its base at y = 0.
		part.setVertexTransform(new Matrix4().setToTranslation(0, shaft / 2, 0));
		// The builders take diameters, hence twice the radii.
		CylinderShapeBuilder.build(part, 2 * shaftRadius, shaft, 2 * shaftRadius, shaftDivisions);
		// This transform replaces the previous one rather than adding to it. Centring the cone at
		// shaft + headLength / 2 puts its base on the top of the shaft and its tip at y = length:
		// in the example the centre is at 0.9 and the tip at 1.
		part.setVertexTransform(new Matrix4().setToTranslation(0, shaft + headLength / 2, 0));
		ConeShapeBuilder.build(part, 2 * headRadius, headLength, 2 * headRadius, headDivisions);
		return builder.end();
	}
}
