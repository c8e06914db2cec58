/*
 * Tests ProjectManager against projects built by PersistenceTestBase. Saving writes the project,
 * kitchen, gcode and view files; saving again zips the previous state into a .cad backup, with a
 * bounded number kept. Listing skips reserved folders and unreadable projects. Reading, loading
 * and opening restore the definitions, scene and pieces, and archiving zips a project and removes
 * it. The manager is a shared singleton, so each test relies on unique project names from
 * project().
 */
package supercad.persistence;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.gardaria.supercad.types.ObjectCategory;

import dressing.config.UserPreference;
import dressing.config.WorkspaceConfiguration;
import dressing.model.DesignObject3D;
import dressing.model.Kitchen;
import dressing.model.ProjectManager;
import dressing.model.SuperCadProject;
import melrorio.object3d.KitchenElement;

class ProjectManagerTest extends PersistenceTestBase {
	private final ProjectManager manager = ProjectManager.getManager();

	@Test
	void saveWritesProjectKitchensGcodesAndDrawings() throws Exception {
		SuperCadProject project = project("save", "K1", "K2");
		// With both flags true, the save also writes the gcode and PNG view files checked below.
		manager.saveProject(project, true, true);
		Path dir = dir(project);
		assertTrue(Files.isRegularFile(dir.resolve("proj.xml")));
		for (String kitchen : List.of("K1", "K2")) {
			assertTrue(Files.isRegularFile(dir.resolve(kitchen + "/elements.xml")));
			assertTrue(Files.isRegularFile(dir.resolve(kitchen + "/scene.xml")));
			List<Path> gcodes = files(dir.resolve(kitchen + "/gcodes"), ".gcode");
			assertEquals(12, gcodes.size());
			// The file must contain G21 and G90 lines in that order, followed later by a G1 move
			// to Z -18.0.
			assertTrue(Files.readString(gcodes.get(0)).matches("(?s).*G21\nG90\n.*G1 Z-18\\.0.*"));
			List<Path> pngs = files(dir.resolve(kitchen + "/vues"), ".png");
			assertEquals(12, pngs.size());
			assertEquals(640, ImageIO.read(pngs.get(0).toFile()).getWidth());
		}
	}

	@Test
	void savingAgainBacksUpThePreviousStateAndKeepsTheNewest() throws Exception {
		SuperCadProject project = project("backup", "K1");
		manager.saveProject(project, true, true);
		// The reporting folder is added between the two saves to show that the backup leaves it
		// out.
		Files.createDirectories(dir(project).resolve("reporting"));
		Files.writeString(dir(project).resolve("reporting/report.txt"), "x");
		manager.saveProject(project, true, true);
		Path backups = Path.of(WorkspaceConfiguration.getProjectsBackupFolder(), project.getName());
		List<Path> cads = files(backups, ".cad");
		// The first save has no earlier state, so only the second produces a backup.
		assertEquals(1, cads.size());
		try (ZipFile zip = new ZipFile(cads.get(0).toFile())) {
			assertNotNull(zip.getEntry(project.getName() + "/proj.xml"));
			assertNotNull(zip.getEntry(project.getName() + "/K1/scene.xml"));
			assertTrue(zip.stream().allMatch(e -> e.getName().startsWith(project.getName() + "/") && !e.getName().contains("reporting")));
		}
		// The number of extra saves is max(maxBackUps − 1, 1) + 1: a preference of 5 gives 5, and
		// a preference of 1 gives 2. After that many saves on top of the first backup, only kept
		// files remain, so older ones have been pruned.
		int kept = Math.max(UserPreference.getPreference().getMaxProjectBackUps() - 1, 1) + 1;
		for (int i = 0; i < kept; i++)
			manager.saveProject(project, false, false);
		assertEquals(kept, files(backups, ".cad").size());
	}

