package com.melsato.analysis.plot;

import java.awt.Color;

/**
 * One series of an overlay plot: y values at x positions, drawn in one colour.
 */
public class DataTrace
{
    final Color color;
    final String name;
    final float[] x;
    final float[] y;

    /**
     * @param x positions, in the host plot's x units
     * @param y values, one per position
     */
    public DataTrace(Color color, String name, float[] x, float[] y) {
        this.color = color;
        this.name = name;
        this.x = x;
        this.y = y;
    }
}
