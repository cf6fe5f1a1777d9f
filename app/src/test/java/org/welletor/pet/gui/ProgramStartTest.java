/*
 * Starts the real program once for the whole class, on a net named "cycle" written into a
 * class-wide temporary folder, and keeps the first JTree of the main window as the plugin tree
 * that every test uses. Tests read that tree's model, or press on its rows with synthetic mouse
 * events through click, and then compare the text of the results panel with an expected prefix.
 * All tests share one window and the document it opened, so whatever one test leaves selected or
 * running is still there for the next.
 */
package org.welletor.pet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.plugins.Plugin;

/**
 * The program started as a user starts it, from dist/ with its plugins/ folder.
 */
public class ProgramStartTest {
    /**
     * A class rule, so the folder lives for every test: the "cycle" file written in start stays on
     * disk while the window has it open, and the export test writes matrices.m into the same
     * folder.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static JTree tree;

    @BeforeClass
    public static void start() throws Exception {
        MainWindow.main(new String[] { Gui.file("cycle", tmp.getRoot()).getAbsolutePath() });
        // main() builds the window and opens the file in one task on the event thread.
        Gui.run(() -> {
        });
        // get(0) takes the first JTree found under the content pane; the checks below assume that
        // this is the plugin tree. It is read only after the empty task above has run.
        tree = Gui.all(MainWindow.getMainWindow().getContentPane(), JTree.class).get(0);
    }

    @Test
    public void theTenPluginsAreListedUnderTheirCategories() throws Exception {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        List<String> categories = new ArrayList<String>();
        int plugins = 0;
        // Walks two levels only: the root's children are counted as categories, and a grandchild
        // counts toward the ten only when its user object is a Plugin, so any other node under a
        // category is ignored.
        for (Enumeration e = root.children(); e.hasMoreElements();) {
            DefaultMutableTreeNode category = (DefaultMutableTreeNode) e.nextElement();
            categories.add(category.toString());
            for (Enumeration p = category.children(); p.hasMoreElements();)
                if (((DefaultMutableTreeNode) p.nextElement()).getUserObject() instanceof Plugin)
                    plugins++;
        }
        assertEquals(10, plugins);
        assertEquals("[Algebric representation, Behavioural Analysis, Classification, Control, Generation, Structural Analysis]",
                categories.toString());
        // The "cycle" net passed to main sits in the first tab, and the net in that tab has 4
        // arcs.
        assertEquals("cycle", MainWindow.getTabs().getTitleAt(0));
        assertEquals(4, ((PetriDocument) MainWindow.getTabs().getComponentAt(0)).getNet().getArcs().length);
    }

    /** Clicks the plugin's row in the tree: once selects it, twice runs a plugin without options. */
    static void click(String plugin, int clicks) throws Exception {
        Gui.run(() -> {
            // Matches the visible rows by their label text only, so a plugin under a collapsed
            // category has no row and ends in the AssertionError below.
            for (int row = 0; row < tree.getRowCount(); row++)
                if (tree.getPathForRow(row).getLastPathComponent().toString().equals(plugin)) {
                    Rectangle r = tree.getRowBounds(row);
                    // The press lands 5 pixels inside the row's top-left corner, with the left
                    // button and no modifiers; clicks becomes the event's click count, so passing
                    // 2 makes the tree see a double click.
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                            r.x + 5, r.y + 5, clicks, false, MouseEvent.BUTTON1));
                    return;
                }
            throw new AssertionError("No plugin " + plugin);
        });
    }

    @Test
    public void theSummaryRunsFromItsJarWithTheLivenessJar() throws Exception {
        // A double click runs the plugin at once; the check then reads the results panel text as
        // one string and compares only its start.
        click("Summary of Properties", 2);
        assertTrue(Gui.text(MainWindow.getResultsPanel())
                .startsWith("Properties Summary Bounded Yes Reversible Yes Live Yes Strictly Conservative Yes"));
    }

    @Test
    public void afterASimulationTheExportButtonReachesThePluginStarted() throws Exception {
        // A single click only selects the plugin, so it is the Start button of the configuration
        // panel that runs it here, after a manual simulation has been started and stopped.
        click("Show Matrices", 1);
        Gui.menu("Manual simulation");
        Gui.menu("Stop simulation");
        for (javax.swing.JButton b : Gui.all(MainWindow.getMainWindow().getContentPane(), javax.swing.JButton.class))
            if ("Start".equals(b.getText()))
                Gui.run(b::doClick);
        assertTrue(Gui.text(MainWindow.getResultsPanel()).startsWith("Incidence Matrix P\\T t1 t2 p1 -1 1 p2 1 -1"));

        java.io.File m = new java.io.File(tmp.getRoot(), "matrices.m");
        // The file is handed to Gui.chooseFile before the export click, and the check then reads
        // that same file back from disk.
        Gui.chooseFile(m);
        Gui.run(Gui.button("plugin_export")::doClick);
        assertTrue(new String(java.nio.file.Files.readAllBytes(m.toPath())).startsWith("IncidenceMatrix = ["));
    }

    @Test
    public void theCoverabilityTreeRunsFromItsJarWithTheLayoutLibrary() throws Exception {
        click("Coverability / Reachability Tree", 2);
        assertTrue(Gui.text(MainWindow.getResultsPanel()).startsWith("Reached Markings M\\P p1 p2 M0 1 0 M1 0 1"));
    }
}
