/*
 * Adds supervisory control places to the open Petri net for the siphons a user picks, one
 * iteration at a time, and keeps an HTML report of every iteration. On each run, if the options
 * panel returns no selected siphons, the plugin lists the uncontrolled minimal siphons as
 * checkboxes. If siphons are selected, calculate turns them into a constraint and asks
 * MatrixSolver for a controller; it then records the iteration in six parallel Vectors, rebuilds
 * the report, adds the control places and arcs to the net, and lists the siphons still left.
 * Control places are named PC plus a number that continues from the highest PC number already in
 * the net. All stored history is cleared when the net's file name changes.
 */
package org.welletor.pet.plugins.plugins.SiphonsControl;

import Acme.Matrix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.gui.PetFileFilter;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;
import org.welletor.pet.plugins.AbstractPlugin;
import org.welletor.pet.plugins.PluginManager;
import org.welletor.pet.plugins.common.CoverabilityTree;
import org.welletor.pet.plugins.common.ExtendedNetMarking;
import org.welletor.pet.plugins.common.Siphons;

public class SiphonsControlPlugin extends AbstractPlugin{
    //Vectors to store the results of multiple invocations
    private Vector constraintMatrices = new Vector();
    /**
     * Index k means the same iteration in all six Vectors. calculate adds one entry to each,
     * together, only when the solver finds a solution, and resetPlugin clears them together.
     */
    private Vector constraintVectors = new Vector();
    private Vector netIncidences = new Vector();
    private Vector controllerMatrices = new Vector();
    private Vector controllerMarkings = new Vector();
    private Vector siphonNames = new Vector();

    /**
     * Siphon rows selected in the iterations so far for this net, one column per place. It is null
     * until the first calculate and again after a reset.
     */
    private Matrix checkedSiphons;
    private JPanel parent;
    private CfgPanel cfg;
    /**
     * File name of the net that the stored iterations belong to; run compares it with the
     * document's name to decide whether to reset.
     */
    private String currentNet;
    /**
     * Last generated report; renderResults shows it and both export methods write it. run empties
     * it first, so a run that only lists siphons leaves an empty report.
     */
    private String html;
    /**
     * Highest PC number in use; generateController increments it before naming each new control
     * place.
     */
    private int pc = 0;
    /**
     * Highest PC number found in the net when numbering was last initialised; updateResults starts
     * counting report rows from here.
     */
    private int initialpc = 0;
    /**
     * The PC number before the first control place of the iteration being reported.
     */
    private int reportpc = 0;

    static {
        // Runs once when the class loads and registers the single instance under the key
        // SiphonsControl.
        PluginManager.plugins.put("SiphonsControl",new SiphonsControlPlugin());
    }

    public void stop() {
    }
    
    public String getDescription() {
        return "Implements a Supervisory Controller for siphons of the current net";
    }
    
    public String getName() {
        return "Siphons Control";
    }
    
    public String getCategory() {
        return "Control";
    }
    
    public String getInfo() {
        return "<h4>Purpose</h4>\n" +
                "<p>This plugin implements Supervisory Control" +
                "for siphons of the given net. </p>\n" +
                "<h4>Usage and options</h4>\n" +
                "<p>Each iteration of the plugin will present the list of (minimal) siphons that have " +
                "not been controlled during previous steps. Check " +
                "the siphons you want to control to add control places to the net.</p>\n" +
                "<p> The results area will contain a summary of the executed operations " +
                " and will allow the creation of the controlled net.</p>\n" +
                "<h4>Authors and License</h4>\n" +
                "<p>Alex Sample <alex@mail.example>, GNU General Public License</p>";
    }
    
    public void renderOptions(JPanel parent) {
        // The panel is kept so resetPlugin can clear it and build a fresh CfgPanel inside it.
        this.parent = parent;
        parent.setLayout(new BorderLayout());
        cfg = new CfgPanel();
        cfg.setPlugin(this);
        this.parent.add(cfg);
    }
    
    public void renderResults() {
        results.removeAll();
        results.setLayout(new BorderLayout());
        // A new pane is built on each call from the current html, so the results tab always shows
        // the last report in full.
        JEditorPane pane = new JEditorPane("text/html","");
        pane.setEditable(false);
        pane.setText(html);
        results.add(pane);
    }
    
