package Acme;

/**
 * Stand-in for the Acme matrix class, which no package registry serves: a dense matrix of
 * doubles with only the members PeT calls. The static operations return new matrices, leave
 * their arguments unchanged and throw IllegalArgumentException on null or mismatched sizes.
 */
public class Matrix {
	private final double[][] values;

	public Matrix(int rows, int cols) {
		values = new double[rows][cols];
	}

	public int getRows() {
		return values.length;
	}

	public int getCols() {
		return values.length == 0 ? 0 : values[0].length;
	}

	public double get(int row, int col) {
		return values[row][col];
	}

	public void set(int row, int col, double value) {
		values[row][col] = value;
	}

	public static Matrix multiply(Matrix a, Matrix b) {
		check(a, b);
		if (a.getCols() != b.getRows())
			throw new IllegalArgumentException("Matrix sizes do not match");
		Matrix result = new Matrix(a.getRows(), b.getCols());
		for (int i = 0; i < a.getRows(); i++)
			for (int j = 0; j < b.getCols(); j++) {
				double sum = 0;
				for (int k = 0; k < a.getCols(); k++)
					sum += a.get(i, k) * b.get(k, j);
				result.set(i, j, sum);
			}
		return result;
	}

	public static Matrix multiply(double factor, Matrix m) {
		check(m, m);
		Matrix result = new Matrix(m.getRows(), m.getCols());
		for (int i = 0; i < m.getRows(); i++)
			for (int j = 0; j < m.getCols(); j++)
				result.set(i, j, factor * m.get(i, j));
		return result;
	}

	public static Matrix add(Matrix a, Matrix b) {
		return sum(a, b, 1);
	}

	public static Matrix subtract(Matrix a, Matrix b) {
		return sum(a, b, -1);
	}

	public static Matrix transpose(Matrix m) {
		check(m, m);
		Matrix result = new Matrix(m.getCols(), m.getRows());
		for (int i = 0; i < m.getRows(); i++)
			for (int j = 0; j < m.getCols(); j++)
				result.set(j, i, m.get(i, j));
		return result;
	}

	private static Matrix sum(Matrix a, Matrix b, int sign) {
		check(a, b);
		if (a.getRows() != b.getRows() || a.getCols() != b.getCols())
			throw new IllegalArgumentException("Matrix sizes do not match");
		Matrix result = new Matrix(a.getRows(), a.getCols());
		for (int i = 0; i < a.getRows(); i++)
			for (int j = 0; j < a.getCols(); j++)
				result.set(i, j, a.get(i, j) + sign * b.get(i, j));
		return result;
	}

	private static void check(Matrix a, Matrix b) {
		if (a == null || b == null)
			throw new IllegalArgumentException("Missing matrix");
	}
}
