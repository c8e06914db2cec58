package supercad.graphics;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Matrix4;

import melrorio.assets.ModelExporter;
import melrorio.object3d.Object3D;

/**
 * Exports a scene for the external renderer: one OBJ mesh per distinct model and scene.txt, one
 * line per instance: "instance", the mesh file and the 16 values of its transform (column-major).
 */
public class InstancedSceneExporter {

	/** Returns the path of the scene file. */
	public String exportScene(ArrayList<Object3D> objects, String folder) {
		new File(folder).mkdirs();
		File sceneFile = new File(folder, "scene.txt");
		ModelExporter exporter = new ModelExporter();
		// Keys are compared by identity, so each Model object is exported once and its instances
		// share one mesh file.
		Map<Model, String> meshes = new IdentityHashMap<>();
		try (PrintWriter scene = new PrintWriter(sceneFile)) {
			scene.println("# SuperCad scene: instance <mesh file> <16 transform values, column-major>");
			for (Object3D object : objects) {
				String mesh = meshes.get(object.model);
				if (mesh == null) {
					// Names follow first appearance: mesh0, mesh1 and so on. The size is read
					// before the put, so the first model gets mesh0.
					mesh = "mesh" + meshes.size();
					exporter.exportModelInstance(object.model, folder, mesh, "texture");
					meshes.put(object.model, mesh);
				}
				// The transform is the object's transform times its first node's global transform,
				// so every object needs at least one node.
				Matrix4 transform = object.transform.cpy().mul(object.nodes.get(0).globalTransform);
				StringBuilder line = new StringBuilder("instance " + mesh + ".obj");
				// Matrix4.val holds 16 floats in column-major order, as the header line states.
				for (float value : transform.val)
					line.append(' ').append(value);
				scene.println(line);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return sceneFile.getAbsolutePath();
	}
}
