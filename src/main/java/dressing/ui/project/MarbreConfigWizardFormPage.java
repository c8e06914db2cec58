/*
 * Builds one GeometryObject slab over the outline, using a thickness and an elevation that default
 * to 3 cm and 87 cm. It gives the slab the first MARBLE material that the material service lists.
 */
package dressing.ui.project;

import dressing.model.ModelProvider;
import dressing.ui.engine3d.SceneTexture;

import geometry.CompoundObject;

import melrorio.object3d.GeometryObject;
import melrorio.shaders.PbrMaterial;

import java.util.List;

import org.eclipse.swt.widgets.Spinner;

/**
 * Builds a marble worktop over the outline, of the chosen thickness and elevation, in the first
 * marble of the material library.
 */
public class MarbreConfigWizardFormPage extends ObjectConfigPage {
	private Spinner thickness, elevation;

	public MarbreConfigWizardFormPage(String pageName, CompoundObject geometry) {
		// The page name is "marble" followed by the argument, e.g. "marble" and "1" give
		// "marble1".
		super("marble" + pageName, "Plan de travail en marbre", geometry);
	}

	@Override
	protected void createFields() {
		thickness = spinner("Épaisseur (m)", 0.03f);
		elevation = spinner("Élévation (m)", 0.87f);
	}

	@Override
	public void onHide() {
		GeometryObject marble = new GeometryObject(geometry, metres(thickness), metres(elevation));
		marble.setName("Marbre");
		List<PbrMaterial> marbles = ModelProvider.getMaterialsByCategory(SceneTexture.CATEGORY.MARBLE);
		// With no marble material in the library, the slab keeps whatever material GeometryObject
		// starts with.
		if (!marbles.isEmpty())
			marble.setMaterial(marbles.get(0));
		add(marble);
	}
}
