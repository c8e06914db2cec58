package dressing.model;

import com.badlogic.gdx.math.Vector3;

import param.MechanicDesign;
import param.MechanicPublicParam;

/**
 * Builds a design's object from its params: a carcass of 18 mm panels (two sides, bottom, top,
 * back) and a door in front, filling element.width x element.height x element.depth.
 */
public class MechanicDesignCreator {
	private static final float THICKNESS = 18;
	private static final MechanicDesignCreator instance = new MechanicDesignCreator();

	public static MechanicDesignCreator getInstance() {
		return instance;
	}

	public DesignObject3D constructObject(MechanicDesign design) {
		float w = size(design, "element.width");
		float h = size(design, "element.height");
		// The door's thickness is taken off the depth so the door stays inside element.depth. For
		// example, 600 x 720 x 560 gives d = 542 and the door spans z 542 to 560.
		float d = size(design, "element.depth") - THICKNESS;
		float t = THICKNESS;
		String body = material(design, "material.body");
		String door = material(design, "material.door");
		DesignObject3D object = new DesignObject3D(design.getName(), design);
		object.getListPieces().add(new Piece2D("side_left", new Vector3(0, 0, 0), new Vector3(t, h, d), body));
		object.getListPieces().add(new Piece2D("side_right", new Vector3(w - t, 0, 0), new Vector3(t, h, d), body));
		// Bottom, top and back fit between the sides: 600 wide gives 564. The back is 564 x 684 x
		// 18.
		object.getListPieces().add(new Piece2D("bottom", new Vector3(t, 0, 0), new Vector3(w - 2 * t, t, d), body));
		object.getListPieces().add(new Piece2D("top", new Vector3(t, h - t, 0), new Vector3(w - 2 * t, t, d), body));
		object.getListPieces().add(new Piece2D("back", new Vector3(t, t, 0), new Vector3(w - 2 * t, h - 2 * t, t), body));
		object.getListPieces().add(new Piece2D("door", new Vector3(0, 0, d), new Vector3(w, h, t), door));
		return object;
	}

	private static float size(MechanicDesign design, String name) {
		// The param must be present and hold a number; unlike material(), there is no fallback.
		return Float.parseFloat(design.getPublicParam(name).getDefaultvalue());
	}

	/** The value of that material param, else of the design's first material param, else null. */
	private static String material(MechanicDesign design, String name) {
		MechanicPublicParam param = design.getPublicParam(name);
		if (param == null)
			param = design.getPublicParams().stream().filter(p -> p.getName().startsWith("material.")).findFirst().orElse(null);
		return param == null ? null : param.getDefaultvalue();
	}
}
