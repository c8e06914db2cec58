package dressing.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * File helpers.
 */
public class FileUtils {
	/** Deletes the file, or the folder with all it holds, when it is there. */
	public static void deleteFile(Path path) {
		// NOFOLLOW_LINKS makes a broken link count as present, so it is deleted too.
		if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS))
			return;
		try (Stream<Path> paths = Files.walk(path)) {
			// Reverse order puts children before their folder, so each folder is empty when
			// deleted. A failed delete is ignored.
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
