/*
 * Gives Petri net ports a JGraph view whose renderer paints nothing, so ports stay invisible while
 * their bounds still come from PortView unchanged.
 */
package org.welletor.pet.jgraph;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.PortRenderer;
import org.jgraph.graph.PortView;

public class PetPortView extends PortView {
	
	private static final long serialVersionUID = -5704502490993473384L;

	/**
	 * Static, so every port view hands out this one renderer instance.
	 */
	protected static final PetPortRenderer renderer = new PetPortRenderer();
	
	public PetPortView(Object cell) {
		super(cell);
	}
	
	public Rectangle2D getBounds()
	{
		return super.getBounds();
	}
	
	public CellViewRenderer getRenderer()
	{
		return renderer;
	}
	
	public static class PetPortRenderer extends PortRenderer
	{
		
		private static final long serialVersionUID = 8763179483316242096L;

		// Ports are not drawn
		public void paint(Graphics g)
		{
			
		}
		
	}
	
}
