/*
 * Represents a weighted, directed connection in a PetriNet graph as a JGraph edge whose user
 * object and displayed label are both the weight as a decimal string. Each constructor sets the
 * edge's attributes (classic filled arrow, Bezier style, black line, label along the edge) and
 * inserts the edge into the net's layout cache, connected to ports when both ends are given. Later
 * setters change the arc's own attribute map and then submit it as an edit on the layout cache,
 * and for some also on the model, so the view refreshes. setUserObject guards the weight so that
 * only strings parsing to a positive integer replace it.
 */
package org.welletor.pet.petrinet;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;

/**
 * An arc for a PetriNet. Represents a relationship between any
 * two places or transitions.
 *
 */
public class Arc extends DefaultEdge {
	
	private static final long serialVersionUID = 6936000675085924022L;
	
	/**
	 * Net the arc was inserted into; every constructor and setter routes its edits through this
	 * net's model or layout cache, so it must not be null.
	 */
	private PetriNet net;
    /**
     * Intermediate waypoints stored by setPoints; only setFromTo reads them, so setPoints must
     * come before setFromTo to take effect, and null means no explicit route.
     */
    private Point[] points = null;

    /**
     * Creates an arc of weight 1 between the first ports of the two cells.
     */
    public Arc(PetriNet net, DefaultGraphCell from, DefaultGraphCell to) {
        this(net, from, to, 1);
    }
    
    /**
     * Reads the weight by casting the user object to String and parsing it, e.g. "3" gives 3.
     */
    public int getWeigth() {
    	String weight = (String) getUserObject();
    	return new Integer(weight);
    }
    
    public void setWeight(int weight) {
    	// Weights of zero or below are ignored with no edit; otherwise the user object and the
    	// value attribute that the label draws are both updated, then the map goes to the model
    	// and the layout cache so stored and displayed state agree.
    	if (weight > 0) {
			setUserObject(Integer.toString(weight));
			AttributeMap attributes = getAttributes();
			GraphConstants.setValue(attributes, Integer.toString(weight));
			Map clone = new Hashtable();
			clone.put(this, attributes);
			net.getModel().edit(clone, null, null, null);
			net.getGraphLayoutCache().edit(clone, null, null, null);
    	}
    }

    /**
     * Each non-null cell's first child must be a DefaultPort, since the arc attaches to that port;
     * if either end is null the arc is inserted with no connection.
     */
    public Arc(PetriNet net, DefaultGraphCell from, DefaultGraphCell to, int weight) {
        this.net = net;

        // attr holds this arc's attributes, and attrmap maps the arc to them, which is the nested
        // form insert expects.
        Map attr = new Hashtable();
        Map attrmap = new Hashtable();
        attrmap.put(this, attr);
        
        // Goes through the overridden setUserObject, so a weight below 1 is not stored.
        setUserObject(Integer.toString(weight));

        GraphConstants.setLabelAlongEdge(attr, true);
        GraphConstants.setValue(attr, Integer.toString(weight));
        GraphConstants.setLineEnd(attr, GraphConstants.ARROW_CLASSIC);
        GraphConstants.setEndFill(attr, true);
        // New arcs are Bezier, so getBezier() reports true.
        GraphConstants.setLineStyle(attr, GraphConstants.STYLE_BEZIER);

        GraphConstants.setEditable(attr, true);

        GraphConstants.setLineColor(attr, Color.BLACK);
        if (from != null && to != null) {
	        DefaultPort newfrom= ((DefaultPort) from.getFirstChild());
	        DefaultPort newto = ((DefaultPort) to.getFirstChild());
	
	        ConnectionSet cs = new ConnectionSet(this, newfrom, newto);
	        Object[] cells = { this };
	        this.net.getGraphLayoutCache().insert(cells, attrmap, cs, null, null);
        } else {
            Object[] cells = { this };
            this.net.getGraphLayoutCache().insert(cells, attrmap, null, null, null);
        }
    }
    
