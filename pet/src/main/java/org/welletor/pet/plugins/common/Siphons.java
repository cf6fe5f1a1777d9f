package org.welletor.pet.plugins.common;

import Acme.Matrix;

import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.plugins.common.legacy.Rete;

/**
 * Computes the siphons and traps of a PetriNet with Rete and caches them as 0/1 matrices, one row
 * per set and one column per place in getPlaces order.
 */
public class Siphons {
	
	private PetriNet net; 
	private Matrix siphons;
	private Matrix basesiphons;
	private Matrix minimalsiphons;
	
	private Matrix traps;
	private Matrix basetraps;
	private Matrix minimaltraps;
	
	private String[] placenames; 
	private Rete rete;
	
	
	public Rete getRete(){
		return this.rete;
	}
	
	/**
	 * Ctor
	 * @param pn
	 */
	public Siphons(PetriNet pn)
	{
		net = pn;
		
		Place[] p = pn.getPlaces();
		// The index of each name is the column used for that place in every matrix built here.
		placenames = new String[pn.getPlaces().length];  
		
		for (int i = 0; i < p.length; i ++)
		{
			placenames[i] = p[i].getName();
		}
		// One Rete holds both the siphons and the traps, as Rete.exportFile reads them together.
		rete = new Rete(new MatrixConverter().ConvertFromAcmeMatrix(pn.getCMatrix()), p, pn.getTransitions());
	}
	
	
	/**
	 * Get all the siphons
	 * Each row is a siphon and marks with 1 the places in that siphon
	 * 
	 * @return Matrix
	 */
	public Matrix getSiphons()
	{
		if (siphons == null)
			calculateSiphons();
		
		return siphons;
	}
	
	/**
	 * Get base siphons
	 * Each row is a siphon and marks with 1 the places in the siphon
	 */
	public Matrix getBaseSiphons()
	{
		// Base and minimal siphons are filled by the same call as siphons, so testing siphons is
		// enough. If no siphon is found, siphons stays null and every call recalculates.
		if (siphons == null)
			calculateSiphons();
		
		return basesiphons;
	}
	
	/**
	 * Get minimal siphons
	 */
	public Matrix getMinimalSiphons()
	{
		if (siphons == null)
			calculateSiphons();
		
		return minimalsiphons;
	}
	
	/**
	 * Get all the traps
	 * Each row is a trap and marks with 1 the places in that trap
	 * 
	 * @return Matrix
	 */
	public Matrix getTraps()
	{
		if (traps == null)
			calculateTraps();
		
		return traps;
	}
	
	/** 
	 * Get base traps
	 * Each row is a trap and marks with 1 the places in that trap
	 */
	public Matrix getBaseTraps()
	{
		if (traps == null)
			calculateTraps();
		
		return basetraps;
	}
	
	/**
	 * Get minimal traps
	 */
	public Matrix getMinimalTraps()
	{
		if (traps == null)
			calculateTraps();
		
		return minimaltraps;
	}
	
	/**
	 * 
	 * @param	s	Matrix which contains all siphons or all traps
	 * @param	i	i-th siphon, as contained in the matrix parameter
	 * @return	String with the list of the names of the places belonging to the i-th siphon/trap of matrix s,
	 * 			or null if the matrix columns do not match the places
	 */
	public String siphonToString(Matrix s, int i)
	{
		String siphon;
		
		// Only the column count is checked; i must be a valid row of s.
		if (s.getCols() != placenames.length) return null;
		
		siphon = "";
		
		for (int j = 0; j < s.getCols(); ++j)
			if (s.get(i, j) != 0)
				siphon += placenames[j] + " ";
		
		return siphon;
	}
	
	
	/* Private methods */
	private void calculateSiphons()
	{
		
		// calculate siphons
		// this actually calculate ALL the siphons
		rete.estraiSifoni(false, false, false);

		// get a list of strings representing all the siphons
		Object[] sif = rete.printSifoni();
	
		// convert output to matrix
		siphons = junkToMatrix(sif);
		
		// calculate the minimal and base siphons
		minimalsiphons = junkToMatrix2(Rete.getMinimalST(sif));
		// Minimal and base sets are derived from the same strings as the full list.
		basesiphons = junkToMatrix2(Rete.getBaseST(sif));
	}
	
	/**
	 * Convert from the 'junk' string output from Rete.printSifoni in a matrix
	 * @param s The objects returned by Rete.printSifoni method
	 * @return Matrix with the list of siphons
	 */
	private Matrix junkToMatrix(Object[] s)
	{
		// The expected input is place names with each siphon closed by "-". For example
		// {"p1","p2","-","p3","-"} gives two rows: {p1,p2} and {p3}.
		if (s == null) return null;
		// get count of siphons
		int siphoncount = 0;
		
		for (int i = 0; i < s.length; ++i)
		{
			if (((String)s[i]).equals("-")) siphoncount++;
		}
		
		if (siphoncount == 0) return null;
		
		// pre-size the matrix
		Matrix sifmatrix = new Matrix(siphoncount, placenames.length);
		
		int thissifone = 0;
		// for each siphon
		for (int i = 0; i < s.length; ++i)
		{
			String action = (String)s[i];
			if (action.equals("-"))
			{
				// The row moves on only after a "-", so names before the first "-" fill row 0.
				thissifone++;
			}
			else
			{
				int placeidx = getPlacePos(action);
				sifmatrix.set(thissifone, placeidx, 1.0); 
			}
		}
		
		return sifmatrix;
	}
	
	/**
	 * Convert a list of space separated place names in a matrix
	 * @return Matrix with one row per entry, or null if a place is unknown
	 */
	private Matrix junkToMatrix2(Object[] s)
	{
		if (s == null) return null;
		if (s.length == 0) return null;
		
		int count = s.length;
		
		// pre-size the matrix
		Matrix destination = new Matrix(count, placenames.length);
		
		for (int i = 0; i < count; ++i)
		{
			// Entries are split on single spaces. An unknown name, including the empty token a
			// double space produces, makes the whole result null.
			String[] places = ((String)s[i]).split(" ");
			for (int j = 0; j < places.length; ++j)
			{
				int placeidx = getPlacePos(places[j]);
				if (placeidx == -1) return null;
				destination.set(i, placeidx, 1);
			}
		}
		
		return destination;
	}
	
	/**
	 * Get the position of a place inside the placenames array
	 * @param name The name of the place whose position must be found
	 * @return The position if the place is found in the array, -1 otherwise.
	 */
	private int getPlacePos(String name)
	{
		// The loop does not stop at the first match, so if a name repeats, the last index wins.
		int result = -1;
		
		for (int i = 0; i < placenames.length; ++i)
		{
			if (placenames[i].equals(name))
				result = i;
		}
		
		return result;
	}
	
	/**
	 * This mirrors calculateSiphons with trap extraction, on the same Rete.
	 */
	private void calculateTraps()
	{
		
		// calculate traps
		// this actually calculate ALL the traps
		rete.estraiTrappole();
		
		// get a list of strings representing all the traps
		Object[] sif = rete.printTrappole();
	
		// convert output to matrix
		traps = junkToMatrix(sif);
		
		// calculate the minimal and base traps
		minimaltraps = junkToMatrix2(Rete.getMinimalST(sif));
		basetraps	 = junkToMatrix2(Rete.getBaseST(sif));
	}
}
