/*
 * Base graph cell for net elements that reads and writes fill and frame colors as "r,g,b" text and
 * applies changes through the owning net's layout cache so the cell redraws. The net field must be
 * set before setAttribute receives a parseable color, since that path dereferences it.
 */
package org.welletor.pet.petrinet;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

public class PetriNetComponent extends DefaultGraphCell
{
	private static final long serialVersionUID = 5320690242232747878L;
	
	protected PetriNet net;

	public PetriNetComponent(String label)
	{
		super(label);
	}

	// formats the color as "r,g,b"
	private String colorToString(Color color) {
		// Color(255,0,128) yields "255,0,128"; alpha is not included.
		if (color == null)
			return "";
		
		String temp ="";
		temp = temp + Integer.toString(color.getRed());
		temp = temp + ",";
		temp = temp + Integer.toString(color.getGreen());
		temp = temp + ",";
		temp = temp + Integer.toString(color.getBlue());
		
		return temp;
	}

	/**
	 * Returns null unless the text splits into exactly three comma parts parsing to 0..255; "12,
	 * 34, 56" fails on the spaces and "300,0,0" fails in the Color constructor.
	 */
	private Color stringToColor(String color) {
		
		String[] temp = color.split(",");
		if (temp.length != 3)
			return null;
		try
		{
			return new Color(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]));
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Reports white when no background attribute is set, so a color string is always returned.
	 */
	public String getFillColor() {
		Color color = GraphConstants.getBackground(this.getAttributes());
		if (color == null)
			color = Color.WHITE;
		return colorToString(color);
	}
	
	public String getBorderColor() {
		Color color = GraphConstants.getBorderColor(this.getAttributes());
		if (color == null)
			color = Color.WHITE;
		return colorToString(color);
	}

	/**
	 * Only FillColor and FrameColor are handled and other names are ignored; value must be a
	 * String, and an empty or unparseable one leaves the cell unchanged.
	 */
	public void setAttribute(String attribute, Object value)
	{
		// fill color
		if (attribute.equals("FillColor"))
		{
			if (((String) value).equals(""))
				return;
			
			Color color = stringToColor((String) value);
			if (color != null)
			{
				AttributeMap at= this.getAttributes();
				GraphConstants.setBackground(at, color);		
				Map mapp= new Hashtable();
				mapp.put(this, at);
				net.getGraphLayoutCache().edit(mapp, null, null, null);
			}
		}
		// change color to frame
		else if (attribute.equals("FrameColor"))
		{
			if (((String) value).equals(""))
				return;
			
			Color color = stringToColor((String) value);
			if (color != null)
			{
				AttributeMap at= this.getAttributes();
				GraphConstants.setLineColor(at, color);  	//border and lines've got the same color
				GraphConstants.setBorderColor(at, color);
				// Foreground takes the same color as well.
				GraphConstants.setForeground(at, color);
				Map mapp= new Hashtable();
				mapp.put(this, at);
				net.getGraphLayoutCache().edit(mapp, null, null, null);
			}
		}

	}

}
