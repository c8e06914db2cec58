package dressing.config.ui;

import java.util.HashMap;

import com.badlogic.gdx.math.Vector3;

/**
 * Reads the details of a DISPLAY_ACTIONS_MENU event.
 */
public class ActionListManager {
	/** The menu location, in stage pixels, from the "x" and "y" entries. */
	public static Vector3 getLocationFromDetails(HashMap<String, Object> details) {
		// Any Number works for x and y. A missing entry throws NullPointerException.
		return new Vector3(((Number) details.get("x")).floatValue(), ((Number) details.get("y")).floatValue(), 0);
	}
}
