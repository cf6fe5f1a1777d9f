/*
 * Tests manual and automatic simulation of the cycle net through the menus, mouse events sent to
 * the net component, and the results table. Each Gui.open discards the previous tabs. The
 * simulation is started by menu, stopped by menu, and only then is the results table read.
 * results() takes the first JTable under the results panel, on the event thread.
 */
package org.welletor.pet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Transition;

public class SimulationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JTable results() throws Exception {
        return Gui.edt(() -> Gui.all(MainWindow.getResultsPanel(), JTable.class).get(0));
    }

    @Test
    public void manualFiringThenStopListsTheMarkingsAndARowRestoresItsMarking() throws Exception {
        PetriNet net = Gui.open("cycle").getNet();
        Gui.menu("Manual simulation");
        Transition t1 = net.getTransitions()[0];
        // A single left click at the centre of t1 fires it. The coordinates are relative to the
        // net component, which here is the net itself.
        Gui.mouse(net, 1, 1, (int) t1.getBounds().getCenterX(), (int) t1.getBounds().getCenterY(), 0);
        assertEquals(0, net.getPlaces()[0].getTokens());
        assertEquals(1, net.getPlaces()[1].getTokens());
        Gui.menu("Stop simulation");

        JTable table = results();
        // One row for the starting marking plus one for the firing. A marking is the tokens per
        // place, separated by spaces.
        assertEquals(2, table.getRowCount());
        assertEquals("t1", table.getValueAt(1, 0));
        assertEquals("0 1", table.getValueAt(1, 1));
        // Selecting a row puts the net back into that row's marking: row 0 gives p1 one token, row
        // 1 gives it none.
        Gui.run(() -> table.setRowSelectionInterval(0, 0));
        assertEquals(1, net.getPlaces()[0].getTokens());
        Gui.run(() -> table.setRowSelectionInterval(1, 1));
        assertEquals(0, net.getPlaces()[0].getTokens());

        // The text must match the item exactly, including the lower-case r, because Gui.menu
        // compares with equals.
        Gui.menu("reset simulation");
        assertEquals(1, net.getPlaces()[0].getTokens());
        assertEquals(0, net.getPlaces()[1].getTokens());
    }

    @Test
    public void automaticSimulationFiresUntilStoppedAndItsResultsExport() throws Exception {
        PetriNet net = Gui.open("cycle").getNet();
        // Registered before the menu so the dialog it opens gets "20" in its first text field and
        // is confirmed.
        Gui.fill("OK", "20");
        Gui.menu("Automatic (random) simulation");
        Thread.sleep(400);
        Gui.menu("Stop simulation");
        // The simulation checker shows the results again once it sees the stop.
        Thread.sleep(700);
        JTable table = results();
        assertTrue(table.getRowCount() > 3);
        // An unchanged p1 across a 200 ms pause shows that firing has stopped.
        int p1 = net.getPlaces()[0].getTokens();
        Thread.sleep(200);
        assertEquals(p1, net.getPlaces()[0].getTokens());

        File m = new File(tmp.getRoot(), "sim.m");
        Gui.chooseFile(m);
        // The export button is found by its icon name. The click blocks until the chooser answered
        // above has been handled.
        Gui.run(Gui.button("plugin_export")::doClick);
        String text = new String(Files.readAllBytes(m.toPath()));
        // The test counts on the first two firings being t1 and then t2, since the prefix must
        // follow the starting row exactly.
        assertTrue(text.startsWith("SimulationResults = [\n - 1 0\nt1 0 1\nt2 1 0\n"));

        File html = new File(tmp.getRoot(), "sim.html");
        Gui.chooseFile(html);
        Gui.run(Gui.button("plugin_exporthtml")::doClick);
        assertTrue(new String(Files.readAllBytes(html.toPath())).startsWith("<html>\n<body>\n<table border=\"1\">\n"
                + "<tr><th>Fired Transition</th><th>Marking</th></tr>\n<tr><td>-</td><td>1 0</td></tr>\n<tr><td>t1</td><td>0 1</td></tr>\n"));
    }
}
