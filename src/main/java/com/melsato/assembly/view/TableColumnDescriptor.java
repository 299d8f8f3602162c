/*
 * Describes one table column by its model index plus optional minimum, preferred and maximum
 * widths, cell editor and tool tip.
 */
package com.melsato.assembly.view;

import com.melsato.Optional;

import javax.swing.table.TableCellEditor;

public interface TableColumnDescriptor
{
    int getModelIndex();
    Optional<Integer> getMinWidth();
    Optional<Integer> getPreferredWidth();
    Optional<Integer> getMaxWidth();
    Optional<TableCellEditor> getCellEditor();
    Optional<String> getToolTipText();
}
