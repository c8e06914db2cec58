/*
 * Turns the bounding boxes of the source objects into dimension lines over an orthographic image
 * and writes them as SVG. Sources, camera, buffer and image URL must be set before
 * generateQuotations runs. It refills the shared quotations list, which exportSVG then reads. Each
 * source adds two entries, width then height, and exportSVG relies on that order to label each
 * line.
 */
package supercad.graphics.quotations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import melrorio.object3d.Object3D;

/**
 * Measures the width and height of objects seen in an orthographic view rendered to a frame
 * buffer, and gives them as dimension lines in an SVG over the view's image.
 */
public class OrthogonalQuotationManager {
	/** A dimension line in image pixels (origin top-left) and its value in mm. */
	private record Quotation(float x1, float y1, float x2, float y2, long mm) {
	}

	/**
	 * Gap in pixels between a projected box and its dimension line.
	 */
	private static final float OFFSET = 12;

	private ArrayList<Object3D> sources = new ArrayList<>();
	private OrthographicCamera camera;
	private FrameBuffer buffer;
	private String imageURL;
	private final List<Quotation> quotations = new ArrayList<>();

	public void setSources(ArrayList<Object3D> sources) {
		this.sources = sources;
	}

	public void setCamera(OrthographicCamera camera) {
		this.camera = camera;
	}

	public void setBuffer(FrameBuffer buffer) {
		this.buffer = buffer;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	/** Per source, a width line above its projected box and a height line on its right. */
	public void generateQuotations() {
		quotations.clear();
		int width = buffer.getWidth(), height = buffer.getHeight();
		for (Object3D source : sources) {
			BoundingBox box = source.calculateBoundingBox(new BoundingBox());
			// view collects the corners in camera space for the measured sizes. image collects
			// them in pixels, with y flipped so the origin is top-left as in SVG.
			BoundingBox view = new BoundingBox().inf(), image = new BoundingBox().inf();
			// Bits 0, 1 and 2 of i choose min or max on x, y and z, so the eight values give the
			// eight box corners; i = 5 is (max.x, min.y, max.z).
			for (int i = 0; i < 8; i++) {
				Vector3 corner = new Vector3((i & 1) == 0 ? box.min.x : box.max.x, (i & 2) == 0 ? box.min.y : box.max.y,
						(i & 4) == 0 ? box.min.z : box.max.z).mul(source.transform);
				view.ext(corner.cpy().mul(camera.view));
				// project overwrites corner in place, which is why the camera-space copy is taken
				// on the line before.
				camera.project(corner, 0, 0, width, height);
				image.ext(corner.x, height - corner.y, 0);
			}
			// Camera-space sizes are multiplied by 1000 and rounded for the mm label; a box 0.6
			// wide in view space gives 600.
			quotations.add(new Quotation(image.min.x, image.min.y - OFFSET, image.max.x, image.min.y - OFFSET, Math.round(view.getWidth() * 1000)));
			quotations.add(new Quotation(image.max.x + OFFSET, image.min.y, image.max.x + OFFSET, image.max.y, Math.round(view.getHeight() * 1000)));
		}
	}

	public String exportSVG() {
		int width = buffer.getWidth(), height = buffer.getHeight();
		StringBuilder svg = new StringBuilder();
		svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"")
				.append(width).append("\" height=\"").append(height).append("\">\n");
		svg.append("<image xlink:href=\"").append(imageURL).append("\" x=\"0\" y=\"0\" width=\"").append(width)
				.append("\" height=\"").append(height).append("\"/>\n");
		for (int i = 0; i < quotations.size(); i++) {
			Quotation q = quotations.get(i);
			// Even indices are width lines and odd ones height lines, following the pairs added
			// per source.
			String kind = i % 2 == 0 ? "width" : "height";
			svg.append(String.format(Locale.ROOT,
					"<line class=\"%s\" x1=\"%.1f\" y1=\"%.1f\" x2=\"%.1f\" y2=\"%.1f\" stroke=\"black\"/>\n", kind, q.x1, q.y1, q.x2, q.y2));
			svg.append(String.format(Locale.ROOT, "<text class=\"%s\" x=\"%.1f\" y=\"%.1f\" font-size=\"12\"%s>%d</text>\n", kind,
					i % 2 == 0 ? (q.x1 + q.x2) / 2 : q.x1 + 3, (q.y1 + q.y2) / 2 - (i % 2 == 0 ? 3 : 0),
					i % 2 == 0 ? " text-anchor=\"middle\"" : "", q.mm));
		}
		return svg.append("</svg>\n").toString();
	}
}
