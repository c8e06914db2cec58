/*
 * Tests dimension annotations on 3D objects. OrthogonalQuotationManager projects its sources
 * through an orthographic camera into SVG width and height lines with millimetre labels. The
 * shared Object3DQuotationManager takes its sources and camera from GENERATE_QUOTS events
 * delivered through EventDriver, and draws into a SpriteBatch only while it has sources. Both
 * cases run on the GL thread through GdxTestSupport.onGl.
 */
package supercad.graphics.quotations;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector3;

import dressing.events.EventDriver;
import melrorio.object3d.Object3D;
import melrorio.quotation.Object3DQuotationManager;
import melrorio.scenes.SceneEvent;
import supercad.GdxTestSupport;

class QuotationsTest {
	/** A 600 x 720 x 560 mm unit standing on the floor, its centre at x. */
	static Object3D unit(float x) {
		Object3D o = new Object3D(new ModelBuilder().createBox(0.6f, 0.72f, 0.56f, new Material(), Usage.Position));
		// Lifting the box by half its 0.72 m height puts its base at y 0.
		o.transform.setToTranslation(x, 0.36f, 0);
		return o;
	}

	static List<String> labels(String svg, String kind) {
		// Captures the digits of each text element of the given class, in document order.
		return Pattern.compile("<text class=\"" + kind + "\"[^>]*>(\\d+)</text>").matcher(svg).results().map(m -> m.group(1)).toList();
	}

	@Test
	void svgHasAWidthAndAHeightLinePerSourceInMillimetres() {
		String svg = GdxTestSupport.onGl(() -> {
			Object3D turned = unit(-0.5f);
			// Turned 90° about Y, the 0.56 m depth faces the camera as the width, so its width
			// label reads 560 while its height stays 720.
			turned.transform.rotate(Vector3.Y, 90);
			// A 4 × 3 m view drawn on the 400 × 300 buffer below gives 100 px per metre.
			OrthographicCamera camera = new OrthographicCamera(4, 3); // 100 px per metre below
			// Centred at x 1, y 1.5, the view spans x -1..3 and y 0..3. The unit at x 1 (0.7..1.3
			// m) maps to 170..230 px, and its 0..0.72 m height maps to SVG y 300..228.
			camera.position.set(1, 1.5f, 5);
			camera.update();
			FrameBuffer buffer = new FrameBuffer(Pixmap.Format.RGBA8888, 400, 300, true);
			OrthogonalQuotationManager manager = new OrthogonalQuotationManager();
			// Source order sets label order: the unturned unit gives 600 first, then the turned
			// one gives 560.
			manager.setSources(new ArrayList<>(List.of(unit(1), turned)));
			manager.setCamera(camera);
			manager.setBuffer(buffer);
			manager.setImageURL("http://localhost:8080/vue0.png");
			manager.generateQuotations();
			// exportSVG runs after the buffer is disposed, so the SVG is built from what
			// generateQuotations kept.
			buffer.dispose();
			return manager.exportSVG();
		});
		assertTrue(svg.contains("<image xlink:href=\"http://localhost:8080/vue0.png\""));
		// Two sources with one width line and one height line each make four lines.
		assertEquals(4, svg.split("<line").length - 1);
		// the front unit spans x 170..230 px and y 228..300 px (SVG y down)
		assertTrue(svg.contains("<line class=\"width\" x1=\"170.0\" y1=\"216.0\" x2=\"230.0\" y2=\"216.0\""), svg);
		// The expected lines sit 12 px outside the box: the width line at 228 − 12 = 216 above its
		// top, and the height line at 230 + 12 = 242 to the right of its edge.
		assertTrue(svg.contains("<line class=\"height\" x1=\"242.0\" y1=\"228.0\" x2=\"242.0\" y2=\"300.0\""), svg);
		assertEquals(List.of("600", "560"), labels(svg, "width"));
		assertEquals(List.of("720", "720"), labels(svg, "height"));
	}

	@Test
	void overlayDrawsNothingWithoutSources() {
		GdxTestSupport.onGl(() -> {
			// getManager returns the shared instance that the GENERATE_QUOTS events delivered
			// below update.
			Object3DQuotationManager manager = Object3DQuotationManager.getManager();
			PerspectiveCamera camera = new PerspectiveCamera(67, 64, 64);
			camera.position.set(0, 1, 3);
			camera.update();
			SpriteBatch batch = new SpriteBatch();
			// A mutable HashMap is used because "sources" is replaced later; Map.of alone would
			// refuse put.
			Map<String, Object> args = new HashMap<>(Map.of("sources", new ArrayList<>(), "camera", camera));
			EventDriver.getDriver().deliverEvent(SceneEvent.GENERATE_QUOTS, args);
			manager.draw(batch);
			// With no sources, the batch makes no render call at all.
			assertEquals(0, batch.totalRenderCalls);
			args.put("sources", new ArrayList<>(List.of(unit(0))));
			EventDriver.getDriver().deliverEvent(SceneEvent.GENERATE_QUOTS, args);
			manager.draw(batch);
			assertTrue(batch.totalRenderCalls > 0);
			// The final empty event leaves the shared manager without sources after this test.
			args.put("sources", new ArrayList<>());
			EventDriver.getDriver().deliverEvent(SceneEvent.GENERATE_QUOTS, args);
			batch.dispose();
		});
	}
}
