/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers, on plain Swing.
 */
package org.compiere.swing;

import javax.swing.JCheckBox;

/** A check box. */
public class CCheckBox extends JCheckBox {

    public CCheckBox(String text, boolean selected) {
        super(text, selected);
    }
}
