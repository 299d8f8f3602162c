/*
 * Swing table model over tab-separated text. The two static loaders turn a file or a list of lines
 * into a List<String[]>, taking the first line of at least 3 characters as the header. setData
 * installs such a list and says how many leading rows are headers (2 unless set). It fixes the
 * column count and infers one class per column from a single chosen row. Cell reads parse the
 * stored text on every call according to that class. Column names are built from the first one or
 * two header rows.
 */
package com.melsato.assembly.view.results;

import com.melsato.ui.UIUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TextTableModel extends AbstractTableModel {
    private static final Log LOG =
            LogFactory.getLog(TextTableModel.class);

    private List<String[]> headerAndData;
    private int headerRows = 2;

    private int maxCols;
    private Class[] colClass;

    /**
     * Returns null if the path is missing, is a directory, or has no line of 3 or more characters.
     * If an IOException occurs after the header, it is logged and the rows read so far are
     * returned.
     */
    public static List<String[]> getFileData(String file) {
        LOG.info("file:" + file);
        File iFile = new File(file);
        if (!iFile.exists()) {
            LOG.error("file does not exist:" + file);
            return null;
        }
        if (iFile.isDirectory()) {
            LOG.error("file isDir:" + file);
            return null;
        }
        List<String[]> headerAndData = null;
        try (BufferedReader in =
                    new BufferedReader(new FileReader(iFile))) {
            boolean fh = false;
            String header = null;
            while (!fh) {
                header = in.readLine();
                if (header == null) {
                    LOG.error("no header:" + file);
                    return null;
                }
                int hl = header.length();
                // Lines under 3 characters before the header are skipped, so short leading lines
                // do not become the header.
                if (hl < 3) {
                    LOG.info("drop hl:" + hl + ":" + header);
                } else {
                    fh = true;
                }
            }

            String x = "\t";
            // String.split drops trailing empty fields, so a line ending in tabs yields fewer
            // cells than its tab count suggests.
            String[] htokens = header.split(x);
            int hcols = htokens.length;

            headerAndData = new ArrayList<String[]>(100);
            headerAndData.add(htokens);

            // add more data records.
            boolean done = false;
            while (!done) {
                String line = in.readLine();
                if (line != null) {
                    String[] row = line.split(x);
                    // A line with no tab, including an empty line, splits into at most one field
                    // and is dropped.
                    if (row.length <= 1) {
                        LOG.debug("drop line:" + line + ":");
                    } else {
                        // Both branches keep the row. Short rows stay shorter than the header and
                        // get placeholder cells in getValueAt.
                        if (row.length >= hcols) {
                            headerAndData.add(row);
                        } else {
                            // add, but with empty column val
                            headerAndData.add(row);
                        }
                    }
                } else {
                    done = true;
                }
            }
        } catch (IOException ex) {
            LOG.error("getData ex:" + ex + " file:" + file);
        }

        if (headerAndData != null) {
            LOG.info("getFileData rows:" + headerAndData.size());
        }

        return headerAndData;
    }

    // create list String[] from list of tab-delimited lines
    public static List<String[]> convertLineData(List<String> lines) {
        /*
          header lines:
         # Proportion Report - $HC_ANALYSIS_RESULTS
        	 0        1   2000000  500000  100000 __Background___
        	56        1   1000000  250000   50000 A__to_G_(20000)_
         */

        boolean fh = false;
        // Same rules as getFileData, applied to lines already in memory. If every line is shorter
        // than 3 characters, or the list is empty, lines.get throws IndexOutOfBoundsException
        // instead of returning null.
        String header = null;
        int li = 0; // line index
        while (!fh) {
            header = lines.get(li++);
            int hl = header.length();
            if (hl < 3) {
                LOG.info("drop hl:" + hl + ":" + header);
            } else {
                fh = true;
            }
        }

        String x = "\t";
        String[] htokens = header.split(x);
        int hcols = htokens.length;

        List<String[]> headerAndData = new ArrayList<String[]>(100);
        headerAndData.add(htokens);

        // add more data records.
        boolean done = false;
        // Reading stops at the end of the list or at the first null element.
        while (!done &&
                li < lines.size()) {
            String line = lines.get(li++);
            if (line != null) {
                String[] row = line.split(x);
                if (row.length <= 1) {
                    LOG.debug("drop line:" + line + ":");
                } else {
                    if (row.length >= hcols) {
                        headerAndData.add(row);
                    } else {
                        // add, but with empty column val
                        headerAndData.add(row);
                    }
                }
            } else {
                done = true;
            }
        }

        LOG.info("convertLineData rows:" + headerAndData.size());
        return headerAndData;
    }


    /**
     * load table rows and column data
     *
     * @param headerAndData
     * @param headerRows
     */
    public void setData(List<String[]> headerAndData,
                        int headerRows) {
        // The list is kept by reference; setValueAt writes into these same arrays.
        this.headerAndData = headerAndData;
        this.headerRows = headerRows;

        String[] fullRow = null;
        // fullRow ends up as the last row whose length was at least the running maximum when it
        // was seen, or the final row if none was. The column count is then taken from fullRow.
        for (String[] row : headerAndData) {
            // find the longest row length to use as the column count
            if (row.length > maxCols) {
                LOG.debug("rowlen > maxcols?:" + row.length);
                maxCols = row.length;
                fullRow = row;
            } else if (row.length == maxCols) {
                fullRow = row;
            }
        }

        LOG.info("max cols:" + maxCols);
        if (fullRow == null) {
            fullRow = headerAndData.get(headerAndData.size() - 1);
        }
        LOG.debug("fullRow len:" + fullRow.length);

        // The column count becomes the chosen row's length. For example, rows of lengths 3, 5, 5
        // and 4 pick the second length-5 row, giving 5 columns.
        maxCols = fullRow.length;
        colClass = new Class[maxCols];
        // Each column's class comes from that one row: "12" gives Integer, "3.5" gives Double,
        // "45%" gives Double, and anything else gives String.
        for (int ci = 0; ci < fullRow.length; ci++) {
            String c = fullRow[ci].trim();
            try {
                Integer.parseInt(c);
                colClass[ci] = Integer.class;
            } catch (NumberFormatException ex) {
                try {
                    Double.parseDouble(c);
                    colClass[ci] = Double.class;
                } catch (NumberFormatException ex2) {
                    if (c.contains("%")) {
                        colClass[ci] = Double.class;
                    } else {
                        colClass[ci] = String.class;
                    }
                }
            }
        }

        // Makes an attached JTable rebuild its columns with the new count, names and classes.
        fireTableStructureChanged();
    }

    /**
     * Before setData runs, every column reports String.
     */
    public Class getColumnClass(int col) {
        if (colClass == null) {
            return String.class;
        } else {
            return colClass[col];
        }
    }

    public int getColumnCount() {
        if (headerAndData != null) {
            return maxCols;
        }

        return 0;
    }

    public int getRowCount() {
        if (headerAndData != null) {
            // Header rows are not counted. Row 0 of the table maps to list index headerRows.
            return headerAndData.size() - headerRows;
        }

        return 0;
    }

    public Object getValueAt(int row, int col) {
        if (headerAndData != null) {
            String[] cols = headerAndData.get(row + headerRows);
            // Cells past a short row's end get a placeholder that matches the column class: -1 for
            // Integer, 0.0 for Double and "---" for String.
            if (col >= cols.length) {
                // no value, make empty
                if (colClass[col].equals(Integer.class)) {
                    return -1;
                } else if (colClass[col].equals(Double.class)) {
                    return 0.0;
                }
                return "---";
            } else {
                // Parsing happens on every read, so a cell whose text does not fit its column
                // class throws NumberFormatException. For example, "45%" becomes "45 ", then is
                // trimmed and parsed to 45.0.
                if (colClass[col].equals(Integer.class)) {
                    return Integer.parseInt(cols[col].trim());
                } else if (colClass[col].equals(Double.class)) {
                    if (cols[col].contains("%")) {
                        String data = cols[col];
                        data = data.replace('%', ' ').trim();
                        return Double.parseDouble(data);
                    }
                    return Double.parseDouble(cols[col].trim());
                }
                return cols[col];
            }
        }

        return null;
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    /**
     * The new value is stored as its toString text and parsed again on the next read. Writes past
     * a short row's end are dropped.
     */
    public void setValueAt(Object v, int row, int col) {
        String[] cols = headerAndData.get(row + headerRows);
        if (col < cols.length) {
            cols[col] = v.toString();
        }
    }

    /**
     * The name comes from header row 0; when headerRows is above 1, the second row's cell is added
     * after a <br>. Columns past the first header row's length are named "Col:" plus the index.
     */
    public String getColumnName(int col) {
        String[] hrow1 = headerAndData.get(0);
        if (col >= hrow1.length) {
            // column beyond the header row
            return "Col:" + col;
        } else {
            StringBuilder cn = new StringBuilder(200)
                    .append(hrow1[col]);
            if (headerRows > 1) {
                String[] hrow2 = headerAndData.get(1);
                cn.append("<br>").append(col < hrow2.length ? hrow2[col] : "");
            }

            return UIUtilities.toHTML(cn);
        }
    }


}
