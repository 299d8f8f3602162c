/*
 * Builds a panel that shows the project's all-genotypes data in a sortable table, with buttons to
 * flip its orientation, save it as text or save a PNG view. The constructor registers the actions,
 * and populate builds the table, the listener and the buttons; the action handlers use multiTable
 * and tableScrollPane, which exist only after populate. The rows, a list of string maps, are
 * loaded into one flip-table model through ProjectMultiplexHCGenotypesView.fillFlipTable. A
 * property-change listener on the project refills that same model whenever the genotypes change.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.NumericalStringComparator;
import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.util.SaveDialogPath;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.analysis.gui.util.SaveImageDialog;
import com.melsato.assembly.TableAction;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.view.Utilities;
import com.melsato.assembly.view.WritableJTable;
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.table.FlipOrientation;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectMultiplexAllGenotypesView extends RocheBuilder {

    private final Log log = LogFactory.getLog(getClass());
    /**
     * Column 2 holds the buttons at rows 2, 4 and 6 (flip, PNG, text), and column 4, the growing
     * one, holds the table across rows 2 to 7.
     */
    private static final String[] LAYOUT =
            {"(B/2)RU, (B*4)RU, (B/2)RU, fill:default:grow",
                    "(B/2)RU, (B*4)RU, (B/2)RU, (B*4)RU, (B/2)RU, pref, fill:default:grow"};
    protected final Project project;
    private final ActionInfoMap actions = new ActionInfoMap(20);
    private JTable multiTable;
    /**
     * One model serves the view for its whole life; refills and flips change it in place, so the
     * table and its sorter keep pointing at the same model.
     */
    private final FlipTableModel allGenTM = new FlipTableModel();
    private JScrollPane tableScrollPane;

    public ProjectMultiplexAllGenotypesView(PresentationModel<Project> projectPM) {
        project = projectPM.getBean();
        initActions();
    }

    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    @Override
    public PanelBuilder populate(final PanelBuilder panelBuilder, final CellConstraints constraints)
            throws BuilderException {

        // This list is used only for logging; the fill below reads the genotypes from the project
        // again.
        List<Map<String, String>> allgList = project.getMultiplexAllGenotypes();
        log.info("AllGenotypes size:" + allgList.size());

        if (allgList.isEmpty()) {
            log.debug("All Variants no data");
        }

        ProjectMultiplexHCGenotypesView.fillFlipTable(allGenTM,project.getMultiplexAllGenotypes());

        //set onscreen
        multiTable = Utilities.createSortableTable(allGenTM);
        multiTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Column-row orientation is applied only when there is data, so an empty table keeps the
        // model's current orientation.
        if (allGenTM.getRowCount() > 0) {
            allGenTM.setOrientation(FlipOrientation.ColumnRow);
        }
        // This cast assumes the sortable table's sorter is a TableRowSorter. The column 0
        // comparator is set again after every refill and every flip.
        TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) multiTable.getRowSorter();
        sorter.setComparator(0, new NumericalStringComparator());

        adjColumns();

        // A listener is added each time populate runs. On every change it switches to row-column
        // before refilling and back to column-row afterwards, then reapplies the comparator and
        // the column widths.
        project.addPropertyChangeListener(com.melsato.Utilities.beanName(Property.MultiplexAllGenotypes), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                log.info("ALLG pc:" + evt);
                allGenTM.setOrientation(FlipOrientation.RowColumn);
                ProjectMultiplexHCGenotypesView.fillFlipTable(allGenTM,project.getMultiplexAllGenotypes());
                allGenTM.setOrientation(FlipOrientation.ColumnRow);
                ((TableRowSorter<TableModel>) multiTable.getRowSorter()).setComparator(0, new NumericalStringComparator());
                adjColumns();
                multiTable.setRowSelectionAllowed(true);
            }
        });

        // The same scroll pane is the parent of the save dialogs and the area saved as PNG.
        tableScrollPane = new JScrollPane(multiTable);

        Action tsvAction = actions.get(TableAction.OutputText);
        JButton outputTSV = new JButton(tsvAction);

        Action pngAction = actions.get(TableAction.OutputPNG);
        JButton outputPNG = new JButton(pngAction);

        panelBuilder.add(outputTSV, constraints.xy(2, 6));
        panelBuilder.add(outputPNG, constraints.xy(2, 4));

        panelBuilder.add(tableScrollPane, constraints.xywh(4, 2, 1, 6));

        JButton flip = new JButton(actions.get(TableAction.Flip));
        panelBuilder.add(flip, constraints.xy(2, 2));

        return panelBuilder;
    }

    /**
     * With fewer than 10 columns the table stretches to fill its width. Otherwise the widths are
     * fixed: the first column is 150, the others 75 in column-row orientation or 150 in
     * row-column, and each minimum width is 10 less (65 or 140).
     */
    private void adjColumns() {
        if (multiTable.getColumnCount() < 10) {
            //fill screen width
            multiTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            multiTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            int preferredWidth = 150;
            if (allGenTM.getOrientation() == FlipOrientation.ColumnRow) {
                preferredWidth = 75;
            }
            int columnCount = multiTable.getColumnModel().getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                int columnWidth = preferredWidth;
                if (i < 1) {
                    columnWidth = 150;
                }

                multiTable.getColumnModel().getColumn(i).setPreferredWidth(columnWidth);
                multiTable.getColumnModel().getColumn(i).setMinWidth(columnWidth - 10);
            }
        }
    }

    private void initActions() {

        // These values are captured once, at construction, so later changes to the project's path
        // or name are not seen by the text export.
        final String projectPath = project.getProjectFullPath();
        final String applicationInfo = project.getApplicationInfo();
        final String projectName = project.getProjectName();

        actions.put(new ActionPerformer(TableAction.OutputText) {

            @Override
            public void actionPerformed(final ActionEvent event) {
                String prompt = "Save table as";
                String title = "All Variants";

                FileFilterPluginRegistry pluginRegistry = SaveDialog.createDefaultTextFileFilterPluginRegistry();
                final SaveDialog saveDialog =
                        new SaveDialog(tableScrollPane, pluginRegistry,
                                prompt, projectName+"_AllVariants", new WritableJTable(multiTable));
                saveDialog.createDefaultHeader(title, applicationInfo, projectPath, true);
                saveDialog.showDialog();
            }
        });

        actions.put(new ActionPerformer(TableAction.OutputPNG) {

            @Override
            public void actionPerformed(final ActionEvent event) {
                // The PNG dialog starts from the last saved location, and the path it reports is
                // stored back on the project for the next export.
                String savedPath = project.getPNGFileLocation();
                List<SaveFileFilter> filters = Arrays.asList(new SaveFileFilter[]{SaveImageDialog.PNG_FILE_FILTER});
                String prompt = "Save table view as PNG";

                SaveDialogPath pngDialog = new SaveImageDialog(tableScrollPane, prompt, projectName+"_AllVar", savedPath, filters, tableScrollPane);
                savedPath = pngDialog.getSavedPath();
                project.setPNGFileLocation(savedPath);
            }

        });

        //used for Flip
        actions.put(new ActionPerformer(TableAction.Flip) {

            @Override
            public void actionPerformed(final ActionEvent event) {
                // After flipping, the comparator and widths are reapplied; rows can be selected
                // only in row-column orientation, and columns only in column-row orientation.
                allGenTM.setOrientation(allGenTM.getOrientation().flip());
                TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) multiTable.getRowSorter();
                sorter.setComparator(0, new NumericalStringComparator());
                adjColumns();
                if (allGenTM.getOrientation() == FlipOrientation.RowColumn) {
                    multiTable.setRowSelectionAllowed(true);
                    multiTable.setColumnSelectionAllowed(false);
                } else {
                    //reset highlighting
                    multiTable.setRowSelectionAllowed(false);
                    multiTable.setColumnSelectionAllowed(true);
                }
            }

        });

    }

    /**
     * Returns null until populate has run.
     */
    public JTable getTable() {
        return this.multiTable;
    }
}
