/*
 * An edge view for Petri net arcs. All arcs share one static renderer, which draws each arc's
 * label as a black string centred on the label position and leaves out the default weight "1".
 */
package org.welletor.pet.jgraph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeRenderer;
import org.jgraph.graph.EdgeView;

public class ArcView extends EdgeView {

	private static final long serialVersionUID = -7075334495729398853L;
	
	/**
	 * One renderer instance serves every ArcView, since JGraph sets a renderer up for each cell
	 * just before painting it.
	 */
	public static final ArcRenderer renderer = new ArcRenderer();

	public ArcView(Object cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return renderer;
	}
	
	public static class ArcRenderer extends EdgeRenderer {

		private static final long serialVersionUID = 5034357347065133708L;

		public void paintLabel(Graphics g, String label, Point2D p,  boolean firstLabel) {
			// a weight of 1 is not drawn
			if(label == null || label.equals("1") || p == null || label.length()<=0) return;
			System.out.println(label.length());
			
			int w = metrics.stringWidth(label);
			int h = metrics.getHeight();
			
			Graphics2D g2 = (Graphics2D) g;
			// Moves the origin to the label point so the text can be laid out around zero. The
			// translation is undone at the end so later painting is not shifted.
			g2.translate(p.getX(), p.getY());
			
			if (isOpaque() && firstLabel) {
				g.setColor(getBackground());
				g.fillRect(((-w / 2) - 1),((-h / 2) - 1), w + 2, h + 2);
			}
			if (borderColor != null && firstLabel) {
				g.setColor(borderColor);
			}
			g.setColor(Color.black);
			
			// -w / 2 is integer division, so a 13-pixel-wide label starts at x = -6. A baseline at
			// h/4 places the text roughly centred on the point vertically.
			g.drawString(label, Math.round(-w / 2),(h/4));
			
			g2.translate(-p.getX(), -p.getY());
		}
	}
}
