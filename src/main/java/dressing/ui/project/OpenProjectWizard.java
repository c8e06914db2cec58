/*
 * Wizard that opens a stored project through a single injected OpenProjectPage. With no project
 * open, performFinish makes the page's project current, subscribes its scene to events, updates it
 * and cleans the scene manager. With a project already open, it only offers to save it and shows a
 * warning instead of switching projects.
 */
package dressing.ui.project;

import com.gardaria.supercad.services.IProjectService;

import dressing.model.ProjectManager;
import dressing.model.SuperCadProject;

import melrorio.scenes.SceneManager;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class OpenProjectWizard extends Wizard {
	@Inject
	private IEventBroker eventBroker;
	@Inject
	private IEclipseContext context;
	@Inject
	private IProjectService projectService;
	private OpenProjectPage openPage;
	SuperCadProject project;

	public OpenProjectWizard() {
		this.setWindowTitle("Ouvrir un projet");

	}

	@Override
	public boolean performFinish() {
		SuperCadProject currentProject = ProjectManager.getManager().getCurrentProject();
		if (currentProject != null) {
			// Button indices follow label order: 0 is Oui (save through projectService.create), 1
			// is Non, 2 is Annuler, which closes the wizard without the warning.
			int answer = MessageDialog.open(MessageDialog.QUESTION_WITH_CANCEL, null, "Confirmation",
					"Vous les vous enregistrer le projet courant", MessageDialog.NONE, "Oui", "Non", "Annuler");
			if (answer == 0) {
				projectService.create(currentProject);
			}
			if (answer == 2) {
				return true;
			}
			MessageDialog.openWarning(getShell(), "Un projet est déja ouvert",
					"Pour ouvrir un nouveau projet, sauvegauder le projet encours puis fermer SuperCad et ouvrir de nouveau");
			return true;
		}
		// Reached only with no current project; the scene is read after setCurrentProject so the
		// calls below act on the newly opened project's scene.
		project = openPage.getProject();

		ProjectManager.getManager().setCurrentProject(project, true);
		ProjectManager.getManager().getCurrentScene().subscriveToEvents();
		ProjectManager.getManager().getCurrentScene().update();

		SceneManager.instance.clean();
		return true;
	}

	@Override
	public void addPages() {
		project = ProjectManager.getManager().getCurrentProject();

		// Created through the Eclipse context so the page's own injected fields are filled.
		openPage = ContextInjectionFactory.make(OpenProjectPage.class, context);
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
