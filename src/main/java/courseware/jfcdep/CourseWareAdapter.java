package courseware.jfcdep;

import courseware.serverstore.SimpleStats;
import courseware.util.ColorParam;
import courseware.util.Palette;
import courseware.util.ParamList;
import courseware.util.ParamMgr;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import org.compiere.swing.CPanel;

/**
 * help a CourseWare Class adapt itself.
 *
 */
public class CourseWareAdapter extends CPanel implements CourseWare {
    /**
     * Owner that most calls here are forwarded to. It stays null until setOwner is called, so
     * init, addComponent, getContentPane, getParam and comment need an owner first.
     */
    private CourseWare parent = null;

    // see comments in Palette.java for what palette is used for.
    private Palette palette = null;

    // very little work for simpleStats, so allow it be leftover always:
    private SimpleStats simpleStats = null;

    // for the paletteDraw modules, you don't hand them a palette, They simply remember
    // the palette as it is at the time the "Params()" is called, and then use it when
    // the makePalette is called next, often after they've called their init().
    // but they all call keepPalette(), so once we see that, we ignore all changes.
    private boolean paletteDone = false;

    // lets courseware turn off "simple statistics" completely.
    private boolean disableStats = false;

    /** turn on counting for app <appName> */
    public void tallyOpen(String appName) {
        // turns on simple statistics counting, for module 'appName':
        if (simpleStats != null) return;
        // Counting is only switched on when the global applet is an Applet. Once a SimpleStats
        // exists, later calls keep it.
        if (!(CWGlobals.applet instanceof Applet)) return;
         if (!(disableStats))
          simpleStats = new SimpleStats(CWGlobals.applet,appName);
     }

    /**
     * Does nothing when counting is off, so modules can tally unconditionally.
     */
    public void tally(String whichCounter, int value) {
        if (simpleStats != null) simpleStats.tally(whichCounter, value);
    }

    public SimpleStats getSimpleStats() {
        return simpleStats;
    }

    public void setSimpleStats(SimpleStats ss) {
        simpleStats = ss;
    }

    public Component addComponent(Component comp) {
        return parent.addComponent(comp);
    }

    public void addComponent(String constraint, Component comp) {
        parent.addComponent(constraint, comp);
    }

   // the content pane belongs to the parent; setting it here is ignored:
    public Container getContentPane(){ return parent.getContentPane(); }
    public void setContentPane(Container c) { }

   //just call these methods on the parent, his world isn't affected by any container
    //functionality that one of his children need.

    public void setOwner(CourseWare owner) { parent = owner; }
    public CourseWare getOwner() { return parent; }
    public Container getContainer() { return getParent(); }

    // the owner, taken as the top level applet:
    public CourseWareApplet cwaOwner() { return (CourseWareApplet) parent; }

    // our best guess at the name of the scenario currently run:
    public String getScenarioName() { return ParamMgr.curScenario; }


    /**
     * This (the methods, and field that follow it),
     * deals with managing when the palette is drawn, and
     * allowing it to be changed over time, without keeping
     * it incorrectly when it shouldn't be kept.
     */
    public void setPalette(Palette p) { palette = p; }
    public Palette getPalette() { return palette; }

    public Param getParam(String name) { return parent.getParam(name); }


    /**
     * Builds this panel and installs it as the owner's content pane. Layout and background are set
     * before it is handed over.
     */
    public void init() {
        this.setLayout(new BorderLayout());
        setBackgroundColor(CWGlobals.compiereBg);

        parent.setContentPane(this);
        // the borderSpacers are added as well, so this gives a
        // double border on the West, East, and South.
        setBorder(CWGlobals.border);

        this.setFont(new Font("sansserif", Font.PLAIN, 12));

        // The spacers fill WEST, EAST and SOUTH, so the module's own content can go in CENTER or
        // NORTH.
        this.add(new BorderSpacer(), BorderLayout.WEST);
        this.add(new BorderSpacer(), BorderLayout.EAST);
        this.add(new BorderSpacer(), BorderLayout.SOUTH);
        CWGlobals.defaultFocusOwner = this;

    }

    /**
     * Passes the runtime class, so a subclass's members are bound, not just this class's.
     */
    public void bindParams(ParamList p) {
        p.bindAllObjects(this.getClass(), this);
    }

    public void start() { }

    public void clear() { }

