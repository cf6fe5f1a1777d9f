/*
 * Creates places and transitions in a document's net from integer matrices whose rows are places
 * and whose columns are transitions, then adds weighted arcs between them. Both Draw methods first
 * call DrawPT to create the nodes. They then look the nodes up again by index in the net's place
 * and transition arrays, so row i and column j must land at index i and j of those arrays.
 */
package org.welletor.pet.plugins.plugins.GenerateFromMatrix;

import java.awt.Rectangle;

import org.welletor.pet.gui.PetriDocument;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;

public class MatrixLoader {

    private PetriDocument ed;
    public MatrixLoader (PetriDocument doc) {
        this.ed = doc;
    }
    
    /**
     * Places go in a row at y 10 and transitions in a row at y 300, each 80 pixels apart starting
     * from x 10 and keeping its default size; the third place, P3, lands at x 170. The node counts
     * come from the number of rows and from row 0's length, so an empty matrix throws here.
     */
    private void DrawPT(int pre[][]) {
        PetriNet net = ed.getNet();
        for(int i=0; i< pre.length; i++) {
            Place pl = new Place(net, null);
            String id = "P" + (i+1) + "";
            pl.setAttribute("id", id);
            pl.setAttribute("Name", id);
            Rectangle r = pl.getBounds();
            pl.setBound(new Rectangle( 10+i*80, 10, r.width, r.height));
        }
        for(int i=0; i< pre[0].length; i++) {
            Transition tr = new Transition(net, null);
            String id = "T" + (i+1) + "";
            tr.setAttribute("id", id);
            tr.setAttribute("Name", id);
            Rectangle r = tr.getBounds();
            tr.setBound(new Rectangle( 10+i*80, 300, r.width, r.height));
        }
    }
    /**
     * For example, an incidence entry of -2 at row 1, column 0 yields an arc from P2 to T1 with
     * weight 2; a zero entry makes no arc.
     */
    public void Draw(int pre[][]) {
        PetriNet net = ed.getNet();
        Place p = null; 
        Transition t = null;
        Arc a;
        DrawPT(pre);
        for (int i=0; i<pre.length; i++) {
            // Every row is read up to row 0's length, so a shorter row throws and the extra
            // entries of a longer row are ignored.
            for (int j=0; j<pre[0].length; j++) {
                if (pre[i][j] != 0) {
                    // A negative entry makes a place-to-transition arc, and a positive one a
                    // transition-to-place arc; the weight is the entry's size.
                    if (pre[i][j] <0) {
                        p = ed.getNet().getPlaces()[i];
                        t = ed.getNet().getTransitions()[j];
                        a = new Arc(net,p,t);
                        a.setWeight(-pre[i][j]);
                    } else {
                        t = ed.getNet().getTransitions()[j];
                        p = ed.getNet().getPlaces()[i];
                        a = new Arc(net,t,p);
                        a.setWeight(pre[i][j]);
                    }
                }
            }
        }
    }

    /**
     * The loop sizes come from pre only, so post must be at least as large as pre. When both
     * entries for the same place and transition are nonzero, two arcs are made in opposite
     * directions.
     */
    public void Draw(int pre[][], int post[][]) {
        PetriNet net = ed.getNet();
        Place p = null;
        Transition t = null;
        Arc a;
        DrawPT(pre);
        for (int i=0; i<pre.length; i++) {
            for (int j=0; j<pre[0].length; j++) {
                if (pre[i][j] != 0) {
                    p = ed.getNet().getPlaces()[i];
                    t = ed.getNet().getTransitions()[j];
                    a = new Arc(net,p,t);
                    a.setWeight(pre[i][j]);
                }
                if (post[i][j] != 0) {
                    p = ed.getNet().getPlaces()[i];
                    t = ed.getNet().getTransitions()[j];
                    a = new Arc(net,t,p);
                    a.setWeight(post[i][j]);
                }
            }
        }
    }
}
