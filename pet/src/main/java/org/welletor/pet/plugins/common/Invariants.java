package org.welletor.pet.plugins.common;

import Acme.Matrix;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * P-invariants by the Farkas algorithm. C has places as rows and transitions as columns.
 */
public class Invariants  {
	// Matrice di incidenza 
	private Matrix C;
	/**
	 * U is static and shared by all instances, so two computations must not run at the same time.
	 */
	private static Matrix U;

	// Convert from MatLab format
	private static Matrix ConvertFromMatlab(String matrixText) {
		// The column count is taken from the first line. Values must be integers separated by
		// exactly one space.
		int i = -1;
		// get lines
		String lines[] = matrixText.split("\n");

		// get columns from first line
		String elements[] = lines[0].split(" ");		
		Matrix m = new Matrix(lines.length,elements.length);

		// build matrix
		for(i = 0; i < lines.length; i ++) {
			String line[] = lines[i].split(" ");
			for (int e = 0; e < line.length; e++) {
				m.set(i,e, new Integer(line[e]).intValue());
			}
		}
		return m;
	}

	// load input file
	private static Matrix loadFromFile(String filePath) {
		String inputText = "";
		if (filePath != null) {
			try {
				FileInputStream fis = new FileInputStream(filePath);			        
				BufferedReader dis = new BufferedReader(new InputStreamReader(fis));
				String dataIn;
				while ((dataIn = dis.readLine()) != null) {
					inputText += dataIn + "\n";				    	
				}			 
				dis.close();
			} catch (IOException e) {
				System.err.println(e);
				return null;	
			}	
			inputText = stripJunk(inputText);
		} 
		return ConvertFromMatlab(inputText);
	}

	// Strip MatLab junk
	private static String stripJunk(String input) {		
		// "^" without MULTILINE anchors at the start of the input, and "." stops at a newline. So
		// only a first line ending in "[" is removed. Blanks and empty lines before a line break
		// go, and the break stays.
		input = input.replaceAll("^.*\\[\\n","");
		input = input.replaceAll("]","");
		input = input.replaceAll("\\s+\\n","\n");
		return input;
	}
	
	private int mcd (int m, int n) {
		int resto, intermedio, massimoComune = 0;
		// Euclid's algorithm; for example, mcd(12, 18) = 6. A non-positive argument returns 0.
		if (m > 0 && n > 0) {
			resto = m % n;
			massimoComune = n;		
			while (resto > 0) {
				intermedio = massimoComune;
				massimoComune = resto;
				resto = intermedio % massimoComune;
			}
			return massimoComune;			
		} else {
			System.out.println("Wrong (negative) values for the mcd function");
			return massimoComune;
		}
	}

	private int mcm (int m, int n) {
		int minimoComune = 0;
		if (m > 0 && n > 0) {
			// m * n is computed before the division, so it must fit in an int. For example, mcm(4,
			// 6) = 24 / 2 = 12.
			minimoComune = (m * n) / mcd(m, n);
			return minimoComune;			
		} else {
			System.out.println("Wrong (negative) values for the mcm function");
			return minimoComune;
		}
	}

	private int mcm(double a, double b) {
		// Both values are truncated toward zero.
		return mcm((int)a, (int)b);
	}

	// Sets the initial value for the matrix U(0)
	// from the incidence matrix C
	private void getUMatrix() {
		// U(0) = [C | I]. A 3x2 C gives a 3x5 U whose last 3 columns are the identity.
		U = new Matrix(C.getRows(), C.getCols() + C.getRows());

		for (int j = 0; j < C.getRows(); j++) 
			for (int k = 0; k < C.getCols(); k++)			
				U.set(j, k, C.get(j, k));
		
		for (int j = 0; j < C.getRows(); j++) 
			for (int k = 0; k < C.getRows(); k++)			
				if (j == k)
					U.set(j, k + C.getCols(), 1.0 );
				else U.set(j, k + C.getCols(), 0.0);
		
	}

	// calculates the invariants (Farkas algorithm)
	public Matrix getInvariants(Matrix C) {
		this.C = C;

		getUMatrix();

		// Each transition column is zeroed in turn. Once U becomes null, later columns are skipped
		// and the result is null.
		for (int l = 0; l < this.C.getCols(); l++) {
			if (U != null) {
				int[] indici_positivi = getIndexes(l, false);
				int[] indici_negativi = getIndexes(l, true);
				nullifyColumn(indici_positivi, indici_negativi, l);
			}
		}

		// Only the columns after C's remain, one row per invariant.
		return removeDups(deleteColumns());
	}
	
