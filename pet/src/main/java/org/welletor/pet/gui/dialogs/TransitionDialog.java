/*
 * A Swing dialog for editing a Petri net transition's name and its observable and controllable
 * flags. The constructor builds the widgets and then loads the transition's current values into
 * them. OK writes the widget values back into the transition and closes with RET_OK. Cancel and
 * the window's close button both close with RET_CANCEL and leave the transition untouched. After
 * the dialog is hidden, getReturnStatus reports which of these paths closed it.
 */
package org.welletor.pet.gui.dialogs;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.welletor.pet.petrinet.Transition;

public class TransitionDialog extends javax.swing.JDialog {

	/**
	 * The transition being edited. Changes are written straight into this object, and only when OK
	 * is pressed.
	 */
	private Transition trans;
	
	private static final long serialVersionUID = -6785156886341810564L;

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    /** Creates new form TransitionDialog */
    public TransitionDialog(java.awt.Frame parent, boolean modal,Transition trans) {
        super(parent, modal);
        this.trans = trans;
        // Must run before the lines below, because it creates nameField and both check boxes;
        // filling them first would dereference null fields.
        initComponents();
        
        nameField.setText(trans.getName());
        observableCb.setSelected(trans.isObservable());
        controllableCb.setSelected(trans.isControllable());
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
        jLabel2 = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        observableCb = new JCheckBox("Observable");
        controllableCb = new JCheckBox("Controllable");
        
        getContentPane().setLayout(new java.awt.BorderLayout(5, 5));

        // Because the dialog is modal, a caller's setVisible(true) blocks until doClose hides it,
        // so the caller sees the edited transition as soon as that call returns.
        setModal(true);
        setResizable(false);
        // Closing the window is treated exactly like Cancel.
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

        // A GridLayout with a nonzero row count works out its columns from the number of
        // components. The four components added below (label, text field and two check boxes)
        // therefore sit in one row of four equal cells.
        jPanel1.setLayout(new java.awt.GridLayout( 1, 2 ) );

        jLabel2.setText("Name");
        jPanel1.add(jLabel2);

        nameField.setMinimumSize(new java.awt.Dimension(60, 19));
        jPanel1.add(nameField);
        
        jPanel1.add(controllableCb);
        
        jPanel1.add(observableCb);
        
        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
           
        
        // Sizes the non-resizable dialog to the preferred sizes of its components; the text field
        // asks for at least 60 by 19 pixels.
        pack();
    }

    /**
     * The transition is updated before the dialog closes, so the new values are already in place
     * when a modal caller resumes.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	updateTransition();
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
     * Records the status first, so getReturnStatus is correct once a modal caller resumes after
     * setVisible(false). dispose then releases the window's native resources.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
    
    /**
     * The setters run in the order name, controllable, observable. Any exception is caught here,
     * so a setter that throws leaves the later setters uncalled, and the dialog still closes with
     * RET_OK.
     */
    private void updateTransition(){
    	try{
    		trans.setName(nameField.getText());
    		trans.setControllable(controllableCb.isSelected());
    		trans.setObservable(observableCb.isSelected());
    	}catch (Exception e){
    	}
    }

    private JPanel buttonPanel;
    private JButton cancelButton;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JTextField nameField;
    private JButton okButton;
    private JCheckBox controllableCb;
    private JCheckBox observableCb;
    /**
     * Starts as RET_CANCEL, so every way of closing except OK reports cancel.
     */
    private int returnStatus = RET_CANCEL;
    
}
