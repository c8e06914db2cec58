/*
 * Filters the materials of the registered PbrMaterial service down to one SceneTexture category,
 * looking the service up again on each call.
 */
package dressing.model;

import java.util.List;

import com.gardaria.supercad.services.IPbrMaterialService;

import dressing.ui.engine3d.SceneTexture;
import melrorio.shaders.PbrMaterial;
import supercad.eclipse.service.OSGIUtilities;

/**
 * Lists the materials of the material service.
 */
public class ModelProvider {

	public static List<PbrMaterial> getMaterialsByCategory(SceneTexture.CATEGORY category) {
		// The list keeps the service's order, so its first entry is the first matching material
		// that getAll gives, and Stream.toList makes it unmodifiable.
		return OSGIUtilities.getInstance().getService(IPbrMaterialService.class).getAll().stream()
				.filter(m -> m.getCategory() == category).toList();
	}
}
