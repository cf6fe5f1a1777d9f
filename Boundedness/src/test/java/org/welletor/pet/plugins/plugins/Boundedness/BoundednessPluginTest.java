/*
 * Runs BoundednessPlugin on the "cycle" and "source" nets and checks the results panel text, the
 * Matlab-style marking export and the HTML report files. run() opens the net, initialises and runs
 * the plugin through Gui.run, and returns the panel text.
 */
package org.welletor.pet.plugins.plugins.Boundedness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.gui.Gui;
import org.welletor.pet.gui.MainWindow;

public class BoundednessPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BoundednessPlugin plugin = new BoundednessPlugin();

    private String run(String net) throws Exception {
        Gui.open(net);
        Gui.run(() -> {
            plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            plugin.run();
        });
        return Gui.text(MainWindow.getResultsPanel());
    }

    @Test
    public void aCycleIsBoundedAndItsMarkingsExport() throws Exception {
        // "M\\P" heads the table, and each row is a marking label followed by the tokens in p1 and
        // p2, so M0 is (1 0) and M1 is (0 1).
        assertEquals("Boundedness analysis results The net is bounded. Reached Markings M\\P p1 p2 M0 1 0 M1 0 1",
                run("cycle"));

        File m = new File(tmp.getRoot(), "bounded.m");
        Gui.chooseFile(m);
        Gui.run(plugin::exportResults);
        // The export lists one marking per line between "ReachableMarkings = [" and "]", then ends
        // with a blank line.
        assertEquals("ReachableMarkings = [\nM0 1 0\nM1 0 1\n]\n\n", new String(Files.readAllBytes(m.toPath())));

        Gui.chooseFile(tmp.getRoot());
        Gui.run(plugin::exportHtml);
        assertTrue(new File(tmp.getRoot(), "Boundedness.html").isFile());
        assertTrue(new File(tmp.getRoot(), "net.png").isFile());
    }

    @Test
    public void aSourceTransitionMakesTheNetUnbounded() throws Exception {
        String text = run("source");
        assertTrue(text.startsWith("Boundedness analysis results The net is NOT bounded."));
        // A place that can grow without limit shows as w, here p1 in M1.
        assertTrue(text.contains("Non-Finite Markings M\\P p1 p2 M1 w 0"));
    }
}
