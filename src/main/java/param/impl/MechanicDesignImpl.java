/*
 * Stores a design's features through EMF, bound to MECHANIC_DESIGN by the constructor. Params are
 * found by name in the contained list, and injectOption uses that lookup to copy an option's
 * values onto the design.
 */
package param.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

import param.MechanicDesign;
import param.MechanicPublicParam;
import param.Option;
import param.ParamPackage;
import param.PieceType;

/**
 * A design of the library, its features held by EMF (eGet/eSet).
 */
public class MechanicDesignImpl extends MinimalEObjectImpl.Container implements MechanicDesign {
	public MechanicDesignImpl() {
		eSetClass(ParamPackage.MECHANIC_DESIGN);
	}

	@Override
	public String getName() {
		return (String) eGet(ParamPackage.DESIGN_NAME);
	}

	@Override
	public PieceType getType() {
		return (PieceType) eGet(ParamPackage.DESIGN_TYPE);
	}

	@Override
	public Integer getModelId() {
		return (Integer) eGet(ParamPackage.DESIGN_MODEL_ID);
	}

	@Override
	public String getPreviewImagePath() {
		return (String) eGet(ParamPackage.DESIGN_PREVIEW);
	}

	@Override
	public void setPreviewImagePath(String path) {
		eSet(ParamPackage.DESIGN_PREVIEW, path);
	}

	@SuppressWarnings("unchecked")
	@Override
	public EList<MechanicPublicParam> getPublicParams() {
		return (EList<MechanicPublicParam>) eGet(ParamPackage.DESIGN_PARAMS);
	}

	@Override
	public MechanicPublicParam getPublicParam(String name) {
		// Linear scan returning the first param of that name; name must not be null, and params
		// whose name is null never match.
		return getPublicParams().stream().filter(p -> name.equals(p.getName())).findFirst().orElse(null);
	}

	@Override
	public void injectOption(Option option) {
		// Option values with no design param of that name are skipped; if the option holds one
		// name twice, the later value wins. Example: a value width = 600 on a design whose width
		// is 500 sets it to 600.
		for (MechanicPublicParam value : option.getValues()) {
			MechanicPublicParam param = getPublicParam(value.getName());
			if (param != null)
				param.setDefaultvalue(value.getDefaultvalue());
		}
	}
}
