package com.gardaria.supercad.services;

import java.util.List;
import java.util.Optional;

/**
 * The basic operations of a service on entities of type T with ids of type ID.
 */
public interface CrudService<T, ID> {
	/**
	 * Empty when there is no entity of that id.
	 */
	Optional<T> getById(ID id);

	List<T> getAll();

	T create(T entity);

	T update(ID id, T entity);

	boolean deleteById(ID id);
}
