/*
 * Runs a coverability-tree analysis on the current net and reports whether the net is bounded. run
 * builds the tree and stores it in the tree field. renderResults, exportResults and exportHtml
 * each flatten that tree depth-first through visitAllNodes and classify every node not labelled
 * "old": childless nodes are dead markings, nodes whose isNonFinite is true are non-finite
 * markings, and all of them are reached markings. The net is reported as not bounded as soon as
 * one non-finite marking exists, so run must finish before any output method is called. A static
 * initializer registers an instance with PluginManager when the class loads.
 */
package org.welletor.pet.plugins.plugins.Boundedness;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.gui.PetFileFilter;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.plugins.AbstractPlugin;
import org.welletor.pet.plugins.PluginManager;
import org.welletor.pet.plugins.common.CoverabilityTree;
import org.welletor.pet.plugins.common.ExtendedNetMarking;

/** Boundedness Plugin
 *
 * Show if the net is bounded
 */
public class BoundednessPlugin extends AbstractPlugin  {

	/**Coverability Tree*/
	private DefaultTreeModel tree;


	static {
		// Registration happens at class-load time under the same key that getName returns, so
		// loading the class is enough to make the plugin available.
		PluginManager.plugins.put("Boundedness",new BoundednessPlugin());
	}
	
	public String getCategory() {
		return "Behavioural Analysis";
	}

	public String getDescription() {
		return "Show if the net is <b>bounded</b>";
	}

	public String getName() {
		return "Boundedness";
	}

	public String getInfo() {
		// The returned HTML fragment has a usage section saying there are no options, which agrees
		// with hasOptions returning false.
		return "<h4>Purpose</h4>\n" +
			"<p>This plugin shows if the net is bounded </p>\n" +
			"<h4>Usage and options</h4>\n" +
			"<p>No options available</p>\n" +
			"<h4>Authors and License</h4>"+
			"<p>Jane Doe <jdoe@mail.example>, GNU GPL License.</p>";
	}

	public boolean hasOptions() {
		/*We have no options*/
		return false;
	}

