/*
 * Manages the workspace's projects: saving each one as proj.xml plus one folder per kitchen,
 * backing up and archiving project folders as zip files, reading projects back from the projects
 * directory, and switching the current project and kitchen. Saving runs saveProject, then
 * saveKitchen for each kitchen, which writes the element definitions, the scene and, when asked,
 * G-code and 2D piece drawings. Opening runs loadProject to fill definitions and scenes from disk
 * before buildElements is called on each kitchen. One shared instance, reached through getInstance
 * or getManager, holds the current project, and changing it posts a stage refresh onto the Gdx
 * application thread.
 */
package dressing.model;

import com.badlogic.gdx.Gdx;

import dressing.config.UserPreference;
import dressing.config.WorkspaceConfiguration;
import dressing.config.persistence.ResourceManagers;
import dressing.handlers.cam.GcodeFileManager;
import dressing.io.IOUtilities;
import dressing.model.persistence.mappers.MapperProvider;
import dressing.ui.parts.Edit2DPiece;

import melrorio.scenes.Scene;
import melrorio.scenes.SceneManager;
import melrorio.screens.room.RoomController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLStreamException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import param.MechanicDesign;
import param.impl.MechanicDesignImpl;

import tech.frsdev.shapes2D.Piece2DDraw;

public class ProjectManager{
	
	/**
	 * Null until setCurrentProject is called; its current kitchen decides what getCurrentScene
	 * returns.
	 */
	private SuperCadProject currentProject ; 
	/**
	 * Filled only through addProject; ArchiveProject removes from it, while openProjects builds
	 * its own separate list instead.
	 */
	private List<SuperCadProject> projects = new ArrayList<>();
	/**
	 * Created lazily by getInstance under the class lock, or by getManager without it.
	 */
	public static ProjectManager instance = null ; 
	/**
	 * Written by saveProject and setCurrentProjectDirectory, but getCurrentProjectDirectory reads
	 * the current project's directory instead of this field.
	 */
	private String currentProjectDirectory;
	ProjectRoot root = new ProjectRoot();
	/**
	 * Returned by getCurrentScene whenever there is no current project or no current kitchen.
	 */
	public Scene desfaultScene = new Scene();
	
	/**
	 * Static and shared by all instances; filled from the settings file by the first getProperties
	 * call that finds it empty.
	 */
	private static final Properties properties = new Properties();
	
	public static ProjectManager getInstance() {
        synchronized(ProjectManager.class) {
            if (instance == null)
            		instance = new ProjectManager();
  
            return instance;
        }
	}
	
	
	
	/**
	 * The field initializer already sets root, so after construction root is never null.
	 */
	private void initialize() {
		if(root == null)
			root = new ProjectRoot();
	}

	public void dispose() {
     
    }

	public void addProject(SuperCadProject project ) {
		this.projects.add(project);
	}

	public List<SuperCadProject> getProjects() {
		return projects;
	}

	public ProjectRoot getRoot() {
		return root;
	}
	
	/**
	 * Returns false and writes nothing for a project that is not loaded. The backup is taken
	 * before writing, so it holds the previous save of the folder.
	 */
	public boolean saveProject(SuperCadProject project , boolean savegcode, boolean saveVues)
			throws IOException, XMLStreamException {
		if (!project.isLoaded())
			return false;
		String path = WorkspaceConfiguration.getProjectsPath() + File.separator + project.getName() ; 
		backupProject(path , project);
		return saveProject (project , path, savegcode, saveVues);
	}
	
