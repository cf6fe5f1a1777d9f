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

    /** Fills the next dialog's text fields in order, then presses the button. */
    public static void fill(String button, String... texts) {
        answer(dialog -> {
            List<javax.swing.JTextField> fields = all(dialog, javax.swing.JTextField.class);
            for (int i = 0; i < texts.length; i++)
                fields.get(i).setText(texts[i]);
            for (AbstractButton b : all(dialog, AbstractButton.class))
                if (button.equals(b.getText()))
                    b.doClick();
        }, javax.swing.JTextField.class);
    }

    public interface Answer {
        void to(JDialog dialog);
    }

    /** Waits in the background for a showing dialog holding a component of the given type. */
    public static void answer(Answer answer, Class<? extends Component> holding) {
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

    /** The toolbar button showing the icon images/NAME.gif. */
    public static AbstractButton button(String name) throws Exception {
        for (AbstractButton b : all(window().getContentPane(), AbstractButton.class))
            if (b.getIcon() instanceof javax.swing.ImageIcon
                    && ((javax.swing.ImageIcon) b.getIcon()).getDescription().endsWith("/" + name + ".gif"))
                return b;
        throw new AssertionError("No button " + name);
    }

    /** Sends a mouse press, and a release unless drag is given, at screen point (x, y) of c. */
    public static void mouse(Component c, int button, int clicks, int x, int y, int mask) throws Exception {
        int down = button == 1 ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK
                : button == 2 ? java.awt.event.InputEvent.BUTTON2_DOWN_MASK : java.awt.event.InputEvent.BUTTON3_DOWN_MASK;
        run(() -> {
            c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    down | mask, x, y, clicks, false, button));
            c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    mask, x, y, clicks, false, button));
        });
    }

    /** Presses the right button at (x1, y1), drags to (x2, y2) and releases there. */
    public static void rightDrag(Component c, int x1, int y1, int x2, int y2) throws Exception {
        int down = java.awt.event.InputEvent.BUTTON3_DOWN_MASK;
        run(() -> {
            long now = System.currentTimeMillis();
            c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, now, down, x1, y1, 1, false, 3));
            c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_DRAGGED, now, down, x2, y2, 0, false, 0));
            c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_RELEASED, now, 0, x2, y2, 1, false, 3));
        });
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
