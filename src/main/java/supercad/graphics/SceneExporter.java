/*
 * Copies a whole folder tree into the target folder under the source folder's own name, so
 * "/a/scene" copied to "/out" lands in "/out/scene", overwriting files already there.
 */
package supercad.graphics;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Copies an exported scene folder into a chosen folder. */
public class SceneExporter {

	public void exportScene(String sourceFolder, String targetFolder) {
		Path source = Paths.get(sourceFolder);
		Path target = Paths.get(targetFolder).resolve(source.getFileName());
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// The walk visits the source itself first, which relativizes to an empty path and
				// so creates the target root before any file is copied into it.
				Path copy = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(copy);
				else
					Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