    public void run() {
        // A pc of 0 means no control place has been numbered yet, so the net is scanned for
        // existing PC names; while the net has none, this scan repeats on each run.
        if (pc==0) getInitialPc();
        if (currentNet!=null) {
            // Switching to another net file drops all stored iterations, because their matrices
            // are sized for the old net.
            if (!doc.getFileName().equals(currentNet)) {
                System.out.println("resetting");
                resetPlugin();
                currentNet = doc.getFileName();
            }
        } else {
            currentNet = doc.getFileName();
        }
        html = "";
        // With nothing selected, the run only refreshes the siphon checkboxes; with a selection,
        // it controls those siphons and then refreshes the checkboxes.
        if (cfg.getSiphons()==null) {
            calculateNewSiphons();
        } else {
            calculate();
        }
        progress=100;
        status="Done!";
        updateProgress();
    }
    
    public void exportResults() {
        JFileChooser chooser =new JFileChooser();
        chooser.setFileFilter(new PetFileFilter("html","HTML Files"));
        if (chooser.showSaveDialog(MainWindow.getMainWindow())==JFileChooser.APPROVE_OPTION) {
            String s = chooser.getSelectedFile().getAbsolutePath();
            // The extension test ignores case, so a name ending in .HTML is kept unchanged.
            if (!s.toLowerCase().endsWith(".html"))
                s=s+".html";
            File file = new File(s);
            try {
                file.createNewFile();
            }
            catch (IOException ex) {
                // A failure here is only logged; the write below is still attempted and reports
                // its own failure.
                System.err.println("Cannot open "+file.getAbsolutePath()+" for reading.");
            }
            try {
                PrintWriter out = new PrintWriter(new FileWriter(file.getPath()), true);
                out.print(html);
                out.close();
            } catch (Exception error) {
                System.err.println("Unable to save file");
            }
        }
        
    }
    
    /**
     * Main calculation method of the plugin.
     */
    public void calculate() {
        Matrix siphons = cfg.getSiphons();
        if (siphons==null) return;
        // Sized against the current place count, which grows each time control places are added,
        // before the new selection is merged in.
        checkedSiphons = MatrixOp.expandMatrix(checkedSiphons, doc.getNet().getPlaces().length);
        //put the selected siphons in the checkedSiphons Matrix
        checkedSiphons = MatrixOp.growMatrix(checkedSiphons, siphons);

        // L holds each selected siphon row negated and b holds -1 for each row; for example,
        // siphon row [1 0 1] gives L row [-1 0 -1] with b entry -1.
        Matrix q = Matrix.multiply(-1.0, siphons);
        Matrix beta = new Matrix(q.getRows(),1);
        for(int i=0;i<beta.getRows();i++) {
            beta.set(i,0,-1.0);
        }
        MatrixSolver solver = new MatrixSolver(doc.getNet(), q, null, beta);
        solver.solve();
        // When no solution exists, the report holds only this message and the method returns
        // before recording anything, so the stored iterations and the net stay unchanged.
        if (!solver.isPossible()) {
            html  = "<html><head>\n";
            html += "<STYLE TYPE=\"text/css\" MEDIA=screen>\n"+
                    "<!--\n"+
                    "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
                    "table {text-align: left; border-collapse:collapse;}\n"+
                    "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n"+
                    "h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
                    "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n"+
                    "A:* { color: #668592;}\n"+
                    "-->\n"+
                    "</STYLE>";
            html+= "</head><body>\n";
            html+= "<p><b>One or more siphons are empty in the initial marking!</b></p>";
            html+= "</body></html>";
            return;
        }
        // Both results are filtered using the same solver.getCc(), so the controller rows and the
        // marking rows are derived from the same matrix.
        Matrix controllerMatrix = MatrixOp.removeZeros(solver.getCc(),null);
        Matrix initialMarking = solver.getM0c();
        Matrix controllerInitialMarking = MatrixOp.removeZeros(solver.getCc(),initialMarking);
        //assemble a pretty string with the names of the selected siphons
        String pretty = ""; //p1 p2 , p3 p4 ..
        Place[] places = doc.getNet().getPlaces();
        // Builds a label such as "p1 p3 , p2 p4 " with places separated by spaces and siphons by
        // commas; only positive entries name a place.
        for (int i=0;i<siphons.getRows();i++) {
            for(int j=0;j<siphons.getCols();j++) {
                if (siphons.get(i,j)>0) {
                    pretty+= places[j].getName() + " ";
                }
            }
            if (i!=siphons.getRows()-1) pretty+=", ";
        }
        siphonNames.add(pretty);
        // The incidence matrix is stored before generateController adds places, so the report
        // shows the net as it was before this iteration's control.
        netIncidences.add(doc.getNet().getCMatrix());
        constraintMatrices.add(q);
        constraintVectors.add(beta);
        controllerMatrices.add(controllerMatrix);
        controllerMarkings.add(controllerInitialMarking);
        
        // The report is built before the new places exist; its PC numbering comes from initialpc
        // and the stored row counts, not from pc.
        updateResults();
        if (controllerMatrix!=null)
            generateController(controllerMatrix,controllerInitialMarking);
        // Rebuilding the checkboxes after the net has changed lists only the siphons of the
        // controlled net that still need a choice.
        calculateNewSiphons();
    }
    
