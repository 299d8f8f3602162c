/*
 * Copies the string-valued system properties into name-sorted rows once, in the constructor, and
 * wraps the table in a scroll pane that getTable returns; properties changed later are not shown.
 */
package com.melsato.ui;

import java.awt.Component;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Read-only table of the Java system properties, sorted by name, for an "about" box.
 */
public class SystemTable
{
    private final Component table;

    public SystemTable() {
        Properties properties = System.getProperties();
        Map<String, String> sorted = new TreeMap<>();
        // stringPropertyNames skips entries whose key or value is not a String; the TreeMap sorts
        // by name.
        for (String name : properties.stringPropertyNames()) {
            sorted.put(name, properties.getProperty(name));
        }
        Object[][] rows = new Object[sorted.size()][];
        int i = 0;
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            rows[i++] = new Object[] { entry.getKey(), entry.getValue() };
        }
        JTable t = new JTable(new DefaultTableModel(rows, new Object[] { "Property", "Value" })
        {
            private static final long serialVersionUID = 1L;

            // DefaultTableModel cells are editable by default, so this override makes every cell
            // read-only.
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        table = new JScrollPane(t);
    }

    /**
     * @return the table inside its scroll pane, ready to add
     */
    public Component getTable() {
        return table;
    }
}
