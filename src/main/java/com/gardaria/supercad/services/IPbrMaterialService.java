package com.gardaria.supercad.services;

import melrorio.shaders.PbrMaterial;

/**
 * Material service contract: CRUD over PbrMaterial, keyed by String ids.
 */
public interface IPbrMaterialService extends CrudService<PbrMaterial, String> {

}
