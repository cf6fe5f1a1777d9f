/*
 * Checks the liveness of the document's net and renders the verdict as an HTML report. run blocks
 * the net, saves its marking and calls actionPerformed, which lets DeterminateNet build the
 * coverability tree and hands back its edge table, transition labels and marking count. doWork
 * then reaches printResults, which fills the html string later shown by renderResults or written
 * by exportHtml. The net is reported live only when every transition label occurs on some edge,
 * every marking has an outgoing edge, and in the transitive closure of "can fire right after"
 * every transition can follow every other. run restores the net's marking and the document's
 * change flag at the end.
 */
package org.welletor.pet.plugins.plugins.Liveness;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.welletor.pet.petrinet.PetriNetMarking;
import org.welletor.pet.petrinet.Transition;
import org.welletor.pet.plugins.AbstractPlugin;
import org.welletor.pet.plugins.PluginManager;

public class LivenessPlugin extends AbstractPlugin {


    /**
     * Set by calculateLivenessMatrix, cleared by printResults when a message exists, and read by
     * printLiveness and isLive.
     */
    private boolean liveness = false;
    /**
     * Holds the highest marking number that DeterminateNet saw as an edge target; printMark adds
     * one to make it the matrix size, e.g. M0..M4 gives 4, then 5.
     */
    public int nodi = -1;
    /**
     * The row is the source marking number and the column is the target. A cell holds the edge's
     * transition label with its trailing space, e.g. "T2 ", or null when there is no edge.
     */
    public String[][] matBoolean = null;
    /**
     * reachables maps "M<i>" to a Vector of entries such as "T3 ->M5". hashLiveness is keyed by
     * transition label.
     */
    public Hashtable reachables, hashLiveness;
    /**
     * Used as a stack: nextMarking takes from the end.
     */
    private List openNodes = new LinkedList();
    private Set seenMarkings = new HashSet();
    private DefaultListModel seenList = new DefaultListModel();
    private String html = "";
    PetriNetMarking initialMarking;
    public boolean illimitata = false;

    private Transition[] transitions = null;
    public boolean visual = false;
    public String message = null;
    private Vector mark;//for match with the unbounded net
    /**
     * Maps labels such as "T1" to transition names, taken from DeterminateNet's inverse table, so
     * reports show names.
     */
    private Hashtable transList = new Hashtable();

    static {
        // Registers one shared instance under "Liveness" when the class is loaded.
        PluginManager.plugins.put( "Liveness", new LivenessPlugin());
    }

    public String getCategory() {
        return "Behavioural Analysis";
    }
    public String getDescription(){
        return "Liveness";
    }
    public String getName() {
        return "Liveness";
    }
    public String getInfo() {
        return "<h4>Purpose</h4>\n" +
        "<p>This plugin tests the liveness of the current net</p>\n" +
        "<h4>Usage and options</h4>\n" +
        "<p>No options available</p>\n" +
        "<h4>Authors and License</h4>" +
        "<p>Mario Bianchi, GNU GPL License.</p>\n"+
        "<p>Adapted to PeT by Luca Verdi <luca.verdi@mail.example>.</p>";

    }
    public boolean hasOptions() {
        return false;
    }
    public LivenessPlugin(){
        super();


    }

    public void renderOptions (JPanel panel)
    {
        panel.setLayout(new BorderLayout());
        panel.add(new JLabel("This plugin has no options"));
    }
    public void renderResults () {
        if (results != null) {
            results.removeAll();
            results.setLayout(new BorderLayout());
            JEditorPane mainPanel = new JEditorPane ("text/html", "");
            mainPanel.setEditable(false);
            mainPanel.setText(html);
            results.add(mainPanel);
            mainPanel.setCaretPosition(0);
        }
    }
    public void exportResults () {
    }
    public void stop() {
        // Turns display updates back on for the document's net.
        doc.getNet().setShowUpdate(true);
    }
    
