/*
 * Stores one param's name, text value and optional typedef element as EMF features bound to
 * PUBLIC_PARAM; the same class serves both design params and option values.
 */
package param.impl;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

import param.MechanicPublicParam;
import param.ParamPackage;
import param.TypeDefElement;

/**
 * A named value of a design or of an option.
 */
public class MechanicPublicParamImpl extends MinimalEObjectImpl.Container implements MechanicPublicParam {
	public MechanicPublicParamImpl() {
		eSetClass(ParamPackage.PUBLIC_PARAM);
	}

	@Override
	public String getName() {
		return (String) eGet(ParamPackage.PARAM_NAME);
	}

	@Override
	public String getDefaultvalue() {
		return (String) eGet(ParamPackage.PARAM_VALUE);
	}

	@Override
	public void setDefaultvalue(String value) {
		eSet(ParamPackage.PARAM_VALUE, value);
	}

	@Override
	public TypeDefElement getTypedefelement() {
		// A contained single value, null when none is set.
		return (TypeDefElement) eGet(ParamPackage.PARAM_TYPEDEF);
	}
}
