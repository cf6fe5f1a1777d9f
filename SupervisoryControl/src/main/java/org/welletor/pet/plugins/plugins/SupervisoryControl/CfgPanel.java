/*
 * A Swing panel collects the inputs for generating a controller: a checkbox, and three stacked
 * sections for the L matrix, the F matrix and the b vector. Each section's "..." button opens a
 * file chooser filtered to Matlab files and reads the chosen file into that section's text pane.
 * The Matlab wrapper around the matrix is stripped on load. The getters strip the pane text again,
 * so text typed into a pane gets the same cleanup. The caller reads the checkbox through
 * generateController and the text through getL, getF and getB.
 */
package org.welletor.pet.plugins.plugins.SupervisoryControl;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.gui.PetFileFilter;

/**
 * Panel for controller parameters input
 */
public class CfgPanel extends javax.swing.JPanel {
    private static final long serialVersionUID = 7011332775669844530L;

    private JButton jButton1;
    private JCheckBox jCheckBox1;
    private JButton jButton2;
    private JButton jButton3;
    private JPanel jPanel6;
    private JPanel jPanel4;
    private JTextPane bTextPane;
    private JLabel jLabel2;
    private JPanel jPanel5;
    private JTextPane fTextPane;
    private JLabel jLabel1;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JTextPane lTextPane;
    private JPanel jPanel3;
    private JLabel jLabel3;
    private JPanel jPanel7;

	public CfgPanel() {
		super();
		initComponents();
	}
	
