/*
 * Edits an arc's weight in a dialog. The constructor builds the form and copies the current weight
 * into a text field. OK parses that field into the arc and closes with RET_OK; Cancel or the
 * window's close box close with RET_CANCEL and leave the arc as it was. A caller shows the dialog
 * and then reads getReturnStatus, which is only final after doClose has run.
 */
package org.welletor.pet.gui.dialogs;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.PetriNet;

/**
 * Modal editor for an Arc's weight. The arc is changed only when OK is pressed.
 */
public class ArcDialog extends javax.swing.JDialog {

	private Arc arc;
	
	private static final long serialVersionUID = 664956292535238756L;

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    /** Creates new form ArcDialog */
    public ArcDialog(java.awt.Frame parent, boolean modal,Arc arc,PetriNet net) {
        super(parent, modal);
        this.arc = arc;
        initComponents();
        
        // Filled after initComponents, because weightField is created there and is null until
        // then.
        weightField.setText(String.valueOf(arc.getWeigth()));
    }

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        return returnStatus;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        weightFieldLabel = new javax.swing.JLabel();
        weightField = new javax.swing.JTextField();
        
        getContentPane().setLayout(new java.awt.BorderLayout(5, 5));

        // Forces modality whatever the modal argument was, so setVisible(true) blocks the caller
        // until doClose hides the dialog.
        setModal(true);
        setResizable(false);
        // Routes the close box through the cancel path, so closing the window never touches the
        // arc.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        buttonPanel.setBorder(new javax.swing.border.EtchedBorder());
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        jPanel1.setLayout(new java.awt.GridLayout( 1, 2 ) );

        weightFieldLabel.setText("Weight");
        jPanel1.add(weightFieldLabel);

        weightField.setMinimumSize(new java.awt.Dimension(60, 19));
        jPanel1.add(weightField);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
           
        
        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	updateArc();
        doClose(RET_OK);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    /**
     * The status is stored before hiding, so a caller unblocked by setVisible(false) already sees
     * the final value.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
    
    /**
     * Trimmed text is parsed: " 3 " gives weight 3. Text such as "2.5" or an empty field throws
     * NumberFormatException, which is caught, so the weight stays as it was while OK still closes
     * with RET_OK.
     */
    private void updateArc(){
    	try{
    		arc.setWeight(Integer.parseInt(weightField.getText().trim()));
    	}catch (Exception e){
    	}
    }

    private JPanel buttonPanel;
    private JButton cancelButton;
    private JPanel jPanel1;
    private JLabel weightFieldLabel;
    private JTextField weightField;
    private JButton okButton;
    /**
     * Starts as RET_CANCEL, so a dialog that ends without OK reports cancel.
     */
    private int returnStatus = RET_CANCEL;
    
}
