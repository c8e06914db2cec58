/*
 * Runs as the OSGi component behind IProjectService and moves project data between files, the
 * repository and the live scene. hydrateProject takes a project whose kitchens are already listed,
 * reloads each kitchen's element definitions and scene from a subfolder of the project directory,
 * and builds the elements only after every kitchen has loaded. unarchive extracts a zip into a
 * target folder, and getProjectBackups lists the .cad files saved under the project's backup
 * folder. create saves through the repository. The first create on an instance also schedules a
 * recurring autosave of the current project, and the firstSave flag keeps that scheduling to once.
 */
package com.gardaria.supercad.services;

import com.gardaria.supercad.repos.IProjectRepository;
import com.gardaria.supercad.workers.IWorkerDispatcher;

import dressing.config.WorkspaceConfiguration;
import dressing.config.persistence.ResourceManagers;
import dressing.model.Kitchen;
import dressing.model.ProjectManager;
import dressing.model.SuperCadProject;

import melrorio.scenes.Scene;
import melrorio.scenes.SceneManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

import param.MechanicDesign;

@Component(service = IProjectService.class)
public class FileSystemProjectService implements IProjectService{
	
	@Reference private IProjectRepository projectRepo;
	@Reference private IWorkerDispatcher workerDispatcher;
	
	/**
	 * Shared by all create calls on this instance, including those the autosave task makes. It is
	 * cleared after the first create so the autosave is scheduled only once.
	 */
	private boolean firstSave = true;
	
	public FileSystemProjectService() {}


	@Override
	public void hydrateProject(SuperCadProject project) throws IOException {
		ResourceManagers resourcesManagers = ResourceManagers.getIntance();
		
		// With no project directory nothing is loaded, and buildElements is not reached either, so
		// the kitchens keep their current definitions and scenes.
		String rootDir = project.getProjectDirectory();
		if(rootDir == null) return;
		
		for(Kitchen kitchen : project.getKitchens()) {
			kitchen.setProject(project);
			// Cleared before reloading, so hydrating the same project twice does not add each
			// definition twice.
			kitchen.getElementDefinitions().clear();
			// Each kitchen's files live in a subfolder named after the kitchen: for rootDir /p and
			// kitchen K this reads /p/K/elements.xml. Only MechanicDesign roots are kept, and any
			// other content of the resource is ignored.
			Resource resource = resourcesManagers.loadResource(URI.createFileURI(rootDir+File.separator+kitchen.getName()+File.separator+"elements.xml"), true);
			for(Object obj : resource.getContents()) {
				if(obj instanceof MechanicDesign)
					kitchen.getElementDefinitions().add((MechanicDesign) obj);
			}
			
			// busy-wait until the scene manager has been created
			do {
				System.out.println("loading...");
			} while(SceneManager.instance == null);
			Scene scene = SceneManager.instance.loadScene(rootDir+File.separator+kitchen.getName()+File.separator+"scene.xml");
			kitchen.setScene(scene);
		}
		
		// Elements are built in a second pass, after every kitchen has both its definitions and
		// its scene.
		if(project.getKitchens() != null) {
			for(Kitchen k : project.getKitchens() ) {
				k.buildElements();
			}
		}
	}

	@Override
	public void archive(SuperCadProject project) {}

	@Override
	public void unarchive(File zipFile, Path out) throws IOException {
		try {
			Path zipPath = Paths.get(zipFile.getAbsolutePath());
			Path root = Files.createDirectories(out);
			// The root is made absolute and normalized once, so each entry's resolved path can be
			// checked against it by prefix.
			Path normalizedRoot = root.toAbsolutePath().normalize();
			
			try(ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipPath))){
				ZipEntry entry;
				while((entry = zis.getNextEntry()) != null) {
					// The slash conversion only feeds the emptiness check. The raw name is read
					// again below, and it is that raw name which gets resolved against root.
					String name = entry.getName().replace("\\", "/");
					
					if(name.isEmpty()) {
						zis.closeEntry();
						continue;
					}
					
					name = entry.getName();
					System.out.println(name);
					// Directory entries write nothing. The parent folders of each file are created
					// just before it is written.
					if(!entry.isDirectory()) {
						Path path = root.resolve(name);
						// skip entries that would be written outside the target directory
						if(!path.toAbsolutePath().normalize().startsWith(normalizedRoot)) {
							zis.closeEntry();
							continue;
						}
						// On a ZipInputStream, readAllBytes stops at the end of the current entry,
						// so this yields exactly one file's contents.
						byte[] buffer = zis.readAllBytes();
						Files.createDirectories(path.getParent());
						Files.write(path, buffer);
					}
					
					zis.closeEntry();
				}
			}
		}catch(Exception e){e.printStackTrace(); throw new IOException(e);}
	}

	@Override
	public void export(SuperCadProject project, java.net.URI path) {}

	@Override
	public Optional<SuperCadProject> importProject(java.net.URI uri) {
		return projectRepo.fetch(uri);
	}

	@Override
	public void backup(SuperCadProject project) {}

	public long calculateChecksum(SuperCadProject project) {
		return 0;
	}

	@Override
	public List<Path> getProjectBackups(UUID id) {
		// An unknown id gives an empty list. If the backup folder cannot be walked, the error is
		// printed and an empty list is returned rather than thrown.
		Optional<SuperCadProject> project = projectRepo.getById(id);
		List<Path> backups = new ArrayList<>();
		if(project.isPresent()) {

			// The search is recursive under <backup folder>/<project name>, and the extension test
			// ignores case: for a project named Loft, Loft/v1/Loft.CAD matches.
			Path path = Path.of(WorkspaceConfiguration.getProjectsBackupFolder(), project.get().getName());

			try {
				try (Stream<Path> walk = Files.walk(path)) {
					List<Path> result = walk
							.filter(Files::isRegularFile)
							.filter(p -> p.getFileName().toString().toLowerCase().endsWith(".cad"))
							.toList();

					backups.addAll(result);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return backups;
	}

	@Override
	public Optional<SuperCadProject> getById(UUID id) {
		return Optional.empty();
	}

	@Override
	public List<SuperCadProject> getAll() {
		return projectRepo.getAll();
	}

	@Override
	public SuperCadProject create(SuperCadProject entity) {
		// The repository save happens on every call, and only the first call also starts the
		// autosave.
		SuperCadProject result = projectRepo.create(entity);
		if(firstSave) {
			// The task saves whatever project is current when it runs, not entity. Since firstSave
			// is already false by then, its own create call schedules nothing further.
			Runnable autoSaveTask = () -> {
				System.out.println("auto saving at: "+LocalTime.now().toString());
				create(ProjectManager.getManager().getCurrentProject());
			};
			// Five minutes in milliseconds.
			long period = 5*60*1000;

			// The same five-minute value is passed for both timing arguments.
			workerDispatcher.scheduleTask(autoSaveTask, period, period);
			firstSave = false;
		}
		return result;
	}

	@Override
	public SuperCadProject update(UUID id, SuperCadProject entity) {
		return null;
	}

	@Override
	public boolean deleteById(UUID id) {
		return false;
	}	

}