    /**
     * Updates the results in the result tab.
     * Fills the <b>html</b> variable with the html code to be rendered.
     */
    private void updateResults() {
        html  = "<html><head>\n";
        html += "<STYLE TYPE=\"text/css\" MEDIA=screen>\n"+
                "<!--\n"+
                "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
                "table {text-align: left; border-collapse:collapse;}\n"+
                "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n"+
                "h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
                "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n"+
                "A:* { color: #668592;}\n"+
                "-->\n"+
                "</STYLE>";
        html+= "</head><body>\n";
        // Each iteration's control places were numbered on from the previous ones, one per
        // controller row.
        reportpc = initialpc;
        for(int k=0;k<constraintMatrices.size();k++) {
            html+= "<h3>Iteration "+(k+1)+" </h3>\n";
            if (siphonNames.size()>=k && siphonNames.elementAt(k)!=null) {
                html+= "<p>Checking siphons: "+siphonNames.elementAt(k)+"</p>";
            }
            if (constraintMatrices.size()>=k && constraintVectors.size()>=k && controllerMarkings.size()>=k &&
                    constraintMatrices.elementAt(k)!=null && constraintMatrices.elementAt(k)!=null && controllerMarkings.elementAt(k)!=null) {
                
                html+= "<h4>Incidence Matrix</h4>\n";
                html+= netMatrix2html(((Matrix)netIncidences.elementAt(k)));

                html+= "<h3>Applied Constraints</h3>\n";
                html+= "<h4>L Matrix</h4>\n";
                html+= matrix2html((Matrix)constraintMatrices.elementAt(k),false);
                html+= "<h4>b vector</h4>\n";
                html+= matrix2html((Matrix)constraintVectors.elementAt(k),false);

                html+= "<h3>Controller</h3>\n";
                html+= "<h4>Controller Incidence Matrix</h4>\n";
                html+= controllerMatrix2html((Matrix)controllerMatrices.elementAt(k));
                html+= "<h4>Controller Initial Marking</h4>\n";
                html+= matrix2html((Matrix)controllerMarkings.elementAt(k),true);
                
            } else {
                html+= "<p>All selected siphons are controlled or do not need further controls</p>";
            }
            // Advances the numbering only after the iteration's tables are printed, so matrix2html
            // and controllerMatrix2html both use the iteration's starting number.
            if (controllerMatrices.elementAt(k)!=null)
                reportpc+= ((Matrix)controllerMatrices.elementAt(k)).getRows();
            html+= "<hr>\n";
        }
        
        html+= "</body></html>";
    }

    public void exportHtml() {
        File destdir = chooseDestinationDir();
        if (destdir!=null && createHtmlImage(destdir)) {
            // The report has a single opening body tag, so the net image is placed exactly once,
            // at the top of the body.
            String newhtml = html.replace("<body>","<body>\n <img src=\"images/SiphonsControl.png\">");
            File htmlfile = new File(destdir.getAbsolutePath() + File.separatorChar + "SiphonsControl.html");
            try {
                htmlfile.createNewFile();
            }
            catch (IOException ex) {
                System.err.println("Cannot open "+htmlfile.getAbsolutePath()+" for reading.");
                return;
            }
            try {
                PrintWriter out = new PrintWriter(new FileWriter(htmlfile.getPath()), true);
                out.println(newhtml);
                out.close();
            } catch (IOException error) {
                System.err.println("Unable to open file");
                return;
            }
            // Runs only after both the image and the HTML file were written, because each failure
            // returns earlier.
            generateReportIndex(destdir, false);
        }
    }
    
