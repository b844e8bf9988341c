/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers, on Swing's Metal look and feel.
 */
package org.compiere.plaf;

import javax.swing.plaf.metal.MetalLookAndFeel;

/** The Metal look and feel with a CompiereTheme. */
public class CompiereLookAndFeel extends MetalLookAndFeel {

    private static final CompiereTheme theme = new CompiereTheme();

    public CompiereLookAndFeel() {
        setCurrentTheme(theme);
    }

    public static CompiereTheme getCompiereTheme() {
        return theme;
    }

    public String getName() {
        return "Compiere";
    }

    public String getID() {
        return "Compiere";
    }

    public String getDescription() {
        return "Metal with a Compiere theme (stand-in)";
    }
}
