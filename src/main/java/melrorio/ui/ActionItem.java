package melrorio.ui;

/**
 * An entry of the 3D view's action menu: its label and what it does.
 */
public class ActionItem {
	private final String label;
	/**
	 * Run on click, after the menu has been removed from its stage.
	 */
	private final Runnable action;

	public ActionItem(String label, Runnable action) {
		this.label = label;
		this.action = action;
	}

	public String getLabel() {
		return label;
	}

	public Runnable getAction() {
		return action;
	}
}
