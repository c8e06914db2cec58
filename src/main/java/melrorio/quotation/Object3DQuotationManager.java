/*
 * A single manager subscribes to GENERATE_QUOTS when it is first made, and each event replaces
 * both the sources and the camera. draw does nothing while sources is empty. Otherwise it draws
 * all edge lines in one ShapeRenderer pass, then all length labels in one batch pass. The lines
 * are ended before the batch begins, so the two renderers are never active at once. edge depends
 * on the camera that the same event delivered.
 */
package melrorio.quotation;

import java.util.ArrayList;
import java.util.Map;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import dressing.events.Event;
import dressing.events.EventHandler;
import melrorio.assets.DrawingHelper;
import melrorio.object3d.Object3D;
import melrorio.scenes.SceneEvent;

/**
 * Shows the dimensions of the objects that GENERATE_QUOTS names: for each, its top front edge
 * (width) and front right edge (height) drawn on screen with their lengths in mm.
 */
public class Object3DQuotationManager implements EventHandler {
	private record Label(String text, float x, float y) {
	}

	private static Object3DQuotationManager manager;

	private ArrayList<Object3D> sources = new ArrayList<>();
	private Camera camera;
	private BitmapFont font;

	private Object3DQuotationManager() {
		subscribe(SceneEvent.GENERATE_QUOTS.name());
	}

	/**
	 * Synchronized so only one instance is made, and so only one subscription is registered.
	 */
	public static synchronized Object3DQuotationManager getManager() {
		if (manager == null)
			manager = new Object3DQuotationManager();
		return manager;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handle(Event event) {
		// The event data must be a map whose "sources" entry is an ArrayList of Object3D and whose
		// "camera" entry is a Camera.
		Map<String, Object> args = (Map<String, Object>) event.getData();
		sources = (ArrayList<Object3D>) args.get("sources");
		camera = (Camera) args.get("camera");
	}

	public ArrayList<Object3D> getSources() {
		return sources;
	}

	public void draw(Batch batch) {
		if (sources.isEmpty())
			return;
		// The font is made on the first draw that has sources, which is on the rendering thread.
		if (font == null) {
			font = new BitmapFont();
			font.setColor(Color.BLACK);
		}
		ShapeRenderer shapes = DrawingHelper.getDebugRenderer();
		// The lines use the batch's projection so they line up with the text, which is drawn at
		// the same projected screen points.
		shapes.setProjectionMatrix(batch.getProjectionMatrix());
		shapes.begin(ShapeRenderer.ShapeType.Line);
		shapes.setColor(Color.BLACK);
		ArrayList<Label> labels = new ArrayList<>();
		for (Object3D source : sources) {
			BoundingBox box = source.calculateBoundingBox(new BoundingBox());
			// The corners are taken in the box's local space, with max z as the front, then moved
			// to world space by the object's transform. left to top is the top front edge (width)
			// and bottom to top is the front right edge (height).
			Vector3 left = new Vector3(box.min.x, box.max.y, box.max.z).mul(source.transform);
			Vector3 top = new Vector3(box.max.x, box.max.y, box.max.z).mul(source.transform);
			Vector3 bottom = new Vector3(box.max.x, box.min.y, box.max.z).mul(source.transform);
			labels.add(edge(shapes, left, top));
			labels.add(edge(shapes, bottom, top));
		}
		shapes.end();
		batch.begin();
		for (Label label : labels)
			font.draw(batch, label.text, label.x, label.y);
		batch.end();
	}

	/** Draws the projected edge and returns its label: the length in mm and the screen midpoint. */
	private Label edge(ShapeRenderer shapes, Vector3 from, Vector3 to) {
		// The length is in world metres, so 0.6 becomes "600 mm".
		String mm = Math.round(from.dst(to) * 1000) + " mm";
		// project overwrites its argument, hence the copies; the results are screen x and y.
		Vector3 a = camera.project(from.cpy()), b = camera.project(to.cpy());
		shapes.line(a.x, a.y, b.x, b.y);
		return new Label(mm, (a.x + b.x) / 2, (a.y + b.y) / 2);
	}
}
