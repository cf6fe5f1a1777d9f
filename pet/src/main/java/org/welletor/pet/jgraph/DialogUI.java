/*
 * A graph UI that replaces in-place editing with modal property dialogs. startEditing picks a
 * dialog by the type of the clicked cell, which may be a place, transition, area, comment or arc,
 * and opens it at the click point in screen coordinates. Each dialog writes its changes into the
 * cell it is given. getEditingCell keeps the graph as a PetriNet, which ArcDialog needs in
 * addition to the arc.
 */
package org.welletor.pet.jgraph;

import java.awt.Point;
import java.awt.event.MouseEvent;

import org.jgraph.JGraph;
import org.jgraph.plaf.basic.BasicGraphUI;
import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.gui.dialogs.ArcDialog;
import org.welletor.pet.gui.dialogs.AreaDialog;
import org.welletor.pet.gui.dialogs.CommentDialog;
import org.welletor.pet.gui.dialogs.PlaceDialog;
import org.welletor.pet.gui.dialogs.TransitionDialog;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.Area;
import org.welletor.pet.petrinet.Comment;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;

public class DialogUI extends BasicGraphUI {
	
	private static final long serialVersionUID = -7539536558478929917L;
	
	private PetriNet net;
	
	/**
	 * Returns true for every cell, including cells that get no dialog. Because the dialogs are
	 * modal, each setVisible(true) call below returns only after the dialog is closed.
	 */
	protected boolean startEditing(Object cell,MouseEvent evt){
		// dialog opens at the click position, in screen coordinates
		Point p = evt.getPoint();
		Point loc = evt.getComponent().getLocationOnScreen();
		// Mouse points are relative to the component, so the component's screen origin is added.
		// For example, a click at (30, 40) in a component whose screen origin is (100, 200) opens
		// the dialog at (130, 240).
		p = new Point(p.x+loc.x,p.y+loc.y);
		
		if(cell instanceof Place){
			PlaceDialog placeDialog = new PlaceDialog(MainWindow.getMainWindow(),true,(Place)cell);
			placeDialog.setLocation(evt.getPoint());
			// The dialog ends up at the screen point p.
			placeDialog.setLocation(p);
			placeDialog.setVisible(true);
		}
		else if(cell instanceof Transition){
			TransitionDialog transitionDialog = new TransitionDialog(MainWindow.getMainWindow(),true,(Transition)cell);
			transitionDialog.setLocation(p);
			transitionDialog.setVisible(true);
			
		}
		else if(cell instanceof Area){
			AreaDialog areaDialog = new AreaDialog(MainWindow.getMainWindow(),true,(Area)cell);
			areaDialog.setLocation(p);
			areaDialog.setVisible(true);
		}
		else if(cell instanceof Comment){
			Comment comment = (Comment)cell;
			// Comments flagged isName open no dialog.
			if(!comment.isName){
				CommentDialog commentDialog = new CommentDialog(MainWindow.getMainWindow(),true,comment);
				commentDialog.setLocation(p);
				commentDialog.setVisible(true);
			}
		}
		else if(cell instanceof Arc){
			// net is set by getEditingCell and stays null until that method has run at least once.
			ArcDialog arcDialog = new ArcDialog(MainWindow.getMainWindow(),true,(Arc)cell,net);
			arcDialog.setLocation(p);
			arcDialog.setVisible(true);
		}
		return true;
	}
	
	public boolean stopEditing(JGraph graph){
		return super.stopEditing(graph);
	}
	
	public Object getEditingCell(JGraph graph){
		// Kept from the first graph passed in. A graph that is not a PetriNet causes a
		// ClassCastException here, and later calls never replace the stored value.
		if(net==null)
			net = (PetriNet)graph;
		return super.getEditingCell(graph);
	}

	
	
	
}
