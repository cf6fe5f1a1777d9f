/*
 * Draws Petri net places as ellipses holding their tokens and makes edges end on the ellipse
 * outline. The view computes perimeter points. The shared static renderer sizes the place, fills
 * and outlines the oval, and draws the token count read from the Place cell. A selected place is
 * repainted with a highlight fill, and its tokens are drawn again over it.
 */
package org.welletor.pet.jgraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;
import org.welletor.pet.petrinet.Place;

public class PlaceView extends VertexView {

	private static final long serialVersionUID = 3033544534706963035L;
	
	public static final PlaceRenderer renderer = new PlaceRenderer();
	
	public static final Color HFILLCOLOR = new Color(192,192,255);
	
	public PlaceView(Object cell) {
		super(cell);
	}
	
	/**
	 * Returns the point where the line from the ellipse centre towards p crosses the outline.
	 */
	public Point2D getPerimeterPoint(Point2D source, Point2D p) 
	{
		Rectangle2D bounds = getBounds();
		// Semi-axes. For 29x29 bounds at the origin, r = b = 15 and the centre is (15,15).
		double r = (bounds.getWidth() + 1) / 2;
		double b = (bounds.getHeight() + 1) / 2;
		double x = bounds.getX();
		double y = bounds.getY();

		// Center Point
		double cx = x + r;
		double cy = y + b;

		// Squared ellipse radii
		double rr = r * r;
		double br = b * b;

		double tx = p.getX();
		double ty = p.getY();

		double dx = tx - cx;
		double dy = ty - cy;

		// Allow for division by zero
		if (dx == 0)
			return new Point((int) cx, (int) (cy + b * dy / Math.abs(dy)));

		// Line
		double m = dy / dx;
		// The line passes through the centre, so y - cy = m(x - cx). Substituting this into the
		// ellipse equation gives the quadratic below, whose two roots are the opposite crossings.
		double k = cy - m * cx;

		// Solve quadratic equation for intersection points
		double a = rr * m * m + br;
		double mb = -2 * cx * a;
		double tmp = mb*mb - 4 * a * (rr * m * m * cx * cx + br * cx * cx - rr * br);
		double x1 = (-mb + Math.sqrt(tmp)) / (2 * a);
		double x2 = (-mb - Math.sqrt(tmp)) / (2 * a);
		double y1 = m * x1 + k;
		double y2 = m * x2 + k;
		
		// Choose solution that is on the correct side of the shape
		double d1 = Math.sqrt(Math.pow((x1 - tx), 2) + Math.pow((y1 - ty), 2));
		double d2 = Math.sqrt(Math.pow((x2 - tx), 2) + Math.pow((y2 - ty), 2));

		double xout, yout;

		// The nearer root faces p. Example: centre (15,15), r = b = 15 and p = (45,15) give m = 0
		// and roots x = 30 and x = 0. Since d1 = 15 < d2 = 45, the result is (30,15).
		if (d1 < d2) {
			xout = x1;
			yout = y1;
		} else {
			xout = x2;
			yout = y2;
		}

		return getAttributes().createPoint(xout, yout);
	}
	
	public CellViewRenderer getRenderer()
	{
		return renderer;
	}
	
	public static class PlaceRenderer extends VertexRenderer 
	{
		
		private static final long serialVersionUID = 2279850956641495116L;

		public Dimension getPreferredSize()
		{
			Dimension d = super.getPreferredSize();
			// Adds an eighth to the width and a half to the height, so 64x20 becomes 72x30.
			d.width += d.width / 8;
			d.height += d.height / 2;
			return d;
		}
		
