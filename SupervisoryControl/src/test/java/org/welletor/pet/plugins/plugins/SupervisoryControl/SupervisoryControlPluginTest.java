/*
 * Checks the SupervisoryControl plugin on the "mutex" net. The L matrix and b vector are typed
 * into the option panes and controller generation is ticked. The tests then check the added
 * monitor place, its arcs and weights, the report and both exports. They also check that a matrix
 * file in the export format loads back through the L pane's file button.
 */
package org.welletor.pet.plugins.plugins.SupervisoryControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.gui.Gui;
import org.welletor.pet.gui.MainWindow;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;
import org.welletor.pet.plugins.common.MatrixConverter;

public class SupervisoryControlPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final SupervisoryControlPlugin plugin = new SupervisoryControlPlugin();

    private final JPanel options = new JPanel();

    private PetriNet controlMutex(String l, String b) throws Exception {
        PetriNet net = Gui.open("mutex").getNet();
        Gui.run(() -> {
            plugin.renderOptions(options);
            List<JTextPane> panes = Gui.all(options, JTextPane.class);
            // The panes come in panel order L, F, b, so index 0 is L and index 2 is b; F stays
            // empty.
            panes.get(0).setText(l);
            panes.get(2).setText(b);
            Gui.all(options, JCheckBox.class).get(0).setSelected(true);
            plugin.init(MainWindow.getTabs(), null, null, MainWindow.getResultsPanel());
            plugin.run();
        });
        return net;
    }

    private String name(Object cell) {
        return cell instanceof Place ? ((Place) cell).getName() : ((Transition) cell).getName();
    }

    private String arcs(PetriNet net) {
        String s = "";
        for (Arc a : net.getArcs()) {
            String from = name(((org.jgraph.graph.DefaultPort) a.getSource()).getParent());
            String to = name(((org.jgraph.graph.DefaultPort) a.getTarget()).getParent());
            // Only arcs touching a place whose name starts with "PC" are listed, each as
            // source>weight>target.
            if (from.startsWith("PC") || to.startsWith("PC"))
                s += from + ">" + a.getWeigth() + ">" + to + " ";
        }
        return s;
    }

    @Test
    public void aMutexGetsItsMonitorAndTheResultsExport() throws Exception {
        PetriNet net = controlMutex("0 1 0 1", "1");
        assertTrue(Gui.text(MainWindow.getResultsPanel()).endsWith(
                "Controller Incidence Matrix P\\T t1 t2 t3 t4 PC1 -1 1 -1 1 Controller Initial Marking PC1 1"));
        assertEquals(5, net.getPlaces().length);
        assertEquals("PC1", net.getPlaces()[4].getName());
        // The monitor's initial tokens match b, here 1.
        assertEquals(1, net.getPlaces()[4].getTokens());
        assertEquals("PC1>1>t1 t2>1>PC1 PC1>1>t3 t4>1>PC1 ", arcs(net));

        File m = new File(tmp.getRoot(), "monitor.m");
        Gui.chooseFile(m);
        Gui.run(plugin::exportResults);
        String text = new String(Files.readAllBytes(m.toPath()));
        // Each exported value is followed by a space, so rows end in " \n".
        assertTrue(text.contains("Controller_Incidence_Matrix = [\n-1 1 -1 1 \n]"));
        assertTrue(text.contains("Controller_InitialMarking = [\n1 \n]"));

        Gui.chooseFile(tmp.getRoot());
        Gui.run(plugin::exportHtml);
        assertTrue(new File(tmp.getRoot(), "SupervisoryControl.html").isFile());
        assertTrue(new File(tmp.getRoot(), "images/SupervisoryControl.png").isFile());
    }

    @Test
    public void aMonitorsOutputArcTakesTheSizeOfItsEntry() throws Exception {
        // With L = 0 2 0 1 and b = 2, the arcs to and from t1 and t2 get weight 2, while those of
        // t3 and t4 keep weight 1.
        assertEquals("PC1>2>t1 t2>2>PC1 PC1>1>t3 t4>1>PC1 ", arcs(controlMutex("0 2 0 1", "2")));
    }

    @Test
    public void aMatrixSavedByThePluginLoadsBackTheSame() throws Exception {
        Gui.open("mutex");
        File l = tmp.newFile("l.m");
        Files.write(l.toPath(), "L_Matrix = [\n0 1 0 1 \n1 0 1 0 \n]\n\n\n".getBytes());
        Gui.run(() -> plugin.renderOptions(options));
        Gui.chooseFile(l);
        // The first button loads the L pane. stripJunk drops the "L_Matrix = [" line and the "]",
        // and trims the trailing blanks and empty lines. That leaves "0 1 0 1\n1 0 1 0\n" for the
        // converter.
        Gui.run(Gui.all(options, JButton.class).get(0)::doClick);
        CfgPanel cfg = Gui.all(options, CfgPanel.class).get(0);
        int[][] loaded = new MatrixConverter().ConvertFromMatlab(cfg.getL());
        assertEquals("[[0, 1, 0, 1], [1, 0, 1, 0]]", java.util.Arrays.deepToString(loaded));
    }
}
