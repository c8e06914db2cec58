package dressing.model;

import com.badlogic.gdx.math.Vector3;

/**
 * A flat panel of a design: a box in millimetres in the element's own frame (x right, y up, z to
 * the front, origin at the back-bottom-left corner), cut from a sheet of its thickness.
 */
public class Piece2D extends DesignObject3D {
	private final Vector3 position;
	private final Vector3 size;
	private final String materialName;

	public Piece2D(String name, Vector3 position, Vector3 size, String materialName) {
		// A panel carries no design definition of its own.
		super(name, null);
		this.position = position;
		this.size = size;
		this.materialName = materialName;
	}

	public Vector3 getPosition() {
		return position;
	}

	public Vector3 getSize() {
		return size;
	}

	public String getMaterialName() {
		return materialName;
	}

	/**
	 * Thickness, length and width are the smallest, largest and middle sizes on any axis. For
	 * example, the back 564 x 684 x 18 gives 18, 684 and 564.
	 */
	public float getThickness() {
		return Math.min(size.x, Math.min(size.y, size.z));
	}

	public float getLength() {
		return Math.max(size.x, Math.max(size.y, size.z));
	}

	public float getWidth() {
		return size.x + size.y + size.z - getLength() - getThickness();
	}
}
