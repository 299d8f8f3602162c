/*
 * Adapts a list of files to table rows, with columns for name, last-modified time and size in
 * megabytes.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.jgoodies.binding.adapter.AbstractTableAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ListModel;

public class ReadFilesTableModelAdapter extends AbstractTableAdapter<File> {

    private static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

    public ReadFilesTableModelAdapter(ListModel listModel, String[] columnNames) {

        super(listModel, columnNames);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        File file = getRow(rowIndex);
        switch (columnIndex) {
        // Column -1 gives back the row's File itself, not a display value.
        case -1:
            return file;
        case 0:
            return file.getName();
        case 1:
                // A new formatter per call, in the default time zone. A missing file gives
                // lastModified 0, shown as the epoch.
                return new SimpleDateFormat(DATE_FORMAT_NOW).format(new Date(file.lastModified()));

        // The size in units of 1,000,000 bytes, rounded and grouped: 1,234,567,890 bytes shows as
        // "1,235".
        default: { return String.format("%1$,.0f", file.length() / 1.0e6); }
        }
    }
}
