/*
 * Builds a supervisory controller for the open Petri net from the constraint matrices L, F and b,
 * then reports and optionally applies it. run reads the matrices from the options panel, converts
 * them to Acme matrices, and passes them with the net to MatrixSolver. On success it keeps the
 * controller input and output matrices and its initial marking, and builds an HTML report. The
 * report takes one of two forms: input and output matrices when F is given, or an incidence form
 * when it is not. It can also add controller places and arcs to the net. Fields set by
 * renderOptions and run are shared by the results view, the Matlab export and the HTML export, so
 * renderOptions must come before run, and run before either export.
 */
package org.welletor.pet.plugins.plugins.SupervisoryControl;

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
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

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
import org.welletor.pet.plugins.common.MatrixConverter;

/**
 * One instance is created and registered by the static block below, so all of its fields carry
 * over from one run to the next.
 */
public class SupervisoryControlPlugin extends AbstractPlugin{

	/**
	 * Set only by renderOptions; run dereferences it, so the options panel must be rendered before
	 * run is called.
	 */
	private CfgPanel cfg;
	
	/**
	 * Filled by buildHtml or buildErrorHtml and read by renderResults and exportHtml; stays null
	 * until a run gets past the input check.
	 */
	private String html;
	
	/* description matrices of the Supervisory Controller */
	private Matrix L, F, b, M0c;
	/* Controller Matrices (Input, Output, Incidence) */
	private Matrix Ic, Oc, Cc;
	/* Grown Matrices for the original Petri Net plus the controller */
	private Matrix M0n, In, On, Cn;
	/* Petri Net matrices (Input, Output, Incidence) */
	private Matrix I, O, C;
	
	static {
		// Runs once, when the class is loaded, and registers the plugin under the key
		// "SupervisoryControl".
		PluginManager.plugins.put("SupervisoryControl", new SupervisoryControlPlugin());
	}
	
	
	/* Informative methods */
	public String getCategory() { return "Control"; }
	public String getDescription() { 
		return "Implements a Supervisory Controller for the current net";
	}
	public String getName() { return "Invariants based Supervisory Control"; }
	public String getInfo() { 
		return "<h4>Purpose</h4>\n" + 
		"<p>This plugin implements generic Supervisory Control" +
		"for the given net. </p>\n" + 
		"<h4>Usage and options</h4>\n" + 
		"<p>You can specify a list of places and transitions to control through the" +
		" L, F and b matrices. The program solves the equation LM + Fs <= b," +
		" where L specifies the place constraints, F the firing constraints" +
		" and b the marking constraints.</p>" + 
		"<h4>Authors and License</h4><p>Jane Doe <jane.doe@mail.example>, GNU General Public License</p>";
	}
	
	
	
	/* Option and Results */
	public void renderOptions(JPanel options){		
		options.setLayout(new BorderLayout());
		// Each call replaces the previous panel, so run always reads the panel most recently
		// shown.
		this.cfg = new CfgPanel();
		options.add(cfg);
	}
	public void renderResults(){		
		// Clears any earlier editor so that repeated runs do not stack result panes.
		results.removeAll();
		results.setLayout(new BorderLayout());
		JEditorPane ed = new JEditorPane("text/html", "");
		ed.setEditable(false);
		ed.setText(html);
		results.add(ed);
	}
	
	public void stop(){}
	
	/* RUN */
	public void run(){
		MatrixConverter mc = new MatrixConverter(); /* used to convert matlab matrices to Acme */
		
		/* Retrieve configuration datas from the panel */
		this.b	= mc.AcmeFromMatlab(this.cfg.getB());
		this.L	= mc.AcmeFromMatlab(this.cfg.getL());
		this.F	= mc.AcmeFromMatlab(this.cfg.getF());
		
		/* Calls the algorithm */
		MatrixSolver ms = new MatrixSolver(this.doc.getNet(), this.L, this.F, this.b);
		// Must run before the two checks below, since both read the solver's state after solving.
		ms.solve();
		
		/* Is input correct? */
		if(!ms.isInputCorrect()){
			JOptionPane.showMessageDialog(MainWindow.getMainWindow(), "The entered matrices are not valid or have wrong dimensions");
			// An early return leaves html, the matrices and the progress exactly as the previous
			// run left them.
			return;
		}
		
		/* Controller is possibile? */
		if(!ms.isPossible()){
			// No controller is left from an earlier run for the export to write.
			this.Ic = this.Oc = this.Cc = this.M0c = null;
			// html is replaced, so the results view and the HTML export show only the "Not
			// Possible" message.
			this.buildErrorHtml();
		}else{
			// Cc is not taken from the solver; buildHtml derives it, and only when F is null.
			this.Ic	= ms.getIc();
			this.Oc	= ms.getOc();
			this.M0c= ms.getM0c();
			/* Builds the report, with the controller matrices if applied */
			this.buildHtml();
			/* Generates the Controller and assumes the overall net, adding the controller */
			if(this.cfg.generateController())
				this.generateController();
		}
		
		/* Ends the computation */
		this.progress = 100;
		// Reached after both the failure report and the success path, but not after the
		// invalid-input return.
		this.status = "Done!";
		this.updateProgress();
	}
	

