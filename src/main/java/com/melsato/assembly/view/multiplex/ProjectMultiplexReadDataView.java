/*
 * Builds a panel holding a sortable table of read metrics for every completed sample of this
 * project's sub-projects, plus buttons that export the table as text or PNG. populate first calls
 * processSampleReadData, which refills sampleRD by calling getReadMetadata for each sample.
 * getReadMetadata parses each sample sub-project's 454NewblerMetrics.txt. The same map is handed
 * to SamplesReadsTableModel. A RunComplete listener repeats the refill and refreshes that model.
 * The export actions are built in the constructor but read multiTable and tableScrollPane, which
 * exist only once populate has run.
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
import com.melsato.assembly.model.ReadDataFacade;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.util.ResultFile;
import com.melsato.assembly.view.Utilities;
import com.melsato.assembly.view.WritableJTable;
import com.melsato.assembly.view.projectdata.ReadData;
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Show table of read data processed by this project and its sub-projects.
 */
public class ProjectMultiplexReadDataView extends RocheBuilder {

    /**
     * Logger keyed to the runtime class, used for progress, timing and missing-file messages.
     */
    private final Log log = LogFactory.getLog(this.getClass());

    /**
     * The first string gives four columns and the second five rows. populate's xywh(4, 2, 1, 4)
     * needs column 4 and rows 2 to 5, which only this order supplies. Column 2 and rows 2 and 4
     * hold the buttons, and the growing column 4 holds the table.
     */
    private static final String[] LAYOUT = {
            "(B/2)RU, (B*4)RU, (B/2)RU, fill:default:grow",
            "(B/2)RU, (B*4)RU, (B/2)RU, (B*4)RU, fill:default:grow"
    };

    /**
     * Bean of the presentation model given to the constructor; it supplies samples, sub-projects,
     * export paths and RunComplete events.
     */
    protected final Project project;

    /**
     * Export actions keyed by TableAction, filled once by initActions and looked up when the
     * buttons are made.
     */
    private final ActionInfoMap actions = new ActionInfoMap(20);

    /**
     * Completed samples mapped to their parsed read data; samples that are not completed have no
     * entry. It is cleared and refilled in place, never replaced.
     */
    private final Map<Sample, List<ReadData>> sampleRD = new HashMap<Sample, List<ReadData>>();

    /** Read data of all samples in one table */
    private JTable multiTable;
    /**
     * Model over sampleRD, created in populate and refreshed by the RunComplete listener.
     */
    private SamplesReadsTableModel srTM;
    /**
     * Parent and image source for both export dialogs, so exporting before populate has no
     * component to use.
     */
    private JScrollPane tableScrollPane;


