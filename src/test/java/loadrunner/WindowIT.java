/*
 * Drives the real window built by Main.main through the Gui helpers, with user.home set to a
 * temporary folder so saved options start empty. The tests cover the initial inputs and menus, the
 * browse rows, a run and its log, stopping a run, the output buttons and Help items, options
 * surviving a restart, the command line built from the options, and exiting through the menu in a
 * separate JVM. What was handed to the desktop is read back from the file named by the
 * RECORD_URL_LOG environment variable.
 */
package loadrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The window's jobs, driven through the real window that Main.main builds, under Xvfb. */
class WindowIT {

    /**
     * Tooltips of the three browse buttons, by which Gui.choose finds each button.
     */
    static final String QUAL_TIP = "Browse to set USGS water quality data file";
    static final String FLOW_TIP = "Browse to set USGS streamflow data file";
    static final String DIR_TIP = "Browse to override directory for LoadRunner's file storage";

    /**
     * home receives the options file. runs holds the test inputs and the run directories.
     */
    @TempDir
    Path home;
    @TempDir
    Path runs;

    JFrame frame;

    @AfterEach
    void closeWindow() throws Exception {
        // frame stays null when a test fails before opening the window, and exitMenuQuits never
        // sets it.
        if (frame != null) {
            Gui.close(frame);
        }
    }

    JFrame openMain() {
        // The frame is stored in the field so closeWindow disposes it even when an assert fails.
        return frame = Gui.start(home, () -> Main.main(new String[0]));
    }

    /** the files that the external browser was handed, through xdg-open */
    static List<String> opened() throws Exception {
        Path log = Path.of(System.getenv("RECORD_URL_LOG"));
        // A missing log means nothing has been opened yet, so an empty list is returned instead of
        // an error.
        return Files.exists(log) ? Files.readAllLines(log) : List.of();
    }

    static void waitUntilOpened(String path) throws Exception {
        // Polls up to 100 times, 100 ms apart, about 10 seconds in all. The final assert then
        // shows what was opened.
        for (int i = 0; i < 100 && !opened().contains(path); i++) {
            Thread.sleep(100);
        }
        assertTrue(opened().contains(path), path + " not in " + opened());
    }

