/*
 * Computes the coverability tree of the open Petri net and shows it two ways: as a drawn graph,
 * and as HTML tables of reached, dead and non-finite markings. It can also export the result to
 * Matlab, PNG and an HTML report. The plugin registers itself in the plugin registry when the
 * class loads. run() stores the tree, and renderResults() must come after it, since it reads that
 * tree and creates the graph, model and html fields that the export methods reuse. Rendering walks
 * the tree in pre-order, adds one ellipse vertex per marking with an edge from its parent labelled
 * by the firing transition, lays the graph out top-down and shifts it into positive coordinates.
 */
package org.welletor.pet.plugins.plugins.CoverabilityTree;

import Acme.JPM.Encoders.GifEncoder;

import com.eteks.filter.Web216ColorsFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.layout.JGraphLayoutAlgorithm;
import org.jgraph.layout.MoenLayoutAlgorithm;
import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.gui.PetFileFilter;
import org.welletor.pet.jgraph.JGraphAddons;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.plugins.AbstractPlugin;
import org.welletor.pet.plugins.PluginManager;
import org.welletor.pet.plugins.common.CoverabilityTree;
import org.welletor.pet.plugins.common.ExtendedNetMarking;

public class CoverabilityTreePlugin extends AbstractPlugin {
	
	static{
		// Registers one instance under this key as soon as the class is loaded.
		PluginManager.plugins.put("CoverabilityTree", new CoverabilityTreePlugin());
	}

	/**
	 * Tree built by run(); it is null until then, so renderResults and exportResults depend on run
	 * having finished.
	 */
	private DefaultTreeModel tree;
	private DefaultGraphModel model;
	private ReachabilityGraph graph;
	/**
	 * Attribute maps keyed by cell, accumulated for every vertex and edge added during one render
	 * and passed whole to each insert call.
	 */
	private Map attributes;
	/**
	 * Last rendered HTML report, reused by exportHtml, which adds the graph image after the body
	 * tag.
	 */
	private String html;
	/**
	 * Nearly black border colour for non-finite markings; EllipseRenderer compares against it with
	 * equals to choose the selection stroke, so it must stay distinct from Color.BLACK.
	 */
	public static final Color NLCOLOR = new Color(0x01, 0x01, 0x01);

	@Override
	public String getCategory() {
		return "Behavioural Analysis";
	}

	@Override
	public String getDescription() {
		return "Calculates and displays the Coverability Tree of the current net";
	}

	@Override
	public String getName() {
		return "Coverability / Reachability Tree";
	}
	
	@Override
	public String getInfo() {
		return ""
		   +"<h4>Purpose</h4>\n"
		   +"<p>This plugin displays the Coverability Tree of the current net</p>\n"
		   +"<h4>Usage and options</h4>\n"
		   +"<p>No options available</p>\n"
		   +"<h4>Authors and License</h4>"
		   +"<p>Jane Roe <author@mail.example>, GNU GPL License.</p>"
		   ;
	}

	@Override
	public boolean hasOptions() {
		return false;
	}

	public void renderOptions(JPanel panel) {
		panel.setLayout(new BorderLayout());
		JLabel label = new JLabel("This plugin has no options");
		panel.add(label);
	}
	
