/*
 * Exercises the SiphonsControl plugin over repeated starts. Each start adds monitor places PCn for
 * the siphons ticked from the previous list, then lists the siphons still uncontrolled as
 * checkboxes under a label. start() reads that label and list back, tickOnly() picks which listed
 * siphons to control next, and arcs() shows how a monitor is wired. The options panel is rendered
 * once per opened net and reused across starts.
 */
package org.welletor.pet.plugins.plugins.SiphonsControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.gui.Gui;
import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Place;

public class SiphonsControlPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final SiphonsControlPlugin plugin = new SiphonsControlPlugin();

    private final JPanel options = new JPanel();

    private PetriNet open(String net) throws Exception {
        PetriNet n = Gui.open(net).getNet();
        Gui.run(() -> plugin.renderOptions(options));
        return n;
    }

    /** Presses Start; returns the label and the siphons then listed. */
    private List<String> start() throws Exception {
        Gui.run(() -> {
            plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            plugin.run();
        });
        List<String> listed = new ArrayList<String>();
        listed.add(Gui.all(options, JLabel.class).get(0).getText());
        for (SiphonCheckBox box : Gui.all(options, SiphonCheckBox.class))
            listed.add(box.getText().trim());
        return listed;
    }

    /** Ticks only the listed siphon with these places. */
    private void tickOnly(String siphon) throws Exception {
        Gui.run(() -> {
            for (SiphonCheckBox box : Gui.all(options, SiphonCheckBox.class))
                box.setSelected(box.getText().trim().equals(siphon));
        });
    }

    /**
     * Lists each arc with pc at one end, as "pc>target" or "source>pc". The other end is printed
     * through string concatenation, so by its toString.
     */
    private String arcs(PetriNet net, Place pc) {
        String s = "";
        for (Arc a : net.getArcs()) {
            Object from = ((org.jgraph.graph.DefaultPort) a.getSource()).getParent();
            Object to = ((org.jgraph.graph.DefaultPort) a.getTarget()).getParent();
            if (from == pc || to == pc)
                s += (from == pc ? pc.getName() + ">" + to : from + ">" + pc.getName()) + " ";
        }
        return s;
    }

    @Test
    public void theDeadlockSiphonGetsOneMonitorAndTheReportExports() throws Exception {
        PetriNet net = open("deadlock");
        assertEquals("[Iteration 1. Uncontrolled siphons:, a0 a1 a2, a1 a2 b2 r1, a2 b1 b2 r2, a2 b2 r1 r2, b0 b1 b2]",
                start().toString());
        // The second start adds PC1, raising the place count from 8 to 9, and the one siphon still
        // listed includes PC1 itself.
        assertEquals("[Iteration 2. Uncontrolled siphons:, a1 a2 b1 b2 PC1]", start().toString());
        assertEquals(9, net.getPlaces().length);
        Place pc = net.getPlaces()[8];
        assertEquals("PC1", pc.getName());
        assertEquals(1, pc.getTokens());
        // The row -1 0 1 -1 0 1 matches these arcs: PC1 feeds tA1 and tB1 (-1) and is refilled by
        // tA3 and tB3 (+1).
        assertEquals("PC1>tA1 tA3>PC1 PC1>tB1 tB3>PC1 ", arcs(net, pc));
        assertTrue(Gui.text(MainWindow.getResultsPanel())
                .endsWith("Controller Incidence Matrix P\\T tA1 tA2 tA3 tB1 tB2 tB3 PC1 -1 0 1 -1 0 1 Controller Initial Marking PC1 1"));
        assertEquals("[No uncontrolled siphons remaining]", start().toString());
        // With nothing left to control, a further start adds no place.
        assertEquals(9, net.getPlaces().length);

        File report = new File(tmp.getRoot(), "report");
        // The report is read from report.html, so exportResults adds the extension to the chosen
        // name.
        Gui.chooseFile(report);
        Gui.run(plugin::exportResults);
        assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "report.html").toPath())).contains("Iteration 2"));
        Gui.chooseFile(tmp.getRoot());
        Gui.run(plugin::exportHtml);
        assertTrue(new File(tmp.getRoot(), "SiphonsControl.html").isFile());
        assertTrue(new File(tmp.getRoot(), "images/SiphonsControl.png").isFile());
    }

    @Test
    public void siphonsHandledInAnIterationThatAddsNoPlaceStayHandled() throws Exception {
        open("deadlock");
        start();
        tickOnly("a0 a1 a2");
        // Ticking only a0 a1 a2 drops it from the next list and adds no PC place to it. It must
        // also stay off the list one iteration later.
        assertEquals("[Iteration 2. Uncontrolled siphons:, a1 a2 b2 r1, a2 b1 b2 r2, a2 b2 r1 r2, b0 b1 b2]",
                start().toString());
        tickOnly("b0 b1 b2");
        assertEquals("[Iteration 3. Uncontrolled siphons:, a1 a2 b2 r1, a2 b1 b2 r2, a2 b2 r1 r2]", start().toString());
    }

    @Test
    public void theReportNamesEachIterationsMonitors() throws Exception {
        PetriNet net = open("twosinks");
        assertEquals("[Iteration 1. Uncontrolled siphons:, a1, b1]", start().toString());
        tickOnly("a1");
        assertEquals("[Iteration 2. Uncontrolled siphons:, b1, PC1]", start().toString());
        tickOnly("b1");
        start();
        // PC1 takes index 4 and PC2 index 5, so twosinks starts with four places.
        assertEquals("PC2", net.getPlaces()[5].getName());
        String report = Gui.text(MainWindow.getResultsPanel());
        String second = report.substring(report.indexOf("Iteration 2"));
        // Each iteration's part of the report shows only the monitors added in it: PC1 before
        // "Iteration 2", PC2 after it.
        assertTrue(report.substring(0, report.indexOf("Iteration 2")).trim().endsWith("Controller Initial Marking PC1 0"));
        assertTrue(second.contains(" PC2 0 0 -1 0 Controller Initial Marking PC2 0"));
    }

    @Test
    public void aMonitorsOutputArcTakesTheSizeOfItsEntry() throws Exception {
        PetriNet net = open("twosinks");
        Gui.run(() -> {
            // The first place gets 2 tokens and the first arc weight 2. The monitor then holds 1
            // token, has one arc, to ta1, and has -2 in its incidence row under the first
            // transition, the size of that entry.
            net.getPlaces()[0].setTokens(2);
            net.getArcs()[0].setWeight(2);
        });
        start();
        tickOnly("a1");
        start();
        Place pc = net.getPlaces()[4];
        assertEquals(1, pc.getTokens());
        assertEquals("PC1>ta1 ", arcs(net, pc));
        assertEquals(-2, (int) net.getCMatrix().get(4, 0));
    }
}
