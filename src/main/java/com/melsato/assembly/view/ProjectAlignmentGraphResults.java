/*
 * Builds the alignment-graph results view: populate wraps the project's GraphModel in a layout
 * controller whose contig, scaffold and diff tables get right-click menus. If the scaffold view is
 * enabled, it also builds a scaffold controller and puts both views in tabs. Choosing a menu entry
 * updates the project presentation model and fires the ShowAlignmentResultsTab action. After the
 * views are wired, readGraphBg fills the same GraphModel on a worker thread and reports the
 * validity and finished state back on the Swing event thread. The scaffoldModel field links
 * populate to the scaffold popup action.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.AppAction;
import com.melsato.assembly.graph.GraphModel;
import com.melsato.assembly.graph.LayoutController;
import com.melsato.assembly.graph.LayoutModel;
import com.melsato.assembly.graph.LayoutView;
import com.melsato.assembly.graph.scaffold.ScaffoldController;
import com.melsato.assembly.graph.scaffold.ScaffoldModel;
import com.melsato.assembly.graph.scaffold.ScaffoldView;
import com.melsato.assembly.model.AlignmentPositionOfInterest;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.SequenceId;
import com.melsato.assembly.service.results.IAlignMeta;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Supplies a one-cell layout and fills that cell in populate with either the contig graph panel
 * alone or a tabbed pane.
 */
public class ProjectAlignmentGraphResults extends RocheBuilder {
    public ProjectAlignmentGraphResults(ProjectPresentationModel projectPM) {
        this.projectPM = projectPM;
    }

    /**
     * A single growing cell; populate places its content at (1,1) with vertical FILL, so the view
     * takes all available space.
     */
    private static final String[] LAYOUT = new String[]{
            "fill:default:grow",//1 column
            "fill:default:grow" //rows
    };
    private final ProjectPresentationModel projectPM;
    private final Log log = LogFactory.getLog(getClass());
    /**
     * Stays null unless Project.isScaffoldViewEnabled() is true in populate.
     * OpenScaffoldContigAlignmentAction dereferences it, but that action is only created by the
     * listener attached in the same enabled branch.
     */
    private ScaffoldModel scaffoldModel;