	/**
	 * Rebuilds the whole result view from the current tree, starting each call from a new empty
	 * model and graph.
	 */
	public void renderResults(){
		results.removeAll();
		results.setLayout(new BorderLayout());
		
		boolean deadmarks = false;
		boolean nonliveunbounded = false;

		attributes = new Hashtable();
		
		model = new DefaultGraphModel();
		graph = new ReachabilityGraph(model);
		
		graph.setAntiAliased(true);
		graph.setMoveable(true);
	    graph.setEditable(false);
	    graph.setSizeable(false);
	    graph.setDoubleBuffered(true);
	    
	    GraphPanel gp = new GraphPanel();
	    gp.addGraph(graph);
	    
	    // Get All nodes
	    TreeNode root = (TreeNode) tree.getRoot();
	    Vector<ExtendedNetMarking> markings = new Vector<ExtendedNetMarking>();
	    // Pre-order traversal puts every parent before its children, which graphAddMarking relies
	    // on to find the parent's vertex when it draws the incoming edge.
	    visitAllNodes(root, markings);
	    
	    for (int i=0; i<markings.size();  i++){
	    	ExtendedNetMarking node = markings.elementAt(i);
		    graphAddMarking(node);
	    }

	    // Tree layout with the root at the top; adjustlayoutWoes then moves any cells left at
	    // negative coordinates.
	    MoenLayoutAlgorithm layout = new MoenLayoutAlgorithm();
		layout.setLayoutOrientation(SwingConstants.NORTH);
		JGraphLayoutAlgorithm.applyLayout(graph, graph.getRoots(), layout);

		adjustlayoutWoes();
	    graph.clearSelection();
	    
	    String dead = "";
	    String nonlive = "";
	    // m collects the place-name header cells once and serves as the header of all three
	    // tables.
	    String m = "";
	    
	    html = "<html><head>\n";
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
		html += "<h3>Reached Markings</h3>\n";
		Place[] places = doc.getNet().getPlaces();
		
		html += "<table>\n<tr>\n  <th>M\\P</th>\n";
		for (int i=0 ; i<places.length ; i++)
			m += "  <th>" + places[i].getName() + "</th>\n";
		html += m;
		html += "</tr>\n";

		
	    for (int i=0; i<markings.size();  i++){
	    	ExtendedNetMarking node = markings.elementAt(i);
	    	// A node with no children counts as dead. Nodes labelled old are drawn in the graph
	    	// but left out of all three tables.
	    	if (node.getChildCount()==0 && !node.getLabel().equals("old")){
	    		deadmarks = true;
	    		dead += "<tr><th>"+node.getName()+"</th\n>" + node.toHtml() + "</tr>\n";
	    	}
	    	if (node.isNonFinite() && !node.getLabel().equals("old")){
	    		nonliveunbounded = true;
	    		nonlive += "<tr><th>"+node.getName()+"</th>\n" + node.toHtml() + "</tr>\n";
	    	}
	    	if(!node.getLabel().equals("old"))
	    		html += "<tr><th>"+node.getName()+"</th>\n" + node.toHtml() + "</tr>\n";
	    }
		html += "</table>\n";
	    
	    if(deadmarks){
	    	html += "<h3>Dead Markings</h3>\n";
			html += "<table>\n<tr>\n  <th>M\\P</th>\n";
			html += m;
			html += dead;
			html += "</table>\n";
	    }
	    
	    if(nonliveunbounded){
	    	html += "<h3>Non-Finite Markings</h3>\n";
			html += "<table>\n<tr>\n  <th>M\\P</th>\n";
			html += m;
			html += nonlive;
			html += "</table>\n";
	    }
	    
	    gp.setHtml(html);
	    results.add(gp);
		// Each render creates a new graph, so the click handler is attached to that graph here.
		this.addListener();
	}
	
	/**
	 * Finds the smallest x and y over all root cells, starting from 0 so that only negative values
	 * count. If either is negative, it shifts every cell so the minimum lands at 10. For example,
	 * min_x = -30 moves a cell at x = -30 to 10 and one at x = 50 to 90, while min_y = 0 still
	 * adds 10 to every y. Cells without bounds are skipped.
	 */
	private void adjustlayoutWoes(){
		// Check if any cell is on negative axis
		int min_x=0;
		int min_y=0;
		Object[] markings = graph.getRoots();
		for (int i=0; i<markings.length; i++){
		    DefaultGraphCell cell = (DefaultGraphCell) markings[i];
		    Rectangle2D bounds = GraphConstants.getBounds(cell.getAttributes());
		    if (bounds != null){
			    Rectangle r = bounds.getBounds();
			    if (r.x < min_x) min_x = r.x;
			    if (r.y < min_y) min_y = r.y;
		    }
		}
		if(min_x<0 || min_y<0)
			for (int i=0; i<markings.length; i++){
			    DefaultGraphCell cell = (DefaultGraphCell) markings[i];
			    Map cellAttr = cell.getAttributes();
			    Rectangle2D bounds = GraphConstants.getBounds(cellAttr);
			    
			    if (bounds != null){
				    Rectangle r = (Rectangle) bounds.getBounds().clone();
				    r.x = r.x-min_x+10;
				    r.y = r.y-min_y+10;
				    GraphConstants.setBounds(cellAttr, r);
				    // The new bounds are applied through the layout cache edit, one cell per call.
				    Map nested = new Hashtable();
				    nested.put(cell, cellAttr);
				    graph.getGraphLayoutCache().edit(nested, null, null, null);
			    }
			}

	}
	
