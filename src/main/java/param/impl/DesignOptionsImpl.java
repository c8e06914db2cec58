/*
 * Holds a single cross-reference to the selected option, read through eGet once the constructor
 * binds the object to DESIGN_OPTIONS.
 */
package param.impl;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

import param.DesignOptions;
import param.Option;
import param.ParamPackage;

/**
 * The options chosen for a design instance.
 */
public class DesignOptionsImpl extends MinimalEObjectImpl.Container implements DesignOptions {
	public DesignOptionsImpl() {
		eSetClass(ParamPackage.DESIGN_OPTIONS);
	}

	@Override
	public Option getSelectedOption() {
		// Null until an option has been set.
		return (Option) eGet(ParamPackage.SELECTED_OPTION);
	}
}
