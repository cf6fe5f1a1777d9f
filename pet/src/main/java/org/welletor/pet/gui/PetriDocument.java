/*
 * Holds one Petri net editor tab and moves its net between the screen, PNML-style XML files, image
 * exports and simulation runs. The constructor builds the PetriNet graph, wraps it in a scroll
 * pane and registers this panel as model, selection and key listener. Model events set the shared
 * modified flag, so loading and saving reset it last. Loading reads each child of a single net
 * element into places, transitions, arcs, comments, labels and areas, wiring arcs through an id
 * table. Saving writes the same element kinds back with generated ids, and the simulation methods
 * swap the marquee handler and drive firing, by hand or through a Swing Timer.
 */
package org.welletor.pet.gui;

import Acme.JPM.Encoders.GifEncoder;

import com.eteks.filter.Web216ColorsFilter;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphUndoManager;
import org.jibble.epsgraphics.EpsGraphics2D;
import org.welletor.pet.jgraph.JGraphAddons;
import org.welletor.pet.jgraph.PetGraphModel;
import org.welletor.pet.jgraph.PetMarqueeHandler;
import org.welletor.pet.jgraph.PetSimulationMarqueeHandler;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.Area;
import org.welletor.pet.petrinet.Comment;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Swing panel shown as one tab; it listens to its own net's model, selection and keys, and owns
 * that net's undo history and simulation timer.
 */
