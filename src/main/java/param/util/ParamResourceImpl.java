package param.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * The XMI resource of param files; its objects get UUIDs as XMI ids, so references to them stay
 * valid across files and saves.
 */
public class ParamResourceImpl extends XMIResourceImpl {
	public ParamResourceImpl(URI uri) {
		super(uri);
	}

	@Override
	protected boolean useUUIDs() {
		// Each object gets a UUID written as its xmi:id, so references use it rather than a
		// positional path.
		return true;
	}
}
