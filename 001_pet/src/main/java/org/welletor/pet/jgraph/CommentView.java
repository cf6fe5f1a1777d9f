package org.welletor.pet.jgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * Vertex view for free-text comments, sharing one static renderer.
 */
public class CommentView extends VertexView{
	
	private static final long serialVersionUID = 2472138959772270484L;
	/**
	 * Renderer for comment
	 */
	public static final CommentRenderer renderer = new CommentRenderer();
	
	public CommentView(Object cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return renderer;
	}
	
	public static class CommentRenderer extends VertexRenderer {

		private static final long serialVersionUID = -1880486196199686766L;

		/**
		 * Only the inherited label is drawn: black text with no background or border, plus a
		 * selection box when selected.
		 */
		public void paint(Graphics g) {
			int b = borderWidth;
			Graphics2D g2 = (Graphics2D) g;
			Dimension d = getSize();
			Dimension d2 = getSize();
			// Saved and restored so super.paint draws no selection; the box is drawn below
			// instead.
			boolean tmp = selected;
			if (super.isOpaque()) {
				g.setColor(super.getBackground());
			}
			try {
				setBorder(null);
				setOpaque(false);
				// These settings stay on the shared renderer after paint returns.
				setBackground(null);
				selected = false;
				setForeground(Color.black);
				super.paint(g);
			} finally {
				selected = tmp;
			}
			if (bordercolor != null) {
				g.setColor(bordercolor);
			}
			if (selected) {
				g2.setStroke(GraphConstants.SELECTION_STROKE);
				g.setColor(highlightColor);
				g.drawRect(b - 1, b - 1, d2.width - b, d2.height - b);
			}
		}
	}
}
