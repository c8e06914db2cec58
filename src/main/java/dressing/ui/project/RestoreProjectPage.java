/*
 * Asks the project service, found through OSGIUtilities when the controls are built, for the
 * backup paths of this project's id. It lists them newest first with their modification time and
 * keeps the chosen file. The page is complete only while a backup is selected; getBackupFile then
 * returns that file for the caller to restore from.
 */
package dressing.ui.project;

import com.gardaria.supercad.services.IProjectService;

import dressing.model.SuperCadProject;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import supercad.eclipse.service.OSGIUtilities;

/**
 * Lists the backups of a project, newest first; complete once one is chosen.
 */
public class RestoreProjectPage extends WizardPage {
	private final SuperCadProject project;
	private File backupFile;

	public RestoreProjectPage(SuperCadProject project) {
		super("restoreProject");
		setTitle("Restaurer " + project.getName());
		setDescription("Choisissez une sauvegarde");
		setPageComplete(false);
		this.project = project;
	}

	@Override
	public void createControl(Composite parent) {
		// Sorted by File.lastModified in descending order; a path whose file no longer exists
		// reports 0 and so sorts last.
		List<File> backups = OSGIUtilities.getInstance().getService(IProjectService.class)
				.getProjectBackups(project.getId()).stream().map(Path::toFile)
				.sorted(Comparator.comparingLong(File::lastModified).reversed()).toList();
		// Day first with a 24-hour clock; one formatter serves every label of this viewer.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// MULTI: GTK selects a SINGLE list's first item when it gets the focus, before any choice.
		ListViewer viewer = new ListViewer(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				File file = (File) element;
				// Label: the formatted modification time, three spaces, then the file name.
				return format.format(new Date(file.lastModified())) + "   " + file.getName();
			}
		});
		viewer.setInput(backups);
		viewer.addSelectionChangedListener(e -> {
			// Only the first selected backup is kept; an emptied selection gives null and makes
			// the page incomplete again.
			backupFile = (File) ((IStructuredSelection) e.getSelection()).getFirstElement();
			setPageComplete(backupFile != null);
		});
		setControl(viewer.getControl());
	}

	public File getBackupFile() {
		return backupFile;
	}
}
