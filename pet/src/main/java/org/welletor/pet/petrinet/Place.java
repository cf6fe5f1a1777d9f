/*
 * Models a Petri net place as a graph cell whose user object is its token count, kept as a decimal
 * string, plus a bold label cell holding its name. The constructor inserts the cell into the net's
 * layout cache and then creates the label, so setters that move the label require it. clone
 * records the label's offset and size and returns a copy without a label.
 */
package org.welletor.pet.petrinet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Map;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public class Place extends PetriNetComponent implements Cloneable {
	private static final long serialVersionUID = -4437725777768726567L;
	private String name;
	private Comment comment;
	public Dimension coffset;
	public Dimension csize;

	public Place(PetriNet net, String name) {
		this(net, name, null);
	}

	public Place(PetriNet net, String name, Point position) {
		super(name);
		this.net = net;
		this.name = name;
		// Runs while comment is still null, so getDefaultName reads other places' names, not this
		// one's.
		if (name == null)
			this.name = getDefaultName();
		// A new place starts with zero tokens.
		setUserObject("0");

		Hashtable curAttrib = new Hashtable();
		Map viewMap = new Hashtable();
		viewMap.put(this, curAttrib);
		int x = 0, y = 0;
		if (position != null) {
			x = position.x;
			y = position.y;
		}
		// Fixed 31x31 bounds at position, or at the origin when no position is given.
		GraphConstants.setBounds(curAttrib, new Rectangle(x, y, 31, 31));
		GraphConstants.setBorderColor(curAttrib, Color.black);
		GraphConstants.setSizeable(curAttrib, false);
		GraphConstants.setEditable(curAttrib, true);
		GraphConstants.setAutoSize(curAttrib, false);
		GraphConstants.setOpaque(curAttrib, true);
		GraphConstants.setBackground(curAttrib, Color.WHITE);

		// Add a Floating Port
		add(new DefaultPort());
		Object[] cells = new Object[] { this };
		this.net.getGraphLayoutCache().insert(cells, viewMap, null, null, null);
		// The label text is this.name, which may be the generated default.
		comment = net.addComment(this.name, position);
		comment.isName = true;
		comment.setBold();
		cells = new Object[] { comment };
		try {
			// The label follows the net's labels-visible setting; a failure here is only printed
			// and does not undo the insert.
			net.getGraphLayoutCache().setVisible(cells,
					net.getLabelsVisible());
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	public void setTokens(int tok) {
		String tokens = Integer.toString(tok);
		setUserObject(tokens);
	}

	/**
	 * Only a string holding a non-negative integer replaces the user object, so "-1" or "abc"
	 * silently keep the old count; a non-String argument throws ClassCastException at the cast.
	 */
	public void setUserObject(Object tokens) {
		String token = (String) tokens;
		boolean valid = true;
		try {
			int i = Integer.parseInt(token);
			if (i < 0) {
				valid = false;
			}
		} catch (Exception e) {
			valid = false;
		}
		if (valid) {
			super.setUserObject(tokens);
		}
	}

	public void setName(String name) {
		this.name = name;
		comment.setComment(name);
	}

	public void setBound(Rectangle rect) {
		AttributeMap attributeMap = getAttributes();
		GraphConstants.setBounds(attributeMap, rect);
		Map viewMap = new Hashtable();
		viewMap.put(this, attributeMap);
		net.getGraphLayoutCache().edit(viewMap, null, null, null);
		// The label sits 1 pixel right of the place at the same y, e.g. rect (100,50,31,31) gives
		// label (132,50,31,31).
		comment.setBound(new Rectangle(rect.x + rect.width + 1, rect.y, 31, 31));
	}

	public void setOffset(Point newOffset) {
		AttributeMap attributeMap = comment.getAttributes();
		Rectangle old = getBounds();
		// The label's width and height are taken from the place, not from the label.
		GraphConstants.setBounds(attributeMap, new Rectangle(old.x + newOffset.x, old.y + newOffset.y, old.width, old.height));
		Map viewMap = new Hashtable();
		viewMap.put(comment, attributeMap);
		net.getGraphLayoutCache().edit(viewMap, null, null, null);
	}

	public Rectangle getBounds() {
		return GraphConstants.getBounds(getAttributes()).getBounds();
	}

	public int getTokens() {
		String token = (String) getUserObject();
		// Parses the count that setUserObject has accepted, starting from "0".
		return new Integer(token).intValue();
	}

	public String getName() {
		if (comment == null)
			return this.name;
		// Once the label exists its text is the name, so a label edited elsewhere wins over the
		// name field.
		return (String) comment.getUserObject();
	}

	public String getDefaultName() {
		Object[] p = net.getPlaces();
		// Tries P1 to Pn for n places and returns the first unused one; places P1 and P3 give P2,
		// while P1 and P2 fall through to P3.
		for (int i = 1; i < p.length + 1; i++) {
			boolean found = false;
			String k = "P" + i;
			for (int j = 0; j < p.length; j++) {
				if (((Place) p[j]).getName().equals(k))
					found = true;
			}
			if (found == false) {
				return k;
			}
		}
		return "P" + (p.length + 1);
	}

	protected int getCellCount(JGraph graph) {
		// Counts every cell reachable from the graph roots, labels and ports included.
		return graph.getDescendants(graph.getRoots()).length;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	/**
	 * Stores the comment's offset and size before cloning; the clone has no
	 * comment.
	 */
	public Object clone() {
		Rectangle pr = getBounds();
		Rectangle cr = comment.getBounds();
		// Requires a label, so cloning a clone throws; place at (100,50) with label at (132,50)
		// gives coffset (32,0).
		coffset = new Dimension(cr.x - pr.x, cr.y - pr.y); // l'offset della
															// comment rispetto
															// alla place
		csize = new Dimension(cr.width, cr.height);
		Place place = (Place) super.clone();
		place.comment = null;
		return place;
	}

}