	/**
	 * Does nothing when the project folder does not exist yet, so a first save makes no backup.
	 */
	public void backupProject(String path , SuperCadProject project ){
		File target = new File(path);
		 if(!target.exists())return;
		String backupfolder = WorkspaceConfiguration.getProjectsBackupFolder();
		
		String projectBackup = backupfolder + File.separator +project.getName() ;
		
	
		File projectBackupDir = new File(projectBackup);
		if(!projectBackupDir.exists())projectBackupDir.mkdirs();
		else{
			File[]backups = projectBackupDir.listFiles();
			// Worked example: a preference of 5 gives 4; with 6 old backups, indices 4 and 5 are
			// deleted, leaving 4 plus the new one, which makes 5. A preference of 0 or 1 still
			// gives 1.
			int maxBackUpsNbre = Math.max(UserPreference.getPreference().getMaxProjectBackUps()-1, 1);
			if(backups.length > maxBackUpsNbre){

				ArrayList<File>sortedByTime = new ArrayList<>();
				sortedByTime.addAll(Arrays.asList(backups));
				// newest first
				sortedByTime.sort(new Comparator<File>() {
					public int compare(File f0, File f1) {
					    // A failed attribute read leaves the creation times at 0, so the
					    // comparison falls back on that value.
					    long f0CreationTime = 0, f1CreationTime = 0;
					    try {
					    	f0CreationTime = ((FileTime) Files.getAttribute(f0.toPath(),
					    	        "creationTime")).toMillis();
							f1CreationTime = ((FileTime) Files.getAttribute(f1.toPath(),
									"creationTime")).toMillis();
						} catch (IOException e) {
							e.printStackTrace();
						}
					    
					    // Arguments are swapped so that larger, newer times sort first.
					    return Long.compare(f1CreationTime, f0CreationTime);
					  };
				});

				// Everything from index maxBackUpsNbre on is older than the kept backups and is
				// removed.
				for (int i = maxBackUpsNbre ; i < sortedByTime.size() ; i++) {
					sortedByTime.get(i).delete();
				}
			}
		}
		System.err.println(projectBackupDir.setWritable(true) +" "+ projectBackupDir.setExecutable(true) +"  "+ projectBackupDir.setReadable(true));
		// The millisecond timestamp gives each save its own file inside the project's backup
		// folder.
		String backupFile = backupfolder + File.separator + project.getName() + File.separator +project.getName()+"_"+ new Date().getTime() + ".cad";
		try (FileOutputStream fos = new FileOutputStream(backupFile);
		    ZipOutputStream zipOut = new ZipOutputStream(fos)) {
		   // The trailing names are the generated folders, left out of the backup.
		   IOUtilities.zipFile(target, target.getName(), zipOut,"reporting","3DScene","3d plumbing scene" ,"3d scene");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			// TODO log
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when the project folder is missing. The archive name combines the project name,
	 * id and a millisecond timestamp.
	 */
	public void ArchiveProject(SuperCadProject project){
		String path = WorkspaceConfiguration.getProjectsPath() + File.separator + project.getName() ; 
		File target = new File(path);
		
		 if(!target.exists())return;
		
		String archivefolder = WorkspaceConfiguration.getProjectsArchiveFolderPath();
		
		File archive = new File(archivefolder);
		if(!archive.exists()) {
			archive.mkdirs();
		}
		
		
		System.err.println(archive.setWritable(true) +" "+ archive.setExecutable(true) +"  "+ archive.setReadable(true));
		
		String projectArchiveFile = archive +File.separator+ project.getName()+"_"+project.getId()+"_"+ new Date().getTime() + ".archive";
		try (FileOutputStream fos = new FileOutputStream(projectArchiveFile);
		    ZipOutputStream zipOut = new ZipOutputStream(fos)) {
		   IOUtilities.zipFile(target, target.getName(), zipOut,"reporting","3DScene","3d plumbing scene" ,"3d scene");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		} catch (IOException e) {
			// TODO log
			e.printStackTrace();
			return;
		}

		// The project folder is deleted only once the archive is written: a failed write returns
		// above and keeps the project.
		IOUtilities.deleteFolder(target);

		projects.remove(project);
	}
	
	/**
	 * Saves user preferences first, then writes proj.xml through the XML mapper and one subfolder
	 * per kitchen. Exceptions from any step propagate, and the kitchens after a failing one are
	 * not written.
	 */
	public boolean saveProject(SuperCadProject project , String projectDir , boolean savegcode , boolean saveVues )
			throws IOException, XMLStreamException {
		
		
		 UserPreference.getPreference().save();
	      
	     
		// Records the directory on the project too, where getCurrentProjectDirectory reads it.
		currentProjectDirectory = projectDir ;
		project.setProjectDirectory(projectDir);
		File dir = new File(projectDir)  ;
		dir.mkdirs();
		
		
		
		File file = new File(projectDir + File.separator + "proj.xml");
		if(!file.exists())file.createNewFile();
		
		MapperProvider.getXmlMapper().write(project, file);
		
		String kitchenpath ;
		for (Kitchen kitchen : project.getKitchens()) {
			// The folder is named after the kitchen, so two kitchens with the same name write into
			// the same folder and the later one's files overwrite the earlier.
			kitchenpath = projectDir +"//"+ kitchen.getName();
			saveKitchen(kitchen,   kitchenpath,savegcode , saveVues);
		}
		
		System.out.println("saving project!");
		// Returns true once written; failures show up as thrown exceptions.
		return true;
	}

	/**
	 * Save a kitchen to the specified directory path
	 * @param kitchen The kitchen
	 * @param path The directory path where to save the kitchen data
	 * @param saveVues 
	 * @param savegcode 
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public void saveKitchen(Kitchen kitchen, String path, boolean savegcode, boolean saveVues) throws XMLStreamException, IOException{
		ResourceManagers resourcesManagers =  ResourceManagers.getIntance();
		
		File kitchedir = new File(path);
		kitchedir.mkdirs();
		kitchedir.setExecutable(true) ; 
		kitchedir.setWritable(true);
		kitchedir.setReadable(true);
		
		

		File file = new File(kitchedir  + "//elements.xml");

		if(!file.exists())file.createNewFile();

		URI uri = URI.createFileURI(file.getAbsolutePath());

		Resource resource = resourcesManagers.getResource(uri);

		//TODO supprimer les kitchen lié au projet et d'autres attribut hors mappeurs , enlever les composants
		resource.getContents().clear();
		// The resource contents and the kitchen's definition list are both cleared and rebuilt
		// from the current elements, so definitions of removed elements are not saved again;
		// elements without a definition are skipped.
		kitchen.getElementDefinitions().clear();
		MechanicDesignImpl eobject;
		for (DesignObject3D designObject : kitchen.getElements()) {
			if(designObject.getMechanicDesignDefinition() != null) {
				// The cast requires every definition to be a MechanicDesignImpl, or a
				// ClassCastException stops the save.
				eobject = (MechanicDesignImpl)designObject.getMechanicDesignDefinition();
			
				resource.getContents().add(eobject);
				kitchen.getElementDefinitions().add(eobject);
			}
		}
		resource.save(ResourceManagers.saveOptions);
		// SceneManager.instance must already exist here.
		SceneManager.instance.saveScene(kitchen.getScene(), path+"//scene.xml");
		// Sub-folders for G-code and views sit inside the kitchen folder, next to elements.xml and
		// scene.xml.
		if(savegcode)saveGcode(kitchen,  path + File.separator+"/gcodes");
		if(saveVues)saveVues(kitchen , path + File.separator+"/vues");
	}
	
	/**
	 * Save 2D drawings of the pieces of each kitchen element
	 * @param kitchen
	 * @param path
	 */
	public void saveVues(Kitchen kitchen , String path) {
		// The old folder is deleted first, so drawings of elements that were removed do not
		// remain.
		File dir = new File(path);
		IOUtilities.deleteFolder(dir);
		if(!dir.exists())dir.mkdirs();
		File output ;
		for (DesignObject3D element : kitchen.getElements()) {
			// One folder per element, named after the element and its list position, so an element
			// named X at index 2 goes to "X n 2".
			output = new File(path + File.separator +element.getName()+" n " +kitchen.getElements().indexOf(element));
			
			if(!output.exists())output.mkdirs();
			
			for (DesignObject3D piece : element.getListPieces()) {
				// Only Piece2D pieces are drawn, each on a 640 by 640 canvas and written under the
				// piece's name.
				if(piece instanceof Piece2D) {
					Piece2D piece2D =  ((Piece2D) piece);
					Piece2DDraw pieceDraw = new Piece2DDraw(piece2D,  640 , 640);
					
					Edit2DPiece.paintToFile(output.getAbsolutePath() + File.separator + piece2D.getName() , pieceDraw);
				}
			}
			
		}
		
		
	
	}

	private void saveGcode(Kitchen kitchen, String kitchenPath) {
		GcodeFileManager codeFileManager = new GcodeFileManager(".gcode");
		codeFileManager.saveGcode(kitchen, kitchenPath);
		
		
	}

	/**
	 * Read all projects found in the projects directory
	 * @return list of projects
	 */
	public ArrayList<SuperCadProject> openProjects() {
		// Only sub-directories are considered; the tmp, backup and Archive folders are skipped.
		File file = new File(WorkspaceConfiguration.getProjectsPath());
		String[] directories = file.list(new FilenameFilter() {
		  @Override
		  public boolean accept(File current, String name) {
		    return new File(current, name).isDirectory();
		  }
		});
		
		ArrayList<SuperCadProject> projects = new ArrayList<SuperCadProject>();
		for(String directory:directories){
			if(directory.contentEquals("tmp")|| directory.contentEquals("backup")|| directory.contentEquals("Archive"))continue;
		  String rootDir = WorkspaceConfiguration.getProjectsPath() + File.separator +directory;
		  
		  
		  try {
			
			SuperCadProject project = readProjectfromDisk(rootDir); 
			// Folders whose proj.xml cannot be read give null and are left out of the result.
			if(project != null)	projects.add(project);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		  
		}
		return projects;
	}

	/**
	 * Returns null when proj.xml cannot be read, mapped or initialised; the exception is only
	 * printed.
	 */
	public SuperCadProject readProjectfromDisk(String rootDir) throws FileNotFoundException {
		SuperCadProject project = null;
		File file = new File(rootDir + File.separator + "proj.xml");
		
		try {
			project = MapperProvider.getXmlMapper().fromXml(file, SuperCadProject.class);
			project.initAfterRead();
			// The directory comes from where the file was found, not from the XML content.
			project.setProjectDirectory(rootDir); 
		  } catch (Exception e) {
			  e.printStackTrace();
			  project = null;
		  }
		return project;
	}
	
	/**
	 * Returns without loading anything when the project has no directory. For each kitchen it sets
	 * the back-reference, refills the definitions from elements.xml (keeping only MechanicDesign
	 * objects), then loads scene.xml.
	 */
	public void loadProject(SuperCadProject project) throws IOException{
		ResourceManagers resourcesManagers = ResourceManagers.getIntance();
		String rootDir =project.getProjectDirectory();
		if(rootDir == null)return ;
		
		Resource resource ;
		Scene scene ;
		for (Kitchen kitchen : project.getKitchens()) {
			kitchen.setProject(project);
			kitchen.getElementDefinitions().clear();
			resource  = resourcesManagers.loadResource(URI.createFileURI(rootDir + File.separator + kitchen.getName() + File.separator+"elements.xml"), true);
			
			
			for (Object obj : resource.getContents()) {
				if(obj instanceof MechanicDesign) {
					kitchen.getElementDefinitions().add((MechanicDesign) obj);
				}
			}
			// TODO find a better way to load the scene 
			do {System.out.println("loading...");
			}while(SceneManager.instance == null );
			scene = SceneManager.instance.loadScene(rootDir + File.separator + kitchen.getName() + File.separator+"scene.xml");		
			kitchen.setScene(scene);
		}
	}

	/**
	 * Elements are built only after loadProject has filled each kitchen's definitions and scene.
	 */
	public void openProject(SuperCadProject project) throws IOException {
		loadProject(project);
		if(project.getKitchens() != null) {
			for (Kitchen kitchen : project.getKitchens()) {
				kitchen.buildElements();
			}
		}
			
		
	}
	
	public void openCurrentProject() throws IOException {
		openProject(this.currentProject);
	}
	
	public ProjectManager() {
		super();
		initialize();
	}
	
	public SuperCadProject getCurrentProject() {
		return currentProject;
	}

	/**
	 * Adds the project to the root, makes it current and optionally opens it, showing an error
	 * dialog if opening throws IOException. The refresh is posted to the Gdx application thread
	 * and reads currentProject when it runs, then selects the first kitchen, rebuilds the stage
	 * actors and marks the scene and room for refresh.
	 */
	public void setCurrentProject(SuperCadProject currentProject, boolean open) {
		this.root.addProject(currentProject, false);
		this.currentProject = currentProject;
		
		if(open) {
			try {
				openCurrentProject();
			} catch (IOException e) {
				e.printStackTrace();
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Erreur ouverture projet" , e.getMessage());
			}
		}
		
		
		//REFRESH
		
		if(!(this.currentProject == null || this.currentProject.getKitchens() == null)) {
			if(this.currentProject.getKitchens().size() > 0) {
				Gdx.app.postRunnable(()->{

					this.currentProject.setCurrentKitchen(this.currentProject.getKitchens().get(0));
					SceneManager.instance.clearStage();
					SceneManager.instance.loadActors();
					getCurrentScene().requireRefresh = true ;
					SceneManager.instance.clean();
					getInstance().getCurrentScene().subscriveToEvents();
					RoomController.refresh = true;
			});
			}
		}
		
	}
	
	public void setCurrentKitchen(Kitchen kitchen) {
		
		// Does nothing when there is no current project, no kitchen list or no current kitchen,
		// when the argument is null or already current, or when it is not one of the project's
		// kitchens. Unlike setCurrentProject, it reloads actors at once, without clearing the
		// stage.
		if(!(this.currentProject == null || this.currentProject.getKitchens() == null || this.currentProject.getCurrentKitchen() == null || kitchen == null || this.currentProject.getCurrentKitchen().equals(kitchen)) ){
			if(this.currentProject.getKitchens().size() > 0 ) {
				if(this.currentProject.getKitchens().contains(kitchen)) {
					this.currentProject.setCurrentKitchen(kitchen);
					SceneManager.instance.loadActors();
					getCurrentScene().requireRefresh = true ;
					RoomController.refresh = true;
				}
				
				
			}
		}
		
	}
	
	/**
	 * Same lazy creation as getInstance, but without taking the class lock.
	 */
	public static ProjectManager getManager() {
		if(instance == null) {
			instance = new ProjectManager();
		}
			
		return instance;
	}
	
	public void createNewProject(SuperCadProject project) {
		this.setCurrentProject(project , true);
	}

	public String getCurrentProjectDirectory() {
		// Requires a current project; the value comes from the project, not from the
		// currentProjectDirectory field.
		return currentProject.getProjectDirectory();
	}

	public void setCurrentProjectDirectory(String currentProjectDirectory) {
		this.currentProjectDirectory = currentProjectDirectory;
	}

	public Kitchen getCurrentKitchen() {
		if(currentProject == null) return null;
		return currentProject.getCurrentKitchen();
	}

	public Scene getCurrentScene() {
		if(currentProject == null || currentProject.getCurrentKitchen() == null )return desfaultScene;
		// Delegates to the kitchen, which returns its scene or creates a new one.
		return currentProject.getCurrentKitchen().getOrCreateNewScene();
	}



	/**
	 * @return the properties
	 */
	public static Properties getProperties() {
		
		// If the settings file is missing or empty, the load is attempted again on every call.
		if(properties.isEmpty()) {
			loadProperties();
		}
		
		return properties;
	}



	
	

	/**
	 * Leaves properties unchanged when the settings file does not exist; read errors are only
	 * printed.
	 */
	private static void loadProperties() {
		File f = new File(WorkspaceConfiguration.SETTING_PATH);
		
		FileInputStream inputstream = null;
		if(f.exists()) {

			try {
				inputstream = new FileInputStream(f);
				properties.load(inputstream); 
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				try {
					if(inputstream != null)inputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
