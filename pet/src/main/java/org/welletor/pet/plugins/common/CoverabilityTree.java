/*
 * Builds the coverability tree of a Petri net by driving the net itself: each unexpanded node's
 * marking is loaded into the net, every enabled transition is fired from it, and each result
 * becomes a child node. Labels on the ExtendedNetMarking nodes hold the search state: "new" waits
 * for expansion, "old" repeats an expanded marking, "dead" enables nothing, and "" means expanded.
 * Places that grow past an ancestor's count become w, so the loop also ends on unbounded nets.
 * Nodes carry temporary A names while building and final M names at the end; getTree runs the
 * whole build and hasNonFinite reads its result.
 */
package org.welletor.pet.plugins.common;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jgraph.graph.DefaultGraphModel;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Transition;

public class CoverabilityTree {
  private DefaultTreeModel tree;
  private ExtendedNetMarking current;
  private ExtendedNetMarking newMarking;
  private ExtendedNetMarking covered;
  private DefaultGraphModel model;
  @SuppressWarnings("unused")
  private Map attributes;
  /**
   * Next number for a temporary A name; run resets it to 1.
   */
  private int foundMarkings = 1;
  private PetriNet net;
  
  public CoverabilityTree(PetriNet net) {
    this.net = net;
  }
  
  public void run() {
	  // Blocking is held for the whole build, because the net's marking is overwritten for every
	  // node and only restored from the root at the end.
	  net.setBlocked(true);
	  foundMarkings = 1;
	  Vector connections = new Vector();
	  current = new ExtendedNetMarking(net.getNetMarking()); // here, current = M0 (the initial marking)
	  current.setLabel("new");
	  current.setName("M0");
	  tree = new DefaultTreeModel(current); // creates the tree with the first element (the root)
	  
	  // Each pass expands one "new" node; the loop stops once none is left.
	  while (true) {
		  if (getNewMarking() != null)
			  current = getNewMarking();
		  else
			  break;
		  
		  // A marking equal to one already expanded is not expanded again; taking that node's name
		  // lets adjustMarkingNames give both the same M name.
		  ExtendedNetMarking o = getOld(current);		  
		  if (o != null) {
		    current.setLabel("old");
		    current.setName(o.getName());
		    continue;
		  }
		  net.setNetMarking(current.getPetriNetMarking()); // here current isn't M0 but another marking				  
		  Transition[] transitions = net.getTransitions();
		  connections.clear();
		  for (int t=0; t<transitions.length; t++) {
			  if (net.isActive(transitions[t])) {
				  connections.add(transitions[t]);
			  }
		  }
		  
		  if (connections.size() == 0) {
			  current.setLabel("dead");
			  continue;
		  }
		  
		  for (int a=0; a<connections.size(); a++) {
			  // Reset before every firing, because firing changes the net's marking and each
			  // transition must start from the current node's marking.
			  net.setNetMarking(current.getPetriNetMarking());
			  net.fireTransition((Transition)connections.elementAt(a));
			  newMarking = new ExtendedNetMarking(net.getNetMarking());
			  newMarking.setTransition(((Transition)connections.elementAt(a)).getName());
			  newMarking.propagateW(current);

			  // After w places of the parent are kept, each covered node on the path from the root
			  // to current turns the places where newMarking is larger into w. Example: an
			  // ancestor [1,0] and a new marking [1,1] give [1,w].
			  ExtendedNetMarking[] foundCovered = findCovered(newMarking);
			  for (int i = 0; i < foundCovered.length; i++) {
				  covered = foundCovered[i];
				  newMarking.replaceWith(covered);
			  }
			     
			  newMarking.setLabel("new");
			  treeAddMarking(current, newMarking);
	  
		  } // End for() adding new markings
		  // Marks current as expanded, so getNewMarking skips it and getOld can match later nodes
		  // to it.
		  current.setLabel("");
	  } // End while(true)
	  
	  adjustMarkingNames();
	  ExtendedNetMarking enm = (ExtendedNetMarking) tree.getRoot();
	  net.setBlocked(false);
	  net.setNetMarking(enm.getPetriNetMarking());	  
  }
    
  // finds the last new marking in visiting order
  private ExtendedNetMarking getNewMarking() {
    ExtendedNetMarking found = null;
    Vector markings = new Vector();
    // The walk is preorder, and new children are appended to the node just expanded, so the last
    // new node found is its last child and expansion goes depth first.
    visitAllNodes((TreeNode)tree.getRoot(), markings);
    for (int i=0; i<markings.size(); i++) {
      ExtendedNetMarking m = (ExtendedNetMarking)markings.elementAt(i);
      if (m.getLabel().equals("new")) {
        found = m;	
      }
    }
    
    if (found != null) {
      return found;      
    } else {
      return null;      
    }      
  }
  
