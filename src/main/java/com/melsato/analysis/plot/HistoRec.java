package com.melsato.analysis.plot;

import java.awt.Color;

/**
 * One bar of a histogram: its x position, its height and its colour.
 */
public class HistoRec
{
    private final float x;
    private final float y;
    private final Color color;

    public HistoRec(float x, float y, Color color) {
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Color getColor() {
        return color;
    }
}
