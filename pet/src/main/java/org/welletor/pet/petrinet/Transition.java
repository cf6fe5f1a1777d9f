/*
 * Models a Petri net transition as a 31x11 black bar cell whose user object is its name, with a
 * bold label cell beside it. The constructor inserts the cell and then its label, and setBound and
 * setOrientation keep the label to the right and vertically centred. Green background marks the
 * transition as active; observable, controllable and the additional label are plain flags and text
 * held for other code.
 */
package org.welletor.pet.petrinet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Map;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public class Transition extends PetriNetComponent {
	private static final long serialVersionUID = 3667350146000603255L;
	private Comment comment;
	/**
	 * isActive compares colours by reference, so only this exact constant set through
	 * setActiveColor counts as active.
	 */
	private final Color DEFAULT_COLOR = Color.BLACK;
	private final Color ACTIVE_COLOR = Color.GREEN;
	private boolean observable, controllable;

	/**
	 * 90 matches the initial wide, flat 31x11 bounds; 0 is the tall, narrow form.
	 */
	private int orientation = 90;

	private String additionalLabel;
	private String name;
	public Dimension coffset;
	public Dimension csize;

	public Transition(PetriNet net, String name) {
		this(net, name, null);
	}

	public Transition(PetriNet net, String name, Point position) {
		super(name);
		observable = true;
		controllable = true;
		this.net = net;
		this.name = name;
		// net is set first because getDefaultName reads the existing transitions. When a default
		// is used, the name field holds it too, as in Place.
		if (name == null)
			setUserObject(this.name = getDefaultName());

		Hashtable curAttrib = new Hashtable();
		Map viewMap = new Hashtable();
		viewMap.put(this, curAttrib);
		int x = 0, y = 0;
		if (position != null) {
			x = position.x;
			y = position.y;
		}
		GraphConstants.setBounds(curAttrib, new Rectangle(x, y, 31, 11));
		GraphConstants.setBorderColor(curAttrib, Color.black);
		GraphConstants.setBackground(curAttrib, Color.black);
		GraphConstants.setOpaque(curAttrib, true);
		GraphConstants.setSizeable(curAttrib, false);
		GraphConstants.setEditable(curAttrib, true);
		GraphConstants.setLabelAlongEdge(curAttrib, true);
		// Add a Floating Port
		add(new DefaultPort());
		Object[] cells = new Object[] { this };
		this.net.getGraphLayoutCache().insert(cells, viewMap, null, null, null);
		// Uses the user object as the label text, which must be set by now.
		comment = net.addComment((String) getUserObject());
		Rectangle rpr = getBounds();
		// Centres the 31-high label on the bar: a transition at (100,50,31,11) gives a label at
		// (132,39,31,31).
		comment.setBound(new Rectangle(rpr.x + rpr.width + 1, rpr.y - 16
				+ rpr.height / 2, 31, 31));
		comment.isName = true;
		comment.setBold();
		cells = new Object[] { comment };
		try {
			net.getGraphLayoutCache().setVisible(cells,
					net.getLabelsVisible());
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	public void setOffset(Point newOffset) {
		AttributeMap attributeMap = comment.getAttributes();
		Rectangle old = getBounds();
		// The label's width and height are taken from the transition, not from the label.
		GraphConstants.setBounds(attributeMap, new Rectangle(old.x + newOffset.x,
				old.y + newOffset.y, old.width, old.height));
		Map viewMap = new Hashtable();
		viewMap.put(comment, attributeMap);
		net.getGraphLayoutCache().edit(viewMap, null, null, null);
	}

	public void setName(String name) {
		this.name = name;
		// Name field, user object and label are all updated together, since getName reads the
		// label.
		setUserObject(name);
		comment.setComment(name);
	}

	public void setBound(Rectangle rect) {
		AttributeMap attributeMap = getAttributes();
		GraphConstants.setBounds(attributeMap, rect);
		Map viewMap = new Hashtable();
		viewMap.put(this, attributeMap);
		net.getGraphLayoutCache().edit(viewMap, null, null, null);
		comment.setBound(new Rectangle(rect.x + rect.width + 1, rect.y - 16
				+ rect.height / 2, 31, 31));
	}

	private String getDefaultName() {
		Object[] t = net.getTransitions();
		// Tries T1 to Tn for n transitions and returns the first unused one, else T(n+1); T1 and
		// T3 give T2.
		for (int i = 1; i < t.length + 1; i++) {
			boolean found = false;
			String k = "T" + i;
			for (int j = 0; j < t.length; j++) {
				if (((Transition) t[j]).getName().equals(k))
					found = true;
			}
			if (found == false) {
				return k;
			}
		}
		return "T" + (t.length + 1);
	}

	public String getName() {
		if (comment == null)
			return this.name;
		return (String) comment.getUserObject();
	}

	public Comment getComment() {
		return comment;
	}

	public boolean isActive() {
		// A green Color built elsewhere, though equal in value, is a different object and is
		// reported inactive.
		if (GraphConstants.getBackground(getAttributes()) == ACTIVE_COLOR)
			return true;
		return false;
	}

	public Rectangle getBounds() {
		return GraphConstants.getBounds(getAttributes()).getBounds();
	}

	public void setActiveColor(boolean active) {
		AttributeMap attributeMap = getAttributes();
		if (active == false) {
			GraphConstants.setBackground(attributeMap, DEFAULT_COLOR);
		} else {
			GraphConstants.setBackground(attributeMap, ACTIVE_COLOR);
		}
		Map viewMap = new Hashtable();
		viewMap.put(this, attributeMap);
		// Edits go through the layout cache so the view shows the new colour.
		net.getGraphLayoutCache().edit(viewMap, null, null, null);
	}

	public boolean isObservable() {
		return observable;
	}

	public boolean isControllable() {
		return controllable;
	}

	/**
	 * Only stored here; no drawing depends on this flag.
	 */
	public void setObservable(boolean t) {
		observable = t;
	}

	public void setControllable(boolean t) {
		controllable = t;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * allows to set horizontal and vertical orientation of a transition
	 * @param orientation the orientation of the transition. Must be 0 or 90.    
	 */
	public void setOrientation(int orientation) {
		// Values other than 0 and 90, or the current value, are ignored.
		if ((orientation == 90 || orientation == 0) && orientation != this.orientation) {
			Rectangle r = getBounds();
			// Keeps the horizontal centre while width and height swap.
			int x = r.x + r.width / 2 - r.height / 2;
			int y;
			if (orientation == 0)
				y = r.y - r.height / 2 - 5;
			else
				y = r.y + r.height / 2 - 5;
			// From (100,50,31,11), switching to 0 gives (110,40,11,31), and switching back to 90
			// restores (100,50,31,11); setBound moves the label too.
			setBound(new Rectangle(x, y, r.height, r.width));
			this.orientation = orientation;
		}
	}

	/**
	 * rotate the transition between horizontal and vertical orientation
	 */
	public void rotate() {
		// Any other orientation value leaves the transition unchanged.
		if (this.orientation == 90)
			this.setOrientation(0);
		else if (this.orientation == 0)
			this.setOrientation(90);
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public Object clone() {
		Rectangle pr = getBounds();
		Rectangle cr = comment.getBounds();
		// Requires a label; a transition at (100,50) with its label at (132,39) gives coffset
		// (32,-11).
		coffset = new Dimension(cr.x - pr.x, cr.y - pr.y); // offset of the
															// comment relative
															// to the transition
		csize = new Dimension(cr.width, cr.height);
		Transition transition = (Transition) super.clone();
		// The copy has no label cell, so its getName returns the name field, which is given the
		// shown name.
		transition.name = getName();
		transition.setComment(null);
		return transition;
	}

	public String getAdditionalLabel() {
		return additionalLabel;
	}

	/**
	 * Stored only; nothing here draws it.
	 */
	public void setAdditionalLabel(String additionalLabel) {
		this.additionalLabel = additionalLabel;
	}

}
