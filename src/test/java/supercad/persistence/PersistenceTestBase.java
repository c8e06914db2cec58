/*
 * Base for the persistence tests. Its static block prepares the temporary workspace and the
 * application services once per JVM, with a dispatcher that drops every scheduled task. Its
 * helpers build projects from library designs, locate a project's folder under the workspace
 * projects path, and list files by suffix.
 */
package supercad.persistence;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.emf.ecore.util.EcoreUtil;

import dressing.config.WorkspaceConfiguration;
import dressing.config.persistence.ResourceManagers;
import dressing.model.Kitchen;
import dressing.model.MechanicDesignCreator;
import dressing.model.SuperCadProject;
import melrorio.object3d.KitchenElement;
import param.MechanicDesign;
import supercad.TestWorkspace;

/** One temporary workspace for the whole test JVM, and projects made of library elements. */
abstract class PersistenceTestBase {
	static {
		// The dispatcher lambda ignores task, delay and period, so nothing scheduled during these
		// tests ever runs.
		TestWorkspace.services((task, delay, period) -> {});
	}

	/**
	 * Keeps only the MechanicDesign entries of the library resource, in resource order; project()
	 * needs at least two of them.
	 */
	static List<MechanicDesign> library() {
		return ResourceManagers.getIntance().getLibraryResource().getContents().stream()
				.filter(MechanicDesign.class::isInstance).map(MechanicDesign.class::cast).toList();
	}

	/** A project whose kitchens each hold the library's first two designs. */
	static SuperCadProject project(String name, String... kitchens) {
		// The nanoTime suffix keeps project names, and so their folders, distinct within the
		// shared workspace.
		SuperCadProject project = new SuperCadProject(name + System.nanoTime());
		for (String kitchenName : kitchens) {
			Kitchen kitchen = new Kitchen(kitchenName);
			kitchen.setProject(project);
			project.getKitchens().add(kitchen);
			for (int i = 0; i < 2; i++) {
				KitchenElement element = new KitchenElement();
				// EcoreUtil.copy gives each element its own deep copy of library design i.
				element.setDesignObject(MechanicDesignCreator.getInstance().constructObject(EcoreUtil.copy(library().get(i))));
				// Element i sits at x = i, so the second element is at x 1, which the load test
				// checks.
				element.getRealWorldPosition().set(i, 0, 0.5f);
				kitchen.getOrCreateNewScene().getSceneObjects().add(element);
				kitchen.getElements().add(element.getDesignObject());
			}
		}
		return project;
	}

	static Path dir(SuperCadProject project) {
		return Path.of(WorkspaceConfiguration.getProjectsPath(), project.getName());
	}

	static List<Path> files(Path dir, String suffix) throws IOException {
		// The stream from Files.walk holds open directories, so it is closed by
		// try-with-resources.
		try (Stream<Path> paths = Files.walk(dir)) {
			return paths.filter(p -> p.toString().endsWith(suffix)).toList();
		}
	}
}
