/*
 * Extends a JGraph canvas into a Petri net editor and simulator. The add methods create places,
 * transitions, arcs, areas and comments with this net as owner. The get methods rebuild typed
 * arrays by scanning the model's root cells, so every index in the matrices and markings follows
 * model root order. Firing and back-firing build pre and post sets from a transition's first port,
 * move tokens by arc weight, then push each place's attributes back through the layout cache so
 * views redraw. Fired transitions are stacked for backFire, and each firing appends its name and
 * the resulting marking to reachedMarkings.
 */
package org.welletor.pet.petrinet;

import Acme.Matrix;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellMapper;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;
import org.welletor.pet.jgraph.ArcView;
import org.welletor.pet.jgraph.AreaView;
import org.welletor.pet.jgraph.CommentView;
import org.welletor.pet.jgraph.DialogUI;
import org.welletor.pet.jgraph.PetPortView;
import org.welletor.pet.jgraph.PlaceView;
import org.welletor.pet.jgraph.TransitionView;

public class PetriNet extends JGraph implements PetriNetInterface
{
	private static final long serialVersionUID=5025850720999845507L;

	public static final String PLUS= "+";
	public static final String MINUS= "-";
	public static Color         GRIDCOLOR   = new Color(240, 240, 255);

	public static final int TOOL_SELECT= 0;
	public static final int TOOL_PLACE= 1;
	public static final int TOOL_TRANSITION= 2;
	public static final int TOOL_COMMENT= 3;
	public static final int TOOL_AREA= 4;

	/**
	 * One past the highest tool constant; setTool treats values at or above it as invalid.
	 */
	public static final int MAX_TOOLS= 5;

	private int tool= TOOL_SELECT;
	/**
	 * When false, forceUpdate skips redrawing, so token changes stay in the model without reaching
	 * the views; setBlocked clears it.
	 */
	private boolean showupdate= true;
	/**
	 * Null until setInitialMarking is called, and while null restoreInitialMarking does nothing.
	 */
	private PetriNetMarking initialmarking= null;

	/**
	 * Tells whether the PetriNet is in simulation mode or not.
	 */
	private boolean isSimulationMode;
	
	/**
	 * Alternates a transition name and the marking reached after it, two entries per firing,
	 * appended by addReachedMarking; backFire never removes entries.
	 */
	private Vector reachedMarkings;
	private boolean labelsvisible = true;
	private Map attributes;  
	/**
	 * Stack of transitions in firing order; backFire() pops from its end to undo the latest
	 * firing.
	 */
	private List firedTransitions;

    public boolean getSimulationMode() {
        return isSimulationMode;
    }

    public void setSimulationMode(boolean isSimulationMode) {
        this.isSimulationMode = isSimulationMode;
    }

	public PetriNet(GraphModel model)
	{
		super(model);

		// Chooses a view class per cell type so places, transitions, areas, comments, arcs and
		// ports draw with the net's own views; any other cell falls back to the JGraph default.
		DefaultCellViewFactory viewFactory = new DefaultCellViewFactory()
		{
			private static final long serialVersionUID = 6573373792837279640L;

			public CellView createView(GraphModel model, Object cell)
			{
			    if (cell instanceof Place)
				{
					return new PlaceView(cell);
				}
				else if (cell instanceof Transition)
				{
					return new TransitionView(cell);
				}
				else if (cell instanceof Area)
				{
					return new AreaView(cell);
				}
				else if (cell instanceof Comment)
				{
					return new CommentView(cell);
				}
				else if (cell instanceof Arc)
				{
					return new ArcView(cell);
				}
				else if (cell instanceof DefaultPort)
				{
					return new PetPortView(cell);
				}
				else 
				{
					return super.createView(model, cell);
				}
			}
		};

		// Set the viewfactory of the model
		setGraphLayoutCache(new GraphLayoutCache(model, viewFactory, true));

		// editing graphs data
		attributes= new Hashtable();
		firedTransitions = new Vector(); 
		reachedMarkings= new Vector(); 
		
		// Set the simulation mode flag to false = editing mode
		isSimulationMode = false;
	}

