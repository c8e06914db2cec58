package dressing.ui.project;

import geometry.CompoundObject;

import melrorio.object3d.GeometryObject;

import org.eclipse.swt.widgets.Spinner;

/**
 * Builds a floor slab over the outline, its top at the floor level.
 */
public class FloorConfigWizardFormPage extends ObjectConfigPage {
	private Spinner thickness;

	public FloorConfigWizardFormPage(CompoundObject geometry) {
		super("floor", "Sol", geometry);
	}

	@Override
	protected void createFields() {
		// Defaults to 0.02 m.
		thickness = spinner("Épaisseur (m)", 0.02f);
	}

	@Override
	public void onHide() {
		// The elevation is minus the thickness, so a 0.02 m slab spans -0.02 to 0 with its top at
		// floor level.
		GeometryObject floor = new GeometryObject(geometry, metres(thickness), -metres(thickness));
		floor.setName("Sol");
		add(floor);
	}
}