	@Test
	void openProjectsSkipsWorkspaceFoldersAndUnreadableProjects() throws Exception {
		SuperCadProject project = project("listed", "K1");
		manager.saveProject(project, false, false);
		// Copies of a valid proj.xml go into the reserved folders, so they must be skipped by
		// folder name and not because they fail to parse.
		for (String folder : List.of("tmp", "backup", "Archive"))
			Files.copy(dir(project).resolve("proj.xml"), Path.of(WorkspaceConfiguration.getProjectsPath(), folder, "proj.xml"));
		Path broken = Files.createDirectories(Path.of(WorkspaceConfiguration.getProjectsPath(), "broken"));
		// Malformed XML makes readProjectfromDisk return null instead of throwing.
		Files.writeString(broken.resolve("proj.xml"), "<not a project");
		try {
			assertNull(manager.readProjectfromDisk(broken.toString()));
			List<SuperCadProject> projects = manager.openProjects();
			assertEquals(1, projects.stream().filter(p -> p.getName().equals(project.getName())).count());
			assertTrue(projects.stream().noneMatch(p -> Set.of("tmp", "backup", "Archive", "broken").contains(new File(p.getProjectDirectory()).getName())));
		} finally {
			for (String folder : List.of("tmp", "backup", "Archive"))
				Files.delete(Path.of(WorkspaceConfiguration.getProjectsPath(), folder, "proj.xml"));
			dressing.io.IOUtilities.deleteFolder(broken.toFile());
		}
	}

	@Test
	void loadAndOpenBringBackDefinitionsSceneAndElements() throws Exception {
		SuperCadProject saved = project("open", "K1", "K2");
		manager.saveProject(saved, true, true);
		SuperCadProject read = manager.readProjectfromDisk(dir(saved).toString());
		assertEquals(saved.getId(), read.getId());
		// loadProject fills the definitions and the scene; openProject afterwards builds the
		// elements and pieces. The checks below follow that order.
		manager.loadProject(read);
		for (Kitchen kitchen : read.getKitchens()) {
			assertEquals(List.of("Meuble bas", "Meuble haut"), kitchen.getElementDefinitions().stream().map(d -> d.getName()).toList());
			assertEquals(2, kitchen.getScene().getSceneObjects().size());
			assertEquals(1f, kitchen.getScene().getSceneObjects().get(1).getRealWorldPosition().x);
		}
		manager.openProject(read);
		for (Kitchen kitchen : read.getKitchens()) {
			assertEquals(List.of("Meuble bas", "Meuble haut"), kitchen.getElements().stream().map(DesignObject3D::getName).toList());
			KitchenElement element = (KitchenElement) kitchen.getScene().getSceneObjects().get(0);
			// The element's design must point to the same definition instance held by the kitchen,
			// not an equal copy.
			assertSame(kitchen.getElementDefinitions().get(0), element.getDesignObject().getMechanicDesignDefinition());
			assertEquals(6, element.getDesignObject().getListPieces().size());
		}
	}

	@Test
	void archiveZipsTheProjectAndDropsIt() throws Exception {
		SuperCadProject project = project("archive", "K1");
		manager.saveProject(project, false, false);
		manager.addProject(project);
		Path folder = Path.of(WorkspaceConfiguration.getProjectsArchiveFolderPath());
		dressing.io.IOUtilities.deleteFolder(folder.toFile());
		// A plain file at the archive path blocks the folder, so the first ArchiveProject fails
		// and must leave the folder and the list entry in place.
		Files.writeString(folder, "not a folder"); // the archive cannot be written, so the project stays
		manager.ArchiveProject(project);
		// Removing the blocking file lets the second attempt create the archive folder.
		Files.delete(folder);
		assertTrue(Files.exists(dir(project).resolve("proj.xml")) && manager.getProjects().contains(project));
		manager.ArchiveProject(project);
		assertFalse(Files.exists(dir(project)));
		assertFalse(manager.getProjects().contains(project));
		List<Path> archives = files(Path.of(WorkspaceConfiguration.getProjectsArchiveFolderPath()), ".archive");
		// The archive file name starts with the project name followed by "_".
		Path archive = archives.stream().filter(p -> p.getFileName().toString().startsWith(project.getName() + "_")).findFirst().orElseThrow();
		try (ZipFile zip = new ZipFile(archive.toFile())) {
			assertNotNull(zip.getEntry(project.getName() + "/K1/elements.xml"));
		}
		assertTrue(manager.openProjects().stream().noneMatch(p -> p.getName().equals(project.getName())));
	}

	@Test
	void getPropertiesReadsTheSettingsFile() throws Exception {
		Files.writeString(Path.of(WorkspaceConfiguration.SETTING_PATH), "renderer.samples=16\n");
		assertEquals("16", ProjectManager.getProperties().getProperty("renderer.samples"));
	}

	@Test
	void objectCategoryFromString() {
		assertEquals(ObjectCategory.SANITARY, ObjectCategory.fromString("SANITARY"));
		// Unknown names and null both fall back to OTHER.
		assertEquals(ObjectCategory.OTHER, ObjectCategory.fromString("Sanitaire"));
		assertEquals(ObjectCategory.OTHER, ObjectCategory.fromString(null));
	}
}