public class PetriDocument extends JPanel implements GraphModelListener,
		GraphSelectionListener, KeyListener {
	private static final long serialVersionUID = -5912055357143344033L;

	private PetriNet net;

	/**
	 * Set by graphChanged on any model event; cleared after a successful load or save and through
	 * setChanged.
	 */
	private boolean modified = false;

	/**
	 * Empty until a load or save succeeds; then it holds the path last used.
	 */
	private String fileName;

	/**
	 * Written into each saved file as an XML comment right under the pnml root.
	 */
	public static final String GENERATOR = "generator: PeT";

	/**
	 * True only while an automatic simulation's timer is firing; manual simulation leaves it
	 * false.
	 */
	private boolean simulating = false;

	private String generator = "";

	// Timer used to obtain interactive simulations
	Timer timer;

	/**
	 * Receives every undoable edit from the net's model, because the constructor registers it as
	 * listener; undo and redo replay those edits against the layout cache.
	 */
	protected GraphUndoManager undoManager = new GraphUndoManager() {

		private static final long serialVersionUID = -447559183061128354L;

		public void undoableEditHappened(UndoableEditEvent e) {
			super.undoableEditHappened(e);
		}
	};

	/**
	 * Ports are hidden and grid snapping is on, so cells are drawn and linked through their own
	 * bounds. The 3000 by 3000 minimum size keeps the scroll area large; the export methods shrink
	 * it to 100 by 100 and put it back afterwards.
	 */
	public PetriDocument(JTabbedPane tabbedPane) {
		super();
		fileName = "";
		// create a net
		PetGraphModel model = new PetGraphModel();
		net = new PetriNet(model);
		net.setMarqueeHandler(new PetMarqueeHandler(net));
		net.setEditable(true);
		net.setMoveable(true);
		net.setGridEnabled(true);
		net.setGridVisible(true);
		net.setGridMode(JGraph.LINE_GRID_MODE);
		net.setGridColor(PetriNet.GRIDCOLOR);
		net.setGridSize(15);
		net.setDoubleBuffered(true);
		net.setAntiAliased(true);
		net.setPortsVisible(false);
		net.setTolerance(2);
		net.setMinimumSize(new Dimension(3000, 3000));
		// Registering this panel makes every model change, including those made while loading,
		// mark the document as modified.
		net.getModel().addGraphModelListener(this);
		net.addKeyListener(this);
		net.getModel().addUndoableEditListener(this.undoManager);
		net.getSelectionModel().addGraphSelectionListener(this);
		net.setHighlightColor(new Color(0, 0, 204));
		net.setHandleSize(3);
		net.setHandleColor(new Color(0, 0, 204));
		net.getGraphLayoutCache().setAutoSizeOnValueChange(false);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(net);

		this.setLayout(new java.awt.BorderLayout());
		add(scrollPane);
		tabbedPane.add(this);
	}

	public boolean hasChanged() {
		return modified;
	}

	public PetriNet getNet() {
		return net;
	}

	/** GraphModelListener interface implementation */
	public void graphChanged(GraphModelEvent event) {
		// Fires for each insert, remove or attribute change, so one drag or one loaded cell is
		// enough to mark the document as changed.
		this.modified = true;
	}

	public void setChanged(boolean val) {
		this.modified = val;
	}

	/**
	 * Parses fName into a DOM tree and rebuilds the net from its single net element; it returns
	 * false on a parser, file or content error. A file with no net element returns true straight
	 * away, before the modified flag, undo history and file name are touched. A file with more
	 * than one net element returns false without loading anything.
	 */
	public boolean loadFromFile(String fName) {
		// create a DOM parser factory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities or DTDs
		try {
			// setFeature throws ParserConfigurationException when the parser does not know a
			// feature; the catch below ignores that, so parsing continues with the parser's own
			// defaults.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
		} catch (ParserConfigurationException e) {
			// features not supported by this parser
		}

		// a new parser
		DocumentBuilder parser = null;
		try {
			parser = factory.newDocumentBuilder();// create the parser
		} catch (ParserConfigurationException e) {
			System.err.println("Parser Error");
			return false;
		}

		// parse a XML stream
		Document xml = null;

		try {
			xml = parser.parse(fName);// parsing
		} catch (SAXException e) {
			System.err.println("Parser Error");
			return false;
		} catch (IOException e) {
			System.err.println("File Error");
			return false;
		}

		// getElementsByTagName searches every descendant of the root, so a net nested at any depth
		// still counts toward the one-net limit.
		try {
			// Get the Net
			NodeList nets = xml.getDocumentElement().getElementsByTagName("net");

			// No net to load
			if (nets.getLength() == 0)
				return true;

			// multiple nets in the PNML file
			else if (nets.getLength() > 1)
				return false;

			// loading nodes
			Node temp = nets.item(0);

			// net's (arcs, places and transitions) attribute exctraction
			loadComponents(temp);

		} catch (Throwable t) {
			System.err.println(t);
			return false;
		}
		// Adding the loaded cells has already fired graphChanged, so the flag is cleared only
		// after loading.
		this.modified = false;
		// Dropped so that undo cannot take the freshly loaded cells back out of the net.
		undoManager.discardAllEdits();
		// Makes the loaded token counts the marking that resetSimulation later restores.
		this.net.setInitialMarking(this.net.getNetMarking());
		setFileName(fName);
		return true;
	}

	/**
	 * Walks the net element's children in document order and creates one cell for each known
	 * element name, ignoring the rest. Each created cell is stored in a table under its id
	 * attribute. An arc's source and target ids are looked up in that table, so the cells they
	 * name must appear earlier in the file than the arc; saveComponents writes places and
	 * transitions before arcs for this reason.
	 */
	protected void loadComponents(Node n) throws IOException {
		NodeList components = n.getChildNodes();

		Hashtable table = new Hashtable();

		int index = components.getLength();

		for (int i = 0; i < index; i++) {

			Node component = components.item(i);
			String name = component.getNodeName();
			// import components
			Object o = null;
			if (name.equals("place"))
				o = addPlace(component);
			else if (name.equals("transition"))
				o = addTransition(component);
			else if (name.equals("arc"))
				o = addArc(component);
			else if (name.equals("comment"))
				o = addComment(component);
			else if (name.equals("labels"))
				o = addLabel(component);
			else if (name.equals("area"))
				o = addArea(component);
			else if (name.equals("name"))
				o = null;

			// attribute
			if (o != null && component.hasAttributes()) {
				// Only cells that were created, and whose element has attributes, are registered
				// or linked; a name element yields null and is skipped here.
				NamedNodeMap Attributes = component.getAttributes();

				if (Attributes.getNamedItem("id") != null)
					table.put(Attributes.getNamedItem("id").getNodeValue(), o);

				// The cast to Arc relies on only arc elements carrying a source attribute; a
				// target is applied only when a source is present too.
				if (Attributes.getNamedItem("source") != null) {
					DefaultGraphCell source = (DefaultGraphCell) table
							.get(Attributes.getNamedItem("source")
									.getNodeValue());
					if (Attributes.getNamedItem("target") != null) {
						DefaultGraphCell target = (DefaultGraphCell) table
								.get(Attributes.getNamedItem("target")
										.getNodeValue());
						((Arc) o).setFromTo(source, target);
					}
				}
			}
		}

	}

	/**
	 * Returns the text of the first value child of n. If that value element is empty, or there is
	 * no value child, it throws IOException, and loadFromFile turns that into a false result.
	 */
	private static String readValue(Node n) throws IOException {
		if (!n.hasChildNodes())
			throw new IOException(
					"Invalid PNML syntax for <value> tag.");
		NodeList items = n.getChildNodes();
		int nn = items.getLength();
		for (int i = 0; i < nn; i++) {
			Node node = items.item(i);
			String nodeName = node.getNodeName();

			// Only the first value child counts; the loop stops there whether or not it has text.
			if (nodeName.equals("value")) {
				if (node.hasChildNodes())
					return node.getChildNodes().item(0).getNodeValue();
				else
					break;
			}
		}
		throw new IOException(
				"Invalid PNML syntax for <value> tag.");
	}

	/**
	 * Reads the first child's node value directly, so a text element in this format holds its text
	 * without a nested value element.
	 */
	private static String readText(Node n) throws IOException {
		if (!n.hasChildNodes()) {
			throw new IOException(
					"Invalid PNML syntax for <text> tag.");
		}
		return n.getChildNodes().item(0).getNodeValue();
	}

	/**
	 * Returns the width and height attributes of the first size child, or the given defaults when
	 * there is none; an element with no children at all throws instead.
	 */
	public static Dimension readDimension(Node n, int defWidth, int defHeight)
			throws IOException {
		if (!n.hasChildNodes())
			throw new IOException(
					"Invalid PNML syntax for <graphics> tag.");

		NodeList items = n.getChildNodes();
		int nn = items.getLength();
		for (int i = 0; i < nn; i++) {
			Node node = items.item(i);
			String nodeName = node.getNodeName();
			if (nodeName.equals("size")) {

				NamedNodeMap attributes = node.getAttributes();

				int width = strToInt(attributes.getNamedItem("width")
						.getNodeValue());
				int height = strToInt(attributes.getNamedItem("height")
						.getNodeValue());
				return new Dimension(width, height);
			}
		}
		return new Dimension(defWidth, defHeight);
	}

	/**
	 * Collects every position child as a point in document order. It returns null when n has no
	 * children and an empty array when none of the children is a position.
	 */
	public static Point[] readPoints(Node n) throws IOException {

		if (!n.hasChildNodes()) {
			return null;
		}

		NodeList items = n.getChildNodes();
		int nn = items.getLength();

		Vector v = new Vector();
		for (int i = 0; i < nn; i++) {
			Node node = items.item(i);
			String nodeName = node.getNodeName();

			if (nodeName.equals("position")) {

				NamedNodeMap attributes = node.getAttributes();

				int x = strToInt(attributes.getNamedItem("x").getNodeValue());
				int y = strToInt(attributes.getNamedItem("y").getNodeValue());
				v.add(new Point(x, y));
			}
		}
		// The Vector keeps document order, so the points come out in the order the file lists
		// them.
		Point[] points = new Point[v.size()];
		v.toArray(points);
		return points;
	}

	/**
	 * The value is cut toward zero, so "12.7" gives 12 and "-3.5" gives -3; a missing attribute
	 * fails before this, when getNodeValue is called on null.
	 */
	private static int strToInt(String str) {
		// parsed as double so that values such as "12.0" are accepted
		return (int) Double.parseDouble(str);
	}

	/**
	 * Looks for graphics/offset under n and returns it as a point; every path that finds no offset
	 * returns null rather than throwing. A graphics child without an offset lets the search go on
	 * to later siblings.
	 */
	public static Point readOffset(Node n) throws IOException {
		
		if (!n.hasChildNodes())
			return null;
		
		NodeList items = n.getChildNodes();
		int nn = items.getLength();
		for (int i = 0; i < nn; i++) {
			Node node = items.item(i);
			String nodeName = node.getNodeName();

			// Only graphics children are searched, so an offset placed directly under n is not
			// found.
			if (nodeName.equals("graphics")) {
				
				if (!node.hasChildNodes())
					return null;

				NodeList children = node.getChildNodes();
				int nc = children.getLength();
				
				for (int ci = 0; ci < nc; ci++) {
					Node child = children.item(ci);
					String childName = child.getNodeName();

					if (childName.equals("offset")) {
						int x = 0;
						int y = 0;
						NamedNodeMap attributes = child.getAttributes();

						x = strToInt(attributes.getNamedItem("x")
								.getNodeValue());
						y = strToInt(attributes.getNamedItem("y")
								.getNodeValue());
						return new Point(x, y);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first position child of a graphics element; with no position child it throws,
	 * which aborts the whole load.
	 */
	public Point readPosition(Node n) throws IOException {

		int x = 0;
		int y = 0;


		NodeList items = n.getChildNodes();
		int nn = items.getLength();
		for (int i = 0; i < nn; i++) {
			Node node = items.item(i);
			String nodeName = node.getNodeName();

			if (nodeName.equals("position")) {

				NamedNodeMap attributes = node.getAttributes();

				x = strToInt(attributes.getNamedItem("x").getNodeValue());
				y = strToInt(attributes.getNamedItem("y").getNodeValue());
				return new Point(x, y);
			}
		}
		throw new IOException("3 Invalid PNML syntax for <graphics> tag.");
	}

	/**
	 * Creates an empty place first and fills it from each child element, so a later child
	 * overrides an earlier one of the same kind. Whitespace text nodes are skipped, and unknown
	 * children are ignored.
	 */
	public Place addPlace(Node n) throws IOException {

		Place place = net.addPlace("");
		String name = "";

		if (n.hasChildNodes()) {
			NodeList items = n.getChildNodes();
			int nn = items.getLength();
			for (int i = 0; i < nn; i++) {
				Node node = items.item(i);
				String nodeName = node.getNodeName();
				if (nodeName.equals("#text"))
					continue;

				else if (nodeName.equals("name")) {
					name = readValue(node);
					place.setName(name);
					Point offset = readOffset(node);
					if (offset != null)
						place.setOffset(offset);
				} else if (nodeName.equals("initialMarking")) {
					int tokens = Integer.parseInt(readValue(node));
					place.setTokens(tokens);
				} else if (nodeName.equals("graphics")) {
					// The position becomes the top-left corner of the place.
					Point location = readPosition(node);
					// adjust dimension to net dimension (width = height = 31)
					readDimension(node, 31, 31);
					// The place is always made 31 by 31, whatever size the file gives.
					place.setBound(new Rectangle(location.x, location.y,
							31, 31));
				} else if (nodeName.equals("toolspecific")) {
					Map tool = readToolSpecific(node);
					for (Object o : tool.keySet()) {
						place.setAttribute(o.toString(), tool.get(o));
					}
				}
			}
		}
		return place;
	}

	/**
	 * Filled the same way as addPlace; the orientation stays at 90 unless an orientation element
	 * is read.
	 */
	public Transition addTransition(Node n) throws IOException {

		Transition transition = net.addTransition("");
		String name = "";
		int orientation = 90;

		if (n.hasChildNodes()) {
			NodeList items = n.getChildNodes();
			int nn = items.getLength();
			for (int i = 0; i < nn; i++) {
				Node node = items.item(i);
				String nodeName = node.getNodeName();
				if (nodeName.equals("#text"))
					continue;

				else if (nodeName.equals("orientation")) {
					orientation = Integer.parseInt(readValue(node));
					transition.setOrientation(orientation);
				}

				else if (nodeName.equals("name")) {
					name = readValue(node);
					transition.setName(name);
					Point offset = readOffset(node);
					if (offset != null)
						transition.setOffset(offset);
				} else if (nodeName.equals("graphics")) {
					// The vertical shift here mirrors createNode(Transition), which subtracts 10
					// again when saving.
					Point location = readPosition(node);
					// adjust location for net representation
					readDimension(node, 31, 11);
					// Example: a file position of (40, 50) gives bounds (40, 60, 31, 11); saving
					// with orientation 90 writes y = 60 - 10 = 50, so the round trip keeps the
					// file value.
					transition.setBound(new Rectangle(location.x, location.y
							+ 10, 31, 11));
				} else if (nodeName.equals("toolspecific")) {
					Map tool = readToolSpecific(node);
					for (Object o : tool.keySet()) {
						transition.setAttribute(o.toString(), tool.get(o));
					}
				}
			}
		}
		return transition;
	}

	/**
	 * Creates an unlinked arc with weight 1 and no Bezier, then applies inscription, graphics,
	 * arcpath and toolspecific children. Source and target are set later, by loadComponents.
	 */
	public Arc addArc(Node n) throws IOException {
		int weight = 1;

		Arc arc = net.addArc((Place) null, (Transition) null, weight);
		arc.setBezier(false);
		Vector v = new Vector();
		boolean bezier = false;

		if (n.hasChildNodes()) {

			NodeList items = n.getChildNodes();
			int nn = items.getLength();
			for (int i = 0; i < nn; i++) {
				Node node = items.item(i);
				String nodeName = node.getNodeName();
				if (nodeName.equals("#text"))
					continue;

				// The inscription's value is the weight, and its graphics offset, or null when
				// absent, becomes the label position.
				if (nodeName.equals("inscription")) {
					weight = Integer.parseInt(readValue(node));
					arc.setWeight(weight);
					Point labelpos = readOffset(node);
					arc.setLabelPosition(labelpos);
				} else if (nodeName.equals("arcpath")) {
					// Each arcpath point is collected either way; bezier becomes true once any
					// point is marked as a curve point and then stays true.
					if (bezier == false) {
						bezier = readPipeArcPoint(node, v);
					} else
						readPipeArcPoint(node, v);
				} else if (nodeName.equals("graphics")) {
					Point[] points = readPoints(node);
					if (points != null)
						arc.setPoints(points);
				} else if (nodeName.equals("toolspecific")) {
					Map tool = readToolSpecific(node);
					for (Object o : tool.keySet()) {
						if (o.toString().equals("Bezier"))
							arc.setBezier(tool.get(o).toString()
									.equals(new String("true")));
						else
							arc.setAttribute(o.toString(), tool.get(o));
					}
				}
			}
			// The first and last arcpath points are dropped, leaving only the bend points.
			// Example: four arcpath points keep the second and third; with two or fewer points
			// nothing is set, so graphics points or the default shape remain.
			if (v.size() > 0)
				v.removeElementAt(0);
			if (v.size() > 0)
				v.remove(v.size() - 1);
			if (v.size() > 0) {
				Point[] points = new Point[v.size()];
				v.toArray(points);
				arc.setPoints(points);
				arc.setBezier(bezier);
			}
		}
		return arc;
	}

	/**
	 * Appends one arcpath point to v and reports whether it is a curve point; the element needs x,
	 * y and curvePoint attributes, since a missing one throws when getNodeValue is called on null.
	 */
	public boolean readPipeArcPoint(Node n, Vector v) {
		boolean bezier = false;

		NamedNodeMap attributes = n.getAttributes();
		int x = strToInt(attributes.getNamedItem("x").getNodeValue());
		int y = strToInt(attributes.getNamedItem("y").getNodeValue());
		// Only the exact text "true" marks a curve point.
		String curve = attributes.getNamedItem("curvePoint").getNodeValue();
		v.add(new Point(x, y));
		if (curve != null && curve.equals("true"))
			bezier = true;

		return bezier;
	}

	/**
	 * A comment's text sits in a value element under text, which readValue expects; the graphics
	 * size is used here, with a default of 31 by 31.
	 */
	public Comment addComment(Node n) throws IOException {

		Comment comment = net.addComment("");
		String txt = "";

		if (n.hasChildNodes()) {
			NodeList items = n.getChildNodes();
			int nn = items.getLength();
			for (int i = 0; i < nn; i++) {
				Node node = items.item(i);
				String nodeName = node.getNodeName();
				if (nodeName.equals("#text"))
					continue;

				if (nodeName.equals("graphics")) {
					Point location = readPosition(node);
					Dimension dimension = readDimension(node, 31, 31);
					comment.setBound(new Rectangle(location.x, location.y,
							dimension.width, dimension.height));
				} else if (nodeName.equals("text")) {
					txt = readValue(node);
					comment.setComment(txt);
				} else if (nodeName.equals("toolspecific")) {
					Map tool = readToolSpecific(node);
					for (Object o : tool.keySet()) {
						comment.setAttribute(o.toString(), tool.get(o));
					}
				}
			}
		}
		return comment;
	}

	/**
	 * A labels element gives its bounds through x, y, width and height attributes, which must all
	 * exist once it has children. A graphics child, if present, then replaces those bounds. Its
	 * text is read with readText, without a value element.
	 */
	public Comment addLabel(Node n) throws IOException {

		Comment comment = net.addComment("");
		String txt = "";

		if (n.hasChildNodes()) {
			// The attributes are read only when the element has children, so an empty labels
			// element leaves the comment with its default bounds.
			NamedNodeMap attributes = n.getAttributes();
			int x = strToInt(attributes.getNamedItem("x").getNodeValue());
			int y = strToInt(attributes.getNamedItem("y").getNodeValue());
			int width = strToInt(attributes.getNamedItem("width").getNodeValue());
			int height = strToInt(attributes.getNamedItem("height")
					.getNodeValue());
			comment.setBound(new Rectangle(x, y, width, height));
			NodeList items = n.getChildNodes();
			int nn = items.getLength();
			for (int i = 0; i < nn; i++) {
				Node node = items.item(i);
				String nodeName = node.getNodeName();
				if (nodeName.equals("#text"))
					continue;

				if (nodeName.equals("graphics")) {
					Point location = readPosition(node);
					Dimension dimension = readDimension(node, 31, 31);
					comment.setBound(new Rectangle(location.x, location.y,
							dimension.width, dimension.height));
				} else if (nodeName.equals("text")) {
					txt = readText(node);
					comment.setComment(txt);
				} else if (nodeName.equals("toolspecific")) {
					Map tool = readToolSpecific(node);
					for (Object o : tool.keySet()) {
						comment.setAttribute(o.toString(), tool.get(o));
					}
				}
			}
		}
		return comment;
	}

	/**
	 * Areas default to 100 by 100 when the graphics element has no size.
	 */
	public Area addArea(Node n) throws IOException {
		Area area = net.addArea();
		String name = "";
		if (n.hasChildNodes()) {
			NodeList items = n.getChildNodes();
			int nn = items.getLength();
			for (int i = 0; i < nn; i++) {
				Node node = items.item(i);
				String nodeName = node.getNodeName();
				if (nodeName.equals("#text"))
					continue;

				if (nodeName.equals("graphics")) {
					Point location = readPosition(node);
					Dimension dimension = readDimension(node, 100, 100);
					area.setBound(new Rectangle(location.x, location.y,
							dimension.width, dimension.height));
				} else if (nodeName.equals("name")) {
					name = readValue(node);
					area.setName(name);
				} else if (nodeName.equals("toolspecific")) {
					Map tool = readToolSpecific(node);
					for (Object o : tool.keySet()) {
						area.setAttribute(o.toString(), tool.get(o));
					}
				}
			}
		}
		return area;
	}

	/**
	 * Turns each non-text child into a map entry keyed by its element name. A value that parses as
	 * an integer is stored as Integer, any other as String. Example: 42 becomes Integer 42 and
	 * true stays the String "true". A child without a value element throws from readValue.
	 */
	private static Map readToolSpecific(Node n) throws IOException {
		Map m = new Hashtable();
		if (n.hasChildNodes()) {
			NodeList items = n.getChildNodes();
			int nn = items.getLength();
			for (int i = 0; i < nn; i++) {
				Node node = items.item(i);
				String nodeName = node.getNodeName();
				if (nodeName.equals("#text"))
					continue;

				String value = readValue(node);
				// Values whose text contains "Color" are not put into the map at all.
				if (value.indexOf("Color") == -1)
					try {
						m.put(nodeName, new Integer(value));
					} catch (NumberFormatException e) {
						m.put(nodeName, value);
					}
			}
		}
		return m;
	}

	/**
	 * Builds a new DOM tree of the form pnml, generator comment, net, then writes it to fName with
	 * indentation. A failure while building or writing returns false and leaves the modified flag,
	 * file name and initial marking as they were.
	 */
	public boolean saveToFile(String fName) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);

		DocumentBuilder builder = null;

		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			System.err.println(e.toString());
			return false;
		}

		Document xml = builder.newDocument();

		// appendChild returns the node it added, so pnml and netNode refer to the elements inside
		// the tree.
		Node pnml = xml.appendChild(xml.createElement("pnml"));

		// new comment node
		pnml.appendChild(xml.createComment(GENERATOR));

		Node netNode = pnml.appendChild(xml.createElement("net"));

		((Element) netNode).setAttribute("id", "n1");
		((Element) netNode).setAttribute("type", "P/T Net");
		// The net element always gets the fixed id n1, type and name, whatever the net holds.
		netNode.appendChild(createValuedNode(xml, "name", "P/T Net"));

		try {
			saveComponents(xml, netNode, net);
		} catch (IOException e) {
			System.out.println(e.toString());
			return false;
		}
		// try-with-resources closes the stream even when serializing throws.
		try (FileOutputStream out = new FileOutputStream(new File(fName))) {

			OutputFormat of = new OutputFormat(xml);
			of.setIndenting(true);
			XMLSerializer serializer = new XMLSerializer(out, of);

			serializer.serialize(xml);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// The order matters only in that all three updates come after a successful write.
		setChanged(false);
		setFileName(fName);

		// The saved token counts become the marking that resetSimulation restores.
		this.net.setInitialMarking(this.net.getNetMarking());

		return true;
	}

	/**
	 * Renders the net into a PNG without grid or selection handles, then restores the grid and the
	 * 3000 by 3000 minimum size. An empty net writes no file yet still returns true.
	 */
	public boolean exportToPNG(String fname) {
		boolean gridVisible = getNet().isGridVisible();

		try {

			// getRootCount counts the model's top-level cells, so a net with no cells skips the
			// export.
			if (net.getModel().getRootCount() > 0) {

				// Shrinking the minimum size lets the image follow the cells instead of the large
				// editing area.
				net.setMinimumSize(new Dimension(100, 100));
				net.setGridVisible(false);
				net.clearSelection();
				BufferedImage img = JGraphAddons.toImage(net);

				ImageIO.write(img, "png", new File(fname));

				net.setGridVisible(gridVisible);
				net.setMinimumSize(new Dimension(3000, 3000));
			}

		} catch (IOException e) {
			System.err.println(e);
			return false;
		}

		return true;
	}

	/**
	 * Same steps as exportToPNG, except that the image is turned into GIF bytes first and then
	 * written with a FileOutputStream.
	 */
	public boolean exportToGIF(String fname) {

		boolean gridVisible = getNet().isGridVisible();

		try {

			if (net.getModel().getRootCount() > 0) {

				net.setMinimumSize(new Dimension(100, 100));
				net.setGridVisible(false);
				net.clearSelection();
				BufferedImage img = JGraphAddons.toImage(net);

				// Encoding fully in memory means the file is opened only once the bytes are ready.
				byte[] irep = convertToGif(img);

				try (FileOutputStream out = new FileOutputStream(fname)) {
					out.write(irep);
				}
				net.setGridVisible(gridVisible);
				net.setMinimumSize(new Dimension(3000, 3000));
			}

		} catch (IOException e) {
			System.err.println(e);
			return false;
		}

		return true;
	}

	/**
	 * Encodes img as GIF into a byte array, first as it is, and again from a copy filtered through
	 * Web216ColorsFilter if that first attempt throws IOException. An IOException from the second
	 * attempt reaches the caller.
	 */
	private static byte[] convertToGif(Image img) throws IOException {
		img.getGraphics();
		ByteArrayOutputStream bas = null;
		try {
			bas = new ByteArrayOutputStream();
			GifEncoder gif = new GifEncoder(img, bas);
			gif.encode();
		} catch (IOException e) {
			// The retry starts from a fresh stream, so bytes left over from the failed attempt are
			// not kept.
			FilteredImageSource fis = new FilteredImageSource(img.getSource(),
					new Web216ColorsFilter());
			bas = new ByteArrayOutputStream();
			GifEncoder gif1 = new GifEncoder(fis, bas);
			gif1.encode();
		}
		return bas.toByteArray();
	}

	/**
	 * Paints the net into an EpsGraphics2D page cropped to the cells' bounds with a 5-pixel
	 * margin, and writes the EPS text held by g2d to fname. Nothing is written, and true is
	 * returned, when the net has no cells or fname is null or empty.
	 */
	public boolean exportToEPS(String fname) {

		try {

			Object[] cells = net.getDescendants(net.getRoots());

			if (cells.length > 0 && fname != null && fname.length() > 0) {

				EpsGraphics2D g2d = new EpsGraphics2D();
				g2d.setColor(net.getBackground());

				// The bounds of all cells are converted to screen coordinates, so the page matches
				// what is drawn at the current scale.
				Rectangle2D r = net.getCellBounds(cells);
				net.toScreen(r);

				Dimension size = r.getBounds().getSize();

				// The background fill covers the cells' size plus 10 in each direction, which
				// gives a 5-pixel margin on every side.
				g2d.fillRect(0, 0, size.width + 10, size.height + 10);
				// Example: bounds at (40, 30) give a translation of (-35, -25), so the top-left
				// cell is drawn at (5, 5) on the page.
				g2d.translate(-r.getX() + 5, -r.getY() + 5);

				// Selection, grid visibility and double buffering are saved here and put back
				// after painting, so the editor looks the same afterwards.
				Object[] selection = net.getSelectionCells();

				boolean sgv = net.isGridVisible();
				boolean db = net.isDoubleBuffered();
				net.setMinimumSize(new Dimension(100, 100));
				net.setGridVisible(false);
				net.setDoubleBuffered(false);
				net.clearSelection();
				net.paint(g2d);
				net.setSelectionCells(selection);
				net.setGridVisible(sgv);
				net.setDoubleBuffered(db);

				net.setMinimumSize(new Dimension(3000, 3000));
				// The file is opened only once the page is painted, and closed even when writing fails.
				try (FileOutputStream fos = new FileOutputStream(fname)) {
					fos.write(g2d.toString().getBytes());
				}

			}

		} catch (IOException e) {
			System.err.println(e);
			return false;
		}

		return true;
	}

	/**
	 * Only the stored path changes; nothing is read or written.
	 */
	public void setFileName(String f) {
		this.fileName = f;
	}

	public String getFileName() {
		return this.fileName;
	}

	/** GraphSelectionListener interface implementation */
	public void valueChanged(GraphSelectionEvent e) {
		// When a place or transition is added to the selection, its comment is selected too, so
		// the two move together. Cells removed from the selection do not take their comments with
		// them.
		Object[] cells = e.getCells();
		int size = cells.length;
		Object relatedComment = null;
		for (int i = 0; i < size; i++) {
			Object cell = cells[i];
			if (cell instanceof Place) {
				if (e.isAddedCell(i)) {
					// Selecting the comment fires this listener again; the comment is neither a
					// Place nor a Transition, so the second call adds nothing.
					relatedComment = ((Place) cell).getComment();
					net.getSelectionModel().addSelectionCell(relatedComment);
				}
			} else if (cell instanceof Transition) {
				if (e.isAddedCell(i)) {
					relatedComment = ((Transition) cell).getComment();
					net.getSelectionModel().addSelectionCell(relatedComment);
				}
			}
		}
	}

	/**
	 * Writes places, then transitions, then arcs, so every id an arc refers to is in the table
	 * before it is needed and comes before the arc in the file. This is the order loadComponents
	 * needs. Ids are a prefix plus a 1-based index within each kind, for example p1, p2, t1, a1.
	 */
	protected void saveComponents(Document xml, Node n, PetriNet net)
			throws IOException {

		Hashtable table = new Hashtable();
		// export the Net
		Node netNode = n;

		Place[] places = net.getPlaces();

		for (int i = 0; i < places.length; i++) {
			// Ids are rebuilt on each save from array order, so the ids in a file can change
			// between saves.
			String id = "p" + (i + 1);

			Node placeNode = createNode(places[i], xml);
			((Element) placeNode).setAttribute("id", id);

			netNode.appendChild(placeNode);

			table.put(places[i], id);
		}

		Transition[] transitions = net.getTransitions();
		for (int i = 0; i < transitions.length; i++) {
			String id = "t" + (i + 1);

			Node transitionNode = createNode(transitions[i], xml);
			((Element) transitionNode).setAttribute("id", id);

			netNode.appendChild(transitionNode);

			table.put(transitions[i], id);
		}

		Arc[] arcs = net.getArcs();
		for (int i = 0; i < arcs.length; i++) {
			String id = "a" + (i + 1);

			Node arcNode = createNode(arcs[i], xml);
			((Element) arcNode).setAttribute("id", id);

			// An arc is attached through ports; the port's parent is the place or transition whose
			// id is written.
			DefaultPort sourcePort = (DefaultPort) arcs[i].getSource();

			TreeNode source = sourcePort.getParent();

			if (source instanceof Place) {
				((Element) arcNode).setAttribute("source",
						table.get(source).toString());
			} else if (source instanceof Transition) {
				((Element) arcNode).setAttribute("source",
						table.get(source).toString());
			}

			DefaultPort targetPort = (DefaultPort) arcs[i].getTarget();

			TreeNode target = targetPort.getParent();

			if (target instanceof Place) {
				((Element) arcNode).setAttribute("target",
						table.get(target).toString());
			} else if (target instanceof Transition) {
				((Element) arcNode).setAttribute("target",
						table.get(target).toString());
			}

			netNode.appendChild(arcNode);
		}

		Comment[] comments = net.getComments();
		for (int i = 0; i < comments.length; i++) {
			// Comments flagged isName are saved as the name offset of their place or transition.
			// They are skipped here, and the index still counts them, so comment ids can have
			// gaps, for example c1 then c3.
			if (!comments[i].isName) {
				Node commentNode = createNode(comments[i], xml);
				((Element) commentNode).setAttribute("id", "c" + (i + 1));
				netNode.appendChild(commentNode);
			}
		}

		Area[] areas = net.getArea();
		for (int i = 0; i < areas.length; i++) {
			String id = "d" + (i + 1);
			Node areaNode = createNode(areas[i], xml);
			((Element) areaNode).setAttribute("id", id);
			netNode.appendChild(areaNode);
			table.put(areas[i], id);
		}
	}

	/**
	 * Writes bounds, the name with its label's offset from the place, the token count and the two
	 * colors. The place must have a comment, since its bounds supply the offset.
	 */
	private Node createNode(Place place, Document xml) throws IOException {
		Node placeNode = xml.createElement("place");// place node

		placeNode.appendChild(createDimensionNode(xml, place.getBounds()));

		Node nameNode = createValuedNode(xml, "name", place.getName());
		// The offset is relative to the place's own corner, which addPlace reads back through
		// setOffset.
		nameNode.appendChild(createOffsetNode(xml, place.getBounds(),
				place.getComment().getBounds()));
		placeNode.appendChild(nameNode);

		placeNode.appendChild(createValuedNode(xml, "initialMarking",
				String.valueOf(place.getTokens())));

		Hashtable table = new Hashtable();
		table.put("FrameColor", place.getBorderColor());
		table.put("FillColor", place.getFillColor());

		placeNode.appendChild(createToolSpecificNode(xml, table));
		return placeNode;
	}

	/**
	 * Stores the comment's text in a value element, while addComment reads it back through
	 * readValue.
	 */
	private Node createNode(Comment comment, Document xml) throws IOException {
		Node commentNode = xml.createElement("comment");

		commentNode.appendChild(createDimensionNode(xml, comment.getBounds()));
		commentNode.appendChild(createValuedNode(xml, "text", comment
				.getComment()));

		Hashtable table = new Hashtable();
		table.put("FrameColor", comment.getBorderColor());
		table.put("FillColor", comment.getFillColor());

		commentNode.appendChild(createToolSpecificNode(xml, table));
		return commentNode;
	}

	/**
	 * Writes the transition's corrected bounds, its orientation, its name with the label offset,
	 * and its two colors.
	 */
	private Node createNode(Transition transition, Document xml)
			throws IOException {
		Node transitionNode = xml.createElement("transition");

		// With orientation 0 the stored x is shifted back by 10, otherwise y; addTransition adds
		// the 10 back to y when loading.
		Rectangle r = transition.getBounds();
		// to correct PNML position
		if (transition.getOrientation() == 0)
			r.x -= 10;
		else
			r.y -= 10;

		// The label offset below is taken from getBounds again, not from the shifted r.
		transitionNode.appendChild(createDimensionNode(xml, r));
		Node nameNode = createValuedNode(xml, "name", transition.getName());
		transitionNode.appendChild(createValuedNode(xml, "orientation",
				String.valueOf(transition.getOrientation())));
		nameNode.appendChild(createOffsetNode(xml, transition.getBounds(),
				transition.getComment().getBounds()));
		transitionNode.appendChild(nameNode);

		Hashtable table = new Hashtable();
		table.put("FrameColor", transition.getBorderColor());
		table.put("FillColor", transition.getFillColor());
		transitionNode.appendChild(createToolSpecificNode(xml, table));
		return transitionNode;
	}

	private Node createNode(Area area, Document xml) throws IOException {
		Node areaNode = xml.createElement("area");
		areaNode.appendChild(createDimensionNode(xml, area.getBounds()));
		areaNode.appendChild(createValuedNode(xml, "name", area.getName()));
		Hashtable table = new Hashtable();
		table.put("FrameColor", area.getBorderColor());
		areaNode.appendChild(createToolSpecificNode(xml, table));
		return areaNode;
	}

	/**
	 * Writes the bend points, the weight inscription and two toolspecific elements, one for the
	 * Bezier flag and one for the frame color.
	 */
	private Node createNode(Arc arc, Document xml) throws IOException {

		Node arcNode = xml.createElement("arc");

		Point[] p = arc.getPoints();
		// Only the points between the two ends are written, so an arc with two points or fewer
		// gets no graphics element. Example: five points write p[1] to p[3].
		if (p != null && p.length > 2) {
			Node graphics = xml.createElement("graphics");
			int l = p.length - 1;
			for (int i = 1; i < l; i++) {
				Point curPoint = p[i];
				Element graphicPosition = xml.createElement("position");
				graphicPosition.setAttribute("x",
						String.valueOf(curPoint.x));
				graphicPosition.setAttribute("y",
						String.valueOf(curPoint.y));
				graphics.appendChild(graphicPosition);
			}
			arcNode.appendChild(graphics);
		}

		// The inscription always carries the weight; its offset is written only when the arc
		// has a label position.
		Node inscription = createValuedNode(xml, "inscription", String
				.valueOf(arc.getWeigth()));
		// A null label position writes the inscription without an offset, and addArc then reads
		// the label position back as null.
		if (arc.getLabelPosition() != null)
			inscription.appendChild(createOffsetNode(xml, arc
					.getLabelPosition()));
		arcNode.appendChild(inscription);

		// The flag is saved as the text true or false, which addArc compares with "true".
		Hashtable table = new Hashtable();
		table.put("Bezier", String.valueOf(arc.getBezier()));
		arcNode.appendChild(createToolSpecificNode(xml, table));

		// Hashtable rejects null values, so getBorderColor must return an object here.
		Hashtable table1 = new Hashtable();
		table1.put("FrameColor", arc.getBorderColor());

		arcNode.appendChild(createToolSpecificNode(xml, table1));

		return arcNode;
	}

	/**
	 * Writes each map entry as a child element named by the key, holding a value element with the
	 * value's toString. Hashtable iteration order decides the child order.
	 */
	private static Node createToolSpecificNode(Document xml, Map m) {
		Node child = xml.createElement("toolspecific");

		((Element) child).setAttribute("tool", "PeT");
		((Element) child).setAttribute("version", "1.0");

		// Keys are written as element names, so each key must be a valid XML name.
		for (Object o : m.keySet()) {
			String key = o.toString();// key
			String value = m.get(o).toString();// value
			child.appendChild(createValuedNode(xml, key, value));
		}

		return child;
	}

	/**
	 * Writes the rectangle as graphics/position x, y plus size width, height, which is the layout
	 * readPosition and readDimension read back.
	 */
	private static Node createDimensionNode(Document xml, Rectangle bounds) {

		Node dimensionNode = xml.createElement("graphics");

		Element dimensionPosition = xml.createElement("position");
		dimensionPosition
				.setAttribute("x", String.valueOf((int) bounds.getX()));
		dimensionPosition
				.setAttribute("y", String.valueOf((int) bounds.getY()));

		dimensionNode.appendChild(dimensionPosition);

		Element dimensionSize = xml.createElement("size");
		dimensionSize.setAttribute("width", String.valueOf(bounds.width));
		dimensionSize.setAttribute("height", String.valueOf(bounds.height));

		dimensionNode.appendChild(dimensionSize);

		return dimensionNode;
	}

	/**
	 * Builds n/value/text, the nesting that readValue and readToolSpecific expect.
	 */
	private static Node createValuedNode(Document xml, String n, String vl) {
		Node valuedNode = xml.createElement(n);
		Node value = xml.createElement("value");
		value.appendChild(xml.createTextNode(vl));
		valuedNode.appendChild(value);
		return valuedNode;
	}

	/**
	 * Writes inner's corner relative to owner's corner.
	 */
	private static Node createOffsetNode(Document xml, Rectangle owner,
			Rectangle inner) {
		Node offsetNode = xml.createElement("graphics");

		Element offset = xml.createElement("offset");

		// Example: owner at (100, 50) and inner at (95, 85) give an offset of (-5, 35).
		int x = (int) (inner.getX() - owner.getX());
		int y = (int) (inner.getY() - owner.getY());

		offset.setAttribute("x", String.valueOf(x));
		offset.setAttribute("y", String.valueOf(y));
		offsetNode.appendChild(offset);
		return offsetNode;
	}

	/**
	 * Writes p as it is, with no base point to subtract.
	 */
	private static Node createOffsetNode(Document xml, Point p) {
		Node offsetNode = xml.createElement("graphics");
		Element offset = xml.createElement("offset");
		int x = (int) p.getX();
		int y = (int) p.getY();
		offset.setAttribute("x", String.valueOf(x));
		offset.setAttribute("y", String.valueOf(y));
		offsetNode.appendChild(offset);
		return offsetNode;
	}

	/**
	 * Errors such as having nothing to undo are printed rather than thrown.
	 */
	public void undo() {
		try {
			undoManager.undo(net.getGraphLayoutCache());
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Like undo, it prints errors instead of passing them on.
	 */
	public void redo() {
		try {
			undoManager.redo(net.getGraphLayoutCache());
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Puts the net in simulation mode with a fresh history, highlights the transitions that can
	 * fire, and swaps in the simulation handler so clicks fire transitions instead of editing.
	 */
	public void startManualSimulation() {
		net.setShowUpdate(true);
		net.clearSelection();
		net.getReachedMarkings().clear();
		// A null entry stands for the marking the history starts from.
		net.addReachedMarking(null); // initial marking
		net.setSimulationMode(true);
		colorTransitions(false);
		net.setMarqueeHandler(new PetSimulationMarqueeHandler(this));
	}

	/**
	 * With in false each transition that can fire gets the active color; with in true every
	 * transition loses it, which stopSimulation uses.
	 */
	public void colorTransitions(boolean in) {
		Transition[] t = net.getTransitions();
		for (int i = 0; i < t.length; i++) {
			// active-->active color
			// deactive-->dactive color
			if (net.isActive(t[i]) && (!in))
				t[i].setActiveColor(true);
			else
				t[i].setActiveColor(false);
		}

	}

	/**
	 * Brings back the editing handler, stops any auto-simulation timer and clears the highlights;
	 * the current marking stays as it is.
	 */
	public void stopSimulation() {
		net.setMarqueeHandler(new PetMarqueeHandler(net));
		if (timer != null) {
			timer.stop();
		}
		colorTransitions(true);
		net.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		simulating = false;
	}

	/**
	 * Does nothing while the timer is running, and nothing when no initial marking was recorded by
	 * a load or save.
	 */
	public void resetSimulation() {
		simulating = false;
		if (timer != null && timer.isRunning())
			return;
		if (net.getInitialMarking() != null) {
			net.setShowUpdate(true);
			net.restoreInitialMarking();
			net.getReachedMarkings().clear();
		}
	}

	/**
	 * Prepares the net like startManualSimulation, then fires one random enabled transition every
	 * delay milliseconds through autoFire.
	 */
	public void startAutoSimulation(int delay) {
		net.setShowUpdate(true);
		net.clearSelection();
		net.getReachedMarkings().clear();
		net.addReachedMarking(null); // initial marking
		colorTransitions(false);

		net.setMarqueeHandler(new PetSimulationMarqueeHandler(this));
		// A new Timer is made on each call and stored in the field that stopSimulation and
		// autoFire use.
		timer = new Timer(delay, autoFire);
		simulating = true;
		timer.start();
	}

	/**
	 * Reports only the auto-simulation state, not whether the net is in simulation mode.
	 */
	public boolean isSimulating() {
		return simulating;
	}

	/** Firing Action */
	Action autoFire = new AbstractAction() {
		private static final long serialVersionUID = 732075271617440289L;

		// Runs on each timer tick: gathers the transitions that can fire and fires one of them,
		// chosen at random.
		public void actionPerformed(ActionEvent e) {
			Transition[] t = net.getTransitions(); 
			Vector activeTrans = new Vector();
			for (int i = 0; i < t.length; i++) {
				if (net.isActive(t[i])) {
					activeTrans.add(t[i]); 
				}
			}
			// With no transition able to fire, the timer stops itself and simulating becomes
			// false.
			if (activeTrans.size() > 0) {
				// Example: with three enabled transitions and a random value of 7, index = 7 % 3 =
				// 1, so the second one fires.
				int index = Math.abs((new Random()).nextInt())
						% activeTrans.size();
				//fire the transition
				if (net.fireTransition((Transition) activeTrans
						.elementAt(index)))
					colorTransitions(false);
			} else {
				// Stopping here leaves the marking and highlights in place until stopSimulation or
				// resetSimulation runs.
				timer.stop();
				simulating = false;
			}
		}
	};

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Removes the given cells together with their descendants, such as ports, and every arc
	 * attached to one of those descendants, in a single model call so that one undoable edit
	 * covers them all.
	 */
	public void removeCells(Object[] cellsToDel) {
		// Remove the edges and attributes
		Object[] edges = net.getDescendants(cellsToDel);
		// getOrphanArcs compares arc ends with the descendants, which include the ports arcs
		// attach to.
		Object[] a = getOrphanArcs(edges);
		if (a != null)
			edges = joinArray(edges, net.getDescendants(a));
		net.getModel().remove(edges);
	}

	/**
	 * Acting on release means one Delete press removes the selection once.
	 */
	public void keyReleased(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_DELETE && !net.isSelectionEmpty()) {
			Object[] cellsToDel = net.getSelectionCells();
			// remove cells
			removeCells(cellsToDel);
		}
	}

	/**
	 * Returns the arcs whose source or target is one of the given objects, or null when there are
	 * none.
	 */
	private Object[] getOrphanArcs(Object[] cellToRemove) {
		Vector v = new Vector();
		Object[] ret = null;
		Arc[] arcs = net.getArcs();
		for (int i = 0; i < arcs.length; i++) {
			Arc a = arcs[i];
			for (int j = 0; j < cellToRemove.length; j++) {
				if (a.getSource() == cellToRemove[j]
						|| a.getTarget() == cellToRemove[j])
					v.add(a);
			}
		}
		if (v.size() > 0)
			ret = v.toArray();
		return ret;
	}

	/**
	 * Concatenates a then b into a new array; it returns null only when both are empty.
	 */
	private Object[] joinArray(Object[] a, Object[] b) {
		if (a.length + b.length == 0)
			return null;
		Object[] ret = new Object[a.length + b.length];
		for (int i = 0; i < a.length; i++)
			ret[i] = a[i];
		for (int i = a.length; i < ret.length; i++)
			ret[i] = b[i - a.length];
		return ret;
	}

	// show or hide labels and enable moving labels
	public void setLablelsVisible(boolean in) {
		// Hiding labels also turns off moving and editing, so labels are visible whenever cells
		// can be edited.
		net.setLabelsVisible(in);

		net.setMoveable(in);

		net.setEditable(in);

		net.clearSelection();
		// Only name comments are hidden or shown here; free comments stay as they are.
		org.welletor.pet.petrinet.Comment[] names = net.getComments();
		Vector cellsToInsvisible = new Vector();
		for (int i = 0; i < names.length; i++) {
			if (names[i].isName)
				cellsToInsvisible.add(names[i]);
		}
		Object[] toInsv = cellsToInsvisible.toArray();
		try {
			net.getGraphLayoutCache().setVisible(toInsv, in);
		} catch (Exception e) {
			System.err.println(e);
		}
	}
}
