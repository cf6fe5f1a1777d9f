/*
 * Classifies the current Petri net as a state machine, marked graph, free-choice net and extended
 * free-choice net, then shows the verdicts as an HTML table in the results panel or writes them to
 * Classification.html. run() first checks that every arc has weight 1, then runs the four checks.
 * Each check returns a boolean and, on failure, stores the name of the offending element in a
 * shared reason field. renderResults and exportHtml only read those fields, so run() must come
 * before them. The two matrix-based checks read the net's incidence matrix, and the other two walk
 * the arcs' port parents.
 */
package org.welletor.pet.plugins.plugins.Classification;

import Acme.Matrix;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;
import org.welletor.pet.plugins.AbstractPlugin;
import org.welletor.pet.plugins.PluginManager;

/**
 *
 * Classification plugin.
 *
 */

public class ClassificationPlugin extends AbstractPlugin {

	/**
	 * Results of the last run(), one per class; they stay false until run() has been called.
	 */
	private boolean statemachine;
	private boolean freechoice;
	private boolean freechoiceex;
	private boolean markedgraph;
	
	/**
	 * Text for the Reason column: the name of the first place or transition, or "place ->
	 * transition" pair, that broke the class, or empty when nothing failed.
	 */
	private String notstatemachine = "";
	private String notfreechoice = "";
	private String notfreechoiceex = "";
	private String notmarkedgraph = "";
	
	/**
	 * Starts true, so a results view built before run() shows the table; run() replaces it with
	 * the weight check.
	 */
	private boolean analysable = true;
	
	static{
		// Registers one instance under the key "ClassificationPlugin" when the class is loaded.
		PluginManager.plugins.put("ClassificationPlugin",new ClassificationPlugin());
	}

	public String getCategory() {
		return "Classification";
	}

	public String getDescription() {
		return "Classify the curren net";
	}

	public String getName() {
		return "Free choice, State Machine, Marked Graph";
	}

	public String getInfo(){
		return "<h4>Purpose</h4>\n" +
			"<p>This plugin displays wether the net is free-choice, state machine, marked graph</p>\n" +
			"<h4>Usage and options</h4>\n" +
			"<p>No options available</p>\n" +
			"<h4>Authors and License</h4>" +
			"<p>Alex Sample <author@mail.example>, GNU GPL License.</p>";
	}

	public boolean hasOptions() {
		return false;
	}

	public void renderOptions(JPanel parent){
		parent.setLayout(new BorderLayout());
		parent.add(new JLabel("This plugin has no options"));
	}
	
	public void renderResults(){
		
		// Clears earlier output so that repeated runs don't stack several panes in the panel.
		results.removeAll();
		results.setLayout(new BorderLayout());
		
		//The html are dispalyed using default editorkit
		JEditorPane text = new JEditorPane("text/html","");
		text.setEditable(false);
		
		String content = 
				"<html><head>\n"+
				//Set style of the page
				"<STYLE TYPE=\"text/css\" MEDIA=screen>\n" +
				"<!--\n" +
				"body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n" +
				"table {text-align: left; border-collapse:collapse;}\n" +
				"td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n" +
				"h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n" +
				"th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n"+
				"A:* { color: #668592;}\n"+
				"-->\n" +
				"</STYLE>"+
				"</head><body>\n"+
				"<h3>Classification</h3>\n";
				
		// When some arc weight differs from 1, only a message is shown and none of the four
		// results, although run() still computed them.
		if(analysable){
				
			//Classification table
			content += "<table>\n";	
			
			//Row
			content += "<tr><th>Class</th>\n";	
			content += "<th>Result</th>\n";	
			content += "<th>Reason</th></tr>\n";	
	
			//State machine
			content += "<tr><th>State Machine</th>\n";
			content += "<td>"+getYN(statemachine)+"</td>\n";
			content += "<td>"+notstatemachine+"</td></tr>\n";
	
			//marked graph
			content += "<tr><th>Marked Graph</th>\n";
			content += "<td>"+getYN(markedgraph)+"</td>\n";
			content += "<td>"+notmarkedgraph+"</td></tr>\n";	
	
			//Free-Choice
			content += "<tr><th>Free-Choice</th>\n";	
			content += "<td>"+getYN(freechoice)+"</td>\n";	
			content += "<td>"+notfreechoice+"</td></tr>\n";	
	
			//Extended-Free-Choice
			content += "<tr><th>Extended Free-Choice</th>\n";	
			content += "<td>"+getYN(freechoiceex)+"</td>\n";	
			content += "<td>"+notfreechoiceex+"</td></tr>\n";
			
			//conclude
			content += "</table>\n";
			content += "</body>\n</html>";
		}else{
			content += "<p>The net can not be analyzed, since there are <b>arcs with weight != 1</b></p>";
			content += "</body>\n</html>";
		}	

		text.setText(content);

		results.add(text);
		// Puts the caret at the start so the pane opens scrolled to the top of the document.
		text.setCaretPosition(0);
	}
	
