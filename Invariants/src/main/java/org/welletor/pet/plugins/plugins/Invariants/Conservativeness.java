package org.welletor.pet.plugins.plugins.Invariants;

import Acme.Matrix;

import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Place;

public class Conservativeness {
	private PetriNet net;
	private String noncovered="";
	
	public Conservativeness(PetriNet n) {
		net = n;
	}
	
	/**
	 * Rows of PI are invariants, and columns are places in net.getPlaces() order. Each call
	 * rebuilds the space-separated list of uncovered places. A null matrix lists every place, and
	 * so does a matrix with no rows.
	 */
	public boolean isConservative(Matrix PI) {
		noncovered = "";
		
		if (PI==null) {
			// .. then no place is covered
			Place[] places = net.getPlaces();
			
			for (int i=0; i<places.length; i++) 
				noncovered += places[i].getName()+" ";
			
			return false;
		}
		
		// Verify that each column (place) has at least one
		// non-zero entry among the invariants
		// (i.e. all places are covered)
		Place[] places=net.getPlaces();
		 
		
		for (int i=0; i<PI.getCols(); i++) {	
			
			int count = 0;
			for (int j=0; j<PI.getRows(); j++) {
				if (PI.get(j,i)==0)
					count++;
			}
			
			// If all entries in column are zero the place is not covered
			if (count ==  PI.getRows() ) {
				noncovered += places[i].getName()+" ";
			}
			
		}
		
		if (!noncovered.equals(""))
			return false;
		else
			return true;
	}
	
	public String getUncoveredPlaces() {
		return noncovered;
	}
	
	/**
	 * This also rebuilds the uncovered list through isConservative. Example: a single row [1 1 1]
	 * is strict, while [1 2 1] is not.
	 */
	public boolean isStrictlyConservative(Matrix PI) {
		// First of all it must be conservative (trivial test)
		if (!isConservative(PI))
			return false;
		else {
			
			// Now we have to look at the P-Invariants:
			// every entry of the matrix must be 1
			for (int i=0; i<PI.getRows(); i++) {
				for (int j=0; j<PI.getCols(); j++) {
					if (PI.get(i,j)!=1) {
						return false;
					} 
				}
			}
			
			return true;
			
		}
	}

}
