/*
 * Keeps the user's preferences in one instance, made on the first getPreference, which reads
 * conf/preferences.xml once. save writes the values back. load streams the file with StAX and
 * picks out four elements by name wherever they appear. save writes the same four elements under a
 * preferences root, so a saved file loads back. Anything missing from the file keeps its default:
 * five backups, and ScenePreferences's own values.
 */
package dressing.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import melrorio.scenes.ScenePreferences;
import melrorio.scenes.ScenePreferences.HandleType;

/**
 * The user's preferences, kept in conf/preferences.xml: how many project backups to keep and the
 * scene preferences.
 */
public class UserPreference {
	private static UserPreference preference;

	/**
	 * This default is kept when the file or its element is missing.
	 */
	private int maxProjectBackUps = 5;
	/**
	 * The getter hands out this same object, so callers change the scene preferences in place and
	 * save writes those changes.
	 */
	private final ScenePreferences scenePreferences = new ScenePreferences();

	public static synchronized UserPreference getPreference() {
		// If load fails with an I/O or XML error, the error is printed and the instance is kept
		// with whatever was read before the failure; later calls do not try again. A value that
		// fails to parse throws an exception that this catch does not cover, after the instance is
		// already stored.
		if (preference == null) {
			preference = new UserPreference();
			try {
				preference.load();
			} catch (IOException | XMLStreamException e) {
				e.printStackTrace();
			}
		}
		return preference;
	}

	private static File file() {
		return new File(WorkspaceConfiguration.getDefaultConfDir(), "preferences.xml");
	}

	private void load() throws IOException, XMLStreamException {
		// With no file, every value keeps its default.
		if (!file().exists())
			return;
		try (InputStream in = new FileInputStream(file())) {
			XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
			while (reader.hasNext()) {
				// Only element starts are handled. Text, end tags and the root element pass
				// through, and unknown names match no case.
				if (reader.next() != XMLStreamReader.START_ELEMENT)
					continue;
				switch (reader.getLocalName()) {
				case "maxProjectBackUps" -> maxProjectBackUps = Integer.parseInt(reader.getElementText());
				case "wallHeight" -> scenePreferences.setWallHeight(Float.parseFloat(reader.getElementText()));
				case "handleType" -> scenePreferences.setHandleType(HandleType.valueOf(reader.getElementText()));
				case "handleOffset" -> scenePreferences.setHandleOffset(Float.parseFloat(reader.getElementText()));
				}
			}
			reader.close();
		}
	}

	public void save() throws XMLStreamException, IOException {
		// Creating the parent folders lets save work even before the conf folder exists.
		file().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file())) {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("preferences");
			element(writer, "maxProjectBackUps", maxProjectBackUps);
			element(writer, "wallHeight", scenePreferences.getWallHeight());
			// String.valueOf writes the enum's name, which HandleType.valueOf reads back in load.
			element(writer, "handleType", scenePreferences.getHandleType());
			element(writer, "handleOffset", scenePreferences.getHandleOffset());
			writer.writeEndElement();
			writer.writeEndDocument();
			// Closing the writer does not close the stream; the try block closes it.
			writer.close();
		}
	}

	private static void element(XMLStreamWriter writer, String name, Object value) throws XMLStreamException {
		writer.writeStartElement(name);
		writer.writeCharacters(String.valueOf(value));
		writer.writeEndElement();
	}

	public int getMaxProjectBackUps() {
		return maxProjectBackUps;
	}

	public ScenePreferences getScenePreferences() {
		return scenePreferences;
	}
}
