/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers, on plain Swing.
 */
package org.compiere.swing;

import javax.swing.Icon;
import javax.swing.JButton;

import org.compiere.plaf.CompiereColor;

/** A button whose background can be set from a CompiereColor. */
public class CButton extends JButton {

    public CButton(String text) {
        super(text);
    }

    public CButton(Icon icon) {
        super(icon);
    }

    public void setBackgroundColor(CompiereColor bg) {
        if (bg != null) {
            setBackground(bg.getGradientUpperColor());
        }
    }
}
