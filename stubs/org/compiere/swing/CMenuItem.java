/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers, on plain Swing.
 */
package org.compiere.swing;

import javax.swing.JMenuItem;

/** A menu item. */
public class CMenuItem extends JMenuItem {

    public CMenuItem(String text) {
        super(text);
    }

    public CMenuItem(String text, int mnemonic) {
        super(text, mnemonic);
    }
}
