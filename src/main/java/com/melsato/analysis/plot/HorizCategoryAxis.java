package com.melsato.analysis.plot;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Horizontal axis of named categories at given x positions (one unit apart), such as the flow
 * letters of a flowgram. A second row can number the categories, e.g. with flow numbers.
 */
public class HorizCategoryAxis extends Axis
{
    private float[] x = new float[0];
    private String[] labels = new String[0];
    private int[] numbers;

    public HorizCategoryAxis() {
        super(false);
    }

    /**
     * @param x category positions
     * @param labels category names, one per position
     */
    public void setCategories(float[] x, String[] labels) {
        this.x = x == null ? new float[0] : x;
        this.labels = labels == null ? new String[0] : labels;
    }

    /**
     * @param numbers numbers shown under the categories, one per category, or null for none
     */
    void setNumbers(int[] numbers) {
        this.numbers = numbers;
    }

    /**
     * @return index of the category nearest to value v and at most half a unit from it, or -1
     */
    int categoryAt(double v) {
        int best = -1;
        for (int i = 0; i < x.length; i++) {
            if (Math.abs(x[i] - v) <= 0.5 && (best < 0 || Math.abs(x[i] - v) < Math.abs(x[best] - v)))
                best = i;
        }
        return best;
    }

    int getCount() {
        return x.length;
    }

    float getPosition(int i) {
        return x[i];
    }

    String getCategoryLabel(int i) {
        return i < labels.length ? labels[i] : "";
    }

    /**
     * @return the number of category i: the one given, else i + 1
     */
    int getNumber(int i) {
        return numbers != null && i < numbers.length ? numbers[i] : i + 1;
    }

    @Override
    int size(FontMetrics fm) {
        final int rows = 1 + (numbers == null ? 0 : 1) + (getLabel() == null ? 0 : 1);
        return rows * fm.getHeight() + 6;
    }

    /**
     * @return every how many categories a number fits
     */
    private int numberStep(FontMetrics fm, Rectangle area) {
        final double pixPerUnit = area.width / (double) (upper() - lower());
        if (!(pixPerUnit > 0))
            return Integer.MAX_VALUE;
        final int need = fm.stringWidth(String.valueOf(getNumber(Math.max(0, x.length - 1)))) + 6;
        for (int k = 1; ; k *= 10) {
            for (int m : new int[] {1, 2, 5}) {
                if (m * k * pixPerUnit >= need)
                    return m * k;
            }
        }
    }

    private boolean numbered(int i, int step) {
        return (i + 1) % step == 0;
    }

    private boolean visible(int i) {
        return x[i] >= lower() && x[i] <= upper();
    }

    /**
     * @return positions of the visible numbered categories
     */
    @Override
    double[] ticks(Graphics2D g, Rectangle area) {
        if (x.length == 0 || !(upper() > lower()))
            return new double[0];
        final int step = numberStep(g.getFontMetrics(), area);
        int n = 0;
        final double[] t = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            if (visible(i) && numbered(i, step))
                t[n++] = x[i];
        }
        final double[] r = new double[n];
        System.arraycopy(t, 0, r, 0, n);
        return r;
    }

    /**
     * Draws the axis under the area: the labels where they do not overlap, then the numbers of
     * every k-th category, then the axis label.
     */
    @Override
    void draw(Graphics2D g, Rectangle area, boolean right) {
        final FontMetrics fm = g.getFontMetrics();
        final int y0 = area.y + area.height;
        g.setColor(Color.BLACK);
        g.drawLine(area.x, y0, area.x + area.width, y0);
        if (!(upper() > lower()))
            return;
        int row = y0 + 2 + fm.getAscent();
        int lastEnd = Integer.MIN_VALUE;
        for (int i = 0; i < x.length; i++) {
            if (!visible(i))
                continue;
            final String s = getCategoryLabel(i);
            final int w = fm.stringWidth(s);
            final int start = (int) Math.round(toPixel(x[i], area)) - w / 2;
            if (start > lastEnd + 2) {
                g.drawString(s, start, row);
                lastEnd = start + w;
            }
        }
        if (numbers != null && x.length > 0) {
            row += fm.getHeight();
            final int step = numberStep(fm, area);
            for (int i = 0; i < x.length; i++) {
                if (visible(i) && numbered(i, step)) {
                    final String s = String.valueOf(getNumber(i));
                    g.drawString(s, (int) Math.round(toPixel(x[i], area)) - fm.stringWidth(s) / 2, row);
                }
            }
        }
        if (getLabel() != null) {
            row += fm.getHeight();
            g.drawString(getLabel(), area.x + (area.width - fm.stringWidth(getLabel())) / 2, row);
        }
    }
}
