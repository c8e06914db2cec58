/*
 * Reads the mould list from moulds.xml in the conf folder through the shared XML mapper on the
 * first getAll, then returns that same list on every later call. getById searches that list.
 */
package com.gardaria.supercad.repos;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Optional;

import com.gardaria.supercad.model.Mould;

import dressing.config.WorkspaceConfiguration;
import dressing.model.persistence.mappers.MapperProvider;

/**
 * The mould library, read once from conf/moulds.xml.
 */
public class FileSystemMouldRepository implements IMouldRepository {
	private List<Mould> moulds;

	@SuppressWarnings("unchecked")
	@Override
	public synchronized List<Mould> getAll() {
		// getAll is synchronized, so callers who arrive at the same time read the file only once.
		// If the read fails, it throws before the assignment, so the field stays null and the next
		// call tries the file again.
		if (moulds == null)
			try {
				moulds = MapperProvider.getXmlMapper().fromXml(new File(WorkspaceConfiguration.getDefaultConfDir(), "moulds.xml"), List.class);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		return moulds;
	}

	@Override
	public Optional<Mould> getById(String id) {
		// This returns the first mould whose id equals the one given.
		return getAll().stream().filter(m -> m.getId().equals(id)).findFirst();
	}
}
