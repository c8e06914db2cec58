package param;

import org.eclipse.emf.ecore.EObject;

/**
 * A named value of a design, kept as text (a number in mm, or a material name).
 */
public interface MechanicPublicParam extends EObject {
	String getName();

	String getDefaultvalue();

	void setDefaultvalue(String value);

	/**
	 * At most one, contained by this param.
	 */
	TypeDefElement getTypedefelement();
}
