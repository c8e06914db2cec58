package melrorio.screens.room;

/**
 * Flags that the room view must be rebuilt from the current scene.
 */
public class RoomController {
	/**
	 * Static, so there is one flag for every room view.
	 */
	public static boolean refresh;
}
