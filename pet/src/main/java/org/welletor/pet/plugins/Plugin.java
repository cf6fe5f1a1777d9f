package org.welletor.pet.plugins;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

import org.welletor.pet.petrinet.PetriNet;

/**
 * All the plugins retrieved via the {@linkplain PluginManager} must implement this
 * interface
 */
public interface Plugin {
	/**
	 * Implementations are loaded as <jar name>Plugin in package
	 * org.welletor.pet.plugins.plugins.<jar name>. They need a public no-argument constructor
	 * because PluginManager creates them with newInstance().
	 */
	public String getCategory();
	public String getDescription();
	public String getName();
	public String getInfo();
	public void renderOptions(JPanel optionPanel);
	public void renderResults();
	
	/**
	 * Initialize the plugin
	 * @param resultPane
	 * @param progressBar
	 * @param infoBar
	 * @param optionPanel
	 */
	public void init(JTabbedPane resultPane, JProgressBar progressBar, JLabel infoBar, JPanel optionPanel);
	public void stop();
	public int getProgress();

	public void run();
	public void updateProgress();
	public void exportResults();
	public void exportHtml();
	public boolean hasOptions();
	public boolean hasResults();

	/**
	 * Is this a valid net for the plugin?
	 * If this plugin doesn't care, return null
	 * @param net Net to check
	 * @return Null if valid, a string describing the problem otherwise
	 */
	public String isValidNet(PetriNet net);
}
