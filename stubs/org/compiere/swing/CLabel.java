/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers, on plain Swing.
 */
package org.compiere.swing;

import javax.swing.JLabel;

/** A label. */
public class CLabel extends JLabel {

    public CLabel(String text) {
        super(text);
    }
}
