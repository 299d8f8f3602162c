/*
 * Table cell renderer that shows a SequenceId by its name and leaves any other value, including
 * null, to the default rendering.
 */
package com.melsato.assembly.view.results;

import com.melsato.assembly.model.SequenceId;

import javax.swing.table.DefaultTableCellRenderer;

public class SeqIdRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object obj) {
        if (obj == null) {
            super.setValue(obj);
        } else {
            // A value that is not a SequenceId throws ClassCastException, which is caught so the
            // value falls back to default rendering. Any failure from getName falls back the same
            // way.
            try {
                SequenceId sequenceId = (SequenceId) obj;
                super.setValue(sequenceId.getName());
            } catch (Throwable t) {
                super.setValue(obj);
            }
        }
    }

}