    /**
     * Tell the plugin that something has been pressed (reset button..)
     *
     */
    public void reset() {
        // Only logs the event; stored iterations are cleared by resetPlugin, which run calls when
        // the net file changes.
        System.out.println("RESET");
    }
    
    public void createNet() {
        System.out.println("CREATE NET");
    }
    
    private void calculateNewSiphons() {
        // Removes the old checkboxes first, so each call shows only the current list.
        cfg.getPanel().removeAll();
        Matrix siphons = new Siphons(doc.getNet()).getMinimalSiphons();
        // Compared against checkedSiphons, the rows selected in earlier iterations.
        siphons = MatrixOp.removeDups(siphons,checkedSiphons);
        if (cfg.getIgnoreNotEmpty()) {
            // Builds the full coverability tree of the current net, which is needed only when the
            // ignore option is set.
            siphons = removeUnnecessarySiphons(siphons,new CoverabilityTree(doc.getNet()).getTree());
        }
        if (siphons!=null) {
            // The iteration number shown is the count of recorded controllers plus one.
            cfg.setLabelText("Iteration "+(controllerMatrices.size()+1)+". Uncontrolled siphons:");
            for(int i=0;i<siphons.getRows();i++) {
                addCheckbox(siphons,i);
            }
        } else {
            cfg.setLabelText("No uncontrolled siphons remaining");
        }
    }

    /**
     * Keeps only the siphons that are empty in at least one
     * node of the coverability tree; the others never need control.
     * @return the siphons to keep, or null if there are none
     */
    private Matrix removeUnnecessarySiphons(Matrix siphons,DefaultTreeModel md) {
        Vector allnodes = new Vector();
        // Every node is later cast to ExtendedNetMarking, so the tree is expected to hold those
        // markings in all its nodes, root included.
        visitAllNodes((TreeNode)md.getRoot(),allnodes);
        int mr = siphons.getRows();
        int[] controlled = new int[mr];
        for (int i=0;i<siphons.getRows();i++) { //for each siphon
            for(int j=0;j<allnodes.size();j++) { //for each reachable marking
                int places = 0; //how many places of the siphon are checked
                int marks = 0; //how many places are marked by the current marking
                //check the current marking on places belonging to siphon i
                for(int k=0;k<siphons.getCols();k++) {//for each place in the current siphon
                    if (siphons.get(i,k)>0) {
                        places++;
                        ExtendedNetMarking emk = (ExtendedNetMarking)allnodes.elementAt(j);
                        if (emk.getPetriNetMarking().marking[k]>0) {
                            marks++;
                        }
                    }
                }
                // A single tree node where no place of siphon i holds a token is enough to keep
                // the siphon. A row with no positive entry has marks 0 at every node, so it is
                // always kept.
                if (marks==0) {
                    controlled[i] = 1; //the siphon can be emptied
                }
            }
        }
        //count the siphons that can be emptied
        int count = 0;
        for(int i=0;i<controlled.length;i++) {
            if (controlled[i]==1) count++;
        }
        if (count==0) return null;
        //Create a new siphons array with only the siphons that can be emptied
        Matrix s2 = new Matrix(count,siphons.getCols());
        // skip counts the rows dropped so far, so each kept row moves up by that count; with flags
        // [1,0,1], rows 0 and 2 become rows 0 and 1.
        int skip = 0;
        for (int i=0; i<siphons.getRows(); i++) {
            if (controlled[i]!=1) {
                skip++;
            } else {
                for (int j=0;j<siphons.getCols();j++) {
                    s2.set(i-skip,j,siphons.get(i,j));
                }
            }
        }
        return  s2;
    }

    /**
     * Return a list of all nodes in the tree
     * @param n the starting node
     * @param nodes resulting list
     */
    private void visitAllNodes(TreeNode n, Vector nodes) {
        // Collects nodes depth-first in preorder, parent before children, so the root comes first.
        nodes.add(n);
        if (n.getChildCount()>=0) {
            for (Enumeration e=n.children(); e.hasMoreElements(); ) {
                TreeNode node = (TreeNode)e.nextElement();
                visitAllNodes(node, nodes);
            }
        }
    }
    
