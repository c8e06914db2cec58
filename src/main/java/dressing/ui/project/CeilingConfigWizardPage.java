/*
 * Reads a slab thickness and, when the wizard finishes on this page, builds a ceiling slab over
 * the outline and adds it to the current scene.
 */
package dressing.ui.project;

import dressing.model.ProjectManager;

import geometry.CompoundObject;

import melrorio.object3d.GeometryObject;

import org.eclipse.swt.widgets.Spinner;

/**
 * Builds a ceiling slab over the outline at the wall height of the scene preferences.
 */
public class CeilingConfigWizardPage extends ObjectConfigPage {
	private Spinner thickness;

	public CeilingConfigWizardPage(CompoundObject geometry) {
		super("ceiling", "Plafond", geometry);
	}

	@Override
	protected void createFields() {
		thickness = spinner("Épaisseur (m)", 0.02f);
	}

	@Override
	public void onHide() {
		// Read at finish time rather than at page creation, so the slab uses the wall height the
		// preferences hold at that moment.
		float height = ProjectManager.getManager().getCurrentScene().getPreferences().getWallHeight();
		GeometryObject ceiling = new GeometryObject(geometry, metres(thickness), height);
		ceiling.setName("Plafond");
		add(ceiling);
	}
}
