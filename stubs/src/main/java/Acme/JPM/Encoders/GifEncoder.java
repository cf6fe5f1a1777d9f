package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Acme GIF encoder, which no package registry serves: the pixels are handed to
 * the JDK's ImageIO GIF writer. Like a GIF palette it takes at most 256 colours and throws
 * IOException for more.
 */
public class GifEncoder {
	private final PixelGrabber grabber;
	private final OutputStream out;

	public GifEncoder(Image img, OutputStream out) {
		this.grabber = new PixelGrabber(img, 0, 0, -1, -1, true);
		this.out = out;
	}

	public GifEncoder(ImageProducer prod, OutputStream out) {
		this(Toolkit.getDefaultToolkit().createImage(prod), out);
	}

	public void encode() throws IOException {
		try {
			if (!grabber.grabPixels())
				throw new IOException("Cannot read the image");
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		int width = grabber.getWidth();
		int height = grabber.getHeight();
		int[] pixels = (int[]) grabber.getPixels();
		Set colors = new HashSet();
		for (int i = 0; i < pixels.length; i++)
			if (colors.add(Integer.valueOf(pixels[i])) && colors.size() > 256)
				throw new IOException("Too many colors for a GIF image");
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		if (!ImageIO.write(image, "gif", out))
			throw new IOException("No GIF writer");
	}
}
