/*
 * Renders each list entry as a check box: Swing calls getListCellRendererComponent for every cell
 * it paints, and this one check box is reset from the item and the list's font, colours and focus
 * state, then returned.
 */
package com.melsato.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Draws each {@link SelectedItem} of a list as a check box with its label, enabled state and
 * description as tooltip.
 */
public class CheckListCellRenderer extends JCheckBox implements ListCellRenderer
{
    private static final long serialVersionUID = 1L;

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // Any value that is not a SelectedItem throws ClassCastException.
        SelectedItem item = (SelectedItem) value;
        setText(item.getLabel());
        setSelected(item.isSelected());
        setEnabled(list.isEnabled() && item.isEnabled());
        setToolTipText(item.getDescription());
        setFont(list.getFont());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : null);
        setBorderPainted(cellHasFocus);
        // Every cell shares this component, so each property above must be set on every call, or
        // the previous cell's state would show through.
        return this;
    }
}
