/*
 * Shows a label, an option checkbox and a vertical panel that callers fill with SiphonCheckBox
 * rows through getPanel(). getSiphons later reads back the ticked boxes as one matrix, and
 * getIgnoreNotEmpty reports the option.
 */
package org.welletor.pet.plugins.plugins.SiphonsControl;

import Acme.Matrix;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JPanel;

public class CfgPanel extends JPanel {

	private static final long serialVersionUID = -2999650151791386269L;

	private SiphonsControlPlugin plugin;

	private javax.swing.JCheckBox jCheckBox1;

	private javax.swing.JLabel jLabel1;

	private javax.swing.JPanel jPanel1;

	private javax.swing.JPanel jPanel2;

	public CfgPanel() {
		initComponents();
	}

	/**
	 * The label and the option sit together in the north. jPanel2 fills the center with a Y_AXIS
	 * BoxLayout, so the siphon boxes added to it stack one per line.
	 */
	private void initComponents() {
		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jCheckBox1 = new javax.swing.JCheckBox();
		jPanel2 = new javax.swing.JPanel();

		setLayout(new java.awt.BorderLayout());

		jPanel1.setLayout(new java.awt.BorderLayout());

		jLabel1.setText("Click 'Start' to find the uncontrolled Siphons");
		jPanel1.add(jLabel1, java.awt.BorderLayout.NORTH);

		jCheckBox1
				.setText("Ignore Siphons that never get empty (slower)");
		jPanel1.add(jCheckBox1, java.awt.BorderLayout.CENTER);

		add(jPanel1, java.awt.BorderLayout.NORTH);

		jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2,
				javax.swing.BoxLayout.Y_AXIS));
		add(jPanel2, java.awt.BorderLayout.CENTER);

	}

	public void setPlugin(SiphonsControlPlugin pl) {
		plugin = pl;
	}

	/**
	 * Takes row 0 of each selected siphon in panel order, so two ticked 1x4 siphons give a 2x4
	 * result. The width comes from the first selected siphon, so all of them should match it.
	 * Returns null when nothing is ticked; components that are not SiphonCheckBox are skipped.
	 */
	public Matrix getSiphons() {
		Vector m = new Vector();
		Component[] comps = getPanel().getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof SiphonCheckBox) {
				SiphonCheckBox cb = (SiphonCheckBox) comps[i];
				if (cb.isSelected()) {
					m.add(cb.getSiphon());
				}
			}
		}
		if (m.size() == 0)
			return null;
		Matrix t = (Matrix) m.elementAt(0);
		Matrix result = new Matrix(m.size(), t.getCols());
		for (int i = 0; i < result.getRows(); i++) {
			Matrix tmp = (Matrix) m.elementAt(i);
			for (int j = 0; j < result.getCols(); j++)
				result.set(i, j, tmp.get(0, j));
		}
		return result;
	}

	public void setLabelText(String s) {
		jLabel1.setText(s);
	}
	
	public boolean getIgnoreNotEmpty(){
		return jCheckBox1.isSelected();
	}

	public JPanel getPanel() {
		return jPanel2;
	}

}
