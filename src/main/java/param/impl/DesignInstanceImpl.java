/*
 * Backs DesignInstance with EMF reflective storage: the constructor binds the object to
 * DESIGN_INSTANCE, and each accessor reads or writes one of that class's features through eGet or
 * eSet.
 */
package param.impl;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

import param.DesignInstance;
import param.DesignOptions;
import param.MechanicDesign;
import param.ParamPackage;

/**
 * A ready-made use of a design with its chosen options.
 */
public class DesignInstanceImpl extends MinimalEObjectImpl.Container implements DesignInstance {
	public DesignInstanceImpl() {
		// Without this, eGet and eSet would look these features up in a class that lacks them.
		eSetClass(ParamPackage.DESIGN_INSTANCE);
	}

	@Override
	public String getName() {
		return (String) eGet(ParamPackage.INSTANCE_NAME);
	}

	@Override
	public String getPerviewPath() {
		return (String) eGet(ParamPackage.INSTANCE_PREVIEW);
	}

	@Override
	public void setPerviewPath(String path) {
		eSet(ParamPackage.INSTANCE_PREVIEW, path);
	}

	@Override
	public MechanicDesign getDesign() {
		// A cross-reference: the design is contained elsewhere, not by this instance.
		return (MechanicDesign) eGet(ParamPackage.INSTANCE_DESIGN);
	}

	@Override
	public DesignOptions getOptions() {
		return (DesignOptions) eGet(ParamPackage.INSTANCE_OPTIONS);
	}
}
