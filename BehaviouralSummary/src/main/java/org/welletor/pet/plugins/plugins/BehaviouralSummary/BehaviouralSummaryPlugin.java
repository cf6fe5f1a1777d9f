/*
 * Analyses the document's Petri net and reports four behavioural properties as a small HTML table.
 * The class registers one instance with the plugin manager when it is loaded. run builds a
 * coverability tree of the net, walks it to decide boundedness and strict conservativeness, and
 * gets liveness and reversibility by running the liveness and reversibility plugins. It stores all
 * four results in fields. renderResults shows those fields in a read-only pane and exportHtml
 * writes them to a file, so both depend on run having finished first.
 */
package org.welletor.pet.plugins.plugins.BehaviouralSummary;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.welletor.pet.plugins.AbstractPlugin;
import org.welletor.pet.plugins.PluginManager;
import org.welletor.pet.plugins.common.CoverabilityTree;
import org.welletor.pet.plugins.common.ExtendedNetMarking;
import org.welletor.pet.plugins.plugins.Liveness.LivenessPlugin;

public class BehaviouralSummaryPlugin extends AbstractPlugin {
	
    static {
	    	// Loading this class puts one shared instance into the plugin map under the key
	    	// BehaviouralSummaryPlugin.
	    	PluginManager.plugins.put("BehaviouralSummaryPlugin",new BehaviouralSummaryPlugin());
    }

    public String getCategory() {return "Behavioural Analysis";}

	public String getDescription() { return "Show a summary of behavioural properties of the net"; }
	
	public String getName() { return "Summary of Properties"; }

	public String getInfo() {
        return 	"<h4>Purpose</h4>\n" +
        		"<p>This plugin shows a summary of the behavioural properties of the net.</p>\n" +
        		"<h4>Usage and options</h4>\n" +
        		"<p>No options available</p>\n" +
        		"<h4>Authors and License</h4><p>Alex Porter <alex.porter@mail.example>, GNU GPL License.</p>";
    }

    public boolean hasOptions() {
        return false;
    }

    public void renderOptions(JPanel o) {
        o.setLayout(new BorderLayout());
        o.add(new JLabel("This plugin has no options"));
    }

	/**
	 * Reads only the four result fields, so run must finish first; before that the field defaults
	 * give No in every row (false for the booleans, 0 for the codes). The panel is emptied first
	 * so repeated calls do not stack panes.
	 */
	public void renderResults() {
        results.removeAll();
        results.setLayout(new BorderLayout());
        JEditorPane pane = new JEditorPane("text/html", "");
        pane.setEditable(false);

        Vector allnodes=new Vector();
        visitAllNodes((TreeNode)tree.getRoot(), allnodes);

        String text=
        "<html><head>\n"+
        "<STYLE TYPE=\"text/css\" MEDIA=screen>\n<!--\n"+
        "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
        "table {text-align: left; border-collapse:collapse;}\n"+
        "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n"+
        "h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
        "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n"+
        "A:* { color: #668592;}\n"+
        "-->\n</STYLE>"+
        "</head><body>\n";
        text+="<h3>Properties Summary</h3>\n";
        text+="<table width=\"250\">\n";
        text+="<tr><th>Bounded</th>\n";
        text+="<td>"+getYN(bounded)+"</td></tr>\n";
        text+="<tr><th>Reversible</th>\n";
        text+="<td>"+getYNC(reversible)+"</td></tr>\n";
        text+="<tr><th>Live</th>\n";
        text+="<td>"+getYNC(live)+"</td></tr>\n";
        text+="<tr><th>Strictly Conservative</th>\n";
        text+="<td>"+getYN(strictlyconservative)+"</td></tr>\n";
        text+="</table>\n";
        text+="</body>\n</html>";

        pane.setText(text);

        results.add(pane);
        // Moves the caret to the top so the pane opens at the start of the page rather than after
        // the inserted text.
        pane.setCaretPosition(0);
	}

	/**
	 * Turns a result code into table text: 0 gives No, 1 gives Yes, 2 gives Cannot compute, and
	 * any other value, such as -1 or 3, falls back to No.
	 */
	private String getYNC(int value) {
    	String ync = "No";
		switch(value)
    	{
			case 0: ync = "No"; break;
			case 1: ync = "Yes"; break;
			case 2: ync = "Cannot compute"; break;
			default: ync = "No"; break;
    	}
		return ync;
	}

	public void exportResults() {
    }

    public void stop() {
		// Turns the net's display updates back on when the analysis is stopped.
		doc.getNet().setShowUpdate(true);
    }



	/**
	 * Coverability tree of the document's net; it is null until run builds it, and every method
	 * that walks it needs run to have been called.
	 */
	private DefaultTreeModel tree;
	public void run() {
		// Building the tree resets the net's marking through an edit, so the changed flag is
		// restored afterwards, as the liveness analysis does.
		boolean wasChanged = doc.hasChanged();
		tree=new CoverabilityTree(doc.getNet()).getTree();

		// The tree must be set before isBounded and isStrictlyConservative run, because both walk
		// it; liveness and reversibility come from separate plugin runs instead.
		live = isLive();
		bounded = isBounded();
		reversible = isReversible();
		strictlyconservative = isStrictlyConservative();
		doc.setChanged(wasChanged);
		
        // Marks the analysis as finished in the progress display.
        progress=100;
        status="Done";
        updateProgress();
	}

