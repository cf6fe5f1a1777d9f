/*
 * Runs a structural analysis of the document's Petri net and presents the results as HTML, a
 * Matlab-style export and an HTML report. renderOptions must come first because it creates the
 * CfgPanel that run reads. run copies the check-box choices into fields and fills only the
 * selected result matrices and flags. RenderHtml later builds the report string res from those
 * same fields, and renderResults and exportHtml both depend on it. Results stay in fields between
 * calls, so rendering and exporting show the state of the last run.
 */
package org.welletor.pet.plugins.plugins.Invariants;

import Acme.Matrix;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.gui.PetFileFilter;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;
import org.welletor.pet.plugins.AbstractPlugin;
import org.welletor.pet.plugins.PluginManager;
import org.welletor.pet.plugins.common.Invariants;
import org.welletor.pet.plugins.common.MatrixConverter;
import org.welletor.pet.plugins.common.Siphons;

public class InvariantsPlugin extends AbstractPlugin{

	
	/*
	 * Plugin's variables
	 */
	private Siphons s;
	/**
	 * Created in renderOptions; run dereferences it, so run before renderOptions has no panel to
	 * read.
	 */
	private CfgPanel cfg;
	// Selections
	private boolean cfgPI;
	private boolean cfgTI;
	private boolean cfgMinTraps;
	private boolean cfgCons;
	private boolean cfgMinSiphons;
	private boolean cfgSiphons;	
	private boolean cfgTraps;
	private boolean cfgBaseSiphons;
	private boolean cfgBaseTraps;
	
	/**
	 * Start time in milliseconds. The matching stop time is taken in RenderHtml, so the reported
	 * figure covers the run plus the time until the report is built.
	 */
	private long startAnalysis;
	private long stopAnalysis;
	
	// Results
	// html is used per display text
	private String res="";
	
	// Conservativeness data
	private Conservativeness cons;
	/**
	 * Both flags are only assigned when Conservativeness is selected. RenderHtml reads them only
	 * in that case.
	 */
	private boolean isconservative=false;
	private boolean strictlyconservative=false;
	
	// These are used for text data preparation
	Matrix siphons;
	/**
	 * Each matrix holds one siphon or trap per row, with one column per place as printSiphon
	 * indexes it. A null value is reported as "There are no ...".
	 */
	Matrix traps;
	Matrix minsiphons;
	Matrix mintraps;
	Matrix basesiphons;
	Matrix basetraps;

	private Matrix PI;
	private Matrix TI;
	/**
	 * One entry per invariant row. RenderHtml bolds row i when the entry equals 1.
	 */
	private int[] mPI;		// minimal support
	private int[] mTI;
	
	
	static {
	    // Register plugin name and instance
	    PluginManager.plugins.put("Invariants", new InvariantsPlugin());
	}
	
	public String getCategory() {
        return "Structural Analysis";
	}

	public String getDescription() {
        return "Calculates P/T Invariants, Siphons and Traps of the net";
	}

	public String getName() {
        return "Invariants, Siphons, Traps";
	}

	public String getInfo() {
	    return "<h4>Purpose</h4>\n" +
	        "<p>This plugin calculates the P/T Invariants of the net, among with Siphons and Traps</p>\n" +
	        "<h4>Usage and options</h4>\n" +
	        "<ul><li>'Base Siphons' only calculates the P-minimal siphons of the net (faster algorithm)</li>\n" +
	        "<li>'Calculate Invariants' will mark the Siphons that are also P-Invariant</li>\n" +
	        "<li>'Calculate Traps' will display the traps present in the net</li>\n" +
	        "<li>Show minimal Siphons' activates displaying of Minimal Siphons. </li></ul>\n" +
	        
	    "<h4>Authors and License</h4>" +
		"<p>Alan Brook, Carla Dune, Edgar Fenn License Unknown</p>" +
	    "<p>Adapted to PeT and partially re-implemented  by Gina Holt <gina.holt@mail.example></p>";
	}
	
