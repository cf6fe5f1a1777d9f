/*
 * Registers a generation plugin that turns matrices entered in CfgPanel into the places,
 * transitions and weighted arcs of an empty net. renderOptions must run before run, because run
 * reads the panel that renderOptions creates. run parses the text with MatrixConverter and hands
 * the integer arrays to MatrixLoader; when the layout option is set, it then attaches a bold name
 * comment beside each node. isValidNet accepts only a net with no places, transitions or arcs,
 * which keeps MatrixLoader's index-based lookups aligned with the nodes it creates.
 */
package org.welletor.pet.plugins.plugins.GenerateFromMatrix;

import Acme.Matrix;

import java.awt.GridLayout;
import java.awt.Rectangle;
import java.io.PrintWriter;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.petrinet.Comment;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;
import org.welletor.pet.plugins.AbstractPlugin;
import org.welletor.pet.plugins.PluginManager;
import org.welletor.pet.plugins.common.MatrixConverter;

public class GenerateFromMatrixPlugin extends AbstractPlugin {
    private Matrix i, o, c;
    private PrintWriter out;
    private CfgPanel cfg;

    static
    {
    	// Runs once when the class is loaded and puts a fresh instance into the plugin registry
    	// under the key "GenerateFromMatrix".
    	PluginManager.plugins.put("GenerateFromMatrix", new GenerateFromMatrixPlugin());
    }
    
    public String getCategory() {
        return "Generation";
    }
    public String getDescription() {
        return "Generate a net with the given matrix/ces";
    }
    public String getInfo() {
        return(
                "<h4>Purpose</h4>\n" +
                "<p>This plugin generates a Petri Net with the given Input and Output (or Incidence) Matrix</p>\n" +
                "<h4>Usage and options</h4>\n" +"<p>Enter the matrix in matlab-style format, using a space for separating columns and a newline for separating rows.<br>Example:<br><pre>0 0 1 2\n1 0 0 1</pre><br></p>\n" +
                "<p>Set the 'Do automatic layout' option to attempt automatical disposal of places and transitions.</p>\n" +
                "<h4>Authors and License</h4>"+
                "<p>Alex Sample <author@mail.example>, GNU GPL License.</p>"
                );
        }
    
    public void renderOptions(JPanel panel) {
        panel.setLayout(new GridLayout(1,1));
        // Each call makes a new panel and replaces cfg, so run reads whichever panel was rendered
        // last.
        cfg = new CfgPanel();
        panel.add(cfg);
    }
    
    public boolean hasResults() {return false;}
    public void renderResults() {}
    
    public void run() {
        String c, i, o;
        int errorCode = 0;
        c = cfg.getC(); i = cfg.getI(); o = cfg.getO();        
        MatrixConverter conv = new MatrixConverter();
        // The selected tab decides the mode; the text in the other tab is read but not used.
        if (cfg.isC()) {
            try {
                int tab[][] = conv.ConvertFromMatlab(c);
                MatrixLoader ml = new MatrixLoader(doc);
                ml.Draw(tab);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                errorCode = 1;
            }
        } else {
            try {
                int tabi[][] = conv.ConvertFromMatlab(i);
                int tabo[][] = conv.ConvertFromMatlab(o);
                MatrixLoader ml = new MatrixLoader(doc);
                ml.Draw(tabi, tabo);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                errorCode = 1;
            }
        }
        // The error dialog does not end the run: the layout step and the final progress update
        // still follow.
        if (errorCode != 0)
            JOptionPane.showMessageDialog(MainWindow.getMainWindow(), "The entered matrices are not valid or have wrong dimensions");
        if (cfg.getDolayout()) {
            // Existing comments are removed first, so each node ends up with a single fresh name
            // label.
            Comment co[] = doc.getNet().getComments();
            doc.removeCells(co);
            Place[] places = doc.getNet().getPlaces();
            for(int idx=0; idx < places.length; idx++) {
                Comment com = new Comment(doc.getNet(), places[idx].getName());
                com.setBold(); com.isName = true;
                Rectangle pr = places[idx].getBounds();
                // The 31 by 31 label sits one pixel to the right of the place, with its top
                // aligned to the place's top.
                Rectangle cr = new Rectangle(pr.x + pr.width +1, pr.y, 31, 31 );
                com.setBound(cr);
                places[idx].setComment(com);
            }
            Transition[] transitions = doc.getNet().getTransitions();
            for(int idx=0; idx < transitions.length; idx++) {
                Comment com = new Comment(doc.getNet(), transitions[idx].getName());
                com.setBold(); com.isName=true;
                Rectangle pr = transitions[idx].getBounds();
                // Subtracting 16 and adding half the height centres the 32-pixel label on the
                // transition vertically. For example, a transition at y 300 with height 20 gets a
                // label spanning y 294 to 326, centred on 310 like the node.
                Rectangle cr = new Rectangle(pr.x + pr.width +1 , pr.y- (32/2) + pr.height/2, 32, 32 );
                com.setBound(cr);
                transitions[idx].setComment(com);
            }
        }
        progress=100; status="Done!";updateProgress();
    }
    public String getName() {
        return "Generate from matrix";
    }
    public void stop() {
        System.out.println("stopping");
        stopped = true;
        status="Stopped by the user"; updateProgress();
    }
    public void exportResults() {
    }
    /**
     * Returns null when the net can be used and a message otherwise; any existing place,
     * transition or arc causes the net to be rejected.
     */
    public String isValidNet(PetriNet net) {
        if (net == null) return "The net is NULL!";
        if (net.getPlaces().length > 0 || net.getTransitions().length > 0 || net.getArcs().length > 0 )
            return "This plugin can only operate on an empty net";
        return null;
    }
    public void exportHtml() {}
}
