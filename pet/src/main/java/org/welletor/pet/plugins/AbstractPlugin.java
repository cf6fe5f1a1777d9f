package org.welletor.pet.plugins;

import Acme.Matrix;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.gui.PetriDocument;
import org.welletor.pet.petrinet.PetriNet;

/**
 * Base class for plugins, with helpers for progress handling, Matlab export
 * and html report generation.
 */
public abstract class AbstractPlugin implements Plugin, Runnable {
	/**
	 * The PetriDocuments of all open tabs.
	 */
	protected PetriDocument[] docs;
	/**
	 * The PetriDocument of the selected tab.
	 */
	protected PetriDocument doc;
	/**
	 * The tabbed pane holding the documents.
	 */
	protected JTabbedPane tabs;
	/**
	 * Progress of the work, 0-100.
	 */
	protected int progress = 0;
	/**
	 * Shown status text until a plugin sets its own.
	 */
	protected String status = "(not yet implemented)";
	protected Thread t;
	protected JProgressBar progressbar;
	protected JLabel progresslabel;
	/**
	 * The panel the plugin writes its results on.
	 */
	protected JPanel results;
	/**
	 * Field "stopped" shows if the work has been halted or not
	 */
	protected boolean stopped = false;

	private static final String SANSFONT = "Verdana, Arial, "
			+ "Helvetica, Sans-Serif", MONOFONT = "Monospace, "
			+ "'Courier New', 'Andale Mono'";
	/**
	 * The header used in plugin html results
	 */
	public static final String STYLEDHEADER = "<STYLE TYPE=\"text/css\""
			+ " MEDIA=screen>\n"
			+ "<!--\n"
			+ "body {margin:10px 10px 10px 10px; background:#FFFFFF; "
			+ "font-size: 11pt; font-family: "
			+ SANSFONT
			+ ";}\n"
			+ "table {text-align: left; border-collapse:collapse;}\n"
			+ "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; "
			+ "font-size: 11pt; padding:5px; font-family: " + MONOFONT
			+ ";}\n" + "h1, h2, h3, h4 {font-style: bold; font-family: "
			+ SANSFONT
			+ ";}\n"
			+ "th {font-size: 11pt; background-color:#DDDDDD; "
			+ "border: thin solid #C0C0C0; padding:5px;}\n"
			+ "A:* { color: #668592;}\n" + "-->\n" + "</STYLE>";
	/**
	 * Produces the same text as STYLEDHEADER.
	 */
	public static final String EXPORTHEADER = "<STYLE TYPE=\"text/css\""
			+ " MEDIA=screen>\n"
			+ "<!--\n"
			+ "body {margin:10px 10px 10px 10px; background:#FFFFFF; "
			+ "font-size: 11pt; font-family: "
			+ SANSFONT
			+ ";}\n"
			+ "table {text-align: left; border-collapse:collapse;}\n"
			+ "td {font-style: bold; text-align: left; border: thin solid #C0C0C0;"
			+ " font-size: 11pt; padding:5px; font-family: " + MONOFONT
			+ ";}\n"
			+ "h1, h2, h3, h4 {font-style: bold; font-family: "
			+ SANSFONT
			+ ";}\n"
			+ "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; "
			+ "padding:5px;}\n" + "A:* { color: #668592;}\n" + "-->\n"
			+ "</STYLE>";