	// Marks with 1 each invariant (row) whose support covers
	// no other invariant's support, 0 otherwise
	public static int[] getMinSupport(Matrix invariants) {
		if (invariants == null) return null;
		// A single-row matrix gets 1, since 0 others equals rows - 1. Rows with the same support
		// cover each other, so both get 0.
		int minSupport[] = new int[invariants.getRows()];
		for (int e = 0; e < invariants.getRows(); e++) {
			int quantitativo_minimo = 0;
			for (int k = 0; k < invariants.getRows(); k++) {					
				if(e!=k && doesCover(invariants, e, k)==false) {
					quantitativo_minimo ++;
				}
			}
			if(quantitativo_minimo == (invariants.getRows()-1))
				minSupport[e] = 1;
			else
				minSupport[e] = 0;
		}
		return minSupport;
	}

	// deletes duplicate rows in the matrix
	private static Matrix removeDups(Matrix invariants) {
		if (invariants == null) return null;

		Vector<Integer> indiciDaCancellare = new Vector<Integer>();

		// For each group of equal rows, all but the last are marked. For example, with rows 0, 1
		// and 2 equal, rows 0 and 1 are deleted.
		for (int a = 0; a < invariants.getRows(); a++)
			for (int b = 0; b < invariants.getRows(); b++)
				if ((a != b) && isRowEqual(invariants, a, b)
						&& !indiciDaCancellare.contains(new Integer(a))
						&& !indiciDaCancellare.contains(new Integer(b)))
					indiciDaCancellare.add(new Integer(a));

		Matrix definitive = new Matrix(invariants.getRows() - indiciDaCancellare.size(),
				invariants.getCols());
		int indiceRigaInD = 0;
		for (int k = 0; k < invariants.getRows(); k++) {
			if (!indiciDaCancellare.contains(new Integer(k))) {
				for (int t = 0; t < invariants.getCols(); t++) {
					// Shifts each kept row up by the number of rows deleted before it.
					definitive.set(k - indiceRigaInD, t, invariants.get(k, t));
				}
			} else
				indiceRigaInD++;
		}

		return definitive;
	}

	// detect the duplicate rows for the previous method
	private static boolean isRowEqual(Matrix invariants, int a, int b) {
		for (int i = 0; i < invariants.getCols(); i++)
			if (invariants.get(a, i) != invariants.get(b, i))
				return false;
		return true;
	}

	// does the support of row a cover the support of row b?
	private static boolean doesCover(Matrix invariants, int a, int b) {
		for (int i = 0; i < invariants.getCols(); i++)
			if (invariants.get(b, i)!= 0.0 && invariants.get(a, i) == 0.0)
				return false;
		return true;
	}

	// After the processing has been done
	// deletes the first C.cols columns
	// in this way we keep only the invariants, not the original c-matrix
	private Matrix deleteColumns() {
		if (U == null) return null;
		Matrix d = new Matrix(U.getRows(), this.C
				.getRows());
		for (int i = 0; i < U.getRows(); i++)
			for (int j = 0; j < d.getCols(); j++) {
				d.set(i, j, U.get(i, j
						+ this.C.getCols()));
			}
		return d;
	}
	
	// search for indexes
	private int[] getIndexes(int colonna, boolean straordinario) {
		Vector<Integer> v = new Vector<Integer>();
		for (int i = 0; i < U.getRows(); i++)
			if (!straordinario) {
				if (U.get(i, colonna) > 0.0)
					v.add(new Integer(i));
			} else {
				if (U.get(i, colonna) < 0.0)
					v.add(new Integer(i));
			}
		int vettore[] = new int[v.size()];
		for (int z = 0; z < v.size(); z++)
			vettore[z] = v.elementAt(z).intValue();
		return vettore;
	}

