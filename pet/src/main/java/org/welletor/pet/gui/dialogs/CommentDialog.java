/*
 * Edits the text of a Comment cell in a dialog. The constructor builds the form and copies the
 * comment's current text into a field. Only OK copies the field back, through updateComment, and
 * closes with RET_OK; Cancel and the window's close box close with RET_CANCEL. Since the dialog is
 * always modal, the caller reads getReturnStatus once showing it returns.
 */
package org.welletor.pet.gui.dialogs;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.welletor.pet.petrinet.Comment;

/**
 * Modal editor for a Comment's text. The comment is changed only when OK is pressed.
 */
public class CommentDialog extends javax.swing.JDialog {

	private Comment comment;
	
	private static final long serialVersionUID = 282668563069644244L;

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    /** Creates new form CommentDialog */
    public CommentDialog(java.awt.Frame parent, boolean modal,Comment comment) {
        super(parent, modal);
        this.comment = comment;
        initComponents();
        
        // Prefilled after initComponents, which is what creates textField.
        textField.setText(comment.getComment());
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
        textFieldLabel = new javax.swing.JLabel();
        textField = new javax.swing.JTextField();
        
        getContentPane().setLayout(new java.awt.BorderLayout(5, 5));

        // Always modal, overriding the constructor's modal argument.
        setModal(true);
        setResizable(false);
        // Closing the window is treated exactly as Cancel.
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

        textFieldLabel.setText("Text");
        jPanel1.add(textFieldLabel);

        textField.setMinimumSize(new java.awt.Dimension(60, 19));
        jPanel1.add(textField);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
           
        
        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	updateComment();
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
     * The status is set first, so the caller sees it as soon as the modal show returns.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
    
    /**
     * The field's text is stored untrimmed; leading and trailing spaces stay in the comment. An
     * exception from setComment is caught, and OK still returns RET_OK.
     */
    private void updateComment(){
    	try{
    		comment.setComment(textField.getText());
    	}catch (Exception e){
    	}
    }

    private JPanel buttonPanel;
    private JButton cancelButton;
    private JPanel jPanel1;
    private JLabel textFieldLabel;
    private JTextField textField;
    private JButton okButton;
    /**
     * Remains RET_CANCEL unless the OK path runs.
     */
    private int returnStatus = RET_CANCEL;
    
}
