package com.gardaria.supercad.services;

import dressing.model.SuperCadProject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * CRUD service for projects keyed by UUID, plus loading, zip extraction, import/export and backup
 * lookup.
 */
public interface IProjectService extends CrudService<SuperCadProject, UUID>{
	void hydrateProject(SuperCadProject project) throws IOException;
	void archive(SuperCadProject project);
	/**
	 * Extracts the zip into out, creating the directory if needed; entries resolving outside it
	 * are skipped. A zip that cannot be read or written out throws.
	 */
	void unarchive(File zipFile, Path out) throws IOException;
	void export(SuperCadProject project, URI path);
	Optional<SuperCadProject> importProject(URI uri);
	void backup(SuperCadProject project);
	List<Path> getProjectBackups(UUID id);
}
