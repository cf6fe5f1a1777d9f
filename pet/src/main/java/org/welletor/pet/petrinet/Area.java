/*
 * Creates a labelled rectangular region in a PetriNet and inserts it into the net's layout cache
 * as a cell with a dashed light-gray border and gray text aligned to the top. The label is the
 * cell's user object. setName and setBound change the user object or the bounds attribute, then
 * submit the attribute map as a layout cache edit so the view refreshes.
 */
package org.welletor.pet.petrinet;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.GraphConstants;

/**
 * A labelled area drawn on a PetriNet.
 *
 */
public class Area extends PetriNetComponent {
	
	private static final long serialVersionUID = -7055257114564966835L;
	
	private final String DEFAULT_NAME = "Area Label";
    
    public Area(PetriNet net, String label) {
        this(net, label, null);
    }

    public Area(PetriNet net, String label, Point p) {
    	super(label);
    	this.net = net;
        // A null label falls back to "Area Label".
        if (label == null)
        	setUserObject(DEFAULT_NAME);

        Map attr = new Hashtable();
        Map attrmap = new Hashtable();
        attrmap.put(this, attr);

        // Without a point the area sits at the origin; either way it starts at 100 by 100.
        int x = 0, y = 0;
        if (p != null) {
        	x = p.x;
        	y = p.y;
        }
        
        GraphConstants.setBounds(attr, new Rectangle(x, y, 100, 100));
        net.getGraphLayoutCache().reload();

        GraphConstants.setBorderColor(attr, Color.LIGHT_GRAY);
        GraphConstants.setForeground(attr, Color.GRAY);
        GraphConstants.setVerticalAlignment(attr, SwingConstants.TOP);
        // Dash lengths alternate between drawn and skipped: 1 drawn, 2 gap, 3 drawn, 2 gap,
        // repeating.
        float[] pattern = {1, 2, 3, 2};
        GraphConstants.setDashPattern(attr, pattern);
        GraphConstants.setEditable(attr, true);

        Object[] cells = { this };
        net.getGraphLayoutCache().insert(cells, attrmap, null, null, null);
    }
    
    public void setName(String label) {
        setUserObject(label);

        AttributeMap attrmap = getAttributes();

        Map clone = new Hashtable();
        clone.put(this, attrmap);

        net.getGraphLayoutCache().edit(clone, null, null, null);
    }
    
    public void setBound(Rectangle r) {
        AttributeMap attrmap = getAttributes();
        GraphConstants.setBounds(attrmap, r);

        Map clone = new Hashtable();
        clone.put(this, attrmap);

        net.getGraphLayoutCache().edit(clone, null, null, null);
    }
    
    public String getName() {
        return (String) getUserObject();
    }
    
    public String toString() {
    	return getName();
    }
    
    /**
     * Reads the bounds attribute set at construction or by setBound, rounded outward to int.
     */
    public Rectangle getBounds() {
        return GraphConstants.getBounds(getAttributes()).getBounds();
    }
}
