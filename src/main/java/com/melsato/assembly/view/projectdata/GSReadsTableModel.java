/*
 * Reads table model limited to the GS read type. The project goes to ReadsTableModel, and
 * getModelReadTypes reports this one-entry list.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ReadType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GSReadsTableModel extends ReadsTableModel {
    private static final List<ReadType> READ_TYPES =
        Collections.unmodifiableList(Arrays.asList(ReadType.GS));

    public GSReadsTableModel(final Project project) {
        super(project);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ReadType> getModelReadTypes() {
        // The list is already unmodifiable, so the wrapper is a second read-only view of it.
        return Collections.unmodifiableList(READ_TYPES);
    }
}
