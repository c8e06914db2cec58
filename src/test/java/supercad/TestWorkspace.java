package supercad;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;

import com.gardaria.supercad.repos.FileSystemMouldRepository;
import com.gardaria.supercad.repos.FileSystemPbrMaterialRepository;
import com.gardaria.supercad.repos.FileSystemProjectRepository;
import com.gardaria.supercad.repos.IMouldRepository;
import com.gardaria.supercad.repos.IPbrMaterialRepository;
import com.gardaria.supercad.repos.IProjectRepository;
import com.gardaria.supercad.services.FileSystemPbrMaterialService;
import com.gardaria.supercad.services.FileSystemProjectService;
import com.gardaria.supercad.services.IPbrMaterialService;
import com.gardaria.supercad.services.IProjectService;
import com.gardaria.supercad.workers.IWorkerDispatcher;

import dressing.config.WorkspaceConfiguration;
import dressing.events.EventDriver;
import melrorio.scenes.SceneManager;
import supercad.eclipse.service.OSGIUtilities;

/** One temporary workspace for the test JVM, and the services joined as the start joins them. */
public final class TestWorkspace {
	static {
		try {
			System.setProperty("supercad.workspace", Files.createTempDirectory("supercad-ws").toString());
			WorkspaceConfiguration.init();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private TestWorkspace() {
	}

	/** A new context whose services use the dispatcher given (the start uses a scheduled one). */
	public static IEclipseContext services(IWorkerDispatcher dispatcher) {
		SceneManager.instance = new SceneManager();
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IEventBroker.class, EventDriver.getDriver());
		context.set(IProjectRepository.class, new FileSystemProjectRepository());
		context.set(IPbrMaterialRepository.class, new FileSystemPbrMaterialRepository());
		context.set(IMouldRepository.class, new FileSystemMouldRepository());
		context.set(IWorkerDispatcher.class, dispatcher);
		FileSystemProjectService projects = new FileSystemProjectService();
		FileSystemPbrMaterialService materials = new FileSystemPbrMaterialService();
		context.set(IProjectService.class, projects);
		context.set(IPbrMaterialService.class, materials);
		OSGIUtilities.getInstance().setContext(context);
		OSGIUtilities.getInstance().injetcService(projects, "projectRepo");
		OSGIUtilities.getInstance().injetcService(projects, "workerDispatcher");
		OSGIUtilities.getInstance().injetcService(materials, "pbrMaterialRepository");
		return context;
	}
}