    /**
     * Same setup as the cell-based constructor but attaches to the given ports directly; both must
     * be DefaultPort instances when non-null.
     */
    public Arc(PetriNet net, Port from, Port to, int weight) {
        this.net = net;

        Map attr = new Hashtable();
        Map attrmap = new Hashtable();
        attrmap.put(this, attr);
        
        setUserObject(Integer.toString(weight));

        GraphConstants.setValue(attr, Integer.toString(weight));
        GraphConstants.setLabelAlongEdge(attr, true);
        GraphConstants.setLineEnd(attr, GraphConstants.ARROW_CLASSIC);
        GraphConstants.setEndFill(attr, true);
        GraphConstants.setLineStyle(attr, GraphConstants.STYLE_BEZIER);

        GraphConstants.setEditable(attr, true);

        GraphConstants.setLineColor(attr, Color.BLACK);
        if (from != null && to != null) {
	        DefaultPort newfrom = ((DefaultPort) from);
	        DefaultPort newto = ((DefaultPort) to);
	
	        ConnectionSet cs = new ConnectionSet(this, newfrom, newto);
	        Object[] cells = { this };
	        this.net.getGraphLayoutCache().insert(cells, attrmap, cs, null, null);
        } else {
            Object[] cells = { this };
            this.net.getGraphLayoutCache().insert(cells, attrmap, null, null, null);
        }
    }
    
    /**
     * Reconnects the arc to the first ports of two cells, which must both be non-null. When
     * waypoints were given through setPoints, the route is rebuilt from the source port's bounds
     * origin, then each waypoint, then the target port's origin: source at (10,20), waypoint
     * (50,60) and target at (100,20) give (10,20), (50,60), (100,20).
     */
    public void setFromTo(DefaultGraphCell from, DefaultGraphCell to) {
        AttributeMap attrmap = this.getAttributes();

        Map clone = new Hashtable();
        clone.put(this, attrmap);

        if (this.points != null) {
	        List points = GraphConstants.getPoints(attributes);
	        // An existing list is emptied and reused so earlier points do not remain ahead of the
	        // new ones.
	        if (points != null)
	        	points.clear();
	        else
	        	points = new Vector();
	        Rectangle2D b = net.getCellBounds(from.getFirstChild());
	        points.add(attrmap.createPoint(b.getX(), b.getY()));
	        for (int i = 0; i < this.points.length; i++) {
	            points.add(attrmap.createPoint(this.points[i].getX(), this.points[i].getY()));
	        }
	        b = net.getCellBounds(to.getFirstChild());
	        points.add(attrmap.createPoint(b.getX(), b.getY()));
	        GraphConstants.setPoints(attrmap, points);
        }
        DefaultPort newfrom = (DefaultPort) from.getFirstChild();
        DefaultPort newto = (DefaultPort) to.getFirstChild();

        ConnectionSet connectionSet = new ConnectionSet(this, newfrom, newto);
        // The attribute change and the new connection go to the layout cache in a single edit.
        net.getGraphLayoutCache().edit(clone, connectionSet, null, null);
    }

    /**
     * Only stores the array; nothing changes on screen until setFromTo is called.
     */
    public void setPoints(Point[] points) {
        this.points = points;
    }
    
    /**
     * An arc's attributes hold no bounds of their own; the net then gives those of its view.
     */
    public Rectangle getBounds() {
        Rectangle2D r = GraphConstants.getBounds(getAttributes());
        if (r == null)
            r = net.getCellBounds(this);
        // Rounds outward to the smallest enclosing int rectangle.
        return r.getBounds();
    }
    
    /**
     * Returns a zero-size rectangle at the label position, with coordinates truncated to int.
     * Without a label position the label sits at JGraph's default, the middle of the arc.
     */
    public Rectangle getLabelBounds() {
    	Point2D p = GraphConstants.getLabelPosition(getAttributes());
    	if (p == null)
    		p = new Point(GraphConstants.PERMILLE / 2, 0);
    	Point p1 = new Point((int)p.getX(), (int)p.getY());
    	
        return new Rectangle(p1);
    }

    /**
     * Returns null when the arc has no points attribute, as opposed to an empty array. Entries
     * that are not Point2D are skipped, so the array can be shorter than the stored list, and
     * coordinates are truncated, e.g. (12.7, 3.2) becomes (12, 3).
     */
    public Point[] getPoints() {
        List points = GraphConstants.getPoints(this.getAttributes());
        if (points == null)
        	return null;

        Vector p = new Vector();
        for (int i = 0; i < points.size(); i++) {
        	if (points.get(i) instanceof Point2D) {
	            Point2D point = (Point2D) points.get(i);
	            p.add(new Point((int) point.getX(), (int) point.getY()));
        	}
        }
        
        Point[] ret = new Point[p.size()];
        for (int i=0; i<ret.length; i++) {
        	ret[i] = (Point)p.elementAt(i);
        }
        
        return ret;
    }
    
