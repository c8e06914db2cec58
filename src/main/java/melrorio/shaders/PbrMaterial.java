package melrorio.shaders;

import java.util.Objects;

import com.badlogic.gdx.math.Vector3;

import dressing.ui.engine3d.SceneTexture;

/**
 * A physically based material: albedo colour (0..1 per channel), metalness and roughness.
 */
public class PbrMaterial extends SceneTexture {
	private Vector3 albedo = new Vector3(0.8f, 0.8f, 0.8f);
	private float metalness;
	private float roughness = 0.5f;

	public Vector3 getAlbedo() {
		return albedo;
	}

	public void setAlbedo(Vector3 albedo) {
		this.albedo = albedo;
	}

	public float getMetalness() {
		return metalness;
	}

	public void setMetalness(float metalness) {
		this.metalness = metalness;
	}

	public float getRoughness() {
		return roughness;
	}

	public void setRoughness(float roughness) {
		this.roughness = roughness;
	}

	public PbrMaterial cpy() {
		PbrMaterial copy = new PbrMaterial();
		copy.name = name;
		copy.category = category;
		copy.previewPath = previewPath;
		copy.albedo = albedo.cpy();
		copy.metalness = metalness;
		copy.roughness = roughness;
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PbrMaterial))
			return false;
		PbrMaterial m = (PbrMaterial) o;
		return Objects.equals(name, m.name) && albedo.equals(m.albedo) && metalness == m.metalness
				&& roughness == m.roughness;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, albedo, metalness, roughness);
	}
}
