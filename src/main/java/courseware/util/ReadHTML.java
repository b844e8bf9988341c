package courseware.util;

import courseware.jfcdep.CWGlobals;
import courseware.jfcdep.CourseWareAdapter;

import java.applet.Applet;
import java.net.URL;

/**
 * Shows a document, relative to the applet's document base, in a browser frame.
 *
 */
public class ReadHTML {
  private Applet parent;
  /**
   * The HTML "_blank" target opens the document in a new browser window.
   */
  private static String defFrameName = "_blank";
  /**
   * puts up a Reader frame
   * @param urlString URL to display
   * @param p parent
   */
  public ReadHTML(String urlString, Applet p) {
    this(urlString, p, defFrameName);
  }

  public ReadHTML(String urlString, Applet p, String frame) {
    parent = p;
    // A null or empty URL does nothing, not even the tally.
    if(urlString == null) return;
    if(urlString.equals("")) return;
    try
    {
      // Relative URLs resolve against the document base. A failure is printed and still tallied.
      parent.getAppletContext().showDocument(
		  new URL(parent.getDocumentBase(), urlString), frame );
    }
    catch (Exception e)
    {
     e.printStackTrace();
    }
    CourseWareAdapter cwP =  CWGlobals.getCWAdapter(p);
    if(cwP != null) cwP.tally("Reader", 1);
  } // end of ReadHTML constructor
}
