/*
 * Drives the program's window through toolbar buttons, menu items and synthetic mouse events on
 * the canvas, then checks the net model behind it. Each test starts either from a new empty net
 * (newNet clears every tab and then uses New) or from a named net loaded through Gui.open. Helpers
 * take model coordinates and multiply them by the net's current scale before sending them, so the
 * same points work after zooming. A dialog that a double click will open is given its answers
 * through Gui.fill before that click, and colour choosers are handled through Gui.answer before
 * the button that opens them.
 */
package org.welletor.pet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.Comment;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;

/**
 * Drawing and zoom, done with the mouse on the canvas of the program's window.
 */
public class EditingTest {
    /**
     * Removing every tab first makes the new document the selected tab, so the cast below returns
     * the new net.
     */
    private PetriNet newNet() throws Exception {
        Gui.window();
        Gui.run(() -> MainWindow.getTabs().removeAll());
        Gui.menu("New");
        return ((PetriDocument) MainWindow.getTabs().getSelectedComponent()).getNet();
    }

    /** Clicks with the left button at model point (x, y) at the net's scale. */
    private void click(PetriNet net, double x, double y) throws Exception {
        // Truncates after scaling: at scale 1.44, model point (120, 75) becomes (172, 108).
        Gui.mouse(net, 1, 1, (int) (x * net.getScale()), (int) (y * net.getScale()), 0);
    }

    /** A place at (60, 60) and a transition beside it, centres on the line y = 75. */
    private PetriNet drawPlaceAndTransition() throws Exception {
        PetriNet net = newNet();
        // A click at (65, 65) yields a place whose bounds start at (60, 60), as the first test
        // asserts.
        Gui.run(Gui.button("tool_place")::doClick);
        click(net, 65, 65);
        Gui.run(Gui.button("tool_transition")::doClick);
        click(net, 155, 80);
        return net;
    }

    private void rightDrag(PetriNet net, double x1, double y1, double x2, double y2) throws Exception {
        double s = net.getScale();
        // Both ends are scaled and truncated the same way as in click.
        Gui.rightDrag(net, (int) (x1 * s), (int) (y1 * s), (int) (x2 * s), (int) (y2 * s));
    }

    @Test
    public void theToolsDrawPlacesTransitionsCommentsAreasAndArcs() throws Exception {
        PetriNet net = drawPlaceAndTransition();
        Gui.run(Gui.button("tool_comment")::doClick);
        click(net, 60, 200);
        Gui.run(Gui.button("tool_area")::doClick);
        click(net, 300, 200);
        Gui.run(Gui.button("tool_arrow")::doClick);
        // Drags from the place's centre to the transition's centre, which draws one arc from P1 to
        // T1.
        rightDrag(net, 75, 75, 165, 75);

        assertEquals(1, net.getPlaces().length);
        assertEquals("P1", net.getPlaces()[0].getName());
        assertEquals(new java.awt.Rectangle(60, 60, 31, 31), net.getPlaces()[0].getBounds());
        assertEquals(1, net.getTransitions().length);
        assertEquals("T1", net.getTransitions()[0].getName());
        assertEquals(1, net.getArea().length);
        // Three comments: the one drawn with the comment tool plus the name labels of P1 and T1,
        // which are also counted as comments.
        assertEquals(3, net.getComments().length);
        assertEquals(1, net.getArcs().length);
        // The arc takes a token from p1 when t1 fires, so the incidence entry for (p1, t1) is -1.
        assertEquals(-1, (int) net.getCMatrix().get(0, 0));
    }

    @Test
    public void zoomButtonsScaleTheCanvas() throws Exception {
        PetriNet net = newNet();
        Gui.run(Gui.button("zoom_in")::doClick);
        Gui.run(Gui.button("zoom_in")::doClick);
        // Each zoom_in multiplies the scale by 1.2: 1.2 × 1.2 = 1.44. zoom_out divides back to
        // 1.2, and zoom_reset returns 1.0.
        assertEquals(1.44, net.getScale(), 1e-9);
        Gui.run(Gui.button("zoom_out")::doClick);
        assertEquals(1.2, net.getScale(), 1e-9);
        Gui.run(Gui.button("zoom_reset")::doClick);
        assertEquals(1.0, net.getScale(), 1e-9);
    }

