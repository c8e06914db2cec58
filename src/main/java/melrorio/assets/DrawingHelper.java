package melrorio.assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

/** A shared ShapeRenderer and the 2D lines drawn with it. */
public class DrawingHelper {
	private static ShapeRenderer debugRenderer;

	public static ShapeRenderer getDebugRenderer() {
		if (debugRenderer == null)
			debugRenderer = new ShapeRenderer();
		return debugRenderer;
	}

	/** Draws a dashed line of the given width: dashes of length dash separated by gaps. */
	public static void drawCutLine(float x1, float y1, float x2, float y2, Color color, float width, float dash, float gap) {
		ShapeRenderer renderer = getDebugRenderer();
		float length = Vector2.dst(x1, y1, x2, y2);
		float dx = (x2 - x1) / length, dy = (y2 - y1) / length;
		renderer.begin(ShapeRenderer.ShapeType.Filled);
		renderer.setColor(color);
		for (float s = 0; s < length; s += dash + gap) {
			float e = Math.min(s + dash, length);
			renderer.rectLine(x1 + dx * s, y1 + dy * s, x1 + dx * e, y1 + dy * e, width);
		}
		renderer.end();
	}
}
