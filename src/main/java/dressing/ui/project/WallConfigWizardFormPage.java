/*
 * When the wizard finishes, builds one Wall along each outline edge, with the chosen height and
 * thickness.
 */
package dressing.ui.project;

import com.badlogic.gdx.math.Vector2;

import dressing.model.ProjectManager;

import geometry.CompoundObject;

import melrorio.object3d.Wall;

import org.eclipse.swt.widgets.Spinner;

/**
 * Builds walls along the outline's edges, of the chosen height and thickness.
 */
public class WallConfigWizardFormPage extends ObjectConfigPage {
	private Spinner height, thickness;

	public WallConfigWizardFormPage(CompoundObject geometry) {
		super("wall", "Murs", geometry);
	}

	@Override
	protected void createFields() {
		// The default height is the current scene's wall height when the controls are built; later
		// changes to the preferences do not update this spinner.
		height = spinner("Hauteur (m)", ProjectManager.getManager().getCurrentScene().getPreferences().getWallHeight());
		thickness = spinner("Épaisseur (m)", 0.1f);
	}

	@Override
	public void onHide() {
		for (Vector2[] edge : edges())
			add(new Wall(edge[0], edge[1], metres(height), metres(thickness)));
	}
}
