/*
 * Holds only a mutable name; netSifoni compares transitions by this name.
 */
package org.welletor.pet.plugins.common.legacy;

public class Transizione 
{
	private String Nome;
	public Transizione(String nome)
	{
		Nome = nome;
	}
	public void setNome(String nome)
	{
		Nome = nome;
	}
	public String getNome()
	{
		return Nome;
	}
}
