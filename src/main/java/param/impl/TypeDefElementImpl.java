/*
 * Holds a single text key as an EMF feature bound to TYPEDEF_ELEMENT, contained by a param.
 */
package param.impl;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

import param.ParamPackage;
import param.TypeDefElement;

/**
 * The typed key of a param's value.
 */
public class TypeDefElementImpl extends MinimalEObjectImpl.Container implements TypeDefElement {
	public TypeDefElementImpl() {
		eSetClass(ParamPackage.TYPEDEF_ELEMENT);
	}

	@Override
	public String getKey() {
		return (String) eGet(ParamPackage.TYPEDEF_KEY);
	}
}
