package dressing.ui.project;

import com.badlogic.gdx.math.Vector2;

import dressing.model.ProjectManager;
import dressing.ui.shapedrawer.FinalPage;

import geometry.CompoundObject;

import melrorio.object3d.WorldObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Base of the "Créer un objet" pages: labelled spinners in metres over the page's own copy of the
 * floor outline; onHide() builds the page's objects and adds them to the current scene.
 */
public abstract class ObjectConfigPage extends WizardPage implements FinalPage {
	protected final CompoundObject geometry;
	private Composite fields;

	protected ObjectConfigPage(String name, String title, CompoundObject geometry) {
		super(name);
		setTitle(title);
		// Stored as given. onHide reads it, so changes made before then show in the objects.
		this.geometry = geometry;
	}

	@Override
	public void createControl(Composite parent) {
		fields = new Composite(parent, SWT.NONE);
		fields.setLayout(new GridLayout(2, false));
		// fields must exist before createFields, because spinner(label, metres) adds to it.
		createFields();
		setControl(fields);
	}

	protected abstract void createFields();

	protected Spinner spinner(String label, float metres) {
		return spinner(fields, label, metres);
	}

	/** A labelled spinner showing metres with millimetre steps, 0 to 10 m. */
	static Spinner spinner(Composite parent, String label, float metres) {
		new Label(parent, SWT.NONE).setText(label);
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		spinner.setDigits(3);
		spinner.setMaximum(10000);
		spinner.setIncrement(10);
		// 0.87 m becomes 870. SWT clamps values outside 0 to 10000.
		spinner.setSelection(Math.round(metres * 1000));
		spinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return spinner;
	}

	protected static float metres(Spinner spinner) {
		return spinner.getSelection() / 1000f;
	}

	/** The outline's edges as {from, to}, closing back to the first point. */
	protected List<Vector2[]> edges() {
		List<Vector2> points = geometry.getPoints();
		List<Vector2[]> edges = new ArrayList<>();
		for (int i = 0; i < points.size(); i++) {
			// The modulo joins the last point back to the first.
			Vector2 from = points.get(i), to = points.get((i + 1) % points.size());
			// Zero-length edges, from repeated points, are skipped. Fewer than two distinct points
			// give no edges.
			if (!from.epsilonEquals(to))
				edges.add(new Vector2[] { from.cpy(), to.cpy() });
		}
		return edges;
	}

	protected void add(WorldObject object) {
		ProjectManager.getManager().getCurrentScene().addActor(object, true);
	}

	@Override
	public void onDisplay() {
	}

	/** The page shown is chosen by the type buttons, not by Next. */
	@Override
	public boolean canFlipToNextPage() {
		// Keeps Next disabled.
		return false;
	}
}
