/*
 * Hosts the courseware library's start, courseware.jfcdep.CourseWareApplet, the way a browser
 * once hosted applets: it gives the applet a stub whose document base is this folder and whose
 * "parameters" parameter names example.cw, puts it in a window and calls init() and start().
 * The applet's pages (Help menu) go to the desktop's handler through BrowserLauncher.
 *
 * Run from the project root, after the build:  java -cp loadrunner.jar examples/CourseWareHost.java
 */
import courseware.jfcdep.CourseWareApplet;
import courseware.util.BrowserLauncher;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;

@SuppressWarnings("removal") // java.applet is what the library is built on
public class CourseWareHost implements AppletStub, AppletContext {

    private final URL documentBase;
    private final String parameters;
    private Applet applet;

    CourseWareHost(URL documentBase, String parameters) {
        this.documentBase = documentBase;
        this.parameters = parameters;
    }

    public static void main(String[] args) throws Exception {
        URL base = new File("examples").getAbsoluteFile().toURI().toURL();
        CourseWareHost host = new CourseWareHost(base, args.length > 0 ? args[0] : "example.cw");
        CourseWareApplet applet = new CourseWareApplet();
        host.applet = applet;
        applet.setStub(host);

        JFrame frame = new JFrame("CourseWare example");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.setSize(500, 350);
        applet.init();
        applet.start();
        frame.setVisible(true);
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return documentBase; }
    public String getParameter(String name) { return "parameters".equals(name) ? parameters : null; }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public void showDocument(URL url) {
        try {
            BrowserLauncher.openURL(url.toString());
        } catch (Exception e) {
            System.err.println("could not open " + url + " : " + e);
        }
    }
    public void showDocument(URL url, String target) { showDocument(url); }
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return java.awt.Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return applet; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(java.util.List.of(applet)); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