    @Test
    public void atZoom144TheMouseStillReachesItsCell() throws Exception {
        PetriNet net = drawPlaceAndTransition();
        Gui.run(Gui.button("zoom_in")::doClick);
        Gui.run(Gui.button("zoom_in")::doClick);
        Gui.run(Gui.button("tool_arrow")::doClick);
        rightDrag(net, 75, 75, 165, 75);
        assertEquals(1, net.getArcs().length);
        Arc arc = net.getArcs()[0];

        boolean bezier = arc.getBezier();
        // At the arc's midpoint (120, 75), scaled to (172, 108); the test expects this event to
        // flip the arc's bezier flag.
        Gui.mouse(net, 2, 1, (int) (120 * 1.44), (int) (75 * 1.44), 0);
        assertNotEquals(bezier, arc.getBezier());

        Transition t = net.getTransitions()[0];
        // At the transition's centre, (165, 75) scaled to (237, 108); afterwards the orientation
        // must be 0.
        Gui.mouse(net, 3, 1, (int) (165 * 1.44), (int) (75 * 1.44), 0);
        assertEquals(0, t.getOrientation());

        Place p = net.getPlaces()[0];
        // One token makes t enabled; clicking it during manual simulation fires it, and the place
        // must then hold 0 tokens.
        Gui.run(() -> p.setTokens(1));
        Gui.menu("Manual simulation");
        // The bounds' centre is passed to click like any model point and is scaled by 1.44 there.
        click(net, t.getBounds().getCenterX(), t.getBounds().getCenterY());
        assertEquals(0, p.getTokens());
        Gui.menu("Stop simulation");
    }

    private void doubleClick(PetriNet net, double x, double y) throws Exception {
        Gui.mouse(net, 1, 2, (int) (x * net.getScale()), (int) (y * net.getScale()), 0);
    }

    @Test
    public void doubleClickOpensTheDialogOfEachKindOfCell() throws Exception {
        PetriNet net = drawPlaceAndTransition();
        Gui.run(Gui.button("tool_comment")::doClick);
        click(net, 60, 200);
        Gui.run(Gui.button("tool_area")::doClick);
        click(net, 300, 300);
        Gui.run(Gui.button("tool_arrow")::doClick);
        rightDrag(net, 75, 75, 165, 75);
        PetriDocument doc = (PetriDocument) MainWindow.getTabs().getSelectedComponent();
        // Clearing the flag here is what lets the hasChanged check below show that OK in the place
        // dialog marked the document changed.
        Gui.run(() -> doc.setChanged(false));

        // The place dialog gets name "buffer" and tokens "3" and is closed with OK; the Cancel run
        // that follows, with other values, must leave both unchanged.
        Gui.fill("OK", "buffer", "3");
        doubleClick(net, 75, 75);
        Place p = net.getPlaces()[0];
        assertEquals("buffer", p.getName());
        assertEquals(3, p.getTokens());
        assertTrue(doc.hasChanged());

        Gui.fill("Cancel", "other", "5");
        doubleClick(net, 75, 75);
        assertEquals("buffer", p.getName());
        assertEquals(3, p.getTokens());

        Gui.fill("OK", "fire");
        doubleClick(net, 165, 75);
        assertEquals("fire", net.getTransitions()[0].getName());

        // The arc dialog is opened at the arc's midpoint and given weight 2.
        Gui.fill("OK", "2");
        doubleClick(net, 120, 75);
        assertEquals(2, net.getArcs()[0].getWeigth());

        Gui.fill("OK", "Idea");
        // The drawn comment is at index 2, after the two name labels; (100, 210) lies inside the
        // comment placed at (60, 200).
        doubleClick(net, 100, 210);
        assertTrue(net.getComments()[2].getComment().equals("Idea"));

        Gui.fill("OK", "Zone");
        // The area placed at (300, 300) is expected to reach (390, 390).
        doubleClick(net, 390, 390);
        assertEquals("Zone", net.getArea()[0].getName());
    }

    /**
     * For each place and transition name label, the font must be bold and the label's bounds at
     * least as wide as its text measured in that font; a failure message shows the text and the
     * bounds.
     */
    private void assertNamesFit(PetriNet net) {
        java.util.List<Comment> names = new java.util.ArrayList<Comment>();
        for (Place p : net.getPlaces())
            names.add(p.getComment());
        for (Transition t : net.getTransitions())
            names.add(t.getComment());
        for (Comment c : names) {
            java.awt.Font bold = org.jgraph.graph.GraphConstants.getFont(c.getAttributes());
            assertTrue(bold.isBold());
            assertTrue(c.getComment() + " " + c.getBounds(),
                    c.getBounds().width >= net.getFontMetrics(bold).stringWidth(c.getComment()));
        }
    }

    @Test
    public void nameLabelsAreAsWideAsTheirBoldText() throws Exception {
        // The "line" net has two places, so the one drawn here is at index 2, and pasting one
        // place and one transition brings the count to 4.
        PetriNet net = Gui.open("line").getNet();
        assertNamesFit(net);
        Gui.run(Gui.button("tool_place")::doClick);
        click(net, 65, 245);
        assertNamesFit(net);
        Gui.run(Gui.button("tool_arrow")::doClick);
        Gui.fill("OK", "Start", "0");
        doubleClick(net, 75, 255);
        assertEquals("Start", net.getPlaces()[2].getName());
        Transition t = net.getTransitions()[0];
        Gui.fill("OK", "Go");
        doubleClick(net, t.getBounds().getCenterX(), t.getBounds().getCenterY());
        assertEquals("Go", t.getName());
        Gui.run(() -> net.setSelectionCells(new Object[] { net.getPlaces()[0], net.getTransitions()[0] }));
        Gui.menu("Copy");
        Gui.menu("Paste");
        assertEquals(4, net.getPlaces().length);
        assertNamesFit(net);
    }

