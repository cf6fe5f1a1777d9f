/*
 * Checks the ShowMatrices plugin on the "cycle" net with every option ticked. It checks the report
 * text, the MATLAB-style export and the HTML export, then that a cancelled folder choice does no
 * harm.
 */
package org.welletor.pet.plugins.plugins.ShowMatrices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.gui.Gui;
import org.welletor.pet.gui.MainWindow;

public class ShowMatricesPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theChosenMatricesAreShownAndExported() throws Exception {
        ShowMatricesPlugin plugin = new ShowMatricesPlugin();
        Gui.open("cycle");
        JPanel options = new JPanel();
        Gui.run(() -> {
            plugin.renderOptions(options);
            for (JCheckBox box : Gui.all(options, JCheckBox.class))
                box.setSelected(true);
            plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            plugin.run();
        });
        // The incidence matrix is output minus input: p1 under t1 is 0 - 1 = -1, and under t2 it
        // is 1 - 0 = 1.
        assertEquals("Input Matrix P\\T t1 t2 p1 1 0 p2 0 1 Output Matrix P\\T t1 t2 p1 0 1 p2 1 0 "
                + "Incidence Matrix P\\T t1 t2 p1 -1 1 p2 1 -1", Gui.text(MainWindow.getResultsPanel()));

        // The chosen name has no extension, and the export is read back from matrices.m, so the
        // plugin adds ".m".
        File m = new File(tmp.getRoot(), "matrices");
        Gui.chooseFile(m);
        Gui.run(plugin::exportResults);
        String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "matrices.m").toPath()));
        // Unlike the Invariants export, these rows end without a trailing space before the line
        // break.
        assertTrue(text.contains("IncidenceMatrix = [\n-1 1\n1 -1\n]"));
        assertTrue(text.startsWith("InputMatrix = [\n1 0\n0 1\n]"));

        Gui.chooseFile(tmp.getRoot());
        Gui.run(plugin::exportHtml);
        assertTrue(new File(tmp.getRoot(), "ShowMatrices.html").isFile());

        // Cancelling the folder chooser writes nothing and throws nothing.
        Gui.press("Cancel");
        Gui.run(plugin::exportHtml);
    }
}
