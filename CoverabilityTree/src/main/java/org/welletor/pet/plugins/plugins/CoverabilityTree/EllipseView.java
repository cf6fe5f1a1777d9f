/*
 * Vertex view and renderer that treat a cell as an ellipse. getPerimeterPoint ends edges on a
 * fixed circle around the vertex centre, and the shared static renderer draws the fill, border and
 * selection outline as ovals.
 */
package org.welletor.pet.plugins.plugins.CoverabilityTree;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

public class EllipseView extends VertexView {
	private static final long serialVersionUID = -8871538049208306447L;
	
	public static final EllipseRenderer renderer = new EllipseRenderer();
	
	public EllipseView(Object cell) {
		super(cell);
	}

	/**
	 * Uses the polar ellipse formula r = m*sqrt((1-e²)/(1-e²cos²φ)) about the centre. Because m =
	 * n = 20, the eccentricity e is 0, so r is always 20 and the outline is a circle. For example,
	 * a point straight to the right of the centre gives φ = 0 and returns (x0+20, y0).
	 */
	public Point2D getPerimeterPoint(Point2D source, Point2D p) {
		// Get the bounds of the view
		Rectangle2D r = getBounds();

		// Get the origin of the view
		double cx = r.getX();
		double cy = r.getY();
		double m = 20;
		double n = 20;
		double aspectRatio = (n/m)*(n/m);
		aspectRatio = Math.sqrt(1-aspectRatio);
		double ecc = aspectRatio;
		// Center of the view, with a fixed height of 40
		double x0 = cx + r.getWidth() / 2.0;
		// The vertical centre uses the height of 40 given to every vertex, not the view's current
		// height.
		double y0 = cy + 40 / 2.0;

		// Get angle around ellipse
		double phi = Math.atan2(p.getY() - y0, p.getX() - x0);

		double dist = ecc * ecc;
		dist = 1 - dist*(Math.cos(phi) * Math.cos(phi));
		dist = m*Math.sqrt((1-ecc*ecc)/dist);

		double x1 = dist*Math.cos(phi);
		double y1 = dist*Math.sin(phi);
		
		x1+=x0;
		y1+=y0;
		
		return new Point2D.Double(x1, y1);
	}
	
	public CellViewRenderer getRenderer() {
		return renderer;
	}
	
	public static class EllipseRenderer extends VertexRenderer {

		private static final long serialVersionUID = -2980450627291044590L;

		public EllipseRenderer() {
			super();
		}
		
		/**
		 * Fills the oval when the vertex is opaque, then lets VertexRenderer paint the content
		 * with its border, opacity and selection turned off. Finally it draws the oval border and
		 * the selection outline itself.
		 */
		public void paint(Graphics g) {
		    int b = borderWidth;

		    Graphics2D g2 = (Graphics2D) g;
			Dimension d = getSize();
			boolean tmp = selected;
			
		    if (super.isOpaque()) {
		      g2.setColor(super.getBackground());
		      g.fillOval(b - 1, b - 1, d.width - b, d.height - b);
		    }

		    try {
		      setBorder(null);
		      setOpaque(false);
		      // selected is restored in finally so that the selection outline drawn below still
		      // sees the real state.
		      selected = false;
		      super.paint(g);
		    } finally {
		      selected = tmp;
		    }

		    if (bordercolor != null) {
		      g2.setColor(bordercolor);
		      // Non-finite nodes get the selection stroke; every other border colour gets a plain
		      // default-width stroke.
		      if(bordercolor.equals(CoverabilityTreePlugin.NLCOLOR)){
		    	  // Nonfinite
		    	  g2.setStroke(GraphConstants.SELECTION_STROKE);
		      } else
		    	  g2.setStroke(new BasicStroke());
		      g.drawOval(b - 1, b - 1, d.width - b, d.height - b);
		    }

		    if (selected) {
		      g2.setStroke(GraphConstants.SELECTION_STROKE);
		      g.setColor(highlightColor);
		      g.drawOval(b - 1, b - 1, d.width - b, d.height - b);
		    }			
		}
	}
}