    public void run()
    {
        // Saved so that the markings set during the analysis do not leave the document flagged as
        // modified.
        boolean wasChanged = doc.hasChanged();
        // The net stays blocked until the analysis has finished and the initial marking has been
        // put back.
        doc.getNet().setBlocked(true);
        initialMarking = doc.getNet().getNetMarking();
        nodi=-1;
        matBoolean = null;
        progress = 0;
        liveness = false;
        // start from the initial marking
        reachables = new Hashtable();
        hashLiveness = new Hashtable();
        openNodes = new LinkedList();
        seenMarkings = new HashSet();
        seenList = new DefaultListModel();
        transList = new Hashtable();
        transitions = doc.getNet().getTransitions();
        // The start marking is recorded as seen and pushed as the only pending marking.
        seenMarkings.add(doc.getNet().getNetMarking());
        openNodes.add(doc.getNet().getNetMarking());

        /**inizializzo il plugin
         */
        actionPerformed();

        doWork();

        // Puts back the marking saved before the analysis, because the tree construction fires
        // transitions.
        doc.getNet().setNetMarking(initialMarking);
        doc.setChanged(wasChanged);
        doc.getNet().setBlocked(false);
        progress = 100;

        status = "Done";
        updateProgress();
    }

    protected void doWork() {
        // For a bounded net the loop runs until handleNextMarking marks the work done, and that
        // step prints the results.
        if(!illimitata){
            int count = 0;
            while (!isDone())
            {
                handleNextMarking();
                ++count;
            }
        }else{
            // For an unbounded net the loop is skipped and the report is built at once.
            setDone(true);
            printResults();
            seenMarkings.clear();
        }
    }


