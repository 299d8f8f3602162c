/*
 * Builds a Swing panel that shows the project's HC diffs table beside two export buttons: one
 * saves the table as text and one saves a PNG. The constructor captures the project and registers
 * both export actions. populate then creates the table through createTable, hands it to the
 * presentation model and lays out the buttons and the scroll pane. createTable wraps the table
 * model in a TableSorter, builds the columns from the TableColumnDescriptors, and installs
 * renderers, header tooltips and sorting. The export actions read hcDiffsTable and
 * tableScrollPane, which only populate sets, so populate must run before either button is used.
 */
package com.melsato.assembly.view;

import com.melsato.Closure;
import com.melsato.CollectionUtils;
import com.melsato.CollectionUtilsImpl;
import com.melsato.None;
import com.melsato.Optional;
import com.melsato.OptionalVisitor;
import com.melsato.Predicate;
import com.melsato.Some;
import com.melsato.Transformer;
import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.analysis.gui.util.SaveImageDialog;
import com.melsato.assembly.AppPresenter;
import com.melsato.assembly.TableAction;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.view.results.HCDiffsTableModel;
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.table.sorter.TableSorter;
import com.melsato.ui.table.sorter.TableSorterColumnHeaderRenderer;
import com.melsato.ui.table.sorter.TableSorterHeaderMouseListener;
import com.melsato.ui.table.sorter.TableSorterImpl;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ProjectHCDiffsView extends RocheBuilder implements TableModelListener {
	/**
	 * Column spec, then row spec: populate puts the buttons in column 2 at rows 2 and 4, and the
	 * scroll pane in column 4 across rows 2 to 5. Column 4 and row 5 are the growing cells, so the
	 * table takes all spare space.
	 */
	private static final String[] LAYOUT = {
			"(B/2)RU, (B*4)RU, (B/2)RU, fill:default:grow",
			"(B/2)RU, (B*4)RU, (B/2)RU, (B*4)RU, fill:default:grow" };
	private final ProjectPresentationModel projectPM;
	private final HCDiffsTableModel hcDiffsTableModel;
	private final ActionInfoMap actions = new ActionInfoMap(20);
	private final Project project;
	/**
	 * Each descriptor names a model column by index, with optional widths, a cell editor and a
	 * header tooltip; together they decide which model columns appear and what their headers show.
	 */
	private final Collection<TableColumnDescriptor> tableColumnDescriptors;
	private final CollectionUtils collectionUtils;
	/**
	 * Null until populate runs; tableChanged, the renderers and the export actions all read it
	 * afterwards.
	 */
	private JTable hcDiffsTable;
	private JScrollPane tableScrollPane;

	/**
	 * Actions are registered here, before populate, because populate looks up the buttons' actions
	 * by their TableAction keys.
	 */
	public ProjectHCDiffsView (final ProjectPresentationModel projectPM, final HCDiffsTableModel hcDiffsTableModel, final Collection<TableColumnDescriptor> tableColumnDescriptors) {
		super();
		this.projectPM = projectPM;
		this.hcDiffsTableModel = hcDiffsTableModel;
		this.tableColumnDescriptors = tableColumnDescriptors;
		this.project = projectPM.getBean();
		this.collectionUtils = new CollectionUtilsImpl();
		this.initActions();
	}

	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	public PanelBuilder populate(final PanelBuilder panelBuilder, final CellConstraints constraints) throws BuilderException {
		this.hcDiffsTable = this.createTable();
		// The presentation model keeps a reference to this table.
		this.projectPM.setHcDiffsTable(this.hcDiffsTable);
		// With auto-resize off, the widths set from the descriptors are kept, and the horizontal
		// scrollbar appears when the columns are wider than the viewport.
		this.hcDiffsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// This is the same selection model that createTable set to single selection, so the mode
		// left in force is multiple interval.
		this.hcDiffsTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		this.tableScrollPane = new JScrollPane(
				this.hcDiffsTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		final Action tsvAction = this.actions.get(TableAction.OutputText);
		final JButton outputTSV = new JButton(tsvAction);
		
		final Action pngAction = this.actions.get(TableAction.OutputPNG);
		final JButton outputPNG = new JButton(pngAction);
		
		// The text button goes in row 4 and the PNG button in row 2, so the PNG button sits above.
		panelBuilder.add(outputTSV, constraints.xy(2, 4));
		panelBuilder.add(outputPNG, constraints.xy(2, 2));
		panelBuilder.add(this.tableScrollPane, constraints.xywh(4, 2, 1, 4));
		
		return panelBuilder;
	}
	
	/**
	 * Inserted rows become the selection. After a deletion, the row that took the deleted row's
	 * place, or the new last row, is selected. Other event types leave the selection as it is.
	 */
	@Override
	public void tableChanged(final TableModelEvent e) {
		final int eventType = e.getType();
		int firstRow = e.getFirstRow();
		int lastRow = e.getLastRow();
		
		if (eventType == TableModelEvent.INSERT) {
			this.hcDiffsTable.clearSelection();
			this.hcDiffsTable.setRowSelectionInterval(firstRow, lastRow);
		}
		else if (eventType == TableModelEvent.DELETE) {
			final int numRows = this.hcDiffsTable.getModel().getRowCount();
			
			// Example: with 5 rows, deleting row 4 gives firstRow 4 and numRows 4, so firstRow is
			// clamped to 3, the new last row.
			if (firstRow >= numRows) {
				firstRow = numRows - 1;
			}
			
			// With no rows left, firstRow would be -1, so no row is selected.
			if (numRows > 0) {
				this.hcDiffsTable.clearSelection();
				this.hcDiffsTable.setRowSelectionInterval(firstRow, firstRow);
			}
		}
	}
	
	/**
	 * Finds the descriptor whose model index matches. It returns that descriptor's tooltip, or the
	 * model's column name when the tooltip is None. The table header built in createTable calls
	 * this for each mouse position.
	 */
	public static String getHeaderToolTipText (final CollectionUtils collectionUtils, final Collection<TableColumnDescriptor> descriptors, final TableModel model, final int modelIndex) {
		final Predicate<TableColumnDescriptor> p = new com.melsato.Predicate<TableColumnDescriptor>() {
			@Override
			public boolean evaluate(final com.melsato.assembly.view.TableColumnDescriptor descriptor) {
				return descriptor.getModelIndex() == modelIndex;
			}
		};
		
		final TableColumnDescriptor descriptor = collectionUtils.find(descriptors, p);

		final OptionalVisitor<String, String> visitor = new OptionalVisitor<String, String>() {
			@Override
			public String visitNone(final None<String> none) {
				return model.getColumnName(modelIndex);
			}
			@Override
			public String visitSome(final Some<String> some) {
				return some.object();
			}
		};
		
		return descriptor.getToolTipText().accept(visitor);
	}
	
	/**
	 * Sets the minimum width only when a value is present; None leaves the TableColumn default
	 * untouched.
	 */
	private static void applyMinWidth(final Optional<Integer> minWidth, final TableColumn column) {
		final OptionalVisitor<Object, Integer> visitor = new OptionalVisitor<Object, Integer>() {
			@Override
			public Object visitNone(final None<Integer> none) {
				return null;
			}

			@Override
			public Object visitSome(final Some<Integer> some) {
				column.setMinWidth(some.object());
				return null;
			}
		};
		
		minWidth.accept(visitor);
	}
	
	/**
	 * As with applyMinWidth, None keeps whatever preferred width the column already has.
	 */
	private static void applyPreferredWidth(final Optional<Integer> preferredWidth, final TableColumn column) {
		final OptionalVisitor<Object, Integer> visitor = new OptionalVisitor<Object, Integer>() {
			@Override
			public Object visitNone(final None<Integer> none) {
				return null;
			}

			@Override
			public Object visitSome(final Some<Integer> some) {
				column.setPreferredWidth(some.object());
				return null;
			}
		};
		
		preferredWidth.accept(visitor);
	}
	
	private static void applyMaxWidth(final Optional<Integer> maxWidth, final TableColumn column) {
		final OptionalVisitor<Object, Integer> visitor = new OptionalVisitor<Object, Integer>() {
			@Override
			public Object visitNone(final None<Integer> none) {
				return null;
			}

			@Override
			public Object visitSome(final Some<Integer> some) {
				column.setMaxWidth(some.object());
				return null;
			}
		};
		
		maxWidth.accept(visitor);
	}
	
	/**
	 * With None, the column keeps no editor of its own, and the table's default editor for the
	 * column class applies.
	 */
	private static void applyCellEditor(final Optional<TableCellEditor> cellEditor, final TableColumn column) {
		final OptionalVisitor<Object, TableCellEditor> visitor = new OptionalVisitor<Object, TableCellEditor>() {
			@Override
			public Object visitNone(final None<TableCellEditor> none) {
				return null;
			}

			@Override
			public Object visitSome(final Some<TableCellEditor> some) {
				column.setCellEditor(some.object());
				return null;
			}
		};
		
		cellEditor.accept(visitor);
	}
	
	/**
	 * Turns each descriptor into a TableColumn bound to its model index and headed by the model's
	 * column name. The columns are added to a new DefaultTableColumnModel in the order collect
	 * returns them, so model columns without a descriptor are never shown.
	 */
	private static TableColumnModel getTableColumnModel (final CollectionUtils collectionUtils, final TableModel tableModel, final Collection<TableColumnDescriptor> descriptors) {
		final Transformer<TableColumnDescriptor, TableColumn> transformer = new Transformer<TableColumnDescriptor, TableColumn>() {
			@Override
			public TableColumn transform(final TableColumnDescriptor descriptor) {
				final int modelIndex = descriptor.getModelIndex();
				final TableColumn column = new TableColumn(modelIndex);
				column.setHeaderValue(tableModel.getColumnName(modelIndex));
				
				// Order matters because TableColumn clamps the preferred width between min and
				// max: with min 80 and preferred 60, the preferred width ends up 80. A max applied
				// afterwards also lowers a larger preferred width.
				applyMinWidth(descriptor.getMinWidth(), column);
				applyPreferredWidth(descriptor.getPreferredWidth(), column);
				applyMaxWidth(descriptor.getMaxWidth(), column);
				applyCellEditor(descriptor.getCellEditor(), column);
				
				return column;
			}
		};
		
		final Collection<TableColumn> columns = collectionUtils.collect(descriptors, transformer);
		
		final TableColumnModel tableColumnModel = new DefaultTableColumnModel();

		final Closure<TableColumn> closure = new Closure<TableColumn>() {
			@Override
			public void execute(final TableColumn column) {
				tableColumnModel.addColumn(column);
			}
		};

		collectionUtils.forAllDo(columns, closure);

		return tableColumnModel;
	}
	
	/**
	 * The custom comparators are taken from row 0 of the model. The view reads through the sorter,
	 * so the row indexes passed to renderers and listeners are sorted view rows.
	 */
	private JTable createTable() {
		// column -3 of the model holds the custom comparators
		final Comparator[] customComparators = (Comparator[])this.hcDiffsTableModel.getValueAt(0, AppPresenter.COLUMN_COMPARATORS_COLUMN);
		
		// The same selection model goes to the sorter and to the table, and the scroll listener
		// below also watches it.
		final ListSelectionModel selectionModel = new DefaultListSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		final TableSorter sorter = new TableSorterImpl(selectionModel, this.hcDiffsTableModel, customComparators);
		final TableColumnModel tableColumnModel = getTableColumnModel(this.collectionUtils, this.hcDiffsTableModel, this.tableColumnDescriptors);
		final JTable hcDiffsTraceTable = new TraceJTable((TableModel)sorter, tableColumnModel, selectionModel) {
			
			// overrides the prepareRenderer
			@Override
			public Component prepareRenderer(final TableCellRenderer renderer, final int rowIndex, final int colIndex) {
				final Component c = super.prepareRenderer(renderer, rowIndex, colIndex);
				
				// get the toolTip for the cell unchanged by the renderer (column -2 of the sorter)
				if (c instanceof JComponent) {
					// Reading the tip through the sorter at the view row keeps each tooltip on its
					// row after sorting.
					final String tip = sorter.getValueAt(rowIndex, AppPresenter.TIP_MESSAGE_COLUMN).toString();
					// Selected rows use the look-and-feel selection foreground and other rows the
					// normal foreground. White and black are the fallbacks when UIManager has no
					// value, and rows reported invalid are drawn red.
					if (this.isInvalid(rowIndex) == false) {
						Color color;
						if (ProjectHCDiffsView.this.hcDiffsTable.isRowSelected(rowIndex)) {
							color = UIManager.getColor("Table.selectionForeground");
							if (color == null) {
								color = Color.WHITE;
							}
						}
						else {
							color = UIManager.getColor("Table.foreground");
							if (color == null) {
								color = Color.BLACK;
							}
						}
						c.setForeground (color);
					}
					else {
						c.setForeground(Color.RED);
					}
					
					((JComponent)c).setToolTipText(tip);
				}
				return c;
			}

			private boolean isInvalid(final int rowIndex) {
				return false;
			}

			/*
			 * The header shows the column descriptor's tool tip, or the column name if it has none.
			 */
			@Override
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(this.columnModel) {
					@Override
					public String getToolTipText(final MouseEvent event) {
						final Point p = event.getPoint();
						// The mouse x position picks the view column, whose model index then
						// selects the descriptor tooltip.
						final int index = this.columnModel.getColumnIndexAtX(p.x);
						final int modelIndex = this.columnModel.getColumn(index).getModelIndex();
						
						return getHeaderToolTipText(ProjectHCDiffsView.this.collectionUtils, ProjectHCDiffsView.this.tableColumnDescriptors, ProjectHCDiffsView.this.hcDiffsTableModel, modelIndex);
					}
				};
			}
			
			/**
			 * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
			 */
			@Override
			public boolean getScrollableTracksViewportHeight() {
				// When the rows are shorter than the visible area, the table stretches to the
				// viewport height, so the empty space below the rows belongs to the table.
				// Otherwise it keeps its own height and scrolls.
				return (this.getPreferredSize().height < this.getParent().getHeight());
			}
			
			@Override
			public void editingCanceled(final ChangeEvent e) {
				super.editingCanceled(e);
				// Focus returns to the table whether an edit is committed or cancelled, so
				// keyboard navigation carries on from the table.
				this.requestFocusInWindow();
			}
			
			@Override
			public void editingStopped(final ChangeEvent e) {
				super.editingStopped(e);
				this.requestFocusInWindow();
			}
		};
		
		// a listener to scroll the table to the selected item
		final ListSelectionListener selectionListener = new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent event) {
				// Nothing is scrolled while the table is not on screen.
				if (!hcDiffsTraceTable.isShowing()) {
					return;
				}
				// Scrolls so that the cell at the lead selected row and the lead column of the
				// column selection becomes visible.
				final int row = selectionModel.getLeadSelectionIndex();
				final ListSelectionModel columnSelectionModel = hcDiffsTraceTable.getColumnModel().getSelectionModel();
				final int col = columnSelectionModel.getLeadSelectionIndex();
				final Rectangle cellRectangle = hcDiffsTraceTable.getCellRect(row, col, false);
				hcDiffsTraceTable.scrollRectToVisible(cellRectangle);
			}
		};
		selectionModel.addListSelectionListener(selectionListener);
		
		// Clicks select whole rows, not single cells.
		hcDiffsTraceTable.setColumnSelectionAllowed(false);
		
		final JTableHeader tableHeader = hcDiffsTraceTable.getTableHeader();
		// Clicks on the header are passed to the sorter through this listener.
		final MouseListener sorterListener = new TableSorterHeaderMouseListener(hcDiffsTraceTable, sorter);
		tableHeader.addMouseListener(sorterListener);
		
		final TableCellRenderer headerRenderer = new TableSorterColumnHeaderRenderer(sorter, tableHeader);
		// The label is fetched once with a placeholder value, only to set top vertical alignment
		// on it. The cast expects the renderer's component to be a JLabel.
		final JLabel tcr = (JLabel)headerRenderer.getTableCellRendererComponent(hcDiffsTraceTable, "fu", false, false, 0, 0); //$NON-NLS-1$
		tcr.setVerticalAlignment(SwingConstants.TOP);
		tableHeader.setDefaultRenderer(headerRenderer);
		
		// The first sort, by column 0, is posted to the event queue, so it runs after the code now
		// running on the event thread returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				sorter.sortByColumn(0);
			}
		});
		// Single selection again; populate later switches this same model to multiple interval
		// selection.
		hcDiffsTraceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		/*
		 * Default integer and long renderer should use separated integer formatter default.
		 */
		hcDiffsTraceTable.setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {
			private final SeparatedIntegerFormatter formatter = new SeparatedIntegerFormatter();

			@Override
			protected void setValue(final Object value) {
				// Integer cells are shown through SeparatedIntegerFormatter. Null passes through
				// unchanged, and any Throwable while formatting falls back to the raw value.
				if (value == null) {
					super.setValue(value);
				}
				else {
					try {
						super.setValue(this.formatter.format(((Integer)value)));
					}
					catch (final Throwable t) {
						super.setValue(value);
					}
				}
			}
		});
		// Long cells get the same treatment as Integer cells: formatted when possible, raw value
		// on failure, null unchanged.
		hcDiffsTraceTable.setDefaultRenderer(Long.class, new DefaultTableCellRenderer() {
			private final SeparatedIntegerFormatter formatter = new SeparatedIntegerFormatter();

			@Override
			protected void setValue(final Object value) {
				if (value == null) {
					super.setValue(value);
				}
				else {
					try {
						super.setValue(this.formatter.format(((Long)value)));
					}
					catch (final Throwable t) {
						super.setValue(value);
					}
				}
			}
		});
		
		return hcDiffsTraceTable;
	}

	/**
	 * A JTable built from a model, a column model and a selection model given together;
	 * createTable extends it anonymously to add the rendering and header behaviour.
	 */
	public static class TraceJTable extends JTable {

		public TraceJTable (final TableModel sorter, final TableColumnModel tableColumnModel, final ListSelectionModel selectionModel) {
			super(sorter, tableColumnModel, selectionModel);
		}
		
	}
	
	private void initActions () {
		// The project path, application info and name are read once, here, so the actions keep
		// these values even if the project changes later; the name also forms default file names
		// such as name_HCDiffs.
		final String pp = this.project.getProjectFullPath();
		final String appl = this.project.getApplicationInfo();
		final String pname = this.project.getProjectName();
		
		this.actions.put(new ActionPerformer(TableAction.OutputText) {
			public void actionPerformed(final ActionEvent event) {
				final String prompt = "Save HCDiffs table as";
				final String title = "HC Diffs"; //$NON-NLS-1$
				// The text export offers the default text file filters.
				final FileFilterPluginRegistry pluginRegistry = SaveDialog.createDefaultTextFileFilterPluginRegistry();
				// The dialog writes the table through WritableJTable, under a header built from
				// the title, the application info and the project path.
				final SaveDialog sd = new SaveDialog(
						ProjectHCDiffsView.this.tableScrollPane,
						pluginRegistry,
						prompt,
						pname + "_HCDiffs", //$NON-NLS-1$
						new WritableJTable(ProjectHCDiffsView.this.hcDiffsTable));
				sd.createDefaultHeader(title, appl, pp, true);
				sd.showDialog();
			}
		});
		
		this.actions.put(new ActionPerformer(TableAction.OutputPNG) {
			public void actionPerformed(final ActionEvent event) {
				// The PNG dialog starts at the location last stored on the project.
				final String savedPath = ProjectHCDiffsView.this.project.getPNGFileLocation();
				final List<SaveFileFilter> filters = Arrays.asList(new SaveFileFilter[] {SaveImageDialog.PNG_FILE_FILTER});
				final String prompt = "Save HCDiffs table view as PNG";
				
				final SaveImageDialog dialog = new SaveImageDialog(
						ProjectHCDiffsView.this.tableScrollPane,
						prompt,
						pname + "_HCDiffs", //$NON-NLS-1$
						savedPath,
						filters,
						ProjectHCDiffsView.this.tableScrollPane);
				
				final String savePath = dialog.getSavedPath();
				// Whatever path the dialog reports is stored back on the project, so the next PNG
				// save starts there.
				ProjectHCDiffsView.this.project.setPNGFileLocation(savePath);
			}
		});
	}
}
