package com.gardaria.supercad.repos;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import dressing.model.SuperCadProject;

/**
 * Where projects are kept.
 */
public interface IProjectRepository {
	List<SuperCadProject> getAll();

	/**
	 * Empty when no project has that id.
	 */
	Optional<SuperCadProject> getById(UUID id);

	/** Saves the project and returns it. */
	SuperCadProject create(SuperCadProject project);

	/** The project in the folder at that URI (the folder itself or its one subfolder). */
	Optional<SuperCadProject> fetch(URI uri);
}
