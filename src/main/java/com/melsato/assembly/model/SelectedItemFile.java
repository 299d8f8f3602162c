package com.melsato.assembly.model;

import com.melsato.assembly.service.util.ProjectUtils;
import com.melsato.ui.SelectedItem;
import com.melsato.ui.UIUtilities;

import java.io.File;

/**
 * A model for a selectable file item on a UI.
 * 

 */
public class SelectedItemFile implements SelectedItem {

    /**
     * The file for this item
     */
    private final File file;

    /**
     * Whether the item is selectable
     */
    private final boolean enabled;

    /**
     * whether the item is selected or not.
     */
    private boolean selected;

    /**
     * Constructor
     * @param file <tt>The file for this item</tt>
     * @param enabled <tt>Whether the SelectedItemFile is selectable</tt>
     */
    public SelectedItemFile(final File file, final boolean enabled){
        this.file = file;
        this.enabled = enabled;
        // An enabled item starts selected. A disabled item starts unselected and stays that way,
        // because invertSelected ignores it.
        this.selected = enabled;
    }

    /**
     *
     * @return <tt>True<tt> if the item is selectable
     */
    public boolean isEnabled(){
        return enabled;
    }


    /**
     * @return the file for this item
     */
    public File getFile(){
        return file;
    }


    /**
     * @return whether the item is selected or not.
     */
    public boolean isSelected(){
        return selected;
    }


    /**
     * Change selection from true to false or vice versa, if the item is enabled.
     */
    public void invertSelected(){
        // Does nothing for a disabled item.
        if (enabled)
            this.selected = !selected;
    }


    /**
     * @return Label that will be visible in the list
     */
    public String getLabel() {
        // Only the file name is shown, so files with the same name in different directories get
        // identical labels.
        return file.getName();
    }


    /**
     * @return Description for the SelectedItemFile displayed as its tooltip
     */
    public String getDescription() {
        // The tooltip lines come from ProjectUtils.extractInfo for this file.
        return UIUtilities.createTooltip(ProjectUtils.extractInfo(file).toArray());
    }
}
