package dressing.ui;

import org.eclipse.swt.widgets.ProgressBar;

/** Drives the main window's progress bar, which the start registers. */
public class ProgressBarMonitor {
	/**
	 * One bar for the whole program, null until the start registers it.
	 */
	private static ProgressBar progressBar;

	public static void setProgressBar(ProgressBar progressBar) {
		ProgressBarMonitor.progressBar = progressBar;
	}

	/** Sets the bar to n tasks, none done; nothing when there is no window. */
	public static void setTasks(int n) {
		// Skips a closed window, because SWT throws on a disposed widget. Call on the UI thread.
		if (progressBar == null || progressBar.isDisposed())
			return;
		progressBar.setMaximum(n);
		progressBar.setSelection(0);
	}
}
