package melrorio.object3d;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

import dressing.model.DesignObject3D;

/**
 * A furniture element of a kitchen in the scene. The scene file keeps the XMI id of its
 * definition in the kitchen's elements.xml; its design object is rebuilt from that definition.
 */
public class KitchenElement extends WorldObject {
	private String definitionId;
	private transient DesignObject3D designObject;
	private transient Map<Object, DoorHandle> doorHandles;

	public DesignObject3D getDesignObject() {
		return designObject;
	}

	public void setDesignObject(DesignObject3D designObject) {
		this.designObject = designObject;
	}

	/** The handles of its doors, keyed by door piece; made by the ContainmentManager. */
	public Map<Object, DoorHandle> getDoorHandles() {
		if (doorHandles == null)
			doorHandles = new HashMap<>();
		return doorHandles;
	}

	public String getDefinitionId() {
		return definitionId;
	}

	/** Called by XStream before writing: records the id its definition has in its resource. */
	private Object writeReplace() {
		EObject definition = designObject == null ? null : designObject.getMechanicDesignDefinition();
		if (definition != null && definition.eResource() != null)
			definitionId = definition.eResource().getURIFragment(definition);
		return this;
	}
}
