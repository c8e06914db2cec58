package melrorio.object3d;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.BoxShapeBuilder;
import com.badlogic.gdx.math.Vector3;
import com.gardaria.supercad.services.IPbrMaterialService;

import dressing.mathutils.Vector4;
import dressing.model.DesignObject3D;
import dressing.model.Piece2D;
import melrorio.shaders.PbrMaterial;
import supercad.eclipse.service.OSGIUtilities;

/**
 * Builds the 3D object of a kitchen element: one box node per piece of its design, in the piece's
 * material, the model's origin at the element's bottom centre (its position).
 */
public class Object3DFactory {
	private static final Color DEFAULT_COLOR = new Color(0.85f, 0.8f, 0.72f, 1);

	/** Builds the element's model (GL thread), sets it on the element and wraps it. */
	public static Object3D create3DObject(KitchenElement element) {
		List<PbrMaterial> library = OSGIUtilities.getInstance().getService(IPbrMaterialService.class).getAll();
		Map<String, Material> materials = new HashMap<>();
		Vector4 dim = element.getRealWorldDimension();
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		for (DesignObject3D object : element.getDesignObject().getListPieces()) {
			if (!(object instanceof Piece2D piece))
				continue;
			Material material = materials.computeIfAbsent(piece.getMaterialName(),
					name -> library.stream().filter(m -> m.getName().equals(name)).findFirst().map(PbrMaterial::toMaterial)
							.orElseGet(() -> new Material(ColorAttribute.createDiffuse(DEFAULT_COLOR))));
			Vector3 size = piece.getSize().cpy().scl(0.001f);
			Vector3 centre = piece.getPosition().cpy().scl(0.001f).mulAdd(size, 0.5f).sub(dim.x / 2, 0, dim.z / 2);
			builder.node().id = piece.getName();
			BoxShapeBuilder.build(builder.part(piece.getName(), GL20.GL_TRIANGLES, Usage.Position | Usage.Normal, material),
					centre.x, centre.y, centre.z, size.x, size.y, size.z);
		}
		if (element.getModel() != null)
			element.getModel().model.dispose();
		element.setModel(new ObjectModel(builder.end(), null));
		return new Object3D(element);
	}
}
