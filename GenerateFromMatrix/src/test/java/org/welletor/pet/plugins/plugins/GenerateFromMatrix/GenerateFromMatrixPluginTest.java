/*
 * Drives GenerateFromMatrixPlugin through its options panel on a new empty net and checks the
 * places, transitions, arcs and incidence matrix it produces. emptyNet clears the tabs, creates a
 * new document, renders the options into a panel and returns that document's net. The tests then
 * fill the panel's text areas and call start(), which runs the plugin so that it fills the net
 * returned earlier.
 */
package org.welletor.pet.plugins.plugins.GenerateFromMatrix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.gui.Gui;
import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.gui.PetriDocument;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.PetriNet;

public class GenerateFromMatrixPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final GenerateFromMatrixPlugin plugin = new GenerateFromMatrixPlugin();

    /**
     * The options are kept in a field so the tests can reach its buttons, tabs and text areas
     * after renderOptions fills it.
     */
    private final JPanel options = new JPanel();

    private PetriNet emptyNet() throws Exception {
        Gui.window();
        // Removing every tab first leaves the document made by "New" as the selected one.
        Gui.run(() -> MainWindow.getTabs().removeAll());
        Gui.menu("New");
        Gui.run(() -> plugin.renderOptions(options));
        return ((PetriDocument) MainWindow.getTabs().getSelectedComponent()).getNet();
    }

    private void start() throws Exception {
        Gui.run(() -> {
            plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            plugin.run();
        });
    }

    private String arcs(PetriNet net) {
        String s = "";
        for (Arc a : net.getArcs())
            s += ((org.jgraph.graph.DefaultPort) a.getSource()).getParent() + ">" + a.getWeigth() + ">"
                    + ((org.jgraph.graph.DefaultPort) a.getTarget()).getParent() + " ";
        return s;
    }

    @Test
    public void anIncidenceMatrixLoadedFromAFileDrawsItsNet() throws Exception {
        PetriNet net = emptyNet();
        File c = tmp.newFile("c.m");
        // Each entry reappears at the same row and column in getCMatrix(). The four nonzero
        // entries give 4 arcs between 2 places and 2 transitions.
        Files.write(c.toPath(), "-1 1\n1 -1\n".getBytes());
        Gui.chooseFile(c);
        // The first button is the incidence tab's load button, so the chosen file fills the first
        // text area. The lines are joined with "\n", which drops the trailing newline.
        Gui.run(Gui.all(options, JButton.class).get(0)::doClick);
        assertEquals("-1 1\n1 -1", Gui.all(options, JTextArea.class).get(0).getText());
        start();
        // Generated names are P or T followed by a 1-based index.
        assertEquals("P1", net.getPlaces()[0].getName());
        assertEquals("T2", net.getTransitions()[1].getName());
        assertEquals(2, net.getPlaces().length);
        assertEquals(2, net.getTransitions().length);
        assertEquals(4, net.getArcs().length);
        assertEquals(-1, (int) net.getCMatrix().get(0, 0));
        assertEquals(1, (int) net.getCMatrix().get(0, 1));
        assertEquals(1, (int) net.getCMatrix().get(1, 0));
        assertEquals(-1, (int) net.getCMatrix().get(1, 1));
    }

    @Test
    public void inputArcsTakeTheSizeOfTheirNegativeEntry() throws Exception {
        PetriNet net = emptyNet();
        // -2 at (0, 0) must come back as -2, so a negative entry keeps its size as the arc weight
        // instead of becoming 1.
        Gui.run(() -> Gui.all(options, JTextArea.class).get(0).setText("-2 1\n2 -1"));
        start();
        assertEquals(-2, (int) net.getCMatrix().get(0, 0));
        assertEquals(-1, (int) net.getCMatrix().get(1, 1));
        assertEquals(2, (int) net.getCMatrix().get(1, 0));
    }

    @Test
    public void inputAndOutputMatricesDrawTheirArcs() throws Exception {
        PetriNet net = emptyNet();
        Gui.run(() -> {
            // Index 1 makes isC false, so the plugin reads text areas 1 and 2, the input and
            // output matrices.
            Gui.all(options, JTabbedPane.class).get(0).setSelectedIndex(1);
            List<JTextArea> areas = Gui.all(options, JTextArea.class);
            areas.get(1).setText("1 0\n0 1");
            areas.get(2).setText("0 1\n1 0");
        });
        start();
        // The matrix is output minus input: (0, 0) is 0 - 1 = -1 and (1, 0) is 1 - 0 = 1. The two
        // matrices hold four nonzero entries between them, giving four arcs.
        assertEquals(4, net.getArcs().length);
        assertEquals(-1, (int) net.getCMatrix().get(0, 0));
        assertEquals(1, (int) net.getCMatrix().get(1, 0));
    }
}
