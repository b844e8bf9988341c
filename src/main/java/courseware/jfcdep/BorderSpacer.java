/*
 * Invisible spacer that reports a fixed preferred size, 28 by 28 unless the two-argument
 * constructor sets another, so layouts reserve empty room.
 */
package courseware.jfcdep;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 *Transparent spacer with a fixed preferred size.
 */
public class BorderSpacer extends JComponent {
    private Dimension size = new Dimension(28, 28);

    public BorderSpacer(int x, int y) {
	 size.width = x;
	 size.height = y;
	 super.setOpaque(false);
    }

    public BorderSpacer() {
	 super.setOpaque(false); 
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes it also resizes the spacer.
     */
    public Dimension getPreferredSize() {
	 return size;
    }
}
