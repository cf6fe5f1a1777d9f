/*
 * Tests the main window by driving its menus and dialogs through the Gui helpers. Every dialog
 * answer (chooseFile, press, fill) is registered before the call that opens the dialog. The menu
 * click runs through invokeAndWait and blocks while the modal dialog is up, so a later answer
 * would never be reached. The window is static and shared by all tests, so most tests first empty
 * the tabs. The TemporaryFolder rule gives each test a fresh directory for net files and exports.
 */
package org.welletor.pet.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.PetriNet;

public class MainWindowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the selected tab on the event thread. The cast throws if that tab is not a
     * PetriDocument.
     */
    private PetriDocument current() throws Exception {
        return Gui.edt(() -> (PetriDocument) MainWindow.getTabs().getSelectedComponent());
    }

    /**
     * The chooser answer must come before the menu click, which returns only after the chooser has
     * been answered and the file loaded.
     */
    private PetriDocument openByMenu(File f) throws Exception {
        Gui.chooseFile(f);
        Gui.menu("Open");
        return current();
    }

    @Test
    public void newOpensAnUntitledDocument() throws Exception {
        Gui.window();
        // Earlier tests may leave tabs open, so clearing them makes the new document tab 0.
        Gui.run(() -> MainWindow.getTabs().removeAll());
        Gui.menu("New");
        assertEquals(1, MainWindow.getTabs().getTabCount());
        assertEquals("Untitled", MainWindow.getTabs().getTitleAt(0));
        assertEquals(0, current().getNet().getPlaces().length);
    }

    @Test
    public void openShowsTheNetOfAPnmlFile() throws Exception {
        Gui.window();
        Gui.run(() -> MainWindow.getTabs().removeAll());
        // The net is copied into the temporary folder, so the tab title comes from the file name
        // without its extension.
        PetriNet net = openByMenu(Gui.file("cycle", tmp.getRoot())).getNet();
        assertEquals("cycle", MainWindow.getTabs().getTitleAt(0));
        assertEquals(2, net.getPlaces().length);
        assertEquals(2, net.getTransitions().length);
        assertEquals(4, net.getArcs().length);
        assertEquals("p1", net.getPlaces()[0].getName());
        assertEquals(1, net.getPlaces()[0].getTokens());
        assertEquals("t2", net.getTransitions()[1].getName());
    }

    @Test
    public void saveAsThenReopenGivesTheSameNet() throws Exception {
        Gui.window();
        Gui.run(() -> MainWindow.getTabs().removeAll());
        PetriDocument doc = openByMenu(Gui.file("cycle", tmp.getRoot()));
        Gui.run(() -> {
            doc.getNet().getArcs()[2].setWeight(2);
            doc.getNet().getPlaces()[1].setTokens(3);
        });
        // A file that cannot be written leaves the document unsaved.
        Gui.chooseFile(new File(tmp.getRoot(), "missing/saved.pnml"));
        // The path lies in a subdirectory that was never created.
        Gui.menu("Save as...");
        // The failed save keeps both the changed flag and the old title.
        assertTrue(doc.hasChanged());
        assertEquals("cycle", MainWindow.getTabs().getTitleAt(0));
        File saved = new File(tmp.getRoot(), "saved.pnml");
        Gui.chooseFile(saved);
        // The second save goes to a writable path, so the tab is renamed after the new file.
        Gui.menu("Save as...");
        assertTrue(saved.isFile());
        assertEquals("saved", MainWindow.getTabs().getTitleAt(0));
        // No answer is registered, so this relies on Close asking nothing now that the save
        // cleared the changed state.
        Gui.menu("Close");
        assertEquals(0, MainWindow.getTabs().getTabCount());

        PetriNet net = openByMenu(saved).getNet();
        assertEquals(2, net.getPlaces().length);
        assertEquals(1, net.getPlaces()[0].getTokens());
        assertEquals(3, net.getPlaces()[1].getTokens());
        assertEquals("t1", net.getTransitions()[0].getName());
        assertEquals(4, net.getArcs().length);
        int[] weights = new int[4];
        for (int i = 0; i < 4; i++)
            weights[i] = net.getArcs()[i].getWeigth();
        // Only arc 2 had its weight raised, so it alone reads back as 2.
        assertArrayEquals(new int[] { 1, 1, 2, 1 }, weights);
        // The delta of 0 demands exact values. The only entry of size 2 sits at (1, 1), matching
        // the single arc raised to weight 2.
        assertArrayEquals(new double[] { -1, 1, 1, -2 }, new double[] { net.getCMatrix().get(0, 0),
                net.getCMatrix().get(0, 1), net.getCMatrix().get(1, 0), net.getCMatrix().get(1, 1) }, 0);
    }

    @Test
    public void exportsWritePngGifAndEps() throws Exception {
        // Gui.open loads the net directly and replaces every open tab, so no chooser is needed
        // here.
        Gui.open("cycle");
        File png = new File(tmp.getRoot(), "net.png");
        Gui.chooseFile(png);
        Gui.menu("As PNG image");
        assertNotNull(ImageIO.read(png));

        // The name is chosen without an extension, and the test expects net.gif to appear, so the
        // GIF export adds the extension itself.
        File gif = new File(tmp.getRoot(), "net");
        Gui.chooseFile(gif);
        Gui.menu("As GIF image");
        File gifWritten = new File(tmp.getRoot(), "net.gif");
        assertNotNull(ImageIO.read(gifWritten));

        File eps = new File(tmp.getRoot(), "net.eps");
        Gui.chooseFile(eps);
        Gui.menu("As EPS image");
        // The EPS file is checked by text markers only: its header, a bounding box line and at
        // least one fill.
        String text = new String(Files.readAllBytes(eps.toPath()));
        assertTrue(text.startsWith("%!PS-Adobe"));
        assertTrue(text.contains("%%BoundingBox: "));
        assertTrue(text.contains("fill"));
    }

    @Test
    public void aboutShowsNameVersionAndCopyright() throws Exception {
        Gui.window();
        Gui.press("OK");
        Gui.menu("About PeT");
        // The OK answer stored the About dialog in Gui.pressed; its first label must show the
        // status bar message.
        assertEquals(MainWindow.STATUSBAR_MESSAGE, Gui.all(Gui.pressed, JLabel.class).get(0).getText());
        assertTrue(!Gui.pressed.isShowing());
    }

    @Test
    public void openingAnOpenFileBringsItToTheFront() throws Exception {
        Gui.window();
        Gui.run(() -> MainWindow.getTabs().removeAll());
        File cycle = Gui.file("cycle", tmp.getRoot());
        PetriDocument first = openByMenu(cycle);
        Gui.menu("New");
        // Opening a file that is already open must hand back the existing document rather than add
        // a tab, leaving the original and the Untitled one.
        assertEquals(first, openByMenu(cycle));
        assertEquals(2, MainWindow.getTabs().getTabCount());
        assertEquals(2, first.getNet().getPlaces().length);
        assertEquals(4, first.getNet().getArcs().length);
    }

    @Test
    public void afterNoToUnsavedChangesTheWindowClosesOnceSaved() throws Exception {
        MainWindow w = Gui.window();
        PetriDocument doc = Gui.open("cycle");
        Gui.run(() -> doc.setChanged(true));
        // The No answer must be waiting before formWindowClosing shows its unsaved-changes
        // question.
        Gui.press("No");
        // Calling the handler with a null event does not close the frame; it only sets the close
        // operation the frame would apply.
        Gui.run(() -> w.formWindowClosing(null));
        assertEquals(javax.swing.JFrame.DO_NOTHING_ON_CLOSE, w.getDefaultCloseOperation());
        Gui.run(() -> {
            doc.setChanged(false);
            // With nothing changed, no dialog is expected, and none is answered.
            w.formWindowClosing(null);
        });
        assertEquals(javax.swing.JFrame.EXIT_ON_CLOSE, w.getDefaultCloseOperation());
    }
}
