package org.welletor.pet.plugins.common;

import Acme.Matrix;

/**
 * A class for conversion between different matrix formats
 *
 */
public class MatrixConverter {

	/* Matlab string to int */
	
	public int[][] ConvertFromMatlab(String matlab) throws Exception
	{
    	// remove leading and trailing parenthesis if any
    	if (matlab.startsWith("[", 0))
    		matlab = matlab.substring(1);
    	
    	if (matlab.endsWith("]"))
    		matlab = matlab.substring(0, matlab.length() - 1);
    	
    	// Rows are split on newlines and entries on single spaces. Any token new Integer cannot
    	// parse makes the method throw.
    	String[] lines = matlab.split("\n");
    	
    	int result[][] = new int[lines.length][];
    	
    	int columns = -1;
    	
    	for (int i = 0; i < lines.length; ++i)
    	{
    		String[] cols = lines[i].split(" ");
    		
    		// Since columns starts at -1, the first row sets the width and every later row must
    		// match it.
    		if ((columns != -1) && (columns != cols.length))
    		{
    			// rows of different length
    			throw new Exception();
    		}
    		
    		columns = cols.length;
    		
    		result[i] = new int[cols.length];
    		
    		for (int j = 0; j < cols.length; ++j)
    		{
    			Integer value = new Integer(cols[j]);
    			result[i][j] = value.intValue();
    		}
    	}
    	
    	return result;
	}
	
	/**
	 * Generate a matrix in Acme format from a Matlab representation
	 * 
	 * TODO this method ignores the possible errors in the input matlab
	 * format, make it report errors somehow
	 */
	public Matrix AcmeFromMatlab(String matlab)
	{
		// first convert to integer matrix 
		Matrix result = null;
		
		try 
		{
			// A parse error or rows of unequal length give a null result instead of an exception.
			result = ConvertFromInt(ConvertFromMatlab(matlab));
		}
		catch (Exception e)
		{
			// do nothing for the moment
		}
		
		return result;
	}
	
	/**
	 * Convert a matrix from Acme format to integer format
	 * @param m The matrix to be converted
	 */
	public int[][] ConvertFromAcmeMatrix(Matrix m)
	{
		int rows = m.getRows();
		int cols = m.getCols();
		int dest[][] = new int[rows][cols]; 
		
		for(int i = 0; i < rows; ++i)
		{
			for (int j = 0; j < cols; ++j)
			{
				// The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
				dest[i][j] = (int)m.get(i, j);
			}
		}
		
		return dest;
	}

	/**
	 * Convert a matrix from integer format to Acme format
	 * @param source matrix to be converted
	 */
	
	public Matrix ConvertFromInt(int[][] source)
	{
		// The width comes from the first row, so source needs at least one row.
		Matrix result = new Matrix(source.length, source[0].length);
		
		for(int i = 0; i < source.length; ++i)
		{
			for (int j = 0; j < source[0].length; ++j)
			{
				result.set(i, j, source[i][j]);
			}
		}
		
		return result;
	}
		
	/**
	 * Prints the matrix passed as parameter to standard out
	 * @param matrix An integer matrix
	 */
	public static void printMatrix(int[][] matrix)
	{
	
		if (matrix == null)
		{
			System.out.println("null");
			return;
		}
		
		// Here cols counts rows and rows counts the entries of the first row. Every row is printed
		// to that length.
		int cols = matrix.length;
		int rows = matrix[0].length;
				
		for (int i = 0; i < cols; i++)
		{
			for (int j = 0; j < rows; ++j)
			{
				System.out.print(matrix[i][j] + " ");
			}
			
			System.out.println();
		}
	}
}
