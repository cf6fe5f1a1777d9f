/*
 * Creates free-text label cells in a PetriNet, offset from a given point, auto-sized and
 * left-aligned, and inserts them into the net's layout cache. The text is the user object, and the
 * overridden setUserObject guards it: null or empty text, or text equal to the name of a place or
 * transition that carries a different comment, keeps the previous text. Setters change the text or
 * attributes, then submit the attribute map as a layout cache edit so the view refreshes.
 */
package org.welletor.pet.petrinet;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.GraphConstants;

/**
 * An comment (a label) for a PetriNet.
 *
 */
public class Comment extends PetriNetComponent implements Cloneable {
	
	private static final long serialVersionUID = -1889713580529975176L;
	
	private String id;
    private static final String DEFAULT_COMMENT = "Insert Comment Here";
    public boolean isName = false;

    public Comment(PetriNet net, String label) {
        this(net, label, null);
    }

    public Comment(PetriNet net, String label, Point p) {
    	super(label);
    	this.net = net;
    	this.id = "";
        if (label == null)
            setUserObject(DEFAULT_COMMENT);

        int x = 0, y = 0;
        if (p != null) {
        	x = p.x;
        	y = p.y;
        }

        Map attr = new Hashtable();
        Map attrmap = new Hashtable();
        attrmap.put(this, attr);

        // The cell starts 32 pixels right of the point, e.g. (10, 5) gives a 31 by 31 box at (42,
        // 5); auto-size then fits it to the text, and users cannot resize it.
        GraphConstants.setBounds(attr, new Rectangle(x+32, y, 31, 31));
        GraphConstants.setEditable(attr, true);
        GraphConstants.setHorizontalAlignment(attr, SwingConstants.LEFT);
        GraphConstants.setSizeable(attr, false);
        GraphConstants.setAutoSize(attr, true);
        
        Object[] cells = { this };
        this.net.getGraphLayoutCache().insert(cells, attrmap, null, null, null);
    }
    
    public void setComment(String label) {
        setUserObject(label);

        AttributeMap attrmap = getAttributes();

        Map clone = new Hashtable();
        clone.put(this, attrmap);

        net.getGraphLayoutCache().edit(clone, null, null, null);
    }
    
    public String getComment() {
        return (String) getUserObject();
    }
    
    /**
     * When no text is stored yet, the argument is ignored and the default text is stored, so the
     * first call on an empty comment always yields "Insert Comment Here". After that, null, empty
     * or duplicate text stores the current text again; e.g. with a place named "p1" that has
     * another comment, setting "p1" leaves the old text.
     */
    public void setUserObject(Object o) {
    	Object def = this.getUserObject();
    	if (def==null) {
    		super.setUserObject(DEFAULT_COMMENT);
    		return;
    	}
    	String c = (String)o;
    	boolean toSet = true;
    	if (c==null || c.equals("") || this.isDuplicate(c))
    		toSet = false;
    	if (toSet)
    		super.setUserObject(o);
    	else
    		super.setUserObject(def);
    }
    
    public void setBound(Rectangle r) {
        AttributeMap attrmap = getAttributes();
        GraphConstants.setBounds(attrmap, r);

        Map clone = new Hashtable();
        clone.put(this, attrmap);

        net.getGraphLayoutCache().edit(clone, null, null, null);
    }
    
    public void setBold() {
        AttributeMap attrmap = getAttributes();
        // Uses bold Dialog at the size of JGraph's default font, so the family is fixed rather
        // than taken from the current font.
        Font f = GraphConstants.DEFAULTFONT;
        GraphConstants.setFont(attrmap, new Font(Font.DIALOG, Font.BOLD, f.getSize()));

        Map clone = new Hashtable();
        clone.put(this, attrmap);

        net.getGraphLayoutCache().edit(clone, null, null, null);
    }
    
    public Rectangle getBounds() {
        return GraphConstants.getBounds(getAttributes()).getBounds();
    }

    // true if another commented place or transition already uses the given name
    private boolean isDuplicate(String s) {
    	// With no net there is nothing to clash with.
    	if (net==null)
    		return false;
    	
    	Place[] places = net.getPlaces();
    	String name;
    	for (int i=0; i<places.length; i++) {
    		// Places with no comment, or whose comment is this one, are skipped, so a comment may
    		// repeat its own element's name; the check compares element names, not other comments'
    		// text.
    		if (places[i].getComment() == this || places[i].getComment() == null)
    			continue;
    		name = places[i].getName();
      		if (name.equals(s))
      			return true;
    	}
    	
    	Transition[] transitions = net.getTransitions();
    	// Transitions are checked the same way as places.
    	for (int i=0; i<transitions.length; i++) {
    		if (transitions[i].getComment() == this || transitions[i].getComment() == null)
    			continue;
    		name = transitions[i].getName();
    		if (transitions[i].getComment() == this || !name.equals(s))
    			continue;
    		return true;
    	}
    	return false;
    }
    
    public Object clone() {
    	return super.clone();
    }
}
