/*
 * Renders cells of a NucleotideAlignmentTable. AlignmentTableCell values get centred text,
 * coloured for difference and selection. Other column-0 values are read names in a monospaced
 * font, with a tooltip naming the read they putatively duplicate. Any remaining values are drawn
 * in plain black on white. Selected difference cells also get a matte border in the table's
 * selection colour on each side whose neighbour is not a difference, so a block of adjacent
 * differences is outlined as one shape. A second rendering method works instead from the model's
 * difference flags and the difference display mode.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.util.Colors454;
import com.melsato.assembly.service.AlignRow;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** 
 * A renderer specialized for Nucleotide alignment tables.  Has difference highlighting
 * capabilities.
 */
public class NucleotideAlignmentTableNucRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
	private final Resources resources = ResourceFactory.get(getClass());

	private boolean isHeaderRenderer;
	private final Border headerBorder;
	private Color normalForeground = Color.BLACK;
	public static final int SELECTION_BORDER_WIDTH = 1;   
    private static final Color DIFFERENCE_COLOR = Color.RED;
    private static final Color REFERENCE_COLOR = Colors454.AMP_REFERENCE_DARK;
	private static final Color DIFFERENCE_BACKGROUND = Color.white;
    private static final Color DIFF_CELL_BACKGROUND = new Color(255, 255, 204);
    private static final Color NOT_CONFIRMED_FOREGROUND = Color.black;
    private static final Color NODIFF_BACKGROUND = DIFFERENCE_BACKGROUND;
    private static final Color SEL_DIFF_BACKGROUND = new Color(251, 255, 71);
    private static final Color FILTERED_COLOR = Colors454.AMP_FILTER;

	/**
	 * Built lazily on first use and indexed [top][left][bottom][right], each index being 0 or 1,
	 * giving 16 matte borders.
	 */
	private Border[][][][] selectionBorders;
	private Font cellFont;
	private Font cellFontBold;
    private boolean isDifferenceDisplayMode = false;

    public NucleotideAlignmentTableNucRenderer(boolean refline) {
		isHeaderRenderer = refline;
		if (refline) {
			normalForeground = REFERENCE_COLOR;
		}
		headerBorder = null;
	}

    private Border chooseSelectionBorder(NucleotideAlignmentTable table, int row, int column) {
		if (selectionBorders == null) {
			Color selectionBackground = table.getSelectionBackground();
			// The selection colour is captured once, so later changes to the table's selection
			// background do not reach these cached borders.
			selectionBorders = new Border[2][2][2][2];
			int w = SELECTION_BORDER_WIDTH;
			for (int top = 0; top <= 1; top++) {
				for (int left = 0; left <= 1; left++) {
					for (int right = 0; right <= 1; right++) {
						for (int bottom = 0; bottom <= 1; bottom++) {
							// createMatteBorder takes top, left, bottom, right, which matches the
							// array's index order.
							selectionBorders[top][left][bottom][right] = BorderFactory.createMatteBorder(w * top,w * left,w * bottom,w * right, selectionBackground);
						}
					}
				}	
			}
		}

		int top = 0, bottom = 0, left = 0, right = 0;

		NucleotideAlignmentTableModel tm = table.getNucleotideAlignmentTableModel();
		// A side is drawn only where the neighbouring cell is not a difference. Example: a
		// selected cell whose upper and lower neighbours are differences but whose left and right
		// are not gets top=0, bottom=0, left=1, right=1.
		if (table.isRowSelected(row)) {
			if (table.isColumnSelected(column))	{ //  cell
				top = tm.isDifference(row - 1, column) ? 0 : 1;
				bottom = tm.isDifference(row + 1, column) ? 0 : 1;
				left = tm.isDifference(row, column - 1) ? 0 : 1;
				right = tm.isDifference(row, column + 1) ? 0 : 1;
			}
			else { //  row
				// When the whole row is selected, the top and bottom edges are always drawn and
				// only the sides depend on neighbours.
				top = 1;
				bottom = 1;
				left = tm.isDifference(row, column - 1) ? 0 : 1;
				right = tm.isDifference(row, column + 1) ? 0 : 1;
			}
		}
		else if (table.isColumnSelected(column)) { //  column
			left = 1;
			right = 1;
			top = tm.isDifference(row - 1, column) ? 0 : 1;
			bottom = tm.isDifference(row + 1, column) ? 0 : 1;
		}

		// When no side is needed, null is returned so the cell has no border.
		return (top + bottom + left + right) == 0 ? null : selectionBorders[top][left][bottom][right];
	}  
	
  	/**
  	 * Averages each channel with integer division. Example: (255,0,0) and (0,0,255) give
  	 * (127,0,127).
  	 */
  	public static Color colorAvg(Color color1, Color color2)    {
  		return new Color(
 				(color1.getRed()+ color2.getRed())/2, 
	  			(color1.getGreen() + color2.getGreen())/2, 
	  			(color1.getBlue() + color2.getBlue())/2);
  	}
  
	@Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Here header status comes from the row index, so row 0 is styled as the reference line
		// whatever flag the constructor received.
		boolean isHeaderRenderer = (row == 0);
		boolean tableEnabled = table.isEnabled();
  		final Color selectedBackground = table.getSelectionBackground();
		final Color selectedForeground = table.getSelectionForeground();
		setBorder(null);
		setHorizontalAlignment(JLabel.CENTER);
		setEnabled(tableEnabled);   
		setToolTipText(null);
		// The bold font is derived again only when the table's font changes, not on every cell.
		if (cellFont == null || !cellFont.equals(table.getFont()))	{
			cellFont = table.getFont();
			cellFontBold = cellFont.deriveFont(Font.BOLD);
		}
		final Color noDifferenceColorBackground = Color.white;
		final Color noDifferenceColorForeground = Color.black;
		if (value instanceof AlignmentTableCell) {
			AlignmentTableCell alignmentTableCell = (AlignmentTableCell) value;
			setText(alignmentTableCell.getText());
			boolean isDifferenceCell = alignmentTableCell.isDifferenceCell();
			setBorder(null);
			// Gap characters ("-") are drawn bold.
			setFont("-".equals(alignmentTableCell.getText()) ? cellFontBold : cellFont);
			if (isHeaderRenderer) {
				if (isSelected) {
					if (isDifferenceCell) {
						assert false : "Not possible for reference cell to be different from reference 1";
					}
					else {
						setForeground(selectedForeground);
						setBackground(selectedBackground);
					}
				}
				else {
					if (isDifferenceCell) {
						assert false : "Not possible for reference cell to be different from reference";
					}
					else {
						setForeground(noDifferenceColorForeground);
						setBackground(noDifferenceColorBackground);
					}
				}
			}
			else {
				if (isSelected) {
					if (isDifferenceCell) {
					setForeground(DIFFERENCE_COLOR);
					setBackground(SEL_DIFF_BACKGROUND);
	          		// Only selected difference cells in non-reference rows get the neighbour-aware
	          		// selection border.
	          		setBorder(chooseSelectionBorder((NucleotideAlignmentTable) table, row, column));
	          		}
				
					else {
						setForeground(selectedForeground);
						setBackground(selectedBackground);
					}
				}
				else {
					if (isDifferenceCell) {
						setForeground(DIFFERENCE_COLOR);
						setBackground(DIFF_CELL_BACKGROUND);
					}
					else {
						setForeground(noDifferenceColorForeground);
						setBackground(noDifferenceColorBackground);
					}
					

				}
								
			}

		}
    else if (column == 0) {
      // for read names
      final int fSize = 12;
      
      final Font rlf = new Font("monospaced", Font.PLAIN, fSize);
      setForeground(noDifferenceColorForeground);
      setBackground(noDifferenceColorBackground);
      final NucleotideAlignmentTable nTable = (NucleotideAlignmentTable)table;
      final NucleotideAlignmentTableModel nTableModel =  nTable.getNucleotideAlignmentTableModel();
      final AlignRow alignRow = 
          nTableModel.getAlignmentRow(row);

      String readAccno = (value == null) ? "" : value.toString();

      // Row 0 never gets the duplicate tooltip. A duplicate is reported only when its row object
      // is present and flagged.
      if ((row != 0) && (alignRow != null) && alignRow.isDuplicateRead()) {
        setFont(rlf);
        int duplicateRowNumber = nTableModel.getRowNumWithSeqId(alignRow.getCanonicalSeqId());
        String duplicateAccno = "another read";
        
        // A row number of -1 means no row has the canonical sequence id, so the tooltip keeps the
        // generic "another read".
        if (duplicateRowNumber != -1) {
          AlignRow duplicateRow = nTableModel.getAlignmentRow(duplicateRowNumber);
          if (duplicateRow != null)
            duplicateAccno = duplicateRow.getName();
        }

        StringBuilder sb = new StringBuilder(readAccno);
        sb.append(" (putative duplicate of ");
        sb.append(duplicateAccno);
        sb.append(')');
        setToolTipText(sb.toString());
      }
      else {
        setFont(rlf);
        setToolTipText(readAccno);
      }
      setText((value == null) ? "" : value.toString());
    }
    else  {
      setForeground(noDifferenceColorForeground);
      setBackground(noDifferenceColorBackground);
      setFont(cellFont);
      setText((value == null) ? "" : value.toString());
    }
		return this;
	}

    /**
     * Expects a non-null String value, because of the toString call and the String casts. Colours
     * come from the model's difference flags instead of an AlignmentTableCell.
     */
    public Component getTableCellRendererComponentorig(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
  		final boolean tableEnabled = table.isEnabled();
  		final Color selectedBackground = table.getSelectionBackground();
		final Color selectedForeground = table.getSelectionForeground();
		setBorder(null);
		if (cellFont == null || !cellFont.equals(table.getFont()))	{
			cellFont = table.getFont();
			cellFontBold = cellFont.deriveFont(Font.BOLD);
		}
		final NucleotideAlignmentTableModel tm = ((NucleotideAlignmentTable) table).getNucleotideAlignmentTableModel();
		final boolean difference = tm.isDifference(row, column);
    	boolean displayOrientation = false;
    	if (value.toString().isEmpty())
    		displayOrientation = true;
    		
		if (value.equals("-"))
      setFont(cellFontBold);
    else
      setFont(cellFont);
		
		// In difference display mode, non-reference cells that do not differ are shown as ".", so
		// only the differing bases stand out.
		if (!isHeaderRenderer && isDifferenceDisplayMode() && (!difference)) {
			value = ".";
    	}
		
		setHorizontalAlignment(JLabel.CENTER);
		
		if (!tableEnabled)
			setToolTipText(resources.getString("COMPUTING"));
		else if ((!isHeaderRenderer) && (!((String)value).equalsIgnoreCase("X"))
          && (!((String)value).equalsIgnoreCase("")) || isHeaderRenderer) {
		}

		  final Object currentFilter = null;
		if (isHeaderRenderer && (currentFilter != null))
			setBackground(FILTERED_COLOR);
		
		else if (isHeaderRenderer)
			setBackground(DIFFERENCE_BACKGROUND);
		
		else if (isSelected)
			setBackground(selectedBackground);
		
		else if (tm.isDifferenceColumn(column))
				setBackground(DIFFERENCE_BACKGROUND);
		
		else
			setBackground(NODIFF_BACKGROUND);
		double composition=0;

    // A differing cell keeps a coloured background only when its value is non-empty; selected ones
    // also get the neighbour-aware border.
    if (difference) {
			setForeground(DIFFERENCE_COLOR);
			if (!((String)value).isEmpty()) { 
				if (isSelected) {
					setBackground(SEL_DIFF_BACKGROUND);
          			setBorder(chooseSelectionBorder((NucleotideAlignmentTable) table, row, column));
          		}
				else
					setBackground(DIFF_CELL_BACKGROUND);
			}
		}
		else {
			if (isSelected)
          		setForeground(selectedForeground);
				
      else if (!(isHeaderRenderer) && !(composition > 0))
        setForeground(NOT_CONFIRMED_FOREGROUND);
        
      else
        setForeground(normalForeground);
		}
        if (isHeaderRenderer)
			setBorder(headerBorder);

		// An empty value is replaced by an orientation marker in light grey; with strand fixed at
		// 0 this is always "?".
		if (displayOrientation) {
			int strand = 0;
			if (strand > 0)
				value = ">";
			
			else if (strand < 0)
				value = "<";
			
			else
				value = "?"; 
			setForeground(Color.LIGHT_GRAY);
		}

		setText((String) value);
		setEnabled(tableEnabled);
				
  		return this;				
	} 
  
	public boolean isDifferenceDisplayMode() {
		return isDifferenceDisplayMode;
	}
	/**
	 * Affects only the alternative rendering method, which replaces non-differing bases with ".".
	 */
	public void setDifferenceDisplayMode(boolean isDifferenceDisplayMode) {
		this.isDifferenceDisplayMode = isDifferenceDisplayMode;
	}
}
