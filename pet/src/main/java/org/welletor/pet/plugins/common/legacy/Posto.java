/*
 * Holds a name plus two lists of Transizione objects, the pre-set and post-set; setPreSet and
 * setPostSet append to them, so the same transition added twice appears twice.
 */
package org.welletor.pet.plugins.common.legacy;

import java.util.ArrayList;

public class Posto  
{
	private String Nome;
	private ArrayList PostSet;
	private ArrayList PreSet;
	
	public Posto(String nome)
	{
		Nome = nome;
		PostSet = new ArrayList();
		PreSet = new ArrayList();
	}

	public String getNome() 
	{
		return Nome;
	}
	
	public ArrayList getPostSet()
	{
		return PostSet;
	}
	
	public ArrayList getPreSet()
	{
		return PreSet;
	}
	
	public void setNome(String nome)
	{
		Nome = nome;
	}
	
	public void setPreSet(Transizione preset)
	{
		PreSet.add(preset);
	}
	
	public void setPostSet(Transizione postset)
	{
		PostSet.add(postset);
	}

}
