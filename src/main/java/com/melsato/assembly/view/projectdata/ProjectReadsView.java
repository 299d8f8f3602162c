/*
 * Provides the shared behaviour of a Swing table that lists a project's read data files.
 * Subclasses supply the read type, the add and remove actions, the data location accessors and the
 * metadata lookup. The constructor registers the add action. createProjectDataList expects a
 * subclass to have already set readsTable and readsTableModel; it then ties the table's selection
 * to the remove action, installs renderers and a paired-end editor, and fills the rows. When the
 * project reports a completed run, the result file is parsed again and each row's metadata is
 * refreshed, while model insert and delete events move the selection onto the affected rows.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.Utilities;
import com.melsato.assembly.ProjectAction;
import com.melsato.assembly.model.FileType;
import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.ReadDataFacade;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.view.projectdata.parser.Node;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionPerformer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public abstract class ProjectReadsView extends ProjectDataView implements TableModelListener {

    /**
     * Neither field is assigned in this class, yet createProjectDataList dereferences both, so a
     * subclass must create them before that method runs.
     */
    protected ReadsTableModel readsTableModel;
    protected JTable readsTable;

    /**
     * Fills in metadata for one read from the parsed result file; it is called while rows are
     * first added and again for every row after each completed run.
     */
    protected abstract void getReadMetaData(ReadData read);

    protected abstract String getAddDataDialogTitle();

    protected abstract ProjectAction getAddReadDataProjAction();

    protected abstract ProjectAction getRemoveReadsProjAction();

    protected abstract boolean isApplicableReadForModel(ReadData readData);

    protected abstract ReadType getReadType();

    abstract void setReadDataLocation(String location);

    abstract String getReadDataLocation();

    abstract void addData(Frame frame);

    protected ProjectReadsView(ProjectPresentationModel projectPM, IResultFile resultFile) {
        super(projectPM, resultFile);
        // This calls an abstract method from the constructor, so the subclass's
        // getAddReadDataProjAction runs before the subclass's own fields are initialised and must
        // not depend on them.
        addAddReadProjAction();
    }

    private void addAddReadProjAction() {
        final ProjectAction addReadsAction = getAddReadDataProjAction();
        // The performer passes the frame that owns the event's source, so the add dialog is
        // parented to that window.
        actions.put(new ActionPerformer(addReadsAction) {
            public void actionPerformed(ActionEvent event) {
                addData(UIUtilities.getFrame(event));
            }
        });
    }

    protected Component createProjectDataList() {
        readsTable.getTableHeader().setReorderingAllowed(false);
        final ListSelectionModel selectionModel = readsTable.getSelectionModel();
        final ProjectAction removeReadsProjAction = getRemoveReadsProjAction();
        // Only the final event of a selection gesture is handled, and the remove action is enabled
        // while at least one row is selected.
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    ((ActionPerformer) actions.get(removeReadsProjAction)).setEnabled(!selectionModel
                            .isSelectionEmpty());
                }
            }
        });

        // Each RunComplete event refreshes the metadata of the rows already in the model.
        project.addPropertyChangeListener(Utilities.beanName(Property.RunComplete), new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateReadsMetadata(readsTableModel);
            }
        });
        // The listener reacts only to changes, so the remove action is disabled here to match the
        // initially empty selection.
        if (selectionModel.isSelectionEmpty()) {
            Action removeReadsAction = actions.get(removeReadsProjAction);
            removeReadsAction.setEnabled(false);
        }

        // The same renderer instance is set on column 0 and, further down, as the default for
        // every Object-typed column.
        TableCellRenderer readsTableRenderer = new ReadsTableCellRenderer(FileType.ReadData, project.getProjectType());
        TableColumn tableColumn = readsTable.getColumnModel().getColumn(0);
        tableColumn.setCellRenderer(readsTableRenderer);

        Dimension tableSize = new Dimension(1200, 200);
        readsTable.setMinimumSize(tableSize);

        // With auto-resize off, the columns keep the widths set by initColumnSizes, and the scroll
        // pane shows a horizontal bar when they are wider than the viewport.
        readsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        initColumnSizes(readsTable);

        {
            // Column 1 edits the paired-end status; this combo box is only the starting component,
            // because its model is replaced for each row below.
            PairedEndStatus[] perList = { PairedEndStatus.Auto, PairedEndStatus.PairedEnd,
                    PairedEndStatus.NonPairedEnd, };
            JComboBox jcb = new JComboBox(perList);
            TableColumn tc = readsTable.getColumnModel().getColumn(1);
            TableCellEditor pere = new DefaultCellEditor(jcb) {
                // Reads that come from the service are offered only PairedEnd and NonPairedEnd,
                // while all other reads also get Auto.
                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                        int column) {
                    ReadData rd = readsTableModel.getRow(row);
                    // The first call yields the combo box so its model can be swapped; the second
                    // call sets the cell value again, so the selection is applied to the new model
                    // rather than the discarded one.
                    Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
                    if (rd.getReadDataFacade().isFromService()) {
                        PairedEndStatus[] perList = { PairedEndStatus.PairedEnd, PairedEndStatus.NonPairedEnd, };
                        JComboBox jcb = (JComboBox) comp;
                        ComboBoxModel model = new DefaultComboBoxModel(perList);
                        jcb.setModel(model);
                    } else {
                        PairedEndStatus[] perList = { PairedEndStatus.Auto, PairedEndStatus.PairedEnd,
                                PairedEndStatus.NonPairedEnd, };
                        JComboBox jcb = (JComboBox) comp;
                        ComboBoxModel model = new DefaultComboBoxModel(perList);
                        jcb.setModel(model);
                    }
                    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
                }
            };
            tc.setCellEditor(pere);
        }

        // This is checked once before the loop, so either every added row receives metadata or
        // none does.
        boolean readMetadataAvailable = projectPM.checkProjectReadType(resultFile);

        // Only reads not marked for removal and accepted by the model's own check become rows,
        // each wrapped in a new ReadData.
        for (ReadDataFacade readFacade : project.getReadDataLessRemovals()) {
            if (readsTableModel.isContainedInModel(readFacade)) {
                ReadData read = new ReadData(readFacade);

                if (readMetadataAvailable) {
                    getReadMetaData(read);
                }
                readsTableModel.addRow(read);
            }
        }

        readsTable.setDefaultRenderer(Object.class, readsTableRenderer);

        JScrollPane readScrollPane = new JScrollPane(readsTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        readScrollPane.setBackground(RocheColor01_BrightGray);
        readScrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        return readScrollPane;
    }

    /**
     * The result file is parsed again only if it exists. The read-type check that follows decides
     * whether any row is touched; each refreshed row then fires its own update so the table
     * repaints it.
     */
    private void updateReadsMetadata(ReadsTableModel tableModel) {
        if (resultFile.exists()) {
            resultFile.parse(true);
        }

        boolean readMetadataAvailable = projectPM.checkProjectReadType(resultFile);

        if (readMetadataAvailable) {
            int numReads = tableModel.getRowCount();
            for (int i = 0; i < numReads; i++) {
                ReadData read = tableModel.getRow(i);
                getReadMetaData(read);

                tableModel.fireTableRowsUpdated(i, i);
            }
        }
    }

    /**
     * Returns the searchKey values of a node whose first valueFilter value equals filterVal, or
     * that node's parent's values for the key, and returns null when nothing matches. For example,
     * valueFilter "path", filterVal "/runs/a.sff" and searchKey "numberOfReads" return that node's
     * numberOfReads lists. A break leaves only the inner loop, so later nodes are still scanned
     * and a later match replaces an earlier one. The first element of each inspected valueFilter
     * entry is read without a check.
     */
    protected List<List<String>> getNodeValue(Iterable<Node> nodes, String valueFilter, String filterVal, String searchKey) {
        List<List<String>> nodeValueList = null;

        for (Node node : nodes) {
            Map<String, List<List<String>>> values = node.getValues();
            int numValues = values.size();
            for (int j = 0; j < numValues; j++) {
                if (node.hasValueName(valueFilter)) {
                    List<List<String>> vals = node.getValues(valueFilter);
                    String nPath = vals.get(0).get(0);

                    if (nPath.contentEquals(filterVal)) {
                        if (node.hasValueName(searchKey)) {
                            nodeValueList = node.getValues(searchKey);

                            break;
                        } else {
                            Map<String, List<List<String>>> parentVals = node.getParentValues();

                            if (parentVals.containsKey(searchKey)) {
                                nodeValueList = parentVals.get(searchKey);

                                break;
                            }
                        }
                    }
                }
            }
        }

        return nodeValueList;
    }

    // Sizes each column to fit both its header and its longest expected value.
    protected void initColumnSizes(JTable table) {
        // The cast limits this to tables backed by a ReadsTableModel, and LONG_VALUES is indexed
        // by column, so it needs one sample for every column.
        ReadsTableModel model = (ReadsTableModel) table.getModel();
        Object[] longValues = ReadsTableModel.LONG_VALUES;
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        Component comp = null;

        for (int i = 0; i < model.getColumnCount(); i++) {
            int cellWidth = 0;
            TableColumn column = table.getColumnModel().getColumn(i);
            // The header renderer is called with a null table and row 0 only to measure the
            // header's preferred width.
            comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
            int headerWidth = comp.getPreferredSize().width;
            comp = table.getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(table,
                    longValues[i], false, false, 0, i);
            cellWidth = comp.getPreferredSize().width;
            // For example, a header 80 pixels wide over a sample value 140 pixels wide gives the
            // column a preferred width of 140.
            column.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
    }

    /**
     * @return the model
     */
    public ReadsTableModel getModel() {
        return this.readsTableModel;
    }
    
    /**
     * Moves the selection to the rows an insert or delete just affected; other event types, such
     * as updates, leave the selection unchanged.
     */
    public void tableChanged(TableModelEvent e) {
        int eventType = e.getType();
        final int firstRow = e.getFirstRow();
        final int lastRow = e.getLastRow();
        if (eventType == TableModelEvent.INSERT) {
            // Inserted rows replace any earlier selection, so newly added reads end up
            // highlighted.
            readsTable.clearSelection();
            readsTable.setRowSelectionInterval(firstRow, lastRow);
        } else if (eventType == TableModelEvent.DELETE) {
            // After a delete, the row now at the first deleted index is selected, clamped to the
            // last remaining row. For example, deleting rows 3 to 4 out of five rows leaves three
            // rows, so firstRow 3 is clamped to row 2.
            int _lastRow = firstRow;
            int numRows = readsTable.getModel().getRowCount();
            if (_lastRow >= numRows) {
                _lastRow = numRows - 1;
            }
            // When no rows remain, nothing is selected, because an interval on an empty table
            // would be out of range.
            if (numRows > 0) {
                readsTable.clearSelection();
                readsTable.setRowSelectionInterval(_lastRow, _lastRow);
            }
        }
    }
}
