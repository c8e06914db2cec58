package supercad.eclipse.service;

import java.lang.reflect.Field;

import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Holds the application's e4 context and hands its services to objects that the component
 * runtime does not build.
 */
public class OSGIUtilities {
	private static final OSGIUtilities instance = new OSGIUtilities();

	private IEclipseContext context;

	public static OSGIUtilities getInstance() {
		return instance;
	}

	public void setContext(IEclipseContext context) {
		this.context = context;
	}

	public <T> T getService(Class<T> type) {
		// Null until setContext has been called, so objects built earlier get no service.
		return context == null ? null : context.get(type);
	}

	/** Sets the named field of the object to the context's service of the field's type. */
	public void injetcService(Object object, String fieldName) {
		try {
			Field field = object.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			// Before setContext this writes null into the field. Only fields declared on the
			// object's own class are found, not inherited ones.
			field.set(object, getService(field.getType()));
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}
}
