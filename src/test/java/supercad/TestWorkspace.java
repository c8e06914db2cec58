package supercad;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.eclipse.e4.core.contexts.IEclipseContext;

import com.gardaria.supercad.workers.IWorkerDispatcher;

import dressing.config.WorkspaceConfiguration;
import melrorio.scenes.SceneManager;
import supercad.eclipse.SuperCadApplication;

/** One temporary workspace for the test JVM, and the services joined as the start joins them. */
public final class TestWorkspace {
	static {
		try {
			// The property is set before init() runs, so the configuration starts from a new
			// temporary folder. A static block runs once per JVM, so every test class shares this
			// one workspace.
			System.setProperty("supercad.workspace", Files.createTempDirectory("supercad-ws").toString());
			WorkspaceConfiguration.init();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private TestWorkspace() {
	}

	/** A new context whose services use the dispatcher given, as the start makes it. */
	public static IEclipseContext services(IWorkerDispatcher dispatcher) {
		// Each call replaces the static SceneManager, so a new context never sees scene state left
		// by an earlier one.
		SceneManager.instance = new SceneManager();
		return SuperCadApplication.createServices(dispatcher);
	}
}
