/*
 * Builds the param metamodel in code when the class loads: each eClass, attribute and reference
 * call creates an Ecore element and adds it to its owner, and the static block then names the
 * package, adds the PieceType data type, installs a factory that maps each EClass to its *Impl
 * constructor, and registers the package. Each *Impl constructor reads one of these constants, so
 * creating any of those objects loads this class first, and their accessors read and write values
 * through the feature constants declared here.
 */
package param;

import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import param.impl.DesignInstanceImpl;
import param.impl.DesignOptionsImpl;
import param.impl.MechanicDesignImpl;
import param.impl.MechanicPublicParamImpl;
import param.impl.OptionImpl;
import param.impl.TypeDefElementImpl;

/**
 * The param EMF package, built in code: its classes, their features, and the factory that makes
 * the *Impl objects. It registers itself under its namespace URI.
 */
public final class ParamPackage {
	public static final String eNS_URI = "http://www.gardaria.com/supercad/param";
	/**
	 * Declared first because static fields initialise in textual order: eINSTANCE and the helpers
	 * below must already see F, and the EClass constants must already see eINSTANCE.
	 */
	private static final EcoreFactory F = EcoreFactory.eINSTANCE;

	public static final EPackage eINSTANCE = F.createEPackage();
	private static final EDataType PIECE_TYPE = F.createEDataType();

	/**
	 * The six classes join the package's classifiers in this order; PIECE_TYPE is added after
	 * them, in the static block.
	 */
	public static final EClass MECHANIC_DESIGN = eClass("MechanicDesign");
	public static final EClass PUBLIC_PARAM = eClass("MechanicPublicParam");
	public static final EClass TYPEDEF_ELEMENT = eClass("TypeDefElement");
	public static final EClass OPTION = eClass("Option");
	public static final EClass DESIGN_INSTANCE = eClass("DesignInstance");
	public static final EClass DESIGN_OPTIONS = eClass("DesignOptions");

	/**
	 * Feature names are what XMI files store, so renaming one changes which saved values are read.
	 */
	public static final EAttribute DESIGN_NAME = attribute(MECHANIC_DESIGN, "name", EcorePackage.Literals.ESTRING);
	public static final EAttribute DESIGN_TYPE = attribute(MECHANIC_DESIGN, "type", PIECE_TYPE);
	public static final EAttribute DESIGN_MODEL_ID = attribute(MECHANIC_DESIGN, "modelId", EcorePackage.Literals.EINTEGER_OBJECT);
	public static final EAttribute DESIGN_PREVIEW = attribute(MECHANIC_DESIGN, "previewImagePath", EcorePackage.Literals.ESTRING);
	/**
	 * Upper bound -1 means unbounded: a design contains any number of params and options, and by
	 * containment each option's container is its design, which OptionImpl.getDesign reads.
	 */
	public static final EReference DESIGN_PARAMS = reference(MECHANIC_DESIGN, "publicParams", PUBLIC_PARAM, true, -1);
	public static final EReference DESIGN_OPTIONS_LIST = reference(MECHANIC_DESIGN, "options", OPTION, true, -1);

	public static final EAttribute PARAM_NAME = attribute(PUBLIC_PARAM, "name", EcorePackage.Literals.ESTRING);
	public static final EAttribute PARAM_VALUE = attribute(PUBLIC_PARAM, "defaultvalue", EcorePackage.Literals.ESTRING);
	/**
	 * Each param contains at most one typedef element.
	 */
	public static final EReference PARAM_TYPEDEF = reference(PUBLIC_PARAM, "typedefelement", TYPEDEF_ELEMENT, true, 1);

	public static final EAttribute TYPEDEF_KEY = attribute(TYPEDEF_ELEMENT, "key", EcorePackage.Literals.ESTRING);

	public static final EAttribute OPTION_NAME = attribute(OPTION, "name", EcorePackage.Literals.ESTRING);
	public static final EAttribute OPTION_MODEL_ID = attribute(OPTION, "modelId", EcorePackage.Literals.EINTEGER_OBJECT);
	public static final EAttribute OPTION_PREVIEW = attribute(OPTION, "previewImagePath", EcorePackage.Literals.ESTRING);
	public static final EReference OPTION_VALUES = reference(OPTION, "values", PUBLIC_PARAM, true, -1);

	public static final EAttribute INSTANCE_NAME = attribute(DESIGN_INSTANCE, "name", EcorePackage.Literals.ESTRING);
	public static final EAttribute INSTANCE_PREVIEW = attribute(DESIGN_INSTANCE, "perviewPath", EcorePackage.Literals.ESTRING);
	/**
	 * Not containment: an instance only points at a design held elsewhere, so the file stores a
	 * reference to that object's id.
	 */
	public static final EReference INSTANCE_DESIGN = reference(DESIGN_INSTANCE, "design", MECHANIC_DESIGN, false, 1);
	public static final EReference INSTANCE_OPTIONS = reference(DESIGN_INSTANCE, "options", DESIGN_OPTIONS, true, 1);

	/**
	 * Also a cross-reference, to an option contained by some design.
	 */
	public static final EReference SELECTED_OPTION = reference(DESIGN_OPTIONS, "selectedOption", OPTION, false, 1);

	static {
		eINSTANCE.setName("param");
		eINSTANCE.setNsPrefix("param");
		eINSTANCE.setNsURI(eNS_URI);
		PIECE_TYPE.setName("PieceType");
		PIECE_TYPE.setInstanceClass(PieceType.class);
		eINSTANCE.getEClassifiers().add(PIECE_TYPE);
		// Keyed by the EClass constants above; only these six classes can be created through the
		// factory.
		Map<EClass, Supplier<EObject>> impls = Map.of(MECHANIC_DESIGN, MechanicDesignImpl::new, PUBLIC_PARAM,
				MechanicPublicParamImpl::new, TYPEDEF_ELEMENT, TypeDefElementImpl::new, OPTION, OptionImpl::new,
				DESIGN_INSTANCE, DesignInstanceImpl::new, DESIGN_OPTIONS, DesignOptionsImpl::new);
		eINSTANCE.setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				// An EClass missing from the map gives null from get, and calling get on that
				// throws NullPointerException.
				return impls.get(eClass).get();
			}
		});
		// Resources naming this namespace URI resolve their classes through this package.
		EPackage.Registry.INSTANCE.put(eNS_URI, eINSTANCE);
	}

	private static EClass eClass(String name) {
		EClass eClass = F.createEClass();
		eClass.setName(name);
		eINSTANCE.getEClassifiers().add(eClass);
		return eClass;
	}

	private static EAttribute attribute(EClass owner, String name, EClassifier type) {
		EAttribute attribute = F.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		owner.getEStructuralFeatures().add(attribute);
		return attribute;
	}

	/**
	 * containment sets ownership, so a contained object has the owner as its eContainer;
	 * upperBound is 1 for single values or -1 for lists.
	 */
	private static EReference reference(EClass owner, String name, EClass type, boolean containment, int upperBound) {
		EReference reference = F.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setContainment(containment);
		reference.setUpperBound(upperBound);
		owner.getEStructuralFeatures().add(reference);
		return reference;
	}
}