	/**
	 * Called with the panel to fill; since there is nothing to configure, it holds a single
	 * explanatory label.
	 */
	public void renderOptions(JPanel panel) {
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel("This plugin has no options"));
	}

	/**
	 * Clears the results panel and fills it with a read-only HTML pane. The page is built in two
	 * passes: the tables are appended first, then the verdict, title, body start, style block and
	 * html/head opening are prepended in reverse order so they end up at the top.
	 */
	public void renderResults() {
		results.removeAll();
		results.setLayout(new BorderLayout());
		JEditorPane htmlPane = new JEditorPane ( "text/html", "" );
		htmlPane.setEditable(false);
		String htmlStyle = "";
		boolean hasdeadmarkings = false;
		boolean hasnonfinitemarkings = false;
		/*Get the list of states*/
		Vector nodes = new Vector();
		// Dereferences the tree built by run; calling this before run has set the field fails
		// here.
		visitAllNodes((TreeNode)tree.getRoot(), nodes);
		String deadmarkings = "";
		String nonfinitemarkings = "";
		String placestitle = "";
		htmlStyle += "<h3>Reached Markings</h3>\n";
		/*Output the header with Markings name and place names*/
		Place[] place_array = doc.getNet().getPlaces();
		// The escaped backslash yields the corner cell "M\P", labelling rows as markings and
		// columns as places.
		htmlStyle += "<table>\n<tr>\n  <th>M\\P</th>\n";
		for (int i = 0; i < place_array.length; i++) {
			// The place header cells are kept in their own string so the same header can be reused
			// for the dead and non-finite tables below.
			placestitle += "  <th>"+place_array[i].getName()+"</th>\n";
		}
		htmlStyle += placestitle;
		htmlStyle += "</tr>\n";
		/*Output rows with markings compound*/
		for (int i = 0; i < nodes.size(); i++) {
			ExtendedNetMarking tm = (ExtendedNetMarking)nodes.elementAt(i);
			/* Compose the dead markings string */
			if (tm.getChildCount() == 0 && tm.getLabel().equals("old") == false) {
				hasdeadmarkings = true;
				deadmarkings += "<tr><th>"+tm.getName() + "</th\n>";
				deadmarkings += tm.toHtml();
				deadmarkings += "</tr>\n";
			}
			/* Compose the nonfinite markings string */
			if (tm.isNonFinite() == true && tm.getLabel().equals("old") == false) {
				hasnonfinitemarkings = true;
				nonfinitemarkings += "<tr><th>"+tm.getName() + "</th>\n";
				nonfinitemarkings += tm.toHtml();
				nonfinitemarkings += "</tr>\n";
			}
			/* Compose the reached markings string */
			if (tm.getLabel().equals("old") == false) {
				htmlStyle += "<tr><th>"+tm.getName() + "</th>\n";
				htmlStyle += tm.toHtml();
				htmlStyle += "</tr>\n";
			}
		}
		htmlStyle += "</table>\n";
		/*Show deadmarkings only if exist something*/
		if (hasdeadmarkings == true) {
			htmlStyle += "<h3>Dead Markings</h3>\n";
			htmlStyle += "<table>\n<tr>\n  <th>M\\P</th>\n";
			htmlStyle += placestitle;
			htmlStyle += deadmarkings;
			htmlStyle += "</table>\n";
		}
		if (hasnonfinitemarkings == true) {
			htmlStyle += "<h3>Non-Finite Markings</h3>\n";
			htmlStyle += "<table>\n<tr>\n  <th>M\\P</th>\n";
			htmlStyle += placestitle;
			htmlStyle += nonfinitemarkings;
			htmlStyle += "</table>\n";
		}
		// The verdict depends only on non-finite markings; dead markings are listed but do not
		// change it.
		if (hasnonfinitemarkings == true) {
			htmlStyle = "<p>The net is <b>NOT</b> bounded.</p>\n" + htmlStyle;
		} else {
			htmlStyle = "<p>The net is bounded.</p>\n" + htmlStyle;
		}
		htmlStyle = "<h3>Boundedness analysis results</h3>\n" + htmlStyle;

		// Prepended after the tables and before the style, so the final text reads head, style,
		// head end, body start, title, verdict, tables.
		htmlStyle = "</head><body>\n" + htmlStyle;

		/*Prepend a simple style*/
		htmlStyle =
                "<STYLE TYPE=\"text/css\" MEDIA=screen>\n"+
                "<!--\n"+
                "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
                "table {text-align: left; border-collapse:collapse;}\n"+
                "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n"+
                "h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
                "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n"+
                "A:* { color: #668592;}\n"+
                "-->\n"+
                "</STYLE>" +
                htmlStyle;

        // Adding the html and head opening last places the style block inside the head element.
        htmlPane.setText("<html><head>\n"+htmlStyle);

		results.add(htmlPane);
		// Moves the caret to the start so the pane opens scrolled to the top rather than the end
		// of the inserted text.
		htmlPane.setCaretPosition(0);

	}

	/**
	 * Writes the same three classifications as a Matlab script of matrix assignments to a file
	 * chosen by the user; if the dialog is cancelled nothing is written.
	 */
	public void exportResults() {
		/*Get the list of states*/
		Vector nodes = new Vector();
		visitAllNodes((TreeNode)tree.getRoot(), nodes);
		boolean hasdeadmarkings = false;
		boolean hasnonfinitemarkings = false;
		
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new PetFileFilter("m","Matlab Files"));
		if (chooser.showSaveDialog(MainWindow.getMainWindow()) == JFileChooser.APPROVE_OPTION) {
			/*Open file for writing*/
			String destinationFileName = chooser.getSelectedFile().getAbsolutePath();
			/*Append default extension*/
			if (!destinationFileName.toLowerCase().endsWith(".m")) destinationFileName += ".m";
			// The extension check is case-insensitive, so "OUT.M" is kept as typed while "out"
			// becomes "out.m".
			File destinationFile = new File(destinationFileName);
			try {
				// A failure here is only logged; the write below is still attempted and reports
				// its own error.
				destinationFile.createNewFile();
			} catch (IOException e) {
				System.err.println("Cannot open "+destinationFile.getAbsolutePath()+" for reading.");
			}
			String deadmarkings = "";
			String unboundedmarkings = "";
			// Each matrix row is the marking name, a space, then toMatlab output, one row per
			// line.
			String reachablemarkings = "ReachableMarkings = ["+System.getProperty("line.separator");
			for (int i = 0; i < nodes.size(); i++) {
				ExtendedNetMarking tm = (ExtendedNetMarking)nodes.elementAt(i);
				/* Compose the dead markings string */
				if (tm.getChildCount() == 0 && tm.getLabel().equals("old") == false) {
					hasdeadmarkings = true;
					deadmarkings += tm.getName() + " ";
					deadmarkings += tm.toMatlab();
					deadmarkings += System.getProperty("line.separator");
				}
				/* Compose the unbounded markings string */
				if (tm.isNonFinite() == true && tm.getLabel().equals("old") == false) {
					hasnonfinitemarkings = true;
					unboundedmarkings += tm.getName() + " ";
					unboundedmarkings += tm.toMatlab();
					unboundedmarkings += System.getProperty("line.separator");
				}
				/* Compose the reached markings string */
				if (tm.getLabel().equals("old") == false) {
					reachablemarkings += tm.getName() + " ";
					reachablemarkings += tm.toMatlab();
					reachablemarkings += System.getProperty("line.separator");
				}
			}
			reachablemarkings += "]"+System.getProperty("line.separator");
			// The dead and non-finite matrices are appended after a blank line only when they have
			// rows, so a net with no leaves produces only ReachableMarkings.
			if (hasdeadmarkings == true) {
				reachablemarkings += System.getProperty("line.separator");
				deadmarkings = "DeadMarkings = ["+System.getProperty("line.separator")+deadmarkings;
				deadmarkings += "]"+System.getProperty("line.separator");
				reachablemarkings += deadmarkings;
			}
			if (hasnonfinitemarkings == true) {
				reachablemarkings += System.getProperty("line.separator");
				unboundedmarkings = "NonFiniteMarkings = ["+System.getProperty("line.separator")+unboundedmarkings;
				unboundedmarkings += "]"+System.getProperty("line.separator");
				reachablemarkings += unboundedmarkings;
			}
			/*Write to file*/
			try {
				// Create file
				PrintWriter out = new PrintWriter(new FileWriter(destinationFile.getPath()),true);
				// println adds one more line separator after the closing bracket of the last
				// matrix.
				out.println(reachablemarkings);
				out.close();
			} catch (IOException e) {
				System.err.println("Unable to open file");
			}
		}
	
	}


	/**
	 * Restores display updates on the net through setShowUpdate(true).
	 */
	public void stop() {
		doc.getNet().setShowUpdate(true);
	}

	/**
	 * Builds the coverability tree of the current net, keeps only its tree model, then reports
	 * completion as 100 with status "Done" through updateProgress.
	 */
	public void run() {
	   	tree = new CoverabilityTree(doc.getNet()).getTree();
    	progress = 100;
    	status = "Done";
    	updateProgress();
	}

    /**
     * Pre-order depth-first walk: each node is stored before its children, so a root R with
     * children A (which has child B) and C yields R, A, B, C. That order sets the row order in
     * every table and matrix.
     */
    private void visitAllNodes(TreeNode node, Vector store) {
    	store.add(node);
        if (node.getChildCount() >= 0) {
            for (Enumeration e=node.children(); e.hasMoreElements(); ) {
                TreeNode n = (TreeNode)e.nextElement();
                visitAllNodes(n, store);
            }
        }
    }


    /**
     * Writes the same page as renderResults to a file named Boundedness.html in a chosen directory
     * and returns at once if no directory is chosen.
     */
    public void exportHtml() {
		File destinationDir = chooseDestinationDir();
		if (destinationDir == null) return;

		String filename = "Boundedness.html";

		String hmtlOfTree = "";
		boolean hasdeadmarkings = false;
		boolean hasnonfinitemarkings = false;
		/*Get the list of states*/
		Vector nodes = new Vector();
		visitAllNodes((TreeNode)tree.getRoot(), nodes);
		String deadmarkings = "";
		String nonfinitemarkings = "";
		String placestitle = "";
		hmtlOfTree += "<h3>Reached Markings</h3>\n";
		/*Output the header with Markings name and place names*/
		Place[] places = doc.getNet().getPlaces();
		hmtlOfTree += "<table>\n<tr>\n  <th>M\\P</th>\n";
		for (int i = 0; i < places.length; i++) {
			placestitle += "  <th>"+places[i].getName()+"</th>\n";
		}
		hmtlOfTree += placestitle;
		hmtlOfTree += "</tr>\n";
		/*Output rows with markings compound*/
		for (int i = 0; i < nodes.size(); i++) {
			ExtendedNetMarking tm = (ExtendedNetMarking)nodes.elementAt(i);
			/* Compose the dead markings string */
			if (tm.getChildCount() == 0 && tm.getLabel().equals("old") == false) {
				hasdeadmarkings = true;
				deadmarkings += "<tr><th>"+tm.getName() + "</th\n>";
				deadmarkings += tm.toHtml();
				deadmarkings += "</tr>\n";
			}
			/* Compose the nonfinite markings string */
			if (tm.isNonFinite() == true && tm.getLabel().equals("old") == false) {
				hasnonfinitemarkings = true;
				nonfinitemarkings += "<tr><th>"+tm.getName() + "</th>\n";
				nonfinitemarkings += tm.toHtml();
				nonfinitemarkings += "</tr>\n";
			}
			/* Compose the reached markings string */
			if (tm.getLabel().equals("old") == false) {
				hmtlOfTree += "<tr><th>"+tm.getName() + "</th>\n";
				hmtlOfTree += tm.toHtml();
				hmtlOfTree += "</tr>\n";
			}
		}
		hmtlOfTree += "</table>\n";
		/*Show deadmarkings only if exist something*/
		if (hasdeadmarkings == true) {
			hmtlOfTree += "<h3>Dead Markings</h3>\n";
			hmtlOfTree += "<table>\n<tr>\n  <th>M\\P</th>\n";
			hmtlOfTree += placestitle;
			hmtlOfTree += deadmarkings;
			hmtlOfTree += "</table>\n";
		}
		if (hasnonfinitemarkings == true) {
			hmtlOfTree += "<h3>Non-Finite Markings</h3>\n";
			hmtlOfTree += "<table>\n<tr>\n  <th>M\\P</th>\n";
			hmtlOfTree += placestitle;
			hmtlOfTree += nonfinitemarkings;
			hmtlOfTree += "</table>\n";
		}
		if (hasnonfinitemarkings == true) {
			hmtlOfTree = "<p>The net is <b>NOT</b> bounded.</p>\n" + hmtlOfTree;
		} else {
			hmtlOfTree = "<p>The net is bounded.</p>\n" + hmtlOfTree;
		}
		hmtlOfTree = "<h3>Boundedness analysis results</h3>\n" + hmtlOfTree;

		hmtlOfTree =
				"</head><body>\n" + hmtlOfTree;
		/*Prepend a simple style*/
		hmtlOfTree =
                "<STYLE TYPE=\"text/css\" MEDIA=screen>\n"+
                "<!--\n"+
                "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
                "table {text-align: left; border-collapse:collapse;}\n"+
                "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n"+
                "h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
                "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n"+
                "A:* { color: #668592;}\n"+
                "-->\n"+
                "</STYLE>" +
                hmtlOfTree;

		String htmlText = "<html><head>\n" + hmtlOfTree;
		// The name is fixed, so repeated exports to the same directory replace the earlier file,
		// since FileWriter truncates it.
		File destinationFile = new File(destinationDir.getAbsolutePath() + File.separatorChar + filename);
		try {
			// Unlike exportResults, a failure here ends the export before any write is tried.
			destinationFile.createNewFile();
		} catch (IOException e) {
			System.err.println("Cannot open "+destinationFile.getAbsolutePath()+" for reading.");
			return;
		}
		/*Write to file*/
		try {
			// Create file
			PrintWriter out = new PrintWriter(new FileWriter(destinationFile.getPath()),true);
			out.println(htmlText);
			out.close();
		} catch (IOException e) {
			System.err.println("Unable to open file");
			return;
		}
		// Only reached when the file was written; the report index is regenerated for the
		// destination directory.
		generateReportIndex(destinationDir,true);
	}


}