	/**
	 * Asks for a .m file and writes the markings not labelled old as Matlab matrices named
	 * ReachableMarkings and, when present, DeadMarkings and NonFiniteMarkings. Dead and non-finite
	 * rows use the same rules as renderResults, and each row is the marking name followed by
	 * toMatlab(). The current graph is then saved as a PNG next to the file.
	 */
	public void exportResults(){
		
		Vector markings = new Vector();
	    visitAllNodes((TreeNode) this.tree.getRoot(), markings);
	    
	    boolean deadmarks = false;
	    boolean nonliveunbounded = false;
	    
	    JFileChooser fc = new JFileChooser();
	    fc.setFileFilter(new PetFileFilter("m", "Matlab Files"));
	    MainWindow mainWindow = MainWindow.getMainWindow();
	    if(fc.showSaveDialog(mainWindow) == JFileChooser.APPROVE_OPTION) {
	    	// Append extension if needed
	    	String filename = fc.getSelectedFile().getAbsolutePath();
	    	// The extension test ignores case, so net.M is kept as it is and a name such as net
	    	// becomes net.m.
	    	if(!filename.toLowerCase().endsWith(".m"))
	    		filename += ".m";

	    	File f = new File(filename);
			try {
				f.createNewFile();
			} catch (IOException e) {
				System.err.println("Cannot open "+f.getAbsolutePath()+" for reading.");
			}
	    	
		    String nonliveunboundedmarks="";
			String deadmarkings = "";
		    String output = "";
		    
		    String m = "ReachableMarkings = ["+ System.getProperty("line.separator");
		    
		    
		    for (int i=0; i<markings.size();  i++){
		    	ExtendedNetMarking node = (ExtendedNetMarking) markings.elementAt(i);
		    	if (node.getChildCount()==0 && !node.getLabel().equals("old")){
		    		deadmarks = true;
		    		deadmarkings += node.getName() + " " + node.toMatlab() + System.getProperty("line.separator");
		    	}
		    	if (node.isNonFinite() && !node.getLabel().equals("old")){
		    		nonliveunbounded = true;
		    		nonliveunboundedmarks += node.getName() + " " + node.toMatlab() + System.getProperty("line.separator");
		    	}
		    	if(!node.getLabel().equals("old"))
		    		m += node.getName() + " " + node.toMatlab() + System.getProperty("line.separator");
		    }
		    
		    m += "]"+ System.getProperty("line.separator");
		    output += m;
		    
		    if(deadmarks)
		    	output += System.getProperty("line.separator") 
		    			 + "DeadMarkings = ["+ System.getProperty("line.separator") 
		    			 + deadmarkings 
		    			 + "]" + System.getProperty("line.separator"); 
		    
		    if(nonliveunbounded)
		    	output += System.getProperty("line.separator") 
    			 	   + "NonFiniteMarkings = ["+ System.getProperty("line.separator") 
    			 	   + nonliveunboundedmarks 
    			 	   + "]" + System.getProperty("line.separator"); 
		    
		    PrintWriter out;
			try {
				out = new PrintWriter(new FileWriter(f.getPath()), true);
			    out.println(output);
			    out.close();
			} catch (IOException e) {
				System.err.println("Unable to open file");
			}

			// Export Png
			String path = filename.substring(0, filename.length()-2) + ".png";
		    try {
		    	// The image is written only when the graph has at least one root cell.
		    	if (graph.getModel().getRootCount() > 0){
		    	    graph.clearSelection();
		    	    ImageIO.write(JGraphAddons.toImage(graph), "png", new File(path));
		    	}
		    }catch(IOException e){
		    	System.err.println(e) ;
		    } 
	    }
	}
	
