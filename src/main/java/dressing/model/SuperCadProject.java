package dressing.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A project: its kitchens, saved in proj.xml under the projects folder.
 */
public class SuperCadProject {
	/**
	 * Each new project gets a random id; its backups are looked up by it.
	 */
	private UUID id = UUID.randomUUID();
	private String name;
	private List<Kitchen> kitchens = new ArrayList<>();
	/**
	 * Not saved, so it is null after a read until set.
	 */
	private transient Kitchen currentKitchen;
	private transient String projectDirectory;

	public SuperCadProject(String name) {
		this.name = name;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Kitchen> getKitchens() {
		return kitchens;
	}

	public Kitchen getCurrentKitchen() {
		return currentKitchen;
	}

	public void setCurrentKitchen(Kitchen currentKitchen) {
		this.currentKitchen = currentKitchen;
	}

	public String getProjectDirectory() {
		return projectDirectory;
	}

	public void setProjectDirectory(String projectDirectory) {
		this.projectDirectory = projectDirectory;
	}

	/** True when every kitchen has its scene. */
	public boolean isLoaded() {
		// Also true for a project with no kitchens.
		return kitchens.stream().allMatch(k -> k.getScene() != null);
	}

	/**
	 * Must run after each read, because a kitchen's link to its project is transient.
	 */
	public void initAfterRead() {
		for (Kitchen kitchen : kitchens)
			kitchen.setProject(this);
	}

	/** Takes the content of another project (a restored backup) in place of its own. */
	public void set(SuperCadProject project) {
		name = project.name;
		// Shares the other project's list rather than copying it. The id and projectDirectory stay
		// as they were.
		kitchens = project.kitchens;
		initAfterRead();
		// Resets to the first kitchen, or null when there is none.
		currentKitchen = kitchens.isEmpty() ? null : kitchens.get(0);
	}

	@Override
	public String toString() {
		return name;
	}
}