	/**
	 * The checkbox sits at the top of a BorderLayout, and a three-row grid fills the rest. Each
	 * grid row has a header strip on top and a text pane filling the space below it. The header
	 * strip holds a label in the centre and a "..." button on the east side.
	 */
	private void initComponents() {
		BorderLayout thisLayout = new BorderLayout();
		this.setLayout(thisLayout);
		{
			jCheckBox1 = new JCheckBox();
			this.add(jCheckBox1, BorderLayout.NORTH);
			jCheckBox1.setText("Generate controller places");
		}
		{
			jPanel3 = new JPanel();
			// GridLayout(3, 1) gives the L, F and b sections equal heights in a single column.
			GridLayout jPanel3Layout = new GridLayout(3, 1);
			jPanel3.setLayout(jPanel3Layout);
			this.add(jPanel3, BorderLayout.CENTER);
			{
				jPanel2 = new JPanel();
				BorderLayout jPanel2Layout = new BorderLayout();
				jPanel2.setLayout(jPanel2Layout);
				jPanel3.add(jPanel2);
				{
					jPanel1 = new JPanel();
					BorderLayout jPanel1Layout = new BorderLayout();
					jPanel1.setLayout(jPanel1Layout);
					jPanel2.add(jPanel1, BorderLayout.NORTH);
					{
						jLabel1 = new JLabel();
						jPanel1.add(jLabel1, BorderLayout.CENTER);
						jLabel1.setText("L Matrix (places)");
					}
					{
						jButton1 = new JButton();
						jPanel1.add(jButton1, BorderLayout.EAST);
						jButton1.setText("...");
						// The anonymous listener only forwards to the handler method, which picks
						// the text pane that this button fills.
						jButton1.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								jButton1ActionPerformed(evt);
							}
						});
					}
				}
				{
					lTextPane = new JTextPane();
					jPanel2.add(lTextPane, BorderLayout.CENTER);
				}
			}
			{
				jPanel4 = new JPanel();
				BorderLayout jPanel4Layout = new BorderLayout();
				jPanel4.setLayout(jPanel4Layout);
				jPanel3.add(jPanel4);
				{
					jPanel5 = new JPanel();
					BorderLayout jPanel5Layout = new BorderLayout();
					jPanel5.setLayout(jPanel5Layout);
					jPanel4.add(jPanel5, BorderLayout.NORTH);
					{
						jLabel2 = new JLabel();
						jPanel5.add(jLabel2, BorderLayout.CENTER);
						jLabel2.setText("F Matrix (firings)");
					}
					{
						jButton2 = new JButton();
						jPanel5.add(jButton2, BorderLayout.EAST);
						jButton2.setText("...");
						jButton2.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								jButton2ActionPerformed(evt);
							}
						});
					}
				}
				{
					fTextPane = new JTextPane();
					jPanel4.add(fTextPane, BorderLayout.CENTER);
				}
			}
			{
				jPanel6 = new JPanel();
				BorderLayout jPanel6Layout = new BorderLayout();
				jPanel6.setLayout(jPanel6Layout);
				jPanel3.add(jPanel6);
				{
					jPanel7 = new JPanel();
					BorderLayout jPanel7Layout = new BorderLayout();
					jPanel7.setLayout(jPanel7Layout);
					jPanel6.add(jPanel7, BorderLayout.NORTH);
					{
						jLabel3 = new JLabel();
						jPanel7.add(jLabel3, BorderLayout.CENTER);
						jLabel3.setText("b vector (tokens)");
					}
					{
						jButton3 = new JButton();
						jPanel7.add(jButton3, BorderLayout.EAST);
						jButton3.setText("...");
						jButton3.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								jButton3ActionPerformed(evt);
							}
						});
					}
				}
				{
					bTextPane = new JTextPane();
					jPanel6.add(bTextPane, BorderLayout.CENTER);
				}
			}
		}
	}

	/**
	 * Each of the three handlers differs only in its target pane: this one fills b, the next fills
	 * F and the last fills L.
	 */
	private void jButton3ActionPerformed(ActionEvent evt) {
		this.loadFromFile(bTextPane);
	}
	
	private void jButton2ActionPerformed(ActionEvent evt) {
		this.loadFromFile(fTextPane);
	}
	
	private void jButton1ActionPerformed(ActionEvent evt) {
		this.loadFromFile(lTextPane);
	}
	
	/**
	 * Returns the checkbox state, which is unchecked until the user ticks it.
	 */
	public boolean generateController() {
		return jCheckBox1.isSelected();
	}
	
	// Loads content of file to text box
	private void loadFromFile(JTextPane jTextBox) {
		// Stays empty if nothing is read, but the pane is only touched after a successful read.
		String data = "";
		
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new PetFileFilter("m", "Matlab Files"));
		// A return value of 0 is JFileChooser.APPROVE_OPTION. On cancel or error, the method does
		// nothing and the pane keeps its text.
		int retVal = fc.showSaveDialog(MainWindow.getMainWindow());
		
		if (retVal == 0) {
			String fileName = fc.getSelectedFile().getAbsolutePath();
			
			try {
				FileInputStream fstream = new FileInputStream(fileName);
				BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
				
				//Read File Line By Line
				String line;
				while ((line = br.readLine()) != null) {
					// readLine drops any "\r\n" or "\n" terminator and the loop appends "\n"
					// instead. Because of this, stripJunk's "\n"-based patterns match whatever
					// line endings the file used.
					data = data + line + "\n";
				}
				br.close();
			}
			catch (IOException e) {
				// On a read failure, the exception is printed to stderr and the method returns
				// before setText, leaving the pane unchanged.
				System.err.println(e);
				return;
			}
			jTextBox.setText(stripJunk(data));
		}
	}
	
	// Strip matlab start & end junk
	private String stripJunk(String str) {
		// Only the first line up to and including "[" is dropped, because without MULTILINE "^"
		// matches only at the start of the text. Then every "]" is removed, and blanks and empty
		// lines before a line break go with it. For example, "L = [\n1 0 \n0 1 \n]\n" becomes
		// "1 0\n0 1\n".
		return str
			.replaceAll("^.*\\[\n", "")
			.replaceAll("]", "")
			.replaceAll("\\s+\n", "\n");
	}
	
	/**
	 * Stripping again is harmless for loaded text: "1 0\n0 1\n" has no "[" or "]" and no blanks
	 * before a line break, so it comes back unchanged.
	 */
	public String getL() {
		return stripJunk(lTextPane.getText());
	}
	
	public String getF() {
		return stripJunk(fTextPane.getText());
	}
	
	public String getB() {
		return stripJunk(bTextPane.getText());
	}



}
