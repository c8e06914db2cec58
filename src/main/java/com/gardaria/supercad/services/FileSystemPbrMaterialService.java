/*
 * Runs as the OSGi component behind IPbrMaterialService, with the material repository injected by
 * the framework through the @Reference field. Listing materials goes straight through to that
 * repository's getAll.
 */
package com.gardaria.supercad.services;

import com.gardaria.supercad.repos.IPbrMaterialRepository;

import melrorio.shaders.PbrMaterial;

import java.util.List;
import java.util.Optional;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(service = IPbrMaterialService.class)
public class FileSystemPbrMaterialService implements IPbrMaterialService {
	/**
	 * Declarative Services sets this field before the component is activated, which is why the
	 * public no-argument constructor is all the class needs.
	 */
	@Reference
	private IPbrMaterialRepository pbrMaterialRepository;
	
	public FileSystemPbrMaterialService() {}

	@Override
	public Optional<PbrMaterial> getById(String id) {
		return Optional.empty();
	}

	@Override
	public List<PbrMaterial> getAll() {
		return pbrMaterialRepository.getAll();
	}

	@Override
	public PbrMaterial create(PbrMaterial entity) {
		return null;
	}

	@Override
	public PbrMaterial update(String id, PbrMaterial entity) {
		return null;
	}

	@Override
	public boolean deleteById(String id) {
		return false;
	}
	
}
