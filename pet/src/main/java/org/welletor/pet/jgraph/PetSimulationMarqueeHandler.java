/*
 * Lets the user fire Petri net transitions by clicking them during simulation. isForceMarqueeEvent
 * records the active transition under each press, mousePressed fires it, and mouseReleased clears
 * it. mouseMoved shows a hand cursor over transitions that can fire.
 */
package org.welletor.pet.jgraph;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import org.jgraph.graph.BasicMarqueeHandler;
import org.welletor.pet.gui.PetriDocument;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Transition;

public class PetSimulationMarqueeHandler extends BasicMarqueeHandler {

	protected PetriNet net;

	protected PetriDocument doc;

	protected Transition clicked;
	
	public PetSimulationMarqueeHandler(PetriDocument doc)
	{
		this.net = doc.getNet();
		this.doc = doc;
		this.net.setGridColor(PetriNet.GRIDCOLOR);
	}
	
	public boolean isForceMarqueeEvent(MouseEvent e)
	{
		// Returning true makes JGraph send every mouse event to this handler instead of its
		// default selection handling.
		clicked = getTransitionAt(e.getPoint());
		return true;
	}
	
	public void mousePressed(MouseEvent e)
	{
		// Only the transition captured for this press is fired, and only if no other listener
		// consumed the event.
		if(clicked!=null)
			if(!e.isConsumed())
			{				
				net.fireTransition(clicked);
				doc.colorTransitions(false);
			}
	}
	
	public Transition getTransitionAt(Point2D p) {
		// JGraph's cell lookups take screen coordinates and scale them themselves.
		Object firstCell = net.getFirstCellForLocation(p.getX(), p.getY());
		Object nextCell = net.getNextCellForLocation(firstCell, p.getX(), p
				.getY());
		// Cycle through the cells at this location until a transition is found
		while (!(nextCell instanceof Transition) && (nextCell != firstCell)) {
			nextCell = net.getNextCellForLocation(nextCell, p.getX(), p.getY());
		}
		if (nextCell instanceof Transition)
			return (Transition) (((Transition) nextCell).isActive() ? nextCell
					: null);

		return null;
	}
	
	public void mouseMoved(MouseEvent e)
	{
		if(e!=null)
			if(getTransitionAt(e.getPoint())!=null)
				if(!e.isConsumed())
				{
					net.setCursor(new Cursor(Cursor.HAND_CURSOR));
					e.consume();
				}
		super.mouseMoved(e);
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if(e != null)
			e.consume();
		clicked = null;
	}
	
}
