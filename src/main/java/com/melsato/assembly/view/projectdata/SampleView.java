/*
 * Enumerates the views a sample tree can show; each constant holds a display name that is looked
 * up by its key in the enum's resources when the constant is created.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

/**
 * SampleView
 */
public enum SampleView {

    Files        ("multiplex.tree.files"),
    HcDiffs      ("multiplex.tree.hcdiffs"),
    StructVariants  ("multiplex.tree.structvars"),
    Rearrangements ("multiplex.tree.rearrangements"),
    GeneStatus   ("multiplex.tree.genestatus"),
    RefStatus   ("multiplex.tree.refstatus"),
    Alignment    ("multiplex.tree.alignment"),
    Flowgram    ("multiplex.tree.flowgram");

    private final Resources resources = ResourceFactory.get(getClass());

    private final String displayName;

    private SampleView(String displayNameKey) {
        // The string is resolved once per constant, so later resource changes are not seen.
        this.displayName = resources.getString(displayNameKey);
    }

    /**
     * getDisplayName
     * @return
     */
    public String getDisplayName() {
        return displayName;
    }
}
