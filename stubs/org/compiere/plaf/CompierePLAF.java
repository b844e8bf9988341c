/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers.
 */
package org.compiere.plaf;

import java.awt.Container;

import javax.swing.SwingUtilities;

/** Look-and-feel helpers. */
public class CompierePLAF {

    /** re-applies the current look and feel to the component tree under the container */
    public static void updateUI(Container container) {
        SwingUtilities.updateComponentTreeUI(container);
        container.repaint();
    }
}
