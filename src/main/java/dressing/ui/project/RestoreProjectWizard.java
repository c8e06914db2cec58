/*
 * Restores a project from a backup archive chosen on a RestoreProjectPage. performFinish clears a
 * fixed temporary folder, unarchives the backup into it, then imports and hydrates the project. It
 * copies the project into the current project object, keeping the current project directory, and
 * reloads the active screen's actors. An IOException shows an error dialog, and any failure
 * returns false, which keeps the wizard open.
 */
package dressing.ui.project;

import com.gardaria.supercad.services.IProjectService;

import dressing.config.WorkspaceConfiguration;
import dressing.io.FileUtils;
import dressing.model.ProjectManager;
import dressing.model.SuperCadProject;

import melrorio.Commun.AbstractScreen;
import melrorio.scenes.Scene;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;

public class RestoreProjectWizard extends Wizard {
	@Inject
	IEventBroker eventBroker;

	@Inject
	private IProjectService projectService;

	private RestoreProjectPage openPage;
	SuperCadProject project;

	public RestoreProjectWizard() {
		this.setWindowTitle("Restaurer un projet");
	}

	@Override
	public boolean performFinish() {
		File f = openPage.getBackupFile();
		Path extractionPath = Path.of(WorkspaceConfiguration.TMP_FOLDER, "tmp project");
		// The extraction folder is cleared first so files from an earlier restore are not mixed
		// into this import.
		FileUtils.deleteFile(extractionPath);

		try {
			projectService.unarchive(f, extractionPath);
		} catch (IOException e) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Erreur ouverture projet", e.getMessage());
			return false;
		}

		// An empty result returns false with no message, leaving the wizard open.
		Optional<SuperCadProject> imported = projectService.importProject(extractionPath.toUri());
		if (imported.isPresent()) {
			SuperCadProject project = imported.get();
			try {
				projectService.hydrateProject(project);
				// The directory is read before set() so the restored project keeps the folder of
				// the project currently open.
				String dir = ProjectManager.getManager().getCurrentProjectDirectory();
				project.setProjectDirectory(dir);
				ProjectManager.getManager().getCurrentProject().set(project);
				// The game's active screen is cast to AbstractScreen so reloadActors can run on
				// its controller after the project data has been replaced.
				AbstractScreen s = (AbstractScreen) Scene.game.getScreen();
				s.getController().reloadActors();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Erreur ouverture projet",
						e.getMessage());
				return false;
			}
		}
		return false;
	}

	@Override
	public void addPages() {
		project = ProjectManager.getManager().getCurrentProject();

		// The page is given the current project as it is when pages are added, before any restore
		// replaces its contents.
		openPage = new RestoreProjectPage(project);
		addPage(openPage);
	}

	@Override
	public boolean canFinish() {
		IWizardPage[] pages = getPages();
		for (IWizardPage page : pages) {
			if (!page.isPageComplete()) {
				return false;
			}
		}
		return true;
	}

}
