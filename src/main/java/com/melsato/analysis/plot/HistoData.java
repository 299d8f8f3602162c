package com.melsato.analysis.plot;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of bars plus the height range to show them in. Unless set, the range runs from the lowest
 * bar (or 0, whichever is lower) to the highest bar.
 */
public class HistoData implements HistoDatable
{
    private final List<HistoRec> bars;
    private final float barWidth;
    private float barSpace;
    private float minHeight = Float.NaN;
    private float maxHeight = Float.NaN;

    /**
     * @param bars the bars, or null to start empty
     * @param barWidth width of each bar in x units
     */
    public HistoData(List<HistoRec> bars, float barWidth) {
        this.bars = bars == null ? new ArrayList<HistoRec>() : bars;
        this.barWidth = barWidth;
    }

    public List<HistoRec> getBars() {
        return bars;
    }

    public void addBar(HistoRec bar) {
        bars.add(bar);
    }

    public int getNumBars() {
        return bars.size();
    }

    float getBarWidth() {
        return barWidth;
    }

    /**
     * @param space pixels left free between neighbouring bars
     */
    public void setBarSpace(float space) {
        barSpace = space;
    }

    float getBarSpace() {
        return barSpace;
    }

    public void setMinHeight(float h) {
        minHeight = h;
    }

    public void setMaxHeight(float h) {
        maxHeight = h;
    }

    /**
     * @return the set lower height, else the lowest bar or 0 if no bar is below 0
     */
    float getMinHeight() {
        if (!Float.isNaN(minHeight))
            return minHeight;
        float min = 0;
        for (HistoRec bar : bars)
            min = Math.min(min, bar.getY());
        return min;
    }

    /**
     * @return the set upper height, else the highest bar (0 when there are none)
     */
    float getMaxHeight() {
        if (!Float.isNaN(maxHeight))
            return maxHeight;
        float max = bars.isEmpty() ? 0 : -Float.MAX_VALUE;
        for (HistoRec bar : bars)
            max = Math.max(max, bar.getY());
        return max;
    }
}
