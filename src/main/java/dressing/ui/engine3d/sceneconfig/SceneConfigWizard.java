/*
 * Edits the current scene's preferences in a one-page wizard. On finish it flags the scene for
 * refresh and saves the user preferences, showing an error dialog if saving fails.
 */
package dressing.ui.engine3d.sceneconfig;

import dressing.config.UserPreference;
import dressing.model.ProjectManager;
import dressing.ui.project.HandleConfigWizardPage;

import melrorio.scenes.ScenePreferences;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SceneConfigWizard extends Wizard {

    HandleConfigWizardPage wizardPage;

    ScenePreferences preferences;

    /**
     * The preferences are read once, when the wizard is built, so the page edits the scene that is
     * current at that moment.
     */
    public SceneConfigWizard() {
        setWindowTitle("Pr\u00e9ference de sc\u00e9ne");
        preferences = ProjectManager.getManager().getCurrentScene().getPreferences();
    }

    public void addPages() {
        wizardPage = new HandleConfigWizardPage("", ProjectManager.getManager().getCurrentScene().getPreferences());
        wizardPage.setPreferences(preferences);
        addPage(wizardPage);
    }

    /**
     * This always returns true, so the wizard closes even when saving fails. The scene is flagged
     * for refresh before the save is tried.
     */
    public boolean performFinish() {
        ProjectManager.instance.getCurrentScene().requireRefresh = true;

        try {
            UserPreference.getPreference().save();
        } catch (XMLStreamException | IOException e) {
            e.printStackTrace();
            // The dialog uses the active shell of the calling thread's display, so finishing must
            // happen on the SWT UI thread.
            Shell shell = Display.getCurrent().getActiveShell();
            MessageDialog.openError(shell, "Erreur", "Erreur lors de sauveguarde " + e.getMessage());
        }

        return true;
    }

}