	public void setTool(int tool)
	{
	    // Values of MAX_TOOLS or more fall back to TOOL_SELECT, e.g. setTool(7) leaves the tool at
	    // 0; smaller values are stored as given.
	    if (tool < MAX_TOOLS)
	    {
	        this.tool= tool;
	    }
	    else
	    {
	        this.tool= TOOL_SELECT;
	    }
	}

	public int getTool()
	{
		return this.tool;
	}

	public Place addPlace(String name)
	{
		return new Place(this, name);
	}
		
	public Place addPlace()
	{
		return new Place(this, null);
	}

	public Place addPlace(Point point)
	{
		return new Place(this, null, point);
	}

	
	
	public Transition addTransition(String name)
	{
		return new Transition(this, name);
	}
		
	public Transition addTransition()
	{
		return new Transition(this, null);
	}

	public Transition addTransition(Point point)
	{
		return new Transition(this, null, point);
		
	}


	public Area addArea(String name)
	{
		Area area= new Area(this, name);

		// Make the area appear bellow each other comp
		getGraphLayoutCache().toBack(new Object[] { area });
	
		
		return area;
	}

	public Area addArea(Point point)
	{
		Area area= new Area(this, null, point);

		// Make the area appear bellow each other comp
		getGraphLayoutCache().toBack(new Object[] { area });
			
		return area;
	}


	public Area addArea()
	{
		Area area= new Area(this, null);
		
		// Make the area appear bellow each other comp
		getGraphLayoutCache().toBack(new Object[] { area });
	
		return area;
	}

	/**
	 * Both typed overloads cast to DefaultGraphCell and land here, so direction is set only by
	 * which cell is passed as source.
	 */
	public Arc addArc(DefaultGraphCell source, DefaultGraphCell target, int weigth)
	{
		return new Arc(this, source, target, weigth);
	}
	
	public Arc addArc(Place source, Transition target, int weigth)
	{
		return addArc((DefaultGraphCell) source, (DefaultGraphCell) target, weigth);
	}

	public Arc addArc(Transition source, Place target, int weigth)
	{
		return addArc((DefaultGraphCell) source, (DefaultGraphCell) target, weigth);
	}

	protected PortView createPortView(JGraph graph, CellMapper mapper, Object cell)
	{
		System.out.println("port");
		return new PetPortView(cell);
	}

	public Comment addComment(String text)
	{
		return new Comment(this, text);
	}

	public Comment addComment(String text, Point point)
	{
		return new Comment(this, text, point);
	}
	
	/**
	 * Builds the input matrix with places as rows and transitions as columns in root order. Each
	 * place-to-transition arc adds its weight, so two arcs from p0 to t1 of weights 2 and 1 give 3
	 * at row 0, column 1; transition-to-place arcs add 0.0 and leave their cell unchanged.
	 */
	public Matrix getIMatrix()
	{
		Place[] places= getPlaces();
		Transition[] transitions= getTransitions();
		Arc[] arcs= getArcs();

		Matrix imatrix= new Matrix(places.length, transitions.length);
		for (int i= 0; i < arcs.length; i++)
		{
			Arc arc= arcs[i];
			int weigth= arc.getWeigth();

			// Arcs connect ports, so each port's parent is the place or transition it belongs to;
			// findComponent then matches it by identity.
			TreeNode source= ((DefaultPort) arc.getSource()).getParent();
			TreeNode target= ((DefaultPort) arc.getTarget()).getParent();

			if (source instanceof Place) // arc place -> transition
			{
				int place= findComponent(places, source);
				int transition= findComponent(transitions, target);
				imatrix.set(place, transition, imatrix.get(place, transition) + weigth);
			}
			else // arc transition -> place
			{
				int place= findComponent(places, target);
				int transition= findComponent(transitions, source);
				imatrix.set(place, transition, imatrix.get(place, transition) + 0.0);
			}
		}
		return imatrix;
	}

