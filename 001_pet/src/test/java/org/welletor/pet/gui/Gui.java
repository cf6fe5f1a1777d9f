package org.welletor.pet.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Test support: drives the program's own window, menus and dialogs on the event thread, the way a
 * user does.
 */
public final class Gui {
    private Gui() {
    }

    /** Runs the call on the event thread, waits for it and hands back its result or failure. */
    public static <T> T edt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    public static void run(Runnable r) throws Exception {
        edt(() -> {
            r.run();
            return null;
        });
    }

    /** The main window, built once per test run as main() builds it. */
    public static MainWindow window() throws Exception {
        if (MainWindow.getMainWindow() == null)
            run(() -> new MainWindow().setVisible(true));
        return MainWindow.getMainWindow();
    }

    /** Closes every document and opens the test net nets/NAME.pnml as the selected one. */
    public static PetriDocument open(String name) throws Exception {
        window();
        String url = Gui.class.getResource("/nets/" + name + ".pnml").toString();
        return edt(() -> {
            MainWindow.getTabs().removeAll();
            PetriDocument doc = new PetriDocument(MainWindow.getTabs());
            MainWindow.getTabs().setSelectedComponent(doc);
            doc.loadFromFile(url);
            return doc;
        });
    }

    /** Copies the test net nets/NAME.pnml into dir and returns the copy. */
    public static File file(String name, File dir) throws Exception {
        File f = new File(dir, name + ".pnml");
        java.nio.file.Files.copy(Gui.class.getResourceAsStream("/nets/" + name + ".pnml"), f.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /** Clicks the menu item with this text; returns once what it opened has been answered. */
    public static void menu(String text) throws Exception {
        for (JMenuItem item : all(window().getJMenuBar(), JMenuItem.class))
            if (text.equals(item.getText())) {
                run(item::doClick);
                return;
            }
        throw new AssertionError("No menu item " + text);
    }

    /** Answers the next file chooser with the given file. */
    public static void chooseFile(File file) {
        answer(dialog -> {
            JFileChooser chooser = all(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        }, JFileChooser.class);
    }

    /** The dialog last answered by press. */
    public static volatile JDialog pressed;

    /** Presses the button with this text in the next dialog. */
    public static void press(String text) {
        answer(dialog -> {
            pressed = dialog;
            for (AbstractButton b : all(dialog, AbstractButton.class))
                if (text.equals(b.getText())) {
                    b.doClick();
                    return;
                }
        }, AbstractButton.class);
    }

    private interface Answer {
        void to(JDialog dialog);
    }

    /** Waits in the background for a showing dialog holding a component of the given type. */
    private static void answer(Answer answer, Class<? extends Component> holding) {
        Thread t = new Thread(() -> {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, holding).isEmpty()) {
                        SwingUtilities.invokeLater(() -> answer.to((JDialog) w));
                        return;
                    }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Every component of the type under root, depth first, menus included. */
    public static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        Component[] children = root instanceof javax.swing.JMenu ? ((javax.swing.JMenu) root).getMenuComponents()
                : root.getComponents();
        for (Component c : children) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    /** The text shown by the HTML panes under root, white space folded to single spaces. */
    public static String text(Container root) throws Exception {
        String text = "";
        for (JEditorPane pane : all(root, JEditorPane.class))
            text += pane.getDocument().getText(0, pane.getDocument().getLength());
        return text.replaceAll("\\s+", " ").trim();
    }
}
