/*
 * Backs a read-only Swing table of a project's references, using two parallel lists: the Reference
 * rows that are shown, and the ReferenceFacade each row came from, at the same index. The
 * constructor registers a listener on the project's References property. Each change is diffed
 * against the previous list, and rows are then deleted or added one at a time. Every add re-sorts
 * both lists together and fires a full data change, while a delete fires a single-row event. The
 * same rows can also be written out as spaced or delimited text.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.FirstsComparator;
import com.melsato.Pair;
import com.melsato.Utilities;
import com.melsato.analysis.FileFormat;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.ReferenceFacade;
import com.melsato.collections.ListUtils;
import com.melsato.collections.ListUtilsImpl;
import com.melsato.ui.UIUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReferencesTableModel extends AbstractTableModel {

    private final Log log = LogFactory.getLog(getClass());

    /**
     * Displayed rows; they must stay index-aligned with referenceFacadeList, because lookups by
     * facade return an index into this list.
     */
    private List<Reference> refList = new ArrayList<Reference>();

    /**
     * deleteRow finds rows here with indexOf, so it relies on ReferenceFacade equality and removes
     * only the first match.
     */
    private List<ReferenceFacade> referenceFacadeList = new ArrayList(); // index corresponds to refList

    /**
     * Column positions used by getValueAt and getColumnName; they follow the order of COL_NAMES.
     */
    static final int COL_NAME_INDEX = 0;
    static final int COL_PATH_INDEX = 1;
    static final int COL_NUM_READS_INDEX = 2;
    static final int COL_NUM_BASES_INDEX = 3;

    /**
     * Plain-text headers for exported output; the array length sets the column count, while
     * on-screen headers come from getColumnName.
     */
    private static final String[] COL_NAMES  = { "Name", "Path", "# Reads", "# Bases"};

    /**
     * PreferredWidth
     */
    public static final Object[] LONG_VALUES = {
        "NeurosporaCrassa.fna",
        "/home/jdoe/data/genomes/microbial",
        "100,000,000",
        "15,000,000,000,000"
    };

    /**
     * Supplies the project bean, the result file and the reference metadata lookups.
     */
    private final ProjectReferencesView projectReferencesView;

    public ReferencesTableModel(ProjectReferencesView projectReferencesView) {
        this.projectReferencesView = projectReferencesView;
        // The constructor itself adds no rows; rows come only from later property changes or from
        // direct addRow calls.
        addProjectListeners();
    }
    /**
     * addProjectListeners
     */
    private void addProjectListeners() {
        final Project project = projectReferencesView.getProjectPM().getBean();

        // Listen for references property changes and add and delete reference rows accordingly.
        project.addPropertyChangeListener(
            Utilities.beanName(Property.References),
            new PropertyChangeListener() {
                @SuppressWarnings("unchecked")
                public void propertyChange(PropertyChangeEvent evt) {
                    // Both event values are cast to facade lists; the diff below compares them
                    // with equals, not identity.
                    List<ReferenceFacade> oldReferences = (List<ReferenceFacade>)evt.getOldValue();
                    List<ReferenceFacade> newReferences = (List<ReferenceFacade>)evt.getNewValue();

                    // Work out which references were removed and which were added
                    List<ReferenceFacade> referencesRemoved = new ArrayList<ReferenceFacade>(oldReferences);
                    List<ReferenceFacade> referencesAdded = new ArrayList<ReferenceFacade>(newReferences);
                    // Set difference by equality: old [A, B] and new [B, C] leave removed [A] and
                    // added [C], so B's row is untouched. removeAll drops every equal copy, so a
                    // facade already in the old list is not added again even if it now appears
                    // twice.
                    referencesRemoved.removeAll(newReferences);
                    referencesAdded.removeAll(oldReferences);

                    // Deletions run before additions, and each call fires its own table event.
                    for(ReferenceFacade remove: referencesRemoved) {
                        deleteRow(remove);
                    }
                    for(ReferenceFacade add: referencesAdded) {
                        addRow(add);
                    }

                }
            }
        );
    }

    /**
     * sortLists
     */
    private void sortLists() {
        ListUtils listUtils = new ListUtilsImpl();
        // Pairs each facade with its row so that one sort reorders both lists and keeps their
        // indices aligned.
        List<Pair<ReferenceFacade, Reference>> zipped = listUtils.zip(referenceFacadeList, refList);
        // The order comes from ReferenceFacadeComparator applied through FirstsComparator; it is
        // not driven by the Reference values.
        Comparator<Pair<ReferenceFacade, Reference>> comparator = new FirstsComparator(new ReferenceFacadeComparator());
        Collections.sort(zipped, comparator);
        Pair<List<ReferenceFacade>, List<Reference>> unzipped = listUtils.unzip(zipped);
        // Both fields are replaced with the unzipped lists instead of being sorted in place.
        this.referenceFacadeList = unzipped.getFirst();
        this.refList = unzipped.getSecond();
    }

    public void addRow(ReferenceFacade refFacade) {
        Reference ref = new Reference();
        ref.setName(refFacade.getName());
        ref.setPath(refFacade.getPath());
        // Metadata is fetched only when the project's result file exists; otherwise the row keeps
        // just its name and path.
        if (projectReferencesView.getResultFile().exists())
            projectReferencesView.getReferenceMetadata(ref);

        refList.add(ref);
        referenceFacadeList.add(refFacade);
        // Appending and then sorting can move the new row to any position, so a full table change
        // is fired instead of a row-insert event.
        sortLists();
        fireTableDataChanged();
    }

    public Reference getRow(int row) {
        return refList.get(row);
    }

    public ReferenceFacade getRefDataFacadeAtRow(int row) {
        return this.referenceFacadeList.get(row);
    }

    /**
     * Only the display row changes; the facade at that index stays the same, and no re-sort
     * happens, so the row order is not rechecked.
     */
    public void replaceRow(int row, Reference ref) {
        // Replace the row.
        refList.set(row, ref);
        fireTableRowsUpdated(row, row);
    }

    public void deleteRow(ReferenceFacade refFacade) {
        int rowIndex = referenceFacadeList.indexOf(refFacade);

        // An unknown facade is logged and ignored, and the table is left unchanged.
        if (rowIndex == -1) {
            log.error("Couldn't find " + refFacade + " in current ReferencesTableModel during deleteRow request");
        } else {
            deleteRow(rowIndex);
        }
    }

    public void deleteRow(int rowIndex) {
        // Remove the row.
        refList.remove(rowIndex);
        // Both lists drop the same index so they stay aligned; the rows below it shift up by one.
        referenceFacadeList.remove(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);
    }


    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int aRow, int aColumn) {
        Reference reference = refList.get(aRow);

        switch(aColumn) {
            case COL_NAME_INDEX:      return reference.getName();
            case COL_PATH_INDEX:      return reference.getPath();
            case COL_NUM_READS_INDEX: return reference.getNumReads();
            case COL_NUM_BASES_INDEX: return reference.getNumBases();
            // Out-of-range columns yield a marker text; for example, column 5 gives "?5".
            default:                  return "?" + aColumn;
        }
    }

    public int getRowCount() {
        return refList.size();
    }

    public int getColumnCount() {
        return COL_NAMES.length;
    }

    public String getColumnName(int aColumn) {
        String columnLabel = "";

        // Each label contains <br> breaks, so the headers render as HTML on two or more lines; any
        // other column index yields an empty label.
        switch(aColumn) {
            case COL_NAME_INDEX:
                    columnLabel = "<br>Name<br>";
                    break;

            case COL_PATH_INDEX:
                    columnLabel = "<br>Path<br>";
                    break;

            case COL_NUM_READS_INDEX:
                    columnLabel = "Number<br>of Reads";
                    break;

            case COL_NUM_BASES_INDEX:
                    columnLabel = "Number<br>of Bases";
                    break;
        }

        return UIUtilities.toHTML(columnLabel);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell is read-only.
        return false;
    }

    /**
     * Plain-text column name used in exported output.
     * @param visCol
     * @return
     */
    public static String getRowHeaderColumnName(int visCol) {
        // Indexes COL_NAMES directly, so a visCol outside 0 to 3 throws.
        return COL_NAMES[visCol];
    }

    /**
     * writeText
     * @param pw
     * @param title
     */
    public void writeText(PrintWriter pw, String title) {
        // Check for empty table
        int numRowsToPrint = getRowCount();
        // An empty table prints a single line with no headings; for example, the title
        // "references" gives "No references in the project."
        if(numRowsToPrint == 0) {
            pw.print("No "+title+" in the project.");
            pw.println();
            return;
        }

        // Print the table name
        pw.println();
        pw.print("References");
        pw.println();

        // Create column headings
        // then print headings
        final String spaces = "  ";
        for(int c=0; c<getColumnCount(); c++) {
            // Each heading, including the last, is followed by two spaces, while data cells get
            // spaces only between columns.
            pw.print(getRowHeaderColumnName(c) + spaces);
        }
        pw.println();
        pw.println("----------------------------------------------------");

        // Iterate through the table printing data
        for(int row=0; row<getRowCount(); row++) {
            for(int col=0; col<getColumnCount(); col++) {
                // Every cell value is cast to String for printing.
                String column = (String)getValueAt(row, col);
                pw.print(column);
                if(col < getColumnCount()-1) pw.print(spaces);
            }
            pw.println();
        }
    }

    public void write(PrintWriter pw, String title, FileFormat format) {
        // The format only supplies the field delimiter; the layout is the one writeCommon
        // produces.
        String delimiter = format.getDelimiter();
        writeCommon(pw, title, delimiter);
    }

    /**
     * writeCommon
     * @param pw
     * @param title
     * @param delim
     */
    public void writeCommon(PrintWriter pw, String title, String delim) {
        // Check for empty table
        int numRowsToPrint = getRowCount();
        if(numRowsToPrint == 0) {
            pw.print("No "+title+" in the project.");
            pw.println();
            return;
        }

        // Print the table name
        pw.println();
        // Unlike writeText, the title line here is followed by a blank line.
        pw.println("References");
        pw.println();

        // Create column headings
        // then print headings
        for(int c=0; c<getColumnCount(); c++) {
            pw.print(getRowHeaderColumnName(c) + delim);
        }
        pw.println();
        pw.println("----------------------------------------------------");

        // Iterate through the table printing data
        for(int row=0; row<getRowCount(); row++) {
            for(int col=0; col<getColumnCount(); col++) {
                String column = (String)getValueAt(row, col);
                pw.print(column);
                if(col < getColumnCount()-1) pw.print(delim);
            }
            pw.println();
        }
    }
}
