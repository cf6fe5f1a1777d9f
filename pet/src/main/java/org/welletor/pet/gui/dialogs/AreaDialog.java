/*
 * Edits an area's name in a dialog built by the constructor, which copies the current name into
 * the text field. OK writes the field's text into the area and closes with RET_OK; Cancel and the
 * close box both close with RET_CANCEL and leave the area unchanged. Callers read getReturnStatus
 * after the blocking setVisible(true) returns.
 */
package org.welletor.pet.gui.dialogs;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.welletor.pet.petrinet.Area;

/**
 * Modal editor for an Area's name. The area is changed only when OK is pressed.
 */
public class AreaDialog extends javax.swing.JDialog {

	private Area area;
	
	private static final long serialVersionUID = 30224145433293561L;

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    /** Creates new form AreaDialog */
    public AreaDialog(java.awt.Frame parent, boolean modal,Area area) {
        super(parent, modal);
        this.area = area;
        initComponents();
        
        // Set after initComponents has created nameField.
        nameField.setText(area.getName());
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
        nameFieldLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        
        getContentPane().setLayout(new java.awt.BorderLayout(5, 5));

        // Modal whatever the constructor's modal argument was, so the caller waits until doClose
        // hides the dialog.
        setModal(true);
        setResizable(false);
        // The close box goes through the same path as Cancel.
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

        nameFieldLabel.setText("Name");
        jPanel1.add(nameFieldLabel);

        nameField.setMinimumSize(new java.awt.Dimension(60, 19));
        jPanel1.add(nameField);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
           
        
        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	updateArea();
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
     * The status is recorded before hiding, so it is in place when the caller's blocking show
     * returns.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
    
    /**
     * The text is stored as typed, without trimming, so a blank field sets an empty name. Any
     * exception thrown by setName is caught, and the dialog still closes with RET_OK.
     */
    private void updateArea(){
    	try{
    		area.setName(nameField.getText());
    	}catch (Exception e){
    	}
    }

    private JPanel buttonPanel;
    private JButton cancelButton;
    private JPanel jPanel1;
    private JLabel nameFieldLabel;
    private JTextField nameField;
    private JButton okButton;
    /**
     * RET_CANCEL unless OK was pressed.
     */
    private int returnStatus = RET_CANCEL;
    
}
