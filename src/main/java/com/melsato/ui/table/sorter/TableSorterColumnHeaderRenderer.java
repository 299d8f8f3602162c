package com.melsato.ui.table.sorter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer that draws the column name with an arrow on the sort column: pointing up for
 * ascending, down for descending. The header is repainted after each sort.
 */
public class TableSorterColumnHeaderRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    private static final Icon UP = new Arrow(true);

    private static final Icon DOWN = new Arrow(false);

    private final TableSorter sorter;

    private final JTableHeader header;

    /**
     * @param sorter the sort state to show
     * @param header the header this renderer draws
     */
    public TableSorterColumnHeaderRenderer(TableSorter sorter, final JTableHeader header) {
        this.sorter = sorter;
        this.header = header;
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.LEADING);
        sorter.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e) {
                header.repaint();
            }
        });
    }

    /**
     * @return this label, showing the header value and, on the sort column, the sort arrow
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        setFont(header.getFont());
        setForeground(header.getForeground());
        setBackground(header.getBackground());
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setText(value == null ? "" : value.toString());
        int modelColumn = table == null ? column : table.convertColumnIndexToModel(column);
        if (sorter.isSorted() && modelColumn == sorter.getSortColumn()) {
            setIcon(sorter.isOrderAscending() ? UP : DOWN);
        }
        else {
            setIcon(null);
        }
        return this;
    }

    /**
     * A small filled triangle.
     */
    private static final class Arrow implements Icon
    {
        private static final int SIZE = 7;

        private final boolean up;

        Arrow(boolean up) {
            this.up = up;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Color color = c == null ? Color.GRAY : c.getForeground();
            g.setColor(color);
            int[] xs = {x, x + SIZE, x + SIZE / 2};
            int[] ys = up ? new int[] {y + SIZE - 1, y + SIZE - 1, y} : new int[] {y, y, y + SIZE - 1};
            g.fillPolygon(xs, ys, 3);
        }

        public int getIconWidth() {
            return SIZE;
        }

        public int getIconHeight() {
            return SIZE;
        }
    }
}
