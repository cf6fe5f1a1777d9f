/*
 * Builds a fixed-size dialog whose one label shows MainWindow.STATUSBAR_MESSAGE inside a 20-pixel
 * empty border, with an OK button in a right-aligned bar beneath it. The caller chooses the parent
 * frame and whether the dialog is modal. The constructor does all the building, so the dialog can
 * be shown as soon as it returns.
 */
package org.welletor.pet.gui.dialogs;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.welletor.pet.gui.MainWindow;

/**
 * Help > About: the program's name, version and copyright, as the status bar shows them.
 */
public class AboutDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = -2209437011590731845L;

    public AboutDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        // The label text is read once, when the dialog is built.
        aboutLabel = new javax.swing.JLabel(MainWindow.STATUSBAR_MESSAGE);

        setTitle("About PeT");
        getContentPane().setLayout(new java.awt.BorderLayout(5, 5));
        setResizable(false);

        aboutLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 20, 20));
        getContentPane().add(aboutLabel, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        buttonPanel.setBorder(new javax.swing.border.EtchedBorder());
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisible(false);
                // OK hides and then disposes the dialog, so each showing needs a new instance.
                dispose();
            }
        });
        buttonPanel.add(okButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        // Called after every component is added, so the fixed, non-resizable size fits the
        // bordered label and the button bar.
        pack();
    }

    private JPanel buttonPanel;
    private JLabel aboutLabel;
    private JButton okButton;
}
