package param;

/**
 * The kind of a mechanic design: a cabinet, a free 3D space, or a wardrobe.
 */
public enum PieceType {
	/**
	 * The values of MechanicDesign's type attribute, through the PieceType data type.
	 */
	CAISSON, SPACE3D, DRESSING
}
