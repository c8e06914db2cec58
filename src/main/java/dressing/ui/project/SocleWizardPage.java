/*
 * When the wizard finishes, builds one PlinthObject along each outline edge, with height and depth
 * from the spinners (10 cm and 2 cm by default).
 */
package dressing.ui.project;

import com.badlogic.gdx.math.Vector2;

import geometry.CompoundObject;

import melrorio.object3d.PlinthObject;

import org.eclipse.swt.widgets.Spinner;

/**
 * Builds plinths along the outline's edges, of the chosen height and depth.
 */
public class SocleWizardPage extends ObjectConfigPage {
	private Spinner height, depth;

	public SocleWizardPage(CompoundObject geometry) {
		super("plinth", "Socles", geometry);
	}

	@Override
	protected void createFields() {
		height = spinner("Hauteur (m)", 0.1f);
		depth = spinner("Profondeur (m)", 0.02f);
	}

	@Override
	public void onHide() {
		// edges() has already dropped closing edges whose two points coincide, so no zero-length
		// plinth is built.
		for (Vector2[] edge : edges())
			add(new PlinthObject(edge[0], edge[1], metres(height), metres(depth)));
	}
}
