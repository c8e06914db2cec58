/*
 * Opens a resizable modal dialog that configures a Mold built from a 2D path and its transform,
 * and on finish creates that mold and adds it to the current scene. The constructor builds the
 * mold before create() builds the shell, so createContents and createDialogArea can hand it to
 * MoldConfigComposite. The composite's listener drives the OK button's enabled state through
 * setTermination, and OK applies the composite's settings before closing.
 */
package com.gardaria.supercad.ui.dialogs;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.gardaria.supercad.ui.components.MoldConfigComposite;

import dressing.model.ProjectManager;

import melrorio.object3d.Mold;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class MoldCreationWindow extends Dialog {
	
	private List<Vector2> path;
	private Composite container;
	private MoldConfigComposite moldConfigComposite;
	private Mold mold;
	
	/**
	 * The shell and all widgets are built here via create(), so they already exist once the
	 * constructor returns.
	 */
	public MoldCreationWindow(Shell parentShell, List<Vector2> path, Matrix4 transform) {		
		super(parentShell);
		setShellStyle(SWT.BORDER | SWT.RESIZE | SWT.CLOSE | SWT.TITLE);
		setBlockOnOpen(true);
		
		this.path = path;
		// Must come before create(), because createDialogArea passes mold to the composite.
		createMold(transform);
		create();
		constrainShellSize();
	}
	
	private void createMold(Matrix4 transform) {
		mold = new Mold(null, path);
		mold.setPathTransform(transform);
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// container is made in createContents just before this call, so this override depends on
		// being reached through that method.
		container.setLayout(new GridLayout(1, false));
		// Finish step given to the composite: it creates the mold, then adds it as an actor of the
		// current scene.
		Runnable onFinish = () -> {
			mold.create();
			ProjectManager.getManager().getCurrentScene().addActor(mold, true);
		};
		moldConfigComposite = new MoldConfigComposite(container, mold, onFinish, false);
		moldConfigComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		ControlAdapter adaptor = new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Keeps container filling the shell's client area on every resize, so the dialog
				// area and button bar follow the window size.
				Rectangle area = getShell().getClientArea();
				container.setBounds(area);
			}
		};
		
		parent.getShell().addControlListener(adaptor);
		moldConfigComposite.addControlListener(adaptor);

		// Rechecks the OK button whenever the composite reports a change.
		moldConfigComposite.addListener(e -> setTermination());
		getShell().addControlListener(adaptor);
		return moldConfigComposite;
	}

	
	public void setTermination(){
		// getButton(OK) is null until createButtonBar runs, so earlier calls from the composite's
		// listener skip the button; createContents calls this again once the bar exists.
		boolean enabled = moldConfigComposite.hasValidInput();
		Button okBtn = getButton(OK);
		if (okBtn != null) 
			okBtn.setEnabled(enabled);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The dialog area and the button bar are both children of this one composite, stacked by
		// the single-column grid set in createDialogArea.
		container = new Composite(parent, 4);
		// Filled by the shell's layout at once, so the button bar stays below the dialog area.
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		applyDialogFont(container);
		initializeDialogUnits(container);
		dialogArea = createDialogArea(container);
		buttonBar = createButtonBar(container);
		buttonBar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		setTermination();
		return container;
	}
	
	 @Override
	 protected boolean isResizable() {
		 return true;
	 }
	  
	 @Override
	 protected Point getInitialSize() {
		 // Width 480 and height 618 in pixels, before constrainShellSize fits it to the display.
		 return new Point(480, 618);
	 }
	 
	@Override
	protected void okPressed() {
		// The composite applies its settings before close() disposes the dialog's widgets.
		moldConfigComposite.apply();
		this.close();
	}

	/**
	 * Only delegates to the composite; nothing here closes the dialog.
	 */
	public void cancel() {
		moldConfigComposite.cancel();
	}

}
