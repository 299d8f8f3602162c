/*
 * Base Swing table model holding rows that are parsed from a list of string maps, one map per row
 * keyed by column key. Subclasses call setColInfo with keys, classes and headers, usually built
 * from an enum through toArrray. setData then converts each value to its column's class, and if no
 * column info was set, it derives String or Integer columns from the first row. A value that fails
 * to parse becomes a null cell. The pseudo-column TIP_COLUMN sends getValueAt to the overridable
 * getTip, which subclasses use for row tooltips.
 */
package com.melsato.assembly.view.results;

import com.melsato.F1;
import com.melsato.assembly.model.SequenceId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetadataTableModel extends AbstractTableModel {

    private final Log log = LogFactory.getLog(getClass());
    public static final Pattern SPLIT_TAB_PATTERN = Pattern.compile("\t");    
    /**
     * Integer.MIN_VALUE never collides with a real column index, so it can serve as a marker.
     */
    public static final int TIP_COLUMN = Integer.MIN_VALUE;
    private String[] colNames;
    private String[] colKeys;
    private Class<?>[] colClass;
    private Object[][] data;
    private int colCount = 0;

    /**
     * Applies the closure to every enum constant in declaration order and copies the results into
     * result; because callers size result to the constant count, toArray fills and returns that
     * same array.
     */
    public static <E extends Enum<E>,T> T[] toArrray(Class<E> columnClass,   T[] result, F1<E,T> closure) {
        Collection<T> items = new ArrayList<T>(columnClass.getEnumConstants().length);
        for (E column: columnClass.getEnumConstants()) {
           items.add(closure.call(column));
        }
        return items.toArray(result);
    }

    /**
     * Initialize table model.
     * @param keys Table Keys
     * @param colClass Column class type
     * @param colNames column names
     */
    public void setColInfo(String[] keys, Class<?>[] colClass, String[] colNames) {
        this.colClass = colClass;
        this.colKeys = keys;
        // A null name array makes the keys double as headers; they are copied so that colNames and
        // colKeys are separate arrays.
        if (colNames == null) {
            this.colNames = new String[keys.length];
            System.arraycopy(keys, 0, this.colNames, 0, keys.length);
        } else {
            this.colNames = colNames;
        }
    }

    /**
     * Create default column info from the first data row.
     * @param listMap Metadata
     */
    private void createDefaultFromData(List<Map<String, String>> listMap) {
        // An empty list leaves colKeys null, which setData then logs as an error.
        if (listMap.isEmpty()) {
            return;
        }
        Map<String, String> map = listMap.get(0);
        Set<String> keys = map.keySet();
        log.debug("keys:" + keys.size());
        Object[] ka = keys.toArray();
        String[] ska = new String[ka.length];

        Class<?>[] kc = new Class[ka.length];
        for (int i = 0; i < kc.length; i++) {
            log.debug(i + " key:" + ka[i]);
            ska[i] = ka[i].toString();
            kc[i] = String.class;
            Object value = map.get(ka[i]);
            // A column becomes Integer only if the first row's value parses as an int: '42' gives
            // Integer, while '4.2' or 'abc' stays String; column order follows the map's key-set
            // iteration.
            try {
                Integer.parseInt(value.toString().trim());
                kc[i] = Integer.class;
            } catch (NumberFormatException ex) {
                log.debug("parse int:" + ex);
            }
        }
        setColInfo(ska, kc, null);
    }

    public void setData(List<Map<String, String>> dataListMap, Map<String, String> seqIdMap) {


        log.debug("setData data:" + dataListMap.size());
        if (colKeys == null) {
            createDefaultFromData(dataListMap);
            if (colKeys == null) {
                log.error("setData - no colKeys from default");
                return;
            }
        }
        // colCount is capped at the first row's key count; with no rows it is the full key count.
        if (dataListMap.size() > 0) {
            checkDataVsColumns(dataListMap.get(0));
        } else {
            colCount = colKeys.length;
        }
        int rows = dataListMap.size();
        int cols = colKeys.length;
        // Every row array has colKeys.length slots even when colCount is smaller.
        data = new Object[rows][cols];
        log.debug("setData rows:" + rows + " cols:" + cols);

        int rowIndex = 0;

        for (Map<String, String> row : dataListMap) {
            for (int ci = 0; ci < colKeys.length; ci++) {

                String val = row.get(colKeys[ci]);
                if (val == null) {
                    data[rowIndex][ci] = null;
                } else {
                    try {
                        if (colClass[ci].equals(Double.class)) {
                            val = val.trim();
                            // Percent signs are dropped, so '12.5%' becomes 12.5.
                            val = val.replace("%", "");
                            data[rowIndex][ci] = Double.parseDouble(val);
                        } else if (colClass[ci].equals(Integer.class)) {
                            String nv = val.trim();
                            // A leading plus sign is removed first, so '+15' parses as 15.
                            if (nv.startsWith("+")) {
                                nv = nv.substring(1);
                            }
                            data[rowIndex][ci] = Integer.parseInt(nv);
                        } else if (colClass[ci].equals(Long.class)) {
                            String nv = val.trim();
                            if (nv.startsWith("+")) {
                                nv = nv.substring(1);
                            }
                            data[rowIndex][ci] = Long.parseLong(nv);
                        } else if (colClass[ci].equals(SequenceId.class)) {
                            // The trimmed text must be both a key in seqIdMap and a valid int; the
                            // map value becomes the name and the parsed text becomes the id.
                            String name = seqIdMap.get(val.trim());
                            if (name == null) {
                                data[rowIndex][ci] = null;
                            } else {
                                try {
                                    int id = Integer.parseInt(val.trim());
                                    SequenceId seqId = new SequenceId(name, id);
                                    data[rowIndex][ci] = seqId;
                                } catch (NumberFormatException ex) {
                                    data[rowIndex][ci] = null;
                                }
                            }
                        } else {
                            data[rowIndex][ci] = val.trim();
                        }
                    } catch (Exception ex) {
                        if (log.isDebugEnabled()) {
                            log.debug("setData ex val:" + val + ex);
                        }
                        data[rowIndex][ci] = null;
                    }
                }
            }
            rowIndex++;
        }
        // A structure change is fired rather than a data change, because the column count and
        // classes may differ after a load.
        fireTableStructureChanged();
    }

    @Override
    public Class<?> getColumnClass(int col) {
        if (col == TIP_COLUMN) {
            return String.class;
        }

        return colClass[col];
    }

    @Override
    public String getColumnName(int col) {
        if (colNames == null) {
            return "wtf";
        }
        return colNames[col];
    }

    @Override
    public int getColumnCount() {
        if (colNames == null) {
            return 0;
        } else {
            // With no rows every named column is shown; with rows the count is colCount, which may
            // be smaller than the number of names.
            if (getRowCount() == 0) {
                return colNames.length;
            }
            return colCount;
        }
    }
    @Override
    public int getRowCount() {
        if (data == null) {
            return 0;
        }
        return data.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (col == TIP_COLUMN) {
            return getTip(row);
        }
        // Guards against indices past the end of a row's array.
        if (col >= data[row].length) {
            return null;
        }

        return data[row][col];
    }

    public Object getValueForKeyAtRow(int row, String key) {
        // Linear scan over colKeys; an unknown key yields null instead of an exception.
        int col = findColumnIndex(key);
        if (col < 0) {
            return null;
        }
        return data[row][col];
    }

    public int findColumnIndex(String key) {
        for (int i = 0; i < colKeys.length; i++) {
            if (colKeys[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    protected Object getTip(int row) {
        // The default tip is null; subclasses override this to supply row text.
        return null;
    }

    // sets colCount to the number of columns that contain data
    private void checkDataVsColumns(Map<String, String> row) {
        Set<String> keys = row.keySet();
        log.info("keys:" + keys.size() + " colKeys:" + colKeys.length);
        // For example, a first row with 5 keys against 7 column keys gives colCount 5, so the last
        // two columns are hidden.
        if (keys.size() < colKeys.length) {
            colCount = keys.size();
        } else {
            colCount = colKeys.length;
        }
    }
}