	/**
	 * Replaces the options area with a fresh CfgPanel, so any earlier choices are reset to the
	 * unchecked defaults.
	 */
	@Override
	public void renderOptions(JPanel options) {
		options.setLayout(new BorderLayout());
		cfg = new CfgPanel();
		options.add(cfg);

	}

	/**
	 * RenderHtml must fill res before setText. The caret is moved to 0 so the pane opens at the
	 * top of a long report.
	 */
	public void renderResults() {
		results.removeAll();
		results.setLayout(new BorderLayout());
		JEditorPane res1 = new JEditorPane("text/html", "");
		res1.setEditable(false);
		RenderHtml();
		
		results.add(res1);
		res1.setText(res);
		res1.setCaretPosition(0);
		
	}

	public void stop() {
	}
	
	

	/**
	 * Reads every choice once up front, so later clicks in the panel do not change what RenderHtml
	 * and the exports report for this run.
	 */
	@Override
	public void run() {
		
		startAnalysis = new Date().getTime(); // Save start time
		
		cfgSiphons = cfg.getSiphons();
		cfgMinSiphons = cfg.getMinSiphons();
		cfgBaseSiphons = cfg.getBaseSiphons();
		cfgTraps = cfg.getTraps();
		cfgMinTraps = cfg.getMinTraps();
		cfgBaseTraps = cfg.getBaseTraps();
		cfgPI = cfg.getPI();
		cfgTI = cfg.getTI();
		cfgCons = cfg.getCons();

		
		Matrix C = doc.getNet().getCMatrix();
		MatrixConverter mc = new MatrixConverter();
		mc.ConvertFromAcmeMatrix(C);
		
		// The Siphons object is kept in a field because printSiphon and exportResults use it after
		// run returns.
		s = new Siphons(doc.getNet());

		
		// Calculate Traps
		if (cfgTraps) {
			traps = s.getTraps();
		}
			
		if (cfgMinTraps) {
			mintraps = s.getMinimalTraps();
		}
			
		if (cfgBaseTraps) {
			basetraps = s.getBaseTraps();
		}
			
		// Calculate Siphons
		if (cfgSiphons) {
			siphons = s.getSiphons();
		}
		if (cfgMinSiphons) { 
			minsiphons = s.getMinimalSiphons();
		}
			
		if (cfgBaseSiphons)
			basesiphons = s.getBaseSiphons();
	    
	    
	    // Calculate P-Invariants, which conservativeness reads too
	    if (cfgPI || cfgCons) {
	    	
	    	// P-invariants are computed when either P-invariants or conservativeness is selected,
	    	// since the conservativeness check reads PI.
	    	PI = new Invariants().getInvariants(doc.getNet().getCMatrix());
			mPI = Invariants.getMinSupport(PI);
		}

	    // Calculate T-invariants
	    if (cfgTI) {
			
	    	// T-invariants are computed the same way on the transposed incidence matrix, so their
	    	// columns follow transitions rather than places.
	    	TI = new Invariants().getInvariants(Matrix.transpose(doc.getNet().getCMatrix()));
			mTI = Invariants.getMinSupport(TI);
		}

	    // Conservativeness checking
	    if (cfgCons) {

	    	// isStrictlyConservative calls isConservative again internally. A null PI therefore
	    	// yields false for both flags.
	    	cons = new Conservativeness(doc.getNet());
	    	isconservative = cons.isConservative(PI);
	    	strictlyconservative = cons.isStrictlyConservative(PI);
	    }
	    
	    // The fields progress and status and the method updateProgress are inherited. Progress
	    // jumps straight to 100 because no partial progress is reported.
	    progress = 100;
		status = "Done";
		updateProgress();
	    
	}
	
