package dressing.ui.util;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Checks image files of the library (previews, icons).
 */
public class ImageLoaderCache {
	/** True when the file exists and loads as an image. */
	public static boolean isValidImagePath(String path) {
		try {
			// Decodes the whole file. A null from ImageIO.read means no reader knows the format,
			// which also gives false.
			return path != null && new File(path).isFile() && ImageIO.read(new File(path)) != null;
		} catch (IOException e) {
			return false;
		}
	}
}
