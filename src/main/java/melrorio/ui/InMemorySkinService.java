package melrorio.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * The skin of the 3D view's overlay, built in memory on first use (GL thread): the default font,
 * label and text-button styles, and the tool buttons' image styles with plain coloured squares.
 */
public class InMemorySkinService {
	private static InMemorySkinService instance;

	private Skin skin;

	/**
	 * Lazy and unsynchronised, so call it only from the GL thread.
	 */
	public static InMemorySkinService getInstance() {
		if (instance == null)
			instance = new InMemorySkinService();
		return instance;
	}

	public Skin getSkin() {
		// The textures made here need a GL context, so the skin is built on the first call rather
		// than at construction.
		if (skin == null) {
			skin = new Skin();
			BitmapFont font = new BitmapFont();
			skin.add("default", font);
			// Skin keys resources by type and name, so the font, the label style and the button
			// style can all be named "default".
			skin.add("default", new LabelStyle(font, Color.BLACK));
			TextButtonStyle button = new TextButtonStyle(square(Color.LIGHT_GRAY, null), square(Color.GRAY, null), null, font);
			button.over = square(Color.WHITE, Color.GRAY);
			button.fontColor = Color.BLACK;
			skin.add("default", button);
			tool("select", Color.ROYAL);
			tool("move", Color.FOREST);
			tool("measure", Color.ORANGE);
			tool("draw", Color.FIREBRICK);
		}
		return skin;
	}

	/** Unchecked: the colour, dimmed; checked: the colour framed in white on a dark background. */
	private void tool(String name, Color color) {
		ImageButtonStyle style = new ImageButtonStyle();
		style.up = square(Color.LIGHT_GRAY, null);
		style.checked = square(Color.DARK_GRAY, null);
		// Moved 60% towards light grey, so an unchecked tool looks dimmed next to the checked one.
		style.imageUp = square(color.cpy().lerp(Color.LIGHT_GRAY, 0.6f), null);
		style.imageChecked = square(color, Color.WHITE);
		skin.add(name, style);
	}

	private Drawable square(Color fill, Color frame) {
		// The pixmap is freed once its pixels are uploaded to the texture.
		Pixmap pixmap = new Pixmap(24, 24, Pixmap.Format.RGBA8888);
		pixmap.setColor(fill);
		pixmap.fill();
		if (frame != null) {
			pixmap.setColor(frame);
			// Two one-pixel outlines give a 2-pixel frame inside the 24 by 24 square.
			pixmap.drawRectangle(0, 0, 24, 24);
			pixmap.drawRectangle(1, 1, 22, 22);
		}
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return new TextureRegionDrawable(texture);
	}
}
