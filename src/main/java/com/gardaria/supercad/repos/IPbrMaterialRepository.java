package com.gardaria.supercad.repos;

import java.util.List;

import melrorio.shaders.PbrMaterial;

/**
 * Where the material library is kept.
 */
public interface IPbrMaterialRepository {
	/**
	 * Every material of the library, in the order kept.
	 */
	List<PbrMaterial> getAll();
}