	/* HTML Report */
	private void buildHtml(){
		this.html = "<html><head>\n";
		html += "<STYLE TYPE=\"text/css\" MEDIA=screen>\n" +
		"<!--\n" +
		"body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n" +
		"table {text-align: left; border-collapse:collapse;}\n" +
		"td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n" +
		"h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n" +
		"th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n" +
		"A:* { color: #668592;}\n" +
		"-->\n" +
		"</STYLE>";
		html += "</head><body>\n";
		
		// Whether F is null picks both the report layout and the matrices kept for export and for
		// createArcs, so exportResults and createArcs test the same condition.
		if(this.F != null){
			/* The firing constraints matrix is present */
			
			/* Description of the net */
			html += "<h3>Net to be controlled</h3>\n";
			
			/* net's input matrix */
			html += "<h4>Input Matrix</h4>\n";
			// Kept in a field because exportResults writes it and createArcs uses its row count as
			// the number of original places.
			this.I = this.doc.getNet().getIMatrix();
			html += this.netMatrix2html(this.I);
			
			/* net's output matrix */
			html += "<h4>Output Matrix</h4>\n";
			this.O = this.doc.getNet().getOMatrix();
			html += this.netMatrix2html(this.O);
			
			
			html += "<h3>Applied Constraints</h3>\n";
			
			/* Report of matrices L, F, b */
			html += "<h4>L Matrix</h4>\n";
			html += this.matrix2html(this.L, false);
			html += "<h4>F Matrix</h4>\n";
			html += this.matrix2html(this.F, false);
			html += "<h4>b vector</h4>\n";
			html += this.matrix2html(this.b, false);
			
			
			html += "<h3>Controller</h3>\n";

			/* Report of the controller matrices */
			html += "<h4>Controller Input Matrix</h4>\n";
			html += this.controllerMatrix2html(this.Ic);
			
			html += "<h4>Controller Output Matrix</h4>\n";
			html += this.controllerMatrix2html(this.Oc);
			
			html += "<h4>Controller Initial Marking</h4>\n";
			html += this.matrix2html(this.M0c, true);
			
			/* Prepare grown matrices */
			this.In = this.growMatrix(this.doc.getNet().getIMatrix(), this.Ic);
			this.On = this.growMatrix(this.doc.getNet().getOMatrix(), this.Oc);
		}else{
			/* The firing constraints matrix is missing */
			
			/* Description of the net */
			html += "<h3>Net to be controlled</h3>\n";
			
			/* net's incidence matrix */
			html += "<h4>Incidence Matrix</h4>\n";
			// Kept in a field: createArcs uses its row count as the place offset, and
			// exportResults writes it.
			this.C = this.doc.getNet().getCMatrix();
			html += this.netMatrix2html(this.C);
			
			
			html += "<h3>Applied Constraints</h3>\n";
			
			/* Report of matrices L, b */
			html += "<h4>L Matrix</h4>\n";
			html += this.matrix2html(this.L, false);
			html += "<h4>b vector</h4>\n";
			html += this.matrix2html(this.b, false);
			
			html += "<h3>Controller</h3>\n";
			
			/* Report of the controller matrices */
			html += "<h4>Controller Incidence Matrix</h4>\n";
			// Net token change per transition; for example, Oc 1 and Ic 2 for the same cell give
			// -1, one token removed from that controller place.
			this.Cc = Matrix.subtract(this.Oc, this.Ic);
			html += this.controllerMatrix2html(this.Cc);
			
			html += "<h4>Controller Initial Marking</h4>\n";
			html += this.matrix2html(this.M0c, true);
			
			// The net's incidence rows come first and the controller rows follow.
			this.Cn = this.growMatrix(this.doc.getNet().getCMatrix(), this.Cc);
			
		}
		html += "</body></html>";
	}
	
	
	/* Error report */
	private void buildErrorHtml(){
		this.html = "<html><head>\n";
		html += "<STYLE TYPE=\"text/css\" MEDIA=screen>\n" +
		"<!--\n" +
		"body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n" +
		"table {text-align: left; border-collapse:collapse;}\n" +
		"td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n" +
		"h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n" +
		"th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n" +
		"A:* { color: #668592;}\n" +
		"-->\n" +
		"</STYLE>";
		html += "</head><body>\n";
		html += "<h3>Not Possible</h3>\n";
		html += "<p>The given constraints cannot be applied to this net</p>\n";
		html += "</body></html>";		
	}
	
	
	/* Creates the html for a generic matrix, optionally labelling rows as controller places */
	private String matrix2html(Matrix m, boolean b){
		String html = "";
		html = html + "<table>\n\n";
		for(int i=0; i<m.getRows(); i++){
			html = html + "<tr>\n";
			if(b) html = html + "<th>" + "PC" + (i+1) + "</th>\n";
			for(int j=0; j<m.getCols(); j++){
				html = html + "  <td>" + (int)m.get(i, j) + "</td>\n";
			}
			html = html + "</tr>\n";
		}
		html += "</table>\n";
		return html;
	}
	
	
	/* Creates the html for a matrix of the net to be controlled */
	private String netMatrix2html(Matrix m){
		// Column headers come from the transitions array and row headers from the places array by
		// index, so m may not have more rows than the net has places.
		Transition t[] = this.doc.getNet().getTransitions();
		Place p[] = this.doc.getNet().getPlaces();
		
		String html = "";
		html = html + "<table>\n" +
						"<tr>\n" +
						"  <th>P\\T</th>\n";
		for(int i=0; i<t.length; i++) html = html +
						"  <th>" + t[i].getName() + "</th>\n";
		html = html + "</tr>"; 
		for(int i=0; i<m.getRows(); i++){
			html = html + "<tr>\n" +
						"  <th>" + p[i].getName() + "</th>\n";
			for(int j=0; j<m.getCols(); j++){
				html = html +
						"  <td>" + (int)m.get(i, j) + "</td>\n";
			}
			html = html + "</tr>\n";
		}
		html += "</table>\n";
		return html;
	}
	
	
	/* Creates the html for a controller matrix, one row per controller place */
	private String controllerMatrix2html(Matrix m){
		// Rows are labelled PC1, PC2 and so on, matching the names generateController gives the
		// places it creates.
		Transition t[] = this.doc.getNet().getTransitions();
		
		String html = "";
		html = html + "<table>\n" +
						"<tr>\n" +
						"  <th>P\\T</th>\n";
		for(int i=0; i<t.length; i++) html = html +
						"  <th>" + t[i].getName() + "</th>\n";
		html = html + "</tr>"; 
		for(int i=0; i<m.getRows(); i++){
			html = html + "<tr>\n" +
						"  <th>" + "PC" + (i+1) + "</th>\n";
			for(int j=0; j<m.getCols(); j++){
				html = html +
						"  <td>" + (int)m.get(i, j) + "</td>\n";
			}
			html = html + "</tr>\n";
		}
		html += "</table>\n";		
		return html;
	}
	
