package dressing.ui.shapedrawer;

/**
 * A wizard page that is told when it is shown and when the wizard finishes on it.
 */
public interface FinalPage {
	void onDisplay();

	/**
	 * ObjectConfigPage adds its objects to the scene here, so each call adds them again.
	 */
	void onHide();
}
