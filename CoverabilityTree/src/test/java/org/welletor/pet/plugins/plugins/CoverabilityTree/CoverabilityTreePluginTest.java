/*
 * Runs CoverabilityTreePlugin and inspects both the results panel text and the cells of the
 * ReachabilityGraph it draws. The first test walks the graph roots in order, recording node
 * labels, edge labels and node bounds. It then clicks the middle node, checks that the net takes
 * that node's marking, and exports the .m file with its PNG and the HTML report. The second test
 * gathers the markings and edges of the "omega" net into sorted sets, so its checks do not depend
 * on cell order.
 */
package org.welletor.pet.plugins.plugins.CoverabilityTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.gui.Gui;
import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.plugins.common.ExtendedNetMarking;

public class CoverabilityTreePluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theTreeIsDrawnTopDownAndANodeClickSetsItsMarking() throws Exception {
        CoverabilityTreePlugin plugin = new CoverabilityTreePlugin();
        PetriNet net = Gui.open("cycle").getNet();
        Gui.run(() -> {
            plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            plugin.run();
        });
        assertTrue(Gui.text(MainWindow.getResultsPanel()).startsWith("Reached Markings M\\P p1 p2 M0 1 0 M1 0 1"));

        // The first ReachabilityGraph found in the results panel is the drawn tree.
        ReachabilityGraph graph = Gui.all(MainWindow.getResultsPanel(), ReachabilityGraph.class).get(0);
        String tree = "";
        Rectangle[] bounds = new Rectangle[3];
        int n = 0;
        // Ellipse cells hold an ExtendedNetMarking whose name and info give the label and token
        // counts. Every other root is read as an edge labelled by its user object.
        for (Object cell : graph.getRoots())
            if (cell instanceof EllipseCell) {
                ExtendedNetMarking m = (ExtendedNetMarking) ((EllipseCell) cell).getUserObject();
                tree += m.getName() + " " + m.getInfo() + " ";
                bounds[n++] = GraphConstants.getBounds(((EllipseCell) cell).getAttributes()).getBounds();
            } else
                tree += "-" + ((DefaultEdge) cell).getUserObject() + "-> ";
        // The expected string lists the three nodes first, then the two edges. M0 appears again as
        // the leaf reached by t2, so the tree has three nodes for two distinct markings, which is
        // why bounds has room for three.
        assertEquals("M0 1 0 M1 0 1 -t1-> M0 1 0 -t2-> ", tree);
        // Each node lies lower than the one before it, which is what drawing top-down means here.
        assertTrue(bounds[0].y < bounds[1].y && bounds[1].y < bounds[2].y);

        // A click at the centre of the second node, M1, must set the net's marking to (0 1).
        Gui.mouse(graph, 1, 1, (int) bounds[1].getCenterX(), (int) bounds[1].getCenterY(), 0);
        assertEquals(0, net.getPlaces()[0].getTokens());
        assertEquals(1, net.getPlaces()[1].getTokens());

        File m = new File(tmp.getRoot(), "tree.m");
        Gui.chooseFile(m);
        Gui.run(plugin::exportResults);
        // exportResults writes the markings file and also tree.png beside it, using the same base
        // name.
        assertEquals("ReachableMarkings = [\nM0 1 0\nM1 0 1\n]\n\n", new String(Files.readAllBytes(m.toPath())));
        assertNotNull(ImageIO.read(new File(tmp.getRoot(), "tree.png")));

        Gui.chooseFile(tmp.getRoot());
        Gui.run(plugin::exportHtml);
        assertTrue(new File(tmp.getRoot(), "CoverabilityTree.html").isFile());
        // The HTML export stores its image in an images subfolder.
        assertNotNull(ImageIO.read(new File(tmp.getRoot(), "images/CoverabilityTree.png")));
    }

    @Test
    public void aPlaceMarkedWEnablesItsOutputTransitions() throws Exception {
        CoverabilityTreePlugin plugin = new CoverabilityTreePlugin();
        Gui.open("omega");
        Gui.run(() -> {
            plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            plugin.run();
        });
        // TreeSets sort the text, so the assertions hold whatever order the graph adds its cells
        // in.
        java.util.Set<String> markings = new java.util.TreeSet<String>();
        java.util.Set<String> edges = new java.util.TreeSet<String>();
        for (Object cell : Gui.all(MainWindow.getResultsPanel(), ReachabilityGraph.class).get(0).getRoots())
            if (cell instanceof EllipseCell)
                markings.add(info(cell));
            else {
                DefaultEdge e = (DefaultEdge) cell;
                // Each edge is written as "source info -label-> target info", reaching each node
                // through the parent of the edge's port.
                edges.add(info(((DefaultPort) e.getSource()).getParent()) + " -" + e.getUserObject() + "-> "
                        + info(((DefaultPort) e.getTarget()).getParent()));
            }
        // The expected markings show w spreading one place at a time from (1 0 0 0) to (1 w w w).
        // The T3 edge checks that a place holding w still enables a transition.
        assertEquals("[1 0 0 0, 1 w 0 0, 1 w w 0, 1 w w w]", markings.toString());
        // Passing edges.toString() as the message prints every edge if the check fails.
        assertTrue(edges.toString(), edges.contains("1 w w 0 -T3-> 1 w w w"));
    }

    /**
     * Returns a node's marking text, such as "1 w w 0".
     */
    private static String info(Object cell) {
        return ((ExtendedNetMarking) ((EllipseCell) cell).getUserObject()).getInfo();
    }
}