    @Test
    void opensWithInputsOptionsAndMenus() throws Exception {
        openMain();

        assertTrue(frame.isShowing());
        // Before anything is chosen, the rows show the default relative paths as given.
        assertEquals("./loadrunner/examples/qwdata.northWalpole", Gui.valueBeside(frame, "Quality file : "));
        assertEquals("./loadrunner/examples/dv.northWalpole", Gui.valueBeside(frame, "Flow file : "));
        assertEquals("./loadrunner/runs", Gui.valueBeside(frame, "Run directory : "));
        for (String option : List.of("Model", "Sigma", "FullYear", "SplitSite", "flowGap", "GapYear%",
                "preGap", "postGap", "< detect")) {
            assertTrue(Gui.combo(frame, option).isShowing(), option);
        }
        assertEquals("3.0", Gui.combo(frame, "Sigma").getSelectedItem());
        assertTrue(Gui.button(frame, "Run").isShowing());
        assertFalse(Gui.button(frame, "Stop").isVisible());
        // The Output panel and the results area stay hidden until a run has been made.
        assertFalse(Gui.button(frame, "Read run log - program run problems").isShowing(), "Output hidden");
        assertFalse(Gui.find(frame, javax.swing.JTextArea.class, t -> true).isShowing(), "Results hidden");
        assertEquals("Exit", frame.getJMenuBar().getMenu(0).getText());
        assertEquals("Help", frame.getJMenuBar().getMenu(1).getText());
        assertEquals(java.awt.event.KeyEvent.VK_E, frame.getJMenuBar().getMenu(0).getMnemonic());
        assertEquals(java.awt.event.KeyEvent.VK_X, Gui.item(Gui.menu(frame, "Exit"), "Exit").getMnemonic());
        JMenu help = Gui.menu(frame, "Help");
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < help.getItemCount(); i++) {
            // getItem returns null for the separator. It is written as "-" so the whole Help menu
            // compares as one string.
            items.append(help.getItem(i) == null ? "-" : help.getItem(i).getText()).append('|');
        }
        assertEquals("LoadRunner homepage|LoadRunner manual|Fetching USGS data|Element codes|Changes"
                + "|Acknowledgements|-|About CourseWare|", items.toString());
    }

    @Test
    void browseSetsTheFilesAndTheRunDirectory() throws Exception {
        openMain();
        File qual = Files.writeString(runs.resolve("q.txt"), "").toFile();
        File flow = Files.writeString(runs.resolve("f.txt"), "").toFile();

        Gui.choose(frame, QUAL_TIP, qual);
        Gui.choose(frame, FLOW_TIP, flow);
        Gui.choose(frame, DIR_TIP, runs.toFile());

        assertEquals(qual.getCanonicalPath(), Gui.valueBeside(frame, "Quality file : "));
        assertEquals(flow.getCanonicalPath(), Gui.valueBeside(frame, "Flow file : "));
        // Only the last name of the run directory is compared, while the two files must match
        // their canonical paths.
        assertTrue(Gui.valueBeside(frame, "Run directory : ").endsWith(runs.getFileName().toString()));
    }

    @Test
    void runStreamsTheLogAndShowsTheOutputs() throws Exception {
        openMain();
        // A run directory containing a space checks that the -dir argument is quoted.
        Path spaced = Files.createDirectory(runs.resolve("my runs"));
        Gui.choose(frame, DIR_TIP, spaced.toFile());

        String log = Gui.run(frame);

        // The log must open with the exact command line built from the default options. Each path
        // and the site name is quoted, and the spaces in the site name become underscores.
        assertTrue(log.startsWith("java -mx500M -cp loadrunner.jar loadrunner.loadestrunner.LoadestRunner"
                + " -qual \"./loadrunner/examples/qwdata.northWalpole\" -flow \"./loadrunner/examples/dv.northWalpole\""
                + " -elem alk -elemNum 00400 -fullYear 1 -model 0 -sigma 3.0 -dir \"" + spaced.toRealPath() + "\""
                + " -site \"North_Walpole,_NH\" -splitSite 1 -flowInterpGap 7 -gapYearPercent 100 -preGapMin 1"
                + " -postGapMin 1 -detectLimitOption 1\n"), log);
        assertTrue(log.contains("Processing site : 01099500"), log);
        assertTrue(log.contains("Run completed"), log);
        assertTrue(log.contains("# Model Summary Sheet"), "allsite model echoed");
        assertTrue(log.contains("\n01099500\t1\t26\t"), log);
        for (String file : List.of("alk_runlog.txt", "allsite_alk_model.txt", "allsite_alk_calib.txt",
                "allsite_alk_flux.txt", "allsite_alk_monthflux.txt", "allsite_alk_annualflux.txt", "directory")) {
            JLabel label = Gui.find(frame, JLabel.class, l -> file.equals(l.getText()));
            assertTrue(label.isShowing(), file);
        }
        // Every button in the row holding the "directory" label must be enabled once the merged
        // run has ended.
        for (JButton b : Gui.all(Gui.find(frame, JLabel.class, l -> "directory".equals(l.getText())).getParent(),
                JButton.class, b -> true)) {
            assertTrue(b.isEnabled(), b.getToolTipText());
        }
    }

    @Test
    void stopWritesTheKillFlagAndTheRunEnds() throws Exception {
        openMain();
        Path qual = runs.resolve("qual");
        Path flow = runs.resolve("flow");
        String q = Files.readString(Path.of("loadrunner/examples/qwdata.northWalpole"));
        String f = Files.readString(Path.of("loadrunner/examples/dv.northWalpole"));
        // Appends a copy of the data from the first "USGS" onward with the site number changed.
        // The run therefore has a second site, which pressing Stop must keep from starting.
        Files.writeString(qual, q + q.substring(q.indexOf("USGS")).replace("01099500", "01099501"));
        Files.writeString(flow, f + f.substring(f.indexOf("USGS")).replace("01099500", "01099501"));
        Gui.choose(frame, QUAL_TIP, qual.toFile());
        Gui.choose(frame, FLOW_TIP, flow.toFile());
        Gui.choose(frame, DIR_TIP, runs.toFile());

        JButton run = Gui.button(frame, "Run");
        Gui.click(run);
        // Stop is pressed only after the first site has started, so the run is stopped partway
        // through.
        Gui.waitFor("the first site", () -> Gui.find(frame, javax.swing.JTextArea.class, t -> true)
                .getText().contains("Processing site : 01099500"));
        Gui.click(Gui.button(frame, "Stop"));
        // Run must already be enabled again when the Stop click returns, before the run has ended.
        assertTrue(run.isEnabled());
        Gui.waitFor("the run to end", () -> Gui.find(frame, javax.swing.JTextArea.class, t -> true)
                .getText().contains("Run killed"));

        String log = Gui.results(frame);
        assertTrue(log.contains("*** User terminated LOADEST run."), log);
        assertFalse(log.contains("Processing site : 01099501"), log);
        try (var dirs = Files.list(runs)) {
            Path runDir = dirs.filter(Files::isDirectory).findFirst().orElseThrow();
            // The kill flag must remain under loadest in the run directory this test created.
            assertTrue(Files.exists(runDir.resolve("loadest/loadestkill.flag")));
        }
    }

    @Test
    void outputButtonsOpenTheirFileOrTheRunDirectory() throws Exception {
        openMain();
        Gui.choose(frame, DIR_TIP, runs.toFile());
        Gui.run(frame);
        Path runDir;
        try (var dirs = Files.list(runs)) {
            // runs holds only the run directory this test made. Its real path is what the opened
            // log is compared against.
            runDir = dirs.findFirst().orElseThrow().toRealPath();
        }

        Gui.click(Gui.button(frame, "Read model/data summary report"));
        // Both buttons are pressed before any waiting. The log must then hold both the model file
        // and the directory.
        Gui.click(Gui.button(frame, "Open whole run directory for browsing"));

        waitUntilOpened(runDir + "/outputs/allsite_alk_model.txt");
        waitUntilOpened(runDir.toString());
    }

    @Test
    void helpMenuOpensTheManualAndTheWebPages() throws Exception {
        openMain();
        JMenu help = Gui.menu(frame, "Help");

        Gui.click(Gui.item(help, "LoadRunner manual"));
        Gui.click(Gui.item(help, "LoadRunner homepage"));

        Path manual = Path.of("loadrunner/readers/discussion.html").toAbsolutePath();
        // Checks that the manual file exists and holds its Output files section before expecting
        // its absolute path among the opened ones.
        assertTrue(Files.readString(manual).contains("Output files"));
        waitUntilOpened(manual.toString());
        waitUntilOpened("http://loadrunner.example/index.html");
    }

    @Test
    void exitMenuQuits() throws Exception {
        // Runs in its own JVM because choosing Exit ends the process. ExitByMenu exits with 3 if
        // the window stays open, so exit value 0 shows that the menu quit the program.
        Process p = new ProcessBuilder("java", "-Duser.home=" + home, "-cp",
                "loadrunner.jar" + File.pathSeparator + "target/test-classes", "loadrunner.ExitByMenu")
                .redirectErrorStream(true).start();

        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // The child's combined output serves as the failure message.
        assertEquals(0, p.exitValue(), new String(p.getInputStream().readAllBytes()));
    }

    @Test
    void optionsComeBackAtTheNextStart() throws Exception {
        openMain();
        Gui.choose(frame, DIR_TIP, runs.toFile());
        // The options are changed on the event thread. A run and a close follow, and after the
        // restart the properties file in home must hold the model choice.
        Gui.onEdt(() -> {
            Gui.combo(frame, "Model").setSelectedItem("3");
            Gui.combo(frame, "GapYear%").setSelectedItem("None");
            Gui.find(frame, JTextField.class, t -> "alk".equals(t.getText())).setText("ca");
            return null;
        });
        Gui.run(frame);
        Gui.close(frame);

        openMain();

        assertEquals("3", Gui.combo(frame, "Model").getSelectedItem());
        assertEquals("None", Gui.combo(frame, "GapYear%").getSelectedItem());
        // Sigma was left untouched and must come back at its default.
        assertEquals("3.0", Gui.combo(frame, "Sigma").getSelectedItem());
        // Exactly one field holds "ca", the element set before the restart.
        assertTrue(Gui.all(frame, JTextField.class, t -> "ca".equals(t.getText())).size() == 1);
        assertEquals(runs.toRealPath().toString(), Gui.valueBeside(frame, "Run directory : "));
        assertTrue(Files.readString(home.resolve("LoadRunner.properties")).contains("modelChoice=3"));
    }

    @Test
    void secondStartOpensTheSameWindow() throws Exception {
        // Started through LoadRunnerApplication instead of Main. It must give the same window,
        // title, Run button and Help order.
        frame = Gui.start(home, () -> LoadRunnerApplication.main(new String[0]));

        assertTrue(frame.isShowing());
        assertEquals("LoadRunner v 1.2b", frame.getTitle());
        assertTrue(Gui.button(frame, "Run").isShowing());
        assertEquals("LoadRunner manual", Gui.menu(frame, "Help").getItem(1).getText());
    }

    @Test
    void optionsArePassedOnTheCommandLine() throws Exception {
        openMain();
        Gui.choose(frame, DIR_TIP, runs.toFile());
        Gui.onEdt(() -> {
            Gui.combo(frame, "Sigma").setSelectedItem("Off");
            Gui.combo(frame, "FullYear").setSelectedItem("false");
            Gui.combo(frame, "SplitSite").setSelectedItem("false");
            Gui.combo(frame, "flowGap").setSelectedItem("14");
            Gui.combo(frame, "GapYear%").setSelectedItem("None");
            Gui.combo(frame, "preGap").setSelectedItem("3");
            Gui.combo(frame, "< detect").setSelectedItem("drop");
            // Two codes separated by a comma and a space must each become a separate -elemNum
            // argument.
            Gui.find(frame, JTextField.class, t -> "00400".equals(t.getText())).setText("00400, 00405");
            // The site name has a leading and a trailing space. They must be trimmed, and the
            // inner space must become an underscore.
            Gui.find(frame, JTextField.class, t -> t.getText().startsWith("North")).setText(" Big Creek ");
            return null;
        });

        String command = Gui.run(frame).lines().findFirst().orElseThrow();

        // Sigma set to Off drops the -sigma argument, and the false, None and drop choices each
        // become 0.
        assertTrue(command.contains(" -elemNum 00400 -elemNum 00405 -fullYear 0 -model 0 -dir "), command);
        assertFalse(command.contains("-sigma"), command);
        assertTrue(command.endsWith(" -site \"Big_Creek\" -splitSite 0 -flowInterpGap 14 -gapYearPercent 0"
                + " -preGapMin 3 -postGapMin 1 -detectLimitOption 0"), command);
    }
}
