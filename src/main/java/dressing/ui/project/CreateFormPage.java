/*
 * Shows a three-column grid with one push button per TYPES row; a press delivers CREATE_OBJECT_CMD
 * with that row's key through the event driver. Moving to another page is left to whatever
 * receives that event, because this page is never marked complete.
 */
package dressing.ui.project;

import dressing.events.EventDriver;

import melrorio.scenes.SceneEvent;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * First page of the "Créer un objet" wizard: one button per object type, each delivering
 * CREATE_OBJECT_CMD with the type's key. It is never complete.
 */
public class CreateFormPage extends WizardPage {
	/**
	 * Each row is {key sent with the event, button label}; the key is the only thing a listener
	 * receives.
	 */
	private static final String[][] TYPES = { { "WALL", "Murs" }, { "FLOOR", "Sol" },
			{ "MARBLE", "Plan de travail en marbre" }, { "PLINTH", "Socles" }, { "CEILING", "Plafond" },
			{ "LED", "Ruban LED" } };

	public CreateFormPage() {
		super("createForm");
		setTitle("Créer un objet");
		setDescription("Choisissez le type d'objet à créer sur le contour");
		// Stays false for the page's whole life, so the wizard never offers Next or Finish from
		// it.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayout(new GridLayout(3, true));
		for (String[] type : TYPES) {
			Button button = new Button(buttons, SWT.PUSH);
			button.setText(type[1]);
			button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			button.addListener(SWT.Selection,
					e -> EventDriver.getDriver().deliverEvent(SceneEvent.CREATE_OBJECT_CMD, type[0]));
		}
		setControl(buttons);
	}
}
