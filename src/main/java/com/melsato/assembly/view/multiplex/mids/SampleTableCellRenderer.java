/*
 * Renders every cell of the sample table. Column 0 is drawn with a shared checkbox, the name
 * column gets error or warning icons from name validation, the read-count column gets text for its
 * two sentinel counts, and any other column is plain text. The returned components are reused for
 * every cell, so each path resets icon and tooltip before setting its own. The checkbox colours
 * are copied from the label the first time a selected cell and an unselected cell are drawn, and
 * are reused afterwards.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.assembly.model.validation.SampleValidator;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Sample table cell renderer for displaying the name, selection, mids and
 * processed read count
 */
class SampleTableCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Labels, tooltips and icons are looked up once, when the class loads, and are shared by all
     * instances.
     */
    private static final Resources RESOURCES = ResourceFactory.get(SampleTableCellRenderer.class);
    private static final Icon WARNING_ICON = ValidationResultViewFactory.getWarningIcon();
    private static final Icon ERROR_ICON = RESOURCES.getIcon("logerror");
    private static final String MERGABLE_TEXT = RESOURCES.getString("wizard.mids.validate.sample.mergable");
    private static final String DUPLICATE_TEXT = RESOURCES.getString("wizard.mids.validate.sample.duplicate");
    private static final String NOT_ENOUGH_TEXT = RESOURCES.getString("wizard.mids.validate.sample.notenough");
    private static final String TSV_READ_COUNT = RESOURCES.getString("wizard.samples.tsv.readcount");
    private static final String TSV_READ_COUNT_TIP = RESOURCES.getString("wizard.samples.tsv.readcount.tip");
    private static final String UNPROCESSED_READ_COUNT = RESOURCES.getString("wizard.samples.readcount.unprocessed");
    private static final String UNPROCESSED_READ_COUNT_TIP = RESOURCES.getString("wizard.samples.readcount.unprocessed.tip");
    private static final String UNPROCESSABLE_READ_COUNT = RESOURCES.getString("wizard.samples.readcount.unprocessable");
    private static final String UN_PROCESSABLE_READ_COUNT_TIP = RESOURCES.getString("wizard.samples.readcount.unprocessable.tip");

    /**
     * The one checkbox returned for each column 0 cell; its selection, colours, tooltip and
     * enabled state are overwritten on each call.
     */
    private final JCheckBox colZeroR = new JCheckBox();
    /**
     * Copied from the superclass label, which already carries the table's normal or selection
     * colours, so the checkbox matches the rest of its row.
     */
    private Color fg, bg, selFg, selBg;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus,
	    int row, int column)
    {
	// Runs first so the label holds the table's colours for this selection state before they are
	// cached below.
	JLabel rendererL = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, cellHasFocus, row,
		column);
	colZeroR.setHorizontalAlignment(SwingConstants.CENTER);
	colZeroR.setOpaque(true);
	if (isSelected)
	{
	    if (selFg == null)
	    {
		selFg = rendererL.getForeground();
		selBg = rendererL.getBackground();
	    }
	} else
	{
	    if (fg == null)
	    {
		fg = rendererL.getForeground();
		bg = rendererL.getBackground();
	    }
	}
	// Columns 0, 1 and 3 expect a Boolean, a SampleSelectable and an Integer, as
	// SampleTableModelAdapter.getValueAt returns them, because of the casts below.
	if (column == 0)
	{
	    renderSelectColumn(table, (Boolean) value, isSelected, row);
	    return colZeroR;
	} else if (column == 1)
	{
	    renderNameColumn((SampleSelectable) value, rendererL);
	} else if (column == 3)
	{
	    renderValidColumn((Integer) value, rendererL);
	} else
	{
	    // Clears the icon and tooltip that a previous name or read-count cell left on the shared
	    // label.
	    rendererL.setIcon(null);
	    rendererL.setToolTipText(null);
	    rendererL.setText(value.toString());
	}
	return rendererL;
    }

    /**
     * Disables the checkbox when the sample has no valid files or has a duplicate name. With both
     * conditions, the tooltip is NOT_ENOUGH_TEXT, two spaces, then DUPLICATE_TEXT.
     */
    private void renderSelectColumn(JTable table, Boolean selected, boolean isSelected, int row)
    {
	SampleTableModelAdapter smta = (SampleTableModelAdapter) table.getModel();
	SampleSelectable ss = smta.getRow(row);
	colZeroR.setForeground(isSelected ? selFg : fg);
	colZeroR.setBackground(isSelected ? selBg : bg);
	colZeroR.setSelected(selected);
	if (ss.getValidFiles() <= 0)
	{
	    colZeroR.setToolTipText(NOT_ENOUGH_TEXT);
	    colZeroR.setEnabled(false);
	} else
	{
	    colZeroR.setToolTipText(null);
	    colZeroR.setEnabled(true);
	}
	boolean duplicate = ss.isDuplicateName();
	if (duplicate)
	{
	    if (colZeroR.getToolTipText() == null)
	    {
		colZeroR.setToolTipText(DUPLICATE_TEXT);
	    } else
	    {
		colZeroR.setToolTipText(colZeroR.getToolTipText() + " " + " " + DUPLICATE_TEXT);
	    }
	    colZeroR.setEnabled(false);
	} else if (ss.isMergableName())
	{
	    // For a mergable name that is not a duplicate, the tooltip is replaced by MERGABLE_TEXT,
	    // and the enabled state set above stays as it is.
	    colZeroR.setToolTipText(MERGABLE_TEXT);
	}

    }

    /**
     * The two sentinel constants get their own text and tooltip; any other count is shown as a
     * number, so 2500 becomes "2500".
     */
    private void renderValidColumn(int readCount, JLabel rendererL)
    {
	if (readCount == SampleSelectable.UNPROCESSABLE)
	{
	    rendererL.setIcon(null);
	    rendererL.setToolTipText(UN_PROCESSABLE_READ_COUNT_TIP);
	    rendererL.setText(UNPROCESSABLE_READ_COUNT);
	} else if (readCount == SampleSelectable.UNPROCESSED)
	{
	    rendererL.setIcon(null);
	    rendererL.setToolTipText(UNPROCESSED_READ_COUNT_TIP);
	    rendererL.setText(UNPROCESSED_READ_COUNT);
	} else
	{
	    rendererL.setIcon(null);
	    rendererL.setToolTipText(null);
	    rendererL.setText(String.valueOf(readCount));
	}
    }

    private void renderNameColumn(SampleSelectable sampleSelectable, JLabel rendererL)
    {
	rendererL.setToolTipText(null);
	rendererL.setIcon(null);
	String sampleName = sampleSelectable.getFullName();
	rendererL.setText(sampleName);
	// The checks run in priority order: an invalid name hides the duplicate and mergable states,
	// and a duplicate hides mergable. The first two get the error icon and mergable gets the
	// warning icon.
	if (!SampleValidator.isValidSampleName(sampleName))
	{
	    rendererL.setToolTipText("Invalid name");
	    rendererL.setIcon(ERROR_ICON);
	} else if (sampleSelectable.isDuplicateName())
	{
	    rendererL.setToolTipText(DUPLICATE_TEXT);
	    rendererL.setIcon(ERROR_ICON);
	} else
	{
	    if (sampleSelectable.isMergableName())
	    {
		rendererL.setIcon(WARNING_ICON);
		rendererL.setToolTipText(MERGABLE_TEXT);
	    }
	}
    }
}
