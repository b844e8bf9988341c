package courseware.jfcdep;

import courseware.util.HighlightList;
import courseware.util.ParamMgr;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.compiere.plaf.CompiereColor;

// =========================================================================
public class CWGlobals {
    /**
     * Static state shared by every user of this class.
     */
    public static Color foreground, background;
    public static Applet applet = null;
public static ParamMgr paramMgr;
public static CWMenuBar menuBar;
public static Font theFont;
public static boolean haveComments;

public static final int PRESWING = 0;
public static final int SWING = 1;
/**
 * Defaults to SWING (1); PRESWING is 0.
 */
public static int version = SWING;
public static CompiereColor compiereBg;

//======================================================================

public static Border border = new EtchedBorder();

/**
* Component that should get the focus by default.
*/
public static Component defaultFocusOwner = null;

/**
* Vector of button images.
*/
public static Vector buttonImages = null;

//======================================================================
// For highlighting in widgets:

    public static HighlightList highlightList = new HighlightList();

    /**
     * Changes the default color of the shared highlightList.
     */
    public static void setHighlightColor (Color c) {
        highlightList.setDefaultColor(c);
    }

    //====================================================================
    public static final String prefix = "images/";

    public static final String zoomInIconPath = prefix + "zoomin.gif";

    public static final String zoomOutIconPath = prefix + "zoomout.gif";

    public static final String zoomSetIconPath = prefix + "zoomset.gif";

    public static final String fitIconPath = prefix + "fit.gif";


    public static final String zoomInToolText = "Zoom in";

    public static final String zoomOutToolText = "Zoom out";

    public static final String zoomSetToolText = "Change zoom/pan";

    public static final String fitToolText = "Zoom to fit";


    public static final String eraseIconPath = prefix + "clear.gif";

    public static final String eraseToolText = "Delete all";


    public static final String panRightIconPath = prefix + "panright.gif";

    public static final String panRightToolText = "Pan right";

    public static final String panLeftIconPath = prefix + "panleft.gif";

    public static final String panLeftToolText = "Pan left";

    public static final String panUpIconPath = prefix + "panup.gif";

    public static final String panUpToolText = "Pan up";

    public static final String panDownIconPath = prefix + "pandown.gif";

    public static final String panDownToolText = "Pan down";


    public static final String colorFGPath = prefix + "colorselectfg.gif";

    public static final String colorFGToolText = "Drawing color";

    public static final String colorBGPath = prefix + "colorselectbg.gif";

    public static final String colorBGToolText = "Background color";


    public static final String undoIconOnPath = prefix + "undoenable.gif";

    public static final String undoIconOffPath = prefix + "undodisable.gif";

    public static final String undoToolText = "Undo";

    public static final String redoIconOnPath = prefix + "redoenable.gif";

    public static final String redoIconOffPath = prefix + "redodisable.gif";

    public static final String redoToolText = "Redo";


    //====================================================================
// Returns the module of a CourseWareApplet if it is a CourseWareAdapter,
// otherwise null.
public static CourseWareAdapter getCWAdapter(Applet caller) {

// Null when the caller is not a CourseWareApplet, or when its module is not a CourseWareAdapter.
if ( caller instanceof CourseWareApplet)
 {
  CourseWare module = ((CourseWareApplet) caller).getModule();
  if ( module instanceof CourseWareAdapter)
   return (CourseWareAdapter) (module);
}
   return null;
} // getCWAdapter

public static ImageIcon makeImageIcon(String filename,
			    String description, Applet app)
{
// With an applet, filename is resolved relative to its document base, and any failure returns
// null. Without one, filename goes to ImageIcon as a local path.
if ( app != null)
 // Resolve against the applet's document base:
 {
  try{
         URL base = app.getDocumentBase();
         URL theURL = new URL(base, filename);
         return new ImageIcon(theURL, description);
       } catch (Exception e)
 	{
         System.err.println("Error loading icon " + filename + " : " + e);
         return null;
      }
   } //had an app

else // No app:
 return new ImageIcon(filename);

} // makeImageIcon

/** 
* Returns a date/time-based filename that should be unique
* up to a precision of one second, minimum.
*/
public static String uniqueFileName()
{
StringBuffer sb = new StringBuffer();
 Date cal = new Date();
 char SEP = '_';
 // Date.getYear counts from 1900 and getMonth from 0, hence the offsets. Month and day are zero
 // padded, since year, month and day have no separator between them.
 sb.append(1900 + cal.getYear());
 sb.append(cal.getMonth() < 9 ? "0" : "").append(1 + cal.getMonth());
 sb.append(cal.getDate() < 10 ? "0" : "").append(cal.getDate());
 sb.append(SEP);
 sb.append(cal.getHours());
 sb.append(SEP);
 sb.append(cal.getMinutes());
 sb.append(SEP);
 sb.append(cal.getSeconds());
 return sb.toString();

} // uniqueFileName

/**
 * Finalizes every MatchedButton on the toolbar, then empties it.
 */
public static void finalize(JToolBar tb)
{
// Each MatchedButton is finalized before removeAll takes it off the toolbar.
Component[] c = tb.getComponents();
for (int i=0; i<c.length; i++)
if ( c[i] instanceof MatchedButton)
 ((MatchedButton) (c[i])).finalize();
tb.removeAll();
} // finalize JToolBar

//======================================================================

/**
* Create a button and add to a JToolBar. Use a "safe" version of ImageIcon
*/
public static MatchedButton makeAndAddButton( JToolBar toolBar,
				   String iconName,
				   String label,
				   Applet app)
{
// Cast selects the Container overload:
return makeAndAddButton( (Container) toolBar,
			       iconName,
			       label, app);
} // makeAndAddButton

public static MatchedButton makeAndAddButton( Container toolBar,
				   String iconName,
				   String label,
				   Applet app)
{
// A null icon gives a text button. The tooltip is the label either way.
ImageIcon icon = makeImageIcon(iconName, label, app);
MatchedButton button;

if ( icon != null)
button = new MatchedButton(icon);
else
button = new MatchedButton(label);

button.setVisible(true);

button.setToolTipText(label);

// Appended after whatever the container already holds.
toolBar.add(button);

return button;
} // makeAndAddButton

/** 
 * For debugging: the object's hash code as a string.
 */
public static String pointerString( Object o)
 {
// Hash codes can repeat across objects, so equal strings do not prove they come from one object.
return (o==null) ? "null" 
 : (new Integer(o.hashCode())).toString();
} // pointerString



} // CWGlobals
