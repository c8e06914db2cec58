package dressing.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips and deletes folders.
 */
public class IOUtilities {
	/**
	 * Adds the file, or the folder and what it holds, to the zip under that entry name ('/'
	 * separated), leaving out the subfolders named in foldersToSkip.
	 */
	public static void zipFile(File file, String name, ZipOutputStream zip, String... foldersToSkip) throws IOException {
		if (file.isDirectory()) {
			// The trailing '/' marks a folder entry, so empty folders are kept.
			zip.putNextEntry(new ZipEntry(name + "/"));
			zip.closeEntry();
			// The names are passed down, so matching folders are skipped at every depth. Files of
			// those names are not skipped.
			List<String> skipped = List.of(foldersToSkip);
			for (File child : file.listFiles())
				if (!(child.isDirectory() && skipped.contains(child.getName())))
					zipFile(child, name + "/" + child.getName(), zip, foldersToSkip);
			return;
		}
		zip.putNextEntry(new ZipEntry(name));
		// Writes into the current entry. Only the entry is closed, never the stream.
		Files.copy(file.toPath(), zip);
		zip.closeEntry();
	}

	public static void deleteFolder(File folder) {
		FileUtils.deleteFile(folder.toPath());
	}
}
