/*
 * Swing helpers for formatted fields and sortable tables. commit pushes a formatted field's edit
 * into its value and rewrites the text to match. createSortableTable orders rows with a
 * TableRowSorter. A separate TableSorter only records the sort column and direction for the
 * header's mouse listener and renderer, and both start on the same column, ascending. The table
 * also gets per-row cell tooltips, header tooltips naming the column under the mouse, and
 * right-aligned grouped renderers for Integer and Double columns.
 */
package com.melsato.assembly.view;

import com.melsato.ui.table.sorter.TableSorter;
import com.melsato.ui.table.sorter.TableSorterColumnHeaderRenderer;
import com.melsato.ui.table.sorter.TableSorterHeaderMouseListener;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utilities {
	private static final Log LOG = LogFactory.getLog(Utilities.class);

	/**
	 * Make constructor private. Since this is a utility class.
	 * 
	 */
	private Utilities() {
		// Throwing stops instantiation even through reflection.
		throw new AssertionError();
	}

	/**
	 * The "-" character can occur in certain input fields. This is the negative
	 * sign.
	 */
	private final static String NEGATIVE_SIGN = "-"; //$NON-NLS-1$


	/**
	 * Commits only an edit the formatter accepts, and logs a ParseException. Either way the text
	 * is then rewritten to String.valueOf(value), or to the empty string for a null value.
	 */
	public static void commit(JFormattedTextField field) {
		if (field.isEditValid()) {

			try {
				field.commitEdit();

			} catch (ParseException e) {
				LOG.error(e.getMessage(), e);
			}
		}

		// A lone minus sign is kept so the user can go on typing a negative number, instead of
		// having it replaced by the text of the current value.
		if (field.getText().equals(NEGATIVE_SIGN)) {
			return;
		}

		// Make sure the committed value is displayed correctly in the field.

		String newValueStr = (field.getValue() == null ? "" : String.valueOf(field //$NON-NLS-1$
				.getValue()));

		if (!field.getText().equals(newValueStr)) {
			// Keeps the caret where it was unless the new text is shorter: a caret at 5 with new
			// text "12" ends at 2.
			int pos = field.getCaretPosition();
			field.setText(newValueStr);
			int length = field.getText().length();
			if (pos > length) {
				pos = length;
			}
			field.setCaretPosition(pos);
		}
	}
	
	/**
	 * Create a JTable with automatic sorting capabilities... Column 0 will be used by default
	 * 
	 * @param tm
	 * @return
	 */
	public static JTable createSortableTable(TableModel tm) {
		return createSortableTable( tm, 0 );
	}

	/**
	 * Create a JTable with automatic sorting capabilities...
	 * 
	 * createSortableTable
	 * 
	 * @param tm
	 *            tableModel
	 * @param sortCol
	 *            column to sort initially
	 * @return JTable with sorting methods
	 */
	@SuppressWarnings("serial")
	public static JTable createSortableTable(final TableModel tm, int sortCol) {
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tm);
		JTable jt = new JTable(tm) {
			public Component prepareRenderer(TableCellRenderer renderer,
					int rowIndex, int colIndex) {
				Component c = super.prepareRenderer(renderer, rowIndex,
						colIndex);
				if (c instanceof JComponent) {
					// Integer.MIN_VALUE is a marker column. JTable leaves negative column indexes
					// unconverted, so the model can answer with a tooltip for the whole row, and a
					// null answer clears the tooltip.
					Object value = getValueAt(rowIndex, Integer.MIN_VALUE);
					LOG.debug("row" + rowIndex + ":" + value); //$NON-NLS-1$ //$NON-NLS-2$
					if (value != null) {

						String tip = value.toString();
						((JComponent) c).setToolTipText(tip);
					} else {
						((JComponent) c).setToolTipText(null);
					}
				}
				return c;
			}

			@Override
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(
						columnModel) {
					@Override
					public String getToolTipText(MouseEvent event) {
						java.awt.Point p = event.getPoint();
						// Goes from view column to model column so the tip stays right after
						// columns are reordered; outside any column the tip is empty.
						int index = columnModel.getColumnIndexAtX(p.x);
						if( index < 0 ) {
							return "";
						}
						int modelIndex = columnModel.getColumn(index)
								.getModelIndex();
						return getModel().getColumnName(modelIndex);
					}
				};
			}

		};
		jt.setRowSorter(sorter);

		JTableHeader tableHeader = jt.getTableHeader();
		// Records only the sort column and direction for the header listener and renderer; the
		// rows themselves are ordered by the TableRowSorter.
		class TableSorterTM extends AbstractTableModel implements TableSorter {
			private int sortCol;
			private boolean ascending = true;
			
			public TableSorterTM() {
				
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.table.TableModel#getColumnCount()
			 */
			public int getColumnCount() {
				return 555;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.table.TableModel#getRowCount()
			 */
			public int getRowCount() {
				return 666;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.table.TableModel#getValueAt(int, int)
			 */
			public Object getValueAt(int row, int col) {
				return "fubar";
			}

			public boolean isSorted() {
				return true;
			}

			public boolean isOrderAscending() {
				return ascending;
			}

			public int getSortColumn() {
				return sortCol;
			}

			public boolean isSorting() {
				return false;
			}

			@Override
			public void sortByColumn(int column, boolean ascending,
					boolean restoreSelection) {
				this.ascending = ascending;
				this.sortCol = column;
			}

			@Override
			public void sortByColumn(int column) {
				this.sortCol = column;
			}

			public void toggleSortByColumn(int column) {
				// Toggling the current column flips the direction, and any other column becomes
				// the sort column, ascending. With column 2 ascending, toggling 2 gives
				// descending, then toggling 4 gives column 4 ascending.
				if (column == sortCol) {
					this.ascending = !ascending;
				} else {
					this.ascending = true;
					this.sortCol = column;
				}
			}

			public void addChangeListener(ChangeListener listener) {

			}

			public void removeChangeListener(ChangeListener listener) {

			}
		}
		TableSorter tableSorter = new TableSorterTM();

		MouseListener sorterListener = new TableSorterHeaderMouseListener(jt,
				tableSorter);
		tableHeader.addMouseListener(sorterListener);
		TableCellRenderer headerRenderer = new TableSorterColumnHeaderRenderer(
				tableSorter, tableHeader);

		if (tm.getRowCount() > 0) {
			// Only when rows are present is the renderer's component fetched once and top-aligned,
			// and it must be a JLabel. Both branches install the same header renderer.
			JLabel tcr = (JLabel) headerRenderer.getTableCellRendererComponent(
					jt, "fu", false, false, 0, 0);

			tcr.setVerticalAlignment(SwingConstants.TOP);

			tableHeader.setDefaultRenderer(headerRenderer);
		} else {
			LOG.debug("createSortableTable - no rows"); //$NON-NLS-1$
			tableHeader.setDefaultRenderer(headerRenderer);
		}
		// force initial sorting, even if called "setRowSorter"...
		List<RowSorter.SortKey> list = new ArrayList<RowSorter.SortKey>();
		// Both sorters get the same column and direction so the rows and the header agree from the
		// start. setSortKeys rejects a sortCol outside the model's columns.
		list.add(new RowSorter.SortKey(sortCol, SortOrder.ASCENDING));

		sorter.setSortKeys(list);

		tableSorter.sortByColumn(sortCol, true, false);

		/*
		 * Easy-to-set default column attributes. setDefaultEditor
		 * setDefaultRenderer setHeaderRenderer
		 */
		// Integers are shown right-aligned with digit grouping
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
			private final SeparatedIntegerFormatter formatter = new SeparatedIntegerFormatter();

			@Override
			protected void setValue(Object value) {
				if (value == null) {
					super.setValue(value);
				} else {
					try {
						// A non-Integer value or a formatting error falls back to the raw value,
						// so a wrong column class never stops painting.
						super.setValue(formatter.format((Integer) value));
					} catch (Throwable t) {
						super.setValue(value);
					}
				}
			}
		};
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// Used only for columns whose model class is Integer.
		jt.setDefaultRenderer(Integer.class, renderer);
		// Doubles are shown right-aligned with digit grouping
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer() {
			// Grouped, with two to three fraction digits: 1234.5 shows as 1,234.50 and 0.12345 as
			// 0.123.
			private final DecimalFormat formatter = new DecimalFormat(
					"###,##0.00#");

			@Override
			protected void setValue(Object value) {
				if (value == null) {
					super.setValue(value);
				} else {
					try {
						super.setValue(formatter.format(value));
					} catch (Throwable t) {
						super.setValue(value);
					}
				}
			}
		};
		dtcr.setHorizontalAlignment(SwingConstants.RIGHT);
		jt.setDefaultRenderer(Double.class, dtcr);
		return jt;
	}
}
