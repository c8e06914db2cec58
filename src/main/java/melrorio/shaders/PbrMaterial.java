/*
 * Holds the physically based parameters of a scene texture and turns them into a libGDX Material
 * whose diffuse, specular and shininess attributes approximate them for Blinn-Phong shading. cpy
 * gives a copy with its own albedo vector, and equality compares the name and the three
 * parameters.
 */
package melrorio.shaders;

import java.util.Objects;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import dressing.ui.engine3d.SceneTexture;

/**
 * A physically based material: albedo colour (0..1 per channel), metalness and roughness.
 */
public class PbrMaterial extends SceneTexture {
	/**
	 * Held by reference: setAlbedo stores the given vector and getAlbedo returns it, so changes
	 * made through either show here; only cpy clones it.
	 */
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

	/**
	 * The libGDX material: Diffuse = albedo, Specular = the reflectance at normal incidence (0.04
	 * grey, towards the albedo with metalness), Shininess = the Blinn-Phong exponent of the roughness
	 * (2 / r^4 - 2, within 1..256).
	 */
	public Material toMaterial() {
		// The non-metal share of the 0.04 reflectance: metalness 0 gives 0.04 grey, metalness 1
		// gives 0 here and the full albedo in the specular below.
		float f0 = 0.04f * (1 - metalness);
		// The 0.01 floor keeps the division finite at roughness 0, where 2 / 0.0001 - 2 = 19998
		// clamps to 256; roughness 0.5 gives 2 / 0.0625 - 2 = 30, roughness 1 gives 0, clamped to
		// 1.
		float r2 = Math.max(roughness * roughness, 0.01f);
		return new Material(name == null ? "pbr" : name,
				ColorAttribute.createDiffuse(albedo.x, albedo.y, albedo.z, 1),
				ColorAttribute.createSpecular(f0 + albedo.x * metalness, f0 + albedo.y * metalness, f0 + albedo.z * metalness, 1),
				FloatAttribute.createShininess(MathUtils.clamp(2 / (r2 * r2) - 2, 1, 256)));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PbrMaterial))
			return false;
		PbrMaterial m = (PbrMaterial) o;
		// Category and preview path are not compared, so materials that differ only there are
		// equal; hashCode uses the same four fields.
		return Objects.equals(name, m.name) && albedo.equals(m.albedo) && metalness == m.metalness
				&& roughness == m.roughness;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, albedo, metalness, roughness);
	}
}
