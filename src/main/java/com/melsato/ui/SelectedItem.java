package com.melsato.ui;

/**
 * An element of a check-box list (see {@link CheckListCellRenderer} and {@link CheckListener}).
 */
public interface SelectedItem
{
    /**
     * @return whether the user may change the selection
     */
    boolean isEnabled();

    /**
     * @return whether the item is checked
     */
    boolean isSelected();

    /**
     * Checks an unchecked item and unchecks a checked one, if it is enabled.
     */
    void invertSelected();

    /**
     * @return the text shown next to the check box
     */
    String getLabel();

    /**
     * @return the tooltip of the item
     */
    String getDescription();
}
