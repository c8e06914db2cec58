/*
 * Tests the services built by TestWorkspace.services. FileSystemProjectService creates, lists,
 * backs up, unarchives, imports and hydrates projects. The dispatcher handed to the services
 * records each scheduled delay and period instead of running the task. The PBR material service is
 * reached through OSGIUtilities.
 */
package supercad.persistence;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.gardaria.supercad.services.FileSystemProjectService;
import com.gardaria.supercad.services.IPbrMaterialService;
import com.gardaria.supercad.services.IProjectService;

import dressing.model.Kitchen;
import dressing.model.SuperCadProject;
import dressing.ui.engine3d.SceneTexture.CATEGORY;
import melrorio.shaders.PbrMaterial;
import supercad.TestWorkspace;
import supercad.eclipse.service.OSGIUtilities;

class ServicesTest extends PersistenceTestBase {
	/**
	 * Each entry is the delay and period of one scheduling request from the services.
	 */
	private final List<long[]> scheduled = new ArrayList<>();
	private FileSystemProjectService service;

	@TempDir
	Path tmp;

	@BeforeEach
	void injectServices() {
		// A fresh context per test starts the service from a new SceneManager and a new recorder,
		// since JUnit makes a new instance for each test.
		service = (FileSystemProjectService) TestWorkspace.services((task, delay, period) -> scheduled.add(new long[] { delay, period }))
				.get(IProjectService.class);
	}

	@Test
	void createSavesListsBacksUpAndSchedulesTheAutoSaveOnce() {
		SuperCadProject project = project("service", "K1");
		service.create(project);
		// Creating the same project again returns the same instance without asking the dispatcher
		// to schedule a second time.
		assertSame(project, service.create(project));
		assertEquals(1, scheduled.size());
		// Both the delay and the period are 300000.
		assertArrayEquals(new long[] { 300000, 300000 }, scheduled.get(0));
		assertTrue(service.getAll().stream().anyMatch(p -> p.getId().equals(project.getId())));
		List<Path> backups = service.getProjectBackups(project.getId());
		// Of the two creates above, only the second had an earlier state to back up.
		assertEquals(1, backups.size());
		assertTrue(backups.get(0).toString().endsWith(".cad"));
		// An unknown id yields an empty list, not an error.
		assertTrue(service.getProjectBackups(UUID.randomUUID()).isEmpty());
	}

	@Test
	void aBackupIsUnarchivedImportedAndHydrated() throws Exception {
		SuperCadProject project = project("restore", "K1", "K2");
		service.create(project);
		// The second create produces the backup restored below.
		service.create(project);
		Path out = tmp.resolve("tmp project");
		service.unarchive(service.getProjectBackups(project.getId()).get(0).toFile(), out);
		Optional<SuperCadProject> imported = service.importProject(out.toUri());
		assertEquals(project.getId(), imported.orElseThrow().getId());
		// The temp root itself holds no project, so import gives an empty Optional.
		assertTrue(service.importProject(tmp.toUri()).isEmpty());
		// The imported project has no definitions, scene objects or elements until hydrateProject
		// fills them in.
		service.hydrateProject(imported.get());
		for (Kitchen kitchen : imported.get().getKitchens()) {
			assertEquals(2, kitchen.getElementDefinitions().size());
			assertEquals(2, kitchen.getScene().getSceneObjects().size());
			assertEquals(2, kitchen.getElements().size());
		}
	}

	@Test
	void unarchiveSkipsEntriesOutsideTheTarget() throws Exception {
		Path zip = tmp.resolve("evil.cad");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			// One entry climbs out of the target with "../", and the other stays inside it.
			for (String name : List.of("../outside.txt", "p/inside.txt")) {
				out.putNextEntry(new ZipEntry(name));
				out.write(1);
				out.closeEntry();
			}
		}
		service.unarchive(zip.toFile(), tmp.resolve("out"));
		assertTrue(Files.exists(tmp.resolve("out/p/inside.txt")));
		// Following "../" from tmp/out would have written outside.txt directly into tmp.
		assertFalse(Files.exists(tmp.resolve("outside.txt")));
	}

	@Test
	void materialServiceListsTheShippedMaterials() {
		List<PbrMaterial> all = OSGIUtilities.getInstance().getService(IPbrMaterialService.class).getAll();
		assertTrue(all.stream().map(PbrMaterial::getName).toList().containsAll(List.of("Marbre blanc", "Chêne", "Inox")));
		assertTrue(all.stream().map(PbrMaterial::getCategory).toList().containsAll(List.of(CATEGORY.MARBLE, CATEGORY.WOOD, CATEGORY.METAL)));
	}
}