	/**
	 * Mirror of getIMatrix where only transition-to-place arcs add weight, e.g. an arc from t0 to
	 * p2 of weight 4 puts 4 at row 2, column 0.
	 */
	public Matrix getOMatrix()
	{
		Place[] places= getPlaces();
		Transition[] transitions= getTransitions();
		Arc[] arcs= getArcs();

		Matrix omatrix= new Matrix(places.length, transitions.length);
		for (int i= 0; i < arcs.length; i++)
		{
			Arc arc= arcs[i];
			int weigth= arc.getWeigth();
			TreeNode source= ((DefaultPort) arc.getSource()).getParent();
			TreeNode target= ((DefaultPort) arc.getTarget()).getParent();

			if (source instanceof Place) // arc place -> transition
			{
				int place= findComponent(places, source);
				int transition= findComponent(transitions, target);
				omatrix.set(place, transition, omatrix.get(place, transition) + 0.0);
			}
			else // arc transition -> place
			{
				int place= findComponent(places, target);
				int transition= findComponent(transitions, source);
				omatrix.set(place, transition, omatrix.get(place, transition) + weigth);
			}
		}
		return omatrix;
	}

	/**
	 * Output minus input in one pass: a p0 to t0 arc of weight 2 and a t0 to p0 arc of weight 1
	 * leave -1 at row 0, column 0, the net change of p0 when t0 fires.
	 */
	public Matrix getCMatrix()
	{
		Place[] places= getPlaces();
		Transition[] transitions= getTransitions();
		Arc[] arcs= getArcs();

		Matrix cmatrix= new Matrix(places.length, transitions.length);
		for (int i= 0; i < arcs.length; i++)
		{
			Arc arc= arcs[i];
			int weigth= arc.getWeigth();
			TreeNode source= ((DefaultPort) arc.getSource()).getParent();
			TreeNode target= ((DefaultPort) arc.getTarget()).getParent();

			if (source instanceof Place) // arc place -> transition: negative contribution
			{
				int place= findComponent(places, source);
				int transition= findComponent(transitions, target);
				cmatrix.set(place, transition, cmatrix.get(place, transition) - weigth);
			}
			else // arc transition -> place: positive contribution
			{
				int place= findComponent(places, target);
				int transition= findComponent(transitions, source);
				cmatrix.set(place, transition, cmatrix.get(place, transition) + weigth);
			}
		}
		return cmatrix;
	}