    /**
     * Gets the layout specs
     *
     * @return The array of strings.
     */
    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }


    /**
     * Configure the panel builder and add components.
     *
     * @param panelBuilder The panel builder.
     * @param constraints  The form layout constraints.
     * @return Builder for the alignment graph results
     */
    @Override
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {

        // This one GraphModel instance is handed to both LayoutModel and ScaffoldModel and is
        // later filled in place by readGraphBg, so the views exist before the data is read.
        GraphModel graph = projectPM.getBean().getGraphModel();

        // JPANEL
        JPanel gvJP = new JPanel();

        LayoutModel lmodel = new LayoutModel(graph);
        final int lincrement = 0;
        LayoutController controller = new LayoutController(lmodel, lincrement, gvJP, projectPM);
        LayoutView lv = controller.getLayoutView();

        final JTable contigTable = lv.getContigTable();
        // Each table keeps the contig name in a different column (0 here, 1 for the scaffold
        // table, 0 for the diff table); doMenu reads the name from that column.
        int contigCol = 0;
        addTableMouseHandler(contigTable, contigCol);

        final JTable scaffoldTable = lv.getScaffoldTable();
        int contigColS = 1;
        addTableMouseHandler(scaffoldTable, contigColS);


        final JTable diffTable = lv.getDiffTable();
        int contigColD = 0;
        addTableMouseHandler(diffTable, contigColD);

        // JPANEL
        JPanel svJP = new JPanel();
        if (Project.isScaffoldViewEnabled()) {
            scaffoldModel = new ScaffoldModel(graph);
            int sincrement = 0;
            ScaffoldController scontroller = new ScaffoldController(scaffoldModel, sincrement, svJP, projectPM);
            final ScaffoldView sv = scontroller.getView();

            final JTable scaffoldViewTable = sv.getScaffoldTable();
            scaffoldViewTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent me) {
                    // Equality with BUTTON3_MASK means only a plain right-click opens the menu; a
                    // right-click with Shift or Ctrl held carries extra mask bits and fails this
                    // test.
                    if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
                        int x = me.getX();
                        int y = me.getY();
                        Point clickPoint = new Point(x, y);
                        int row = scaffoldViewTable.rowAtPoint(clickPoint);
                        int selrow = scaffoldViewTable.getSelectedRow();
                        // rowAtPoint returns -1 below the last row, so the menu appears only when
                        // the click lands on the row that is already selected.
                        if (row >= 0 && row == selrow) {
                            // scaffold id is in column 0 of the scaffold table
                            int scaffoldIdCol = 0;
                            TableModel tableModel = scaffoldViewTable.getModel();
                            Object val = tableModel.getValueAt(row, scaffoldIdCol);
                            log.error("doMenu row:" + row + " value:" + val);

                            String rowLabel = "Show Alignment of contigs of scaffold " + val;
                            // The value is passed as text and later parsed with Integer.parseInt,
                            // so column 0 must hold an integer, e.g. "3", or the action throws
                            // NumberFormatException.
                            OpenScaffoldContigAlignmentAction a = new OpenScaffoldContigAlignmentAction(rowLabel, val.toString());
                            final JMenuItem menuItem = new JMenuItem(a);

                            JPopupMenu menu = new JPopupMenu();
                            menu.add(menuItem);
                            menu.show(scaffoldViewTable, x, y);
                        }
                    }
                }

            });
        }
        // Called after every table listener is attached; it returns at once while the graph loads
        // in the background.
        readGraphBg();

        JTabbedPane jtp = new JTabbedPane();
        if (Project.isScaffoldViewEnabled()) {
            String scaffoldTab = "Scaffolds";
            // The Scaffolds tab is added first, so it becomes the initially selected tab and the
            // contig graph is second.
            jtp.addTab(scaffoldTab, svJP);
            String contigGraphTab = "Contig Graph";
            jtp.addTab(contigGraphTab, gvJP);
            panelBuilder.add(jtp, constraints.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
        } else {
            panelBuilder.add(gvJP, constraints.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
        }

        return panelBuilder;
    }

    /**
     * Reads graph in background thread, using reference to panel and project to deliver results.
     */
    private void readGraphBg() {
        Runnable rg = new Runnable() {

            @Override
            public void run() {
                try {
                    log.info("readGraphBg");
                    // The graph is read from the project's full path plus the "assembly"
                    // subdirectory, e.g. /data/p1/assembly.
                    final GraphModel graph = projectPM.getBean().getGraphModel();
                    final String ppath = projectPM.getBean().getProjectFullPath();
                    log.info(" readGraph-ppath:" + ppath);

                    // The flag is false while reading, so that no view uses a half-read graph,
                    // then replaced with the graph's actual validity once the read completes.
                    projectPM.getBean().setValidGraphResultsAvailable(false);
                    graph.readGraph(ppath + File.separator + "assembly");

                    // The bean's flags are set through invokeLater so any bound listeners run on
                    // the event thread rather than the worker thread.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            log.info("readGraph - done -ppath:" + ppath + " valid:" + graph.isValid());
                            projectPM.getBean().setValidGraphResultsAvailable(graph.isValid());
                            projectPM.getBean().setFinished(graph.isFinished());
                        }
                    });
                } catch (Exception e) {
                    // Any failure of the read sets the valid flag to false on the event thread;
                    // setFinished is not called in this case.
                    log.error("readGraph error:"+e.toString(), e);
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            projectPM.getBean().setValidGraphResultsAvailable(false);
                        }
                    });
                }
            }
        };
        // Every call starts a new unpooled thread, so each populate triggers its own read of the
        // graph.
        Thread t = new Thread(rg);
        t.start();
    }

    // Inner class to handle the "Show Alignment" action from the popup menu
    private class OpenContigAlignmentAction extends AbstractAction {

        private final String contigName;

        OpenContigAlignmentAction(String label, String contigName) {
            super(label);
            this.contigName = contigName;
        }

        // Gets the contig name and opens the contig alignment view.
        @Override
        public void actionPerformed(ActionEvent e) {

            log.info("open-goto contig:" + contigName);
            // The contig content is updated before the tab action fires, so the model already
            // names this contig when the alignment tab is shown.
            projectPM.updateContigContent(contigName);
            // New tab
            ActionPerformer ap = (ActionPerformer) projectPM.getActions().get(AppAction.ShowAlignmentResultsTab);
            int id = 666;
            String cmd = "showAlignmentTab";
            ap.actionPerformed(new ActionEvent(this, id, cmd));
        }
    }

    private void doMenu(JTable someTable, int x, int y, int row, int contigCol) {
        // the contig name is in column contigCol of the given table
        {
            TableModel tableModel = someTable.getModel();
            Object val = tableModel.getValueAt(row, contigCol);
            log.info("doMenu row:" + row + " value:" + val);
            // Rows whose name starts with "gap", e.g. "gap12", produce no menu; the method returns
            // before building the popup.
            if (val.toString().startsWith("gap")){
                return;
            }
            String rowLabel = "Show Alignment of " + val;
            OpenContigAlignmentAction a = new OpenContigAlignmentAction(rowLabel, val.toString());
            final JMenuItem menuItem = new JMenuItem(a);

            JPopupMenu menu = new JPopupMenu();
            menu.add(menuItem);
            menu.show(someTable, x, y);
        }
    }

    /**
     * Attaches the same plain-right-click-on-selected-row test used for the scaffold view table,
     * then delegates to doMenu with the given name column.
     */
    private void addTableMouseHandler(final JTable someTable, final int contigCol) {
        someTable.addMouseListener(
                new MouseAdapter() {

                    @Override
                    public void mousePressed(MouseEvent me) {
                        if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
                            int x = me.getX();
                            int y = me.getY();
                            Point clickPoint = new Point(x, y);
                            int row = someTable.rowAtPoint(clickPoint);
                            int selrow = someTable.getSelectedRow();
                            if (row >= 0 && row == selrow) {
                                doMenu(someTable, x, y, row, contigCol);
                            }
                        }
                    }
                }
        );

    }

    private class OpenScaffoldContigAlignmentAction extends AbstractAction {

        private final String scaffoldId;

        private OpenScaffoldContigAlignmentAction(String label, String scaffoldId) {
            super(label);
            this.scaffoldId = scaffoldId;
        }

        // create new tab and show alignment of contig ...
        @Override
        public void actionPerformed(ActionEvent e) {
            // Looks up the contigs of the scaffold whose id was taken from column 0 of the
            // scaffold view table; an empty list leaves the model untouched.
            List<String> cList = scaffoldModel.getScaffoldContigProperty().getContigs(Integer.parseInt(scaffoldId));
            log.error("cList:" + cList.size());
            if (cList.isEmpty()) {
                return;
            }
            // Only the first contig is opened in the alignment tab; every contig in the list
            // becomes a position of interest below.
            final String contigName = cList.get(0);
            log.error("open-goto scaffold contig:" + contigName);
            projectPM.updateContigContent(contigName);
            // New tab
            ActionPerformer ap = (ActionPerformer) projectPM.getActions().get(AppAction.ShowAlignmentResultsTab);
            int id = 666;
            String cmd = "showAlignmentTab";
            ActionEvent ae = new ActionEvent(this, id, cmd);
            ap.actionPerformed(ae);

            // POI list
            List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>(cList.size());
            for (String cn : cList) {
                // If no align-meta entry has a matching name, the index stays 0. If several match,
                // the first one wins because of the break.
                int sid = 0;
                List<IAlignMeta> aMetaList = projectPM.getBean().getAlignMetaList();
                for (IAlignMeta m : aMetaList) {
                    if (m.getName().equals(cn)) {
                        sid = m.getContigIndex();
                        log.info("poi for scaffold - found cn:" + cn + " ci for sid:" + sid);
                        break;
                    }
                }
                SequenceId seqId = new SequenceId(cn, sid);
                // Each point of interest starts at position 1 of its contig and is labelled "from
                // scaffold".
                AlignmentPositionOfInterest poi = new AlignmentPositionOfInterest(cn, 1L, seqId, "from scaffold");
                poiList.add(poi);
            }
            // The positions are set after the tab action has run, replacing the whole list with
            // one entry per scaffold contig, e.g. three contigs give three entries.
            projectPM.setAlignmentPositionsOfInterest(poiList);
        }
    }
}
