/*
 * Top-level applet that reads a parameters file, builds the menu bar and loads and runs one module
 * class named by a parameter. init applies the look and feel, creates the background, content pane
 * and menu bar, and publishes them in CWGlobals for modules and buttons to read. start then picks
 * the module named by "moduleToRun", binds and applies the parameters to it, and runs it either on
 * its own low-priority thread or through its start. stop, finalize and destroy pass shutdown down
 * to the module and release panels and menus. getParameter checks the applet's own parameters
 * before the parameters file.
 */
package courseware.jfcdep;

import courseware.util.MemCleaner;
import courseware.util.ParamList;
import courseware.util.ParamMgr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.compiere.plaf.CompiereColor;
import org.compiere.plaf.CompiereLookAndFeel;
import org.compiere.swing.CMenu;
import org.compiere.swing.CPanel;

/**
 * This is the default top level applet for
 * the courseware software.
 *
 * Reworking this for compiere...
 */
public class CourseWareApplet extends JApplet implements CourseWare {
	/**
	 * Stays null until init has read the parameters file; start returns early while it is null.
	 */
	private ParamMgr paramMgr;
	private CWMenuBar menubar = null;
	private JTextArea commentMgr;
	/**
	 * Created in init; addWindowMenu and setBackground(int) use it, so they need init to have run
	 * first.
	 */
	CWBackground     cwbackground;
	private JScrollPane scroller;
	private String moduleToRun;
	private String scenarioLabel =  "Scenarios";
	private String helpLabel     =  "Help";
	public  String settingsLabel =  "Edit";
	private CourseWare module;
	private Dimension moduleDimension;
	/**
	 * Rows the comment area should show; zero makes comment do nothing and makes reinit remove the
	 * comment area.
	 */
	private int commentRows = 0;
	private CPanel mainPanel;
	private CompiereColor backgroundColors;
	public CompiereLookAndFeel myLookAndFeel;
	 
	/**
	 * The look and feel is set here, before init builds any Swing component, and CWGlobals.applet
	 * is set so that CourseWareAdapter.tallyOpen can find this applet.
	 */
	public CourseWareApplet() {
		 try {
			 UIManager.setLookAndFeel(myLookAndFeel = new CompiereLookAndFeel());
		 } catch (Exception e)  {
			 System.err.println("error setting compiere L&F : " + e);
		 }
	     CWGlobals.applet = this;
	    }

	public CourseWare getModule() {
        return module;
    }
   public void addComponent(String constraint, Component component) {
       this.getContentPane().add(constraint, component);
   }
   public Component addComponent(Component component) {
	   return this.getContentPane().add(component);
   }
	/**
	 * Order matters: the default background goes into CWGlobals.compiereBg before any panel is
	 * made, because CourseWareAdapter.init and MatchedButton read it. If the parameters file
	 * cannot be read, init returns before the menu bar exists.
	 */
	public void init() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        CompiereLookAndFeel.getCompiereTheme();
        
        cwbackground = new CWBackground();
        backgroundColors = cwbackground.getDefaultBackground();
        CWGlobals.compiereBg = backgroundColors;
        mainPanel = new CPanel(backgroundColors);
        
        mainPanel.setBorder(CWGlobals.border);
        this.setContentPane(mainPanel);
        this.getContentPane().setLayout(new BorderLayout());
        
        // read the parameters file named by the "parameters" applet parameter:
        try {
            // A relative name in the "parameters" applet parameter is resolved against the page's
            // document base.
            URL url = new URL(getDocumentBase(), getParameter("parameters"));
            paramMgr = new ParamMgr(url, this);
            CWGlobals.paramMgr = paramMgr;
        } catch (Exception e) {
            System.err.println(e);
            return;
        }

        menubar = new CWMenuBar(this, helpLabel);
        CWGlobals.menuBar = menubar;
        // The scenario menu is built only when there are at least two scenarios.
        if (paramMgr.getNumScenarios() > 1) {
            String[] ss = paramMgr.makeScenarioList();
            menubar.makeScenarios(scenarioLabel, ss);
        }
        
