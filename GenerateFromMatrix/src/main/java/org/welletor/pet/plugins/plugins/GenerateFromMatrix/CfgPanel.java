/*
 * Builds the options form for generating a net from matrices. One tab holds a text area for the
 * incidence matrix, and a second tab stacks text areas for the input and output matrices. An
 * automatic-layout check box sits above the tabs. Each "..." button goes through its own handler
 * to the shared file loader, which fills the matching text area. The plugin reads the raw text
 * through the getters when it runs, and the selected tab decides whether it uses the incidence
 * text or the input/output pair; no parsing happens here.
 */
package org.welletor.pet.plugins.plugins.GenerateFromMatrix;

public class CfgPanel extends javax.swing.JPanel {
    
	private static final long serialVersionUID = 7465622569216262835L;
	
	/** Creates new form CfgPanel */
    public CfgPanel() {
        initComponents();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        loadCButton = new javax.swing.JButton();
        cTextArea = new javax.swing.JTextArea();
        jPanel4 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        loadIButton = new javax.swing.JButton();
        iTextArea = new javax.swing.JTextArea();
        jPanel3 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        loadOButton = new javax.swing.JButton();
        oTextArea = new javax.swing.JTextArea();
        layoutCheckBox = new javax.swing.JCheckBox();

        setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel5.setLayout(new java.awt.BorderLayout());

        jLabel3.setText("Enter the Incidence matrix");
        jPanel5.add(jLabel3, java.awt.BorderLayout.CENTER);

        loadCButton.setText("...");
        loadCButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadCButtonActionPerformed(evt);
            }
        });

        jPanel5.add(loadCButton, java.awt.BorderLayout.EAST);

        jPanel1.add(jPanel5, java.awt.BorderLayout.NORTH);

        jPanel1.add(cTextArea, java.awt.BorderLayout.CENTER);

        // The incidence tab is added first, which gives it index 0; isC relies on that index.
        jTabbedPane1.addTab("Incidence Matrix", jPanel1);

        // The Y-axis BoxLayout stacks the input block above the output block inside the second
        // tab.
        jPanel4.setLayout(new javax.swing.BoxLayout(jPanel4, javax.swing.BoxLayout.Y_AXIS));

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel6.setLayout(new java.awt.BorderLayout());

        jLabel4.setText("Enter the Input matrix");
        jPanel6.add(jLabel4, java.awt.BorderLayout.CENTER);

        loadIButton.setText("...");
        loadIButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadIButtonActionPerformed(evt);
            }
        });

        jPanel6.add(loadIButton, java.awt.BorderLayout.EAST);

        jPanel2.add(jPanel6, java.awt.BorderLayout.NORTH);

        jPanel2.add(iTextArea, java.awt.BorderLayout.CENTER);

        jPanel4.add(jPanel2);

        jPanel3.setLayout(new java.awt.BorderLayout());

        jPanel7.setLayout(new java.awt.BorderLayout());

        jLabel5.setText("Enter the Output matrix");
        jPanel7.add(jLabel5, java.awt.BorderLayout.CENTER);

        loadOButton.setText("...");
        loadOButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadOButtonActionPerformed(evt);
            }
        });

        jPanel7.add(loadOButton, java.awt.BorderLayout.EAST);

        jPanel3.add(jPanel7, java.awt.BorderLayout.NORTH);

        jPanel3.add(oTextArea, java.awt.BorderLayout.CENTER);

        jPanel4.add(jPanel3);

        jTabbedPane1.addTab("Input/Output matrices", jPanel4);

        add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        layoutCheckBox.setText("Attempt automatic Layout");
        // The box starts disabled and unselected, so getDolayout returns false unless its state is
        // changed elsewhere.
        layoutCheckBox.setEnabled(false);
        add(layoutCheckBox, java.awt.BorderLayout.NORTH);

    }
    
    private void loadOButtonActionPerformed(java.awt.event.ActionEvent evt) {
        loadFromFile(oTextArea);
    }
    
    private void loadIButtonActionPerformed(java.awt.event.ActionEvent evt) {
        loadFromFile(iTextArea);
    }
    
    private void loadCButtonActionPerformed(java.awt.event.ActionEvent evt) {
        loadFromFile(cTextArea);
    }
    
    /**
     * Puts the text of a file the user picks into the area, one line per matrix row. Cancelling
     * or a read error leaves the area as it was.
     */
    private void loadFromFile(javax.swing.JTextArea area) {
        // A new chooser is made on each call, so it opens in the default directory rather than the
        // one used last.
        javax.swing.JFileChooser fc = new javax.swing.JFileChooser();
        fc.setFileFilter(new org.welletor.pet.gui.PetFileFilter("m", "Matlab Files"));
        // The dialog is parented on the main window. Any result other than APPROVE_OPTION, such as
        // cancel or closing the dialog, leaves the area untouched.
        if (fc.showOpenDialog(org.welletor.pet.gui.MainWindow.getMainWindow()) == javax.swing.JFileChooser.APPROVE_OPTION) {
            try {
                // readAllLines decodes the file as UTF-8 and strips line terminators, and the join
                // drops any final newline: a file holding "0 1\r\n1 0\r\n" becomes "0 1\n1 0". Bad
                // encoding also surfaces as an IOException.
                area.setText(String.join("\n", java.nio.file.Files.readAllLines(fc.getSelectedFile().toPath())));
            } catch (java.io.IOException e) {
                // The failure is only printed to standard error; the user sees no dialog.
                System.err.println(e);
            }
        }
    }
    
    /**
     * The plugin's run reads this after generation to decide whether to rebuild the name labels.
     */
    public boolean getDolayout() {
        return layoutCheckBox.isSelected();
    }
    
    /**
     * Returns the incidence text exactly as typed or loaded; the plugin does the conversion and
     * validation.
     */
    public String getC() {
        return cTextArea.getText();
    }
    
    public String getI() {
        return iTextArea.getText();
    }
    
    public String getO() {
        return oTextArea.getText();
    }
    
    /**
     * True when the incidence tab, at index 0, is showing. The plugin then ignores getI and getO;
     * otherwise it ignores getC.
     */
    public boolean isC() {
        return jTabbedPane1.getSelectedIndex() == 0;
    }
    
    
    // Variables declaration
    private javax.swing.JTextArea cTextArea;
    private javax.swing.JTextArea iTextArea;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    /**
     * Index 0 is the incidence tab and index 1 the input/output tab.
     */
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JCheckBox layoutCheckBox;
    private javax.swing.JButton loadCButton;
    private javax.swing.JButton loadIButton;
    private javax.swing.JButton loadOButton;
    /**
     * The three text areas hold whatever the user typed or loaded, and the getters return their
     * text.
     */
    private javax.swing.JTextArea oTextArea;
    // End of variables declaration
    
}
