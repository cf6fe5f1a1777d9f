/*
 * Draws Petri net transitions as rectangles whose look shows their flags, and turns off in-place
 * editing. The shared renderer reads the Transition cell. Controllable transitions are filled,
 * uncontrollable ones are left as an outline, and unobservable ones get a diagonal line.
 */
package org.welletor.pet.jgraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;
import org.welletor.pet.petrinet.Transition;

public class TransitionView extends VertexView {

	private static final long serialVersionUID = 3237377900389683982L;

	public static final TransitionRenderer renderer = new TransitionRenderer();
	
	public static final Color HFILLCOLOR = new Color(192,192,255);
	
	public TransitionView(Object cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer()
	{
		return renderer;
	}
	
	// Transitions cannot be edited in place
	public GraphCellEditor getEditor() 
	{
		return null;
	}

	public static class TransitionRenderer extends VertexRenderer
	{
		
		private static final long serialVersionUID = -2458881014918561142L;

		public void paint(Graphics g)
		{
			int b = borderWidth;
			Graphics2D g2 = (Graphics2D) g;
			Dimension size = getSize();
			boolean tmp = selected;
			// The fill and the diagonal appear only when the renderer is opaque.
			if (super.isOpaque())
			{
				Transition t = (Transition)view.getCell();
				if(t.isControllable())
				{
					g.setColor(super.getBackground());
					g.fillRect(b - 1, b - 1, size.width - b , size.height
						- b);
				}
				// Unobservable transitions are marked with a diagonal line
				if(!t.isObservable())
				{
					// White stands out on a filled body; an unfilled body uses the background
					// colour instead.
					if(t.isControllable())
						g.setColor(Color.white);
					else
						g.setColor(super.getBackground());
					// Runs from bottom-left to top-right, inset by the border width.
					g.drawLine(b, size.height - b, size.width - b, b);
				}
			}

			try 
			{
				setBorder(null);
				setOpaque(false);
				selected = false;
			} finally {
				selected = tmp;
			}
			if (bordercolor != null) {
				g.setColor(bordercolor);
				g2.setStroke(new BasicStroke(b));
				g.drawRect(b - 1, b - 1, size.width - b, size.height
						- b);
			}
			// Selection fills the whole rectangle with highlightColor, covering the body fill and
			// any diagonal.
			if (selected) {
				g.setColor(highlightColor);
				g.fillRect(b - 1, b - 1, size.width - b, size.height
						- b);
			}
			
		}
	
	}
	
}
