package org.welletor.pet.plugins.plugins.SiphonsControl;

import Acme.Matrix;

import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.plugins.common.MatrixConverter;

public class MatrixSolver {
	
	private MatrixConverter mc;

	public MatrixSolver(PetriNet net, Matrix l, Matrix f, Matrix b) {
		mc = new MatrixConverter();
		L = l;
		this.f = f;
		this.b = b;
		this.net = net;
		// net must already be assigned here, because getInitialMarking reads it.
		I = net.getIMatrix();
		O = net.getOMatrix();
		M0 = getInitialMarking();
	}

	private PetriNet net;

	private Matrix L;

	private Matrix b;

	private Matrix f;

	private Matrix I;

	private Matrix O;

	private Matrix M0;

	private Matrix Ic;

	private Matrix Oc;

	private Matrix M0c;
	
	private boolean dimerror = false;

	public void solve() {
		try{
			Matrix lb = Matrix.multiply(-1.0, L);

			Matrix lbA = Matrix.multiply(lb, I);
			Matrix lbB = Matrix.multiply(lb, O);

			if (f != null) {
				Ic = Matrix.add(lbA, f);
				Oc = Matrix.add(lbB, f);
			} else {
				Ic = lbA;
				Oc = lbB;
			}

			Matrix lbC = Matrix.multiply(lb, M0);
			M0c = Matrix.add(b, lbC);
		}catch(Exception e){
			dimerror = true;
		}
	}

	private Matrix getInitialMarking() {
		int[] marking = net.getNetMarking().marking;
		Matrix m = new Matrix(marking.length, 1);
		for (int i = 0; i < marking.length; i++)
			m.set(i, 0, marking[i]);
		return m;
	}

	public boolean isInputCorrect() {
		if (L == null || b == null || dimerror == true)
			return false;
		if (isNegative(f))
			return false;
		return true;
	}

	private boolean isNegative(Matrix m) {
		if (m == null)
			return false;
		for (int i = 0; i < m.getRows(); i++)
			for (int j = 0; j < m.getCols(); j++)
				if (m.get(i, j) < 0)
					return true;
		return false;
	}

	/**
	 * Needs M0c from solve; for example, b = [1] with L·M0 = [2] gives -1, so the result is false.
	 */
	public boolean isPossible() {
		for (int i = 0; i < M0c.getRows(); i++)
			if (M0c.get(i, 0) < 0)
				return false;
		return true;
	}

	public Matrix getIc() {
		return Ic;
	}

	public Matrix getOc() {
		return Oc;
	}

	/**
	 * f is added to both Ic and Oc, so it cancels in this difference.
	 */
	public Matrix getCc() {
		return Matrix.subtract(Oc, Ic);
	}

	public Matrix getM0c() {
		return M0c;
	}

}
