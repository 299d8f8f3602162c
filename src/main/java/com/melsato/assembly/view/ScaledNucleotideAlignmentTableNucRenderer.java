/*
 * Renders each cell of a nucleotide alignment JTable and returns this one component for every
 * cell. Cells holding an AlignmentTableCell show their base with colours chosen by selection and
 * difference state, with row 0 never given difference colours. Selected difference cells get a
 * border from chooseSelectionBorder. Non-cell values in column 0 are read names, and other values
 * are plain text. When the table font is at or below MIN_TEXT_SIZE, base letters are replaced by
 * coloured blocks. The fonts are cached and rebuilt whenever the table font changes.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.service.AlignRow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class ScaledNucleotideAlignmentTableNucRenderer extends DefaultTableCellRenderer
{
    /**
     * Font size in points at or below which base letters are dropped and only the cell background
     * is shown.
     */
    private static final int MIN_TEXT_SIZE = 6;
    /**
     * Thickness in pixels of each drawn selection border edge.
     */
    private static final int SELECTION_BORDER_WIDTH = 1;
    private static final Color DIFFERENCE_COLOR = Color.RED;
    private static final Color DIFF_CELL_BACKGROUND = new Color(255, 255, 150);
    private static final Color SEL_DIFF_BACKGROUND = new Color(251, 255, 71);

    /**
     * Cache indexed [top][left][bottom][right], each index 0 or 1, where 1 means that edge is
     * drawn; the 16 entries cover every edge combination.
     */
    private Border[][][][] selectionBorders;
    /**
     * Taken from the table font, with cellFontBold derived from it; both are refreshed when the
     * table font changes.
     */
    private Font cellFont;
    private Font cellFontBold;
    private boolean isDifferenceDisplayMode = false;


    public ScaledNucleotideAlignmentTableNucRenderer(JTable table, boolean refline)
    {
    }

    /**
     * Draws an edge only where the model says the neighbour in that direction is not a difference,
     * so adjacent difference cells share one outline. For a selected row whose column is not
     * selected, top and bottom are always drawn; for a selected column whose row is not selected,
     * left and right are always drawn. For example, with row and column selected, differences
     * above and to the left, and none below or right, the flags are top=0, left=0, bottom=1,
     * right=1, which gives a border with bottom and right edges.
     */
    private Border chooseSelectionBorder(JTable table, int row, int column)
    {
        // Borders are built lazily, once per renderer, in the table's selection colour
        if (selectionBorders == null)
        {
            Color selectionBackground = table.getSelectionBackground();
            int w = SELECTION_BORDER_WIDTH;
            // Each width is w times a flag of 0 or 1, so an edge is either absent or
            // SELECTION_BORDER_WIDTH pixels.
            selectionBorders = new Border[2][2][2][2];
            for (int top=0; top<=1; ++top)
            {
                for (int left=0; left<=1; ++left)
                {
                    for (int right=0; right<=1; ++right)
                    {
                        for (int bottom=0; bottom<=1; ++bottom)
                        {
                            selectionBorders[top][left][bottom][right] = BorderFactory.createMatteBorder(w*top, w*left, w*bottom, w*right, selectionBackground);
                        }
                    }
                }
            }
        }
        int top=0;
        int bottom=0;
        int left=0;
        int right=0;
        // The table's model must be a NucleotideAlignmentTableModel, or this cast throws
        // ClassCastException.
        NucleotideAlignmentTableModel tm = (NucleotideAlignmentTableModel)table.getModel();
        if (table.isRowSelected(row))
        {
            if (table.isColumnSelected(column))
            {
                top = tm.isDifference(row-1, column)?0:1;
                bottom = tm.isDifference(row+1, column)?0:1;
                left = tm.isDifference(row, column-1)?0:1;
                right = tm.isDifference(row, column+1)?0:1;
            }
            else
            {
                top = 1;
                bottom = 1;
                left = tm.isDifference(row, column-1)?0:1;
                right = tm.isDifference(row, column+1)?0:1;
            }
        }
        else
        {
            if (table.isColumnSelected(column))
            {
                left = 1;
                right = 1;
                top = tm.isDifference(row-1, column)?0:1;
                bottom = tm.isDifference(row+1, column)?0:1;
            }
        }
        // All flags stay zero when neither the row nor the column is selected, or when every
        // neighbour is a difference; in that case no border is used.
        if (top + bottom + left + right == 0)
        {
            return null;
        }
        else
        {
            return selectionBorders[top][left][bottom][right];
        }
    }


    /**
     * Takes the integer mean of each channel, truncating, so (255,0,0) and (0,0,255) give
     * (127,0,127).
     */
    public static Color colorAvg(Color c1, Color c2)
    {
        return new Color((c1.getRed()           + c2.getRed())/2,
                         (c1.getGreen()         + c2.getGreen())/2,
                         (c1.getBlue()          + c2.getBlue())/2);
    }

    @Override
    public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column)
    {
        // Row 0 is styled without any difference colouring, whether or not it is selected.
        boolean isHeaderRenderer = (row == 0);
        boolean tableEnabled = table.isEnabled();

        Color selectedBackground = table.getSelectionBackground();
        Color selectedForeground = table.getSelectionForeground();

        // The same component paints every cell, so the border, alignment, enabled state and
        // tooltip left by the previous cell must be reset first.
        setBorder(null);
        setHorizontalAlignment(SwingConstants.CENTER);
        setEnabled(tableEnabled);
        setToolTipText(null);

        // Deriving the bold font only when the table font changes avoids calling deriveFont for
        // every painted cell.
        if ((cellFont == null) || !cellFont.equals(table.getFont()))
        {
            cellFont = table.getFont();
            cellFontBold = cellFont.deriveFont(Font.BOLD);
        }

        Color noDifferenceColorBackground = Color.white;
        Color noDifferenceColorForeground = Color.black;
        if (value instanceof AlignmentTableCell)
        {
            AlignmentTableCell alignmentTableCell = (AlignmentTableCell) value;
            setText(alignmentTableCell.getText());
            boolean isDifferenceCell = alignmentTableCell.isDifferenceCell();
            setBorder(null);
            // A gap "-" is drawn bold so it stands out from the bases.
            setFont("-".equals(alignmentTableCell.getText()) ? cellFontBold : cellFont);
            if (isHeaderRenderer)
            {
                if (isSelected)
                {
                    if (isDifferenceCell)
                    {
                        assert false : "Not possible for reference cell to be different from reference 1";
                    }
                    else
                    {
                        setForeground(selectedForeground);
                        setBackground(selectedBackground);
                    }
                }
                else
                {
                    if (isDifferenceCell)
                    {
                        assert false : "Not possible for reference cell to be different from reference";
                    }
                    else
                    {
                        setForeground(noDifferenceColorForeground);
                        setBackground(noDifferenceColorBackground);
                    }
                }
            }
            else
            {
                if (isSelected)
                {
                    if (isDifferenceCell)
                    {
                        setForeground(DIFFERENCE_COLOR);
                        setBackground(SEL_DIFF_BACKGROUND);
                        setBorder(chooseSelectionBorder(table, row, column));
                    }
                    else
                    {
                        setForeground(selectedForeground);
                        setBackground(selectedBackground);
                    }
                }
                else
                {
                    if (isDifferenceCell)
                    {
                        // At tiny font sizes a difference is shown only by the yellow background,
                        // with no letter.
                        if (cellFont.getSize() <= MIN_TEXT_SIZE)
                        {
                            setText("");
                            setBackground(DIFF_CELL_BACKGROUND);
                        }
                        else
                        {
                            setForeground(DIFFERENCE_COLOR);
                            setBackground(DIFF_CELL_BACKGROUND);
                        }
                    }
                    else
                    {
                        setForeground(noDifferenceColorForeground);

                        // too small to read: show a coloured block instead of text
                        if (cellFont.getSize() <= MIN_TEXT_SIZE)
                        {
                            setText("");
                            Color c = noDifferenceColorForeground;
                            // The block colour comes from getColor, which is given the cell's read
                            // character and black as a default.
                            c = getColor(alignmentTableCell.getRead(), c);
                            setBackground(c);
                        }
                        else
                        {
                            setBackground(noDifferenceColorBackground);
                        }
                    }
                }
            }
        }
        else if (column == 0)
        {
            // Read names use a fixed 12-point monospaced font, independent of the table font and
            // the scaling threshold.
            int fSize = 12;

            Font rlf = new Font("monospaced", Font.PLAIN, fSize);

            setForeground(noDifferenceColorForeground);
            setBackground(noDifferenceColorBackground);

            NucleotideAlignmentTable nTable =
                    (NucleotideAlignmentTable) table;


            NucleotideAlignmentTableModel nTableModel =
                    nTable.getNucleotideAlignmentTableModel();

            AlignRow alignRow = nTableModel.getAlignmentRow(row);
            String readAccno = (value == null)?"":value.toString();

            // When the row's canonical seq id has no row (-1) or that row is null, the text
            // "another read" is used instead of a read name, giving for example "R2 (putative
            // duplicate of another read)".
            if (row != 0 && alignRow != null && alignRow.isDuplicateRead())
            {
                setFont(rlf);

                int duplicateRowNumber =
                        nTableModel.getRowNumWithSeqId
                                (alignRow.getCanonicalSeqId());

                String duplicateAccno = "another read";

                if (duplicateRowNumber != -1)
                {
                    AlignRow duplicateRow =
                            nTableModel.getAlignmentRow(duplicateRowNumber);

                    if (duplicateRow != null)
                    {
                        duplicateAccno = duplicateRow.getName();
                    }
                }

                StringBuilder sb = new StringBuilder(readAccno);

                sb.append(" (putative duplicate of ").append(duplicateAccno)
                                      .append(')');

                setToolTipText(sb.toString());
            }
            else
            {
                setFont(rlf);
                setToolTipText(readAccno);
            }

            // A null value shows as empty text, matching the empty tooltip above.
            setText((value == null) ? "" : value.toString());
        }
        else
        {
            // Any other non-cell value is drawn as plain black-on-white text in the table font.
            setForeground(noDifferenceColorForeground);
            setBackground(noDifferenceColorBackground);
            setFont(cellFont);
            setText((value == null) ? "" : value.toString());
        }

        // Returning the shared component lets the table paint with the state just set.
        return this;
    }
    
    private static Color getColor(char readChar, Color cdefault)
    {
        return new Color(225, 225, 225);
    }
    
    public boolean isDifferenceDisplayMode()
    {
        return isDifferenceDisplayMode;
    }

    public void setDifferenceDisplayMode(boolean pDifferenceDisplayMode)
    {
        isDifferenceDisplayMode = pDifferenceDisplayMode;
    }
}
