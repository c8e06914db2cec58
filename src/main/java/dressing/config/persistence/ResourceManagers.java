package dressing.config.persistence;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;

import dressing.config.WorkspaceConfiguration;
import param.ParamPackage;
import param.util.ParamResourceImpl;

/**
 * Holds the one EMF resource set of the program, where the param files (the library in conf,
 * each kitchen's elements.xml) are read and written.
 */
public class ResourceManagers {
	/**
	 * Map.of is immutable, so callers cannot change the shared options.
	 */
	public static final Map<Object, Object> saveOptions = Map.of(XMLResource.OPTION_ENCODING, "UTF-8");

	private static ResourceManagers instance;

	private final ResourceSet resourceSet = new ResourceSetImpl();

	public static synchronized ResourceManagers getIntance() {
		if (instance == null)
			instance = new ResourceManagers();
		return instance;
	}

	private ResourceManagers() {
		// Files of this namespace are read as param objects.
		resourceSet.getPackageRegistry().put(ParamPackage.eNS_URI, ParamPackage.eINSTANCE);
		// Every .xml URI in this set becomes a ParamResourceImpl.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xml", new ResourceFactoryImpl() {
			@Override
			public Resource createResource(URI uri) {
				return new ParamResourceImpl(uri);
			}
		});
	}

	/** The resource of that URI in the set, created empty when it is not there. */
	public synchronized Resource getResource(URI uri) {
		// false: look the resource up without loading it.
		Resource resource = resourceSet.getResource(uri, false);
		// A created resource is empty until it is loaded.
		return resource != null ? resource : resourceSet.createResource(uri);
	}

	/**
	 * The resource of that URI read from its file. With reload, a resource already in the set is
	 * dropped from it (its objects stay as they are) and the file is read again.
	 */
	public synchronized Resource loadResource(URI uri, boolean reload) throws IOException {
		Resource resource = resourceSet.getResource(uri, false);
		if (resource != null && reload)
			resourceSet.getResources().remove(resource);
		if (resource == null || reload)
			resource = resourceSet.createResource(uri);
		// Without reload, a resource that is already loaded is returned as it is, without reading
		// the file again.
		if (!resource.isLoaded())
			resource.load(null);
		return resource;
	}

	/** The design library, conf/library.xml. */
	public synchronized Resource getLibraryResource() {
		// true loads the file on the first call. Later calls return the same resource.
		return resourceSet.getResource(URI.createFileURI(WorkspaceConfiguration.getDefaultConfDir() + File.separator + "library.xml"), true);
	}

	/**
	 * Save failures are only printed, so callers are not told.
	 */
	public void saveLibraryResource() {
		try {
			getLibraryResource().save(saveOptions);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
