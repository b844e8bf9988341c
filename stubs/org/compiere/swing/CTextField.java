/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers, on plain Swing.
 */
package org.compiere.swing;

import javax.swing.JTextField;

/** A text field. */
public class CTextField extends JTextField {

    public CTextField(String text, int columns) {
        super(text, columns);
    }
}
