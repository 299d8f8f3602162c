/*
 * Builds the results panel for an assembly or mapping project. It is a split pane with a sortable
 * list of contigs or references on the left and one or more alignment panes on the right.
 * Selecting a row loads that contig into an alignment table info. For mapping projects, it also
 * rebuilds the info's positions of interest from the reference's contig info. Navigation events on
 * the project model (a position of interest, a structural variant, an HC difference or a scaffold
 * name) are turned into a row selection. The shared getPOI flag tells the selection listener
 * whether to rebuild those positions or keep them. An optional mode adds more alignment panes in
 * closable internal frames, keyed by the hash code of their alignment table info.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.util.MouseTrackable;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.assembly.model.AlignTableInfo;
import com.melsato.assembly.model.AlignmentPositionOfInterest;
import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.model.HcStructVar;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.model.SequenceId;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.RefContigInfo;
import com.melsato.assembly.service.results.IAlignMeta;
import com.melsato.assembly.service.results.ReferenceMeta;
import com.melsato.assembly.view.multiplex.MultiplexPositionOfInterest;
import com.melsato.roche.RocheBuilder;
import com.melsato.roche.RocheMeasures;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.AbstractTableAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectAlignmentResults extends RocheBuilder {

    private final Log log = LogFactory.getLog(this.getClass());
    /**
     * Outer form layout of one growing column and one growing row, so the splitter added at cell
     * (1,1) fills the whole panel.
     */
    private static final String[] LAYOUT = { "fill:default:grow", "fill:default:grow" };
    /**
     * Passed as the max argument to getReferenceContigsInfo every time positions of interest are
     * rebuilt for a reference.
     */
    private static final int MAX_POI = 5000;
    private final PresentationModel<Assembler> assemblyPM;
    private final ProjectPresentationModel projectPM;
    // map from alignment table info (since this is in Assembler Project) hashCode to align table slidepane
    private final Map<Integer, AlignmentSlidePane> alignmentPaneMap = new HashMap<Integer, AlignmentSlidePane>();
    // single one corresponding to initial Assembly
    private AlignmentSlidePane alignmentPane1;
    // holds the alignment panes
    private JPanel rightView;
    private JTable contigTable;
    /**
     * When true, the next contig-table selection rebuilds or clears the positions of interest.
     * When false, that selection only loads contig content and then sets the flag back to true.
     * The handlers clear it before selecting a different row, so the position they navigate to is
     * not replaced by a rebuilt list.
     */
    private boolean getPOI = true;
    
    // kludge
    private void setGetPOI(boolean v) {
        log.debug("setGetPOI:" + v);
        getPOI = v;
    }
    private boolean getGetPOI() {
        return getPOI;
    }
  
    /**
     * Only stores the two models; nothing is built until populate runs.
     */
    public ProjectAlignmentResults(PresentationModel<Assembler> assemblyPM, ProjectPresentationModel projectPM) {
        this.assemblyPM = assemblyPM;
        this.projectPM = projectPM;
    }

	public String[] getLayoutSpecs() {
        return LAYOUT;
    }

	/**
	 * The right view must exist before the first pane is added to it. The first pane must also be
	 * in alignmentPaneMap before createLeftView runs, because the left view takes its
	 * mouse-tracked table from that map. The listeners wired at the end use contigTable, which
	 * createLeftView creates.
	 */
	public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {
        JSplitPane splitter = new JSplitPane();
        splitter.setRightComponent(createRightView());

        AlignTableInfo ati;
        // An empty list gets a new AlignTableInfo added to the project; otherwise element 0 is
        // reused. Either way, the first pane shows the info that the selection listener also loads
        // into.
        if (projectPM.getBean().getAlignTableInfoList().isEmpty()) {
            // the first creation is the first sample
            ati = new AlignTableInfo();
            projectPM.getBean().addAlignTableInfo(ati);
            log.info("first ASP - created ATI:" + ati.hashCode());
        } else {
            ati = projectPM.getBean().getAlignTableInfoList().get(0);
        }
        // This hash code is the map key; setAT and the frame-close handler look up and remove
        // panes by the same key.
        int atIndex = ati.hashCode();  
        alignmentPane1 = new AlignmentSlidePane(projectPM, ati);
        try {
            // If get() throws, the put below is skipped too, and createLeftView then finds the map
            // empty and builds no mouse tracker.
            JComponent jc1 = (JComponent) alignmentPane1.get();
            log.debug("put first into ASP map:" + atIndex);
            alignmentPaneMap.put(atIndex, alignmentPane1);
            List<AlignmentPositionOfInterest> poiList = ati.getAlignmentPositionsOfInterest();
            // The pane starts on the first position already held by the info, which is empty only
            // if the info has none.
            alignmentPane1.setPOIList(poiList);
            alignmentPane1.setSelectedPOI(0);
            jc1.setPreferredSize(new Dimension(300, 300));
            // A single cell while only one pane exists; setAT enlarges the grid as panes are
            // added.
            rightView.setLayout(new GridLayout(1, 1)); // gridsize fixed
            rightView.add(new JScrollPane(jc1));
            rightView.validate();
        } catch (BuilderException e) {
            log.error(e.getMessage(), e);
        }

        splitter.setLeftComponent(createLeftView());
        splitter.setContinuousLayout(true);
        panelBuilder.add(splitter, constraints.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.FILL));

        // Queued on the event thread. connectAndUpdate first copies the stored location into the
        // splitter, then keeps the model property and the splitter's dividerLocation in sync both
        // ways.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                ValueModel dividerLocationVM = assemblyPM.getModel(com.melsato.Utilities.beanName(Property.ResultsDividerLocation));
                PropertyConnector.connectAndUpdate(dividerLocationVM, splitter, "dividerLocation");
            }
        });

        // Mapping projects listen for three navigation events, and every other project type
        // listens only for scaffold names.
        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
            ValueModel valueModelAPOI = projectPM.getModel(com.melsato.Utilities.beanName(Property.AlignmentFromPOI));
            valueModelAPOI.addValueChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent pce) {
                    Object object = pce.getNewValue();
                    if (object != null && object instanceof AlignmentPositionOfInterest) {
                        log.info("alignment from POI pc nv:" + object);
                        AlignmentPositionOfInterest apoi = (AlignmentPositionOfInterest) object;
                        // The matching reference row is selected first, with getPOI set so the
                        // list is not rebuilt. Only then is the position selected in the first
                        // pane, so it is found in the list already loaded.
                        handleAlignmentPOI(apoi);
                        // For a multiplex position, the sample is only logged; navigation is the
                        // same as for any other position.
                        if (apoi instanceof MultiplexPositionOfInterest) {
                            MultiplexPositionOfInterest mpoi = (MultiplexPositionOfInterest) apoi;
                            Sample s = mpoi.getSample();
                            log.info("alignment from POI mpoi s:" + s);
                        }
                        alignmentPane1.setSelectedPOI(apoi);
                    }
                }
            });

            ValueModel valueModelStructVar = projectPM.getModel(com.melsato.Utilities.beanName(Property.AlignmentFromHcStructVar));
            valueModelStructVar.addValueChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent pce) {
                    Object object = pce.getNewValue();
                    if (object != null && object instanceof HcStructVar) {
                        log.info("alignment from HcStructVar pc:" + pce.getPropertyName());
                        handleHcStructVar((HcStructVar) object);
                    }
                }
            });

            ValueModel valueModelHCDiff = projectPM.getModel(com.melsato.Utilities.beanName(Property.AlignmentFromHCDiff));
            valueModelHCDiff.addValueChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent pce) {
                    Object object = pce.getNewValue();
                    if (object != null && object instanceof HCDiff) {
                        // Only HCDiff values are handled; a null or other type is ignored.
                        handleHcDiff((HCDiff) object);
                    }
                }
            });

        } else {

            ValueModel valueModelStructVar = projectPM.getModel(com.melsato.Utilities.beanName(Property.AlignmentFromScaffold));
            valueModelStructVar.addValueChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent pce) {
                    Object object = pce.getNewValue();
                    // The new value's toString is compared, ignoring case, with each visible row's
                    // name read through the model-row conversion. The first match is selected and
                    // the search stops; no match leaves the selection as it was.
                    if (object != null) {
                        log.info("alignment from Scaffold pc:" + object.getClass());

                        for (int row = 0; row < contigTable.getRowCount(); row++) {
                            int mrow = contigTable.convertRowIndexToModel(row);
                            String seqIdname = (String) contigTable.getModel().getValueAt(mrow, ContigTableAdapter.COL_NAME);
                            if (seqIdname.equalsIgnoreCase(object.toString())) {
                                contigTable.getSelectionModel().setSelectionInterval(row, row);
                                return;
                            }
                        }
                    }
                }
            });
        }
        return panelBuilder;
    }
    /**
     * Builds the sortable contig or reference table with its selection listener, optional
     * right-click menu and renderer. A mouse tracker is added for the first alignment pane when
     * one exists.
     */
    private Component createLeftView() {

        String columns = "fill:pref:grow";
        // Row 2 holds the table scroller and row 4 the mouse tracker; the other rows separate
        // them.
        String rows = "BRU, fill:pref:grow, (B*2)RU, fill:pref, BRU";
        FormLayout layout = new FormLayout(RocheMeasures.convert(columns), RocheMeasures.convert(rows));
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints constraints = new CellConstraints();

        ValueModel contigVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.AlignMetaList));
        SelectionInList<IAlignMeta> selectionList = new SelectionInList<IAlignMeta>(contigVM);
        String[] columnNames = new String[]{"Contig", "Bases"};
        // The names also set how many columns are shown: two for assemblies, three for mapping
        // projects, whose third column reads ReferenceMeta data.
        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
            columnNames = new String[]{"Reference", "Bases", "Contigs"};
        } 
        final TableModel ctm = new ContigTableAdapter(selectionList, columnNames);
        // The table is sortable, so view and model rows can differ; each lookup below converts the
        // view row before reading the model.
        contigTable = Utilities.createSortableTable(ctm);

        ListSelectionListener lsl = new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent event) {
                // Mid-drag events are skipped, so each selection is handled once, when it settles.
                if (event.getValueIsAdjusting()) {
                    return;
                }
                // cleared list will cause pate on empty table
                if (ctm.getRowCount() <= 0) {
                    return;
                }
                int viewRow = contigTable.getSelectedRow();
                log.debug("contigTable selection vrow:" + viewRow);

                if (viewRow >= 0) {

                    JTable jt = contigTable;
                    ListSelectionModel columnSelectionModel = jt.getColumnModel().getSelectionModel();
                    // The cell in the lead selected column is scrolled into view, so the selected
                    // row stays visible after a programmatic selection.
                    int col = columnSelectionModel.getLeadSelectionIndex();
                    Rectangle cellRectangle = jt.getCellRect(viewRow, col, false);
                    jt.scrollRectToVisible(cellRectangle);
                    int mRow = jt.convertRowIndexToModel(viewRow);
                    log.info("contig table -getGetPOI():" + getGetPOI() + " mRow:" + mRow);
                    if (getGetPOI()) {
                        Integer contigIndex = (Integer) ctm.getValueAt(mRow, ContigTableAdapter.COL_CONTIG_INDEX);
                        int seqId = (Integer) contigTable.getModel().getValueAt(mRow, ContigTableAdapter.COL_SEQID);
                        String contigName = ctm.getValueAt(mRow, ContigTableAdapter.COL_NAME).toString();
                        log.info("contig table -getPOI-viewRow:" + viewRow + " mRow:" + mRow + " contigIndex:" + contigIndex + " seqId:" + seqId + ":" + contigName);
                        // Mapping projects always load into the first info and rebuild its
                        // positions from the row's seqId column.
                        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
                            log.info("mapping reference list selection - use first ati");
                            AlignTableInfo ati = projectPM.getBean().getAlignTableInfoList().get(0);
                            int mIndex = contigTable.convertRowIndexToModel(viewRow);
                            projectPM.updateContigContent(mIndex, ati);
                            // use seqId as realId is not known
                            getPOIForRef(contigName, seqId, MAX_POI, ati);
                        } else {
                            log.info("assembly contig list selection");
                            // this code may be dead - if not we still use first ALT during selection
                            AlignTableInfo ati = projectPM.getBean().getAlignTableInfoList().get(0);
                            int mIndex = contigTable.convertRowIndexToModel(viewRow);
                            projectPM.updateContigContent(mIndex, ati);
                            // Assemblies load the contig and clear the positions of interest by
                            // passing null.
                            projectPM.setAlignmentPositionsOfInterest(null, ati);
                        }
                    } else {
                        // KLUDGE??
                        log.info("contigTable -KLUDGE?- selection - setPOI - false - set true");
                        // The flag was cleared by a navigation handler. The contig is loaded
                        // without touching the positions, and the flag is then restored, so the
                        // next user selection rebuilds again.
                        AlignTableInfo ati = projectPM.getBean().getAlignTableInfoList().get(0);
                        int mIndex = contigTable.convertRowIndexToModel(viewRow);
                        projectPM.updateContigContent(mIndex, ati);
                        setGetPOI(true);
                    }

                } else {
                    // A selection that ends with no row selected also sets the flag back to true.
                    setGetPOI(true);
                }
            }
        };

        contigTable.getSelectionModel().addListSelectionListener(lsl);
        String EnableMultiAT = "multiAT";
        // hidden switch enables multiple alignment tables
        if (com.melsato.Utilities.isEnableMode(EnableMultiAT)) {
            contigTable.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent me) {
                    // Only the right mouse button opens the menu.
                    if (me.getButton() != MouseEvent.BUTTON3) {
                        return;
                    }
                    int x = me.getX();
                    int y = me.getY();
                    Point clickPoint = new Point(x, y);
                    // rowAtPoint gives -1 when the click is below the last row; SetAT then does
                    // nothing.
                    int row = contigTable.rowAtPoint(clickPoint);
                    log.info("selected row:" + row);
                    JPopupMenu menu = new JPopupMenu();
                    String label = "new alignment table ";
                    // The menu always passes a null info, so setAT works with whatever
                    // updateContigContent returns for that row.
                    AlignTableInfo ati = null;
                    JMenuItem menuItem = new JMenuItem(new SetAT(label, row, ati));
                    menu.add(menuItem);

                    // The menu opens at the lower right corner of the clicked row's first cell.
                    Rectangle cellRect = contigTable.getCellRect(row, 0, true);
                    int xPopup = cellRect.x + cellRect.width;
                    int yPopup = cellRect.y + cellRect.height;
                    menu.show(contigTable, xPopup, yPopup);
                }
            });
        }
        projectPM.setContigTable(contigTable);
        JScrollPane listScroller = new JScrollPane(contigTable);
        listScroller.setBorder(BorderFactory.createEmptyBorder());
        listScroller.setPreferredSize(new Dimension(70, 200));

        // Widths follow the column count: three for mapping projects, two otherwise.
        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
            contigTable.getColumnModel().getColumn(0).setPreferredWidth(90);
            contigTable.getColumnModel().getColumn(1).setPreferredWidth(70);
            contigTable.getColumnModel().getColumn(2).setPreferredWidth(40);
        } else {
            contigTable.getColumnModel().getColumn(0).setPreferredWidth(110);
            contigTable.getColumnModel().getColumn(1).setPreferredWidth(70);
        }

        // Integer cells are shown through SeparatedIntegerFormatter. A null value goes straight to
        // the superclass, and if formatting throws for any reason, the raw value is shown instead.
        contigTable.setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {

            private final SeparatedIntegerFormatter formatter = new SeparatedIntegerFormatter();

            @Override
            protected void setValue(Object value) {
                if (value == null) {
                    super.setValue(value);
                } else {
                    try {
                        super.setValue(formatter.format((Integer) value));
                    } catch (Throwable t) {
                        super.setValue(value);
                    }
                }
            }
        });

        builder.add(listScroller, constraints.xy(1, 2));

        if (alignmentPaneMap.isEmpty()) {
            log.error("no MouseTrackable because no alignmentPanes");
        } else {
            // HACK - use one and only one
            AlignmentSlidePane asp = alignmentPaneMap.values().iterator().next();
            log.info("one and only MT ASP1-ATM2:" + asp.getAlignTableInfo().hashCode());

            MouseTrackable atmt = asp.getAlignmentTable();
            if (atmt != null) {
                Component mt = makeMouseTracker(atmt);
                builder.add(mt, constraints.xy(1, 4));
            }
        }

        return builder.getPanel();
    }

    /**
     * Popup-menu action bound to one view row and info, forwarding to setAT only for non-negative
     * rows.
     */
    private class SetAT extends AbstractAction {

        private final int row;
        private final AlignTableInfo ati;

        SetAT(String label, int rowIndex, AlignTableInfo alignTableInfo) {
            super(label);
            row = rowIndex;
            ati = alignTableInfo;
        }

        public void actionPerformed(ActionEvent e) {
            log.debug("SetAT row:" + row);
            if (row >= 0) {
                setAT(row, ati);
            }
        }
    };

    /**
     * Resets the right view to size rows in a single column; setAT passes the pane count plus one,
     * for example 2 when only the first pane exists.
     */
    private void updateLayout(int size) {
        log.info("updateLayout size;" + size);
        rightView.setLayout(new GridLayout(size, 1)); // gridsize fixed
    }

    /**
     * Loads the row's contig into an info and makes sure a pane shows that info, creating an
     * internal frame for it when the map has none. For mapping projects, it then rebuilds that
     * info's positions unless the flag is cleared. The row is a view row and is converted before
     * any model access.
     */
    private void setAT(int viewRow, AlignTableInfo iati) {
        // need to handle null here...(create)
        log.info("-- setAT ---- iati:" + (iati == null ? "null" : iati.hashCode()));
        // this is view row from model - index to primary table
        int mRow = contigTable.convertRowIndexToModel(viewRow);
        log.debug("vrow:" + viewRow + " mrow:" + mRow);

        // The returned info decides whether a new pane is needed; if its hash code is already in
        // the map, only the position step below runs.
        AlignTableInfo rati = projectPM.updateContigContent(mRow, iati);
        // maybe we shouldn't do that here...
        if (alignmentPaneMap.get(rati.hashCode()) == null) {
            // The grid is enlarged before the frame is added, so the new frame gets its own row.
            int s = alignmentPaneMap.size();
            updateLayout(s + 1);

            log.info("setAT - create ASP2 - rati:" + rati.hashCode());
            final AlignmentSlidePane alignmentPane = new AlignmentSlidePane(projectPM, rati);
            try {
                JComponent jc1 = (JComponent) alignmentPane.get();

                JInternalFrame jif = new JInternalFrame("index:" + rati.hashCode());
                jif.setVisible(true);
                // one liner is still too high - make this bit smaller
                jif.setSize(400, 100);
                // slide right so user can see contig list params
                jif.setLocation(100, 100);
                jif.setOpaque(true);
                jif.setClosable(true);
                jif.setFrameIcon(null);
                jif.setIconifiable(true);
                jif.setBorder(BorderFactory.createEtchedBorder());

                // The frame-close handler undoes everything this method set up: it removes the map
                // entry, removes the frame from the view, shrinks the grid, and removes the info
                // from the project.
                jif.addInternalFrameListener(new InternalFrameAdapter() {

                    @Override
                    public void internalFrameClosed(InternalFrameEvent e) {
                        log.info("internal frame closed");
                        // alignmentpane couple to JIF to AlignmentTable - remove ref from map if alignmentpane
                        AlignTableInfo ati = alignmentPane.getAlignTableInfo();
                        int atId = ati.hashCode();
                        // Removed by the info's hash code, the same key used by the put below.
                        Object v = alignmentPaneMap.remove(atId);
                        log.error(" multiAT - JIF - remove ASP2 atId:" + atId + " v:" + v);
                        // remove jif from view
                        rightView.remove(e.getInternalFrame());
                        // doesn't update update until reselection so do it manually
                        int s = rightView.getComponentCount();
                        rightView.setLayout(new GridLayout(s, 1));
                        // also remove ati from list...
                        projectPM.getBean().removeAlignTableInfo(ati);
                        log.debug(" removed ati:" + atId);
                        // also flowgramati
                        AlignTableInfo fati = projectPM.getFlowgramATI();
                        // same instance - clear flowgram
                        if (fati.equals(ati)) {
                            projectPM.getBean().setFlowgramReadList(null);
                            // trying to identify this
                            AlignTableInfo firstATI = alignmentPane1.getAlignTableInfo();
                            projectPM.setFlowgramATI(firstATI);
                        }
                    }
                });
                log.info("setAT - put ASP2 ati:" + rati.hashCode());
                // As in populate, the pane is put in the map before its position list is set.
                alignmentPaneMap.put(rati.hashCode(), alignmentPane);
                List<AlignmentPositionOfInterest> poiList = rati.getAlignmentPositionsOfInterest();
                alignmentPane.setPOIList(poiList);
                alignmentPane.setSelectedPOI(0);
                jc1.setPreferredSize(new Dimension(300, 300));
                JScrollPane jsp1 = new JScrollPane(jc1);
                jif.add(jsp1);
                rightView.add(jif);
                rightView.validate();

            } catch (BuilderException e) {
                log.error(e.getMessage(), e);
            }
        }
        // KLUDGE doesn't track if there are multiple instances
        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
            log.debug("contig table -getGetPOI():" + getGetPOI() + " mRow:" + mRow);
            if (getGetPOI()) {
                TableModel ctm = contigTable.getModel();
                Integer contigIndex = (Integer) ctm.getValueAt(mRow, ContigTableAdapter.COL_CONTIG_INDEX);
                int seqId = (Integer) contigTable.getModel().getValueAt(mRow, ContigTableAdapter.COL_SEQID);
                String contigName = ctm.getValueAt(mRow, ContigTableAdapter.COL_NAME).toString();
                log.info("contig table -getPOI-viewRow:" + viewRow + " mRow:" + mRow + " contigIndex:" + contigIndex + " seqId:" + seqId + ":" + contigName);
                // use seqId as the contig Index may be a virtual id whereas real id is needed for search
                if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
                    getPOIForRef(contigName, seqId, MAX_POI, rati);
                } else {
                    // deliberately not seqId
                    getPOIForRef(contigName, contigIndex, MAX_POI, rati);
                }
            } else {
                // The flag is spent on this call and restored to true, as in the selection
                // listener.
                log.debug("contigTable - selection - setPOI - false - set true");
                setGetPOI(true);
            }
        }
    }

    /**
     * Builds a new position list for one reference and gives it to the project for the given info.
     * The list always begins with a "beginning" entry at position 1, then one entry per element of
     * the reference contig info list. For example, two elements starting at 500 and 900 give 3
     * entries. An element marked MAXED_SEQID gets a sequence id of -1, which makes
     * handleAlignmentPOI later find its row by name instead of by id.
     */
    private void getPOIForRef(String contigName, int contigIndex, int max, AlignTableInfo ati) {
        log.info("getPOIForRef cn:" + contigName + ":" + contigIndex);
        // build object to investigate...
        List rciList = projectPM.getBean().getReferenceContigsInfo(contigIndex, max);
        if (rciList != null) {
            log.info("getPOIForRef - rci:" + rciList.size());
            SequenceId seqId = new SequenceId(contigName, contigIndex);
            List<AlignmentPositionOfInterest> newPOI = new ArrayList<AlignmentPositionOfInterest>();
            AlignmentPositionOfInterest poi1 = new AlignmentPositionOfInterest("beginning", 1, seqId, "");
            newPOI.add(poi1);
            for (Object obj : rciList) {
                RefContigInfo rci = (RefContigInfo) obj;
                AlignmentPositionOfInterest poi;
                if (rci.getSeqId() == RefContigInfo.MAXED_SEQID) {
                    SequenceId badSeqId = new SequenceId(contigName, -1);
                    poi = new AlignmentPositionOfInterest(rci.getAccno(), rci.getStartPos(), badSeqId, "");
                } else {
                    poi = new AlignmentPositionOfInterest(rci.getAccno(), rci.getStartPos(), seqId, "");
                }
                newPOI.add(poi);
            }
            log.info("getPOIForRef - set newPOI:" + newPOI.size());
            projectPM.setAlignmentPositionsOfInterest(newPOI, ati);
        } else {
            // With no info list, the reference still gets the single "beginning" entry at position
            // 1.
            log.info("getPOIForRef - no poi list");
            SequenceId seqId = new SequenceId(contigName, contigIndex);
            List<AlignmentPositionOfInterest> newPOI = new ArrayList<AlignmentPositionOfInterest>();
            AlignmentPositionOfInterest poi1 = new AlignmentPositionOfInterest("beginning", 1, seqId, "");
            newPOI.add(poi1);
            projectPM.setAlignmentPositionsOfInterest(newPOI, ati);
        }
    }

    /**
     * Maps IAlignMeta rows to table cells. AbstractTableAdapter takes its column count from the
     * names given, so only two or three columns are displayed. getValueAt also answers the higher
     * column constants, which callers use with model rows.
     */
    @SuppressWarnings("unchecked")
    private static class ContigTableAdapter extends AbstractTableAdapter<IAlignMeta> {

        // need better typing/naming. AlignMeta
        // columns used for access
        public static final int COL_NAME = 0;
        public static final int COL_NUM_BASES = 1;
        // coverage of reference
        public static final int COL_NUM_CONTIGS = 2;
        public static final int COL_NUM_GAPS = 3;
        // these columns are hidden - index and refnumber (numeric transform of accessionnum)
        public static final int COL_CONTIG_INDEX = 4;
        public static final int COL_SEQID = 5;

        private ContigTableAdapter(ListModel listModel, String[] columnNames) {
            super(listModel, columnNames);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            if (columnIndex == Integer.MIN_VALUE) {
                return null;
            } else {
                IAlignMeta rowMeta = getRow(rowIndex);
                if (columnIndex == COL_NAME) {
                    return rowMeta.getName();
                } else if (columnIndex == COL_NUM_BASES) {
                    return rowMeta.getNumBases();
                } else if (columnIndex == COL_NUM_CONTIGS) {
                    // Columns 2 and 3 cast the row to ReferenceMeta, so they require ReferenceMeta
                    // rows; any other IAlignMeta would throw ClassCastException here.
                    return ((ReferenceMeta) rowMeta).getNumContigs();
                } else if (columnIndex == COL_NUM_GAPS) {
                    return ((ReferenceMeta) rowMeta).getNumGaps();
                } else if (columnIndex == COL_CONTIG_INDEX) {
                    return rowMeta.getContigIndex();
                } else if (columnIndex == COL_SEQID) {
                    return rowMeta.getSeqId();
                } else {
                    return null;
                }
            }

        }

        @Override
        public Class getColumnClass(int col) {
            // Column 0 is text, columns 1 to 3 are Integer so they use the separator renderer, and
            // any other index is reported as String.
            if (col == COL_NAME) {
                return String.class;
            } else if (col > COL_NAME && col < COL_CONTIG_INDEX) {
                return Integer.class;
            } else {
                // shouldn't happen
                return String.class;
            }

        }
    }

    private static MouseTracker makeMouseTracker(MouseTrackable mtv) {
        return new MouseTracker(mtv, 15);
    }

    /**
     * Creates the shared right-hand panel. It must run before populate adds the first pane and
     * before setAT adds more, since both use rightView.
     */
    private Component createRightView() {
        // this is where we create multiple alignTables
        rightView = new JPanel(new GridLayout(1, 1));
        return rightView;
    }

    /**
     * Selects the reference row for a position of interest. With a known sequence id, rows are
     * matched on the seqId column through the model-row conversion. An id of -1 falls back to
     * matching the sequence name against the visible name column, and row 0 is selected when no
     * name matches.
     */
    private void handleAlignmentPOI(AlignmentPositionOfInterest apoi) {

        long hiddenSeqId = apoi.getSeqId().getId();
        log.debug("handleAlignmentPOI hsid:" + hiddenSeqId);
        log.debug("handleAlignmentPOI contigTable rows:" + contigTable.getRowCount());
        boolean foundRef = false;
        if (hiddenSeqId != -1) {
            // correct contig id from SAM exists (sorted)
            for (int row = 0; row < contigTable.getRowCount(); row++) {
                // must convert for sorted table
                int mrow = contigTable.convertRowIndexToModel(row);
                int seqId = (Integer) contigTable.getModel().getValueAt(mrow, ContigTableAdapter.COL_SEQID);
                log.debug("handle APOI col seqid:" + seqId);
                // since contig table "getPOI" will be set by changing contig table we don't need to set here.
                if (seqId == hiddenSeqId) {
                    log.info("apoi pc found>>> row:" + row + " seqId:" + seqId);
                    // The flag stays true only if this row is already selected. In that case
                    // selecting it again changes nothing, the listener is not called, and the flag
                    // must not be left false. For a different row, the listener runs with the flag
                    // false and keeps the current positions.
                    setGetPOI((contigTable.getSelectedRow() == row));
                    // KLUDGE use row here (safe to select?)
                    log.info("poi select CT row:" + row);
                    int selRows[] = contigTable.getSelectedRows();
                    log.info("poi selRows:" + selRows.length);
                    contigTable.getSelectionModel().setSelectionInterval(row, row);
                    foundRef = true;
                    break;
                }
            }
            // KLUDGE - contigId hack - bad SAM - lookup by Name
        } else {
            log.error("KLUDGE apoi ref:" + apoi.getSeqId().getName());
            int row = 0;
            String ref = apoi.getSeqId().getName();
            for (int i = 0; i < contigTable.getRowCount(); i++) {
                // The name is read through the view, so i is already a view row and can be
                // selected directly without conversion.
                String cn = contigTable.getValueAt(i, ContigTableAdapter.COL_NAME).toString();
                log.error("APOI KLUDGE cn:" + cn);
                if (cn.equals(ref)) {
                    row = i;
                    break;
                }
            }
            contigTable.getSelectionModel().setSelectionInterval(row, row);
        }
        if (!foundRef) {
            log.error("handle APOI did not find seqid:" + hiddenSeqId);
        }
    }

    /**
     * Selects the reference row for an HC difference by matching its hidden accession number
     * against the seqId column. The number is parsed as an int, so "42" matches seqId 42. A
     * non-numeric value becomes -1, no row is searched, and the failure is logged with the row
     * count.
     */
    private void handleHcDiff(HCDiff hcDiff) {

        int numRefs = contigTable.getRowCount();
        // HcDiff only records accession number
        String refName = hcDiff.getReferenceAccessionNum();
        log.info("pc HCDiff refName:" + refName);

        String hiddenRefNum = hcDiff.getHiddenAccessionNum();
        int hiddenSeqId;
        try {
            hiddenSeqId = Integer.parseInt(hiddenRefNum);
        } catch (NumberFormatException nfe) {
            // non-numeric accession number is treated as unknown
            hiddenSeqId = -1;
        }
        boolean foundRef = false;
        if (hiddenSeqId != -1) {
            // correct contig id from SAM exists (sorted)
            for (int row = 0; row < numRefs; row++) {
                // must convert for sorted table
                int mrow = contigTable.convertRowIndexToModel(row);
                int seqId = (Integer) contigTable.getModel().getValueAt(mrow, ContigTableAdapter.COL_SEQID);
                // since contig table "getPOI" will be set by changing contig table we don't need to set here.
                if (seqId == hiddenSeqId) {
                    log.info("HCDiff  found>>> row:" + row + " seqId:" + seqId);
                    // Same rule as in handleAlignmentPOI: the flag is cleared only when the
                    // selection will actually move to another row.
                    setGetPOI((contigTable.getSelectedRow() == row));
                    contigTable.getSelectionModel().setSelectionInterval(row, row);
                    foundRef = true;
                    break;
                }
            }
        }
        if (!foundRef) {
            log.error("Couldn't find " + refName + "/" + hiddenSeqId + " in alignment list of length " + numRefs);
        }
    }

    /**
     * Selects the reference row for a structural variant by its sequence id. This follows the same
     * flag rule as handleAlignmentPOI. An id of -1 falls back to matching the start reference
     * accession against the visible names, selecting row 0 when nothing matches.
     */
    private void handleHcStructVar(HcStructVar hcStructVar) {
        long hiddenSeqId = hcStructVar.getSeqId();
        log.info("handleHcStructVar hsid:" + hiddenSeqId);
        log.info("handleHCSV pos:" + hcStructVar.getMinStartPos());
        boolean foundRef = false;
        if (hiddenSeqId == -1) {
            // KLUDGE - contigId hack - bad SAM - lookup by Name
            log.error("QRT KLUDGE hsv ref:" + hcStructVar.getStartRefAccno());
            // Row 0 is the default, so an unmatched name still moves the selection to the first
            // visible row.
            int row = 0;
            String ref = hcStructVar.getStartRefAccno();
            for (int i = 0; i < contigTable.getRowCount(); i++) {
                String cn = contigTable.getValueAt(i, ContigTableAdapter.COL_NAME).toString();
                log.error("QRT KLUDGE cn:" + cn);
                if (cn.equals(ref)) {
                    row = i;
                    break;
                }
            }
            contigTable.getSelectionModel().setSelectionInterval(row, row);
        } else {
            for (int row = 0; row < contigTable.getRowCount(); row++) {
                // must convert for sorted table
                int mrow = contigTable.convertRowIndexToModel(row);
                int seqId = (Integer) contigTable.getModel().getValueAt(mrow, ContigTableAdapter.COL_SEQID);
                log.debug("handleHSV col seqid:" + seqId);
                // since contig table "getPOI" will be set by changing contig table we don't need to set here.
                if (seqId == hiddenSeqId) {
                    log.info("hcsv pc found>>> row:" + row + " seqId:" + seqId);
                    // The flag stays true only when the row is already selected, because
                    // reselecting it fires no listener to restore the flag.
                    if (contigTable.getSelectedRow() == row) {
                        setGetPOI(true);
                    } else {
                        setGetPOI(false);
                    }
                    // KLUDGE use row here (safe to select?)
                    log.info("hcsv select CT row:" + row);
                    int selRows[] = contigTable.getSelectedRows();
                    log.info("hcsv selRows:" + selRows.length);
                    contigTable.getSelectionModel().setSelectionInterval(row, row);
                    foundRef = true;
                    break;
                }
            }
        }
        if (!foundRef) {
            log.error("HcStructVar did not find seqid:" + hiddenSeqId);
        }
    }
}
