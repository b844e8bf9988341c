/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers, on plain Swing.
 */
package org.compiere.swing;

import javax.swing.JMenu;

/** A menu. */
public class CMenu extends JMenu {

    public CMenu(String text) {
        super(text);
    }
}
