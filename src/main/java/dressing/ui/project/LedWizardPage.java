/*
 * When the wizard finishes, lays one 1 cm by 1 cm PlinthObject along each outline edge. Each one
 * is lifted to the chosen height and given one new bright, low-roughness material that all strips
 * of that pass share.
 */
package dressing.ui.project;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import geometry.CompoundObject;

import melrorio.object3d.PlinthObject;
import melrorio.shaders.PbrMaterial;

import org.eclipse.swt.widgets.Spinner;

/**
 * Builds an LED strip along the outline's edges: thin light boxes raised to the chosen elevation.
 */
public class LedWizardPage extends ObjectConfigPage {
	private static final float SECTION = 0.01f;
	private Spinner elevation;

	public LedWizardPage(CompoundObject geometry) {
		super("led", "Ruban LED", geometry);
	}

	@Override
	protected void createFields() {
		elevation = spinner("Élévation (m)", 1.4f);
	}

	@Override
	public void onHide() {
		// A new material is made on each finish and shared by every strip created in that pass.
		PbrMaterial light = new PbrMaterial();
		light.setName("LED");
		light.setAlbedo(new Vector3(1f, 1f, 0.85f));
		light.setRoughness(0.1f);
		for (Vector2[] edge : edges()) {
			PlinthObject led = new PlinthObject(edge[0], edge[1], SECTION, SECTION);
			led.setName("LED");
			// The spinner's millimetres become metres here, so the default 1400 places each strip
			// at y = 1.4.
			led.getRealWorldPosition().y = metres(elevation);
			led.setMaterial(light);
			add(led);
		}
	}
}
