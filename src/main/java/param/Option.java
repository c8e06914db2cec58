package param;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A variant of a design: param values to inject into it. Its design is its container.
 */
public interface Option extends EObject {
	String getName();

	Integer getModelId();

	String getPreviewImagePath();

	void setPreviewImagePath(String path);

	EList<MechanicPublicParam> getValues();

	/**
	 * Null when the option is not contained.
	 */
	MechanicDesign getDesign();
}
