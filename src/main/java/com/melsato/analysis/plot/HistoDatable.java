package com.melsato.analysis.plot;

import java.util.List;

/**
 * A group of histogram bars that a plot can draw.
 */
public interface HistoDatable
{
    /**
     * @return the bars, in drawing order
     */
    List<HistoRec> getBars();
}
