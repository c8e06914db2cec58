package dressing.ui.engine3d;

import java.io.File;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A named texture of the material library, with its category and preview image.
 */
public class SceneTexture {
	public enum CATEGORY {
		MARBLE, WOOD, METAL, PAINT
	}

	protected String name;
	protected CATEGORY category;
	protected String previewPath;
	/**
	 * Transient, so not saved. Loaded once and kept for later calls.
	 */
	private transient Image preview;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CATEGORY getCategory() {
		return category;
	}

	/** The preview image, loaded on first use on the UI thread; null when there is none. */
	public Image getPreview() {
		// With no file the result is null, and the check runs again on every call. SWT needs the
		// UI thread here.
		if (preview == null && previewPath != null && new File(previewPath).isFile())
			preview = new Image(Display.getDefault(), previewPath);
		return preview;
	}

	@Override
	public String toString() {
		return name;
	}
}
