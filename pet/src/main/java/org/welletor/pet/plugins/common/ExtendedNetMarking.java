/*
 * Holds one node of a coverability tree: a marking as strings, where each place is a token count
 * or w, beside the PetriNetMarking the net is set to, plus a label, a name and the transition that
 * produced it. The covering, replacement and w propagation methods keep both forms in step, and
 * the text methods render the string form.
 */
package org.welletor.pet.plugins.common;

import javax.swing.tree.DefaultMutableTreeNode;

import org.welletor.pet.petrinet.PetriNetMarking;

public class ExtendedNetMarking extends DefaultMutableTreeNode {
  private static final long serialVersionUID = 1L;
  /**
   * Holds decimal counts or "w"; getMarking hands out this same array.
   */
  public String[] marking;
  private PetriNetMarking pnmarking;
  private String label = "";
  private String transition = "";
  private String name = "";
  /** The count a place marked w holds in pnmarking, more than any arc needs. */
  private static final int W_TOKENS = Integer.MAX_VALUE / 2;
  
  public String[] getMarking() {
    return marking;
  }
  
  public ExtendedNetMarking(PetriNetMarking marking) {
    // pnmarking keeps the marking as passed in, except that a place turned w holds W_TOKENS, so
    // it enables every transition that takes from it.
    this.pnmarking = marking;
    this.marking = new String[marking.marking.length];
    for(int n=0; n<this.marking.length;n++) {
      this.marking[n]=String.valueOf(marking.marking[n]);
    }
  }
  
  public boolean doesCover(ExtendedNetMarking m) {
    // True only when this marking is at least m in every place and differs from it; w beats any
    // count except 0, and a count never covers w. Example: [2,1] covers [1,1], but [1,1] does not
    // cover itself.
    String current[] = this.marking;
    String other[] = m.getMarking();
    if (current.length != other.length) {
      return false;
    }
    for (int x=0; x<this.marking.length; x++) {
      if (current[x].equals("w") || other[x].equals("w")) {
        if (!current[x].equals("w") && other[x].equals("w"))
          return false;
        if (current[x].equals("w") && other[x].equals("0"))
          return false;
      } else {
        if (Integer.parseInt(current[x])<Integer.parseInt(other[x]))
          return false;
      }
    }
    if (equals(m)) {
      return false;      
    }
    return true;
  }
  
  public void replaceWith(ExtendedNetMarking nm) {
    String[] current = this.marking;
    String[] next = nm.getMarking();
    if (current.length != next.length) {
      System.err.println("Incompatible markings");
      return;
    }
    // Only places numeric in both can become w, where this is larger, and the count form gets
    // W_TOKENS so the net stays enabled there. Example: [2,1] against [1,1] gives [w,1].
    for (int i = 0; i < this.marking.length; i++) {
      if (!current[i].equals("w") && !next[i].equals("w")) {            
        if (Integer.parseInt(current[i]) > Integer.parseInt(next[i])) {
          current[i] = "w";
          pnmarking.marking[i] = W_TOKENS;
        }
      }
    }
  }
  
  public PetriNetMarking getPetriNetMarking() {
    return pnmarking;
  }

  // returns true if the two markings are equal
  public boolean equals(ExtendedNetMarking enm) {
    // Overloads rather than overrides Object.equals, so only calls whose argument is typed
    // ExtendedNetMarking use this place-by-place comparison.
    String[] current = this.marking;
    String[] next = enm.getMarking();
    if (current.length != next.length) {
      return false;
    }
    for (int i = 0; i < this.marking.length; i++) {
     if (!current[i].equals(next[i])) {
       return false;
     }
    }
    return true;
  }
  
  public void propagateW(ExtendedNetMarking enm) {
    String[] current = this.marking;
    String[] next = enm.getMarking();
    if (current.length != next.length) {
      System.err.println("Incompatible markings");
      return;
    }
    for (int i = 0; i < this.marking.length; i++) {
      // Every place that is w in the parent becomes w here in both forms.
      if (next[i].equals("w")) {
        current[i] = "w";
        pnmarking.marking[i] = W_TOKENS;
      }
    }    
  }
  
  public boolean isNonFinite() {
    for (int i = 0; i < marking.length; i++) {
      if (marking[i].equals("w")) {
        return true;
      }
    }
    return false;
  }

  public String getInfo() {
    String info = "";
    for (int i = 0; i < marking.length; i++) {
      info = info + marking[i] + " ";
    }
    return info.trim();
  }
  
  public String toString() {
	  // A JTree shows a DefaultMutableTreeNode through toString, so the node appears under its
	  // name.
	  return name;
  }

public String getTransition() {
	return transition;
}

public void setTransition(String transition) {
	this.transition = transition;
}

public String getLabel() {
	return label;
}

public void setLabel(String label) {
	this.label = label;
}

public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}

public String toHtml() {
	StringBuffer t = new StringBuffer();
	for (int i = 0; i < marking.length; i++) {
		t.append("<td>");
		t.append(marking[i]);
		t.append("</td>\n");
	}	
	return t.toString();
}

	public String toMatlab() {
		StringBuffer t = new StringBuffer();
		for (int i = 0; i < marking.length; i++) {
			// Places are separated by single blanks, so [1,w,0] gives "1 w 0".
			if (i > 0) t.append(' ');
			t.append(marking[i]);
		}	
		return t.toString();
	}

}
