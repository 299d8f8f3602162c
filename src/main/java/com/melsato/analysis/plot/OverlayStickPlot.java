package com.melsato.analysis.plot;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of data traces drawn as sticks: a vertical line from zero up to each value, at the
 * value's x position on the host plot.
 */
public class OverlayStickPlot extends OverlayPlot
{
    private List<DataTrace> traces = new ArrayList<DataTrace>();

    public OverlayStickPlot(GenericPlot host) {
        super(host);
    }

    /**
     * Replaces the traces; the y range becomes 0 (or the lowest value) to the highest value.
     */
    public void setData(List<DataTrace> traces) {
        this.traces = traces;
        float min = 0;
        float max = 0;
        for (DataTrace t : traces) {
            for (float v : t.y) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        lims.ly = min;
        lims.uy = max > min ? max : min + 1;
        host.repaint();
    }

    @Override
    void paint(Graphics2D g, Rectangle area) {
        final Axis x = host.getHorizAxis();
        final Axis y = getRightAxis();
        final int zero = (int) Math.round(y.toPixel(0, area));
        g.setStroke(new BasicStroke(2));
        for (DataTrace t : traces) {
            g.setColor(t.color);
            for (int i = 0; i < t.x.length; i++) {
                final int px = (int) Math.round(x.toPixel(t.x[i], area));
                g.drawLine(px, zero, px, (int) Math.round(y.toPixel(t.y[i], area)));
            }
        }
    }
}
