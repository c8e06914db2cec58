/*
 * SWT panel that edits a Mold's mould, finish material, elevation and edge sharpness. Each control
 * writes straight to the mold and then calls changed(), which rebuilds the mold and compares it
 * with the values captured at construction. When anything differs, changed() notifies this panel's
 * property listeners and delivers an OBJECT_CHANGED event. cancel writes the captured values back
 * and rebuilds, and apply only runs the onFinish callback. The mould repository must be injected
 * before the controls are built, because the combo's contents and bind both come from it.
 */
package com.gardaria.supercad.ui.components;

import com.gardaria.supercad.model.Mould;
import com.gardaria.supercad.repos.IMouldRepository;

import dressing.events.Event;
import dressing.events.EventDriver;
import dressing.ui.engine3d.SceneTexture;

import melrorio.object3d.Mold;
import melrorio.scenes.SceneEvent;
import melrorio.shaders.PbrMaterial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import supercad.eclipse.service.OSGIUtilities;

public class MoldConfigComposite extends Composite {
	/**
	 * Edited in place: by the time apply runs, the mold already holds every change the user made.
	 */
	private final Mold mold;
	
	/**
	 * These four fields are captured once by saveInitialValues. changed() compares against them
	 * and cancel() restores them.
	 */
	private Mould initialMould;
	private PbrMaterial initialMtl;
	private float initialElevation;
	private boolean initialSharp;

	/**
	 * The mould currently chosen in the combo. hasValidInput requires it to be non-null, and
	 * onMoldChange uses it to ignore a reselection of the same mould.
	 */
	private Mould tmpMould;
	
	private PbrMaterial material;
	private float elevation;
	private boolean sharp;
	
	private IMouldRepository mouldRepo;
	private ComboViewer comboViewer;
	private FinishConfigComposite finishCmp;
	private Label imgLbl;
	private Spinner spnElevation;
	private Button btnSmooth;
	private Button btnSharp;
	
	private Runnable onFinish;
	private PropertyChangeSupport pcs;
	
	public MoldConfigComposite(Composite parent, Mold mold, Runnable onFinish, boolean displayButton) {
		super(parent, SWT.NONE);
		// This has to come before createControl, which reads mouldRepo to fill the combo and again
		// in bind.
		OSGIUtilities.getInstance().injetcService(this, "mouldRepo");
		pcs = new PropertyChangeSupport(this);
		this.mold = mold;
		this.onFinish = onFinish;
		// When the mold has no material, the finish panel starts from a new PbrMaterial.
		if(mold.getMaterial() != null)
			material = mold.getMaterial().cpy();
		else 
			material = new PbrMaterial();
		
		createControl(parent);
	}
	
