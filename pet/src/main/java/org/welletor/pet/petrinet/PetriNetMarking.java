/*
 * Captures each place's token count at set time, plus a CRC-32 over every index and count that
 * equals and hashCode use. get writes the counts back into places by position, and the to methods
 * render the snapshot as a net-state map, brace list, space-separated row or HTML cells.
 */
package org.welletor.pet.petrinet;

import Acme.Crypto.Crc32Hash;

import java.util.HashMap;
import java.util.Map;

public class PetriNetMarking
{
	public String markingName;
	public Place[] places;
	public int[] marking;
	private Crc32Hash hash;

	public PetriNetMarking(Place[] places)
	{
		set(places);
	}

	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		try
		{
			// Equal when hashes match, regardless of place names or identities; a null or
			// non-marking argument ends in the catch and returns false.
			return ((PetriNetMarking) obj).hash.equals(hash);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * marking[i] goes to places[i]; a longer array throws ArrayIndexOutOfBoundsException.
	 */
	public void get(Place[] places)
	{
		for (int i= 0; i < places.length; i++)
		{
			places[i].setTokens(marking[i]);
		}
	}

	public int hashCode()
	{
		return hash.hashCode();
	}

	public void set(Place[] places)
	{
		// The array is kept by reference while counts are copied, so later token changes do not
		// alter this marking.
		this.places= places;
		marking= new int[places.length];
		hash= new Crc32Hash();
		for (int i= 0; i < places.length; i++)
		{

			marking[i]= places[i].getTokens();
			hash.add(i);
			hash.add(marking[i]);
		}
	}

	public Map toNetState()
	{
		Map box= new HashMap();
		for (int i= 0; i < places.length; i++)
		{
			box.put(places[i].getName(), new Integer(marking[i]));
		}
		return box;
	}

	/**
	 * Places p1 with 2 and p2 with 0 give {p1=2 p2=0}.
	 */
	public String toString()
	{
		StringBuffer buff= new StringBuffer();
		buff.append('{');
		for (int i= 0; i < places.length; i++)
		{
			if (i > 0)
			{
				buff.append(' ');
			}
			buff.append(places[i].getName());
			buff.append('=');
			buff.append(marking[i]);
		}
		buff.append('}');
		return buff.toString();
	}

    /**
     * The same marking gives 2 0, counts only.
     */
    public String toMatlab()
    {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < places.length; i++)
        {
            if (i > 0)
            {
                buff.append(' ');
            }
            buff.append(marking[i]);
        }
        return buff.toString();
    }
    
    public String toHtml()
    {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < places.length; i++)
        {
            buff.append("<td>");
            buff.append(marking[i]);
            buff.append("</td>\n");
        }
        return buff.toString();
    }

	public String getName() {
		return markingName;
	}
	
	public void setName(String name) {
		markingName = name;
	}
	
	/**
	 * Returns the toString text, not the places array.
	 */
	public String getPlaces()
	{
		return toString();
	}

}
