/*
 * Runs the Liveness plugin on small nets and checks its verdict, its report text and its HTML
 * export. Each net is opened before the plugin runs. In these cases isLive() gives 1 for a live
 * net and 0 for one that is not.
 */
package org.welletor.pet.plugins.plugins.Liveness;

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
import org.welletor.pet.petrinet.PetriNet;

public class LivenessPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LivenessPlugin run(PetriDocument doc) throws Exception {
        LivenessPlugin p = new LivenessPlugin();
        Gui.run(() -> {
            p.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            p.run();
        });
        return p;
    }

    @Test
    public void aCycleIsLiveAndTheReportIsExported() throws Exception {
        PetriDocument doc = Gui.open("cycle");
        LivenessPlugin p = run(doc);
        assertEquals(1, p.isLive());
        String text = Gui.text(MainWindow.getResultsPanel());
        assertTrue(text.endsWith("Live Yes"));
        assertFalse(text.contains("null"));
        // After the analysis the first place still holds 1 token and the document is not marked
        // changed, so firing transitions during the analysis leaves the net as it was.
        assertEquals(1, doc.getNet().getPlaces()[0].getTokens());
        assertFalse(doc.hasChanged());

        Gui.chooseFile(tmp.getRoot());
        // exportHtml writes both Liveness.html and index.html into the chosen folder.
        Gui.run(p::exportHtml);
        assertTrue(new File(tmp.getRoot(), "Liveness.html").isFile());
        assertTrue(new File(tmp.getRoot(), "index.html").isFile());
    }

    @Test
    public void aDeadMarkingMakesTheNetNotLive() throws Exception {
        LivenessPlugin p = run(Gui.open("line"));
        assertEquals(0, p.isLive());
        assertTrue(Gui.text(MainWindow.getResultsPanel()).contains("following markings are dead: M1 "
                + "When transition t1 releases, follow transitions are not reachable: t1 Net Characteristics Live No"));
    }

    @Test
    public void aTransitionThatNeverFiresMakesTheNetNotLive() throws Exception {
        LivenessPlugin p = run(Gui.open("deadtransition"));
        assertEquals(0, p.isLive());
        assertTrue(Gui.text(MainWindow.getResultsPanel()).contains("following transitions are dead: t3 Net Characteristics Live No"));
    }

    @Test
    public void transitionsNamedOutOfOrderKeepTheirNames() throws Exception {
        PetriNet net = Gui.open("cycle").getNet();
        Gui.run(() -> {
            // These names clash with the internal labels, which follow array order: the transition
            // named T2 is labelled T1 and the one named T1 is labelled T2. A failed lookup between
            // labels and names would show up as "null" in the report.
            net.getTransitions()[0].setName("T2");
            net.getTransitions()[1].setName("T1");
        });
        LivenessPlugin p = run(null);
        assertEquals(1, p.isLive());
        String text = Gui.text(MainWindow.getResultsPanel());
        assertFalse(text.contains("null"));
        assertTrue(text.contains("T2") && text.contains("T1"));
    }

    @Test
    public void aSelfLoopIsLive() throws Exception {
        assertEquals(1, run(Gui.open("selfloop")).isLive());
    }

    /**
     * Markings are told apart by their values joined with a space after each. So (11 0 0) gives
     * "11 0 0 " and (1 10 0) gives "1 10 0 ". Without separators both would read "1100", and the
     * dead marking would merge with the start.
     */
    @Test
    public void markingsWithTheSameDigitsStayApart() throws Exception {
        // (11 0 0) fires to (1 0 10) and on to the dead (1 10 0).
        assertEquals(0, run(Gui.open("digits")).isLive());
    }
}
