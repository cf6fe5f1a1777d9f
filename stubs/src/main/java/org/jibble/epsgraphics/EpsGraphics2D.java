package org.jibble.epsgraphics;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.sf.epsgraphics.ColorMode;
import net.sf.epsgraphics.EpsGraphics;

/**
 * Stand-in for the jibble EpsGraphics2D, which no package registry serves: the drawing is handed
 * to net.sf.epsgraphics.EpsGraphics on an in-memory page, and toString() returns the whole EPS
 * document. Its bounding box is the first filled rectangle, the background its caller paints
 * first.
 */
public class EpsGraphics2D extends EpsGraphics {
	private static final int PAGE = 10000;
	private final ByteArrayOutputStream out;
	private Rectangle page;

	public EpsGraphics2D() throws IOException {
		this(new ByteArrayOutputStream());
	}

	private EpsGraphics2D(ByteArrayOutputStream out) throws IOException {
		super("PeT", out, 0, 0, PAGE, PAGE, ColorMode.COLOR_RGB);
		this.out = out;
	}

	public void fillRect(int x, int y, int width, int height) {
		if (page == null)
			page = new Rectangle(x, y, width, height);
		super.fillRect(x, y, width, height);
	}

	public String toString() {
		try {
			close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String eps = out.toString();
		if (page == null)
			return eps;
		return eps.replace("%%BoundingBox: 0 0 " + PAGE + " " + PAGE, "%%BoundingBox: " + page.x + " "
				+ (PAGE - page.y - page.height) + " " + (page.x + page.width) + " " + (PAGE - page.y));
	}
}
