package courseware.jfcdep;

import javax.swing.SwingConstants;

import org.compiere.swing.CLabel;

/**
 *Left-aligned, vertically centered label in the global CourseWare font.
 */
public class ClearLabel extends CLabel {

    public ClearLabel(String label)
     {
	super(label);
	super.setHorizontalAlignment(CLabel.LEFT);
	super.setDoubleBuffered(true);
	super.setVerticalAlignment(SwingConstants.CENTER);
        // Reads CWGlobals.theFont at construction, so later changes to that field do not reach
        // existing labels.
        super.setFont(CWGlobals.theFont);
   }

   public ClearLabel()
   {this(" ");
   }

  /**
   * Sets the horizontal alignment.
   */
public void setAlignment(int a)
{
   super.setHorizontalAlignment(a);
}

}
