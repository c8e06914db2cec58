package melrorio.assets;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/**
 * Writes a libGDX model as Wavefront OBJ and MTL files at the current transform, or an object by
 * reference to its uuid.
 */
public class ModelExporter {
	private final Matrix4 transform = new Matrix4();

	public void clearRessources() {
		transform.idt();
	}

	public void setTransform(Matrix4 transform) {
		this.transform.set(transform);
	}

	/** Writes name.ref holding the object's uuid. */
	public void exportModel(String folder, String name, UUID id) throws IOException {
		try (PrintWriter out = new PrintWriter(new File(folder, name + ".ref"))) {
			out.println(id);
		}
	}

	/** Writes name.obj and name.mtl: every triangle part of the model, one material per part. */
	public void exportModelInstance(Model model, String folder, String name, String textureName) throws IOException {
		try (PrintWriter obj = new PrintWriter(new File(folder, name + ".obj"));
				PrintWriter mtl = new PrintWriter(new File(folder, name + ".mtl"))) {
			obj.println("mtllib " + name + ".mtl");
			obj.println("o " + name);
			int[] counts = { 0, 0 };
			Matrix4 base = transform.cpy().mul(local(model.nodes.first()).inv());
			for (Node node : model.nodes)
				writeNode(node, base, obj, mtl, textureName, counts);
		}
	}

	private static Matrix4 local(Node node) {
		return new Matrix4().set(node.translation, node.rotation, node.scale);
	}

	/** The transform applies to the first node; the other nodes keep their place relative to it. */
	private void writeNode(Node node, Matrix4 parent, PrintWriter obj, PrintWriter mtl, String textureName, int[] counts) {
		Matrix4 nodeTransform = parent.cpy().mul(local(node));
		for (NodePart part : node.parts) {
			MeshPart meshPart = part.meshPart;
			if (meshPart.primitiveType != GL20.GL_TRIANGLES)
				continue;
			String material = textureName + counts[1]++;
			ColorAttribute diffuse = (ColorAttribute) part.material.get(ColorAttribute.Diffuse);
			Color color = diffuse == null ? Color.WHITE : diffuse.color;
			mtl.println("newmtl " + material);
			mtl.println("Kd " + color.r + " " + color.g + " " + color.b);
			obj.println("usemtl " + material);
			counts[0] = writePart(meshPart, nodeTransform, obj, counts[0]);
		}
		for (Node child : node.getChildren())
			writeNode(child, nodeTransform, obj, mtl, textureName, counts);
	}

	/** Writes the part's vertices and faces; returns the number of vertices written so far. */
	private int writePart(MeshPart part, Matrix4 transform, PrintWriter obj, int written) {
		int stride = part.mesh.getVertexSize() / 4;
		float[] vertices = new float[part.mesh.getNumVertices() * stride];
		part.mesh.getVertices(vertices);
		short[] indices = new short[part.mesh.getNumIndices()];
		part.mesh.getIndices(indices);
		VertexAttribute position = part.mesh.getVertexAttribute(Usage.Position);
		VertexAttribute normal = part.mesh.getVertexAttribute(Usage.Normal);
		Map<Integer, Integer> numbers = new HashMap<>();
		StringBuilder faces = new StringBuilder();
		Vector3 v = new Vector3();
		for (int i = 0; i < part.size; i++) {
			int index = indices.length > 0 ? indices[part.offset + i] & 0xFFFF : part.offset + i;
			Integer number = numbers.get(index);
			if (number == null) {
				number = written + numbers.size() + 1;
				numbers.put(index, number);
				int base = index * stride;
				int p = base + position.offset / 4;
				v.set(vertices[p], vertices[p + 1], vertices[p + 2]).mul(transform);
				obj.println("v " + v.x + " " + v.y + " " + v.z);
				if (normal != null) {
					int n = base + normal.offset / 4;
					v.set(vertices[n], vertices[n + 1], vertices[n + 2]).rot(transform).nor();
					obj.println("vn " + v.x + " " + v.y + " " + v.z);
				}
			}
			faces.append(i % 3 == 0 ? "f " : " ").append(normal == null ? "" + number : number + "//" + number);
			if (i % 3 == 2)
				faces.append('\n');
		}
		obj.print(faces);
		return written + numbers.size();
	}
}
