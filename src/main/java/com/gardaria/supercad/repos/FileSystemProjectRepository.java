/*
 * Adapts the ProjectManager to the repository interface. getAll and getById go through its open
 * projects, and create saves through it. fetch first finds the folder that holds proj.xml, then
 * asks the manager to read that folder. Checked I/O and XML errors are rethrown as unchecked ones.
 */
package com.gardaria.supercad.repos;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.xml.stream.XMLStreamException;

import dressing.model.ProjectManager;
import dressing.model.SuperCadProject;

/**
 * The projects in the workspace's projects folder, read and saved by the ProjectManager.
 */
public class FileSystemProjectRepository implements IProjectRepository {
	@Override
	public List<SuperCadProject> getAll() {
		return ProjectManager.getManager().openProjects();
	}

	@Override
	public Optional<SuperCadProject> getById(UUID id) {
		// This scans the open projects on every call and returns the first one whose id matches.
		return getAll().stream().filter(p -> p.getId().equals(id)).findFirst();
	}

	@Override
	public SuperCadProject create(SuperCadProject project) {
		try {
			ProjectManager.getManager().saveProject(project, true, true);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
		return project;
	}

	@Override
	public Optional<SuperCadProject> fetch(URI uri) {
		File folder = new File(uri);
		// If the folder has no proj.xml, one single subfolder is taken as the project folder; that
		// subfolder's own proj.xml is not checked. No subfolders, several subfolders, or an
		// unreadable folder (listFiles gives null) all give an empty result.
		if (!new File(folder, "proj.xml").isFile()) {
			File[] subfolders = folder.listFiles(File::isDirectory);
			if (subfolders == null || subfolders.length != 1)
				return Optional.empty();
			folder = subfolders[0];
		}
		try {
			// Both a missing file and a null result from the manager give an empty Optional.
			return Optional.ofNullable(ProjectManager.getManager().readProjectfromDisk(folder.getPath()));
		} catch (FileNotFoundException e) {
			return Optional.empty();
		}
	}
}
