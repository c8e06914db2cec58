package melrorio.object3d;

import com.badlogic.gdx.math.Vector2;

import geometry.CompoundObject;

/**
 * A slab over a floor outline (a floor, a worktop, a ceiling): its position's y is the elevation
 * of its bottom, its dimension's y the thickness. Its model, built by {@link PolygonBuilder}, is in
 * world coordinates.
 */
public class GeometryObject extends WorldObject {
	private final CompoundObject geometry;

	public GeometryObject(CompoundObject outline, float thickness, float elevation) {
		geometry = outline;
		setType(ObjectType.POLY);
		setMoveable(false);
		getRealWorldPosition().y = elevation;
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
		for (Vector2 p : outline.getPoints()) {
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minZ = Math.min(minZ, p.y);
			maxZ = Math.max(maxZ, p.y);
		}
		getRealWorldDimension().set(maxX - minX, thickness, maxZ - minZ);
	}

	public CompoundObject getGeometry() {
		return geometry;
	}
}
