/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers, on Swing's Metal theme.
 */
package org.compiere.plaf;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/** A Metal theme whose colours are set from a pair of background colours. */
public class CompiereTheme extends DefaultMetalTheme {

    private static ColorUIResource primary1 = new ColorUIResource(102, 102, 153);
    private static ColorUIResource primary2 = new ColorUIResource(153, 153, 204);
    private static ColorUIResource primary3 = new ColorUIResource(204, 204, 255);
    private static ColorUIResource secondary1 = new ColorUIResource(102, 102, 102);
    private static ColorUIResource secondary2 = new ColorUIResource(153, 153, 153);
    private static ColorUIResource secondary3 = new ColorUIResource(204, 204, 204);

    /** primary colours follow c1, secondary (control) colours follow c2 */
    public static void autoColors(Color c1, Color c2) {
        primary1 = new ColorUIResource(c1.darker().darker());
        primary2 = new ColorUIResource(c1.darker());
        primary3 = new ColorUIResource(c1);
        secondary1 = new ColorUIResource(c2.darker().darker());
        secondary2 = new ColorUIResource(c2.darker());
        secondary3 = new ColorUIResource(c2);
    }

    public String getName() {
        return "Compiere";
    }

    protected ColorUIResource getPrimary1() { return primary1; }
    protected ColorUIResource getPrimary2() { return primary2; }
    protected ColorUIResource getPrimary3() { return primary3; }
    protected ColorUIResource getSecondary1() { return secondary1; }
    protected ColorUIResource getSecondary2() { return secondary2; }
    protected ColorUIResource getSecondary3() { return secondary3; }
}
