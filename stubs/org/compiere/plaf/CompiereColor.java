/*
 * Stand-in for the Compiere Looks library (no registry serves it): a small replacement written
 * from this project's callers, doing the painting with plain Swing.
 */
package org.compiere.plaf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/** A panel background: a flat colour, a two-colour gradient, stripes or a texture image. */
public class CompiereColor {

    private static final int FLAT = 0;
    private static final int GRADIENT = 1;
    private static final int LINES = 2;
    private static final int TEXTURE = 3;

    private int type;
    private Color flatColor;
    private Color gradientUpper;
    private Color gradientLower;
    private Color lineColor;
    private Color lineBackColor;
    private float lineWidth;
    private int lineDistance;
    private Image textureImage;
    private Color textureTaint;
    private float textureAlpha;

    public CompiereColor(Color flat) {
        type = FLAT;
        flatColor = flat;
    }

    public CompiereColor(Color upper, Color lower) {
        type = GRADIENT;
        gradientUpper = upper;
        gradientLower = lower;
    }

    /** stripes of lineColor, width lineWidth, every lineDistance pixels, over backColor */
    public CompiereColor(Color lineColor, Color backColor, float lineWidth, int lineDistance) {
        type = LINES;
        this.lineColor = lineColor;
        this.lineBackColor = backColor;
        this.lineWidth = lineWidth;
        this.lineDistance = lineDistance;
    }

    /** a tiled image, tainted by taint with the given strength (0 = image only) */
    public CompiereColor(URL textureURL, Color taint, float alpha) {
        type = TEXTURE;
        this.textureImage = new ImageIcon(textureURL).getImage();
        this.textureTaint = taint;
        this.textureAlpha = alpha;
    }

    public CompiereColor(CompiereColor other) {
        setColor(other);
    }

    public void setColor(CompiereColor other) {
        type = other.type;
        flatColor = other.flatColor;
        gradientUpper = other.gradientUpper;
        gradientLower = other.gradientLower;
        lineColor = other.lineColor;
        lineBackColor = other.lineBackColor;
        lineWidth = other.lineWidth;
        lineDistance = other.lineDistance;
        textureImage = other.textureImage;
        textureTaint = other.textureTaint;
        textureAlpha = other.textureAlpha;
    }

    /** the colour that stands for this background where only one colour can be used */
    public Color getGradientUpperColor() {
        switch (type) {
            case GRADIENT: return gradientUpper;
            case LINES: return lineBackColor;
            case TEXTURE: return textureTaint;
            default: return flatColor;
        }
    }

    /** fills the component's area with this background */
    public void paint(Graphics g, Component c) {
        Graphics2D g2 = (Graphics2D) g.create();
        int w = c.getWidth();
        int h = c.getHeight();
        switch (type) {
            case GRADIENT:
                g2.setPaint(new GradientPaint(0, 0, gradientUpper, 0, h, gradientLower));
                g2.fillRect(0, 0, w, h);
                break;
            case LINES:
                g2.setColor(lineBackColor);
                g2.fillRect(0, 0, w, h);
                g2.setColor(lineColor);
                int thick = Math.max(1, Math.round(lineWidth));
                for (int y = 0; y < h; y += Math.max(lineDistance, thick + 1)) {
                    g2.fillRect(0, y, w, thick);
                }
                break;
            case TEXTURE:
                g2.setColor(textureTaint);
                g2.fillRect(0, 0, w, h);
                int iw = textureImage.getWidth(null);
                int ih = textureImage.getHeight(null);
                if (iw > 0 && ih > 0) {
                    for (int x = 0; x < w; x += iw) {
                        for (int y = 0; y < h; y += ih) {
                            g2.drawImage(textureImage, x, y, null);
                        }
                    }
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, textureAlpha));
                    g2.fillRect(0, 0, w, h);
                }
                break;
            default:
                g2.setColor(flatColor);
                g2.fillRect(0, 0, w, h);
        }
        g2.dispose();
    }
}
