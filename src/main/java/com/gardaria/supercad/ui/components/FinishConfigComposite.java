/*
 * Shows a material's five values in text fields and writes valid edits into a private copy.
 * setMaterial copies the material it is given and fills the fields with the updating flag raised.
 * Each later change to a field runs edited, which parses all five fields through read. Only when
 * all five are numbers from 0 to 1 does it store them and notify listeners with a further copy.
 * apply and the events both hand out copies, so callers never hold the composite's own material.
 */
package com.gardaria.supercad.ui.components;

import com.badlogic.gdx.math.Vector3;

import melrorio.shaders.PbrMaterial;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a copy of a material: albedo red, green, blue, metalness and roughness, each 0 to 1. Each
 * valid edit fires a "material" property change with the edited copy.
 */
public class FinishConfigComposite extends Composite {
	/**
	 * The order must match both the values array in setMaterial and the indices in edited: red,
	 * green, blue, metalness, roughness.
	 */
	private static final String[] LABELS = { "Rouge", "Vert", "Bleu", "Métal", "Rugosité" };
	private final Text[] fields = new Text[LABELS.length];
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private PbrMaterial material;
	private boolean updating;

	public FinishConfigComposite(Composite parent, PbrMaterial material) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText("Finition");
		// This empty label fills the second column, so each caption and field pair starts on its
		// own row of the two-column grid.
		new Label(this, SWT.NONE);
		for (int i = 0; i < LABELS.length; i++) {
			new Label(this, SWT.NONE).setText(LABELS[i] + " :");
			fields[i] = new Text(this, SWT.BORDER);
			fields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			fields[i].addListener(SWT.Modify, e -> edited());
		}
		// This must come after the loop, because setMaterial writes into the fields.
		setMaterial(material);
	}

	public void setMaterial(PbrMaterial material) {
		// Working on a copy keeps edits away from the caller's material; the caller gets them only
		// through apply or an event.
		this.material = material.cpy();
		Vector3 albedo = this.material.getAlbedo();
		float[] values = { albedo.x, albedo.y, albedo.z, this.material.getMetalness(), this.material.getRoughness() };
		// setText fires Modify on each field. Without the flag, the first field's event would
		// parse the other fields while they still hold the old text, and would fire a change
		// partway through the fill.
		updating = true;
		for (int i = 0; i < values.length; i++)
			fields[i].setText(Float.toString(values[i]));
		updating = false;
	}

	private void edited() {
		float[] values = read();
		// read still runs while the flag is up, but its result is dropped.
		if (updating || values == null)
			return;
		material.setAlbedo(new Vector3(values[0], values[1], values[2]));
		material.setMetalness(values[3]);
		material.setRoughness(values[4]);
		// The old value is null, so PropertyChangeSupport always fires; it skips only when the old
		// and new values are equal and not null.
		pcs.firePropertyChange("material", null, apply());
	}

	/** The fields' values, or null when one is empty, not a number or outside 0 to 1. */
	private float[] read() {
		float[] values = new float[fields.length];
		try {
			for (int i = 0; i < fields.length; i++) {
				values[i] = Float.parseFloat(fields[i].getText().trim());
				// The negated test also rejects NaN, which fails both comparisons, so the text
				// "NaN" is refused like 1.5.
				if (!(values[i] >= 0 && values[i] <= 1))
					return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return values;
	}

	public boolean hasValidInput() {
		return read() != null;
	}

	public PbrMaterial apply() {
		return material.cpy();
	}

	public void addListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}
}
