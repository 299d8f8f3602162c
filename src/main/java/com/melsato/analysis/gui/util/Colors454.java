package com.melsato.analysis.gui.util;

import java.awt.Color;

/**
 * Colours shared by the views.
 */
public final class Colors454
{
    /** Foreground of filtered entries. */
    public static final Color AMP_FILTER = new Color(0x99, 0x99, 0x99);
    /** Foreground of reference bases. */
    public static final Color AMP_REFERENCE_DARK = new Color(0x00, 0x33, 0x99);
    /** Light blue background. */
    public static final Color ROCHECOLOR13_ICEBLUE = new Color(0xE6, 0xF0, 0xFA);
    /** Background of table headers and plot titles. */
    public static final Color ROCHE_TABLE_HEADER = new Color(0xCC, 0xD9, 0xE8);

    /**
     * Flowgram bar colours, in the order of {@code WellFlowgram.FLOW_LABELS} (T, A, C, G, then any
     * other base).
     */
    public static final Color[] BASE_BAR_COLORS = {
            new Color(0xD6, 0x27, 0x28),
            new Color(0x2C, 0xA0, 0x2C),
            new Color(0x1F, 0x77, 0xB4),
            new Color(0x33, 0x33, 0x33),
            new Color(0xA0, 0xA0, 0xA0)
    };

    private Colors454() {
    }
}
