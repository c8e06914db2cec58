package dressing.ui.util;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The wizard dialog of the project wizards opened from the Projet menu.
 */
public class OpenWizardDialog extends WizardDialog {
	/**
	 * Behaves as a plain WizardDialog; nothing shows until open() is called.
	 */
	public OpenWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
}
