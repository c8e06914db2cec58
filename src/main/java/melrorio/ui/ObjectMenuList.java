package melrorio.ui;

import java.util.List;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The 3D view's action menu: one button per action, stacked; clicking one closes the menu and runs
 * it. There is one menu, rebuilt for each request.
 */
public class ObjectMenuList extends Table {
	private static ObjectMenuList instance;

	/**
	 * This returns the one menu after rebuilding it. Any earlier copy is first detached and
	 * emptied, so only one is ever shown. The caller adds it to a stage.
	 */
	public static ObjectMenuList getInstance(List<ActionItem> actions) {
		if (instance == null)
			instance = new ObjectMenuList();
		instance.remove();
		instance.clearChildren();
		for (ActionItem item : actions) {
			TextButton button = new TextButton(item.getLabel(), InMemorySkinService.getInstance().getSkin());
			button.pad(2, 8, 2, 8);
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The menu is removed before running the action. An action that requests a new
					// menu rebuilds this same instance, and removing it afterwards would hide the
					// new one.
					instance.remove();
					item.getAction().run();
				}
			});
			instance.add(button).fillX().row();
		}
		// pack sizes the menu to its widest label; fillX gives every button that width.
		instance.pack();
		return instance;
	}
}
