package courseware.jfcdep;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.compiere.swing.CButton;

/**
 * prepare a button that matches all other buttons in the app.
 * this helps us maintain the theme.
 *
 * use this instead of extending your own variations on buttons.
 *
 */
public class MatchedButton extends CButton {

    public static Color background = new Color(204,204,204);
    public static Color foreground = new Color(0, 0, 0);

    private Object antialiasing = RenderingHints.VALUE_TEXT_ANTIALIAS_OFF;
    
    /**
     * Returned by getInsets in place of any border insets: 6 at top and bottom, 8 at left and
     * right.
     */
    private Insets defInsets = new Insets(6,8,6,8);

    public MatchedButton() {
        this("");
    }

    public MatchedButton(String label) {
        super(label);

        // Colour and font are read from CWGlobals once, at construction. Later changes do not
        // reach existing buttons.
        setBackgroundColor(CWGlobals.compiereBg);
        
        setFont(CWGlobals.theFont);

    }
    public MatchedButton(ImageIcon icon) {
        super(icon);
        setBackgroundColor(CWGlobals.compiereBg);
        setFont(CWGlobals.theFont);

    }

    public Insets getInsets(){
	return defInsets;
    }

    /**
     * Stores the given Insets object itself, not a copy.
     */
    public void setDefInsets(Insets i){
	defInsets = i;
    }

    public void setAntialiasing(boolean antialiasing) {
        if (antialiasing) this.antialiasing = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
        else              this.antialiasing = RenderingHints.VALUE_TEXT_ANTIALIAS_OFF;
    }
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        // The hint is set before super.paint so the label text is drawn with it.
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialiasing);
        super.paint(g2d);
    }

    /**
      *   Lookup images (easily from our HTML path).
      */
    public ImageIcon makeImageIcon(URL codebase, String imagePath,
                                   String description) {
        try {
            // The path is resolved against the codebase. Any failure is logged and null is
            // returned.
            java.net.URL url = new java.net.URL(codebase, imagePath);
            return new ImageIcon(url, description);
        } catch (Exception e) {
            System.err.println("Error loading icon " + imagePath + " : " + e);

            return null;
        }
    }

    /**
     * Flushes the icon image only. super.finalize is not called.
     */
    public void finalize() {
        // flush off any image icon, making sure images can be cleared away
        // from memory correctly
        Icon an = getIcon();
        if (an instanceof ImageIcon)
            ((ImageIcon)an).getImage().flush();
    }

    public void setIcon(URL codeBase, String path, String description) {
        ImageIcon icon = makeImageIcon(codeBase, path, description);
        // Text is cleared so only the icon shows. The description doubles as the tooltip, even
        // when the icon failed to load.
        super.setText("");
        super.setIcon(icon);
        super.setToolTipText(description);
    }

    /*** hook for color updates; does nothing here. */
    public void updateColor() {
    }

}
