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
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static JTree tree;

    @BeforeClass
    public static void start() throws Exception {
        MainWindow.main(new String[] { Gui.file("cycle", tmp.getRoot()).getAbsolutePath() });
        // main() builds the window and opens the file in one task on the event thread.
        Gui.run(() -> {
        });
        tree = Gui.all(MainWindow.getMainWindow().getContentPane(), JTree.class).get(0);
    }

    @Test
    public void theTenPluginsAreListedUnderTheirCategories() throws Exception {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        List<String> categories = new ArrayList<String>();
        int plugins = 0;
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
        assertEquals("cycle", MainWindow.getTabs().getTitleAt(0));
        assertEquals(4, ((PetriDocument) MainWindow.getTabs().getComponentAt(0)).getNet().getArcs().length);
    }

    /** Double-clicks the plugin's row in the tree, as a user runs a plugin without options. */
    static void doubleClick(String plugin) throws Exception {
        Gui.run(() -> {
            for (int row = 0; row < tree.getRowCount(); row++)
                if (tree.getPathForRow(row).getLastPathComponent().toString().equals(plugin)) {
                    Rectangle r = tree.getRowBounds(row);
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                            r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
                    return;
                }
            throw new AssertionError("No plugin " + plugin);
        });
    }

    @Test
    public void theSummaryRunsFromItsJarWithTheLivenessJar() throws Exception {
        doubleClick("Summary of Properties");
        assertTrue(Gui.text(MainWindow.getResultsPanel())
                .startsWith("Properties Summary Bounded Yes Reversible Yes Live Yes Strictly Conservative Yes"));
    }
}
