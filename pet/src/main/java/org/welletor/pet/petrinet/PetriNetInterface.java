package org.welletor.pet.petrinet;

import Acme.Matrix;

import java.util.Map;

public interface PetriNetInterface
{
	/**
	 *	@param name - the name to assign to the place to add
	 */
	public Place    addPlace(String name);

	/**
	 *	@return the added place
	 */
	public Place    addPlace();

	/**
	 *	@param name - the name to assign to the transition to add 
	 */
	public Transition addTransition(String name);
	
	/**
	 *	@return the added Transition 
	 */
	public Transition addTransition();
	
	/**
	 *	@param source - Place instance where the arc stays
	 *	@param target - Transition instance where the arc arrives
	 *	@param weigth - the arc weigth
	 *	@return the arc added 
	 */
	public Arc addArc(Place source, Transition target, int weigth);
	
	/**
	 *	@param source - Transition instance where the arc stays
	 *	@param target - Place instance where the arc arrives
	 *	@param weigth - the arc weigth
	 *	@return the arc added 
	 */
	public Arc addArc(Transition source, Place target, int weigth);
	
	/**
	 *	@param name - the area text
	 *	@return the area with the label defined by param
	 */
	public Area addArea(String name);
	
	/**
	 *	@return the added area without label
	 */
	public Area addArea();

	/**
	 *	@return the cmatrix
	 */	
	public Matrix getCMatrix();
	/**
	 *	@return the imatrix
	 */
	public Matrix getIMatrix();
	/**
	 *	@return the omatrix
	 */
	public Matrix getOMatrix();

	public boolean backFire();
	
	/**
	 *	@param t - the transition you want to backFire
	 *	@return true if the back fire operation was successful;
	 *			false otherwise
	 */
	public boolean backFire(Transition t);

	public Object[][] findPost(Transition t);

	public Object[][] findPre(Transition t);

	/**
	 * @param t - the transition to fire
	 * @return true if the firing was successful
	 * 		   false if the trasition wasn't active
	 */
	public boolean fireTransition(Transition t);

	public Arc[] getArcs();

	public PetriNetMarking getNetMarking();

	public Map getNetState();

	public Place[] getPlaces();
	
	public Comment[] getComments();

	public Transition[] getTransitions();

	public boolean isActive(Transition transition);
	
	/**
	 * Sets the actual marking with the one obtained by param
	 * @param mark - the marking to assign as actual
	 */
	public void setNetMarking(PetriNetMarking mark);
	
	/**
	 * Sets the actual netstate with the one obtained by param
	 * @param state
	 */
	public void setNetState(Map state);
		
	/**
	 * Gets the initial marking.
	 * This marking defines the initial assigned
	 * tokens to the places.
	 * @return the initial marking
	 */
	public PetriNetMarking getInitialMarking();
	
	/**
	 * Sets the petri Net initial marking
	 * By default it holds null
	 */
	public void setInitialMarking(PetriNetMarking initialMarking);
}