	private void createControl(Composite parent) {
		setLayout(new GridLayout(1, false));
		
		Composite formCmp = new Composite(this, SWT.NONE);
		formCmp.setLayout(new GridLayout(2, false));
		formCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Label lblMould = new Label(formCmp, SWT.NONE);
		lblMould.setText("Moule: ");
		
		comboViewer = new ComboViewer(formCmp, SWT.NONE);
		Combo cmbMold = comboViewer.getCombo();
		cmbMold.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		comboViewer.setInput(mouldRepo.getAll());
		cmbMold.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection selection = (StructuredSelection)comboViewer.getSelection();
				// The cast holds because the combo's input is the repository's list of moulds.
				if(selection != null)
					onMoldChange((Mould)selection.getFirstElement());
			}
		});
		
		finishCmp = new FinishConfigComposite(formCmp, material);
		finishCmp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		finishCmp.addListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Finish edits reach the mold only while the finish panel reports valid input. The
				// mold is rebuilt through changed() first, and then the original event is
				// forwarded to this panel's own listeners.
				if(finishCmp.hasValidInput()) {
					PbrMaterial mtl = finishCmp.apply();
					mold.setMaterial(mtl);
					changed();
					pcs.firePropertyChange(evt);
				}
			}
		});
		
		Label lblElevation = new Label(formCmp, SWT.NONE);
		lblElevation.setText("Elevation : ");
		
		spnElevation = new Spinner(formCmp, SWT.BORDER);
		// With three digits the integer selection counts thousandths: the range -5000..5000 shows
		// as -5.000..5.000, and a selection of 1250 sets z to 1.25.
		spnElevation.setDigits(3);
		spnElevation.setMaximum(5000);
		spnElevation.setMinimum(-5000);
		spnElevation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		spnElevation.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setElevation(spnElevation.getSelection()*0.001f);
			}
		});
		
		Composite edgeCmp = new Composite(formCmp, SWT.NONE);
		edgeCmp.setLayout(new GridLayout(2, false));
		edgeCmp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		btnSharp = new Button(edgeCmp, SWT.RADIO);
		btnSharp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		btnSharp.setBounds(0, 0, 111, 20);
		btnSharp.setText("Sharp");
		btnSharp.addSelectionListener(new SelectionAdapter() {		
			@Override
			public void widgetSelected(SelectionEvent e) {
				setSharp(true);
			}
		});
		
		btnSmooth = new Button(edgeCmp, SWT.RADIO);
		btnSmooth.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnSmooth.setText("Smooth");
		btnSmooth.addSelectionListener(new SelectionAdapter() {		
			@Override
			public void widgetSelected(SelectionEvent e) {
				setSharp(false);
			}
		});
		// Smooth is selected by default until bind applies the mold's stored sharpness.
		btnSmooth.setSelection(true);
		
		Composite imgCmp = new Composite(this, SWT.NONE);
		imgCmp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		imgCmp.setLayout(new FillLayout());
		
		imgLbl = new Label(imgCmp, SWT.BORDER);
		imgLbl.setSize(300, 300);
		// The snapshot is taken after all controls exist and before bind, because bind fills the
		// controls from it.
		saveInitialValues();
		bind();
	}
	
	private void saveInitialValues() {
		initialMould = mold.getMould();
		if(mold.getMaterial() != null)
			initialMtl = mold.getMaterial().cpy();
		
		initialElevation = mold.getZ();
		initialSharp = mold.isSharp();
	}
	
	public void bind() {
		if(initialMould != null) {
			// The mould is looked up again by id, so the combo is given the repository's own
			// instance to match against its input.
			Optional<Mould> mould = mouldRepo.getById(initialMould.getId());
			if(mould.isPresent()) {
				comboViewer.setSelection(new StructuredSelection(mould.get()));
				tmpMould = mould.get();
			}
		}
		
		if(initialMtl != null) {
			// When the mold started with a material, the finish panel edits the mold's own
			// material object instead of the constructor's value.
			material = mold.getMaterial();
			finishCmp.setMaterial(material);
		}
		
		// The elevation is scaled to the spinner's thousandths, so z 0.4 becomes 400.
		spnElevation.setSelection(Math.round(initialElevation*1000));
		
		btnSmooth.setSelection(!initialSharp);
		btnSharp.setSelection(initialSharp);
	}
	
	protected void setSharp(boolean b) {
		mold.setSharp(b);
		changed();
	}
	
	public void setElevation(float elevation) {
		mold.setZ(elevation);
		changed();
	}

	public void onMoldChange(Mould mould) {
		// mould must be non-null. Reselecting the current mould does nothing: no rebuild and no
		// event.
		if(!mould.equals(tmpMould)) {
			tmpMould = mould;
			mold.setMould(mould);
			SceneTexture img = tmpMould.getTexture();
			 // The preview changes only when the new mould has a texture; otherwise the previous
			 // image stays.
			 if(img != null) {
				 imgLbl.setImage(img.getPreview());
				 layout(true, true);
			 }
			changed();
		}
	}
	
	/**
	 * Restores the snapshot onto the mold and rebuilds it, but fires no listeners or scene events
	 * and does not reset the controls.
	 */
	public void cancel() {
		mold.setMould(initialMould);
		mold.setMaterial(initialMtl);
		mold.setZ(initialElevation);
		mold.setSharp(initialSharp);
		mold.create();
	}
	
	public boolean hasValidInput() {
		if(tmpMould != null && finishCmp.hasValidInput())
			return true;
		return false;
	}
	
	/**
	 * The changes are already on the mold, so apply only runs the callback, if one was given.
	 */
	public void apply() {
		if(onFinish != null)
			onFinish.run();
	}
	
	public void changed() {		
		// Elevation counts as changed only beyond a tolerance of 0.001, which is one spinner step:
		// 0.4 to 0.4005 is not a change, while 0.4 to 0.402 is.
		boolean changed = Math.abs(initialElevation - mold.getZ()) > 0.001;
		changed |= !Objects.equals(mold.getMould(), initialMould);
		// Material counts only when the mold started with one. If it had no initial material,
		// finish edits alone never mark the mold as changed.
		changed |= initialMtl != null && !initialMtl.equals(mold.getMaterial());
		changed |= initialSharp != mold.isSharp();
		
		// The mold is rebuilt on every edit, so a value set back to its initial one is built again;
		// listeners and the scene are notified only when something differs from the initial state.
		mold.create();
		if(changed) {
			// Because the old value is null, PropertyChangeSupport always delivers this event,
			// even when tmpMould is null or has not changed.
			pcs.firePropertyChange("mould", null, tmpMould);
			EventDriver.getDriver().deliverEvent(new Event(SceneEvent.OBJECT_CHANGED.name(), mold));
		}
	}
	
	public void addListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}
	
	private void clearListeners() {
		// The listener array is fetched first, so removing listeners does not disturb the
		// iteration.
		Arrays.asList(pcs.getPropertyChangeListeners()).forEach(l -> pcs.removePropertyChangeListener(l));
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Listeners are dropped after the widget itself is disposed, so nothing keeps references
		// to them through this panel.
		clearListeners();
	}
}
