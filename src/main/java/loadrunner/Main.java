/*
 * Starts the Swing window for the load-estimation runner. main installs the Compiere look and feel
 * and background colours into static fields, then createMainFrame builds a centred window. Its
 * content pane, menu bar, widgets and widget actions are all made by createContentPane and kept in
 * static fields. The order matters: the frame reads the look and feel and background set in main,
 * and setJMenuBar reads the menu bar that only exists once the content pane has been built.
 */
package loadrunner;

import courseware.jfcdep.BorderSpacer;
import courseware.jfcdep.CWBackground;
import courseware.jfcdep.CWGlobals;
import courseware.jfcdep.CWMenuBar;
import courseware.jfcdep.CourseWareAdapter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.UIManager;

import loadrunner.loadestrunner.LoadestRunner;

import org.compiere.plaf.CompiereColor;
import org.compiere.plaf.CompiereLookAndFeel;
import org.compiere.swing.CPanel;

public class Main {

    public static String APP_NAME="LoadRunner";
    
    private static Main self;
    private static LoadRunnerWidgets widgets;
    private static LRWidgetActions actions;
    
    /**
     * The window title comes from LoadestRunner's name and version constants, not from APP_NAME
     * above.
     */
    private static String title=LoadestRunner.APP_NAME+" "+LoadestRunner.APP_VERSION;
    public static JFrame mainFrame;
    public static CourseWareAdapter mainPanel;
    public static CWMenuBar menuBar;
    /**
     * Initial frame size in pixels, applied before the frame is centred.
     */
    private static Dimension screensize=new Dimension(780,570); 
    /**
     * Width and height of each of the four spacers placed around the main panel.
     */
    public static Dimension bordersize=new Dimension(10,10); 

    public static CompiereLookAndFeel myLookAndFeel;
    public static CompiereColor backgroundColors;
    private static CWBackground cwbackground;

    public Main () {
        self=this;
    }

    /** put a frame in the center of the screen.
    */

    public static void centerWindowOnScreen ( Window wind ) {
	// Centres the window by moving its current bounds and writing them back; only the location
	// changes, not the size.
	Rectangle wbounds = wind.getBounds();
	centerRectangleOnScreen( wind, wbounds );
	wind.setBounds( wbounds );
    }

    /** put a rectangle in the center of the screen.
    */

    public static void centerRectangleOnScreen ( Window wind, Rectangle rect ) {
	// getSize returns a separate Dimension, so the clamping below only affects the position
	// calculation and leaves rect's size unchanged.
	Dimension s = rect.getSize();
	Toolkit tk = Toolkit.getDefaultToolkit();
	Dimension d = tk.getScreenSize();
    
	int screenHeight = d.height;
	int screenWidth = d.width;
    
	// Clamping a size larger than the screen to the screen size keeps the offset at zero instead
	// of negative, so the top-left corner stays on screen.
	if (s.height > screenHeight)
	    s.height = screenHeight;
	if (s.width > screenWidth)
	    s.width = screenWidth;
    
	// Example: on a 1280x800 screen a 780x570 window is placed at ((1280-780)/2, (800-570)/2) =
	// (250, 115).
	rect.setLocation(( screenWidth - s.width ) / 2,
			 ( screenHeight - s.height ) / 2);
    }

    public static void createMainFrame () {
        mainFrame = new JFrame ( title);

        // Relies on cwbackground, myLookAndFeel and backgroundColors having been set in main
        // before this call.
        cwbackground.setBackground(mainFrame, myLookAndFeel, backgroundColors, 0);
        mainFrame.setDefaultCloseOperation ( JFrame.DISPOSE_ON_CLOSE );
        // Closing the window ends the whole process rather than only disposing the frame.
        mainFrame.addWindowListener ( new WindowAdapter() {
            public void windowClosing( WindowEvent e) {
                System.exit(0);
            }
        });
        // Building the content pane also creates menuBar, which setJMenuBar reads below, so this
        // line must come first.
        mainFrame.getContentPane().add ( createContentPane(), BorderLayout.CENTER );
        mainFrame.setSize ( screensize );
        
        centerWindowOnScreen ( mainFrame);

        // Replaces the DISPOSE_ON_CLOSE set earlier; the later setting is the one in effect.
        mainFrame.setDefaultCloseOperation ( JFrame.EXIT_ON_CLOSE );

        mainFrame.setJMenuBar ( menuBar.getMenuBar());
        mainFrame.setVisible(true);

    }

    private static Container createContentPane () {
        // first create the "super" panel..

        CPanel superPanel = new CPanel( new BorderLayout() );
        superPanel.setBackgroundColor( backgroundColors);

        // Four equal spacers on the north, south, west and east sides give the central panel a
        // uniform margin of bordersize.
        superPanel.add( new BorderSpacer( bordersize.width, bordersize.height), BorderLayout.NORTH );
        superPanel.add( new BorderSpacer( bordersize.width, bordersize.height), BorderLayout.SOUTH);
        superPanel.add( new BorderSpacer( bordersize.width, bordersize.height), BorderLayout.WEST );
        superPanel.add( new BorderSpacer( bordersize.width, bordersize.height), BorderLayout.EAST );

        // mainPanel is assigned before the menu bar and widgets, which are both built on top of
        // it.
        mainPanel=new CourseWareAdapter();
        mainPanel.setLayout( new LoadRunnerLayout());
        mainPanel.setBackgroundColor( backgroundColors );

        superPanel.add( mainPanel, BorderLayout.CENTER);

        menuBar = new CWMenuBar ( mainPanel, "Help") ;

        // The widgets are laid out in mainPanel starting at row 0, and the actions object is built
        // from those widgets.
        widgets=new LoadRunnerWidgets( mainPanel, 0);
        actions=new LRWidgetActions( widgets);
        return superPanel;
    }

    /**
     * Appends the message after a blank line to the widgets' text area; usable only after
     * createMainFrame has built the widgets.
     */
    public static void bailout ( String message) {
        widgets.getTextArea().append("\n\n"+message);
    }

    public static void main ( String[] args ) {
        new LoadRunnerApplication();
        
        try {
            // The look and feel is kept in myLookAndFeel, and the default background is also
            // published in CWGlobals so other components can use it.
            UIManager.setLookAndFeel(myLookAndFeel=new CompiereLookAndFeel());
            CompiereLookAndFeel.getCompiereTheme();
            cwbackground=new CWBackground();
            backgroundColors=cwbackground.getDefaultBackground();
            CWGlobals.compiereBg=backgroundColors;
        } catch ( Exception e ){
            // On failure the error is only printed and the frame is still created.
            System.err.println("error setting compiere L&F : "+e);
        }
        createMainFrame();
    }
}