    /**
     * Retrieve the name of the places for the given siphone
     * and add a new checkbox to the configuration panel
     * @param siphons
     * @param i
     */
    private void addCheckbox(Matrix siphons, int i) {
        String pretty = "";
        Place[] places = doc.getNet().getPlaces();
        for(int j=0;j<siphons.getCols();j++) {
            // Positive entries mark the siphon's places; the label lists their names separated by
            // spaces.
            if (siphons.get(i,j)>0) {
                pretty+= places[j].getName() + " ";
            }
        }
        SiphonCheckBox cb = new SiphonCheckBox(pretty, true);
        cfg.getPanel().add(cb);
        // The checkbox holds its own copy of row i, which is what the options panel later returns
        // as the selection.
        cb.setSiphon(MatrixOp.extractRow(siphons,i));
    }
    
    /**
     * Prints each row on one line, or "null" for a null matrix.
     */
    private void printMatrix(Matrix m) {
        //DEBUG
        if (m==null) {
            System.out.println("null");
            return;
        }
        for (int i=0;i<m.getRows();i++) {
            for(int j=0;j<m.getCols();j++) {
                System.out.print(m.get(i,j)+" ");
            }
            System.out.println();
        }
    }
    /**
     * Prints a matrix on a html table
     */
    private String netMatrix2html(Matrix matrix) {
        // Column headers come from the current net's transitions and row i is labelled with place
        // i. Values are cast to int, so any fractional part is dropped.
        Transition[] t = doc.getNet().getTransitions();
        Place[] p = doc.getNet().getPlaces();
        String retval = "";
        retval+="<table>\n<tr>\n";
        retval+="  <th>P\\T</th>\n";
        for(int i=0;i<t.length;i++) {
            retval+="  <th>"+t[i].getName()+"</th>\n";
        }
        retval+="</tr>";
        for(int i=0;i<matrix.getRows();i++) {
            retval+="<tr>\n";
            retval+="  <th>"+p[i].getName()+"</th>\n";
            for(int j=0;j<matrix.getCols();j++) {
                retval+="  <td>"+(int)matrix.get(i,j)+"</td>\n";
            }
            retval+="</tr>\n";
        }
        retval+="</table>\n";
        return retval;
    }

    /**
     * With printPCNumber set, each row is labelled with the control place it belongs to, starting
     * at reportpc+1; values are truncated to int.
     */
    private String matrix2html(Matrix matrix,boolean printPCNumber) {
        String retval = "";
        retval+="<table>\n\n";
        for(int i=0;i<matrix.getRows();i++) {
            retval+="<tr>\n";
            if (printPCNumber) {
                // PC numbers in the table are those given to the iteration's control places.
                retval+="<th>"+"PC"+(reportpc+i+1)+"</th>\n";
            }
            for(int j=0;j<matrix.getCols();j++) {
                retval+="  <td>"+(int)matrix.get(i,j)+"</td>\n";
            }
            retval+="</tr>\n";
        }
        retval+="</table>\n";
        return retval;
    }

    private String controllerMatrix2html(Matrix matrix) {
        Transition[] t = doc.getNet().getTransitions();
        String retval = "";
        retval+="<table>\n<tr>\n";
        retval+="  <th>P\\T</th>\n";
        for(int i=0;i<t.length;i++) {
            retval+="  <th>"+t[i].getName()+"</th>\n";
        }
        retval+="</tr>";
        for(int i=0;i<matrix.getRows();i++) {
            retval+="<tr>\n";
            // Row i belongs to control place reportpc+i+1, the same number generateController gave
            // that place.
            retval+="  <th>"+"PC"+(reportpc+i+1)+"</th>\n";
            for(int j=0;j<matrix.getCols();j++) {
                retval+="  <td>"+(int)matrix.get(i,j)+"</td>\n";
            }
            retval+="</tr>\n";
        }
        retval+="</table>\n";
        return retval;
    }

    private void generateController(Matrix matrix, Matrix markingVector) {
        // Only the largest x is used; each control place is put 90 units to the right of the
        // rightmost cell, at heights 90, 180 and so on, one step per row.
        Point p = getMaxPoint();
        for(int i=0;i<matrix.getRows();i++) {
            pc++;
            Place place = new Place(doc.getNet(), "PC" + pc);
            // The initial marking row i gives the tokens of the control place for controller row
            // i, truncated to int.
            place.setTokens((int) markingVector.get(i, 0));
            Color c = new Color(184, 229, 207);
            setColor(place, c);
            Rectangle r = place.getBounds();
            place.setBound(new Rectangle(p.x + 90, 90 * (i+1), r.width, r.height));
        }
        // Arcs are added after all places exist, because createArcs finds the places by their
        // position at the end of the place list.
        createArcs(matrix);
    }

