package com.melsato.analysis.plot;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;

/**
 * Legend of a bar plot: a title over a row of sample bars, one per label, drawn in the bar colours
 * and as wide as the plot's bars, each with its label below.
 */
public class HistoLegend extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final int GAP = 6;
    private static final int BAR_HEIGHT = 30;

    private final HistoData bars;
    private final FlowHistoPlot plot;
    private final String[] labels;
    private final String title;
    private int fixedWidth;

    /**
     * @param bars the sample bars, one per label; their heights are drawn relative to the highest
     * @param plot the plot whose bar width the sample bars take, unless fixed
     */
    public HistoLegend(HistoData bars, FlowHistoPlot plot, String[] labels, String title) {
        this.bars = bars;
        this.plot = plot;
        this.labels = labels;
        this.title = title;
    }

    /**
     * @param width pixel width of the sample bars, instead of the plot's current bar width
     */
    public void setFixedWidth(int width) {
        fixedWidth = width;
        revalidate();
        repaint();
    }

    private int barWidth() {
        return fixedWidth > 0 ? fixedWidth : plot.getBarPixelWidth();
    }

    private int columnWidth(FontMetrics fm) {
        int w = barWidth();
        for (String s : labels)
            w = Math.max(w, fm.stringWidth(s));
        return w + GAP;
    }

    @Override
    public Dimension getPreferredSize() {
        final FontMetrics fm = getFontMetrics(getFont());
        final Insets in = getInsets();
        final int w = Math.max(fm.stringWidth(title), labels.length * columnWidth(fm)) + 2 * GAP;
        final int h = 2 * fm.getHeight() + BAR_HEIGHT + 3 * GAP;
        return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final FontMetrics fm = g.getFontMetrics();
        final Insets in = getInsets();
        g.setColor(getForeground());
        g.drawString(title, in.left + GAP, in.top + GAP + fm.getAscent());
        final List<HistoRec> recs = bars.getBars();
        float max = 0;
        for (HistoRec r : recs)
            max = Math.max(max, r.getY());
        final int base = in.top + 2 * GAP + fm.getHeight() + BAR_HEIGHT;
        final int col = columnWidth(fm);
        final int bw = barWidth();
        for (int i = 0; i < recs.size() && i < labels.length; i++) {
            final HistoRec r = recs.get(i);
            final int cx = in.left + GAP + i * col + col / 2;
            final int h = max > 0 ? Math.round(r.getY() / max * BAR_HEIGHT) : 0;
            g.setColor(r.getColor());
            g.fillRect(cx - bw / 2, base - h, bw, h);
            g.setColor(getForeground());
            g.drawString(labels[i], cx - fm.stringWidth(labels[i]) / 2, base + GAP + fm.getAscent());
        }
    }
}
