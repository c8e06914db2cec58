package dressing.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;

import melrorio.object3d.KitchenElement;
import melrorio.object3d.WorldObject;
import melrorio.scenes.Scene;
import param.MechanicDesign;

/**
 * A kitchen of a project: its scene (scene.xml), the definitions of its elements (elements.xml)
 * and the design objects built from them. Only its name is in proj.xml.
 */
public class Kitchen {
	private String name;
	/**
	 * XStream skips transient fields, so only the name is written. After a read the other fields
	 * are null until set again.
	 */
	private transient SuperCadProject project;
	private transient Scene scene;
	private transient List<MechanicDesign> elementDefinitions;
	private transient List<DesignObject3D> elements;

	public Kitchen(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setProject(SuperCadProject project) {
		this.project = project;
	}

	public Scene getScene() {
		return scene;
	}

	public void setScene(Scene scene) {
		this.scene = scene;
	}

	public Scene getOrCreateNewScene() {
		if (scene == null)
			scene = new Scene();
		return scene;
	}

	public List<MechanicDesign> getElementDefinitions() {
		// Created lazily because a read leaves this transient list null. The same applies to
		// getElements().
		if (elementDefinitions == null)
			elementDefinitions = new ArrayList<>();
		return elementDefinitions;
	}

	public List<DesignObject3D> getElements() {
		if (elements == null)
			elements = new ArrayList<>();
		return elements;
	}

	/** Rebuilds the design object of each kitchen element of the scene from its definition. */
	public void buildElements() {
		// The list is cleared first, so with no scene or no kitchen elements it ends empty rather
		// than stale.
		getElements().clear();
		if (scene == null)
			return;
		for (WorldObject object : scene.getSceneObjects()) {
			if (!(object instanceof KitchenElement))
				continue;
			KitchenElement element = (KitchenElement) object;
			for (MechanicDesign definition : getElementDefinitions()) {
				// An element is matched to a definition by its URI fragment. Every matching
				// definition builds an object: duplicate ids add several objects, and the element
				// keeps the last one. An element with no match keeps its old design object.
				if (EcoreUtil.getURI(definition).fragment().equals(element.getDefinitionId())) {
					element.setDesignObject(MechanicDesignCreator.getInstance().constructObject(definition));
					getElements().add(element.getDesignObject());
				}
			}
		}
	}
}
