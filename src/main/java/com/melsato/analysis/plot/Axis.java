package com.melsato.analysis.plot;

import com.melsato.analysis.gui.util.Mcr;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Locale;

/**
 * A numeric plot axis. It shows the x (horizontal) or y (vertical) range of its {@link Mcr}, with
 * round tick values; plots map data to pixels through the limits of their axes.
 */
public class Axis
{
    private static final int MIN_TICK_PIXELS = 40;

    private final boolean vertical;
    private Mcr mcr;
    private boolean intAxis;
    private String label;

    Axis(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Makes the axis show (and its plot draw within) the given limits, shared with whoever else
     * holds them.
     */
    public void setMcr(Mcr mcr) {
        this.mcr = mcr;
    }

    Mcr getMcr() {
        return mcr;
    }

    /**
     * @param intAxis true to put ticks on whole numbers only
     */
    public void setIntAxis(boolean intAxis) {
        this.intAxis = intAxis;
    }

    void setLabel(String label) {
        this.label = label;
    }

    String getLabel() {
        return label;
    }

    float lower() {
        return vertical ? mcr.ly : mcr.lx;
    }

    float upper() {
        return vertical ? mcr.uy : mcr.ux;
    }

    /**
     * @return pixel of value v: left to right across the area, or bottom to top when vertical
     */
    double toPixel(double v, Rectangle area) {
        final double f = (v - lower()) / (upper() - lower());
        return vertical ? area.y + area.height - f * area.height : area.x + f * area.width;
    }

    /**
     * @return the value at pixel p, the inverse of {@link #toPixel}
     */
    double toValue(int p, Rectangle area) {
        final double f = vertical ? (double) (area.y + area.height - p) / area.height
                : (double) (p - area.x) / area.width;
        return lower() + f * (upper() - lower());
    }

    /**
     * @return a 1, 2 or 5 times a power of ten step giving ticks at least MIN_TICK_PIXELS apart
     */
    double tickStep(int length) {
        final double raw = (upper() - lower()) / Math.max(1, length / MIN_TICK_PIXELS);
        final double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = 10 * mag;
        for (double m : new double[] {1, 2, 5}) {
            if (m * mag >= raw) {
                step = m * mag;
                break;
            }
        }
        return intAxis ? Math.max(1, Math.ceil(step)) : step;
    }

    /**
     * @return the tick values inside the limits
     */
    double[] ticks(Graphics2D g, Rectangle area) {
        final double lo = lower();
        final double hi = upper();
        final int length = vertical ? area.height : area.width;
        if (!(hi > lo) || length <= 0)
            return new double[0];
        final double step = tickStep(length);
        final double first = Math.ceil(lo / step - 1e-6) * step;
        final int n = (int) Math.floor((hi - first) / step + 1e-6) + 1;
        final double[] t = new double[Math.max(0, n)];
        for (int i = 0; i < t.length; i++)
            t[i] = first + i * step;
        return t;
    }

    String format(double v, double step) {
        final int decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step) - 1e-9);
        return String.format(Locale.ROOT, "%." + decimals + "f", v);
    }

    /**
     * @return pixels needed beside the plot area for the tick labels and the axis label
     */
    int size(FontMetrics fm) {
        final double step = upper() > lower() ? tickStep(4 * MIN_TICK_PIXELS) : 1;
        final int w = Math.max(fm.stringWidth(format(lower(), step)), fm.stringWidth(format(upper(), step)));
        return w + 8 + (label == null ? 0 : fm.getHeight() + 2);
    }

    /**
     * Draws light lines across the area at the ticks.
     */
    void drawGrid(Graphics2D g, Rectangle area) {
        g.setColor(Color.LIGHT_GRAY);
        for (double t : ticks(g, area)) {
            final int p = (int) Math.round(toPixel(t, area));
            if (vertical)
                g.drawLine(area.x, p, area.x + area.width, p);
            else
                g.drawLine(p, area.y, p, area.y + area.height);
        }
    }

    /**
     * Draws a vertical axis on the left (or right) edge of the area: line, ticks, tick labels and
     * the label turned upright.
     */
    void draw(Graphics2D g, Rectangle area, boolean right) {
        final FontMetrics fm = g.getFontMetrics();
        final int x0 = right ? area.x + area.width : area.x;
        final int dir = right ? 1 : -1;
        g.setColor(Color.BLACK);
        g.drawLine(x0, area.y, x0, area.y + area.height);
        final double[] ticks = ticks(g, area);
        final double step = ticks.length > 0 ? tickStep(area.height) : 1;
        for (double t : ticks) {
            final int p = (int) Math.round(toPixel(t, area));
            g.drawLine(x0, p, x0 + 4 * dir, p);
            final String s = format(t, step);
            final int sx = right ? x0 + 6 : x0 - 6 - fm.stringWidth(s);
            g.drawString(s, sx, p + fm.getAscent() / 2 - 1);
        }
        if (label != null) {
            final int lx = x0 + dir * (size(fm) - fm.getAscent());
            final AffineTransform old = g.getTransform();
            g.translate(lx, area.y + area.height / 2);
            g.rotate(right ? Math.PI / 2 : -Math.PI / 2);
            g.drawString(label, -fm.stringWidth(label) / 2, 0);
            g.setTransform(old);
        }
    }
}
