/*
 * Holds a design's name and its MechanicDesign definition, plus a list of child pieces that
 * callers fill through the getter. Each piece is itself a DesignObject3D.
 */
package dressing.model;

import java.util.ArrayList;
import java.util.List;

import param.MechanicDesign;

/**
 * A built design: its definition and the pieces it is made of.
 */
public class DesignObject3D {
	private final String name;
	private final MechanicDesign definition;
	private final List<DesignObject3D> listPieces = new ArrayList<>();

	public DesignObject3D(String name, MechanicDesign definition) {
		this.name = name;
		this.definition = definition;
	}

	public String getName() {
		return name;
	}

	public MechanicDesign getMechanicDesignDefinition() {
		return definition;
	}

	/**
	 * The list itself is returned, so adding to it changes this object.
	 */
	public List<DesignObject3D> getListPieces() {
		return listPieces;
	}
}