	public void exportResults(){
		
	}


	
	public void stop(){
		doc.getNet().setShowUpdate(true);
	}
	
	public void run(){
		// Reasons are cleared first because isStateMachine and isMarkedGraph write theirs only on
		// failure; without this, a stale name from an earlier run would stay beside a "Yes".
		notstatemachine = "";
		notfreechoice = "";

		notfreechoiceex = "";
		notmarkedgraph = "";
		
		analysable = isNetAnalysable();
		statemachine = isStateMachine();
		markedgraph = isMarkedGraph();
		freechoice = isFreeChoice();
		freechoiceex = isExtendedFreeChoice();

		// Progress jumps straight to 100 because all checks run synchronously before this point.
		progress = 100;
		status = "Done";
		updateProgress();
	}
	
	private String getYN(boolean val){
		if(val)return "Yes";
		return "No";
	}
	
	/**
	 * True when every place has at most one outgoing and at most one incoming arc. Each arc's
	 * source and target ports are mapped to their parent cells. A place already in outp (or inp)
	 * means a second arc leaves (or enters) it, and its name becomes the reason. For example, arcs
	 * P->T1 and P->T2 fail on the second arc with reason "P". A net without arcs gives true.
	 */
	private boolean isMarkedGraph(){
		Arc[] arcs = doc.getNet().getArcs();
		HashSet outp = new HashSet();
		HashSet inp = new HashSet();
		
		for(int i=0; i< arcs.length; i++){
			Object myout = arcs[i].getSource();
			Object myin = arcs[i].getTarget();

			
			DefaultGraphCell myoutp = (DefaultGraphCell)(((DefaultPort)myout).getParent());
			DefaultGraphCell myinc = (DefaultGraphCell)(((DefaultPort)myin).getParent());			
			
			if(myoutp instanceof Place && !outp.add(myoutp)){
				notmarkedgraph = ((Place)myoutp).getName();
				return false;
			}else if(myinc instanceof Place && !inp.add(myinc)){
				notmarkedgraph = ((Place)myinc).getName();
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Same scan as isMarkedGraph but on transitions: true when no transition has two outgoing or
	 * two incoming arcs. A transition without arcs also passes, since only repeats are rejected.
	 */
	private boolean isStateMachine(){

		Arc[] arcs = doc.getNet().getArcs();
		HashSet outp = new HashSet();
		HashSet inp = new HashSet();

		for(int i=0; i< arcs.length; i++){
			Object myout = arcs[i].getSource();
			Object myin = arcs[i].getTarget();

			
			DefaultGraphCell myoutp = (DefaultGraphCell)(((DefaultPort)myout).getParent());
			DefaultGraphCell myinc = (DefaultGraphCell)(((DefaultPort)myin).getParent());			

			if(myoutp instanceof Transition && !outp.add(myoutp)){
				notstatemachine = ((Transition)myoutp).getName();
				return false;
			}else if(myinc instanceof Transition && !inp.add(myinc)){
				notstatemachine = ((Transition)myinc).getName();
				return false;
			}	
		}
		return true;
	}
	
	/**
	 * Scans the incidence matrix in row-major order and treats each entry equal to 1 as an arc
	 * from place r to transition c; other values are ignored. The arc is accepted when it is the
	 * only 1 in its column or the only 1 in its row. For example, if row 0 has 1s in columns 0 and
	 * 2 and row 3 also has a 1 in column 0, entry (0,0) fails both tests and the reason is "p0 ->
	 * t0".
	 */
	private boolean isFreeChoice(){
		boolean onlyinp;
		boolean onlyoutp;
		
		Matrix mat = doc.getNet().getIMatrix();
		
		for(int r=0; r < mat.getRows(); r++){
			for(int c=0; c < mat.getCols(); c++){
				
				if(mat.get(r,c)== 1){
					
					onlyinp = isOnlyInput(mat, r, c);
					onlyoutp = isOnlyOutput(mat, r, c);
					
					if(!onlyinp && !onlyoutp){
						// Matrix indexes are turned into names through the place and transition
						// arrays, which assumes those arrays follow the matrix's row and column
						// order.
						Place[] p = doc.getNet().getPlaces();
						Transition[] t = doc.getNet().getTransitions();
						notfreechoice = p[r].getName()+" -> "+t[c].getName();
						return false;
					}
				}
			}
		}
		notfreechoice = "";
		return true;
	}
	
	/**
	 * True when no row other than r has a 1 in column c.
	 */
	private boolean isOnlyInput(Matrix mat, int r, int c){
		for(int r_i=0; r_i < mat.getRows(); r_i++){
			if(r_i != r && mat.get(r_i, c)==1){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True when no column other than c has a 1 in row r.
	 */
	private boolean isOnlyOutput(Matrix mat, int r, int c){
		for(int c_i=0; c_i < mat.getCols(); c_i++){
			if(c_i != c && mat.get(r,c_i)==1){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * For every 1 at (r,c) and every other row t_i that also has a 1 in column c, each column
	 * holding a 1 in row r must also hold a 1 in row t_i. Because both orders of each pair are
	 * visited, rows sharing a column must have the same set of 1s. For example, with row 0 =
	 * {t0,t1} and row 1 = {t0}, r=0, c=0, t_i=1 fails at column 1, and the reason is "p0 -> t0".
	 */
	private boolean isExtendedFreeChoice(){
		Matrix mat = doc.getNet().getIMatrix();
		
		for(int r=0; r < mat.getRows(); r++){
			for(int c=0; c < mat.getCols(); c++){
				
				//for each arc from p to t
				if(mat.get(r,c)== 1){
					
					//check every other place feeding the same transition
					for(int t_i=0; t_i < mat.getRows(); t_i++){
						if(mat.get(t_i, c)==1 && t_i != r){
							
							//verify that the second place has the same postset as the first
							for(int p_x=0; p_x < mat.getCols(); p_x++){
								if(mat.get(r, p_x)==1 && mat.get(t_i, p_x) != 1){
									Place[] p = doc.getNet().getPlaces();
									Transition[] t = doc.getNet().getTransitions();
									notfreechoiceex = p[r].getName()+" -> "+t[c].getName();
									return false;
								}
							}
						}
					}
				}
			}
		}
		
		notfreechoiceex = "";
		return true;
	}
	private boolean isExtendedFreeChoice2(){
		Matrix mat = doc.getNet().getIMatrix();

		for(int r=0; r < mat.getRows(); r++){
			for(int r_i=0; r_i < mat.getRows(); r_i++){
				
				int differences = 0;
				int toprint = 0;
				int common = 0;
				for(int p=0; p < mat.getCols(); p++){
					if(mat.get(r, p)==mat.get(r_i ,p)){
						if(mat.get(r, p)>0)common = 1;
						differences++;
					}else{
						if(common==1){
							toprint = p;
						}else differences++;
					}
				}
				
				if(differences>0 && differences <mat.getCols() && common==1){
					Place[] p = doc.getNet().getPlaces();
					Transition[] t = doc.getNet().getTransitions();
					notfreechoiceex = p[r_i].getName()+" -> "+t[toprint].getName();
					return false;
				}		
			}
		}
		
		notfreechoiceex = "";
		return true;
	}
	
	/**
	 * True when every arc weight is exactly 1; a net without arcs counts as analysable. The result
	 * table is displayed only when this holds.
	 */
	private boolean isNetAnalysable(){
		Arc[] arcs = doc.getNet().getArcs();
		for(int i=0; i<arcs.length; i++){
			if(arcs[i].getWeigth() != 1)return false;
		}
		return true;
	}
	
	public void exportHtml() {
		// A null directory means no destination was chosen, and nothing is written.
		File savedir = chooseDestinationDir();
		
		if(savedir == null) return;
		
		String content = 
				"<html><head>\n"+
				//Set style of the page
				"<STYLE TYPE=\"text/css\" MEDIA=screen>\n" +
				"<!--\n" +
				"body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n" +
				"table {text-align: left; border-collapse:collapse;}\n" +
				"td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n" +
				"h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n" +
				"th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n"+
				"A:* { color: #668592;}\n"+
				"-->\n" +
				"</STYLE>"+
				"</head><body>\n"+
				"<h3>Classification</h3>\n";
				
		if(analysable){
				
			//Classification table
			content += "<table>\n";	
			
			//Row
			content += "<tr><th>Class</th>\n";	
			content += "<th>Result</th>\n";	
			content += "<th>Reason</th></tr>\n";	
	
			//State machine
			content += "<tr><th>State Machine</th>\n";
			content += "<td>"+getYN(statemachine)+"</td>\n";
			content += "<td>"+notstatemachine+"</td></tr>\n";
	
			//marked graph
			content += "<tr><th>Marked Graph</th>\n";
			content += "<td>"+getYN(markedgraph)+"</td>\n";
			content += "<td>"+notmarkedgraph+"</td></tr>\n";	
	
			//Free-Choice
			content += "<tr><th>Free-Choice</th>\n";	
			content += "<td>"+getYN(freechoice)+"</td>\n";	
			content += "<td>"+notfreechoice+"</td></tr>\n";	
	
			//Extended-Free-Choice
			content += "<tr><th>Extended Free-Choice</th>\n";	
			content += "<td>"+getYN(freechoiceex)+"</td>\n";	
			content += "<td>"+notfreechoiceex+"</td></tr>\n";
			
			//conclude
			content += "</table>\n";
			content += "</body>\n</html>";
		}else{
			content += "<p>The net can not be analyzed, since there are <b>arcs with weight != 1</b></p>";
			content += "</body>\n</html>";
		}	

		// The output name is fixed, so a later export to the same directory replaces the earlier
		// file.
		File f = new File(savedir.getAbsolutePath()+File.separatorChar+"Classification.html");

		try { 
			// If the file already exists, createNewFile returns false and the export continues;
			// the FileWriter below then truncates and rewrites the file.
			f.createNewFile();
		} catch (IOException e) {
			System.err.println("Cannot open "+f.getAbsolutePath()+" for reading.");
			return;
		}

		PrintWriter out;
		try {
			// Autoflush is on, and close() releases the file before the report index is generated.
			out = new PrintWriter(new FileWriter(f.getPath()),true);
			out.println(content);
			out.close();
		} catch (IOException e) {
			System.err.println("Unable to open file");
			return;
		}		
		
		// Reached only after the file was written, since both failure paths return before updating
		// the report index.
		generateReportIndex(savedir,true);
	}	
}
