package loadrunner;

import javax.swing.SwingUtilities;

/** Opens the window as Main does and chooses Exit from its Exit menu; exit status 3 if it stays. */
public class ExitByMenu {

    public static void main(String[] args) throws Exception {
        Main.main(args);
        SwingUtilities.invokeAndWait(
                () -> Gui.item(Gui.menu(Main.mainFrame, "Exit"), "Exit").doClick());
        Thread.sleep(20_000);
        System.exit(3);
    }
}
