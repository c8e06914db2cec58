package param;

import org.eclipse.emf.ecore.EObject;

/**
 * A typed key of a param's value, such as TOP or BOTTOM for element_YReference.
 */
public interface TypeDefElement extends EObject {
	/**
	 * Null until set; contained by at most one param.
	 */
	String getKey();
}
