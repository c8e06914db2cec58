/*
 * Builds a two-column form whose listeners write each change straight into the ScenePreferences
 * object it holds. There is no separate apply step, and nothing here undoes an edit if the wizard
 * is cancelled.
 */
package dressing.ui.project;

import melrorio.scenes.ScenePreferences;
import melrorio.scenes.ScenePreferences.HandleType;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Edits the scene preferences in place: wall height, door handle type and handle offset.
 */
public class HandleConfigWizardPage extends WizardPage {
	/**
	 * Indexed by HandleType ordinal in both directions, so it needs the same number of entries in
	 * the same order as the enum.
	 */
	private static final String[] TYPE_LABELS = { "Aucune", "Barre", "Bouton" };
	private ScenePreferences preferences;

	public HandleConfigWizardPage(String pageName, ScenePreferences preferences) {
		super(pageName);
		setTitle("Préférences de la scène");
		setDescription("Hauteur des murs et poignées des portes");
		this.preferences = preferences;
	}

	/**
	 * The listeners read this field on every change, so after a swap the existing controls write
	 * into the new object while still showing the old object's values.
	 */
	public void setPreferences(ScenePreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		Spinner wallHeight = ObjectConfigPage.spinner(composite, "Hauteur des murs (m)", preferences.getWallHeight());
		// The spinner shows three decimals, so its selection is in millimetres: 2500 becomes 2.5
		// m.
		wallHeight.addListener(SWT.Modify, e -> preferences.setWallHeight(wallHeight.getSelection() / 1000f));

		new Label(composite, SWT.NONE).setText("Poignées");
		Combo type = new Combo(composite, SWT.READ_ONLY);
		type.setItems(TYPE_LABELS);
		type.select(preferences.getHandleType().ordinal());
		// The combo's index is mapped straight back to the HandleType of the same ordinal.
		type.addListener(SWT.Selection, e -> preferences.setHandleType(HandleType.values()[type.getSelectionIndex()]));

		Spinner offset = ObjectConfigPage.spinner(composite, "Décalage des poignées (m)", preferences.getHandleOffset());
		offset.addListener(SWT.Modify, e -> preferences.setHandleOffset(offset.getSelection() / 1000f));

		setControl(composite);
	}
}
