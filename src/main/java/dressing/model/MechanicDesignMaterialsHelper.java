package dressing.model;

import param.MechanicDesign;
import param.MechanicPublicParam;

/**
 * Keeps a new design's materials in line with a kitchen: its material.* params take the values
 * that the kitchen's elements already use for the same names.
 */
public class MechanicDesignMaterialsHelper {

	/**
	 * For each material.* param, the first kitchen element in list order with a non-empty value
	 * for that name wins. If none has one, the param keeps its value.
	 */
	public static void updateMaterialFromKitchen(Kitchen kitchen, MechanicDesign design) {
		for (MechanicPublicParam param : design.getPublicParams()) {
			if (!param.getName().startsWith("material."))
				continue;
			for (DesignObject3D element : kitchen.getElements()) {
				MechanicPublicParam used = element.getMechanicDesignDefinition().getPublicParam(param.getName());
				if (used != null && used.getDefaultvalue() != null && !used.getDefaultvalue().isEmpty()) {
					param.setDefaultvalue(used.getDefaultvalue());
					break;
				}
			}
		}
	}
}