	/**
	 * Encodes the image as GIF bytes. If the first encoding throws IOException, it encodes again
	 * after passing the pixels through Web216ColorsFilter; a failure of that second attempt
	 * propagates to the caller.
	 */
	private static byte[] convertToGif(Image img) throws IOException {

        ByteArrayOutputStream bytes;
        img.getGraphics();

        try {
            bytes = new ByteArrayOutputStream();
            GifEncoder encoder = new GifEncoder(img, bytes);
            encoder.encode();
        } catch (IOException e) {
            ImageProducer prod = new FilteredImageSource(img.getSource(), new Web216ColorsFilter());

            bytes = new ByteArrayOutputStream();
            GifEncoder encoder = new GifEncoder(prod, bytes);
            encoder.encode();

        }

        return bytes.toByteArray();
    }

	@Override
	public void stop() {
		this.doc.getNet().setShowUpdate(true);
	}
	
	/**
	 * Builds the tree synchronously, then sets the inherited progress and status fields and
	 * reports them through updateProgress.
	 */
	public void run(){
    	this.tree = new CoverabilityTree(this.doc.getNet()).getTree();
        progress = 100;
        status = "Done";
        updateProgress();
	}
	
	/**
	 * A single click on a marking vertex sets the open net to that node's Petri net marking.
	 * Clicks on edges, on empty space or on vertices without a user object change nothing.
	 */
	private void addListener(){
		
		graph.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				if (e.getClickCount()==1){
					int x = e.getX(), y = e.getY();
					Object cell = graph.getFirstCellForLocation(x,y);
					if(cell instanceof EllipseCell){
						Object o = ((EllipseCell) cell).getUserObject();
						if(o!=null){
							ExtendedNetMarking nm = (ExtendedNetMarking) o;
							CoverabilityTreePlugin.this.doc.getNet().setNetMarking(nm.getPetriNetMarking());
						}
					}
				}
			}
		});
	}
	
	/**
	 * Depth-first walk that appends each node to the caller's vector before its children; leaves
	 * end the recursion because they have no children to enumerate.
	 */
	private void visitAllNodes(TreeNode node, Vector markings) {
		markings.add(node);
	    if (node.getChildCount() >= 0) {
	      for (Enumeration e=node.children(); e.hasMoreElements(); ) {
	        TreeNode n = (TreeNode)e.nextElement();
	        visitAllNodes(n, markings);
	      }
	    }
	}

	/**
	 * Adds one vertex for the marking and, unless the node is the tree root, an arrow edge from
	 * the parent's vertex; every cell's attributes also go into the shared attributes map.
	 */
	private void graphAddMarking(ExtendedNetMarking node){
		EllipseCell vertex1 = new EllipseCell(node);
	    Map vertexAttrib = new AttributeMap();
	    attributes.put(vertex1, vertexAttrib);
	    // Every vertex starts as a 40x40 box at (10,10) until the layout assigns real positions.
	    // The height of 40 matches the fixed height EllipseView assumes when placing edge end
	    // points.
	    GraphConstants.setBounds(vertexAttrib, new Rectangle(10,10,40,40));
	    GraphConstants.setBorderColor(vertexAttrib, Color.BLACK);
	    if (node.isNonFinite()){
	    	GraphConstants.setBorderColor(vertexAttrib, CoverabilityTreePlugin.NLCOLOR);
	    	GraphConstants.setDashPattern(vertexAttrib, new float[] {1, 2, 3, 2});
	    }
	    // Later style rules override earlier ones: an old non-finite node keeps the dash pattern
	    // but gets a light gray border instead of NLCOLOR.
	    if(node.getLabel().equals("old")){
	    	GraphConstants.setBorderColor(vertexAttrib, Color.LIGHT_GRAY);
	    }
	    if(node.getLabel().equals("dead")){
	    	GraphConstants.setBackground(vertexAttrib, Color.LIGHT_GRAY);
	    	GraphConstants.setOpaque(vertexAttrib, true);
	    }
	    // The port must be the vertex's first child, because edges to this vertex's children take
	    // p.getFirstChild() as their start point.
	    DefaultPort port1 = new DefaultPort();
	    vertex1.add(port1);	    

		Object[] insert = new Object[]{vertex1};
	    graph.getGraphLayoutCache().insert(insert, attributes, null, null, null);
		
		// The parent's vertex already exists because of the pre-order walk; the root has no parent
		// and gets no edge.
		ExtendedNetMarking parentNode = (ExtendedNetMarking) node.getParent();
		if(parentNode!=null){
			EllipseCell p = (EllipseCell)GraphGetBaseCell(parentNode);
			DefaultPort port0 = (DefaultPort) p.getFirstChild();
		    DefaultEdge edge = new DefaultEdge();
		    Map edgeAttrib = new AttributeMap();
		    GraphConstants.setMoveable(edgeAttrib, false);
		    GraphConstants.setBendable(edgeAttrib, false);
		    GraphConstants.setDisconnectable(edgeAttrib, false);
		    GraphConstants.setConnectable(edgeAttrib, false);
		    attributes.put(edge, edgeAttrib);
		    
		    int arrow = GraphConstants.ARROW_TECHNICAL;
		    // The edge label is the transition that leads from the parent marking to this one.
		    GraphConstants.setValue(edgeAttrib, node.getTransition());
		    GraphConstants.setLineEnd(edgeAttrib, arrow);
		    GraphConstants.setEndFill(edgeAttrib, true);		
		    
		    ConnectionSet cs = new ConnectionSet(edge, port0, port1);
			Object[] insert2 = new Object[]{edge};
		    graph.getGraphLayoutCache().insert(insert2, attributes, cs, null, null);
		}
	}
	
	/**
	 * Scans all roots in order and returns the first cell whose user object equals the given
	 * marking, so the match depends on ExtendedNetMarking.equals. It returns null for an empty
	 * model or when nothing matches.
	 */
	private DefaultGraphCell GraphGetBaseCell(ExtendedNetMarking node){
		if (this.model.getRootCount() <= 0) return null;
		Object roots[] = graph.getRoots();
		for (int i=0; i<roots.length; i++){
		    DefaultGraphCell cell = (DefaultGraphCell) roots[i];
		    if (cell.getUserObject().equals(node))
		    	return cell;
		}
		return null;
	}

	@Override
	public void exportHtml() {
		File dir = this.chooseDestinationDir();
    	if(dir!=null){
    		if(!createHtmlImage(dir))
    			return;
    		
    		String html = this.html.replace("<body>", "<body>\n <p><p><img src=\"images/CoverabilityTree.png\"></p>");
			File fOut = new File(dir.getAbsolutePath() + File.separatorChar + "CoverabilityTree.html");
			try {
				fOut.createNewFile();
			} catch (IOException e) {
				System.err.println("Cannot open "+fOut.getAbsolutePath()+" for reading.");
				return;
			}
			try {
				PrintWriter out = new PrintWriter(new FileWriter(fOut.getPath()), true);
				out.println(html);
				out.close();
			} catch (IOException e) {
				System.err.println("Unable to open file");
				return;
			}
    		generateReportIndex(dir, true);
    	}
	}
	
	private boolean createHtmlImage(File dir){
		if (dir == null) 
			return false;
		
		// mkdir's result is ignored, so an existing images folder is simply reused.
		File newdir = new File(dir.getAbsolutePath() + File.separatorChar + "images");
		newdir.mkdir();

		return exportGraphImage(newdir.getAbsolutePath() + File.separatorChar + "CoverabilityTree.png");
	}
	
	/**
	 * Returns false instead of throwing when the write fails, so createHtmlImage and exportHtml
	 * can abort.
	 */
	private boolean exportGraphImage(String filename){
	    try {
	    	ImageIO.write(JGraphAddons.toImage(graph), "png", new File(filename));
	    	return true;
	    }catch(IOException e){
	    	System.err.println(e) ;
	    	return false;
	    } 
	}
	
}
