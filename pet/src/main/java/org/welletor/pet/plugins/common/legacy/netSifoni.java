/*
 * Stores found siphons and traps as lists of Posto and tests sets of places. PostiIsSifone and
 * PostiIsTrappola pool the pre-sets and post-sets of the given places and pass them to isSifone,
 * which checks name containment. The contains methods look for a stored set holding the same
 * places, compared by name.
 */
package org.welletor.pet.plugins.common.legacy;

import java.util.ArrayList;

/**
 * 
 * Rappresenta una struttura contenete sifoni e trappole per una data Rete di Petri.
 *
 */
public class netSifoni 
{
	/**
	 * Each element is an ArrayList of Posto; both start empty, so the contains checks return false
	 * until something is added.
	 */
	ArrayList Sifoni = new ArrayList();
	ArrayList Trappole = new ArrayList();
		
	/**
	 * Keeps the passed list itself, so later changes the caller makes to it show here.
	 */
	public void setTrappole(ArrayList trappole)
	{
		Trappole = trappole;
	}
	
	public ArrayList getTrappole()
	{
		return Trappole;
	}

	public ArrayList getSifoni()
	{
		return Sifoni;
	}
	public void setSifoni(ArrayList sifoni)
	{
		Sifoni =sifoni;
	}
	
	/**
	 * Copies the elements into a new list, so the caller may reuse or clear sifone afterwards; the
	 * Posto objects themselves are shared.
	 */
	public void addSifone(ArrayList sifone)
	{
		ArrayList aggiunta = new ArrayList();
		for(int i = 0; i < sifone.size(); i++)
			aggiunta.add(sifone.get(i));
		
		Sifoni.add(aggiunta);
	
	}
	public void addTrappola(ArrayList trappola)
	{
		ArrayList aggiunta = new ArrayList();
		for(int i = 0; i < trappola.size(); i++)
			aggiunta.add(trappola.get(i));
		
		Trappole.add(aggiunta);
	
	}
	
	
	/**
	 * True when some stored siphon has the same size as ListaPosti and each of its places is found
	 * by name in ListaPosti, order ignored. For example, stored [p1,p2] matches [p2,p1], but
	 * [p1,p3] does not.
	 */
	public boolean sifoniContainsPosti(ArrayList ListaPosti)
	{
		for(int cont = 0; cont <Sifoni.size(); cont++)
		{
			boolean[] controllo = new boolean[ListaPosti.size()];
				
			ArrayList Posti = (ArrayList) ListaPosti.clone();
			
			ArrayList altro = new ArrayList();
			
			
			ArrayList Sifone =(ArrayList) Sifoni.get(cont);
			
			// Equal sizes also keep Sifone.get(x) in range, since x runs up to Posti.size().
			if(Sifone.size()==Posti.size())
			{
				for(int x=0;x<Posti.size();x++)
				{
					if(isInPosti(((Posto)Sifone.get(x)).getNome(),Posti))
					{
						controllo[x]=true;
					}
				}
			
				// altro only counts the set flags; a count equal to controllo.length means every
				// place was found.
				for(int z=0;z<controllo.length;z++)
				{
					if(controllo[z]==true)
						altro.add("X");
				}
				
					if(altro.size()==controllo.length)
					{
						return true;
						
					}
			}
			
			
		}
		return false;
	}

	

	/**
	 * Same matching as sifoniContainsPosti, applied to the stored traps.
	 */
	public boolean trappoleContainsPosti(ArrayList ListaPosti)
	{

		for(int cont = 0; cont <Trappole.size(); cont++)
		{
			boolean[] controllo = new boolean[ListaPosti.size()];

			ArrayList Posti = (ArrayList) ListaPosti.clone();

			ArrayList altro = new ArrayList();


			ArrayList Trappola =(ArrayList) Trappole.get(cont);

			if(Trappola.size()==Posti.size())
			{
				for(int x=0;x<Posti.size();x++)
				{
					if(isInPosti(((Posto)Trappola.get(x)).getNome(),Posti))
					{
						controllo[x]=true;
					}
				}

				for(int z=0;z<controllo.length;z++)
				{
					if(controllo[z]==true)
						altro.add("X");
				}

				if(altro.size()==controllo.length)
				{
					return true;

				}
			}


		}
		return false;
	}


	/**
	 * Linear search by name, so two Posto objects with equal names count as the same place.
	 */
	public boolean isInPosti(String p,ArrayList Posti)
	{
	
		for(int j = 0; j < Posti.size(); j++)
		{
			if(p.equals(((Posto)Posti.get(j)).getNome()))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Pools the pre-sets and post-sets of all given places, keeping duplicates; an empty
	 * ListaPosti yields two empty lists, which isSifone accepts.
	 */
	public boolean PostiIsSifone(ArrayList ListaPosti)
	{
		ArrayList PreSet = new ArrayList();
		ArrayList PostSet = new ArrayList();
		
		for(int i =0; i< ListaPosti.size(); i++)
		{
			for(int j = 0; j < ((Posto)ListaPosti.get(i)).getPreSet().size(); j++)
			{
				PreSet.add(((Posto)ListaPosti.get(i)).getPreSet().get(j));
			}
			
			for(int j = 0; j < ((Posto)ListaPosti.get(i)).getPostSet().size(); j++)
			{
				PostSet.add(((Posto)ListaPosti.get(i)).getPostSet().get(j));
			}
			
		}
		
		return isSifone(PreSet,PostSet);
	}
	
	/**
	 * Same pooling, but the lists are passed swapped, so every post-set transition must appear in
	 * the pre-set.
	 */
	public boolean PostiIsTrappola(ArrayList ListaPosti)
	{
		ArrayList PreSet = new ArrayList();
		ArrayList PostSet = new ArrayList();
		
		for(int i =0; i< ListaPosti.size(); i++)
		{
			for(int j = 0; j < ((Posto)ListaPosti.get(i)).getPreSet().size(); j++)
			{
				PreSet.add(((Posto)ListaPosti.get(i)).getPreSet().get(j));
			}
			
			for(int j = 0; j < ((Posto)ListaPosti.get(i)).getPostSet().size(); j++)
			{
				PostSet.add(((Posto)ListaPosti.get(i)).getPostSet().get(j));
			}
			
		}
		
		//La trappola e un sifone inverso
		return isSifone(PostSet,PreSet);
	}
	
	
	/**
	 * Returns true when every transition name in PreSet also appears in PostSet, or when PreSet is
	 * empty. For example, PreSet [t1] with PostSet [t1,t2] gives true, while PreSet [t3] gives
	 * false.
	 */
	public boolean isSifone(ArrayList PreSet, ArrayList PostSet)
	{
		boolean[] controllo = new boolean[PreSet.size()];
		
		for(int i = 0; i < PreSet.size(); i++)
		{
			for(int j = 0; j < PostSet.size(); j++)
			{
				if(((Transizione)PreSet.get(i)).getNome().equals(((Transizione)PostSet.get(j)).getNome()))
				{
					if(controllo[i]==false)
						controllo[i]=true;
				}
			}
		}
		
		for(int i = 0; i<controllo.length;i++)
		{
			if(controllo[i]==false)
				return false;
		}
		
		return true;
		
	}
	
}