    /**
     * Only the project bean is kept; the model itself is not stored.
     */
    public ProjectMultiplexReadDataView(final PresentationModel<Project> projectPM) {
        super();
        project = projectPM.getBean();
        // Actions must exist before populate asks for them by key.
        initActions();
    }

    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    /**
     * Populate PanelBuilder with Table and buttons.
     * <p/>
     * {@inheritDoc}
     */
    public PanelBuilder populate(
            final PanelBuilder panelBuilder,
            final CellConstraints constraints) throws BuilderException {

        // sampleRD must be filled before the model is built over it, or the first view would be
        // empty.
        processSampleReadData();
        srTM = new SamplesReadsTableModel(sampleRD, project);
        multiTable = Utilities.createSortableTable(srTM);
        // Column widths can only be set once the table and its column model exist.
        adjustColumns();

        // The cast relies on createSortableTable installing a TableRowSorter.
        TableRowSorter<TableModel> rs = (TableRowSorter<TableModel>) multiTable.getRowSorter();

        NumericalStringComparator nsc = new NumericalStringComparator();
        // Only the first column gets NumericalStringComparator; the other columns keep the
        // sorter's default ordering.
        rs.setComparator(0, nsc);

        // listener to detect RunComplete property
        project.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // The event name is mapped to a Property constant so that all other property
                // changes fall through untouched.
                Property property = com.melsato.Utilities.getProperty(Property.class,
                        evt.getPropertyName());
                if (property == Property.RunComplete) {
                    log.info("property:" + property);
                    // The refill happens before refresh, so the model sees the new map contents
                    // when it redraws.
                    processSampleReadData();
                    srTM.refresh();
                }
            }
        });

        tableScrollPane = new JScrollPane(multiTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());

        // The same Action objects held in the map back the buttons, so any enabling done on them
        // shows on the buttons.
        Action tsvAction = actions.get(TableAction.OutputText);
        JButton outputTSV = new JButton(tsvAction);
        Action pngAction = actions.get(TableAction.OutputPNG);
        JButton outputPNG = new JButton(pngAction);

        // row 1 buttons
        panelBuilder.add(outputTSV, constraints.xy(2, 4));

        // PNG export sits in row 2 above text export in row 4, even though the text button is
        // added first.
        panelBuilder.add(outputPNG, constraints.xy(2, 2));
        // The table spans rows 2 to 5 of the growing column, beside both buttons.
        panelBuilder.add(tableScrollPane, constraints.xywh(4, 2, 1, 4));

        return panelBuilder;
    }

    /**
     * The first five columns (indexes 0 to 4) get a preferred width of 100 and a minimum of 90;
     * every later column gets 70 and a minimum of 60.
     */
    private void adjustColumns() {
        int cc = multiTable.getColumnModel().getColumnCount();
        for (int i = 0; i < cc; i++) {
            int pw = 70;
            if (i <= 4) {
                pw = 100;
            }
            multiTable.getColumnModel().getColumn(i).setPreferredWidth(pw);
            multiTable.getColumnModel().getColumn(i).setMinWidth(pw - 10);
        }
    }

    /**
     * Initialise actions.
     */
    private void initActions() {
        // Path, application info and name are read once here, so the export defaults keep the
        // values the project had at construction.
        final String projectPath = project.getProjectFullPath();
        final String appInfo = project.getApplicationInfo();
        final String projectName = project.getProjectName();

        // Text export writes multiTable through WritableJTable with a header of title, application
        // info and project path. The default file name is the project name plus
        // "_MultiplexReadData".
        actions.put(new ActionPerformer(TableAction.OutputText) {
            public void actionPerformed(final ActionEvent event) {

                String prompt = "Save table as";
                String title = "Multiplex read data";

                FileFilterPluginRegistry pluginRegistry = SaveDialog.createDefaultTextFileFilterPluginRegistry();
                SaveDialog sd = new SaveDialog(tableScrollPane, pluginRegistry, prompt,
                        projectName + "_MultiplexReadData", new WritableJTable(multiTable));
                sd.createDefaultHeader(title, appInfo, projectPath, true);
                sd.showDialog();
            }
        });
        // PNG export starts from the last saved PNG location and stores the path the dialog
        // returns, so the next export opens there. tableScrollPane is both the dialog parent and
        // the component captured.
        actions.put(new ActionPerformer(TableAction.OutputPNG) {
            public void actionPerformed(final ActionEvent event) {
                String savedPath = project.getPNGFileLocation();
                List<SaveFileFilter> filters = Arrays.asList(
                        SaveImageDialog.PNG_FILE_FILTER);
                String prompt = "Save table view as PNG";
                SaveDialogPath sd = new SaveImageDialog(tableScrollPane, prompt,
                        projectName + "_MultiplexReadData", savedPath, filters, tableScrollPane);
                String savePath = sd.getSavedPath();
                project.setPNGFileLocation(savePath);
            }
        });

    }


    /**
     * Rebuilds sampleRD from scratch. A sample that is not Completed is logged as an error and
     * left out, so the table then shows no row set for it.
     */
    private void processSampleReadData() {
        log.info("processSampleReadData");
        sampleRD.clear();
        long t1 = System.currentTimeMillis();
        for (Sample s : project.getSubProjectsManager().getSamples()) {
            if (s.getState() == Sample.State.Completed) {
                List<ReadData> rdList = getReadMetadata(s);
                sampleRD.put(s, rdList);
            } else {
                log.error("sample:" + s.getName()
                        + " not complete - no metadata");
            }
        }
        // Timing is only computed and logged when debug logging is on. The count is of samples,
        // not reads.
        if (log.isDebugEnabled()) {
            long t2 = System.currentTimeMillis();
            log.debug("number of readdata:" + sampleRD.size()
                    + " ms:" + (t2 - t1));
        }
    }

    /**
     * Use ResultFile to read metadata for this run
     * <p/>
     * Context is sub-project that was run for this sample.
     *
     * @param s sample
     * @return list of read metadata - parsed from 454 newbler metrics file
     */
    private List<ReadData> getReadMetadata(final Sample s) {
        // Context is the sub-project that ran this sample; its read list drives the loop below.
        Project sp = project.getSubProjectsManager().getSampleProject(s, false);
        List<ReadDataFacade> rl = sp.getReadData();
        // Any project type other than Assembler counts as a mapper when the metrics are read.
        boolean mapper = true;
        if (sp.getProjectType() == ProjectType.Assembler) {
            mapper = false;
        }
        List<ReadData> result = new ArrayList<ReadData>(rl.size());
        // get the read data from 454 newbler metrics file
        for (ReadDataFacade rdf : rl) {
            long tr1 = System.currentTimeMillis();
            ReadData read = new ReadData(rdf);
            // The folder is "mapping" only for a Mapper project and "assembly" for every other
            // type. For example, a project path /p/s1 yields /p/s1/mapping/454NewblerMetrics.txt.
            String projType = "assembly";
            if (sp.getProjectType() == ProjectType.Mapper) {
                projType = "mapping";
            }
            String projectLocation = sp.getProjectFullPath();
            File newblerMetricsFile = new File(projectLocation, new File(projType, "454NewblerMetrics.txt").getPath());
            String newblerMetricsFilename = newblerMetricsFile.getAbsolutePath();
            // The file path depends only on the sub-project, so each read in the loop opens and
            // parses the same file again.
            ResultFile newblerMetricsResultFile = new ResultFile(newblerMetricsFilename);
            if (newblerMetricsResultFile.exists()) {
                long t1 = System.currentTimeMillis();
                newblerMetricsResultFile.parse();
                // GS reads are read with the SFF helper and all other read types with the FASTA
                // helper; both get the mapper flag.
                if (read.getReadType() == ReadType.GS) {
                    MultiplexProjectView.getSffReadMetaData(newblerMetricsResultFile, read, mapper);
                } else {
                    MultiplexProjectView.getFastaReadMetaData(newblerMetricsResultFile, read, mapper);
                }

                long t2 = System.currentTimeMillis();
                log.debug("add read:" + read.getName()
                        + " nbu:" + read.getNumBasesUsed() + " nfr:" + read.getNumFileReads());
                // A read is added only when the metrics file exists. With no file, every read is
                // logged and skipped, and the list comes back empty.
                result.add(read);
                long t3 = System.currentTimeMillis();
                log.debug(">>>>> parse and get time:" + (t3 - t1));
                log.debug(" parse time:" + (t2 - t1));
                log.debug(" get time:" + (t3 - t2));
            } else {
                log.error(s + " read file does not exist:" + newblerMetricsFile);
            }
            // Per-read loop time is logged only with debug on.
            if (log.isDebugEnabled()) {
                long tr2 = System.currentTimeMillis();
                log.debug("getReadMetadata s:" + s.getName() + " loop time:" + (tr2 - tr1));
            }
        }
        return result;
    }

}
