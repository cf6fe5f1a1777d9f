/*
 * Drives the Invariants plugin end to end on the "cycle" net. Options are rendered into a panel
 * and set there, then the plugin is started and the results panel's text is compared with the
 * expected report. The plugin and its options panel are fields, so choices made in a test carry
 * into run(). The first test also checks the MATLAB-style export and the HTML export. The second
 * checks that Conservativeness can run on its own.
 */
package org.welletor.pet.plugins.plugins.Invariants;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.gui.Gui;
import org.welletor.pet.gui.MainWindow;

public class InvariantsPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final InvariantsPlugin plugin = new InvariantsPlugin();

    private final JPanel options = new JPanel();

    /**
     * init gets the main window's tabs and results panel, with null for the other two arguments;
     * the report is then read back from that panel as plain text.
     */
    private String run() throws Exception {
        Gui.run(() -> {
            plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            plugin.run();
        });
        return Gui.text(MainWindow.getResultsPanel());
    }

    @Test
    public void everythingTickedOnACycleIsShownAndExported() throws Exception {
        Gui.open("cycle");
        Gui.run(() -> {
            plugin.renderOptions(options);
            Gui.all(options, JComboBox.class).get(0).setSelectedIndex(0);
        });
        String text = run();
        assertTrue(text, text.startsWith("Siphons: p1 p2 (P-Inv) Minimal Siphons: p1 p2 (P-Inv) "
                + "P-Minimal (Base) Siphons: p1 p2 (P-Inv) Traps: p1 p2 (P-Inv) Minimal Traps: p1 p2 (P-Inv) "
                + "P-Minimal (Base) Traps: p1 p2 (P-Inv) P-Invariants: p1 p2 1 1 T-Invariants: t1 t2 1 1 "
                + "Conservativeness The net is conservative The net is strictly conservative"));

        File m = new File(tmp.getRoot(), "inv.m");
        Gui.chooseFile(m);
        Gui.run(plugin::exportResults);
        String file = new String(Files.readAllBytes(m.toPath()));
        // Names with spaces are exported with underscores, so the report's "Minimal Traps" appears
        // in the file as "Minimal_Traps".
        assertTrue(file, file.contains("Siphons") && file.contains("Minimal_Traps") && file.contains("Base_Traps"));
        assertTrue(file, file.contains("P_Invariants = [\n1 1 \n]") && file.contains("T_Invariants = [\n1 1 \n]"));

        Gui.chooseFile(tmp.getRoot());
        Gui.run(plugin::exportHtml);
        assertTrue(new File(tmp.getRoot(), "Invariants.html").isFile());
    }

    @Test
    public void conservativenessAloneComputesTheInvariantsItReads() throws Exception {
        Gui.open("cycle");
        Gui.run(() -> {
            plugin.renderOptions(options);
            // Only the box labelled Conservativeness is left ticked, so the report must open with
            // that section, with nothing before it.
            for (JCheckBox box : Gui.all(options, JCheckBox.class))
                box.setSelected(box.getText().equals("Conservativeness"));
        });
        assertTrue(run().startsWith("Conservativeness The net is conservative The net is strictly conservative"));
    }
}