	/**
	 * Support method used to do the calculations
	 * 
	 * @param indici_positivi
	 * @param indici_negativi
	 * @param colonna
	 */
	private void nullifyColumn(int indici_positivi[], int indici_negativi[], int colonna) {
		Vector<Integer> combinazioni = new Vector<Integer>();
		for (int i = 0; i < indici_positivi.length; i++)
			for (int j = 0; j < indici_negativi.length; j++) {
				combinazioni.add(new Integer(indici_positivi[i]));
				combinazioni.add(new Integer(indici_negativi[j]));

				// For p = 2 and n = -3: cm = 6, coeff1 = 3 and coeff2 = -2, so the new entry is
				// 3*2 - (-2)(-3) = 0.
				int cm = mcm(U.get(indici_positivi[i], colonna),
						-U.get(indici_negativi[j], colonna));

				// Entries are cast to int, so U must hold integral values.
				int coeff1 = cm / (int) U.get(indici_positivi[i], colonna);
				int coeff2 = cm / (int) U.get(indici_negativi[j], colonna);

				int vettore[] = new int[U.getCols()];

				for (int k = 0; k < U.getCols(); k++)
					vettore[k] = coeff1 * (int) U.get(indici_positivi[i], k) - coeff2 * (int) U.get(indici_negativi[j], k);
				
				// Rows are appended after the index lists were built, so the indexes used above
				// stay valid. New rows have 0 in this column and survive removeLone.
				addRow(vettore);
			}
		// Drops the original rows that were nonzero here; rows that were already zero are kept.
		removeLone(colonna);
	}

	/**
	 *  add a row at the end of the matrix U
	*/
	private void addRow(int[] row) {
		// Each call copies the whole matrix into one that is a row larger.
		Matrix b;
		if(U == null)
			b = new Matrix(1, this.C.getCols() + this.C.getRows());
		else
			b = new Matrix(U.getRows() + 1, U.getCols());
		
		for (int i = 0; i < row.length; i++)
			b.set(b.getRows() - 1, i, row[i]);
		
		if (U != null) {
			for (int i = 0; i < U.getRows(); i++)
				for (int j = 0; j < U.getCols(); j++)
					b.set(i, j, U.get(i, j));
		}
		
		U = b;
	}

	/**
	 * Delete the rows of U that still have a non-zero value in the
	 * given column; U becomes null if no row is left
	*/
	private void removeLone(int colonna) {
		// calcola gli indici dove si deve cancellare
		Vector<Integer> daCancellare = new Vector<Integer>();
		for (int i = 0; i < U.getRows(); i++) {
			if((int)U.get(i, colonna) != 0)
				daCancellare.add(new Integer(i));
		}
		
		// If every row is still nonzero in this column, U becomes null and getInvariants returns
		// null.
		if (U.getRows() == daCancellare.size()) {
			U = null;
		} else {
			// cancella
			Matrix nuova = new Matrix(U.getRows()
					- daCancellare.size(), U.getCols());
			int indiceRigaInNuova = 0;
			for (int i = 0; i < U.getRows(); i++) {
				if (!daCancellare.contains(new Integer(i))) {
					// riga ok
					for (int j = 0; j < U.getCols(); j++) {
						nuova.set(i
								- indiceRigaInNuova, j, U.get(i, j));
					}
				} else {
					// cancella la riga
					indiceRigaInNuova++;
				}
			}
			U = nuova;
		}
	}
	
//	 For test and debugging
	public static void printMatrix(Matrix m) {
		if (m == null) {
			System.out.println("The matrix is NULL");
			return;		
		}
		for (int i = 0; i < m.getRows(); i++) {
			for (int j = 0; j < m.getCols(); j++) {
				if (m.get(i,j)>=0) System.out.print(" ");
				System.out.print((int)m.get(i,j) + " ");
			}
			System.out.println();
		}
	}

	public static void main(String[] args) {
		Invariants i = new Invariants();

		// load C matrix, from a MatLab file
		// invariants has 1 for inputs, -1 for outputs (columns, processes) and 
		// places for the rows
		Matrix c = loadFromFile("/home/user/tmp/pinv6.m");

		// calculate the P-invariants 
		// return a matrix with the processes vs. p-invariants
		Matrix invariants = i.getInvariants(c);
		
		// mark the invariants with minimal support
		// return an int vector with one entry per invariant
		@SuppressWarnings("unused")
		int[] minSupport = getMinSupport(invariants);

		System.out.println("P-Invariants:");
		printMatrix(invariants);
	}
}
