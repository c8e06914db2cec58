package param;

import org.eclipse.emf.ecore.EObject;

/**
 * The options chosen for a design instance.
 */
public interface DesignOptions extends EObject {
	/**
	 * The reference is not containment; the option lives in its design.
	 */
	Option getSelectedOption();
}
