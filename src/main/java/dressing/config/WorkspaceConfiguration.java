/*
 * Derives every workspace path from one root folder. locate reads the supercad.workspace property,
 * or falls back to SuperCad under the user's home, both when the class loads and again in init, so
 * a property set before init takes effect. The getters rebuild their paths from the root on each
 * call; the three public fields are set at each locate. init creates the folders and copies any
 * missing default files from the classpath.
 */
package dressing.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The folders and files of the workspace, set by the system property supercad.workspace (default
 * ~/SuperCad).
 */
public class WorkspaceConfiguration {
	/**
	 * Each of these is copied from /defaults/ on the classpath into conf when it is missing.
	 */
	private static final String[] DEFAULTS = { "library.xml", "materials.xml", "moulds.xml" };

	private static String workspace;
	public static String TMP_FOLDER;
	public static String SETTING_PATH;
	public static String MONKEY_ENGINE;

	static {
		locate();
	}

	private static void locate() {
		workspace = System.getProperty("supercad.workspace", System.getProperty("user.home") + File.separator + "SuperCad");
		TMP_FOLDER = getProjectsPath() + File.separator + "tmp";
		SETTING_PATH = workspace + File.separator + "settings.properties";
		// The renderer path can be set on its own with supercad.renderer; otherwise it sits under
		// the workspace.
		MONKEY_ENGINE = System.getProperty("supercad.renderer",
				workspace + File.separator + "renderer" + File.separator + "render");
	}

	/** Creates the workspace folders and copies the default data files into conf where absent. */
	public static void init() throws IOException {
		locate();
		// mkdirs also creates the parent folders, so projects and conf appear through backup and
		// elements_Icons.
		for (String folder : new String[] { getProjectsBackupFolder(), getProjectsArchiveFolderPath(), TMP_FOLDER,
				getDefaultConfDir() + File.separator + "elements_Icons" })
			new File(folder).mkdirs();
		for (String name : DEFAULTS) {
			Path target = Path.of(getDefaultConfDir(), name);
			// A file that is already there is never overwritten, so the user's edits survive.
			if (!Files.exists(target))
				try (InputStream in = WorkspaceConfiguration.class.getResourceAsStream("/defaults/" + name)) {
					Files.copy(in, target);
				}
		}
	}

	public static String getProjectsPath() {
		return workspace + File.separator + "projects";
	}

	public static String getProjectsBackupFolder() {
		return getProjectsPath() + File.separator + "backup";
	}

	public static String getProjectsArchiveFolderPath() {
		return getProjectsPath() + File.separator + "Archive";
	}

	public static String getDefaultConfDir() {
		return workspace + File.separator + "conf";
	}
}
