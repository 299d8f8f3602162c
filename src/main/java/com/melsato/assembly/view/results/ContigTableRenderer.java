/*
 * Renders each contig table cell as centered text, using a bold font for a "-" value and the
 * table's regular font for every other value, and matching the cell's enabled state to the
 * table's. A renderer built for the reference line gives its cells a two-pixel bottom border in
 * the table's selection color, while other renderers use an empty border. Because the one instance
 * is returned for every cell, each call resets the border, font and text.
 */
package com.melsato.assembly.view.results;

import com.melsato.analysis.gui.util.Colors454;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for the Contig viewer display. This handles
 * rendering the text values.
 *
 */
public class ContigTableRenderer extends DefaultTableCellRenderer {

    private boolean isHeaderRenderer = false;
    public static final int SELECTION_BORDER_WIDTH = 1;

    // Colors
    private static final Color differenceColor = Color.RED;
    private static final Color referenceColor = Colors454.AMP_REFERENCE_DARK;
    private static final Color differenceBackground = Color.white;
    private static final Color diffCellBackground = new Color(255, 255, 204);
    private static final Color nodiffBackground = new Color(230, 230, 230);
    private static final Color notConfirmedForeground = Color.lightGray;
    private static final Color selDiffBackground = new Color(251, 255, 71);
    private static final Color filteredColor = Colors454.AMP_FILTER;

    private Color normalForeground = Color.BLACK;
    private Border headerBorder;

    private Border[][][][] selectionBorders;

    private Font cellFont = null;
    private Font cellFontBold = null;

    private boolean isDifferenceDisplayMode = false;

    /**
     * The table is read only when refline is true, to take its selection background for the header
     * border, so it must then be non-null.
     */
    public ContigTableRenderer(JTable table, boolean refline) {
        isHeaderRenderer = refline;
        if (refline) {
            normalForeground = referenceColor;

            Color headerColor = table.getSelectionBackground();
            // Underline the header in the table's selection color
            headerBorder = BorderFactory.createMatteBorder(0, 0, 2, 0, headerColor);
        }
    }

    public Component getTableCellRendererComponent(final JTable table,
            final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {

        final boolean tableEnabled = table.isEnabled();
        final boolean displayOrientation = false;
        final Color tableSelectionBackground = table.getSelectionBackground();
        final Color tableSelectionForeground = table.getSelectionForeground();

        // Reset on every call because the same component is reused for each cell, and a border
        // left from an earlier cell would otherwise persist.
        setBorder(isHeaderRenderer ? headerBorder : BorderFactory.createEmptyBorder());
        // The fonts are rebuilt only when the table's font object changes identity, so the bold
        // variant is not derived again for every cell.
        if (cellFont == null || cellFont != table.getFont()) {
            cellFont = table.getFont();
            cellFontBold = cellFont.deriveFont(Font.BOLD);
        }

        // value must be a non-null String, because equals is called on it and it is cast for
        // setText.
        if (value.equals("-")) {
            setFont(cellFontBold);
        } else {
            setFont(cellFont);
        }
        setHorizontalAlignment(CENTER);
        setText((String) value);
        setEnabled(tableEnabled);
        return this;
    }

    /**
     * @return the isDifferenceDisplayMode
     */
    public boolean isDifferenceDisplayMode() {
        return isDifferenceDisplayMode;
    }

    /**
     * @param isDifferenceDisplayMode the isDifferenceDisplayMode to set
     */
    public void setDifferenceDisplayMode(boolean isDifferenceDisplayMode) {
        this.isDifferenceDisplayMode = isDifferenceDisplayMode;
    }
}
