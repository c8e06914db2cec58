package com.gardaria.supercad.repos;

import java.util.List;
import java.util.Optional;

import com.gardaria.supercad.model.Mould;

/**
 * Where the mould library is kept.
 */
public interface IMouldRepository {
	List<Mould> getAll();

	/**
	 * Empty when no mould has that id.
	 */
	Optional<Mould> getById(String id);
}