	/**
	 * Creates an html code showing the passed siphon
	 * @param M is the matrix from which it will show the siphon 
	 * @param row is the row of the siphon in the matrix
	 * @return the html code (" (P-Inv)" marks siphons that are also P-Invariants)
	 */
	private String printSiphon(Matrix M, int row) {
		
		// Builds one line of the report from the Siphons helper's text for that row, then tags it
		// when it matches a P-invariant.
		String ret = "";
		boolean isInvariant = false;
		
		// First of all show the siphon/trap
		ret += s.siphonToString(M, row);
		
		// The match is only attempted when P-invariants were selected, even if PI was computed for
		// conservativeness alone.
		if (cfgPI && PI!=null) {
			// A PI row matches when, in every column, its entry either equals the siphon's entry
			// or both are non-zero, which means the two have the same support. For example, siphon
			// 1 0 1 matches invariant 2 0 3, but not 1 1 0, because column 1 has 1 against 0. The
			// search stops at the first matching row.
			for (int i=0; i<PI.getRows() && !isInvariant; i++) {
				isInvariant=true;
				for (int j=0; j<PI.getCols(); j++)
					if (PI.get(i,j)!=M.get(row,j) &&
							PI.get(i,j)*M.get(row,j)==0) {
						isInvariant = false;
					}
			}
		}	
		
		// Then add the invariant specification if
		// any
		if (isInvariant)
			ret+= " (P-Inv)";
		
		return ret;
	}

	
	/**
	 * Rebuilds res from scratch on every call. Sections appear in a fixed order (siphons, traps,
	 * invariants, conservativeness, time), and only the selected ones are included.
	 */
	protected void RenderHtml() {
		res="<html><head>\n";
		// Style
		res+="<STYLE TYPE=\"text/css\" MEDIA=screen>\n" +
		"<!--\n" +
		"body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"+
		"table {text-align: left; border-collapse:collapse;}\n" +
		"td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n"+
		"h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n" +
		"th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n" +
		"A:* { color: #668592;}\n" +
		"-->\n" +
		"</STYLE>";
		res+="</head><body>\n";
		
		// Siphons
		if (cfgSiphons) {
			res+="<h2>Siphons:</h2>\n";
			// The same null-or-loop pattern repeats for each of the six siphon and trap sections.
			if (siphons==null)
				res+= "<p>There are no Siphons</p>";
			else 
				for (int j=0; j<siphons.getRows(); j++) 
					res+= printSiphon(siphons, j)+"<br>";
		}
		
		// Min Siphons
		if (cfgMinSiphons) {
			res+="<h2>Minimal Siphons:</h2>\n";
			if (minsiphons==null)
				res+= "<p>There are no Minimal Siphons</p>";
			else
				for (int j=0; j<minsiphons.getRows(); j++) 
					res+= printSiphon(minsiphons, j)+"<br>";
		}
		
		// Base Siphons
		if (cfgBaseSiphons) {
			res+="<h2>P-Minimal (Base) Siphons:</h2>\n";
			if (basesiphons==null)
				res+= "<p>There are no Base Siphons</p>";
			else
				for (int j=0; j<basesiphons.getRows(); j++) 
					res+= printSiphon(basesiphons, j)+"<br>";
		}

		// Traps
		if (cfgTraps) {
			res+="<h2>Traps:</h2>\n";
			if (traps==null)
				res+= "<p>There are no Traps</p>";
			else
				for (int j=0; j<traps.getRows(); j++) 
					res+= printSiphon(traps, j)+"<br>";
		}
		// Min Traps
		if (cfgMinTraps) {
			res+="<h2>Minimal Traps:</h2>\n";
			if (mintraps==null)
				res+= "<p>There are no Minimal Traps</p>";
			else
				for (int j=0; j<mintraps.getRows(); j++) 
					res+= printSiphon(mintraps, j)+"<br>";
		}

		// Base Traps
		if (cfgBaseTraps) {
			res+="<h2>P-Minimal (Base) Traps:</h2>\n";
			if (basetraps==null)
				res+= "<p>There are no Base Traps</p>";
			else
				for (int j=0; j<basetraps.getRows(); j++) 
					res+= printSiphon(basetraps, j)+"<br>";
		}
		
		
		
		

	    /*
	     * Show Invariants information
	     */
	    // Show P-Invariants
		if (cfgPI) {
	    	
			res+="<h2>P-Invariants:</h2>";
			
			if (PI==null)
				res+="<p>There are no P-Invariants</p>";
			else {

		    	res+="<table>\n";
		    	
		    	// Show P-Invariants in a table
		    	Place[] places = doc.getNet().getPlaces();
		    	
		    	// First row
		    	res+= "<tr>\n";
		    	// The header uses the net's place array, so it lines up with PI's columns only if
		    	// PI has one column per place in the same order.
		    	for (int i=0; i<places.length; i++) {
		    		res+="<th>"+places[i].getName()+"</th>\n";
		    	}
		    	res+="</tr>\n";
		    	
		    	for (int i=0; i<PI.getRows(); i++) {

		    		res+= "<tr>\n";
		    		for (int j=0; j<PI.getCols(); j++) {
		    			res+="<td>";
		    			// Rows whose minimal-support entry is 1 are printed in bold. The values
		    			// are cast to int for display.
		    			if (mPI[i]==1) res+="<b>";
		    			res+=(int) PI.get(i,j);
		    			if (mPI[i]==1) res+="</b>";
		    			res+="</td>\n";
		    		}
		    		res+= "</tr>";
		    	}

		    	res+="</table>\n";
			}
		}

		// Show T-Invariants
		if (cfgTI) {
	    	
			res+="<h2>T-Invariants:</h2>";
			
			if (TI==null)
				res+="<p>There are no T-Invariants</p>";
			else {

		    	res+="<table>\n";
		    	
		    	// Show T-Invariants in a table
		    	Transition[] trans = doc.getNet().getTransitions();
		    	
		    	// First row
		    	res+= "<tr>\n";
		    	// The header uses transitions here, matching the transposed matrix used to compute
		    	// TI.
		    	for (int i=0; i<trans.length; i++) {
		    		res+="<th>"+trans[i].getName()+"</th>\n";
		    	}
		    	res+="</tr>\n";
		    	
		    	for (int i=0; i<TI.getRows(); i++) {

		    		res+= "<tr>\n";
		    		for (int j=0; j<TI.getCols(); j++) {
		    			res+="<td>";
		    			if (mTI[i]==1) res+="<b>";
		    			res+=(int) TI.get(i,j);
		    			if (mTI[i]==1) res+="</b>";
		    			res+="</td>\n";
		    		}
		    		res+= "</tr>";
		    	}

		    	res+="</table>\n";
			}
		}
		
		/*
		 * Conservativeness
		 */
		if (cfgCons) {
	    	
			res+="<h2>Conservativeness</h2>";
			
	    	// When not conservative, the list of places with an all-zero column in PI, gathered by
	    	// the Conservativeness object, is appended as space-separated names.
	    	if (!isconservative) {
	    		// The net is NOT conservative
	    		String s = cons.getUncoveredPlaces(); 
	    		
	    		res+="<p>The net is <b>NOT</b> conservative. The following places" +
	    				" are not covered by positive P-Invariants:<br> ";
	    		res+=s+"</p>";
	    	} else
	    		// The net is conservative!
	    		res+="<p>The net is <b>conservative</b>";
	    		
	    
	    	if (!strictlyconservative) {
	    		// The net is NOT strictly conservative
	    		res+="<p>The net is <b>NOT</b> strictly conservative.";
	    	} else
	    		// The net is strictlyconservative!
	    		res+="<p>The net is <b>strictly conservative</b>";
	    		
	    	
		}
	    
		// Time spent
		stopAnalysis = new Date().getTime(); // Save stop time
		// The difference is in milliseconds and is divided by 1000 for seconds. For example, 1530
		// ms is shown as 1.53.
		double time = (stopAnalysis-startAnalysis);
		time = time/1000;
		res+="<h2>Elapsed Time:</h2> Seconds: " + time;

		// End
		res+="</body>\n</html>";
	}
	
