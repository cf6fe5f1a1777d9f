package org.welletor.pet.jgraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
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
		 * Auto-size snaps the width to the nearest grid line, which can cut the text: bold "P1"
		 * needs 17 pixels and became 16 on the grid of 15. The preferred width is rounded up to
		 * the grid, so the snap keeps it whole.
		 */
		private double grid = 1;

		public Component getRendererComponent(JGraph graph, CellView view, boolean sel,
				boolean focus, boolean preview) {
			grid = graph.isGridEnabled() ? graph.getGridSize() * graph.getScale() : 1;
			return super.getRendererComponent(graph, view, sel, focus, preview);
		}

		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			d.width = (int) (Math.ceil(d.width / grid) * grid);
			return d;
		}

		/**
		 * Only the inherited label is drawn: black text with no background or border, plus a
		 * selection box when selected.
		 */
		public void paint(Graphics g) {
			int b = borderWidth;
			Graphics2D g2 = (Graphics2D) g;
			Dimension size = getSize();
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
				g.drawRect(b - 1, b - 1, size.width - b, size.height - b);
			}
		}
	}
}
