package org.welletor.pet.jgraph;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.RepaintManager;

import org.jgraph.JGraph;

/**
 * Static helpers for rendering a JGraph into an offscreen image.
 */
public class JGraphAddons {
	

	/**
	 * Converte un JGraph in una immagine BufferedImage
	 * @param graph		grafo da convertire
	 * @param color		colore di sfondo (null per sfondo trasparente)
	 * @param border	bordo tra l'immagine e il grafo (in pixel)
	 * @return l'immagine, o null se il grafo non ha celle
	 */
	public static BufferedImage toImage(final JGraph graph, Color color, int border)
	{
		// Null when the graph has no cells, and then the method returns null.
		final Rectangle2D innerBounds = graph.getCellBounds(graph.getRoots());
		if(innerBounds != null){
			// Convert model bounds to Screen Units
			graph.toScreen(innerBounds);
	
			// Create a compatible BufferedImage
			// Casts truncate. Bounds of 200.7 by 100.2 with border 2 give a 204 by 104 image. The
			// alpha type is used only when no background colour is given.
			BufferedImage image =
				new BufferedImage((int) innerBounds.getWidth() + 2 * border,
						(int) innerBounds.getHeight() + 2 * border,(color != null) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			// Create a Graphics Object for painting on the Image
			Graphics2D g2d = image.createGraphics();
			
			// Fill Background
			if (color != null) {
				g2d.setColor(color);
				g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
			} else {
				// CLEAR makes every pixel fully transparent. SrcOver is restored so the graph
				// paints normally over it.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0f));
				g2d.fillRect(0, 0, image.getWidth(),	image.getHeight());
				g2d.setComposite(AlphaComposite.SrcOver);
			}
	
			// Translate the Graph so that 0,0 (the origin) is in the upper
			// left hand corner.
			g2d.translate((int) (-innerBounds.getX() + border),
				(int) (-innerBounds.getY() + border));
	
			// Clear Double Buffered Flag of GPH to work with Graphic buffer
			RepaintManager rm = RepaintManager.currentManager(graph);
			boolean db = rm.isDoubleBufferingEnabled();
	
			// Buffering stays off only around the paint call and is reset afterwards.
			rm.setDoubleBufferingEnabled(false);
	
			graph.paint(g2d);
	
			// Reset double buffered
			rm.setDoubleBufferingEnabled(db);
			g2d.dispose();
	
			return image;
		}
		return null;
	}

	/**
	 * White background and a 2 px border.
	 */
	public static BufferedImage toImage(final JGraph graph)
	{
		return toImage(graph, Color.WHITE, 2);
	}
}
