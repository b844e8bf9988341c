/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers, on plain Swing.
 */
package org.compiere.swing;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import org.compiere.plaf.CompiereColor;

/**
 * A panel that paints its background from a CompiereColor. Without one it is transparent, so the
 * background of the panel around it shows through.
 */
public class CPanel extends JPanel {

    private CompiereColor backgroundColor;

    public CPanel() {
        setOpaque(false);
    }

    public CPanel(LayoutManager layout) {
        super(layout);
        setOpaque(false);
    }

    public CPanel(CompiereColor bg) {
        setBackgroundColor(bg);
    }

    /** the CompiereColor is kept, not copied, so later changes to it show at the next paint */
    public void setBackgroundColor(CompiereColor bg) {
        backgroundColor = bg;
        setOpaque(bg != null);
        if (bg != null) {
            setBackground(bg.getGradientUpperColor());
        }
        repaint();
    }

    protected void paintComponent(Graphics g) {
        if (backgroundColor != null) {
            backgroundColor.paint(g, this);
        } else {
            super.paintComponent(g);
        }
    }
}
