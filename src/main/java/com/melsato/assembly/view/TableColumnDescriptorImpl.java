/*
 * Carries one table column description whose fields are final and set once by a constructor, each
 * getter returning exactly what was passed in. The shorter constructors chain down to the
 * six-argument one, filling each omitted trailing argument with a new NoneImpl, so callers can
 * leave out the tool tip alone or the cell editor and tool tip together.
 */
package com.melsato.assembly.view;

import com.melsato.NoneImpl;
import com.melsato.Optional;

import javax.swing.table.TableCellEditor;

public class TableColumnDescriptorImpl implements TableColumnDescriptor
{
    private final int modelIndex;
    private final Optional<Integer> minWidth;
    private final Optional<Integer> preferredWidth;
    private final Optional<Integer> maxWidth;
    private final Optional<TableCellEditor> cellEditor;
    private final Optional<String> toolTipText;
    
    /**
     * Stores every argument as given with no null check, so a null passed here comes back as null
     * from the matching getter.
     */
    public TableColumnDescriptorImpl(final int modelIndex,
            final Optional<Integer> minWidth, final Optional<Integer> preferredWidth,
            final Optional<Integer> maxWidth, final Optional<TableCellEditor> cellEditor,
            final Optional<String> toolTipText)
    {
        this.modelIndex = modelIndex;
        this.minWidth = minWidth;
        this.preferredWidth = preferredWidth;
        this.maxWidth = maxWidth;
        this.cellEditor = cellEditor;
        this.toolTipText = toolTipText;
    }
    
    public TableColumnDescriptorImpl(final int modelIndex,
            final Optional<Integer> minWidth, final Optional<Integer> preferredWidth,
            final Optional<Integer> maxWidth, final Optional<TableCellEditor> cellEditor)
    {
        // Delegates with a new NoneImpl in place of the tool tip text.
        this(modelIndex, minWidth, preferredWidth, maxWidth, cellEditor, new NoneImpl<String>());
    }
    
    public TableColumnDescriptorImpl(final int modelIndex,
            final Optional<Integer> minWidth, final Optional<Integer> preferredWidth,
            final Optional<Integer> maxWidth)
    {
        // Delegates with a new NoneImpl editor; the next constructor then adds a NoneImpl tool tip
        // as well.
        this(modelIndex, minWidth, preferredWidth, maxWidth, new NoneImpl<TableCellEditor>());
    }
    
    @Override
    public int getModelIndex() { return modelIndex; }
    
    @Override
    public Optional<Integer> getMinWidth() { return minWidth; }
    
    @Override
    public Optional<Integer> getPreferredWidth() { return preferredWidth; }
    
    @Override
    public Optional<Integer> getMaxWidth() { return maxWidth; }
    
    @Override
    public Optional<TableCellEditor> getCellEditor() { return cellEditor; }
    
    @Override
    public Optional<String> getToolTipText() { return toolTipText; }
}
