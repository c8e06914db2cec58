package dressing.handlers.cam;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import dressing.io.IOUtilities;
import dressing.model.DesignObject3D;
import dressing.model.Kitchen;
import dressing.model.Piece2D;

/**
 * Writes the cutting program of each piece of a kitchen's elements: one G-code file per piece, in
 * millimetres and absolute coordinates, that cuts the piece's outline through its thickness.
 */
public class GcodeFileManager {
	private final String extension;

	public GcodeFileManager(String extension) {
		this.extension = extension;
	}

	/** Replaces the folder's content with the files of the kitchen's pieces. */
	public void saveGcode(Kitchen kitchen, String folder) {
		File dir = new File(folder);
		// The folder and everything in it are deleted first.
		IOUtilities.deleteFolder(dir);
		dir.mkdirs();
		List<DesignObject3D> elements = kitchen.getElements();
		for (int i = 0; i < elements.size(); i++) {
			for (DesignObject3D piece : elements.get(i).getListPieces()) {
				if (!(piece instanceof Piece2D))
					continue;
				// The index keeps elements of the same name apart, as in "Base n 2_Side.nc". Two
				// pieces of one name in one element write the same file, and the later one is
				// kept.
				File file = new File(dir, elements.get(i).getName() + " n " + i + "_" + piece.getName() + extension);
				try {
					Files.writeString(file.toPath(), gcode((Piece2D) piece));
				} catch (IOException e) {
					// The first failed write stops the remaining pieces.
					throw new UncheckedIOException(e);
				}
			}
		}
	}

	private static String gcode(Piece2D piece) {
		float l = piece.getLength(), w = piece.getWidth();
		// Locale.ROOT keeps '.' as the decimal point. A 600 x 400 x 18 piece plunges to Z-18.0 and
		// cuts (600,0), (600,400), (0,400), back to (0,0), lifting to Z5 before rapid moves.
		return String.format(Locale.ROOT, """
				(%s %.1f x %.1f x %.1f mm)
				G21
				G90
				G0 Z5
				G0 X0 Y0
				G1 Z%.1f F300
				G1 X%.1f Y0 F1500
				G1 X%.1f Y%.1f
				G1 X0 Y%.1f
				G1 X0 Y0
				G0 Z5
				M30
				""", piece.getName(), l, w, piece.getThickness(), -piece.getThickness(), l, l, w, w);
	}
}
