/*
 * A checkbox carrying one siphon's Matrix beside its label; CfgPanel.getSiphons collects the
 * matrices of the selected boxes, reading row 0 of each.
 */
package org.welletor.pet.plugins.plugins.SiphonsControl;

import Acme.Matrix;

import javax.swing.JCheckBox;

public class SiphonCheckBox extends JCheckBox {

	private static final long serialVersionUID = -5854952549807789271L;

	private Matrix siphon;

	public Matrix getSiphon() {
		return siphon;
	}

	public void setSiphon(Matrix siphon) {
		this.siphon = siphon;
	}

	public SiphonCheckBox(String text, boolean selected) {
		super(text, selected);
	}
}