    private Point getMaxPoint() {
        int maxx = 0;
        // miny starts at 0, so it drops below 0 only when a cell lies above the origin.
        int miny = 0;
        Object[] items = doc.getNet().getRoots();
        for(int i=0;i<items.length;i++) {
            DefaultGraphCell cell = (DefaultGraphCell) items[i];
            AttributeMap m = cell.getAttributes();
            Rectangle2D r = GraphConstants.getBounds(m);
            // Cells without bounds are skipped and do not affect the result.
            if (r!=null) {
                Rectangle r2 = r.getBounds();
                if (r2.x > maxx) {
                    maxx = r2.x;
                }
                if (r2.y < miny) {
                    miny = r2.y;
                }
            }
        }
        return new Point(maxx, miny);
    }

    public void createArcs(Matrix controller) {
        // Read after generateController has added the places, so its row count already includes
        // them.
        Matrix net = doc.getNet().getCMatrix();
        Place p;
        Transition t;
        Arc a;
        for (int i = 0; i < controller.getRows(); i++) {
            for (int j = 0; j < controller.getCols(); j++) {
                if (controller.get(i, j) != 0) {
                    if (controller.get(i,j) < 0) {
                        //this is a pc output arc
                        p = doc.getNet().getPlaces()[i+net.getRows()-controller.getRows()];
                        t = doc.getNet().getTransitions()[j];
                        a=new Arc(doc.getNet(),p,t);
                        // A negative entry makes an arc from the control place to the transition,
                        // so firing it takes tokens from the place; the weight is the absolute
                        // value.
                        a.setWeight((int) -controller.get(i,j));
                    } else {
                        //this is a pc input arc
                        t = doc.getNet().getTransitions()[j];
                        p = doc.getNet().getPlaces()[i+net.getRows()-controller.getRows()];
                        // A positive entry makes an arc from the transition into the control place
                        // with that weight; zero entries get no arc.
                        a=new Arc(doc.getNet(),t,p);
                        a.setWeight((int) controller.get(i,j));
                    }
                }
            }
        }
    }

    private boolean createHtmlImage(File folder) {
        if (folder == null) return false;
        File imagefolder = new File(folder.getAbsolutePath()+File.separatorChar+"images");
        // The result of mkdir is not checked, so an existing images folder is reused; success
        // depends only on the PNG export.
        imagefolder.mkdir();
        return doc.exportToPNG(imagefolder.getAbsolutePath() + File.separatorChar +"SiphonsControl.png");
    }

    private void setColor(Place place,Color color) {
        Object[] cells = new Object[]{place};
        AttributeMap attMap = new AttributeMap();
        GraphConstants.setBackground(attMap, color);
        Map map = new Hashtable(attMap);
        // Dropping these keys means the edit carries only the colour and no position or edge-point
        // entries.
        map.remove("bounds");
        map.remove("points");
        doc.getNet().getGraphLayoutCache().edit(cells,map);
    }

    private void resetPlugin() {
        html = "";
        constraintMatrices.clear();
        constraintVectors.clear();
        netIncidences.clear();
        controllerMatrices.clear();
        controllerMarkings.clear();
        siphonNames.clear();
        // Cleared so that siphons from the previous net are not compared against the new one.
        checkedSiphons = null;
        getInitialPc();
        parent.removeAll();
        // Builds a new CfgPanel, so the previous selection and checkboxes are discarded;
        // renderOptions must have run first so that parent is set.
        this.renderOptions(parent);
    }

    private void getInitialPc() {
        Place[] items = doc.getNet().getPlaces();
        int m = 0;
        for (int i=0; i<items.length;i++) {
            // Only the first PC is removed and the rest must parse as an integer: PC7 gives 7,
            // while P3 fails and is ignored. A name that is already a number, such as 12, also
            // counts.
            String name = items[i].getName().replaceFirst("PC","");
            try {
                Integer p = Integer.valueOf(name);
                // m starts at 0, so zero and negative numbers never raise it.
                if (p.intValue()>m) m = p.intValue();
            } catch (Exception e) {}
        }
        pc = m;
        initialpc = m;
    }
}
