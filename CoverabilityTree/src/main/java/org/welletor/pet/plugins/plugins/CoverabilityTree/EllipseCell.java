/*
 * Graph vertex that holds an ExtendedNetMarking as its user object and shows that marking's
 * getInfo text as its tooltip; the tooltip cast requires that type.
 */
package org.welletor.pet.plugins.plugins.CoverabilityTree;

import org.jgraph.graph.DefaultGraphCell;
import org.welletor.pet.plugins.common.ExtendedNetMarking;

public class EllipseCell extends DefaultGraphCell {
	private static final long serialVersionUID = 1L;

	public EllipseCell() {
		this(null);
	}
	
	public EllipseCell(Object userObject) {
		super(userObject);
	}

	public String getToolTipString(){
		ExtendedNetMarking node = (ExtendedNetMarking) this.getUserObject();
		return node.getInfo();
	}
}
