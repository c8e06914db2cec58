package melrorio.Commun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

/**
 * Writes images of the 3D view to files.
 */
public class ScreenshotFactory {

	/** Writes the pixmap (top row first, as ModelViewer gives it) as a PNG file. */
	public static void savePixmapAsPng(Pixmap pixmap, String path) {
		// Writes the rows as the pixmap holds them, with no flip, and replaces an existing file.
		PixmapIO.writePNG(Gdx.files.absolute(path), pixmap);
	}
}
