package dressing.ui.parts;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import tech.frsdev.shapes2D.Piece2DDraw;

/**
 * The 2D view of a piece; writes a piece's drawing to a file.
 */
public class Edit2DPiece {
	/** Writes the drawing as PNG to the path with ".png" added. */
	public static void paintToFile(String path, Piece2DDraw draw) {
		try {
			// Always appends ".png", so a path already ending in ".png" gets it twice. The
			// IOException is rethrown unchecked.
			ImageIO.write(draw.getImage(), "png", new File(path + ".png"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