  // searches the tree to find a(n old) marking equal to current marking
  private ExtendedNetMarking getOld(ExtendedNetMarking nm) {
    Vector markings = new Vector();
    visitAllNodes((TreeNode)tree.getRoot(), markings);
    for (int i=0; i<markings.size(); i++) {
      ExtendedNetMarking m = (ExtendedNetMarking)markings.elementAt(i);
      // Only nodes already expanded, old or dead can match; nodes still labeled new, and nm
      // itself, are skipped.
      if (nm.equals(m) && nm!=m && !m.getLabel().equals("new"))
        return m;
    }
    return null;      
  }
  
  private ExtendedNetMarking[] findCovered(ExtendedNetMarking nm) {	   
    Vector v = new Vector();
    Vector path = new Vector();
    // The path runs from current up to the root; reading it backwards applies covered ancestors
    // from the root down, current included.
    pathToRoot(current, path);
    for (int i = path.size() - 1; i >= 0; i--) {
    	ExtendedNetMarking m = (ExtendedNetMarking)path.elementAt(i);
    	if (nm.doesCover(m)) {	        
    		v.add(m);
    	}
    }
    ExtendedNetMarking[] result = new ExtendedNetMarking[v.size()];
    v.toArray(result);
    return result;
  }
    
  private void treeAddMarking(ExtendedNetMarking parent, ExtendedNetMarking child) {
    if (parent == null)
      return;
    parent.add(child);
    boolean increaseNumber = true;
    // A child equal to an expanded marking does not consume a number, because it is renamed to
    // that marking's name when it is reached.
    if (getOld(child) != null || current.getLabel().equals("old"))
      increaseNumber = false;
    setAutoName(child, increaseNumber);
  }
  
  private void setAutoName(ExtendedNetMarking m, boolean increase) {
    m.setName("A"+String.valueOf(foundMarkings));
    if (increase)
    	foundMarkings++;
  }
  
  private void adjustMarkingNames() {
    // Starts at -1 so the first expanded node in preorder, the root, becomes M0.
    int removed = -1;
    // final nodes (numbered Mx)
    Vector nodes = new Vector();
    visitAllNodes((TreeNode)tree.getRoot(), nodes);
    for (int i=0; i<nodes.size(); i++) {
      ExtendedNetMarking m = (ExtendedNetMarking)nodes.elementAt(i);
      // Only expanded and dead nodes get a number; old nodes are renamed through the name they
      // share with their match. Example: when A3 is the third such node, it and its old copy named
      // A3 both become M2.
      if (!m.getLabel().equals("") && !m.getLabel().equals("dead"))
        continue;
      String oldName = m.getName();
      removed++;      
      for (int j=0; j<nodes.size(); j++) {
        ExtendedNetMarking next = (ExtendedNetMarking)nodes.elementAt(j);
        if (next.getName().equals(oldName)) {
          next.setName("M"+String.valueOf(removed));
        }
      }
    }
  }
  
  private void visitAllNodes(TreeNode node, Vector foundNodes) {
    foundNodes.add(node);
    if (node.getChildCount() >= 0) {
      for (Enumeration e=node.children(); e.hasMoreElements(); ) {
        TreeNode n = (TreeNode)e.nextElement();
        visitAllNodes(n, foundNodes);
      }
    }    
  }
  
  private void pathToRoot(TreeNode node, Vector v) {
    // Stops at the root or at a node with no parent; the root is then added once.
    while (node!= (TreeNode)tree.getRoot() && node!= null) {
      v.add(node);
      node = node.getParent();
    }
    if ((TreeNode)tree.getRoot() != null) {
      v.add(tree.getRoot());
    }
  }
  
  public DefaultTreeModel getTree() {
    // Each call rebuilds the tree from the net's marking at that moment.
    run();
    return tree;
  }
  
  public boolean hasNonFinite() {
    // Reads the tree from the last run, so getTree or run must come first; the first w node in
    // preorder is printed.
    Vector nodes = new Vector();
    visitAllNodes((TreeNode)tree.getRoot(), nodes);
    for (int i=0; i<nodes.size(); i++) {
      ExtendedNetMarking m = (ExtendedNetMarking)nodes.elementAt(i);
      if (m.isNonFinite()) {	      
	      System.out.println(m);
	      return true;
      }
    }
    return false;    
  }
}