    public void stop() { }
    /**
     * Any Throwable from the superclass is swallowed, so teardown code can call this freely.
     */
    public void finalize() { try {super.finalize();} catch (Throwable t) {} }

    /** set up a menu item with PARAMS <paramListName>,
     * using the default actions option.
     */
    public void makeButton(String paramListName) {
        // 1 is the default actions option for buttons and menus.
        makeMenu(paramListName, 1);
    }

    public void makeButton(String paramListName, int actionsOption) {
        makeMenu(paramListName, actionsOption);
    }


    /* Palettes:
     *
     * use makePalette, to specify a 'default palette',
     * addToPalette can add to the palette,
     * keepPalette stops any further changes.
     *
     * lastly call this:
     * makePaletteButton(label, hsb or rgb) to create the button now...
     *
     */

    public void makePalette(int num, int colorscheme) {
        // Once keepPalette has been called, later makePalette calls are ignored.
        if (paletteDone) return;
        palette = new Palette(num, colorscheme);
    }

    public void keepPalette() {
        paletteDone = true;
    }

    public void addToPalette(int num, int colorscheme) {
        if (paletteDone) return;
        Palette p2 = new Palette(num, colorscheme);
        // Needs an existing palette, from makePalette or the named addToPalette, or this throws
        // NullPointerException.
        palette.merge(p2, false);
    }

    /**
     * Not blocked by keepPalette. After keepPalette the palette cannot be rebuilt, so
     * makePaletteButton will then do nothing.
     */
    public void newPalette() {
        palette = null;
    }

    public void addToPalette(String name, int r, int g, int b) {
        if (paletteDone) return;
        // Creates an empty palette on first use, so named colours can be added without
        // makePalette.
        if (palette == null) palette = new Palette();
        palette.addColorRGB(r, g, b, name);
    }

    public void makePaletteButton(String label, int rgbflag) {
        // With no palette, no button is made and nothing is reported.
        if (palette == null) return;
        // An rgbflag of 0 passes true and any other value passes false.
        ParamList colorParams = ColorParam.paramsForPalette(label, palette, rgbflag == 0);
        makeMenuCommon(colorParams, 1);
    }

    /**
     * Behaves exactly like makeMenu.
     */
    public void makeButtonOnce(String paramListName, int actionsOption) {
        makeMenu(paramListName, actionsOption);
    }

    /** set up a menu item with PARAMS <paramListName> and
     * allow it to affect changes according to <actionsOption>
     * the menu item is created on the settings menu.
     */
    public void makeMenu(String paramListName, int actionsOption) {
        // Looks the list up among the current parameters of the global ParamMgr.
        ParamList param = (ParamList)CWGlobals.paramMgr.getParameters().find(paramListName, false);
        // cwaOwner casts the owner, so the owner must be a CourseWareApplet.
        makeMenuCommon(param, actionsOption,cwaOwner().settingsLabel);
    }

    /** set up a menu item with PARAMS <paramListName> and
     * allow it to affect changes according to <actionsOption>
     * the actual menu item is created on the menu labeled "onMenu".
     */
    public void makeSubMenu(String paramListName, int actionsOption, String onMenu) {
        ParamList param = (ParamList)CWGlobals.paramMgr.getParameters().find(paramListName, false);
        makeMenuCommon(param, actionsOption,onMenu);
    }


    /* here is the actual logic that creates the menu items */
    public void makeMenuCommon(ParamList theList, int actionsOption, String onMenu) {
        // Dialog buttons are set before the list goes on the menu.
        theList.setDialogButtons(actionsOption);
        CWGlobals.menuBar.addMenuItem(onMenu, theList);
    }

    public void makeMenuCommon(ParamList theList, int actionsOption) {
        makeMenuCommon(theList, actionsOption, cwaOwner().settingsLabel);
    }

    public void makeMenuCommon(ParamList theList) {
        makeMenuCommon(theList, 1);
    }

    /** comment on the module's status: */
    public void comment(String msg) {
        parent.comment(msg);
    }

    /* default implementation: modules that support module methods override these,
      otherwise the call is only reported.
     */
     public void moduleMethod(String methodName) {
        // Default only reports to stderr; modules that support methods override this.
        System.err.println("moduleMethod: no such method: "+methodName);
    }

    public void moduleMethodArgs(String methodName, String args) {
        System.err.println("moduleMethod: no such method: "+methodName+"("+args+")");
    }


}
