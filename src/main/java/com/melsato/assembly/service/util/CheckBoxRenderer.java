/*
 * Shows a table cell as one shared check box, reconfigured for each cell from its value and the
 * table's selection colours and returned for the table to paint.
 */
package com.melsato.assembly.service.util;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a Boolean table cell as a check box.
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer
{
    private static final long serialVersionUID = 1L;

    public CheckBoxRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Null or any non-Boolean value shows as unchecked, since only Boolean.TRUE checks the
        // box.
        setSelected(Boolean.TRUE.equals(value));
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }
}
