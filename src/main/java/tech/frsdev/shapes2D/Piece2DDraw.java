/*
 * Paints a piece's outline on a white RGB image, scaled to fit inside an 80-pixel margin and
 * centred. The piece's name and thickness go at the top left, its length under the outline and its
 * width to the right.
 */
package tech.frsdev.shapes2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import dressing.model.Piece2D;

/**
 * A drawing of a piece: its outline (length across, width down) with its sizes in millimetres,
 * made with java.awt so that it can be drawn off the UI thread.
 */
public class Piece2DDraw {
	private final BufferedImage image;

	public Piece2DDraw(Piece2D piece, int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		int margin = 80;
		// One scale for both axes keeps the proportions. With an 800x600 image and a 2000 by 600
		// mm piece, min(640/2000, 440/600) = 0.32, so the outline is 640 by 192 pixels.
		float scale = Math.min((width - 2 * margin) / piece.getLength(), (height - 2 * margin) / piece.getWidth());
		int w = Math.round(piece.getLength() * scale), h = Math.round(piece.getWidth() * scale);
		int x = (width - w) / 2, y = (height - h) / 2;
		g.setColor(new Color(230, 215, 190));
		g.fillRect(x, y, w, h);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(2));
		g.drawRect(x, y, w, h);
		g.drawString(piece.getName() + " (" + format(piece.getThickness()) + " mm)", margin / 2, margin / 2);
		String length = format(piece.getLength()) + " mm";
		g.drawString(length, x + (w - g.getFontMetrics().stringWidth(length)) / 2, y + h + 20);
		g.drawString(format(piece.getWidth()) + " mm", x + w + 8, y + h / 2);
		g.dispose();
	}

	public BufferedImage getImage() {
		return image;
	}

	private static String format(float mm) {
		// Whole values print without a decimal part, so 18.0 shows as 18 while 18.5 stays 18.5.
		return mm == Math.round(mm) ? String.valueOf(Math.round(mm)) : String.valueOf(mm);
	}
}
