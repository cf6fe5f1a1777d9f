/*
 * Turns mouse gestures into Petri net edits. A right-button drag from a place or transition port
 * draws an XOR rubber-band line; on release, an arc is added if the two ends are of different
 * kinds. A middle click or shift click toggles an arc between straight and Bezier. A left click
 * either selects or adds a place, transition, comment or area at a grid-snapped point, depending
 * on the net's current tool. A right click released on a transition without making an arc rotates
 * it. The fields port, firstPort, start and current carry state from press through drag to
 * release, and mouseReleased clears them.
 */
package org.welletor.pet.jgraph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.PortView;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;

public class PetMarqueeHandler extends BasicMarqueeHandler {

	/**
	 * Screen points of the rubber-band line's two ends: start is set on the press and current on
	 * each drag.
	 */
	protected Point2D start, current;

	/**
	 * port is the port under the mouse, refreshed by isForceMarqueeEvent and during dragging.
	 * firstPort is the port where the arc drag began.
	 */
	protected PortView port, firstPort;

	protected PetriNet net;
	
	public PetMarqueeHandler(PetriNet net){
		this.net = net;
	}
	
	/**
	 * Also records the port under the pointer in port, which mousePressed then uses as the arc's
	 * starting port.
	 */
	public boolean isForceMarqueeEvent(MouseEvent e) {
		port = getSourcePortAt(e.getPoint());
		
		// A right click on an arc without shift returns false, so the graph handles that press
		// instead of this handler.
		if(SwingUtilities.isRightMouseButton(e) && !e.isShiftDown() && getArcAt(e.getPoint())!=null)
			return false;
		
		if( e.isShiftDown() )
			return true;

		if (SwingUtilities.isRightMouseButton(e))
			return true;
		
		if(SwingUtilities.isMiddleMouseButton(e))
			return true;

		return super.isForceMarqueeEvent(e);
	}

	public void mousePressed(final MouseEvent e) {
		//arco
		if (SwingUtilities.isRightMouseButton(e) && port != null && !e.isConsumed() && !e.isShiftDown() ) {
			// Converted to screen coordinates because the rubber band is drawn directly on the
			// component's graphics.
			start = net.toScreen(port.getLocation());
			firstPort = port;
			e.consume();
		}
		//switch tra lineare e bezier sull'arco
		else{
			if((SwingUtilities.isMiddleMouseButton(e) || e.isShiftDown()) && (!e.isConsumed())){
				Arc arc = getArcAt(e.getPoint());
				
				if( arc != null ){
					arc.switchBezier();
					e.consume();
				}
				// Consumed even when no arc was hit, so a shift-left press does not also trigger
				// the tool branch below.
				e.consume();
			}
			
			if(SwingUtilities.isLeftMouseButton(e) && (!e.isConsumed())){
				int state = net.getTool();
				// fromScreen removes the zoom before snapping, so new cells land on grid points in
				// model coordinates.
				Point p = snapPoint((Point)net.fromScreen(e.getPoint()));
				
				switch(state){
				case PetriNet.TOOL_SELECT: //default: selezione singola
					super.mousePressed(e);
					break;
				case PetriNet.TOOL_PLACE: //place: aggiungo place
					net.addPlace(p);
					e.consume();
					break;
				case PetriNet.TOOL_TRANSITION: //transition: aggiungo transizione
					// Transitions are placed 5 pixels above the snapped point.
					p = new Point(p.x,p.y-5);
					net.addTransition(p);
					e.consume();
					break;
				case PetriNet.TOOL_COMMENT: //comment: aggiungo un commento
					net.addComment(null,p);
					e.consume();
					break;
				case PetriNet.TOOL_AREA: //area: aggiungo un'area
					net.addArea(p);
					e.consume();
					break;
				}
			}

			super.mousePressed(e);
		}
	}


