/*
 * Extends JGraph so that EllipseCell items get an EllipseView through a custom view factory, and
 * so that hovering over such a cell shows its tooltip string.
 */
package org.welletor.pet.plugins.plugins.CoverabilityTree;

import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.GraphModel;

public class ReachabilityGraph extends JGraph {

	private static final long serialVersionUID = 5639301220007571529L;

	public ReachabilityGraph(GraphModel model) {
		super(model);
		getGraphLayoutCache().setFactory(new CovCellViewFactory());
		// Swing calls getToolTipText only for registered components, so without this no tooltips
		// appear.
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		Object c = getFirstCellForLocation(e.getX(), e.getY());
		if (c instanceof EllipseCell) {
			return ((EllipseCell) c).getToolTipString();
		}
		// Null, for empty space or any cell that is not an EllipseCell, means no tooltip is shown.
		return null;
	}

	static class CovCellViewFactory extends DefaultCellViewFactory {

		private static final long serialVersionUID = -2767027350977286453L;

		@Override
		public CellView createView(GraphModel model, Object item) {
			if (item instanceof EllipseCell)
				return new EllipseView(item);
			return super.createView(model, item);
		}
	}

}