	/**
	 * Stores the interface components and collects the documents of all tabs,
	 * remembering the one of the selected tab.
	 * 
	 * @param progressbar
	 *            The interface's progress bar
	 * @param progresslabel
	 *            The label showing the progress status
	 * @param results
	 *            The result panel
	 */
	public void init(JTabbedPane tabs, JProgressBar progressbar, JLabel progresslabel, JPanel results) {
		this.progressbar = progressbar;
		this.progresslabel = progresslabel;
		this.results = results;
		this.tabs = tabs;
		// With no tabs, docs and doc stay as they were. With no selection (index -1), doc is not
		// set.
		int cont = tabs.getTabCount();
		int idx = tabs.getSelectedIndex();
		if (cont > 0) {
			PetriDocument[] netsDocs = new PetriDocument[cont];
			/* Populates internal PetriDocument array */
			for (int i = 0; i < cont; i++) {
				// Every tab component must be a PetriDocument, else the cast throws.
				netsDocs[i] = ((PetriDocument) tabs.getComponentAt(i));
				if (idx == i)
					doc = netsDocs[i];
			}
			docs = netsDocs;
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Adds an untitled tab, selects it and makes it the current document. docs must already be set
	 * by init with at least one tab.
	 */
	public void addTab() {
		PetriDocument d = new PetriDocument(tabs);
		tabs.addTab("Untitled", d);
		tabs.setSelectedComponent(d);
		d.setFileName("Untitled");
		PetriDocument tmp[] = new PetriDocument[docs.length + 1];
		for (int i = 0; i < docs.length; i++)
			tmp[i] = docs[i];
		tmp[docs.length] = d;
		docs = tmp;
		doc = docs[docs.length - 1];
	}

	/**
	 * Renders the results once the work is completed.
	 */
	public void updateProgress() {
		// Rendering happens only once progress reaches 100; earlier calls do nothing.
		if (progress >= 100) {
			renderResults();
		}
	}

	/**
	 * Strips the directory and the last extension: "/tmp/net.pnml" gives "net". The name must
	 * contain a dot, else substring gets -1 and throws.
	 */
	protected String basename(String fileName) {
		File f = new File(fileName);
		return f.getName().substring(0, f.getName().lastIndexOf('.'));
	}

	/**
	 * Returns a formatted string that represents a matrix to be used in a script that
	 * can be executed by Matlab or by GNU Octave. This method provides proper formatting
	 * for integer values as well as for floats. A line separator is added at the end of
	 * the string. The matrix is inserted between brackets [].
	 * The resulting string is the the following:
	 * <pre>{@code
	 * matrixName = [
	 * 1 2 3
	 * 5 6 7
	 * ]
	 * 
	 * }</pre>
	 * 
	 * @param matrixName the name of the MATLAB variable (matrix)
	 * @param matrix a java matrix found in package Acme
	 * @param matrixIntegerValues must be true (false) if the matrix contains
	 * only integer (real) values.
	 * @return a string that represents a matrix.
	 */
	protected String matrixToMatlab(String matrixName, Matrix matrix, boolean matrixIntegerValues) {
		// A 2x2 matrix named A yields the lines "A = [", "1 2", "3 4" and "]", each ending in the
		// line separator. With matrixIntegerValues the values are cast to int, dropping fractions
		// toward zero, so 2.7 becomes 2.
		String s = matrixName + " = [" + System.getProperty("line.separator");
		for (int i = 0; i < matrix.getRows(); i++) {
			for (int j = 0; j < matrix.getCols(); j++) {
				if (matrixIntegerValues)
					s += (int) matrix.get(i, j);
				else
					s += matrix.get(i, j);
					
				// Values are space-separated, with no trailing space.
				if (j < matrix.getCols() - 1)
					s += " ";
			}
			s += System.getProperty("line.separator");
		}
		s += "]" + System.getProperty("line.separator");
		return s;
		
	}

	public boolean hasOptions() {
		return true;
	}

	/**
	 * a plugin can define its own method in order to check if a P/T net is valid.
	 * The standard implementation returns a null string if the specified 
	 * parameter net has at least a place, a transition and one or more arcs.  
	 * Override this method if you need
	 * the plugin to perform additional checks against the specified net. 
	 * 
	 * @param net a valid reference to an ordinary P/T Petri Net
	 * @return a null string if "net" is valid.
	 */
	public String isValidNet(PetriNet net) {
		// null means the net is valid; any other return is a message for the user.
		if (net == null)
			return "The net is NULL";
		if (net.getPlaces().length > 0 && net.getTransitions().length > 0 && net.getArcs().length > 0) return null;
		return "Please add at least one place, one transition and one arc to the current net";
	}
	
	public boolean hasResults() {
		return true;
	}

	public String toString() {
		return getName();

	}

	/**
	 * Returns null when the dialog is cancelled or closed.
	 */
	protected File chooseDestinationDir() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showSaveDialog(MainWindow.getMainWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION)
			return chooser.getSelectedFile();
		else
			return null;
	}

	/**
	 * Generates the main index page for the report (index.html) together with
	 * summary.html, main.html, image.html and blank.html. The summary links the
	 * html files of the plugins found in the directory, grouped by category.
	 * 
	 * @param dir
	 * @param withpng
	 */
	protected void generateReportIndex(File dir, boolean withpng) {
		// Nothing is written unless dir is an existing directory.
		if (!dir.isDirectory())
			return;
		Hashtable catNames = new Hashtable();
		Hashtable fileNames = new Hashtable();
		// The generated frame pages are left out; the remaining names are looked up as plugin
		// pages.
		String[] files = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".html") && !name.equals("index.html")
						&& !name.equals("main.html")
						&& !name.equals("summary.html");
			}
		});
		for (int i = 0; i < files.length; i++)
			fileNames.put(files[i], "1");
		Hashtable classes = MainWindow.getMainWindow().getPluginManager()
				.getPlugins();
		Enumeration enumeration = classes.keys();

		// Every category starts with an empty list, so categories without a page can be skipped
		// later.
		while (enumeration.hasMoreElements())
			catNames.put(((Plugin) classes.get(enumeration.nextElement()))
					.getCategory(), "");
		enumeration = classes.keys();
		while (enumeration.hasMoreElements()) {
			Plugin p = (Plugin) classes.get(enumeration.nextElement());
			// The page name is the last segment of the package of the plugin, not its class name:
			// a plugin in package a.b.reach is matched against reach.html.
			String s[] = p.getClass().getPackage().getName().split("\\.");
			String className = s[s.length - 1];
			if (fileNames.containsKey(className + ".html")) {
				String r = p.getCategory();
				String categoryName = (String) catNames.get(r);
				// Lists build up as ",reach,x" with a leading comma; the empty pieces are dropped
				// after the split.
				catNames.put(r, categoryName + "," + className);
			}
		}
		// Writes summary.html, then main.html with image.html and blank.html, then index.html,
		// which frames the others.
		generateSummaryFrame(catNames, dir);
		generateMainFrame(dir, withpng);
		generateIndexFrame(dir);
	}

	/**
	 * Generates main.html, the frameset holding the image frame and the main
	 * frame, and then the files of these frames.
	 * 
	 * @param dir
	 * @param withpng
	 */
	private void generateMainFrame(File dir, boolean withpng) {
		// The top 40% shows the net image. The lower frame is named main and is the target of the
		// summary links.
		String s = "<html>\n<head>\n<title>PeT Report</title>\n</head>\n"
				+ "<frameset rows=\"40%,*\">\n"
				+ "<frame src=\"image.html\" name=\"image\">\n"
				+ "<frame src=\"blank.html\" name=\"main\">\n</frameset>\n</html>";
		File fs = new File(dir.getAbsolutePath() + File.separatorChar
				+ "main.html");
		try {
			// createNewFile does not fail on an existing file, and FileWriter then overwrites it,
			// so an earlier report in the same directory is replaced.
			fs.createNewFile();
		} catch (IOException ioe) {
			System.err.println("Cannot open " + fs.getAbsolutePath()
					+ " for reading.");
			return;
		}
		try {
			/* Open the file. */
			PrintWriter idx = new PrintWriter(new FileWriter(fs.getPath()),
					true);
			idx.println(s);
			idx.close();
		} catch (IOException e) {
			System.err.println("Unable to open file");
		}

		generateImageFrame(dir, withpng);
		generateBlankFrame(dir);
	}

	private void generateBlankFrame(File dir) {
		File fs = new File(dir.getAbsolutePath() + File.separatorChar
				+ "blank.html");
		try {
			fs.createNewFile();
		} catch (IOException ioe) {
			System.err.println("Cannot open " + fs.getAbsolutePath()
					+ " for reading.");
			return;
		}
		try {
			/* Open the file. */
			PrintWriter idx = new PrintWriter(new FileWriter(fs.getPath()),
					true);
			idx.println("<html>\n<body>");
			// The heading uses the file name of the selected document, so doc must be set.
			File f = new File(doc.getFileName());
			idx.println("<h2>Report for net " + f.getName() + "</h2>");
			idx.println("</body>\n</html>");       
			idx.close();
		} catch (IOException e) {
			System.err.println("Unable to open file");
		}
	}

	/**
	 * 
	 * @param catNames
	 * @param dir
	 */
	private void generateSummaryFrame(Hashtable catNames, File dir) {
		/* body of the index file. */
		File fs = new File(dir.getAbsolutePath() + File.separatorChar
				+ "summary.html");
		try {
			fs.createNewFile();
		} catch (IOException ioe) {
			System.err.println("Cannot open " + fs.getAbsolutePath()
					+ " for reading.");
			return;
		}
		try {
				/* Open the file. */
			PrintWriter idx = new PrintWriter(new FileWriter(fs.getPath()),
					true);
			idx.println("<html>\n<body bgcolor=\"#e8e8ff\">");
			idx.println("</ul></ul>");
			for (Enumeration e = catNames.keys(); e.hasMoreElements();) {
				String category = (String) e.nextElement();
				String r2 = (String) catNames.get(category);
				// Categories with no matching page are skipped.
				if (r2.equals(""))
					continue;
				idx.println("<ul><li><b>" + category + "</b></li><ul>");
				String[] splitted = r2.split("\\,");
				for (int i = 0; i < splitted.length; i++) {
					if (!splitted[i].equals(""))
						idx.println("<li><a target=\"main\" href=\""
								+ splitted[i] + ".html\">" + splitted[i]
								+ "</a></li>");
				}
				idx.println("</ul></ul>");
			}
			idx.println("</body>\n</html>");
			/* Close the file */
			idx.close();
		} catch (IOException e) {
			System.err.println("Unable to open file");
		}
	}

	/**
	 * 
	 * @param dir
	 */
	private void generateIndexFrame(File dir) {
		// The summary takes the left 30% as nav, and main.html fills the rest.
		String s = "<html>\n<head>\n<title>PeT Report</title>\n</head>\n"
				+ "<frameset cols=\"30%,*\">\n"
				+ "<frame src=\"summary.html\" name=\"nav\">\n"
				+ "<frame src=\"main.html\" name=\"right\">\n</frameset>\n</html>";
		File fs = new File(dir.getAbsolutePath() + File.separatorChar
				+ "index.html");
		try {
			fs.createNewFile();
		} catch (IOException ioe) {
			System.err.println("Cannot open " + fs.getAbsolutePath()
					+ " for reading.");
			return;
		}
		try {
				/* Open the file. */
			PrintWriter idx = new PrintWriter(new FileWriter(fs.getPath()),
					true);
			idx.println(s);
			/* Close the file. */
			idx.close();
		} catch (IOException e) {
			System.err.println("Unable to open file");
		}
	}

	/**
	 * 
	 * @param dir
	 * @param withpng
	 */
	private void generateImageFrame(File dir, boolean withpng) {
		File fs = new File(dir.getAbsolutePath() + File.separatorChar
				+ "image.html");
		try {
			fs.createNewFile();
		} catch (IOException ioe) {
			System.err.println("Cannot open " + fs.getAbsolutePath()
					+ " for reading.");
			return;
		}
		try {
			// net.png is written only when withpng is true, but image.html always links it.
			if (withpng) {
				doc.exportToPNG(dir.getAbsolutePath() + File.separatorChar
						+ "net.png");
			}
			/* Open the file. */
			PrintWriter idx = new PrintWriter(new FileWriter(fs.getPath()),
					true);
			idx.println("<html>\n<body>");
			/* Inject net image */
			idx.println("<img src=\"net.png\">");
			idx.println("</body>\n</html>");
			/* Close the file */
			idx.close();
		} catch (IOException e) {
			System.err.println("Unable to open file");
		}
	}

}
