/*
 * Test helpers that start the program's window, search its component tree by type and text, and
 * press buttons or menu items as a user would. onEdt carries a task's result or exception from the
 * event thread back to the caller, and waitFor polls a condition through it, so Swing state is
 * always read on the event thread. choose and run build on these: each presses a button, then
 * waits for a chooser or for the run to end.
 */
package loadrunner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Finds and clicks the components of the real window, the way a user would. */
final class Gui {

    /** starts the window as the program does, with the options file in home */
    static JFrame start(Path home, Runnable main) {
        // user.home is set before the main method runs, so the options file is read and written in
        // the given folder and tests do not share saved settings.
        System.setProperty("user.home", home.toString());
        main.run();
        // Returns the static frame that the main method sets. The runnable must have built it by
        // the time run() returns.
        return Main.mainFrame;
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    static void click(AbstractButton button) throws Exception {
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Gives up after 90 seconds, checking every 100 ms. Each check runs on the event thread.
        long end = System.currentTimeMillis() + 90_000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        // Walks the tree depth first and lists a matching container before any matches inside it.
        // find returns the first match in that order.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type, test));
            }
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = all(root, type, test);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName() + " found");
        }
        return found.get(0);
    }

    /**
     * Matches either the text or the tooltip, so a button carrying only a tooltip can still be
     * found.
     */
    static JButton button(Container root, String textOrTip) {
        return find(root, JButton.class,
                b -> textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText()));
    }

    /** the component right of the label with the given text, in the label's row */
    static Component beside(Container root, String caption) {
        JLabel label = find(root, JLabel.class, l -> caption.equals(l.getText()));
        List<Component> row = List.of(label.getParent().getComponents());
        // Expects the value component to follow its label directly in the parent's component
        // order. If the label is last in its row, this throws IndexOutOfBoundsException.
        return row.get(row.indexOf(label) + 1);
    }

    /** the value shown in a file-setter row */
    static String valueBeside(Container root, String caption) {
        return ((JLabel) beside(root, caption)).getText();
    }

    /** the combo box of an option */
    static JComboBox<?> combo(Container root, String caption) {
        return (JComboBox<?>) beside(root, caption);
    }

    static JMenu menu(JFrame frame, String text) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            if (frame.getJMenuBar().getMenu(i).getText().equals(text)) {
                return frame.getJMenuBar().getMenu(i);
            }
        }
        throw new AssertionError("no menu " + text);
    }

    static JMenuItem item(JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            // Separators come back from getItem as null and are skipped.
            if (menu.getItem(i) != null && menu.getItem(i).getText().equals(text)) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item " + text);
    }

    static String results(JFrame frame) throws Exception {
        return onEdt(() -> find(frame, JTextArea.class, t -> true).getText());
    }

    /** presses a browse button, picks the file in its chooser and waits for the row to show it */
    static void choose(JFrame frame, String tooltip, File file) throws Exception {
        JButton browse = button(frame, tooltip);
        List<Component> row = List.of(browse.getParent().getComponents());
        // The value label is taken to sit two places after the browse button in its row. Its text
        // before the click is kept so the change can be detected.
        JLabel value = (JLabel) row.get(row.indexOf(browse) + 2);
        String before = onEdt(value::getText);
        // invokeLater is used because the click opens a modal chooser, which would block an
        // invokeAndWait call until the chooser closed.
        SwingUtilities.invokeLater(browse::doClick);
        AtomicReference<JFileChooser> chooser = new AtomicReference<>();
        waitFor("a file chooser", () -> {
            for (Window w : Window.getWindows()) {
                // Window.getWindows also lists windows that are not showing, so only showing
                // dialogs are searched.
                if (w instanceof JDialog && w.isShowing()) {
                    List<JFileChooser> c = all((JDialog) w, JFileChooser.class, x -> true);
                    if (!c.isEmpty()) {
                        chooser.set(c.get(0));
                        return true;
                    }
                }
            }
            return false;
        });
        onEdt(() -> {
            chooser.get().setSelectedFile(file);
            chooser.get().approveSelection();
            return null;
        });
        // A change in the row's label is taken as the sign that the program has accepted the file.
        waitFor("the chosen file", () -> !value.getText().equals(before));
    }

    /** presses Run and waits until the run has ended */
    static String run(JFrame frame) throws Exception {
        JButton run = button(frame, "Run");
        click(run);
        // The run counts as ended once Run is enabled again and Stop is hidden. The results text
        // is then returned.
        waitFor("the run to end", () -> run.isEnabled() && !button(frame, "Stop").isVisible());
        return results(frame);
    }

    static void close(JFrame frame) throws Exception {
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }
}
