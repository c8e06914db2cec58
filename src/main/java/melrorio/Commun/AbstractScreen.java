package melrorio.Commun;

import com.badlogic.gdx.Screen;

/**
 * A screen of the game that draws the actors of its controller.
 */
public abstract class AbstractScreen implements Screen {
	/**
	 * A wildcard because each screen draws its own actor type.
	 */
	public abstract ScreenController<?> getController();
}