    /**
     * Depth-first preorder: each node is added before its children, so accum starts with the root
     * and ends up holding every node of the subtree.
     */
    private void visitAllNodes(TreeNode node, Vector accum) {
    	accum.add(node);
        if (node.getChildCount() >= 0) {
            for (Enumeration e=node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode)e.nextElement();
                visitAllNodes(n, accum);
            }
        }
    }

    private String getYN(boolean value) {
    	if(value) return "Yes";
    	else return "No";
    }

    /**
     * Returns false as soon as any tree node reports a non-finite marking, and true only when
     * every node is finite. Every node must be an ExtendedNetMarking or the cast fails.
     */
    private boolean isBounded() {
    	Vector allnodes=new Vector();
        visitAllNodes((TreeNode)tree.getRoot(), allnodes);
        for(int i=0; i<allnodes.size(); i++) {
        	ExtendedNetMarking node = (ExtendedNetMarking)allnodes.elementAt(i);
			if(node.isNonFinite()) {
				return false;
			}
        }
        return true;
    }

    private boolean bounded;
    /**
     * Codes 0, 1 and 2 as getYNC reads them: no, yes, cannot compute.
     */
    private int live;
    private int reversible;
    private boolean strictlyconservative;

    private int isLive() {
        // Runs the liveness plugin to completion on this plugin's tabs and progress widgets, then
        // returns its code.
        LivenessPlugin lp=new LivenessPlugin();
		lp.init(tabs, progressbar, progresslabel, null);
        lp.run();
        return lp.isLive();
    }

    private int isReversible() {
    	// Same pattern as isLive, using the reversibility plugin's code.
    	ReversibilityPlugin rp=new ReversibilityPlugin();
		rp.init(tabs, progressbar, progresslabel, null);
    	rp.run();
    	return rp.isReversible();
    }

    /**
     * True when every tree node holds the same total number of tokens. The first node's sum
     * becomes the reference, with -1 meaning no reference yet. Markings 1,0,2 and 0,3,0 both sum
     * to 3 and pass, while a later 2,2,0 sums to 4 and gives false. A non-finite node returns
     * false before its entries are parsed as integers.
     */
    private boolean isStrictlyConservative() {
        Vector allnodes=new Vector();
        visitAllNodes((TreeNode)tree.getRoot(), allnodes);
        int tmp=-1;
        for(int i=0; i<allnodes.size(); i++) {
        	ExtendedNetMarking tmpNode = (ExtendedNetMarking)allnodes.elementAt(i);
			if(tmpNode.isNonFinite()) return false;
			int sum=0;
			for(int c=0; c<tmpNode.marking.length; c++) {
				sum+= Integer.valueOf(tmpNode.marking[c]).intValue();
			}
			if(tmp==-1) tmp=sum;
			else if(tmp!=sum)  return false;
        }
    	return true;
	}

	/**
	 * Writes the same table as renderResults to BehaviouralSummary.html in a folder the user
	 * picks; if no folder is chosen (null), nothing is written.
	 */
	public void exportHtml() {
		File base=chooseDestinationDir();
		if(base==null) return;

        Vector allnodes=new Vector();
        visitAllNodes((TreeNode)tree.getRoot(), allnodes);

        String text=
        "<html><head>\n"+
        "<STYLE TYPE=\"text/css\" MEDIA=screen>\n<!--\n"+
        "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
        "table {text-align: left; border-collapse:collapse;}\n"+
        "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n"+
        "h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
        "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n"+
        "A:* { color: #668592;}\n"+
        "-->\n</STYLE>"+
        "</head><body>\n";
        text+="<h3>Properties Summary</h3>\n";
        text+="<table width=\"250\">\n";
        text+="<tr><th>Bounded</th>\n";
        text+="<td>"+getYN(bounded)+"</td></tr>\n";
        text+="<tr><th>Reversible</th>\n";
        text+="<td>"+getYNC(reversible)+"</td></tr>\n";
        text+="<tr><th>Live</th>\n";
        text+="<td>"+getYNC(live)+"</td></tr>\n";
        text+="<tr><th>Strictly Conservative</th>\n";
        text+="<td>"+getYN(strictlyconservative)+"</td></tr>\n";
        text+="</table>\n";
        text+="</body>\n</html>";

		File m = new File(base.getAbsolutePath()+File.separatorChar+"BehaviouralSummary.html");
		PrintWriter fout = null;
		try {
			// createNewFile returns false rather than throwing when the file exists, so an older
			// report is overwritten by the writer below. Only an IOException ends the export at
			// this step.
			m.createNewFile();
		} catch (IOException e) {
			System.err.println("Cannot open "+m.getAbsolutePath()+" for reading.");
			return;
		}
		try {
			// The writer is closed before the report index is generated, so the page is complete
			// on disk by then.
			fout=new PrintWriter(new FileWriter(m.getPath()),true);
			fout.println(text);
			fout.close();
		} catch (IOException ioErr) {System.err.println("Unable to open file"); return;} 

		// This runs once the page is written.
		generateReportIndex(base,true);
	}
}
