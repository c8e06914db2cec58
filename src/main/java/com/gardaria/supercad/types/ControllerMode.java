package com.gardaria.supercad.types;

/**
 * The tool of the 3D view.
 */
public enum ControllerMode {
	/**
	 * SELECTION is the mode the select button of the tool bar gives.
	 */
	SELECTION, MOVING, DRAWING
}
