/*
 * Runs ClassificationPlugin on the "cycle" net and checks that the results panel reports Yes for
 * all four classes with no reason text. It then checks that the HTML export writes
 * Classification.html into the folder given to chooseFile.
 */
package org.welletor.pet.plugins.plugins.Classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.gui.Gui;
import org.welletor.pet.gui.MainWindow;

public class ClassificationPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aCycleIsOfEveryClassAndTheReportIsExported() throws Exception {
        ClassificationPlugin plugin = new ClassificationPlugin();
        Gui.open("cycle");
        Gui.run(() -> {
            plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            plugin.run();
        });
        assertEquals("Classification Class Result Reason State Machine Yes Marked Graph Yes Free-Choice Yes "
                + "Extended Free-Choice Yes", Gui.text(MainWindow.getResultsPanel()));

        Gui.chooseFile(tmp.getRoot());
        Gui.run(plugin::exportHtml);
        assertTrue(new File(tmp.getRoot(), "Classification.html").isFile());
    }
}
