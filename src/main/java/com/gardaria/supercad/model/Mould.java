package com.gardaria.supercad.model;

import java.util.List;

import com.badlogic.gdx.math.Vector2;

import dressing.ui.engine3d.SceneTexture;

/**
 * A moulding profile of the mould library: its section (metres, in the plane of the cut) swept
 * along a path to make a Mold.
 */
public class Mould {
	private String id;
	private String name;
	private List<Vector2> profile;
	private SceneTexture texture;

	public String getId() {
		return id;
	}

	public List<Vector2> getProfile() {
		return profile;
	}

	public SceneTexture getTexture() {
		return texture;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id counts. A mould with a null id equals no mould, not even itself.
		return o instanceof Mould && id != null && id.equals(((Mould) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		// The name is what lists of moulds show.
		return name;
	}
}
