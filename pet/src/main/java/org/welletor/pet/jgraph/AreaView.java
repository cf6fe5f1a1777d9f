/*
 * A vertex view for areas. Its renderer fills the background itself, then lets VertexRenderer
 * paint the content with border, opacity and selection switched off. After that it draws its own
 * dotted rounded border and, when the area is selected, a selection rectangle.
 */
package org.welletor.pet.jgraph;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

public class AreaView extends VertexView{
	
	private static final long serialVersionUID = -8772699764852039401L;

	/**
	 * Renderer for area
	 */
	public static final AreaRenderer renderer = new AreaRenderer();

	public AreaView(Object cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return renderer;
	}

	public static class AreaRenderer extends VertexRenderer {

		private static final long serialVersionUID = 7842390027626490814L;

		public void paint(Graphics g) {
			int b = borderWidth;
			Graphics2D g2 = (Graphics2D) g;
			Dimension size = getSize();
			// selected is cleared so the superclass does not draw its own selection mark. The
			// finally block restores it even if super.paint throws, so the check at the end still
			// sees the true state.
			boolean tmp = selected;
			if (super.isOpaque()) {
				g.setColor(super.getBackground());
				g.fillRect(b - 1, b - 1, size.width - b, size.height - b);
			}
			try {
				// Without a border or opacity, super.paint will not overdraw the background filled
				// above or add a border of its own.
				setBorder(null);
				setOpaque(false);
				selected = false;
				super.paint(g);
			} finally {
				selected = tmp;
			}
			if (bordercolor != null) {
				g.setColor(bordercolor);
				//Pennello
				g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f, new float[]{0.0f,6.0f,0.0f,6.0f},0.0f));

				// The stroke set just above uses zero-length dashes with round caps and a 2-pixel
				// width, so the rounded outline (32-pixel corner arcs) appears as round dots 6
				// pixels apart.
				g.drawRoundRect(b - 1, b - 1, size.width - b, size.height - b,32,32);
			}
			if (selected) {
				g2.setStroke(GraphConstants.SELECTION_STROKE);
				g.setColor(highlightColor);
				g.drawRect(b - 1, b - 1, size.width - b, size.height - b);
			}
			
		}
	}
}