	/* Stacks the controller matrix below the net matrix */
	private Matrix growMatrix(Matrix first, Matrix controller){
		// The result keeps first's column count, so controller needs no more columns than first.
		// For example, a 3x4 net and a 2x4 controller give 5x4, with the controller in rows 3 and
		// 4.
		Matrix result = new Matrix(first.getRows() + controller.getRows(), first.getCols());
		
		for(int i=0; i<first.getRows(); i++)
			for(int j=0; j<first.getCols(); j++)
				result.set(i, j, first.get(i, j));
	
		for(int i=0; i<controller.getRows(); i++)
			for(int j=0; j<controller.getCols(); j++)
				result.set(i + first.getRows(), j, controller.get(i, j));
		
		return result;
	}

	/* Save solution to a Matlab/Octave file */
	private void exportMatrix(PrintWriter pw, Matrix m, String name){
		// Null matrices are skipped, so after an impossible run the nulled controller matrices are
		// left out of the file.
		if(m != null){
		
			pw.println(name + " = [");
			
			for(int i=0; i<m.getRows(); i++){
				for(int j=0; j<m.getCols(); j++){
					pw.print(((int)m.get(i, j)) + " ");	
				}
				pw.println();
			}
			
			pw.println("]");
			pw.println();
			pw.println();
		}
	}
	
