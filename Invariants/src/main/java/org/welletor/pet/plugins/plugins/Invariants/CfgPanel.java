/*
 * Builds the options panel for the invariants analysis: a label, a preset combo box and nine check
 * boxes, stacked one per row. Choosing a preset in the combo box overwrites the state of all nine
 * boxes at once. After that the user can still tick or untick single boxes. The getters read the
 * live box states, so whatever is ticked when they are called is what the caller gets.
 */
package org.welletor.pet.plugins.plugins.Invariants;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CfgPanel extends JPanel {
	

	private static final long serialVersionUID = 7144541897282081983L;
	
		private JLabel jLabel1;
		/**
		 * Preset selector whose item positions (0 All, 1 Siphons, 2 Traps, 3 Invariants, 4 None)
		 * are the case labels in jComboBox1ActionPerformed, so the two must be changed together.
		 */
		private JComboBox jComboBox1;
		private JCheckBox cfgSiphons;
		private JCheckBox cfgMinSiphons;
		private JCheckBox cfgBaseSiphons;
		private JCheckBox cfgTraps;
		private JCheckBox cfgMinTraps;
		private JCheckBox cfgBaseTraps;
		private JCheckBox cfgPI;
		private JCheckBox cfgTI;
		private JCheckBox cfgCons;

		/** Creates the options panel */
		public CfgPanel() {
			initComponents();
		}

		private void initComponents() {
			jLabel1 = new JLabel();

			// The order of these entries is significant because the handler switches on the
			// selected index, not on the text.
			String[] choiceslist = new String[5];
			choiceslist[0] = "All";
			choiceslist[1] = "Siphons";
			choiceslist[2] = "Traps";
			choiceslist[3] = "Invariants";
			choiceslist[4] = "None";

			jComboBox1 = new JComboBox(choiceslist);
			// This runs before the listener is attached, so it fires no action. The boxes keep
			// their default unchecked state, which matches what "None" would set.
			jComboBox1.setSelectedIndex(4);
			

			cfgSiphons = new JCheckBox();
			cfgMinSiphons = new JCheckBox();
			cfgBaseSiphons = new JCheckBox();
			cfgTraps = new JCheckBox();
			cfgMinTraps = new JCheckBox();
			cfgBaseTraps = new JCheckBox();
			cfgPI = new JCheckBox();
			cfgTI = new JCheckBox();
			cfgCons = new JCheckBox();

			// Eleven rows with zero columns gives one control per row for the 1 label + 1 combo +
			// 9 boxes. A twelfth component would make GridLayout compute ceil(12/11) = 2 columns
			// instead of adding a row.
			this.setLayout(new GridLayout(11,0));

			jLabel1.setText("Chose pre-set groups or check individual options");
			this.add(jLabel1);

			// From here on, every selection change, whether by the user or by a later
			// setSelectedIndex call, reapplies a preset.
			jComboBox1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					jComboBox1ActionPerformed(evt);
				}
			});
			this.add(jComboBox1);


			cfgSiphons.setText("Siphons");
			this.add(cfgSiphons);

			cfgMinSiphons.setText("Minimal Siphons");
			this.add(cfgMinSiphons);

			cfgBaseSiphons.setText("P-Minimal (base) Siphons");
			this.add(cfgBaseSiphons);

			cfgTraps.setText("Traps");
			this.add(cfgTraps);

			cfgMinTraps.setText("Minimal Traps");
			this.add(cfgMinTraps);

			cfgBaseTraps.setText("P-Minimal (base) Traps");
			this.add(cfgBaseTraps);

			cfgPI.setText("P-Invariants");
			this.add(cfgPI);
			
			cfgTI.setText("T-Invariants");
			this.add(cfgTI);

			cfgCons.setText("Conservativeness");
			this.add(cfgCons);

		}


		/**
		 * Every case sets all nine boxes explicitly, so a preset fully replaces earlier manual
		 * ticks. For example, "Invariants" ticks P- and T-Invariants but clears Conservativeness.
		 * Indexes outside 0..4 match no case and leave the boxes untouched.
		 */
		private void jComboBox1ActionPerformed(ActionEvent evt) {
			
			switch (jComboBox1.getSelectedIndex()) {
			
			// All
			case 0: 
				cfgSiphons.setSelected(true);
				cfgMinSiphons.setSelected(true);
				cfgBaseSiphons.setSelected(true);
				cfgTraps.setSelected(true);
				cfgMinTraps.setSelected(true);
				cfgBaseTraps.setSelected(true);
				cfgPI.setSelected(true);
				cfgTI.setSelected(true);
				cfgCons.setSelected(true);
				break;

			// Siphons
			case 1:
				cfgSiphons.setSelected(true);
				cfgMinSiphons.setSelected(true);
				cfgBaseSiphons.setSelected(true);
				cfgTraps.setSelected(false);
				cfgMinTraps.setSelected(false);
				cfgBaseTraps.setSelected(false);
				cfgPI.setSelected(false);
				cfgTI.setSelected(false);
				cfgCons.setSelected(false);
				break;

				// Traps
			case 2:
				cfgSiphons.setSelected(false);
				cfgMinSiphons.setSelected(false);
				cfgBaseSiphons.setSelected(false);
				cfgTraps.setSelected(true);
				cfgMinTraps.setSelected(true);
				cfgBaseTraps.setSelected(true);
				cfgPI.setSelected(false);
				cfgTI.setSelected(false);
				cfgCons.setSelected(false);
				break;
				
				// Invariants
			case 3:
				cfgSiphons.setSelected(false);
				cfgMinSiphons.setSelected(false);
				cfgBaseSiphons.setSelected(false);
				cfgTraps.setSelected(false);
				cfgMinTraps.setSelected(false);
				cfgBaseTraps.setSelected(false);
				cfgPI.setSelected(true);
				cfgTI.setSelected(true);
				cfgCons.setSelected(false);
				break;

				// None
			case 4:
				cfgSiphons.setSelected(false);
				cfgMinSiphons.setSelected(false);
				cfgBaseSiphons.setSelected(false);
				cfgTraps.setSelected(false);
				cfgMinTraps.setSelected(false);
				cfgBaseTraps.setSelected(false);
				cfgPI.setSelected(false);
				cfgTI.setSelected(false);
				cfgCons.setSelected(false);
				break;
				
			}


		}
		
		
		// Getters relative to the checkboxes
		
		public boolean getSiphons () { return cfgSiphons.isSelected(); }
		/**
		 * Like getSiphons above, each getter reads the box at call time rather than a stored copy,
		 * so callers should read them once per run to get a consistent set.
		 */
		public boolean getMinSiphons () { return cfgMinSiphons.isSelected(); }
		public boolean getBaseSiphons () { return cfgBaseSiphons.isSelected(); }
		public boolean getTraps () { return cfgTraps.isSelected(); }
		public boolean getMinTraps () { return cfgMinTraps.isSelected(); }
		public boolean getBaseTraps () { return cfgBaseTraps.isSelected(); }
		public boolean getPI () {return cfgPI.isSelected(); }
		public boolean getTI () {return cfgTI.isSelected(); }
		public boolean getCons() {return cfgCons.isSelected(); }
}
