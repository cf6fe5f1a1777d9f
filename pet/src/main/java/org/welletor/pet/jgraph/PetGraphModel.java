/*
 * A graph model that limits where arc ends may attach. An edge end is refused when the port is
 * null or lacks a parent cell, when the other end's cell has no parent, when both cells are of the
 * same class, or when both ends would use the same port. This allows arcs such as
 * place-to-transition and rules out place-to-place.
 */
package org.welletor.pet.jgraph;

import javax.swing.tree.TreeNode;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;

public class PetGraphModel extends DefaultGraphModel {
	
	private static final long serialVersionUID = -2697254531422950557L;

	public boolean acceptsSource(Object edge, Object port){
		
		if(port==null) return false;

		//conservo anche il target
		Object t = ((Edge) edge).getTarget();

		// The edge's current target is read so the new source can be checked against it.
		TreeNode t2 = ((DefaultGraphCell)t).getParent();
		TreeNode p2 = ((DefaultPort)port).getParent();

		// Both parents must be non-null; if either is null the source is refused by the else
		// branch.
		if(p2!=null && t2!=null){
			//Se allo stesso livello della gerarchia
			if(p2.getClass().equals(t2.getClass()))
				return false;	

			//Se lo stesso component
		    if (((Edge) edge).getTarget() == port) {
			      return false;
		    }
		}
		else return false;
	    
	    return true;
	}
	
	public boolean acceptsTarget(Object edge, Object port){
		
		if (port == null)
		      return false;

		Object s = ((Edge) edge).getSource();

		// This mirrors acceptsSource, but checks the proposed target against the edge's existing
		// source.
		TreeNode s2 = ((DefaultGraphCell)s).getParent();
		TreeNode p2 = ((DefaultPort)port).getParent();

		if(s2!=null && p2!=null){
			//Se allo stesso livello della gerarchia
			if(s2.getClass().equals(p2.getClass()))
				return false;

			//Se lo stesso component
			if (((Edge) edge).getSource() == port) {
				return false;
			}
		}
		else return false;
		
		return true;
	}
	
}