	public void exportResults(){
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new PetFileFilter("m", "Matlab Files"));
		int ret = fc.showSaveDialog(MainWindow.getMainWindow());
		
		if (ret == JFileChooser.APPROVE_OPTION) {
			String file = fc.getSelectedFile().getAbsolutePath();
			// The check ignores case, so "out.M" is kept as it is while "out" becomes "out.m".
			if(!file.toLowerCase().endsWith(".m"))
				file +=".m";
			
			File f = new File(file);
			try {
				// A failure here is only printed; the FileWriter below then makes its own attempt
				// and falls into the catch if that fails too.
				f.createNewFile();
			} catch (IOException e) {
				System.err.println("Cannot open " + f.getAbsolutePath() + " for reading.");
			}
			
			try {
				// Autoflush is on, so each println is flushed.
				PrintWriter pw = new PrintWriter(new FileWriter(f.getPath()), true);
				
				// Mirrors the branch in buildHtml, so only the fields that branch filled are
				// written.
				if(this.F != null){
					this.exportMatrix(pw, this.I, "Input_Matrix");
					this.exportMatrix(pw, this.O, "Output_Matrix");
					this.exportMatrix(pw, this.L, "L_Matrix");
					this.exportMatrix(pw, this.F, "F_Matrix");
					this.exportMatrix(pw, this.b, "b_Matrix");
					this.exportMatrix(pw, this.Ic, "Controller_Input_Matrix");
					this.exportMatrix(pw, this.Oc, "Controller_Output_Matrix");
					this.exportMatrix(pw, this.M0c, "Controller_InitialMarking");
				}else{
					this.exportMatrix(pw, this.C, "Incidence_Matrix");
					this.exportMatrix(pw, this.L, "L_Matrix");
					this.exportMatrix(pw, this.b, "b_Matrix");
					this.exportMatrix(pw, this.Cc, "Controller_Incidence_Matrix");
					this.exportMatrix(pw, this.M0c, "Controller_InitialMarking");
				}
				
				pw.close();
			} catch(Exception e){
				System.err.println("Unable to save file");
			}
		}
	}

	/**
	 * Controller places go in a column to the right of the rightmost cell: PC1 at y 90, PC2 at y
	 * 180, and so on. Their tokens come from the first column of M0c.
	 */
	private void generateController(){		
		Place pc;
		Rectangle b;
		
		/* Calcola le coordinate della massima x a partire dalla quale
		 * posizionare i posti del controller */
		Point max = this.getMaxPoint();
		
		/* Create places for the controller */
		for(int i=0; i<this.Ic.getRows(); i++){
			// createArcs later finds this place at index i plus the number of original places, so
			// it expects the new places to follow the net's own places, in creation order, in
			// getPlaces.
			pc = new Place(doc.getNet(), "PC" + (i+1));
			pc.setTokens((int)this.M0c.get(i, 0));
			this.setColor(pc, new Color(0xb8, 0xe5, 0xcf));
			
			b = pc.getBounds();
			pc.setBound(new Rectangle(max.x + 90,	/* x */
									  90 * (i+1), 	/* y */
									  b.width,		/* width */
									  b.height		/* height */
									  ));
		}
		
		/* Creates the arcs that connects controller places with transitions */
		this.createArcs(F == null);
	}
	
	/* Calculates position of the maximum x */
	private Point getMaxPoint(){		
		Rectangle r;
		// x starts at 0 and only grows; generateController reads only the x of the returned point.
		int x = 0, y = 0;
		int i;
		
		/* Scans the bounds of every root cell of the net */
		Object[] objs = this.doc.getNet().getRoots();
		for (i=0; i<objs.length; i++) {
			// Every root is cast to DefaultGraphCell; cells with no bounds are skipped.
			DefaultGraphCell cell = (DefaultGraphCell)objs[i];
			AttributeMap a = cell.getAttributes();
			Rectangle2D b = GraphConstants.getBounds(a);
			
			if (b!=null) {
				r = b.getBounds();
					
				if(r.x > x)
					x = r.x;
				if(r.y < y)
					y = r.y;
			}
		}
		
		return new Point(x, y);
	}
	
	/* Creates arcs in a Petri net representing the constraint matrix */

	public void createArcs(boolean useIncidence){
		Arc a_p2t, a_t2p;		
		Place P = null;
		Transition t = null;

		int i, j;
		
		// In the incidence form the sign gives the direction. For example, Cc -2 at row 0, column
		// 1 gives an arc from PC1 to transition 1 with weight 2, and a positive entry gives an arc
		// from the transition to the place.
		if(useIncidence){
			/* When F == null we use the incidence matrix */
			for(i=0; i<this.Cc.getRows(); i++){
				for(j=0; j<this.Cc.getCols(); j++){
					if(this.Cc.get(i, j) != 0){
						if(this.Cc.get(i, j) < 0){
							// C.getRows() is the number of original places, so controller row i
							// maps to the place created for it.
							P = this.doc.getNet().getPlaces()[i + this.C.getRows()];
							t = this.doc.getNet().getTransitions()[j];
							a_p2t = new Arc(doc.getNet(), P, t);
							a_p2t.setWeight((int)-this.Cc.get(i, j));
						}else{
							P = this.doc.getNet().getPlaces()[i + this.C.getRows()];
							t = this.doc.getNet().getTransitions()[j];
							a_t2p = new Arc(doc.getNet(), t, P);
							a_t2p.setWeight((int)this.Cc.get(i, j));
						}
					}
				}
			}
		}else{
			/* Creates arcs connecting places to transitions and transitions to places */
			for(i=0; i<this.Ic.getRows(); i++){
				for(j=0; j<this.Ic.getCols(); j++){
					// Ic and Oc are checked separately, so a transition can get arcs in both
					// directions to the same controller place.
					if(this.Ic.get(i, j) != 0){
						// I.getRows() is used as the offset past the original places.
						P = this.doc.getNet().getPlaces()[i + this.I.getRows()];
						t = this.doc.getNet().getTransitions()[j];
						a_p2t = new Arc(doc.getNet(), P, t);
						a_p2t.setWeight((int)this.Ic.get(i, j));
					}
					if(this.Oc.get(i, j) != 0){
						t = this.doc.getNet().getTransitions()[j];
						P = this.doc.getNet().getPlaces()[i + this.I.getRows()];
						a_t2p = new Arc(doc.getNet(), t, P);
						a_t2p.setWeight((int)this.Oc.get(i, j));
					}
				}
			}
		}
	}

	private void setColor(Place p, Color color){
		// Only the background is set, and the map is copied into a Hashtable so that keys can be
		// removed from the copy.
		AttributeMap a = new AttributeMap();
		GraphConstants.setBackground(a, color);
		Map m = new Hashtable(a);
		// Dropping these keys keeps the edit from also changing the place's position or edge
		// points.
		m.remove("bounds");
		m.remove("points");
		
		this.doc.getNet().getGraphLayoutCache().edit(new Object[] { p }, m);	
	}

	public void exportHtml(){	
		// A null directory ends the export before anything is written.
		File dir = this.chooseDestinationDir();
		if(dir == null) return;
		
		/* Sets image path before creating the PNG image file */
		boolean img_exported = this.createHtmlImage(dir);
		
		// No HTML file is written unless the PNG image was created.
		if(!img_exported) return;
		
		// The image path is relative and matches the images folder and file name that
		// createHtmlImage writes.
		String html = this.html.replace("<body>", "<body>\n <img src=\"images/SupervisoryControl.png\">");
		
		
		File f = new File(dir.getAbsolutePath() + File.separatorChar + "SupervisoryControl.html");
		try {
			f.createNewFile();
		} catch (IOException e) {
			System.err.println("Cannot open " + f.getAbsolutePath() + " for reading.");
			return;
		}
		
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(f.getPath()), true);
			pw.println(html);
			pw.close();
		} catch (IOException e) {
			System.err.println("Unable to open file");
			return;
		}
		
		// Reached only after both the image and the HTML file were written.
		this.generateReportIndex(dir, false);
	}

	private boolean createHtmlImage(File dir){
		// Returns false for a null directory so exportHtml stops.
		if(dir == null) return false;
		
		/* Directory that will contain the PNG image */
		File png = new File(dir.getAbsolutePath() + File.separatorChar + "images");
		/* Create images directory */
		png.mkdir();
		
		// The export's success flag decides whether exportHtml goes on.
		return this.doc.exportToPNG(png.getAbsolutePath() + File.separatorChar + "SupervisoryControl.png");
	}


}
