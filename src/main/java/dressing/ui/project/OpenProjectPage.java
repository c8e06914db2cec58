/*
 * Lists the projects returned by the injected project service and remembers the first selected
 * one. The page is complete only while a project is selected; after that, getProject returns the
 * chosen project.
 */
package dressing.ui.project;

import com.gardaria.supercad.services.IProjectService;

import dressing.model.SuperCadProject;

import javax.inject.Inject;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Lists the stored projects; complete once one is chosen.
 */
public class OpenProjectPage extends WizardPage {
	/**
	 * Field-injected, and createControl calls it at once, so a page that was never injected fails
	 * there with a NullPointerException.
	 */
	@Inject
	private IProjectService projectService;
	private SuperCadProject project;

	public OpenProjectPage() {
		super("openProject");
		setTitle("Ouvrir un projet");
		setDescription("Choisissez un projet enregistré");
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		// MULTI: GTK selects a SINGLE list's first item when it gets the focus, before any choice.
		ListViewer viewer = new ListViewer(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		// No label provider is set, so each entry shows SuperCadProject.toString, which is the
		// project's name.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(projectService.getAll());
		viewer.addSelectionChangedListener(e -> {
			// With MULTI, more than one row can be selected, but only the first is kept; clearing
			// the selection gives null, which makes the page incomplete again.
			project = (SuperCadProject) ((IStructuredSelection) e.getSelection()).getFirstElement();
			setPageComplete(project != null);
		});
		setControl(viewer.getControl());
	}

	public SuperCadProject getProject() {
		return project;
	}
}
