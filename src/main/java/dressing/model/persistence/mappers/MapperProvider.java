/*
 * Builds one XStream-backed XmlMapper on first use and hands out that same instance afterwards;
 * both of its methods open the file as UTF-8 and close it when done.
 */
package dressing.model.persistence.mappers;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.thoughtworks.xstream.XStream;

/**
 * Gives the XML mapper of the program's files: XStream, allowed to read the program's own types
 * and libGDX's vectors and matrices.
 */
public class MapperProvider {
	private static XmlMapper xmlMapper;

	/**
	 * Synchronized so that two first callers cannot each build a mapper; once built, the same
	 * object is returned.
	 */
	public static synchronized XmlMapper getXmlMapper() {
		if (xmlMapper == null) {
			XStream xstream = new XStream();
			// XStream refuses to read types outside its allowed set; a trailing "**" admits the
			// package and all its subpackages.
			xstream.allowTypesByWildcard(new String[] { "dressing.**", "melrorio.**", "com.gardaria.**", "geometry.**",
					"com.badlogic.gdx.math.**" });
			xmlMapper = new XmlMapper() {
				@Override
				public void write(Object object, File file) throws IOException {
					try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
						xstream.toXML(object, writer);
					}
				}

				@Override
				public <T> T fromXml(File file, Class<T> type) throws IOException {
					try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
						// type.cast throws ClassCastException when the file's root object is not
						// of the requested type.
						return type.cast(xstream.fromXML(reader));
					}
				}
			};
		}
		return xmlMapper;
	}
}