        CWGlobals.theFont = getFont();
	}
    	public void addWindowMenu(String label) { cwbackground.addWindowMenu(label); }
    	    	
    public  void setBackground(int scheme) { 
	    	cwbackground.setBackground(this, myLookAndFeel, backgroundColors, scheme);
	}
    public void setBackground(Color background) {
        CWGlobals.background = background;
        super.setBackground(background);
    }
    public CWBackground getCWBackground() { return cwbackground; }

    public void setForeground(int r, int g, int b) {
        setForeground(new Color(r,g,b));
    }

    public void setForeground(Color foreground) {
        CWGlobals.foreground = foreground;
        super.setForeground(foreground);
    }

    /**
     * Only positive counts are stored, so a call with zero leaves any earlier count in place.
     */
    public void setCommentRows(int commentRows) {
        if (commentRows > 0) {
            System.err.println("Alex, turned comment mgr OFF when debugging compiere - make new system to turn on only when used.... ");
            System.err.println("when convert an applet that actually uses commentMgr, make an immediate(createCommentMgr) that does it only once ");
            this.commentRows = commentRows;
        }
    }

    /** use this after resize() (and usually after move() too, since a subclass of
     * CourseWarApllet will usually create an instance of our object AND
     * resize() it too! */
    public void reinit() {
        // The comment area is changed only when it exists and its row count differs; dropping to
        // zero rows hides and removes both the text area and its scroller.
        if (commentMgr != null) {
            if (commentMgr.getRows() != commentRows) {
                commentMgr.setRows(commentRows);
                if (commentRows == 0) {
                    commentMgr.setVisible(false);
                    remove(commentMgr);
                    scroller.setVisible(false);
                    remove(scroller);
                }
            }
        }
        getContentPane().doLayout();
        MemCleaner.nap();
    }

    /**
     * Change the name of the scenario menu (defaults to Scenarios).
     */
    public void setScenarioLabel(String scenarioLabel) {
        // The menu is found by its current label; when no scenario menu was built, the stored
        // label is left unchanged too.
        CMenu m = menubar.getMenu(this.scenarioLabel, 0);
        if (m == null) return;
        this.scenarioLabel = scenarioLabel;
        m.setLabel(scenarioLabel);
    }

    public CourseWare getOwner() { return this; }
    public Container getContainer() { return this.getParent();}
    public void setOwner(CourseWare clwa) { } // we are already the top!


    // the full class name of the module to run:
    public void setModuleToRun(String moduleToRun) {
        this.moduleToRun  = moduleToRun;
    }

    public void bindParams(ParamList list) {
        if (module != null && list != null) module.bindParams(list);
    }

    public void clear(){ }

    public void setReader(String name, String file) {
        menubar.setReader(name, file);
    }

    // let's build a mechanism to let the outside tell a module to do something:
    public void moduleMethod(String methodName){
        if (module == null) return;
        module.moduleMethod(methodName);
    }
    public void moduleMethodArgs(String methodName, String args){
        if (module == null) return;
        module.moduleMethodArgs(methodName, args);
    }

    /**
     * If the running module already has the requested class name, it is only cleared and reused.
     * Otherwise it is removed, finalized and replaced by a new instance made with the class's
     * no-argument constructor, then given this applet as owner and initialized. If creation fails,
     * module stays null and the error is printed.
     */
    protected void makeModule() {

        if (module != null) {
            if (module.getClass().getName().equals(moduleToRun)) {
                module.clear();
                return;
            }
            remove((Component)module);
            module.finalize();
            module = null;
        }

        try {
            module = (CourseWare)Class.forName(moduleToRun).newInstance();
            module.setOwner(this);
            module.init();
        } catch (Exception e) {
            System.err.println("exception in makeModule = " + e);
        }
    }

    /**
     * Applet parameters win: if the page sets "moduleToRun", the value of the same name in the
     * parameters file is never read. Returns null when neither source has the name.
     */
    public String getParameter(String name) {
        String s = super.getParameter(name);
        if (s != null) return s;
        Param param = paramMgr.getParameter(name);
        if (param != null) return param.valueString();
        return null;
    }

    public Param getParam(String name) {
        return paramMgr.getParameter(name);
    }

    public ParamList getCurrentParamList() {
        return paramMgr.getParameters();
    }

    public JTextArea getCommentMgr() {
        return commentMgr;
    }

    public CWMenuBar getCWMenuBar() {
        return menubar;
    }

    /**
     * Order of steps: choose and build the module, reset colors from the globals, bind the
     * parameter list to the module's fields, then apply it and lay out again, so the module is
     * bound before apply runs.
     */
    public void start() {
        if (paramMgr == null) return; // init could not read the parameters file, and said why
        ParamList parameters = paramMgr.getParameters();
        setModuleToRun(getParameter("moduleToRun"));
        makeModule();
        setForeground(CWGlobals.foreground);
        setBackground(CWGlobals.background);
        bindParams(parameters);
        clear();
        parameters.apply();
        reinit();
        
        if (module != null) {
            // A Runnable module gets its own minimum-priority thread in place of a call to its
            // start.
            if (module instanceof Runnable) {
                Thread myThread = new Thread((Runnable)module);
                myThread.setPriority(Thread.MIN_PRIORITY);
                myThread.start();
            } else module.start();
        }
        this.repaint();
    }

    /** comment on the module's status: */
    public void comment(String msg) {
        if (commentMgr == null) return;
        if (commentRows == 0) return;
        // Text shorter than two characters counts as empty, so only the first message is added
        // without a leading newline.
        if (commentMgr.getText().length() < 2)
            commentMgr.append(msg);
        else
            commentMgr.append("\n" + msg);
        // Moving the caret to the end keeps the newest message in view.
        commentMgr.setCaretPosition(commentMgr.getText().length());
    }

    /**
     * The module stops before memory is cleaned up and the applet itself stops.
     */
    public void stop() {
        if (module != null) module.stop();
        MemCleaner.nap();
        MemCleaner.cleanup();
        super.stop();
    }

    /**
     * The module is finalized first, then the panel, menu bar, comment area and scroller are
     * emptied, and each field is set to null so later calls see nothing to release.
     */
    public void finalize() {

        if (module != null) {
            module.finalize();
            module = null;
        }
        if (mainPanel != null) mainPanel.removeAll();
        mainPanel = null;

        if (menubar != null) menubar.finalize();
        menubar = null;

        if (commentMgr != null) commentMgr.removeAll();
        commentMgr = null;

        if (scroller != null) scroller.removeAll();
        scroller = null;
        
        myLookAndFeel = null;

        try {super.finalize();} catch (Throwable t) {}
        MemCleaner.cleanup();
    }

    /** browser calls this when applet is thrown away, we nicely ask it to release its memory also      */
    public void destroy() {
        // Hidden first, so no repaint runs while finalize tears down the components.
        setVisible(false);
        finalize();
        super.destroy();
        MemCleaner.cleanup();
    }

    /** paints the components without clearing the background first - less blinking */
    public void update(Graphics g) {
        paintComponents(g);
    }

    public void paint(Graphics g) {
        if (commentMgr != null) scroller.repaint();
        paintComponents(g);
    }
}