	/**
	 * Integer division truncates toward zero. With a grid of 10, (47, -3) becomes (40, 0). The
	 * grid size must be at least 1 after the int cast, or the division throws ArithmeticException.
	 */
	private Point snapPoint(Point p){
		int d = (int)net.getGridSize();
		int mx = p.x;
		int my = p.y;
		
		int x = mx/d;
		int y = my/d;
		
		return new Point(x*d,y*d);
	}
	
	/**
	 * Both paintConnector calls XOR the same pair of colours, so each one toggles the same pixels.
	 * The first call erases the line from the previous drag event and the second draws the new
	 * one.
	 */
	public void mouseDragged(MouseEvent e) {
		if (start != null && !e.isConsumed()) {
			Graphics g = net.getGraphics();
			paintConnector(Color.black, net.getBackground(), g);
			port = getTargetPortAt(e.getPoint());
			if (port != null) {
				// When over a port, the line end jumps to that port's location; otherwise it
				// follows the mouse, snapped to the grid.
				current = net.toScreen(port.getLocation());
			} else {
				current = net.snap(e.getPoint());
			}
			paintConnector(net.getBackground(), Color.black, g);
			g.dispose();
			e.consume();
		}
		super.mouseDragged(e);
	}

	private PortView getSourcePortAt(Point2D point) {
		
		// JGraph's cell and port lookups take screen coordinates and scale them themselves.
		Object c = net.getFirstCellForLocation(point.getX(), point.getY());

		//Scorre tutte le celle
		Object cd = c;
		// Starting from the topmost cell under the point, cycles through the overlapping cells
		// until it finds a place or transition, or comes back to the first cell.
		cd = net.getNextCellForLocation(cd, point.getX(), point.getY());
		while(!(cd instanceof Place) && !(cd instanceof Transition) && cd != c ){
			cd = net.getNextCellForLocation(cd, point.getX(), point.getY());
		}
		
		//Se formato cella corretto (Place,Transition)
		if(cd!=null && (cd instanceof Place || cd instanceof Transition)){
			//ritorna la cella figlia di quella cliccata

			for(int i = 0;i < net.getModel().getChildCount(cd);i++){
				//prende l'i-nesimo figlio
				Object child = net.getModel().getChild(cd, i);
				//ottiene il mapping per quel figlio
				CellView view = net.getGraphLayoutCache().getMapping(child, false);
				//se la porta correntemente selezionata (quella da cui parte la connessione) è differente da quella attuale
				if (view instanceof PortView && view != firstPort){
					// Returns the first port child of that cell other than firstPort, so a drag
					// does not resolve back to its own starting port.
					return (PortView) view;
				}
			}
		}
		
		// Used when no place or transition port was found: JGraph's own port hit test at the
		// point.
		return net.getPortViewAt(point.getX(),point.getY());
	}

	protected PortView getTargetPortAt(Point point) {
		
		//porta attuale
		Object c = net.getFirstCellForLocation(point.x,point.y);
		
		// First tries the topmost cell's ports, skipping firstPort, before falling back to the
		// cycling search.
		for(int i = 0;i < net.getModel().getChildCount(c);i++){
			//prende l'i-nesimo figlio
			Object child = net.getModel().getChild(c, i);
			//ottiene il mapping per quel figlio
			CellView view = net.getGraphLayoutCache().getMapping(child, false);
			if (view instanceof PortView && view != firstPort){
				return (PortView) view;
			}
		}
		
		return getSourcePortAt(point);
	}


	public void mouseReleased(MouseEvent e) {
		if (e != null && !e.isConsumed() && acceptConnection()) {
			// acceptConnection has already checked that both port and firstPort are non-null.
			connect((DefaultPort) firstPort.getCell(),(DefaultPort) port.getCell());
			e.consume();
		} else {
			//rotazione della transizione
			if (e != null && SwingUtilities.isRightMouseButton(e) && !e.isConsumed()) {
				// A right click with no drag leaves port equal to firstPort, so acceptConnection
				// fails and the click rotates the transition instead.
				Transition t = getTransitionAt(e.getPoint());
				if (t != null) {
					t.rotate();
				}
			}

			net.repaint();
		}
		// Reset after every release, so the next press starts with no pending arc.
		port = null;
		firstPort = null;
		current = null;
		start = null;
		super.mouseReleased(e);
	}

