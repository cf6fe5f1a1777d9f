/*
 * Renders the input, output and incidence matrices of the active document's net as HTML tables,
 * with three check boxes choosing which ones appear. renderOptions builds those boxes, and run
 * reads them, fetches the chosen matrices from the net and builds a page into the html field.
 * renderResults then shows that page in a read-only editor pane. The flags and matrices stored by
 * run (or by exportHtml) are what exportResults later writes to a Matlab .m file, while exportHtml
 * rebuilds the page and saves it in a chosen directory.
 */
package org.welletor.pet.plugins.plugins.ShowMatrices;

import Acme.Matrix;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.gui.PetFileFilter;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;
import org.welletor.pet.plugins.AbstractPlugin;
import org.welletor.pet.plugins.PluginManager;

public class ShowMatricesPlugin extends AbstractPlugin {
   /**
    * Set only when the matching flag is set to true in run or exportHtml; exportResults reads it
    * under the same flag, so it is only written after it was fetched.
    */
   private Matrix inputMatrix;
   private Matrix outputMatrix;
   private Matrix incidenceMatrix;
   /**
    * Page built by run and shown by renderResults; stop empties it.
    */
   private String html = "";
   private JCheckBox cfgShowC;
   private JCheckBox cfgShowI;
   private JCheckBox cfgShowO;
   /**
    * Copy of the check boxes taken at the start of each run or exportHtml, so exportResults writes
    * the matrices that were shown even if the boxes change afterwards. Defaults to false, so
    * before any run the export file gets no matrices.
    */
   private boolean showC;
   private boolean showI;
   private boolean showO;
   private PrintWriter out;

   static {
      // Runs once when the class is initialised, putting this instance into the shared plugin map
      // under the key "ShowMatrices".
      PluginManager.plugins.put("ShowMatrices",new ShowMatricesPlugin()); 
   }
   
   public String getCategory() {
      return "Algebric representation";
   }
   public String getDescription() {
      return "A simple plugin displaying the Input / Output / Incidence matrices";
   }
   public String getInfo() {
      String rc = "";
      rc += "<h4>Purpose</h4>\n";
      rc += "<p>This plugin displays the Input, Output and Incidence matrices of the current net</p>\n";
      rc += "<h4>Usage and options</h4>\n";
      rc += "<p>Select the matrix/ces you want to visualize</p>\n";
      rc += "<h4>Authors and License</h4>";
      rc += "<p>Alex Sample <alex@author.example>, GNU GPL License.</p>";
      return rc;  
   }
   
   /**
    * Must run before run or exportHtml, because both read the check boxes it creates. Only the
    * incidence matrix starts selected.
    */
   public void renderOptions(JPanel panel) {
      panel.setLayout(new BoxLayout(panel,
                              BoxLayout.Y_AXIS));
      cfgShowC = new JCheckBox ("Show Incidence Matrix");
      cfgShowC.setSelected(true);
      panel.add(cfgShowC);
      
      cfgShowI = new JCheckBox ("Show Input Matrix");
      cfgShowI.setSelected(false);
      panel.add(cfgShowI);

      cfgShowO = new JCheckBox ("Show Output Matrix");      
      panel.add(cfgShowO);
      cfgShowO.setSelected(false);
   }
   
   /**
    * Replaces whatever the results panel held with a fresh pane; setting the caret to 0 scrolls
    * the view back to the top of the page.
    */
   public void renderResults() {
      results.removeAll();
      results.setLayout(new BorderLayout());

      JEditorPane pane = new JEditorPane("text/html", "");
      pane.setEditable(false);
      results.add(pane);
      pane.setText(html);
      pane.setCaretPosition(0);
   }

   
   public void run() {
      html = "<html><head>\n";
      html += "<STYLE TYPE=\"text/css\" MEDIA=screen>\n";
      html += "<!--\n";
      html += "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n";
      html += "table {text-align: left; border-collapse:collapse;}\n";
      html += "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n";
      html += "h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n";
      html += "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n";
      html += "A:* { color: #668592;}\n";
      html += "-->\n";
      html += "</STYLE>";
 
      html += "</head><body>\n";
      // The flags are read after the head is built but before the document check, so a missing
      // document has to clear them again below.
      showI = cfgShowI.isSelected();
      showO = cfgShowO.isSelected();
      showC = cfgShowC.isSelected();
      // With no document this replaces the whole page, head included, with an error paragraph and
      // ends the run, with no matrix left for exportResults to write.
      if (doc == null) {
         showI = showO = showC = false;
         html = "<p><font color=red>Error: </font>No documents selected. This plugins require an active document </p>";
         progress = 100;
         return;
      }
         
      if (showI) {
         inputMatrix = doc.getNet().getIMatrix();         
         html += "<h3>Input Matrix</h3>";  
         html += matrix2html(inputMatrix);
      }
      // Progress steps to 33 and 66 whether or not the matching matrix was selected.
      progress = 33;
      if (showO) {
         outputMatrix = doc.getNet().getOMatrix();
         html += "<h3>Output Matrix</h3>";            
         html += matrix2html(outputMatrix);
      }
      progress = 66;
      if (showC) {
         incidenceMatrix = doc.getNet().getCMatrix();
         html += "<h3>Incidence Matrix</h3>";
         html += matrix2html(incidenceMatrix);
      }
      
      html += "</body></html>";
      progress = 100;
      status = "Done!";
      updateProgress();
   }

