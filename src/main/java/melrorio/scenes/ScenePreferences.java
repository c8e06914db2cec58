package melrorio.scenes;

/**
 * The user's scene settings: wall height and door handles (type and offset from the door edge),
 * in metres.
 */
public class ScenePreferences {
	public enum HandleType {
		NONE, BAR, KNOB
	}

	/**
	 * Defaults: 2.5 m walls and bar handles 0.05 m (50 mm) in from the door's right edge.
	 */
	private float wallHeight = 2.5f;
	private HandleType handleType = HandleType.BAR;
	private float handleOffset = 0.05f;

	public float getWallHeight() {
		return wallHeight;
	}

	public void setWallHeight(float wallHeight) {
		this.wallHeight = wallHeight;
	}

	public HandleType getHandleType() {
		return handleType;
	}

	public void setHandleType(HandleType handleType) {
		this.handleType = handleType;
	}

	public float getHandleOffset() {
		return handleOffset;
	}

	public void setHandleOffset(float handleOffset) {
		this.handleOffset = handleOffset;
	}
}
