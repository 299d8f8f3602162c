package com.melsato.analysis.plot;

import com.melsato.analysis.gui.util.Mcr;
import com.melsato.analysis.gui.util.MouseTrackable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Base of the bar plots: a plot area framed by a vertical value axis on the left and a horizontal
 * category axis below, optional grid lines, a pointer read-out and dragging to move along x.
 * <p>
 * The plot shows the x range of its horizontal axis's limits and the y range of its vertical
 * axis's limits; both start as the plot's current limits ({@link #curLims}). {@link #trueLims}
 * are the limits of all the data, the bounds for moving and zooming.
 */
public abstract class GenericPlot extends JPanel implements MouseTrackable
{
    private static final long serialVersionUID = 1L;
    private static final int TOP_MARGIN = 8;
    private static final int RIGHT_MARGIN = 10;

    private static boolean snapshot;

    protected Mcr curLims = new Mcr();
    protected Mcr trueLims = new Mcr();
    protected HorizCategoryAxis horizAxis = new HorizCategoryAxis();
    protected final Axis vertAxis = new Axis(true);

    private boolean hGrid;
    private boolean vGrid;

    protected GenericPlot() {
        super(new BorderLayout());
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(500, 200));
        horizAxis.setMcr(curLims);
        vertAxis.setMcr(curLims);
    }

    /**
     * While set, plots leave out their scroll bars, e.g. while being painted into an image.
     */
    public static void setSnapshotFlag(boolean on) {
        snapshot = on;
    }

    /**
     * @param horizontal lines across the plot at the value ticks
     * @param vertical lines up the plot at the numbered categories
     */
    public void setGridLines(boolean horizontal, boolean vertical) {
        hGrid = horizontal;
        vGrid = vertical;
        repaint();
    }

    public void setYAxisLabel(String label) {
        vertAxis.setLabel(label);
        repaint();
    }

    public Axis getHorizAxis() {
        return horizAxis;
    }

    public Axis getVertAxis() {
        return vertAxis;
    }

    /**
     * Shows all the data.
     */
    public abstract void fit();

    /**
     * Draws the data inside the plot area (the graphics is clipped to it).
     */
    protected abstract void paintData(Graphics2D g, Rectangle area);

    /**
     * Makes the plot show the read-out of the point under the mouse as its tool tip, and move
     * along x when dragged.
     */
    public void addMouseListeners() {
        final MouseAdapter ma = new MouseAdapter() {
            private int lastX;

            @Override
            public void mousePressed(MouseEvent e) {
                lastX = e.getX();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                final Rectangle a = plotArea();
                if (a.width > 0)
                    panX(horizAxis.toValue(lastX, a) - horizAxis.toValue(e.getX(), a));
                lastX = e.getX();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                final StringBuilder sb = new StringBuilder("<html>");
                for (int i = 0; i < getNLines(); i++) {
                    if (i > 0)
                        sb.append("<br>");
                    sb.append(getPrefix(i)).append(p2s(i, e.getX(), e.getY()));
                }
                setToolTipText(getNLines() == 0 ? null : sb.toString());
            }
        };
        addMouseListener(ma);
        addMouseMotionListener(ma);
    }

    /**
     * @return room kept free right of the plot area, besides the border
     */
    protected int rightMargin(FontMetrics fm) {
        return RIGHT_MARGIN;
    }

    /**
     * @return room taken by components along the right edge
     */
    protected int rightReserve() {
        return 0;
    }

    /**
     * @return room taken by components along the bottom edge
     */
    protected int bottomReserve() {
        return 0;
    }

    /**
     * @return the rectangle the data is drawn in, inside the border, the axes and the reserves
     */
    Rectangle plotArea() {
        final FontMetrics fm = getFontMetrics(getFont());
        final Insets in = getInsets();
        final int left = in.left + vertAxis.size(fm);
        final int top = in.top + TOP_MARGIN;
        final int right = in.right + rightMargin(fm) + rightReserve();
        final int bottom = in.bottom + horizAxis.size(fm) + bottomReserve();
        return new Rectangle(left, top, Math.max(0, getWidth() - left - right),
                Math.max(0, getHeight() - top - bottom));
    }

    /**
     * Moves the x range by dx units, keeping it inside the true limits.
     */
    void panX(double dx) {
        final Mcr x = horizAxis.getMcr();
        setX(x.lx + dx, x.ux - x.lx);
    }

    /**
     * Sets the x range to [lx, lx + w], moved inside the true limits where it can be.
     */
    void setX(double lx, double w) {
        final Mcr x = horizAxis.getMcr();
        final double l = Math.max(trueLims.lx, Math.min(lx, trueLims.ux - w));
        x.lx = (float) l;
        x.ux = (float) (l + w);
        limitsChanged();
        repaint();
    }

    /**
     * Called after this plot changed its limits.
     */
    protected void limitsChanged() {
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Rectangle area = plotArea();
        if (area.width <= 0 || area.height <= 0)
            return;
        final Graphics2D g2 = (Graphics2D) g.create();
        if (hGrid)
            vertAxis.drawGrid(g2, area);
        if (vGrid)
            horizAxis.drawGrid(g2, area);
        final Graphics2D clipped = (Graphics2D) g2.create();
        clipped.clipRect(area.x, area.y, area.width + 1, area.height + 1);
        paintData(clipped, area);
        clipped.dispose();
        vertAxis.draw(g2, area, false);
        horizAxis.draw(g2, area, false);
        g2.dispose();
    }

    @Override
    protected void paintChildren(Graphics g) {
        if (!snapshot)
            super.paintChildren(g);
    }
}
