package param;

import org.eclipse.emf.ecore.EObject;

/**
 * A named ready-made use of a design with a chosen option.
 */
public interface DesignInstance extends EObject {
	String getName();

	/**
	 * The method name matches the EMF feature perviewPath it reads and writes.
	 */
	String getPerviewPath();

	void setPerviewPath(String path);

	MechanicDesign getDesign();

	DesignOptions getOptions();
}
