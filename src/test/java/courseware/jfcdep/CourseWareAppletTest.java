/*
 * Writes a two-scenario .cw file to a temporary folder and starts CourseWareApplet on it through a
 * minimal stub. It then checks the Scenarios and Help menus and the first scenario's parameter.
 * Clicking the second scenario must change ParamMgr.curScenario and the applet's parameters, and
 * the restarted module must then fill the content pane.
 */
package courseware.jfcdep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import courseware.util.ParamMgr;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The library's start, hosted as examples/CourseWareHost.java hosts it, under Xvfb. */
@SuppressWarnings("removal")
class CourseWareAppletTest {

    @TempDir
    Path dir;

    /** the host's part: a document base and the "parameters" parameter */
    static AppletStub stub(URL base, String parameters) {
        return new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            // Only the "parameters" parameter is answered. It names the .cw file, which is found
            // in the folder given as the document base.
            public String getParameter(String name) { return "parameters".equals(name) ? parameters : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        };
    }

    @Test
    void scenarioMenuRestartsTheModuleWithTheChosenScenario() throws Exception {
        // The GLOBALS block names the module class to run. Each SCENARIO sets colour to a
        // different value, which is how the test tells which scenario is active.
        Files.writeString(dir.resolve("test.cw"), "// two scenarios\n"
                + "GLOBALS { JavaParam(\"moduleToRun\", \"courseware.jfcdep.CourseWareAdapter\"); }\n"
                + "SCENARIO(\"One\") { JavaParam(\"colour\", \"red\"); }\n"
                + "SCENARIO(\"Two\") { JavaParam(\"colour\", \"blue\"); }\n");
        CourseWareApplet applet = new CourseWareApplet();
        applet.setStub(stub(dir.toUri().toURL(), "test.cw"));
        JFrame frame = new JFrame();
        frame.add(applet);
        applet.init();
        applet.start();
        // The frame is shown only after init() and start() have built the menus and the module.
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));

        JMenuBar bar = applet.getJMenuBar();
        assertEquals("Scenarios", bar.getMenu(0).getText());
        JMenu help = bar.getMenu(1);
        assertEquals("About CourseWare", help.getItem(help.getItemCount() - 1).getText());
        JMenu scenarios = bar.getMenu(0);
        assertEquals("One", scenarios.getItem(0).getText());
        assertEquals("Two", scenarios.getItem(1).getText());
        assertEquals("red", applet.getParameter("colour"));
        assertTrue(applet.getModule() instanceof CourseWareAdapter);

        // invokeAndWait returns only once the click has been handled on the event thread, so the
        // checks below see the restarted module.
        SwingUtilities.invokeAndWait(() -> scenarios.getItem(1).doClick());

        assertEquals("Two", ParamMgr.curScenario);
        assertEquals("blue", applet.getParameter("colour"));
        assertEquals(applet.getModule(), applet.getContentPane());
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