    private PetriNet openCycle() throws Exception {
        return Gui.open("cycle").getNet();
    }

    @Test
    public void deleteRemovesTheCellWithItsArcsAndUndoRedoFollow() throws Exception {
        PetriNet net = openCycle();
        // In "cycle", each of the 2 places has 2 of the 4 arcs, so deleting one place leaves 1
        // place and 2 arcs; Undo restores both and Redo removes them again.
        Gui.run(() -> net.setSelectionCell(net.getPlaces()[0]));
        Gui.menu("Delete");
        assertEquals(1, net.getPlaces().length);
        assertEquals(2, net.getArcs().length);
        Gui.menu("Undo");
        assertEquals(2, net.getPlaces().length);
        assertEquals(4, net.getArcs().length);
        Gui.menu("Redo");
        assertEquals(1, net.getPlaces().length);
    }

    @Test
    public void aPastedTransitionKeepsItsDefaultName() throws Exception {
        PetriNet net = drawPlaceAndTransition();
        Gui.run(() -> net.setSelectionCell(net.getTransitions()[0]));
        Gui.menu("Copy");
        Gui.menu("Paste");
        assertEquals(2, net.getTransitions().length);
        // A pasted transition is not renumbered, so both the name and the label text stay "T1".
        for (Transition t : net.getTransitions()) {
            assertEquals("T1", t.getName());
            assertEquals("T1", t.getComment().getComment());
        }
    }

    @Test
    public void cutTakesTheArcsOfTheCutPlaceAndTheNetStillSaves() throws Exception {
        PetriNet net = openCycle();
        Gui.run(() -> net.setSelectionCell(net.getPlaces()[0]));
        Gui.menu("Cut");
        assertEquals(1, net.getPlaces().length);
        assertEquals(2, net.getArcs().length);
        // Every arc left after the cut still has both ends, which the save and the incidence check
        // that follow depend on.
        for (Arc a : net.getArcs())
            assertTrue(a.getSource() != null && a.getTarget() != null);
        java.io.File f = java.io.File.createTempFile("cut", ".pnml");
        f.deleteOnExit();
        PetriDocument doc = (PetriDocument) MainWindow.getTabs().getSelectedComponent();
        // saveToFile must report true for the net left after the cut.
        assertTrue(Gui.edt(() -> doc.saveToFile(f.getPath())));
        assertEquals(1, (int) net.getCMatrix().get(0, 0));
    }

    @Test
    public void gridLabelsAndColoursChangeTheCanvas() throws Exception {
        PetriNet net = openCycle();
        // "cycle" opens with the grid and labels shown; one click on each button hides it and a
        // second shows it again.
        Gui.run(Gui.button("view_grid")::doClick);
        assertFalse(net.isGridVisible());
        Gui.run(Gui.button("view_labels")::doClick);
        assertFalse(net.getLabelsVisible());
        // Hiding labels also makes the place's name comment invisible in the layout cache.
        assertFalse(net.getGraphLayoutCache().isVisible(net.getPlaces()[0].getComment()));
        Gui.run(Gui.button("view_labels")::doClick);
        Gui.run(Gui.button("view_grid")::doClick);
        assertTrue(net.isGridVisible() && net.getLabelsVisible());

        Place p = net.getPlaces()[0];
        Gui.run(() -> net.setSelectionCell(p));
        // The handler is set before color_border is pressed: it picks red in the chooser and
        // presses OK. The colour is then stored as "r,g,b", so red reads "255,0,0".
        Gui.answer(d -> {
            Gui.all(d, javax.swing.JColorChooser.class).get(0).setColor(java.awt.Color.RED);
            for (javax.swing.AbstractButton b : Gui.all(d, javax.swing.AbstractButton.class))
                if ("OK".equals(b.getText()))
                    b.doClick();
        }, javax.swing.JColorChooser.class);
        Gui.run(Gui.button("color_border")::doClick);
        assertEquals("255,0,0", p.getBorderColor());
        Gui.answer(d -> {
            Gui.all(d, javax.swing.JColorChooser.class).get(0).setColor(java.awt.Color.BLUE);
            for (javax.swing.AbstractButton b : Gui.all(d, javax.swing.AbstractButton.class))
                if ("OK".equals(b.getText()))
                    b.doClick();
        }, javax.swing.JColorChooser.class);
        // The same flow with blue sets the fill colour, which reads "0,0,255".
        Gui.run(Gui.button("color_fill")::doClick);
        assertEquals("0,0,255", p.getFillColor());
    }
}
