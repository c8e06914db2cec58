/*
 * Tests three ways of writing 3D objects to disk: a per-object folder export through
 * ModelExporter, an instanced scene export that writes one mesh per distinct model and is checked
 * by an external renderer stub, and a plain copy of a scene folder. Work that needs GL runs inside
 * GdxTestSupport.onGl. The files are read back from the JUnit temp directory after that block
 * returns.
 */
package supercad.graphics;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import melrorio.assets.ModelExporter;
import melrorio.object3d.Object3D;
import melrorio.object3d.ObjectModel;
import melrorio.object3d.WorldObject;
import supercad.GdxTestSupport;

class ExportsTest {
	@TempDir
	Path dir;

	/**
	 * Width w runs along x, with height and depth fixed at 1. The mesh has positions and normals
	 * only, coloured through a diffuse attribute.
	 */
	static Model box(float w, Color color) {
		return new ModelBuilder().createBox(w, 1, 1, new Material(ColorAttribute.createDiffuse(color)), Usage.Position | Usage.Normal);
	}

	/** The per-object loop of Room3DController.export3DElements(true). */
	static void exportFolder(List<Object3D> objects, String root) throws Exception {
		ModelExporter exporter = new ModelExporter();
		exporter.clearRessources();
		// The counter is pre-incremented in both branches, so names follow list order from
		// object1: the second object is object2 whether it is modeled or not.
		int c = 0;
		for (Object3D o : objects) {
			// The object's world transform is multiplied by its first node's global transform, so
			// any offset of that node inside the model ends up in the exported vertices.
			exporter.setTransform(o.transform.cpy().mul(o.nodes.get(0).globalTransform));
			// MODELED world objects are written as a reference to their uuid instead of a mesh;
			// the test expects object2.ref with the uuid and no object2.obj.
			if (o.getWorldObject() != null && o.getWorldObject().getType() == WorldObject.ObjectType.MODELED)
				exporter.exportModel(root, "object" + (++c), o.getWorldObject().getUuid());
			else
				exporter.exportModelInstance(o.model, root, "object" + (++c), "texture");
		}
	}

	@Test
	void folderExportWritesOneObjPerObjectAtItsTransform() throws Exception {
		WorldObject modeled = new WorldObject();
		modeled.setType(WorldObject.ObjectType.MODELED);
		GdxTestSupport.onGl(() -> {
			Object3D moved = new Object3D(box(2, Color.RED));
			// The rotation is applied after the translation, in local space, so the box turns 90°
			// about Y and then sits at x 10. Its 2 m width ends up along z (±1) and its 1 m depth
			// along x (10 ± 0.5).
			moved.transform.set(new Matrix4().setToTranslation(10, 0, 0).rotate(Vector3.Y, 90));
			modeled.setModel(new ObjectModel(box(1, Color.BLUE), "chair.obj"));
			exportFolder(List.of(moved, new Object3D(modeled)), dir.toString());
			return null;
		});
		List<String> obj = Files.readAllLines(dir.resolve("object1.obj"));
		// Only the x (p[1]) and z (p[3]) fields of each vertex line are kept.
		List<float[]> vs = obj.stream().filter(l -> l.startsWith("v ")).map(l -> l.split(" "))
				.map(p -> new float[] { Float.parseFloat(p[1]), Float.parseFloat(p[3]) }).toList();
		// The box has 4 vertices on each of its 6 faces, because each face has its own normal (24
		// in all), and 2 triangles per face (12 faces).
		assertEquals(24, vs.size());
		for (float[] v : vs) {
			assertEquals(0.5f, Math.abs(v[0] - 10), 1e-4); // the 1 m depth now runs along x
			assertEquals(1f, Math.abs(v[1]), 1e-4); // the 2 m width along z
		}
		assertEquals(12, obj.stream().filter(l -> l.startsWith("f ")).count());
		// A red diffuse colour is expected as Kd 1 0 0 in the material file.
		assertTrue(Files.readString(dir.resolve("object1.mtl")).contains("Kd 1.0 0.0 0.0"));
		assertEquals(modeled.getUuid().toString(), Files.readString(dir.resolve("object2.ref")).trim());
		assertFalse(Files.exists(dir.resolve("object2.obj")));
	}

	@Test
	void instancedExportWritesOneMeshPerModelAndTheRendererCountsInstances() throws Exception {
		String scene = GdxTestSupport.onGl(() -> {
			Model shared = box(1, Color.WHITE);
			// The first two objects share one Model and the third has its own, so two meshes are
			// expected for three instances.
			ArrayList<Object3D> objects = new ArrayList<>(List.of(new Object3D(shared), new Object3D(shared), new Object3D(box(2, Color.GREEN))));
			objects.get(1).transform.setToTranslation(3, 0, 0);
			return new InstancedSceneExporter().exportScene(objects, dir.resolve("3DScene").toString());
		});
		File folder = new File(scene).getParentFile();
		// mesh0 holds the shared white box and mesh1 the green one.
		assertEquals(2, folder.list((d, n) -> n.endsWith(".obj")).length);
		List<String> instances = Files.readAllLines(Path.of(scene)).stream().filter(l -> l.startsWith("instance ")).toList();
		assertEquals(3, instances.size());
		assertTrue(instances.get(1).startsWith("instance mesh0.obj 1.0 0.0") && instances.get(1).endsWith(" 3.0 0.0 0.0 1.0"));
		assertTrue(instances.get(2).startsWith("instance mesh1.obj "));
		// The keyword, the mesh file and 16 matrix values make 18 tokens. For the copy moved by 3,
		// the line ends with the translation values 3 0 0 1.
		assertEquals(18, instances.get(1).split(" ").length);
		// Error output is merged into standard output, so a failing assertion prints everything
		// the stub wrote.
		Process p = new ProcessBuilder("stubs/renderer/render", scene).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		assertTrue(out.contains(scene) && out.contains("instances: 3"), out);
	}

	@Test
	void sceneExporterCopiesTheFolder() throws Exception {
		// The source name contains a space and a subfolder; the copy must keep the "3d scene"
		// folder name under the chosen target.
		Path source = Files.createDirectories(dir.resolve("3d scene/sub"));
		Files.writeString(source.resolve("object1.obj"), "v 1 2 3\n");
		new SceneExporter().exportScene(dir.resolve("3d scene").toString(), dir.resolve("chosen").toString());
		assertEquals("v 1 2 3\n", Files.readString(dir.resolve("chosen/3d scene/sub/object1.obj")));
	}
}