	/**
	 * Rejects an arc from a port to itself and between two cells with views of the same class.
	 * Only place-transition pairs in either direction pass.
	 */
	private boolean acceptConnection() {	
		if(port!=null && firstPort!=null){
			if(port == firstPort ) return false;
			
			if(firstPort.getParentView().getClass().equals(port.getParentView().getClass()))
				return false;
			
			return true;
		}
		return false;
	}
	
	public void mouseMoved(MouseEvent e) {
		if (e != null && getSourcePortAt(e.getPoint()) != null && !e.isConsumed()) {
			e.consume();
		}
		super.mouseMoved(e);
	}

	protected void paintConnector(Color fg, Color bg, Graphics g) {
		g.setColor(fg);
		g.setXORMode(bg);
		paintPort(g);
		// The line is drawn only while an arc drag is in progress, when firstPort, start and
		// current are all set.
		if (firstPort != null && start != null && current != null) {
			g.drawLine((int) start.getX(), (int) start.getY(), (int) current.getX(),(int) current.getY());
		}
	}

	/**
	 * Draws nothing, so only the line shows during an arc drag. paintConnector calls it before
	 * drawing the line.
	 */
	protected void paintPort(Graphics g) {
	}
	
	
	private void connect(DefaultPort source, DefaultPort target) {
		//cast al parent della port
		DefaultGraphCell cellS = (DefaultGraphCell) source.getParent();

		// Ports are children of their place or transition, so the parents are the two cells the
		// arc joins. The arc is created with weight 1, a label ArcView does not draw.
		DefaultGraphCell cellT = (DefaultGraphCell) target.getParent();
		
		//rientra automaticamente nel costruttore del PetriNet tutta la magia dietro traduce il tipo corretto di arco
		net.addArc(cellS, cellT,1);
	}

    /**
     * Uses the same cycling search as getSourcePortAt, but stops at the first Arc; it returns null
     * if it wraps round without finding one.
     */
    private Arc getArcAt(Point2D point) {
		
		// JGraph's cell and port lookups take screen coordinates and scale them themselves.
		Object c = net.getFirstCellForLocation(point.getX(), point.getY());

		//Scorre tutte le celle
		Object cd = c;
		cd = net.getNextCellForLocation(cd, point.getX(), point.getY());
		while(!(cd instanceof Arc) && cd != c ){
			cd = net.getNextCellForLocation(cd, point.getX(), point.getY());
		}
		if(cd instanceof Arc){
			return (Arc)cd;
		}
		return null;
    }

    /**
     * Same cycling search, stopping at the first Transition under the point.
     */
    private Transition getTransitionAt(Point2D point){
		// JGraph's cell and port lookups take screen coordinates and scale them themselves.
		Object c = net.getFirstCellForLocation(point.getX(), point.getY());

		//Scorre tutte le celle
		Object cd = c;
		cd = net.getNextCellForLocation(cd, point.getX(), point.getY());
		while(!(cd instanceof Transition) && cd != c ){
			cd = net.getNextCellForLocation(cd, point.getX(), point.getY());
		}
		if(cd instanceof Transition){
			return (Transition)cd;
		}
		return null;
    }
    
    /**
     * Swaps width and height about the horizontal centre. For bounds (100, 50, 30, 10): newx = 100
     * + 15 - 5 = 110. Width exceeds height, so newy = 50 - 15 = 35, giving new bounds (110, 35,
     * 10, 30).
     */
    private void rotateTransition(Transition transition){
    	Rectangle bounds = transition.getBounds();
		
		int newx = bounds.x + bounds.width/2 - bounds.height/2;
		int newy;
		
		if(bounds.width > bounds.height){
			newy = bounds.y - bounds.width/2;
		}
		else{
			newy = bounds.y + bounds.height/2;
		}
		
		Rectangle newbounds = new Rectangle(newx,newy,bounds.height,bounds.width);
    	
		transition.setBound(newbounds);
    }
    
    
}
