/*
 * Backs a three-column table of MIDOption rows: name, sequence and errors allowed. The constructor
 * adds 14 blank rows for the user to type into. setValueAt writes each edit back into that row's
 * MIDOption and fires a row update. getMIDs strips rows whose sequence is empty and tags the rest
 * with group "Custom". It returns the model's own list, and renderers reach rows through getRow.
 */
package com.melsato.assembly.view.projectdata;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ListIterator;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table model for custom MID options.
 */
public class MIDCustomTableModel extends AbstractTableModel {
    private final Log log = LogFactory.getLog(getClass());
    private static final int NUM_EMPTY_ROWS = 14;
    public static final int COL_NAME = 0;
    public static final int COL_SEQUENCE = 1;
    public static final int COL_NUM_ERRORS_ALLOWED = 2;

    private static final String[] COLUMN_NAMES = {
        "Name            ",
        "Sequence           ",
        "Number of Errors Allowed     "
    };
    private static final Object[] LONG_VALUES = {
        "MID name          ",
        "MID sequence                 ",
        "Number of Errors Allowed   "
    };

    /**
     * Row index equals list index, so getRow, getValueAt and setValueAt all index this list
     * directly.
     */
    private final List<MIDOption> midOptionsList = new ArrayList<MIDOption>();

    /**
     * Class instance constructor
     */
    public MIDCustomTableModel() {
        initData();
    }

    private void initData() {
        clearData();

        for (int i = 0; i < NUM_EMPTY_ROWS; i++) {
            // Blank row: unselected, null group, empty name, sequence and sequence2, and 0 errors.
            // Its empty sequence is what lets getMIDs drop it later.
            final MIDOption option = new MIDOption(false, null, "", "", "", 0);
            // Each addRow fires a full data-changed event, so construction fires 14 of them.
            addRow(option);
        }
    }

    /**
     * Gets the midOptions.
     *
     * @return midOptions
     */
    public List<MIDOption> getMIDs() {
        // Pruning happens on the model's own list. With 14 rows of which 2 have sequences, the
        // list shrinks to 2, and getRowCount reports 2 from then on.
        final ListIterator<MIDOption> iterator = midOptionsList.listIterator();
        try {
            while (iterator.hasNext()) {
                final MIDOption option = iterator.next();
                if (option.getSequence().isEmpty()) {
                    iterator.remove();
                } else {
                    option.setGroupName("Custom");
                }
            }
        } catch (ConcurrentModificationException ex) {
            log.error("ConcurrentModificationException in getMIDs method of MIDCustomTableModel.", ex);
        } catch (IllegalStateException ese) {
            log.error("IllegalStateException in getMIDs method of MIDCustomTableModel.", ese);
        }
        // The internal list itself is returned, so changes made by the caller show up in the
        // table's rows.
        return midOptionsList;
    }

    private void addRow(final MIDOption midOption) {
        midOptionsList.add(midOption);
        fireTableDataChanged();
    }

    public MIDOption getRow(final int row) {
        return midOptionsList.get(row);
    }

    static public Object getLongValues(final int index) {
        // Valid indexes are 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
        return LONG_VALUES[index];
    }

    private void clearData() {
        midOptionsList.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(final int aRow, final int aColumn) {
        final MIDOption option = midOptionsList.get(aRow);

        switch (aColumn) {
            case COL_NAME:
                return option.getName();
            case COL_SEQUENCE:
                return option.getSequence();
            case COL_NUM_ERRORS_ALLOWED:
                return option.getErrorsAllowed();
            default:
                // Unknown columns yield a marker, e.g. column 5 gives "?5".
                return "?" + aColumn;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueAt(final Object newValue, final int row, final int col) {
        final MIDOption midOption = getRow(row);

        switch (col) {
            case COL_NAME:
                // Trims the name and turns inner spaces into hyphens, e.g. " MID 1 " becomes
                // "MID-1". An empty result falls back to the row's current sequence.
                String newMIDName = newValue.toString().trim().replace(" ", "-");
                if (newMIDName.isEmpty()) {
                    String currentSequence = midOption.getSequence();
                    if (currentSequence != null) {
                        newMIDName = currentSequence;
                    }
                }
                midOption.setName(newMIDName);
                break;
            case COL_SEQUENCE:
                // The sequence is stored as given. A blank name is filled from it, so typing
                // "ACGT" into a fresh row also names it "ACGT".
                midOption.setSequence(newValue.toString());
                final String midName = midOption.getName();
                if (midName == null || midName.trim().isEmpty()) {
                    midOption.setName(newValue.toString());
                }
                break;
            case COL_NUM_ERRORS_ALLOWED:
                // Text that is not an integer makes Integer.parseInt throw NumberFormatException,
                // and the row is left unchanged.
                midOption.setErrorsAllowed(Integer.parseInt(newValue.toString()));
                break;
            default:
                throw new RuntimeException("Unknown column");
        }
        // Only the edited row is announced to listeners.
        fireTableRowsUpdated(row, row);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getColumnClass(final int col) {
        switch (col) {
            case COL_NAME:
                return String.class;
            case COL_SEQUENCE:
                return String.class;
            case COL_NUM_ERRORS_ALLOWED:
                // The class comes from row 0's autoboxed int, so it is Integer. This needs at
                // least one row, which initData provides until getMIDs prunes every row.
                return getValueAt(0, col).getClass();
            default:
                throw new RuntimeException("Unknown column");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount() {
        return midOptionsList.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(final int aColumn) {
        return COLUMN_NAMES[aColumn];
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        // Every cell in every column accepts edits.
        return true;
    }
}
