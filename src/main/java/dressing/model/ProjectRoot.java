/*
 * Keeps the session's projects in one ordered list, with no project listed twice.
 */
package dressing.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The projects open in this session.
 */
public class ProjectRoot {
	private final List<SuperCadProject> projects = new ArrayList<>();

	public void addProject(SuperCadProject project, boolean first) {
		// SuperCadProject does not override equals, so this checks identity, and a project already
		// listed stays where it is even when first is true.
		if (projects.contains(project))
			return;
		if (first)
			projects.add(0, project);
		else
			projects.add(project);
	}
}
