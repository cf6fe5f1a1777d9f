/*
 * Runs BehaviouralSummaryPlugin on small named nets and checks the flattened text of the results
 * panel for each property verdict. Every test goes through summary(), which opens the net, then
 * initialises and runs the plugin inside Gui.run, then reads the panel text. The first test also
 * checks that the run leaves the net's marking and changed flag as they were, and that the HTML
 * export writes its files.
 */
package org.welletor.pet.plugins.plugins.BehaviouralSummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.gui.Gui;
import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.gui.PetriDocument;

public class BehaviouralSummaryPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BehaviouralSummaryPlugin plugin = new BehaviouralSummaryPlugin();

    /**
     * The plugin is initialised with the main window's tabs and results panel before run(), so the
     * text read afterwards comes from the panel this run fills.
     */
    private String summary(String net) throws Exception {
        Gui.open(net);
        Gui.run(() -> {
            plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            plugin.run();
        });
        return Gui.text(MainWindow.getResultsPanel());
    }

    @Test
    public void aCycleHasEveryPropertyAndTheReportIsExported() throws Exception {
        // The run fires transitions, but DeterminateNet puts the marking back and
        // ReversibilityPlugin.run restores the changed flag. So place 0 must again hold 1 token,
        // place 1 none, and hasChanged stays false.
        assertEquals("Properties Summary Bounded Yes Reversible Yes Live Yes Strictly Conservative Yes",
                summary("cycle"));
        PetriDocument doc = (PetriDocument) MainWindow.getTabs().getSelectedComponent();
        assertEquals(1, doc.getNet().getPlaces()[0].getTokens());
        assertEquals(0, doc.getNet().getPlaces()[1].getTokens());
        assertFalse(doc.hasChanged());

        // Export goes to the temporary folder, and exportHtml must write both
        // BehaviouralSummary.html and index.html there.
        Gui.chooseFile(tmp.getRoot());
        Gui.run(plugin::exportHtml);
        assertTrue(new File(tmp.getRoot(), "BehaviouralSummary.html").isFile());
        assertTrue(new File(tmp.getRoot(), "index.html").isFile());
    }

    @Test
    public void aLineIsBoundedButNeitherReversibleNorLive() throws Exception {
        assertTrue(summary("line").startsWith("Properties Summary Bounded Yes Reversible No Live No"));
    }

    @Test
    public void aDeadTransitionMakesTheNetNotLive() throws Exception {
        assertTrue(summary("deadtransition").contains("Live No"));
    }

    @Test
    public void anUnboundedNetCannotBeCheckedForReversibility() throws Exception {
        // For "source", DeterminateNet meets a "w" entry and clears limitata, so
        // ReversibilityPlugin stores 2, shown as "Cannot compute".
        assertTrue(summary("source").startsWith("Properties Summary Bounded No Reversible Cannot compute"));
    }

    @Test
    public void aSelfLoopIsReversibleAndLive() throws Exception {
        // In createHashPath a child marking equal to its parent gets the parent's Mi label, not a
        // fresh one.
        assertTrue(summary("selfloop").contains("Reversible Yes Live Yes"));
    }

    /**
     * Markings are compared as strings with a space after each entry. Without the spaces, (11 0 0)
     * and (1 10 0) would both read "1100" and merge into one label.
     */
    @Test
    public void markingsWithTheSameDigitsStayApart() throws Exception {
        // (11 0 0) fires to (1 0 10) and on to the dead (1 10 0), which cannot go back.
        assertTrue(summary("digits").contains("Reversible No Live No"));
    }
}
