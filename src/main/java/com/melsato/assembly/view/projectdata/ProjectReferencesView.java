/*
 * Shows a project's reference sequence files in a Swing table, lets the user add FASTA files
 * through a file chooser and remove the selected rows, and fills in per-reference read and base
 * counts from the parsed result file. The constructor registers the add and remove actions.
 * createProjectDataList creates the table and its model, ties the remove action to the selection
 * and loads the current references. Adding goes through the static addData, which marks files
 * already in the project, stops at a missing file and skips duplicates by canonical path. After
 * each completed run, rows are matched by path to the file nodes under referenceSequenceData and
 * replaced with updated counts.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.Utilities;
import com.melsato.analysis.gui.util.SaveTextDialog;
import com.melsato.assembly.ProjectAction;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.ReferenceFacade;
import com.melsato.assembly.service.FileToService;
import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.view.projectdata.parser.Node;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.JWrappedOptionPane;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectReferencesView extends ProjectDataView implements IProjectDataView {

    private final Log log = LogFactory.getLog(getClass());

    /**
     * Both fields are created in createProjectDataList and stay null until then; build,
     * getNumReferences, getModel and removeData all rely on that method having run.
     */
    private ReferencesTableModel referencesTableModel;
    private JTable referencesTable;

    public ProjectReferencesView(ProjectPresentationModel projectPM, IResultFile resultFile) {
        super(projectPM, resultFile);
        initActions();
    }

    public Component build() throws BuilderException {
        Component comp = super.build();
        // referencesTable is assigned only in createProjectDataList, so that method must already
        // have run here, or a null table is registered under References.
        annotations.put(Property.References, referencesTable);
        annotations.initialize();
        return comp;
    }

    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    protected void initActions() {
        // Both performers resolve the owning frame from the event so their dialogs are parented to
        // it; the counts the handlers return are discarded.
        actions.put(new ActionPerformer(ProjectAction.AddReferences) {
            public void actionPerformed(ActionEvent event) {
                addData(UIUtilities.getFrame(event));
            }
        });

        actions.put(new ActionPerformer(ProjectAction.RemoveReferences) {
            public void actionPerformed(ActionEvent event) {
                removeData(UIUtilities.getFrame(event));
            }
        });
    }

    public Action getAddAction() {
        return actions.get(ProjectAction.AddReferences);
    }

    public Action getRemoveAction() {
        return actions.get(ProjectAction.RemoveReferences);
    }

    protected Component createProjectDataList() {
        referencesTableModel = new ReferencesTableModel(this);
        referencesTable = new JTable(referencesTableModel);

        final ListSelectionModel selectionModel = referencesTable.getSelectionModel();
        // Only the last event of a selection gesture is handled, and removal is enabled while any
        // row is selected.
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    ((ActionPerformer) actions.get(ProjectAction.RemoveReferences)).setEnabled(!selectionModel
                            .isSelectionEmpty());
                }
            }
        });
        // The listener fires only on changes, so removal starts disabled to match the empty
        // initial selection.
        if (selectionModel.isSelectionEmpty()) {
            Action removeReferencesAction = actions.get(ProjectAction.RemoveReferences);
            removeReferencesAction.setEnabled(false);
        }
        
        // Each RunComplete event refreshes the read and base counts of the rows already in the
        // table.
        project.addPropertyChangeListener(Utilities.beanName(Property.RunComplete), new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateReferencesMetadata();
            }
        });
        Dimension tableSize = new Dimension(1200, 200);
        referencesTable.setMinimumSize(tableSize);

        // Columns keep the widths from initColumnSizes instead of shrinking to the viewport, and
        // the scroll pane shows a horizontal bar when they are wider.
        referencesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        initColumnSizes(referencesTable);

        referencesTable.setDefaultRenderer(Object.class, new ReferencesTableCellRenderer());

        // Column widths come from the model's sample values, not from these rows; references
        // marked for removal are left out.
        for (ReferenceFacade refFacade : project.getReferencesLessRemovals()) {
            referencesTableModel.addRow(refFacade);
        }

        JComponent refScrollPane = new JScrollPane(referencesTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        refScrollPane.setBackground(RocheColor01_BrightGray);
        refScrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        return refScrollPane;
    }

    public int getNumReferences() {
        return referencesTableModel.getRowCount();
    }

    /**
     * @return the model
     */
    public ReferencesTableModel getModel() {
        return this.referencesTableModel;
    }
    
    /**
     * Does nothing in multiplex mode. Otherwise it parses the result file again if the file exists
     * and, when reference data is present, looks up each row and writes it back with replaceRow so
     * the table shows the new counts.
     */
    private void updateReferencesMetadata() {
        if (project.isMultiplexMode()) {
            return;
        }

        if (resultFile.exists()) {
            resultFile.parse(true);
        }

        boolean refMetadataAvailable = checkProjectRefType();

        if (refMetadataAvailable) {
            int numRefs = referencesTableModel.getRowCount();
            for (int i = 0; i < numRefs; i++) {
                Reference reference = referencesTableModel.getRow(i);
                getReferenceMetadata(reference);

                referencesTableModel.replaceRow(i, reference);
            }
        }
    }

    /**
     * Returns true when the parsed result file has at least one file node under
     * referenceSequenceData; a missing file or no such node is logged as an error and returns
     * false.
     */
    private boolean checkProjectRefType() {
        if (!resultFile.exists()) {
            log.error("The current project does not have a 454NewblerMetrics.txt file");
            return false;
        }

        // The names form a path from the metrics file's root, through referenceSequenceData, down
        // to its file entries.
        List<String> nodeNames = new ArrayList<String>(10);
        nodeNames.add("454NewblerMetrics.txt");
        nodeNames.add("referenceSequenceData");
        nodeNames.add("file");

        List<Node> nodes = resultFile.getNodes(nodeNames);

        boolean typeIsCorrect = false;

        if (!nodes.isEmpty()) {
            typeIsCorrect = true;
        }

        if (!typeIsCorrect) {
            log.error("The current project's 454NewblerMetrics.txt file does not contain a referenceSequenceData node.");
        }

        return typeIsCorrect;
    }
    
    /**
     * Sets the processed flag and the read and base counts on reference from the file node whose
     * path equals the reference's path followed directly by its name. For example, path
     * "/data/refs/" and name "chr1.fa" are matched against "/data/refs/chr1.fa", so a path without
     * a trailing separator matches nothing. If no node matches, both counts become 0 and the
     * processed flag keeps its earlier value.
     */
    public void getReferenceMetadata(Reference reference) {
        // Path of the reference file as recorded in the metrics file
        String readPath = reference.getPath() + reference.getName();

        List<String> nodeNames = new ArrayList<String>(3);
        nodeNames.add("454NewblerMetrics.txt");
        nodeNames.add("referenceSequenceData");
        nodeNames.add("file");

        List<Node> nodes = resultFile.getNodes(nodeNames);

        String numReadsStr = null;
        String numBasesStr = null;

        for (Node node : nodes) {
            if (node.hasValueName("path")) {
                Map<String, List<List<String>>> values = node.getValues();
                int numVals = values.size();

                // readValues starts false for each node, so only a node whose own path matches
                // supplies counts. The break ends the scan of that node, but later matching nodes
                // in the outer loop overwrite the strings.
                boolean readValues = false;
                for (int j = 0; j < numVals; j++) {
                    if (node.hasValueName("path")) {
                        List<List<String>> vals = node.getValues("path");
                        String nPath = vals.get(0).get(0);

                        if (nPath.contentEquals(readPath)) {
                            readValues = true;
                        }
                    }

                    if (readValues) {
                        reference.setProcessed(true);

                        if (node.hasValueName("numberOfReads")) {
                            List<List<String>> vals = node.getValues("numberOfReads");
                            numReadsStr = vals.get(0).get(0);
                        }

                        if (node.hasValueName("numberOfBases")) {
                            List<List<String>> vals = node.getValues("numberOfBases");
                            numBasesStr = vals.get(0).get(0);
                        }

                        break;
                    }
                }
            }
        }

        // Counts missing from the matched node default to 0. A value that is not a decimal integer
        // makes parseInt or parseLong throw NumberFormatException before either setter runs.
        int numReads = 0;
        if (numReadsStr != null) {
            numReads = Integer.parseInt(numReadsStr);
        }

        long numBases = 0L;
        if (numBasesStr != null) {
            numBases = Long.parseLong(numBasesStr);
        }

        reference.setNumReads(numReads);
        reference.setNumBases(numBases);
    }

    /**
     * Delegates to the static form with this view's project; the static form needs no view
     * instance.
     */
    private int addData(Frame frame) {
        return addData(project, frame);
    }

    public static int addData(Project project, Frame frame) {
        File readDataLoc = new File(project.getReferenceDataLocation());

        // This global Swing setting disables the chooser's folder-creation control and stays in
        // effect for every file chooser created afterwards.
        UIManager.put("FileChooser.readOnly", Boolean.valueOf(true));

        JFileChooser chooser = new IconFileChooserHack(readDataLoc);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        {
            String title = RESOURCES.getString("mapping.reference.file.dialog.title");
            chooser.setDialogTitle(title);
        }
        chooser.setMultiSelectionEnabled(true);
        // Marks files the project already references. It compares absolute files against either
        // the service path or the local file of each reference not marked for removal. Matches get
        // an HTML name in the deselected colour and FILE_OLD_ICON.
        class RefFileView extends FileView {
            public String getName(File file) {
                String name = file.getName();
                if (file.isDirectory()) {
                    return name;
                }
                String nn = UIUtilities.toHTML("<span style=\"color:" + DESELECT_FG + "\">" + name + "</span>");
                List<ReferenceFacade> refList = project.getReferencesLessRemovals();
                for (ReferenceFacade ref : refList) {
                    File reff = ref.isFromService() ? ref.getFromService().getPath() : ref.getToService().getFile();
                    if (reff.getAbsoluteFile().equals(file.getAbsoluteFile())) {
                        return nn;
                    }
                }
                return name;
            }

            public Icon getIcon(File file) {
                if (file == null) {
                    return null;
                }
                Icon delegateIcon = super.getIcon(file);
                if (file.isDirectory()) {
                    return delegateIcon;
                }
                List<ReferenceFacade> refList = project.getReferencesLessRemovals();
                for (ReferenceFacade ref : refList) {
                    File reff = ref.isFromService() ? ref.getFromService().getPath() : ref.getToService().getFile();
                    if (reff.getAbsoluteFile().equals(file.getAbsoluteFile())) {
                        return FILE_OLD_ICON;
                    }
                }
                // Other files whose names end in sff, in any letter case, get the new-read icon,
                // and all remaining files keep the default icon.
                if (file.getName().toLowerCase().endsWith("sff")) {
                    return READFILE_NEW_ICON;
                }
                return delegateIcon;
            }
        }

        FileView jfv = new RefFileView();
        chooser.setFileView(jfv);

        // The FASTA filter is both added and selected, so the chooser opens listing FASTA files.
        FileFilter ff = SaveTextDialog.FASTA_FILE_FILTER;
        chooser.addChoosableFileFilter(ff);
        chooser.setFileFilter(ff);

        String confirmLabel = RESOURCES.getString("mapping.reference.file.dialog.confirm");
        int choice = chooser.showDialog(frame, confirmLabel);
        // The approved files are checked and added in selection order, and the method returns the
        // project's reference count afterwards.
        if (choice == JFileChooser.APPROVE_OPTION) {
            // The existing references are fetched once, before the loop, and every selected file
            // is checked for duplicates against this list.
            List<ReferenceFacade> references = project.getReferences();
            File[] selectedFiles = chooser.getSelectedFiles();
            for (File file : selectedFiles) {

                // A missing file shows an error and returns at once, so the files selected after
                // it are not processed, while those before it have already been added.
                if (!file.exists()) {
                    int lineLength = 80;

                    JOptionPane wrappedQuestion = new JWrappedOptionPane(lineLength);
                    StringBuilder sb = new StringBuilder(512);
                    sb.append("The reference file you entered:\n");
                    sb.append(file.getAbsolutePath());
                    sb.append("\n does not exist.");

                    String message = sb.toString();

                    wrappedQuestion.setMessage(message);
                    wrappedQuestion.setMessageType(JOptionPane.ERROR_MESSAGE);

                    JDialog dialog = wrappedQuestion.createDialog(frame, RESOURCES.getString("invalid.reference.file"));

                    dialog.setVisible(true);

                    return project.getReferences().size();
                }

                // Comparing canonical paths catches different spellings of the same file; if the
                // canonical path cannot be determined, plain File equality is used instead.
                String canonicalFilePath;
                try {
                    canonicalFilePath = file.getCanonicalPath();
                } catch (IOException e) {
                    canonicalFilePath = null;
                }

                // Storing the parent directory makes the next chooser open where the last file was
                // picked.
                project.setReferenceDataLocation(file.getParent());
                boolean addFile = true;
                for (ReferenceFacade refFacade : references) {
                    File refFile = refFacade.getLocation();
                    try {
                        // Without a canonical path, every equal reference shows the dialog. With
                        // one, the first canonical match shows it and ends the scan. An
                        // IOException while resolving an existing reference's path also falls back
                        // to File equality.
                        if (canonicalFilePath == null) {
                            if (refFile.equals(file)) {
                                addFile = showDuplicateFileDialog(file.getPath(), frame);
                            }
                        } else {
                            if (refFacade.getLocation().getCanonicalPath().equals(canonicalFilePath)) {
                                addFile = showDuplicateFileDialog(file.getPath(), frame);
                                break;
                            } else {
                                continue;
                            }
                        }
                    } catch (IOException e) {
                        if (refFile.equals(file)) {
                            addFile = showDuplicateFileDialog(file.getPath(), frame);
                        } else {
                            continue;
                        }
                    }
                }

                // addFile becomes false only after a duplicate dialog, because
                // showDuplicateFileDialog always returns false.
                if (addFile) {
                    ReferenceFacade refFacade = new ReferenceFacade(new FileToService(file));
                    project.addReference(refFacade);
                }
            }
        }

        return project.getReferences().size();
    }

    /**
     * Reports the duplicate and returns false so the caller skips the file. Both callers pass
     * file.getPath(), which need not be canonical despite the parameter name.
     */
    private static boolean showDuplicateFileDialog(String canonicalFilePath, Frame frame) {
        JOptionPane.showMessageDialog(frame, new StringBuilder().append("The reference file '")
                .append(canonicalFilePath).append("'\n").append("already exists in the project and will be skipped.")
                .toString(), "Duplicate Reference File", JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Removes the selected references through the project bean rather than through the table
     * model. With no selection it shows a warning and returns 0; otherwise it returns the table's
     * row count after the call.
     */
    private int removeData(Frame frame) {
        int selectedRows[] = referencesTable.getSelectedRows();

        if (selectedRows.length == 0) {
            JOptionPane.showMessageDialog(frame,
                    "You must select one or more rows of the table in order to delete references.",
                    "No Rows Selected Warning", JOptionPane.WARNING_MESSAGE);

            return 0;
        } else {
            Collection<ReferenceFacade> refDataFacadesToDelete = new ArrayList<ReferenceFacade>(selectedRows.length);
            // The selected row indexes are passed to the model without conversion, so they are
            // used as model row numbers.
            for (int row : selectedRows) {
                refDataFacadesToDelete.add(referencesTableModel.getRefDataFacadeAtRow(row));
            }

            projectPM.getBean().removeReferences(refDataFacadesToDelete);

            return referencesTableModel.getRowCount();
        }
    }

    // Sizes each column to fit both its header and its longest expected value.
    private static void initColumnSizes(JTable table) {
        TableModel model = table.getModel();

        Object[] longValues = ReferencesTableModel.LONG_VALUES;

        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        Component comp = null;

        for (int i = 0; i < model.getColumnCount(); i++) {
            int cellWidth = 0;
            TableColumn column = table.getColumnModel().getColumn(i);
            comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
            int headerWidth = comp.getPreferredSize().width;
            comp = table.getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(table,
                    longValues[i], false, false, 0, i);
            cellWidth = comp.getPreferredSize().width;
            column.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
    }
}
