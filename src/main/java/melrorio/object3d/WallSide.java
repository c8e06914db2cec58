package melrorio.object3d;

/**
 * One face of a {@link Wall}: the world object of one of its fragments. It is not moved on its own.
 */
public class WallSide extends WorldObject {
	private final Wall wall;

	public WallSide(Wall wall) {
		// Kept so that deleting a side can delete the whole wall.
		this.wall = wall;
		setName(wall.getName());
		setMoveable(false);
	}

	public Wall getWall() {
		return wall;
	}
}