	/**
	 * Linear search by reference, not equals; returns -1 when the node is absent.
	 */
	protected int findComponent(Object[] nodes, Object findme)
	{
		for (int i= 0; i < nodes.length; i++)
		{
			if (nodes[i] == findme)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans only the model's top-level roots and keeps places in root order; this order fixes
	 * matrix row indexes and the positions stored in PetriNetMarking.
	 */
	public Place[] getPlaces()
	{
		List result= new ArrayList();
		int rootcount= getModel().getRootCount();
		for (int i= 0; i < rootcount; i++)
		{
			Object root= getModel().getRootAt(i);
			if (root instanceof Place)
			{
				result.add(root);
			}
		}
		Place[] places= new Place[result.size()];
		result.toArray(places);
		return places;
	}

	/**
	 * Same root scan as getPlaces; the resulting order gives matrix column indexes.
	 */
	public Transition[] getTransitions()
	{
		List result= new ArrayList();
		int rootcount= getModel().getRootCount();
		for (int i= 0; i < rootcount; i++)
		{
			Object root= getModel().getRootAt(i);
			if (root instanceof Transition)
			{
				result.add(root);
			}
		}
		Transition[] transitions= new Transition[result.size()];
		result.toArray(transitions);
		return transitions;
	}

	public Arc[] getArcs()
	{
		List result= new ArrayList();
		int rootcount= getModel().getRootCount();
		for (int i= 0; i < rootcount; i++)
		{
			Object root= getModel().getRootAt(i);
			if (root instanceof Arc)
			{
				result.add(root);
			}
		}
		Arc[] arcs= new Arc[result.size()];
		result.toArray(arcs);
		return arcs;
	}

	public Comment[] getComments()
	{
		List result= new ArrayList();
		int rootcount= getModel().getRootCount();
		for (int i= 0; i < rootcount; i++)
		{
			Object root= getModel().getRootAt(i);
			if (root instanceof Comment)
			{
				result.add(root);
			}
		}
		Comment[] comments= new Comment[result.size()];
		result.toArray(comments);
		return comments;
	}

	public Area[] getArea()
	{
		List result= new ArrayList();
		int rootcount= getModel().getRootCount();
		for (int i= 0; i < rootcount; i++)
		{
			Object root= getModel().getRootAt(i);
			if (root instanceof Area)
			{
				result.add(root);
			}
		}
		Area[] areas= new Area[result.size()];
		result.toArray(areas);
		return areas;
	}

	/**
	 * Pops the latest fired transition and reverses it, returning false on an empty stack. The
	 * entry is removed before backFire(t) checks whether it can be reversed.
	 */
	public boolean backFire()
	{
		if (firedTransitions.isEmpty()) return false;
		else
		{
			Object last = firedTransitions.remove(firedTransitions.size() - 1);
			return backFire((Transition)last);
		}
	}
	
	/**
	 * wasActive requires each output place to hold at least its arc weight; then output tokens are
	 * subtracted and input tokens restored. firedTransitions and reachedMarkings are not touched
	 * here.
	 */
	public boolean backFire(Transition t)
	{
		if (!wasActive(t))
		{
			return false;
		}
		else
		{
			Object[][] post= null;
			Object[][] pre= null;

			// spengi gettoni da output
			pre= findPost(t);
			// Here pre holds the post set of t, so output places lose their arc weights first.
			moveTokens(pre, MINUS);

			// riaccendi gettoni in input
			post= findPre(t);
			moveTokens(post, PLUS);

			forceUpdate();
			return true;
		}
	}

	/**
	 * Fires only when every input place holds enough tokens, else returns false with nothing
	 * changed. Example: p has 3 tokens, an arc of weight 2 runs into t and one of weight 1 from t
	 * to an empty q; firing leaves p at 1 and q at 1.
	 */
	public boolean fireTransition(Transition t)
	{
		if (!isActive(t))
		{
			return false;
		}
		else
		{
			// Pushed before tokens move so backFire() can later undo firings in reverse order.
			firedTransitions.add(t);
			
			Object[][] pre= null;
			Object[][] post= null;

			// spengi gettoni in input
			pre= findPre(t);
			moveTokens(pre, MINUS);

			// accendi gettoni in output
			post= findPost(t);
			moveTokens(post, PLUS);

			// The redraw comes before the marking snapshot; the snapshot reads counts from the
			// places themselves.
			forceUpdate();
			addReachedMarking(t);
			return true;
		}
	}

	/**
	 * Each row pairs a place with an arc; PLUS adds and MINUS subtracts the arc weight. Any other
	 * non-empty sign changes nothing, a null or empty one throws IllegalArgumentException, and no
	 * lower bound is applied here since callers check tokens first.
	 */
	protected void moveTokens(Object[][] box, String sign)
	{
		if (sign == null || sign.length() == 0)
			throw new IllegalArgumentException();

		if (box != null && box.length > 0)
		{
			// sign puo' essere solo Plus o Minus
			int maxbox= box.length;
			Place place;
			Arc arc;
			int oldval;
			int inc;
			for (int i= 0; i < maxbox; i++)
			{
				// Column 0 must hold a Place and column 1 an Arc, or the casts throw
				// ClassCastException.
				place= (Place) box[i][0]; // primo un place
				arc= (Arc) box[i][1];
				oldval= place.getTokens();
				inc= arc.getWeigth(); // incremento dato dal peso di un arco
				if (PLUS.equals(sign))
				{
					place.setTokens(oldval + inc);
				}
				else if (MINUS.equals(sign))
				{
					place.setTokens(oldval - inc);
				}
			}
		}
	}


	/**
	 * Walks the edges on t's port and keeps those whose source port belongs to t, pairing each
	 * arc's target cell with the arc. Returns an empty array, not null, when t has no outgoing
	 * arcs; a null t throws NullPointerException.
	 */
	public Object[][] findPost(Transition t)
	{
		if (t == null)
			throw new NullPointerException();

		Vector points= new Vector();
		Vector edges= new Vector();
		DefaultEdge tmp;
		// Only the first child port is examined, so arcs on any other port of t are not collected.
		Iterator it= ((DefaultPort) t.getFirstChild()).edges();

		while (it.hasNext())
		{
			tmp= (DefaultEdge) it.next();
			if ( ((DefaultGraphCell) ((DefaultPort) tmp.getSource()).getParent()) == t)
			{
				edges.addElement(tmp);
				points.addElement(((DefaultPort) tmp.getTarget()).getParent());
			}
		}

		Object[][] tmpbox= new Object[edges.size()][2];
		for (int i= 0; i < edges.size(); i++)
		{
			tmpbox[i][0]= points.elementAt(i); // primo un punto
			tmpbox[i][1]= edges.elementAt(i);
		}

		return tmpbox;
	}



	/**
	 * Same walk as findPost, keeping edges whose target port belongs to t and pairing each with
	 * its source cell.
	 */
	public Object[][] findPre(Transition t)
	{
		if (t == null)
			throw new NullPointerException();

		Vector points= new Vector();
		Vector edges= new Vector();
		DefaultEdge tmp;
		Iterator it= ((DefaultPort) t.getFirstChild()).edges();

		while (it.hasNext())
		{
			tmp= (DefaultEdge) it.next();
			if (((DefaultGraphCell) ((DefaultPort) tmp.getTarget()).getParent()) == t)
			{
				edges.addElement(tmp);
				points.addElement(((DefaultPort) tmp.getSource()).getParent());
			}
		}

		Object[][] tmpbox= new Object[edges.size()][2];
		for (int i= 0; i < edges.size(); i++)
		{
			tmpbox[i][0]= points.elementAt(i); // primo un punto
			tmpbox[i][1]= edges.elementAt(i);
		}

		return tmpbox;
	}

	public PetriNetMarking getNetMarking()
	{
		return new PetriNetMarking(getPlaces());
	}

	/**
	 * Maps each place name to its token count; places sharing a name collapse to the last one in
	 * root order, and a null name makes Hashtable.put throw.
	 */
	public Map getNetState()
	{
		Place[] places= getPlaces();

		if (places == null || places.length == 0)
			return new Hashtable(0);

		Hashtable h= new Hashtable(places.length);
		for (int i= 0; i < places.length; i++)
		{
			Place tmp= places[i];
			h.put(tmp.getName(), new Integer(tmp.getTokens()));
		}
		return h;
	}

	/**
	 * With no input arcs findPre returns an empty array, so the transition counts as enabled.
	 */
	public boolean isActive(Transition t)
	{
		Object[][] arcs= findPre(t);
		if (arcs == null)
			return false;

		return checkTokenRequisites(arcs);
	}

	/**
	 * Reverse check for backFire: every output place must still hold the tokens the firing added.
	 */
	public boolean wasActive(Transition t)
	{
		Object[][] arcs= findPost(t);
		if (arcs == null)
			return false;

		return checkTokenRequisites(arcs);
	}

	/**
	 * Stops at the first place with fewer tokens than its arc weight; an empty array passes.
	 */
	private boolean checkTokenRequisites(Object[][] arcs)
	{
		int number= arcs.length;
		Place p;
		Arc a;
		for (int i= 0; i < number; i++)
		{
			p= (Place) arcs[i][0];
			a= (Arc) arcs[i][1];
			if (p.getTokens() < a.getWeigth())
			{
				return false;
			}
		}
		return true;
	}

	public void setNetMarking(PetriNetMarking marking)
	{
		// Counts are copied by position, so the marking must come from the same places in the same
		// root order, with at least as many entries as getPlaces returns.
		marking.get(getPlaces());
		forceUpdate();
	}

	public void setNetState(Map netstate)
	{
		Place[] places= getPlaces();

		// An empty map returns without a redraw; places missing from the map or mapped to
		// non-Integer values keep their tokens.
		if (places == null || places.length == 0 || netstate.isEmpty())
			return;

		for (int i= 0; i < places.length; i++)
		{
			Place tmp= places[i];
			Object o= netstate.get(tmp.getName());
			if (o == null)
			{
				// ignore no netstate info
			}
			else if (o instanceof Integer)
			{
				tmp.setTokens( ((Integer) o).intValue());
			}
		}

		forceUpdate();
	}

	/**
	 * Re-submits each place's own attribute map to the layout cache, one place at a time, so views
	 * show current token counts.
	 */
	protected void forceUpdate()
	{
		if (showupdate)
		{
			Place[] array= getPlaces();
			int number= array.length;
			for (int i= 0; i < number; i++)
			{
				Place tmp= array[i];
				AttributeMap at= tmp.getAttributes();
				Map mapp= new Hashtable();
				mapp.put(tmp, at);
				this.getGraphLayoutCache().edit(mapp, null, null, null);
			}
		}
	}
	
	/**
	 * Fires transitions in root order within one pass, so an earlier firing can enable or disable
	 * later ones.
	 */
	public void testStuff()
	{
		System.out.println("---- TEST STUFF ----");
		Transition[] transitions= getTransitions();
		for (int i= 0; i < transitions.length; i++)
		{
			System.out.print(transitions[i].getName());
			System.out.print("  ");
			if (isActive(transitions[i]))
			{
				fireTransition(transitions[i]);
			}
		}
	}

	/**
	 * Records the transition name, or an empty string for null, then a fresh marking of all
	 * places, keeping the list in name, marking pairs.
	 */
	public void addReachedMarking(Transition t) {
		if (t != null)
			reachedMarkings.add(t.getName());
		else
			reachedMarkings.add("");
		
		reachedMarkings.add(getNetMarking());
	}
	
	/**
	 * Returns the stored vector itself, so caller changes affect the recorded history.
	 */
	public Vector getReachedMarkings() {
		return reachedMarkings;
	}
	
	public boolean getShowUpdate() {
		return showupdate;
	}

	public void setShowUpdate(boolean show) {
		showupdate = show;
	}
	
	public PetriNetMarking getInitialMarking() {
		return initialmarking;
	}

	public void setInitialMarking(PetriNetMarking marking) {
		initialmarking = marking;
	}

	public void restoreInitialMarking() {
		if (initialmarking != null)
		this.setNetMarking(initialmarking);
	}

	public boolean getLabelsVisible() {
		return labelsvisible;
		}

	public void setLabelsVisible(boolean b) {
		labelsvisible = b;
	}

	/**
	 * Installs a DialogUI as the UI delegate each time the UI is refreshed.
	 */
	public void updateUI()
	{
		setUI(new DialogUI());
		invalidate();
	}

	/**
	 * Blocks or unblocks the Net, disabling updates and editing when blocked.
	 * 
	 * @param blocked - the desired status
	 */
	public void setBlocked(boolean blocked) {
		
		// Blocking stops both redraws and user interaction; tokens can still change in the model
		// while blocked.
		this.setShowUpdate(!blocked);
		this.setEnabled(!blocked);
	}
}
