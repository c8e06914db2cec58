/*
 * Reads the material list from materials.xml in the conf folder through the shared XML mapper on
 * the first getAll, then returns that same list on every later call.
 */
package com.gardaria.supercad.repos;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import dressing.config.WorkspaceConfiguration;
import dressing.model.persistence.mappers.MapperProvider;
import melrorio.shaders.PbrMaterial;

/**
 * The material library, read once from conf/materials.xml.
 */
public class FileSystemPbrMaterialRepository implements IPbrMaterialRepository {
	private List<PbrMaterial> materials;

	@SuppressWarnings("unchecked")
	@Override
	public synchronized List<PbrMaterial> getAll() {
		// If the read fails, it throws before the assignment, so the field stays null and the next
		// call reads the file again.
		if (materials == null)
			try {
				materials = MapperProvider.getXmlMapper().fromXml(new File(WorkspaceConfiguration.getDefaultConfDir(), "materials.xml"), List.class);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		return materials;
	}
}
