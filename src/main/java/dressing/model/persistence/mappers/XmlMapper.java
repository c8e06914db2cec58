package dressing.model.persistence.mappers;

import java.io.File;
import java.io.IOException;

/**
 * Writes objects to XML files and reads them back.
 */
public interface XmlMapper {
	/**
	 * A file written by write reads back with fromXml and the object's class.
	 */
	void write(Object object, File file) throws IOException;

	<T> T fromXml(File file, Class<T> type) throws IOException;
}