   /**
    * Builds one table with transition names across the top and place names down the side. The row
    * count comes from the matrix, and row i is labelled with place i, so the matrix rows must
    * follow the order of getPlaces and the net needs at least as many places as the matrix has
    * rows. For example, a 2x3 matrix gives a header with P\T and three transition names, then two
    * rows of three cells.
    */
   private String matrix2html (Matrix matrix) {
      int i,j;
      Transition[] transArray = doc.getNet().getTransitions();
      Place[] placeArray = doc.getNet().getPlaces();

      
      String rc = "<table>\n<tr>\n";
      rc += "  <th>P\\T</th>\n";
      for (i=0;i<transArray.length;i++) {
         rc += "  <th>"+transArray[i].getName()+"</th>\n";
      }
      rc += "</tr>";
       
      for (i=0;i<matrix.getRows();i++) {
         rc += "<tr>\n  <th>"+placeArray[i].getName()+"</th>\n";
         for (j=0;j<matrix.getCols();j++) {
            // The cast drops any fractional part, so 1.7 shows as 1.
            rc += "  <td>"+(int)matrix.get(i,j)+"</td>\n";
         }
         rc += "</tr>\n";
      }
      rc += "</table>\n";
      return rc;
   }
   
   public String getName() {
      return "Show Matrices";
   }
   
   /**
    * Clearing html leaves an empty page for the next renderResults.
    */
   public void stop() {
      System.out.println("stopping");
      stopped = true;
      status = "Stopped by the user";
      updateProgress();
      
      html = "";
   }
   
   public void exportResults() {
      JFileChooser fs = new JFileChooser();
      fs.setFileFilter(new PetFileFilter ("m", "Matlab Files"));
      if (fs.showSaveDialog(MainWindow.getMainWindow()) == JFileChooser.APPROVE_OPTION) {
         String current_md_path = fs.getSelectedFile().getAbsolutePath();
         // The check ignores case, so "net.M" is kept while "net" becomes "net.m".
         if (!current_md_path.toLowerCase().endsWith(".m")) current_md_path+=".m";

         File current_file = new File (current_md_path);
         try {
            // createNewFile returns false for an existing file without error, so an existing file
            // is overwritten by the writer below; only a failure to create ends the export.
            current_file.createNewFile();
         } catch (IOException ioe) {
            System.err.println("Cannot open "+current_file.getAbsolutePath()+" for reading.");
            return;
         }

         try {
            // Auto-flush is on, so each println reaches the file at once.
            out = new PrintWriter(new FileWriter(current_file.getPath()), true);
            // Uses the flags and matrices from the last run or exportHtml, not the current check
            // boxes.
            if (showI) {
               String str = matrixToMatlab("InputMatrix", inputMatrix, true);
               out.println(str);
            }
            if (showO) {
               String str = matrixToMatlab("OutputMatrix", outputMatrix, true);
               out.println(str);
            }
            if (showC) {
               String str = matrixToMatlab("IncidenceMatrix", incidenceMatrix, true);
               out.println(str);
            }
            out.close();
         } catch (java.io.IOException ioe) {
            System.err.println("Unable to open file");
         }
      }
   }

   public void exportHtml() {
      File current_path = chooseDestinationDir();
      
      if (current_path != null) {
         // This local html hides the field, so the page shown in the results panel is untouched.
         // The flag and matrix fields are overwritten, though, and so change what a later
         // exportResults writes.
         String html = "<html><head>\n";
         html += "<STYLE TYPE=\"text/css\" MEDIA=screen>\n";
         html += "<!--\n";
         html += "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n";
         html += "table {text-align: left; border-collapse:collapse;}\n";
         html += "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n";
         html += "h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n";
         html += "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n";
         html += "A:* { color: #668592;}\n";
         html += "-->\n";
         html += "</STYLE>";
 
         html += "</head><body>\n";
         showI = cfgShowI.isSelected();
         showO = cfgShowO.isSelected();
         showC = cfgShowC.isSelected();
            
         // With no document the export stops here without writing a file.
         if (doc == null) {
            showI = showO = showC = false;
            html = "<p><font color=red>Error: </font>No documents selected. This plugins require an active document </p>";
            return;
         }
         
         if (showI) {
            inputMatrix = doc.getNet().getIMatrix();         
            html += "<h3>Input Matrix</h3>";  
            html += matrix2html(inputMatrix);
         }
         if (showO) {
            outputMatrix = doc.getNet().getOMatrix();
            html += "<h3>Output Matrix</h3>";            
            html += matrix2html(outputMatrix);
         }
         if (showC) {
            incidenceMatrix = doc.getNet().getCMatrix();
            html += "<h3>Incidence Matrix</h3>";
            html += matrix2html(incidenceMatrix);
         }
      
         html += "</body></html>";
         // The file name is fixed, so each export to the same directory replaces the previous
         // page.
         File current_file = new File (current_path.getAbsolutePath()+File.separatorChar+"ShowMatrices.html");
         try {
            current_file.createNewFile();
         } catch (IOException ioe) {
            System.err.println("Cannot open "+current_file.getAbsolutePath()+" for reading.");
            return;
         }

         try {
            out = new PrintWriter(new FileWriter(current_file.getPath()), true);
            out.println(html);
            out.close();
         } catch (java.io.IOException ioe) {
            System.err.println("Unable to open file");
            return;
         }
         // Reached only after the page was written, because both failure paths return before it.
         this.generateReportIndex(current_path, true);
      }
   }

}
