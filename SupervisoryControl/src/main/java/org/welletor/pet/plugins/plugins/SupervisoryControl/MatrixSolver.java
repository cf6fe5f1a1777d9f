package org.welletor.pet.plugins.plugins.SupervisoryControl;

import Acme.Matrix;

import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.plugins.common.MatrixConverter;

/**
 * Compute vectors of supervisory control model
 */
public class MatrixSolver {
    private MatrixConverter mc;
	private Matrix L;
	private Matrix b;
	private Matrix f;
	private Matrix I;
	private Matrix O;
	private Matrix M0;
	private Matrix Ic;
	private Matrix Oc;
	private Matrix M0c;
	/**
	 * Set to true when solve catches any exception, and never reset afterwards.
	 */
	private boolean dimerror = false;
	private PetriNet net;
	
	public MatrixSolver(PetriNet net, Matrix input1, Matrix input2, Matrix input3) {
		mc = new MatrixConverter();
		this.L = input1;
		this.f = input2;
		this.b = input3;
		this.net = net;
		this.I = net.getIMatrix();
		this.O = net.getOMatrix();
		this.M0 = getInitialMarking();
	}
	
	public void solve() {
		try {
			// (1) Ic = -LI + f
			// (2) Oc = -LO + f
			// (3) M0c = b - LM0
			
			
			Matrix __L = Matrix.multiply(-1.0, L);
			Matrix __LI = Matrix.multiply(__L, I);
			Matrix __LO = Matrix.multiply(__L, O);
			// f is optional: with f null, Ic and Oc are just -LI and -LO.
			if(f != null) {
				Ic = Matrix.add(__LI, f);
				Oc = Matrix.add(__LO, f);				
			} else {
				Ic = __LI;
				Oc = __LO;
			}
			
			Matrix __LM0 = Matrix.multiply(__L, M0);
			// M0c = b - L·M0. For example, L=[1 1], M0=[2;1] and b=[4] give 4 - 3 = 1.
			M0c = Matrix.add(b, __LM0);
			
		} catch (Exception e) {
			dimerror = true;
		}
		
	}
	
    private Matrix getInitialMarking() {
    	int[] marking = net.getNetMarking().marking;
    	Matrix result = new Matrix(marking.length, 1);
    	for(int i=0; i < marking.length; i++) {
    		result.set(i, 0, marking[i]);
    	}
    	return result;
    }
	
	public boolean isInputCorrect() {
		// Rejects the input when L or b is missing, when solve failed, or when f has a negative
		// entry. A null f counts as acceptable.
		if (L == null || b == null || dimerror)
			return false;
		if (!isNegative(f))
			return true;
		return false;
	}
	
	// Check if matrix contains negative entry
	private boolean isNegative(Matrix A) {
		if(A == null)
			return false;
        for (int n = 0; n < A.getRows(); n++){
          for (int m = 0; m< A.getCols(); m++){
            if (A.get(n,m) < 0){
                return true; 
            }
          } 
        }
        return false;
	}
	
	// Checks if all elements of M0c are non-negative
	public boolean isPossible() {
		// Checks only column 0, since M0c has one column when L·M0 is a column.
		for (int i = 0; i < M0c.getRows(); i++) {
			if (M0c.get(i, 0) < 0)
				return false;
		}
		return true;
	}
	
    public Matrix getIc() {
        return Ic;
    }

    public Matrix getOc() {
        return Oc;
    }
    
    /**
     * Computed on each call as Oc - Ic, with nothing cached.
     */
    public Matrix getCc() {
    	return Matrix.subtract(Oc, Ic);
    }

    public Matrix getM0c() {
        return this.M0c;
    }	

	
}