		public void paint(Graphics g) 
		{
			int b = borderWidth;
			Graphics2D g2 = (Graphics2D) g;
			Dimension size = getSize();
			boolean tmp = selected;
			if (super.isOpaque()) {

				g.setColor(super.getBackground());
				// The oval is inset by b - 1 and shrunk by b so that the border stroke of width b
				// stays inside the component.
				g.fillOval(b - 1, b - 1, size.width - b , size.height
						- b);
			}

			try 
			{
				// Clears the border and opacity, then draws tokens with selected forced false. The
				// finally block restores selected even if drawing throws.
				setBorder(null);
				setOpaque(false);
				selected = false;
				drawTokens(g, ((Place)view.getCell()).getTokens());
			} finally {
				selected = tmp;
			}
			if (bordercolor != null) {
				g.setColor(bordercolor);
				g2.setStroke(new BasicStroke(b));
				g.drawOval(b - 1, b - 1, size.width - b, size.height
						- b);
			}
			if (selected) {
				// This fill covers the tokens drawn above, so they are drawn again on top.
				g.setColor(HFILLCOLOR);
				g.fillOval(b - 1, b - 1, size.width - b, size.height
						- b);
				g.setColor(highlightColor);
				g.drawOval(b - 1, b - 1, size.width - b, size.height
						- b);
				drawTokens(g, ((Place)view.getCell()).getTokens());
			}
			
		}	
		
		protected void drawLabel(Graphics g, String label)
		{
			// Draws the label bold and blue through a child context at x 31, clipped to the text
			// bounds plus 4 pixels, then restores the font.
			System.out.println(view.getEditor());
			g.setColor(Color.BLUE);
			Font f = g.getFont();
			g.setFont(f.deriveFont(Font.BOLD));
			Rectangle2D bounds = g.getFontMetrics().getStringBounds(label,g);
			Graphics g0 = g.create(31, 0, 31, 31);
			Rectangle r = bounds.getBounds();
			g0.setClip(0, 0, r.width + 4, r.height + 4);
			g0.drawString(label,0,10);
			g.setFont(f);
		}			
		
		protected void drawTokens(Graphics g, int tokens)
		{
			// Scale factor for every token size, fixed at 1.
			int i = 1;
			String s = String.valueOf(tokens);
			Rectangle rect = new Rectangle(getSize());
			
			// Up to three tokens are shown as 8-pixel dots. In a 40x40 place, one dot sits at
			// (17,17), two sit at x 11 and 23, and three form a triangle. Any other count,
			// negatives included, falls to default.
			switch(tokens)
			{
				case 0:
					break;
				case 1:
					int x = (int)(rect.getX() + (rect.getWidth()/2) - (3*i));
					int y = (int)(rect.getY() + (rect.getHeight()/2) - (3*i));
					g.setColor(super.getForeground());
					g.fillOval(x,y,8*i,8*i);
					break;
				case 2:
					x = (int)(rect.getX() + (rect.getWidth()/2) - (3*i));
					y = (int)(rect.getY() + (rect.getHeight()/2) - (3*i));
					g.setColor(super.getForeground());
					g.fillOval(x-(6*i),y,8*i,8*i);
					g.fillOval(x+(6*i),y,8*i,8*i);
					break;
				case 3:
					x = (int)(rect.getX() + (rect.getWidth()/2) - (3*i));
					y = (int)(rect.getY() + (rect.getHeight()/2) - (3*i));
					g.setColor(super.getForeground());
					g.fillOval(x,y-(5*i),8*i,8*i);
					g.fillOval(x-(6*i),y+(3*i),8*i,8*i);
					g.fillOval(x+(6*i),y+(3*i),8*i,8*i);
					break;
				default:
					// Larger counts are shown as a number inside a filled circle
					Color c = g.getColor();
					x = (int)(rect.getX() + (rect.getWidth()/2) - (10*i));
					y = (int)(rect.getY() + (rect.getHeight()/2) - (10*i));
					g.setColor(super.getForeground());
					g.fillOval(x,y,20*i,20*i);
					g.setColor(super.getBackground());
					Font f = g.getFont();
					g.setFont(new Font(f.getFontName(),f.getStyle(),f.getSize() * i));
					Rectangle2D bounds = g.getFontMetrics().getStringBounds(s,g);
					x = (int)(rect.getX() + ((rect.getWidth()-bounds.getWidth())/2));
					// The baseline sits 10 pixels plus the font's maximum descent above the bottom
					// edge.
					y = (int)(rect.getY() + rect.getHeight() - (10*i) - g.getFontMetrics().getMaxDescent());
					g.drawString(s,x,y);
					g.setColor(c);
					break;
			}
			
				
		}
		
	}
	
}