    /**
     * Returns the next marking to handle, or null if there are no more markings left to reach
     */
    private PetriNetMarking nextMarking() {
        // Returns null on an empty stack, and handleNextMarking treats that as the end.
        if (!openNodes.isEmpty()) {
            // last in, first out
            return (PetriNetMarking)openNodes.remove(openNodes.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Handles the next marking in the reachability graph
     */
    private void handleNextMarking() {
        PetriNetMarking m = nextMarking();
        // The run pushes a single marking and nothing here pushes more, so the first call records
        // it in seenList and the second finds the stack empty and prints. The 1000 limit also
        // stops the loop early.
        if (m != null && seenMarkings.size() < 1000) {
            seenList.addElement(m);
        } else {
            // no markings left to handle or too many markings seen
            this.setDone( true);
            printResults();
            seenMarkings.clear();
        }

    }


    /**
     * Stampa la matrice di liveness a video
     */
    private void printMark(boolean graf){
        // Turns the highest marking number into a count: with markings M0..M2, nodi goes from 2 to
        // 3 and the matrix is 3 by 3.
        nodi++;
        visual =  true;
        matBoolean = new String[nodi][nodi];
        // The keys are the labels of transitions that fired somewhere in the tree. The unbounded
        // branch of actionPerformed leaves this table empty.
        Enumeration myEnum1 = hashLiveness.keys();
        String temp = "";
        Vector v2 = new Vector();
        while (myEnum1.hasMoreElements()){
            temp = (String)myEnum1.nextElement();
            v2.addElement(temp);
        }
        if(!illimitata){
            // Fewer fired labels than transitions means at least one transition never fires in the
            // tree, so the dead ones are listed and no matrix is built.
            if(v2 != null && transitions!=null && v2.size()<transitions.length){
                printGraf(v2);
            }else{
                calculateLivenessMatrix();
            }
        }else{
            // The matrix is built only when every transition label appears on some edge of
            // reachables.
            if(transationIsEquals()){
                calculateLivenessMatrix();
            }
        }


    }

    /**
     * Lists every transition whose name matches no label of v2 (through transList) and reports
     * the net as not live.
     */
    private void printGraf(Vector v2){
        String cadute = "";
        for(int i = 0;i<transitions.length;i++){
            boolean trovato = false;
            for (int j = 0;j<v2.size();j++){
                // The labels are trimmed because those coming from transationIsEquals keep their
                // trailing space, e.g. "T3 ".
                if(transitions[i].getName().equals(transList.get(((String)v2.elementAt(j)).trim()))){
                    trovato = true;
                }
            }
            if(trovato == false){
                cadute = cadute + transitions[i].getName() + " ";

            }
        }
        html +="<h3>              </h3>\n";
        html +="The Net is <b>NOT</b> alive, following transitions are dead: \n";
        html +=cadute;
    }


    /**
     * Fills matBoolean from reachables, writes it as a table, reports markings with no outgoing
     * edge, and passes the highest transition number to calculateMatrixTrans.
     */
    private void calculateLivenessMatrix(){
        Enumeration myEnum2 = reachables.keys();
        String temp = "";
        Vector v1 = new Vector();
        while (myEnum2.hasMoreElements()){
            temp = (String)myEnum2.nextElement();
            v1.addElement(temp);
        }
        int maxPoint = 0;

        if (v1!=null){
            int end = v1.size()-1;
            int appoggio = -1;
            for (int i = end ; i> appoggio ; i--){
                String key = (String)v1.elementAt(i);
                int a2 = Integer.parseInt(key.substring(1));
                Vector dd2 = (Vector)reachables.get(key);
                if(dd2!=null){
                    for (int j = 0 ; j < dd2.size() ; j++){
                        int cc = 0;
                        String temp2 = (String)dd2.elementAt(j);
                        // Takes the number between the leading "T" and the arrow: "T3 ->M5" gives
                        // 3, which raises maxPoint if it is larger.
                        temp2 = temp2.substring(1,((String)dd2.elementAt(j)).indexOf("-")).trim();
                        if(Integer.parseInt(temp2)>maxPoint){
                            maxPoint = Integer.parseInt(temp2);
                        }
                        temp2 = ((String)dd2.elementAt(j));
                        // Parses the number after "M": "T3 ->M5" gives 5, and with key "M2" the
                        // cell matBoolean[2][5] gets "T3 ".
                        cc = Integer.parseInt(temp2.substring(temp2.indexOf("M")+1));
                        // Two edges with the same source and target share a cell, so a later entry
                        // replaces an earlier one.
                        matBoolean [a2][cc] = ((String)dd2.elementAt(j)).substring(0,((String)dd2.elementAt(j)).indexOf("-"));
                    }
                }
            }
        }
        //tabella riassuntiva
        boolean[]esce = new boolean[nodi];
        //rappresentazione grafica della table di liveness
        if (visual){
            // Headers are M<i> for a bounded net and Mc<i> for an unbounded one, matching the row
            // labels below.
            html +="<h3>Liveness Matrix</h3>\n";
            html +="<table><tr>\n";
            html += "<th>Start</th>";
            for (int a = 0 ;a<matBoolean.length;a++){
                if(!illimitata)
                    html += "<th> M"+a + " </th>";
                else
                    html += "<th> Mc"+a + " </th>";

            }
        }
        for ( int a = 0 ;a<matBoolean.length;a++){
            if(visual){
                html += "<tr>\n";

                if(!illimitata)
                    html += "<th> M"+a + " </th>";
                else
                    html += "<th> Mc"+a + " </th>";
            }
            for ( int b = 0 ;b<matBoolean.length;b++){
                if(visual ){
                    if(matBoolean[a][b] != null){
                        // The label is trimmed before lookup because the cell keeps the space that
                        // comes before the arrow.
                        html += "<td> " + transList.get(matBoolean[a][b].trim()) + " </td>";
                    }else{
                        html += "<td>-</td>";
                    }
                }
                // A row with any filled cell is a marking from which some transition fires.
                if(matBoolean[a][b] != null){
                    esce[a] = true;
                }
            }
            if (visual){
                html += "</tr>\n";
            }
        }
        // The net counts as live here only when every marking has at least one outgoing edge; any
        // marking without one clears the flag and is listed.
        liveness = true;
        String mLimitate = "";
        for (int a = 0 ;a<esce.length;a++){
            if(esce[a] == false){
                liveness = false;
                if(!illimitata)
                    mLimitate = mLimitate + "M" + a + " ";
                else
                    mLimitate = mLimitate + "Mc" + a + " ";

            }
        }
        if(visual )
            html += "</table>\n";
        // Dead markings are named only for a bounded net.
        if(liveness == false && !illimitata){
            html +="<h3>              </h3>\n";
            html +="The Net is <b>NOT</b> alive, following markings are dead: \n";
            html +=mLimitate;
        }
        // maxPoint is the highest transition number seen, which sets the size of the transition
        // matrices.
        calculateMatrixTrans(maxPoint);

    }
    /**
     * Builds release[x][y], true when transition y can fire right after transition x, and its
     * transitive closure, then writes to message the transitions that can never follow each one.
     * Example: M0 -T1-> M1 and M1 -T2-> M0 give release[0][1] and release[1][0]; the closure adds
     * [0][0] and [1][1], so no message is produced.
     */
    private void calculateMatrixTrans(int max){
        String[][] trans = new String[max][max];
        boolean[][] release = new boolean[max][max];

        for ( int a = 0 ;a<matBoolean.length;a++){
            for ( int b = 0 ;b<matBoolean.length;b++){
                if(matBoolean[a][b] != null){
                    String uscente = matBoolean[a][b];
                    for ( int c = 0 ;c<matBoolean.length;c++){
                        if(matBoolean[b][c] != null){
                            String entrante = matBoolean[b][c];
                            // A label such as "T1 " gives index 0: drop the "T", trim, then
                            // subtract one.
                            if(trans[Integer.parseInt(uscente.substring(1).trim())-1][Integer.parseInt(entrante.substring(1).trim())-1] != null){
                                trans[Integer.parseInt(uscente.substring(1).trim())-1][Integer.parseInt(entrante.substring(1).trim())-1] =
                                        trans[Integer.parseInt(uscente.substring(1).trim())-1][Integer.parseInt(entrante.substring(1).trim())-1] +
                                        ",M"+ b ;
                            }else{
                                // Set on the first pair found for these two transitions; trans
                                // then records the middle marking M<b>.
                                release[Integer.parseInt(uscente.substring(1).trim())-1][Integer.parseInt(entrante.substring(1).trim())-1] = true;
                            }
                            trans[Integer.parseInt(uscente.substring(1).trim())-1][Integer.parseInt(entrante.substring(1).trim())-1] = "M"+b;
                        }
                    }
                }

            }
        }
        if(visual){
            for (int a = 0 ;a<trans.length;a++){

            }
        }
        // chiusura transitiva della relazione di raggiungibilita fra transizioni
        for (int k = 0;k<max;k++){
            for (int i = 0;i<max;i++){
                for (int j = 0;j<max;j++){
                    // A cell that is already true stays true. With k in the outer loop, a path
                    // through any number of intermediate transitions is found, e.g. [0][1] and
                    // [1][2] make [0][2] true.
                    if(release[i][j] == false){
                        release[i][j] = (release[i][k] & release[k][j]);
                    }
                }
            }
        }
        if(visual){
            for (int a = 0 ;a<release.length;a= a+1){

            }
        }
        // Cleared so that a new analysis reports only its own unreachable transitions.
        this.message = null;
        String s = null;
        String risposta = null;
        for (int a = 0 ;a<release.length;a= a+1){
            int conta = a;
            conta++;
            // The row index a stands for label T<a+1>, which transList turns into a transition
            // name.
            s = "<BR>When transition "+transList.get("T"+conta)+" releases, follow transitions are not reachable: ";

            for (int b = 0 ;b<release.length;b++){
                int mia = b;
                mia++;
                if(release[a][b] == false){
                    if(risposta != null){
                        risposta = risposta + " " + (String)transList.get("T"+mia);
                    }else{
                        risposta = (String)transList.get("T"+mia);
                    }

                }
            }
            // A line is added only when at least one transition is unreachable, and s and risposta
            // are reset only in that case.
            if(risposta != null){
                if(this.message != null)this.message = this.message + s + risposta + "</BR>";
                else this.message = s + risposta + "</BR>";
                s = null;
                risposta = null;
            }
        }
    }

    /** Metodo per l'analisi della vitalità nel caso di rete unbounded
     */
    private boolean transationIsEquals(){

        // Used for an unbounded net: collects the distinct transition labels from all edges in
        // reachables, lists dead transitions through printGraf and returns false when there are
        // fewer labels than transitions, and otherwise returns true.
        boolean flag = false;
        Hashtable temp = new Hashtable();
        Enumeration myEnum = reachables.keys();
        String chiave = "";
        Vector v = new Vector();
        while (myEnum.hasMoreElements()){
            chiave = (String)myEnum.nextElement();
            v.addElement(chiave);
        }


        if (v!=null){
            int estremo = v.size()-1;
            int appoggio = -1;
            for (int i = estremo ; i> appoggio ; i= i-1){
                String key = (String)v.elementAt(i);
                int a2 = Integer.parseInt(key.substring(1));
                Vector dd2 = (Vector)reachables.get(key);
                if(dd2!=null){
                    for (int j = 0 ; j < dd2.size() ; j++){
                        //ogni elemento della tabella è un vettore
                        temp.put(((String)dd2.elementAt(j)).substring(0,((String)dd2.elementAt(j)).indexOf("-")),"");
                    }
                }
            }
            // The labels are keys of temp, so a transition that fires on several edges is counted
            // once.
            Enumeration myEnum1 = temp.keys();//prendo le chiavi
            String temp1 = "";
            Vector v1 = new Vector();
            while (myEnum1.hasMoreElements()){
                temp1 = (String)myEnum1.nextElement();
                v1.addElement(temp1);
            }
            if(v1 != null && transitions!=null && v1.size()<transitions.length){
                printGraf(v1);
                flag = false;
            }else{
                flag = true;
            }
        }
        return flag;
    }


    private void printResults()
    {
        // The report is rebuilt from scratch on each call, so results from a previous run are
        // dropped.
        html = "<html>\n<head>";
        html += "<STYLE TYPE=\"text/css\" MEDIA=screen>\n" +
        "<!--\n" +
        "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; " +
        "font-family: Verdana, Arial, Helvetica, Sans-Serif;" +
        "}\n" +
        "table {text-align: left; border-collapse:collapse;}\n" +
        "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; " +
        "font-size: 11pt; padding:5px; " +
        "font-family: Monospace, 'Courier New', 'Andale Mono';" +
        "}\n" +
        "h1, h2, h3, h4 {font-style: bold; " +
        "font-family: Verdana, Arial, Helvetica, Sans-Serif;" +
        "}\n" +
        "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n" +
        "A:* { color: #668592;}\n" +
        "-->\n" +
        "</STYLE>";
        html += "</head><body>\n";

        // Writes the dead transitions, or the liveness matrix and dead markings, and may set
        // message.
        printMark(false);

        if(message != null){
            html += "<h3>              </h3>\n";
            html += message;
            // Any transition that can never follow some transition makes the net not live, even if
            // every marking has a successor.
            liveness =false;
        }

        html += "<h3>Net Characteristics</h3>\n";
        html += "<table>\n";
        printLiveness();
        html += "</table>\n";

        html += "</body>\n</html>";
    }

    private void printLiveness() {
        html += "<tr><th>Live</th>\n";
        if (liveness) {
            html += "<td>Yes</td></tr>\n";
        } else {
            //visualizzo se la rete è unbounded
            if(illimitata){
                // For an unbounded net a negative result is shown as not computable rather than
                // No.
                html += "<td>Cannot compute</td></tr>\n";
            }else{
                html += "<td>No</td></tr>\n";
            }
        }
    }


    private boolean isDone() {
        // Being done is tied to the shared progress value, so setDone(true) and the 100 set in run
        // both end the loop.
        return progress >= 100;
    }

    private void setDone(boolean done) {
        if (done)
            progress = 100;
    }




    public void actionPerformed() {
        // Building DeterminateNet constructs the coverability tree and sets limitata to false when
        // any node holds an "w" entry.
        DeterminateNet dN = new DeterminateNet(doc.getNet());
        if(dN.limitata){
            this.illimitata = false;
            this.reachables = dN.getHashGraf();
            this.hashLiveness = dN.getHashGrafLiveness();
            nodi = dN.getNodi();
            this.transList = dN.getTransList();
        }else{
            this.illimitata = true;
            this.reachables = dN.getHashGraf();
            // mark is kept only for an unbounded net, and hashLiveness is not replaced here, so it
            // stays the empty table created in run.
            mark = dN.getMark();
            nodi = dN.getNodi();
            this.transList = dN.getTransList();
        }
    }

    private String printNull(String toBePrinted) {
        if (toBePrinted == null) {
            // Shows null as " - ".
            return " - ";
        } else {
            return toBePrinted;
        }
    }

    /** determinare se la rete e vitale o meno
     * @return 0 rete non viva
     * 1 rete viva
     * 2 rete unbounded
     */
    public int isLive(){
        // Live takes precedence, then unbounded; a bounded net that is not live gives 0.
        if (liveness){
            return 1;
        }else if (illimitata) {
            return 2;
        } else {
            return 0;
        }
    
    }

    public void exportHtml()
    {
        File dir = this.chooseDestinationDir();
        if(dir != null)
        {
            // Always writes Liveness.html in the chosen directory.
            File output = new File(dir.getAbsolutePath() + File.separatorChar + "Liveness.html");
            try
            {
                // If the file cannot be created the export stops and the report index is not
                // generated.
                output.createNewFile();
            }
            catch (IOException e)
            {
                System.err.println("Cannot open " + output.getAbsolutePath() + " for reading.");
                return;
            }
            PrintWriter fout;						// stream to output
            try
            {
                // Opens the writer with automatic flushing, and the whole html string is written
                // as one block.
                fout = new PrintWriter(new FileWriter(output.getPath()), true);
                fout.println(html);
                fout.close();
            }
            catch (IOException e) { System.err.println("Unable to open file"); return; }
            
            // Runs only after the HTML file has been written without error.
            this.generateReportIndex(dir, true);
        }
    }
}
