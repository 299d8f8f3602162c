/*
 * Paints the cells of a nucleotide alignment table as a Swing renderer, treating row 0 as a header
 * row. AlignmentTableCell values get difference colouring and, when selected, an outline. Other
 * values are either a read name in column 0, with direction, multi-count and duplicate tooltips,
 * or a count shown with an "x" suffix. The renderer returns itself as the component, so each call
 * first resets border, alignment, enabled state and tooltip. Outlines come from a lazily built
 * cache of 16 matte borders in the table's selection colour, chosen by the model's isDifference
 * checks on the four neighbouring cells.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.service.AlignRow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders each nucleotide table cell.
 */
public class NucleotideAlignmentTableReadRenderer extends
        DefaultTableCellRenderer implements TableCellRenderer {

    /**
     * Width in pixels of the selection border.
     */
    public static final int SELECTION_BORDER_WIDTH = 1;

    /**
     * Text color of a differing nucleotide
     */
    private static final Color DIFFERENCE_COLOR = Color.RED;

    /**
     * Background of a differing nucleotide
     */
    private static final Color DIFF_CELL_BACKGROUND = new Color(255, 255, 204);

    /**
     * Renderer Label Font
     */
    private static final Font RLF = new Font("monospaced", Font.PLAIN, 12);

    /**
     * The colour painted when a difference is highlighted
     */
    private static final Color SEL_DIFF_BACKGROUND = new Color(0xfb, 0xff,
            0x47);

    /**
     * This renderer draws a selection border, depending on the selection
     * configuration. If a whole row is selected, draw a top/bottom border, if
     * one column is selected then draw a left/right border; borders are left
     * out where the neighbouring cell is also a difference.
     */
    private Border[][][][] selectionBorders;

    /**
     * Font to use for normal sequence letters.
     */
    private Font cellFont;

    /**
     * Bold font used for gap ('-') cells.
     */
    private Font cellFontBold;

    /**
     * Works out which of the four sides of a selected difference cell to outline and returns the
     * cached border for that combination, or null when no side is drawn.
     */
    private Border chooseSelectionBorder(NucleotideAlignmentTable table,
            int row, int col) {

        // The cache is built on the first call, using the selection background the table has at
        // that moment, and is then reused for every later cell.
        if (this.selectionBorders == null) {
            Color selectionBackground = table.getSelectionBackground();
            this.selectionBorders = new Border[2][2][2][2];
            int w = SELECTION_BORDER_WIDTH;

            for (int top = 0; top <= 1; top++) {
                for (int left = 0; left <= 1; left++) {
                    for (int right = 0; right <= 1; right++) {
                        for (int bottom = 0; bottom <= 1; bottom++) {
                            // The index order matches createMatteBorder's argument order (top,
                            // left, bottom, right), so each 0/1 flag gives zero or w pixels on
                            // that side; the loop order does not matter because all 16
                            // combinations get filled.
                            this.selectionBorders[top][left][bottom][right] = BorderFactory
                                    .createMatteBorder(w * top, w * left, w
                                            * bottom, w * right,
                                            selectionBackground);
                        }
                    }
                }
            }
        }

        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
        NucleotideAlignmentTableModel tm = table
                .getNucleotideAlignmentTableModel();

        // Row and column both selected: each side is left open where the neighbour across it is
        // also a difference, so adjacent differences share one outline; e.g. a difference above
        // and none below gives top=0 and bottom=1.
        if (table.isRowSelected(row)) {
            if (table.isColumnSelected(col)) {
                top = tm.isDifference(row - 1, col) ? 0 : 1;
                bottom = tm.isDifference(row + 1, col) ? 0 : 1;
                left = tm.isDifference(row, col - 1) ? 0 : 1;
                right = tm.isDifference(row, col + 1) ? 0 : 1;
            } else {
                // Only the row is selected, so top and bottom are always drawn and only the
                // horizontal neighbours can open a side.
                top = 1;
                bottom = 1;
                left = tm.isDifference(row, col - 1) ? 0 : 1;
                right = tm.isDifference(row, col + 1) ? 0 : 1;
            }
        } else if (table.isColumnSelected(col)) {
            // Only the column is selected, so left and right are always drawn and only the
            // vertical neighbours can open a side.
            left = 1;
            right = 1;
            top = tm.isDifference(row - 1, col) ? 0 : 1;
            bottom = tm.isDifference(row + 1, col) ? 0 : 1;
        }

        // A zero sum happens when neither the row nor the column is selected, or when all four
        // neighbours are differences; null then means no border is drawn.
        return (top + bottom + left + right == 0) ? null
                : this.selectionBorders[top][left][bottom][right];
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Row 0 gets header colours and never a difference outline; in column 0 it also skips the
        // duplicate-read handling.
        boolean isHeaderRenderer = row == 0;

        boolean tableEnabled = table.isEnabled();
        Color selectedBackground = table.getSelectionBackground();
        Color selectedForeground = table.getSelectionForeground();

        // This one component paints every cell, so settings left over from the previous cell must
        // be cleared here.
        this.setBorder(null);
        this.setHorizontalAlignment(LEFT);
        this.setEnabled(tableEnabled);
        this.setToolTipText(null);

        // The fonts are compared by reference to the table's current font, and the bold variant is
        // derived again whenever that font object changes.
        if (this.cellFont == null || this.cellFont != table.getFont()) {
            this.cellFont = table.getFont();
            this.cellFontBold = cellFont.deriveFont(Font.BOLD);
        }

        Color noDifferenceColorBackground = Color.white;
        Color noDifferenceColorForeground = Color.black;

        if (value instanceof AlignmentTableCell) {
            AlignmentTableCell alignmentTableCell = (AlignmentTableCell) value;
            this.setText(alignmentTableCell.getText());
            boolean isDifferenceCell = alignmentTableCell.isDifferenceCell();

            // Default settings for cells
            this.setBorder(null);
            // Gap cells are drawn in bold so that gaps stand out from the bases.
            if ("-".equals(alignmentTableCell.getText())) {
                this.setFont(cellFontBold);
            } else {
                this.setFont(cellFont);
            }

            // The header row only distinguishes selected from unselected; the asserts record that
            // a header cell is never a difference.
            if (isHeaderRenderer) {
                // Header rendering
                if (isSelected) {
                    if (isDifferenceCell) {
                        assert (false) : "Not possible for reference cell to be different from reference 1";
                    } else {
                        this.setForeground(selectedForeground);
                        this.setBackground(selectedBackground);
                    }
                } else {
                    if (isDifferenceCell) {
                        assert (false) : "Not possible for reference cell to be different from reference";
                    } else {
                        this.setForeground(noDifferenceColorForeground);
                        this.setBackground(noDifferenceColorBackground);
                    }
                }
            } else {
                // Non header rendering
                if (isSelected) {
                    // A selected difference keeps its red text on a brighter yellow and gets an
                    // outline; the cast requires the table to be a NucleotideAlignmentTable.
                    if (isDifferenceCell) {
                        this.setForeground(DIFFERENCE_COLOR);
                        this.setBackground(SEL_DIFF_BACKGROUND);
                        // Outline the selected difference cell
                        this.setBorder(chooseSelectionBorder(
                                (NucleotideAlignmentTable) table, row, column));
                    } else {
                        this.setForeground(selectedForeground);
                        this.setBackground(selectedBackground);
                    }
                } else {
                    // An unselected difference shows red text on pale yellow.
                    if (isDifferenceCell) {
                        this.setForeground(DIFFERENCE_COLOR);
                        this.setBackground(DIFF_CELL_BACKGROUND);
                    } else {
                        this.setForeground(noDifferenceColorForeground);
                        this.setBackground(noDifferenceColorBackground);
                    }
                }
            }

        } else {
            // Values that are not alignment cells are read names in column 0, or plain values in
            // the other columns.
            if (column == 0) {
                this.setForeground(noDifferenceColorForeground);
                this.setBackground(noDifferenceColorBackground);
                // Read name column
                NucleotideAlignmentTableModel nTableModel;
                if (table instanceof NucleotideAlignmentTable) {
                    NucleotideAlignmentTable nTable = (NucleotideAlignmentTable) table;
                    nTableModel = nTable.getNucleotideAlignmentTableModel();
                } else {
                    nTableModel = (NucleotideAlignmentTableModel) table
                            .getModel();
                }
                AlignRow alignRow = nTableModel.getAlignmentRow(row);
                // A null value gives an empty accession, so the tooltip and label text still build
                // without failing.
                String readAccno = (value == null ? "" : value.toString());

                StringBuilder tip = new StringBuilder(200);
                tip.append(readAccno);

                String text = "";

                // A duplicate read's name cell shows no text and only a tooltip pointing to its
                // canonical read.
                if (row != 0 && alignRow != null
                        && alignRow.isDuplicateRead()) {
                    this.setFont(RLF);

                    int duplicateRowNumber = nTableModel
                            .getRowNumWithSeqId(alignRow.getCanonicalSeqId());

                    String duplicateAccno = "another read";

                    // A row number of -1 means the canonical read was not found, so the generic
                    // "another read" wording is kept.
                    if (duplicateRowNumber != -1) {
                        AlignRow duplicateRow = nTableModel
                                .getAlignmentRow(duplicateRowNumber);
                        if (duplicateRow != null)
                            duplicateAccno = duplicateRow.getName();

                    }
                    // For example, this gives "R7 (putative duplicate of R2)".
                    StringBuilder ttsb = new StringBuilder(readAccno);
                    ttsb.append(" (putative duplicate of ");
                    ttsb.append(duplicateAccno);
                    ttsb.append(')');
                    setToolTipText(ttsb.toString());
                } else {
                    this.setFont(RLF);
                    // With no alignment row, the text stays empty and no tooltip is set.
                    if (alignRow != null) {
                        // Only Read rows get the multi-count and a direction arrow; for example,
                        // name R1 with count 3, forward, gives "R1[3] > ".
                        if (alignRow.getRowType() == AlignRow.RowType.Read) {
                            if (alignRow.isMulti()) {
                                tip.append('[').append(alignRow.getMultiCount())
                                        .append(']');
                            }
                            tip.append(alignRow.isForward() ? " > " : " < ");
                        }
                        // The label text is taken before the positions are appended, so "read
                        // pos:10:250" appears only in the tooltip.
                        text = tip.toString();
                        tip.append(" read pos:")
                                .append(alignRow.getReadStartBase())
                                .append(':').append(alignRow.getReadEndBase());
                        this.setToolTipText(tip.toString());
                    }
                }
                this.setText(text);

            } else {
                this.setForeground(noDifferenceColorForeground);
                this.setBackground(noDifferenceColorBackground);
                this.setFont(cellFont);

                // A value of 5 is shown as "5x", and null is shown as empty text.
                this.setText(value == null ? "" : (value.toString() + "x"));
            }
        }

        // The same renderer instance is returned for every cell, configured for this one.
        return this;
    }
}
