/*
 * Stores an option's name, model id, preview path and values as EMF features bound to OPTION; its
 * design is not stored but taken from the containment tree.
 */
package param.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

import param.MechanicDesign;
import param.MechanicPublicParam;
import param.Option;
import param.ParamPackage;

/**
 * An option of a design: the param values it injects.
 */
public class OptionImpl extends MinimalEObjectImpl.Container implements Option {
	public OptionImpl() {
		eSetClass(ParamPackage.OPTION);
	}

	@Override
	public String getName() {
		return (String) eGet(ParamPackage.OPTION_NAME);
	}

	@Override
	public Integer getModelId() {
		return (Integer) eGet(ParamPackage.OPTION_MODEL_ID);
	}

	@Override
	public String getPreviewImagePath() {
		return (String) eGet(ParamPackage.OPTION_PREVIEW);
	}

	@Override
	public void setPreviewImagePath(String path) {
		eSet(ParamPackage.OPTION_PREVIEW, path);
	}

	@SuppressWarnings("unchecked")
	@Override
	public EList<MechanicPublicParam> getValues() {
		// A contained list; MechanicDesignImpl.injectOption copies these onto the design's params
		// of the same names.
		return (EList<MechanicPublicParam>) eGet(ParamPackage.OPTION_VALUES);
	}

	@Override
	public MechanicDesign getDesign() {
		// Options are contained only by a design's options list, so the container is a
		// MechanicDesign, or null for an option not yet added to one.
		return (MechanicDesign) eContainer();
	}
}
