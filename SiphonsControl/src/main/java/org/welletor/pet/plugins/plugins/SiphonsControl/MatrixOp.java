/*
 * Static row helpers for Acme Matrix values: dropping rows found in another matrix, stacking two
 * matrices, copying one row, widening, and keeping non-zero rows. removeDups and removeZeros first
 * gather the rows they keep, then copy them into a matrix sized to that count, returning null when
 * nothing is kept.
 */
package org.welletor.pet.plugins.plugins.SiphonsControl;

import Acme.Matrix;

import java.util.Vector;

public class MatrixOp {

	/**
	 * Returns m itself when invariant is null. Each row of m equal to any invariant row is
	 * dropped; survivors are copied out as 1xN matrices, then packed, with the width taken from
	 * the first one.
	 */
	public static Matrix removeDups(Matrix m, Matrix invariant) {
		if (invariant == null)
			return m;
		Matrix result = null;

		Vector tmp = new Vector();
		for (int i = 0; i < m.getRows(); i++)
			if (!isRowIn(m, invariant, i)) {
				Matrix t = new Matrix(1, m.getCols());
				for (int i2 = 0; i2 < t.getCols(); i2++)
					t.set(0, i2, m.get(i, i2));
				tmp.add(t);
			}

		if (tmp.size() == 0)
			return null;
		Matrix t = (Matrix) tmp.elementAt(0);
		result = new Matrix(tmp.size(), t.getCols());
		for (int i = 0; i < result.getRows(); i++) {
			Matrix tmp2 = (Matrix) tmp.elementAt(i);
			for (int j = 0; j < result.getCols(); j++)
				result.set(i, j, tmp2.get(0, j));
		}

		return result;
	}

	/**
	 * Rows compare with exact != over t2's columns only, so m needs at least that many columns and
	 * its extra columns are ignored.
	 */
	private static boolean isRowIn(Matrix m, Matrix t2, int row) {
		for (int i = 0; i < t2.getRows(); i++) {
			boolean dup = true;
			for (int j = 0; j < t2.getCols(); j++)
				if (m.get(row, j) != t2.get(i, j))
					dup = false;
			if (dup)
				return true;
		}
		return false;
	}

	/**
	 * A null m1 yields m2 unchanged. The width comes from m1, so m2 should have no more columns;
	 * stacking a 2x3 m1 with a 1x3 m2 gives 3x3 with m2's row at index 2.
	 */
	public static Matrix growMatrix(Matrix m1, Matrix m2) {
		if (m1 == null)
			return m2;

		Matrix result = new Matrix(m1.getRows() + m2.getRows(), m1.getCols());

		for (int j = 0; j < m1.getRows(); j++)
			for (int k = 0; k < m1.getCols(); k++)
				result.set(j, k, m1.get(j, k));
		for (int j = 0; j < m2.getRows(); j++)
			for (int k = 0; k < m2.getCols(); k++)
				result.set(j + m1.getRows(), k, m2.get(j, k));

		return result;
	}

	public static Matrix extractRow(Matrix m, int i) {
		Matrix result = new Matrix(1, m.getCols());
		for (int j = 0; j < m.getCols(); j++)
			result.set(0, j, m.get(i, j));
		return result;
	}

	/**
	 * Copies m into a wider matrix. For example, 2x3 with size 5 gives 2x5, with columns 3 and 4
	 * left as the new Matrix holds them. Returns null when m is null, and m itself when it already
	 * has at least size columns.
	 */
	public static Matrix expandMatrix(Matrix m, int size){
		if(m == null)
			return null;
		if(m.getCols() >= size)
			return m;
		Matrix result = new Matrix(m.getRows(), size);
		for (int j = 0; j < m.getRows(); j++)
			for (int k = 0; k < m.getCols(); k++)
				result.set(j, k, m.get(j, k));
		return result;
	}
	
	// Keeps the rows of c whose matching row in m is not all zeros.
	public static Matrix removeZeros(Matrix m, Matrix c) {
		// A null c means m filters itself, and differing row counts return null. For m rows [0,0]
		// and [1,0], only c's row 1 is kept.
		if(c == null) c = m;
		if(c.getRows() != m.getRows())
			return null;
		Vector refs = new Vector();
		for (int i = 0; i < m.getRows(); i++)
			if (!isZero(m, i)) {
				refs.add(new Integer(i));
			}
		if(refs.size() == 0)
			return null;
		Matrix result = new Matrix(refs.size(), c.getCols());
		for (int i = 0; i < refs.size(); i++) {
			int ref = ((Integer) refs.elementAt(i)).intValue();
			for (int j = 0; j < result.getCols(); j++)
				result.set(i, j, c.get(ref, j));
		}
		return result;
	}

	private static boolean isZero(Matrix m, int row) {
		for (int i = 0; i < m.getCols(); i++)
			if (m.get(row, i) != 0)
				return false;
		return true;
	}

}