	/**
	 * Returns the string to be shown in the Invariants
	 * @param dbl_value
	 * @param name
	 */
	private String htmlInv(double dbl_value, String name) {
		
		// A coefficient of 1 gives the bare name, 0 gives an empty string, and any other value
		// gives its integer part as a prefix. For example, 3.0 and "p1" give "3p1".
		String pinv="";
		
		if (dbl_value==1)
			pinv = name;
		else if (dbl_value==0)
			pinv = "";
		else
			pinv = String.valueOf( (int) dbl_value )+name;
		
		return pinv;
	}
	
	@Override
	public void exportResults() {
		
		// Get destination filename from user
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new PetFileFilter("m", "Matlab Files"));
		
		int returnVal = fc.showSaveDialog(MainWindow.getMainWindow());
		
		// Cancelling the dialog writes nothing.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String f = fc.getSelectedFile().getAbsolutePath();
			// The ".m" suffix is added only when missing, so "out.M" is kept as is and "out"
			// becomes "out.m".
			if (!f.toLowerCase().endsWith(".m")) f+=".m";
			File file = new File(f);	
			try {
				file.createNewFile();
			} catch (IOException e) {
				System.err.println("Cannot open " + file.getAbsolutePath() +" for reading.");
			}
			
			try {
				s.getRete().exportFile(cfgSiphons, cfgMinSiphons, cfgBaseSiphons, cfgTraps, cfgMinTraps, cfgBaseTraps, cfgPI, false, false, file);
				// exportInvariants opens the file in append mode, so the invariant blocks follow
				// whatever exportFile wrote. Swapping these two calls would let exportFile's
				// output come first only if it also appends.
				exportInvariants(file);
			} catch (Exception e) {
				System.err.println("Unable to save file");			
			}
			
		}
		
		
	}
	
	private void exportInvariants(File f) {
		
		try {

			// In append mode, each call adds to the end of the file. The second argument enables
			// auto-flush on println.
			PrintWriter out = new PrintWriter(new FileWriter(f.getPath(), true), true);
			
			// P-Invariants
		    if (cfgPI && PI!=null) {
		    	out.println("P_Invariants = [");
		    	// Writes one matrix row per line, space-separated, between "P_Invariants = [" and
		    	// "]", with values cast to int.
		    	for (int i=0; i<PI.getRows(); i++) {
		    		for (int j=0; j<PI.getCols(); j++) {
		    			out.print((int) PI.get(i,j)+" ");
		    		}
		    		out.println();
		    	}
		    	out.println("]");
		    	out.println();
		    	out.println();
		    }

			// T-Invariants
		    if (cfgTI && TI!=null) {
		    	out.println("T_Invariants = [");
		    	for (int i=0; i<TI.getRows(); i++) {
		    		for (int j=0; j<TI.getCols(); j++) {
		    			out.print((int) TI.get(i,j)+" ");
		    		}
		    		out.println();
		    	}
		    	out.println("]");
		    }
			
			out.close();
		} catch (IOException e) {}

	}
	
	public void exportHtml() {
		
		File destFolder = chooseDestinationDir();
		
		if (destFolder==null) return;
		
		// The report always has the fixed name Invariants.html inside the chosen folder, so a
		// second export to the same folder overwrites it.
		File report = new File(destFolder.getAbsolutePath()+ File.separatorChar + "Invariants.html" );

		try {
			report.createNewFile();
		} catch (IOException e) {
			System.err.println("Cannot open " + report.getAbsolutePath() +" for reading.");
			return;
		}
		
		try {

			// The file is opened without append, so the file holds only the current res. That is
			// the HTML built by the last RenderHtml call, so results must have been rendered
			// first.
			PrintWriter out = new PrintWriter(new FileWriter(report.getPath()), true);
			out.println(res);
			out.close();
			
		} catch (IOException e) {
			System.err.println("Unable to open file");
			return;
		}
		
		// Runs only when the report was written, because both failure paths above return early.
		generateReportIndex(destFolder, false);

	}
	
}