    /**
     * Bezier maps to STYLE_BEZIER, otherwise STYLE_ORTHOGONAL. getBezier compares with STYLE_BEZIER
     * only.
     */
    public void setBezier(boolean bezier) {
        int style;
        
        if (bezier)
        	style = GraphConstants.STYLE_BEZIER;
        else
        	style = GraphConstants.STYLE_ORTHOGONAL;
        
        AttributeMap attrmap = getAttributes();
        GraphConstants.setLineStyle(attrmap, style);
        Map clone = new Hashtable();
        clone.put(this, attrmap);
        
        // Applied to both the model and the layout cache, as setWeight and setLabelPosition also
        // do.
        net.getModel().edit(clone, null, null, null);
        net.getGraphLayoutCache().edit(clone, null, null, null);
    }
    
    public boolean getBezier() {
    	return GraphConstants.getLineStyle(getAttributes()) == GraphConstants.STYLE_BEZIER;
    }
    
    /**
     * Any style other than Bezier counts as not Bezier, so an arc with some third style switches
     * to Bezier.
     */
    public void switchBezier() {
    	setBezier(!getBezier());
    }
    
    /**
     * Unlike getLabelBounds, gives null when no label position is stored, with no default.
     */
    public Point getLabelPosition() {
    	Point2D p = GraphConstants.getLabelPosition(getAttributes());
    	if (p==null)
    		return null;
    	return new Point((int)p.getX(), (int)p.getY());
    }
    
    public void setLabelPosition(Point position) {
    	// A null position is ignored rather than clearing a stored one.
    	if (position==null)
    		return;
        AttributeMap attrmap = getAttributes();
        GraphConstants.setLabelPosition(attrmap, position);
        Map clone = new Hashtable();
        clone.put(this, attrmap);
        
        net.getModel().edit(clone, null, null, null);
        net.getGraphLayoutCache().edit(clone, null, null, null);
    }
    
    /**
     * Writes red, green and blue as "r,g,b", e.g. "255,0,128"; alpha is dropped and null gives an
     * empty string. stringToColor reads this format back.
     */
    private String colorToString(Color color) {
    	if (color==null)
    		return "";
    	
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(String.valueOf(color.getRed()));
    	buffer.append(",");
    	buffer.append(String.valueOf(color.getGreen()));
    	buffer.append(",");
    	buffer.append(String.valueOf(color.getBlue()));
    	return buffer.toString();
    }
    
    /**
     * Accepts exactly three comma-separated integers; any other count, a part that does not parse
     * (including one with spaces), or a component outside 0 to 255, which the Color constructor
     * rejects, yields null.
     */
    private Color stringToColor(String color) {
    	Color c = null;
    	String[] args = color.split(",");
    	if (args.length!=3) {
    		return null;
    	}
    	try {
    		c = new Color(Integer.parseInt(args[0]),
    				Integer.parseInt(args[1]),
    				Integer.parseInt(args[2]));
    	} catch (Exception e) {
    		return null;
    	}
    	return c;
    }
    
    /**
     * A missing border color reports as black, "0,0,0".
     */
    public String getBorderColor() {
        Color c = GraphConstants.getBorderColor(getAttributes());
        if (c==null)
        	c = Color.BLACK;
        return colorToString(c);
    }
    
    /**
     * Only the name "FrameColor" is handled; its value must be a string in the form colorToString
     * writes, and it becomes the line color. Other names and unparsable colors leave the arc
     * unchanged.
     */
    public void setAttribute(String name, Object value) {
    	if (name.equals("FrameColor")) {
    		if (((String)value).equals("") || stringToColor((String)value)==null)
    			return;
    		AttributeMap attrmap = getAttributes();
            GraphConstants.setLineColor(attrmap, stringToColor((String)value));
	        Map clone = new Hashtable();
	        clone.put(this, attrmap);
	        
	        net.getGraphLayoutCache().edit(clone, null, null, null);
    	}
    }
    
    /**
     * Keeps the weight a positive integer string: "3" is stored, while "0", "-2" or "abc" fail the
     * check, and the current user object is set again instead.
     */
    public void setUserObject(Object o) {
    	String c = (String)o;
    	boolean toSet = true;
    	try {
    		int w = Integer.parseInt(c);
    		if (w<1)
    			toSet = false;
    	} catch(Exception e) { toSet = false; }
    	if (toSet)
    		super.setUserObject(o);
    	else
    		super.setUserObject(this.getUserObject());
    }
}
