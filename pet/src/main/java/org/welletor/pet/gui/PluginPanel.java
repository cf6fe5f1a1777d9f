package org.welletor.pet.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.welletor.pet.plugins.Plugin;

/**
 * The "Configuration" tab: the options panel the selected plugin renders into, and the Start
 * button that runs the plugin on the current document.
 */
public class PluginPanel extends JPanel {
    private static final long serialVersionUID = 4370563081259366027L;

    private JPanel optionsPanel;

    private JButton startButton;

    private Plugin plugin;

    public PluginPanel() {
        setLayout(new BorderLayout());
        this.optionsPanel = new JPanel();
        add(this.optionsPanel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.startButton = new JButton("Start");
        this.startButton.setEnabled(false);
        this.startButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PluginPanel.this.start();
            }
        });
        buttonPanel.add(this.startButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Always the same panel; plugins fill it in renderOptions.
     */
    public JPanel getOptionsPanel() {
        return this.optionsPanel;
    }

    /**
     * Null, when no document is open, disables Start.
     */
    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
        this.startButton.setEnabled(plugin != null);
    }

    /**
     * Runs the plugin the way MainWindow runs a plugin without options: the net is validated
     * first, then the results panel is cleared and shown and the plugin runs on it.
     */
    private void start() {
        PetriDocument doc = (PetriDocument) MainWindow.getTabs().getSelectedComponent();
        String valid = this.plugin.isValidNet(doc == null ? null : doc.getNet());
        if (valid != null) {
            JOptionPane.showMessageDialog(MainWindow.getMainWindow(), valid);
            return;
        }
        MainWindow.getResultsPanel().removeAll();
        MainWindow.getMainWindow().showResultsPanel();
        MainWindow.getMainWindow().setResultsTitle();
        this.plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
        this.plugin.run();
        MainWindow.getResultsPanel().revalidate();
        MainWindow.getResultsPanel().repaint();
    }
}
