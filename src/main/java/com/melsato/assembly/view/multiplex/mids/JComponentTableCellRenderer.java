package com.melsato.assembly.view.multiplex.mids;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A header renderer that shows a header value which is a component, such as a label with an
 * icon, as itself; any other value is shown by the table header's default renderer.
 */
public class JComponentTableCellRenderer implements TableCellRenderer
{
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        if (value instanceof JComponent) {
            JComponent component = (JComponent) value;
            Component standard = table.getTableHeader().getDefaultRenderer()
                    .getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
            if (standard instanceof JComponent) {
                component.setBorder(((JComponent) standard).getBorder());
            }
            component.setFont(table.getTableHeader().getFont());
            return component;
        }
        return table.getTableHeader().getDefaultRenderer()
                .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
