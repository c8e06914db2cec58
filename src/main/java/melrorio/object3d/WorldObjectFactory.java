/*
 * One shared factory builds a KitchenElement from a DesignObject3D. It copies the name and design
 * link, sets the dimension and then the position from the design's public params, and finally
 * makes the door handles. It needs a current scene in ProjectManager, because the handles read
 * that scene's preferences.
 */
package melrorio.object3d;

import dressing.model.DesignObject3D;
import dressing.model.ProjectManager;
import melrorio.screens.room3d.ContainmentManager;
import param.MechanicDesign;
import param.MechanicPublicParam;

/**
 * Makes the kitchen element of a built design: its size and position (m) from the design's
 * element.* params (mm), and its door handles (models not built).
 */
public class WorldObjectFactory {
	private static final WorldObjectFactory factory = new WorldObjectFactory();

	public static WorldObjectFactory getFactory() {
		return factory;
	}

	public KitchenElement createObjectFromDefinition(DesignObject3D designObject) {
		MechanicDesign design = designObject.getMechanicDesignDefinition();
		KitchenElement element = new KitchenElement();
		element.setName(designObject.getName());
		element.setDesignObject(designObject);
		element.getRealWorldDimension().set(metres(design, "element.width"), metres(design, "element.height"),
				metres(design, "element.depth"));
		element.getRealWorldPosition().set(metres(design, "element.positionX"), metres(design, "element.positionY"),
				metres(design, "element.positionZ"));
		// This must come after the dimension and position are set, because the handles are placed
		// from the element's size, position and rotation.
		ContainmentManager.createDoorHandles(element, ProjectManager.getManager().getCurrentScene().getPreferences());
		return element;
	}

	/**
	 * A missing param, or a null or empty default, gives 0; otherwise the value is read as
	 * millimetres, so "600" becomes 0.6. A non-numeric value makes parseFloat throw.
	 */
	private static float metres(MechanicDesign design, String name) {
		MechanicPublicParam param = design.getPublicParam(name);
		return param == null || param.getDefaultvalue() == null || param.getDefaultvalue().isEmpty() ? 0
				: Float.parseFloat(param.getDefaultvalue()) / 1000;
	}
}
