/*
 * Connects a sample project's model to its pane: initialize stores the project, registers action
 * performers, builds the ProjectPresentationModel over them and creates the SampleProjectPane,
 * after which initializeTableListeners attaches popup menus to the result tables of mapper
 * projects. Popup menus are built by static helpers from the selected rows, and choosing an item
 * runs a performer that reads the chosen HCDiff or HcStructVar rows, or variant IDs carried on the
 * menu item or its action. Most performers then set the alignment on the project bean and pass a
 * list of AlignmentPositionOfInterest entries to the presentation model. Each row-driven action
 * runs behind a wait cursor, with any Throwable logged rather than rethrown.
 */
package com.melsato.assembly;

import com.melsato.Utilities;
import com.melsato.assembly.model.AlignmentPositionOfInterest;
import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.model.HcStructVar;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.SequenceId;
import com.melsato.assembly.model.TableDataRecord;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.RefContigInfo;
import com.melsato.assembly.service.util.MapAsmUtil;
import com.melsato.assembly.view.HCDiff;
import com.melsato.assembly.view.multiplex.SampleProjectPane;
import com.melsato.assembly.view.results.HcStructVarsTableModel;
import com.melsato.ui.PopupTriggerAdapter;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.jgoodies.binding.PresentationModel;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This presenter reconciles the model for the currently displayed Sample Project and
 * the GUI implementation that is defined in the SampleProjectPane class.
 */
public class SampleProjectPresenter
{
    private final Log log = LogFactory.getLog(getClass());
    /**
     * Labels for positions of interest: HCDIFF_POI for HCDiff rows, HCSV_POI_1 for both the start
     * and the end point of an HcStructVar.
     */
    public static final String HCDIFF_POI = "HCDiff";
    public static final String HCSV_POI_1 = "Rearrangement(1)";
    /**
     * Filled by initActions and handed to ProjectPresentationModel in initialize; the static popup
     * builders later read the performers back from it by their AppAction key.
     */
    private final ActionInfoMap actions = new ActionInfoMap(20);
    /**
     * Only passed through to the SampleProjectPane created in initialize.
     */
    private final PresentationModel<Assembler> assemblyPM; // top-level

    private SampleProjectPane sampleProjectPane; // view
    private Project project; // model
    private ProjectPresentationModel projectPM; // model for view

    public SampleProjectPresenter( PresentationModel<Assembler> assemblyPM )
    {
        this.assemblyPM = assemblyPM;
    }

    /**
     * Initializes this window's actions.
     */
    private void initActions()
    {
        // Each performer is keyed by its AppAction, and getBasePopupMenu looks performers up by
        // the same key, so the action passed to addMouseListenerToTable must have a performer
        // registered here.
        actions.put(
            new ActionPerformer(AppAction.ShowFlowgramTab)
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    sampleProjectPane.setActiveTab(SampleProjectPane.SampleProjectPaneTabs.Flowgrams);
                }
            });

        actions.put(
            new ActionPerformer(AppAction.ShowAlignmentResultsTab)
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    sampleProjectPane.setActiveTab(SampleProjectPane.SampleProjectPaneTabs.AlignmentResults);
                }
            });

        actions.put(
            new ActionPerformer(AppAction.ShowAlignmentFromHCDiffs)
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // The frame comes from the event so the wait cursor goes on the window that
                    // fired the action.
                    showAlignmentForHCDiffRow(
                        projectPM.getHCDiffsTable(),
                        UIUtilities.getFrame(e));
                }
            });

        actions.put(
            new ActionPerformer(AppAction.ShowAlignmentFromHCStructVars)
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    showAlignmentForHCStructVarsRow(
                        projectPM.getHCStructVarsTable(),
                        UIUtilities.getFrame(e));
                }
            });

        actions.put(
            new ActionPerformer(AppAction.ShowSVFromRearrangementRegion)
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // Only menu items carry the variant ID this needs: getBasePopupMenu sets each
                    // item's action command to one rearrangement-region variant ID.
                    if ( e.getSource() instanceof JMenuItem)
                    {
                        JMenuItem jmi = (JMenuItem) e.getSource();
                        log.info("jmi acmd:" + jmi.getActionCommand());
                        Object param = jmi.getActionCommand();
                        showSVForRearrangementRegionRow(param, UIUtilities.getFrame(e));
                    }
                }
            });

        actions.put(
                new ActionPerformer(AppAction.ShowAlignmentForRearrangementRegion)
                {
                    @Override
                    public void actionPerformed( ActionEvent e )
                    {
                        if ( e.getSource() instanceof JMenuItem)
                        {
                            // The variant IDs arrive on the performer itself: getBasePopupMenu
                            // stores the list of IDs found in the HcStructVars model under the
                            // "hcvids" key before attaching the performer, so the value read here
                            // is the one stored by the most recently built popup.
                            AbstractButton button = (AbstractButton) e.getSource();
                            log.error("showAFRR - jmi acmd:" + button.getActionCommand());
                            Object ov = button.getAction().getValue("hcvids");
                            showAlignmentForRearrangementRegionRow(
                                    projectPM.getHCStructVarsTable(),
                                    ov,
                                    UIUtilities.getFrame(e));
                        }
                    }
                });
    }

    // Shows alignment for selected HCDiffs (only need first for reference accno)
    private void showAlignmentForHCDiffRow(JTable table, Frame frame)
    {
        // The frame is cast to JFrame for its root pane; the wait cursor is stopped in finally, so
        // a failure while handling the rows still restores the cursor.
        JRootPane rootPane = ((JFrame) frame).getRootPane();
        MapAsmUtil.startWaitCursor(rootPane);

        try
        {
            showAlignmentForHCDiffRowActual(table);
        }
        catch (Throwable e)
        {
            log.error(e, e);
        }
        finally
        {
            MapAsmUtil.stopWaitCursor(rootPane);
        }
    }

    private void showAlignmentForHCDiffRowActual( JTable table )
    {
        // The min and max indexes are only logged; getSelections walks the same range itself.
        ListSelectionModel selectionModel = table.getSelectionModel();
        int selectedRow1 = selectionModel.getMinSelectionIndex();
        int selectedRow2 = selectionModel.getMaxSelectionIndex();
        log.info("showAFHCD min:" + selectedRow1 + " max:" + selectedRow2);
        List<TableDataRecord> selections = getSelections(table);
        log.info("showAFHCD sel list:" + selections.size());

        // Only the first selection drives the alignment, while every selected row still becomes a
        // position of interest. With nothing selected the list is empty and get(0) throws, which
        // showAlignmentForHCDiffRow catches and logs.
        HCDiff hcDiff = (HCDiff) selections.get(0);
        projectPM.getBean().setAlignmentFromHCDiff(hcDiff);

        populatePOIListForHCDiffs(selections);
    }

    /**
     * Each structural variant yields a position at its start reference and minimum start position,
     * plus a second one at its end reference and minimum end position when getSeqId2 is
     * non-negative; for example two variants, only one having a second sequence, give three
     * entries.
     */
    private void populatePOIListForHCSV(List<HcStructVar> list)
    {
        log.info("populatePOIListForHCSV sv list:" + list.size());
        List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>(list.size());
        for ( HcStructVar sv : list)
        {
            String seqName = sv.getStartRefAccno();
            int sid = (int) sv.getSeqId();
            SequenceId seqId = new SequenceId(seqName, sid);
            long sp1 = sv.getMinStartPos();
            // Descriptions take the form accession, a colon, then the sequence id.
            String description = sv.getStartRefAccno() + ":" + sid;
            AlignmentPositionOfInterest poi1 =
                new AlignmentPositionOfInterest(HCSV_POI_1, sp1, seqId, description);

            poiList.add(poi1);
            if ( sv.getSeqId2() >= 0)
            {
                String seqName2 = sv.getEndRefAccno();
                int sid2 = (int) sv.getSeqId2();
                long minEndPos = sv.getMinEndPos();
                SequenceId seqId2 = new SequenceId(seqName2, sid2);
                String desc = sv.getEndRefAccno() + ":" + sid2;
                AlignmentPositionOfInterest poi2 =
                    new AlignmentPositionOfInterest(HCSV_POI_1, minEndPos, seqId2, desc);
                log.debug("populatePOIListForHCSV first seqId:" + sid + " second seqId:" + sid2);

                poiList.add(poi2);
            }
        }
        log.info("populatePOIListHCSV poi list:" + poiList.size());
        projectPM.setAlignmentPositionsOfInterest(poiList);
    }

    /**
     * One position per HCDiff at its hidden position, labelled HCDIFF_POI and described as
     * reference accession, reference bases and variation bases joined by colons; the finished list
     * is passed to the presentation model.
     */
    private void populatePOIListForHCDiffs(List<TableDataRecord> list)
    {
        List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>(list.size());
        for ( TableDataRecord tdr : list)
        {
            HCDiff hcDiff = (HCDiff) tdr;
            int pos = hcDiff.getHiddenPosition();
            String refName = hcDiff.getReferenceAccessionNum();
            String hiddenRefNum = hcDiff.getHiddenAccessionNum();
            int hiddenSeqId;
            // The hidden accession number is parsed as the sequence id, and a non-numeric or null
            // value falls back to -1; for example "12" gives 12 while "chr1" gives -1.
            try
            {
                 hiddenSeqId = Integer.parseInt(hiddenRefNum);
            }
            catch (NumberFormatException nfe)
            {
                hiddenSeqId = -1;
            }

            SequenceId seqId = new SequenceId( refName, hiddenSeqId);
            log.debug("showAlignment for HCDiffs ref seqId:" + seqId);

            String description = hcDiff.getReferenceAccessionNum() +
                                 ":" + hcDiff.getReferenceBases() +
                                 ":" + hcDiff.getVariationBases();
            AlignmentPositionOfInterest poi1 =
                new AlignmentPositionOfInterest(HCDIFF_POI, pos, seqId, description);
            poiList.add(poi1);
        }
        projectPM.setAlignmentPositionsOfInterest(poiList);
    }

    private void appendPOI(String refName,
                           int refSeqId,
                           List<AlignmentPositionOfInterest> poiList)
    {
        final int max = 10000;
        List rciList = project.getReferenceContigsInfo(refSeqId, max);
        if ( rciList != null)
        {
            log.info("appendPOI rci:" + rciList.size());
            SequenceId seqId = new SequenceId(refName, refSeqId);
            log.info("appendPOI - init - poiList:" + poiList.size());
            AlignmentPositionOfInterest poi1 =
                new AlignmentPositionOfInterest("beginning", 1, seqId, "");

            poiList.add(poi1);
            for ( Object obj : rciList)
            {
                RefContigInfo rci = (RefContigInfo) obj;
                AlignmentPositionOfInterest poi;
                if ( rci.getSeqId() == RefContigInfo.MAXED_SEQID)
                {
                    SequenceId badSeqId = new SequenceId(refName, -1);
                    poi = new AlignmentPositionOfInterest(rci.getAccno(), rci.getStartPos(), badSeqId, "");
                }
                else
                {
                    poi = new AlignmentPositionOfInterest(rci.getAccno(), rci.getStartPos(), seqId, "");
                }
                poiList.add(poi);
            }
        }
    }

    private void showAlignmentForHCStructVarsRow(JTable table, Frame frame)
    {
        JRootPane rootPane = ((JFrame) frame).getRootPane();
        MapAsmUtil.startWaitCursor(rootPane);

        try
        {
            showAlignmentForHCStructVarsRowActual(table);
        }
        catch (Throwable e)
        {
            log.error(e, e);
        }
        finally
        {
            MapAsmUtil.stopWaitCursor(rootPane);
        }
    }

    private void showAlignmentForHCStructVarsRowActual( JTable table )
    {
        // getSelectedRows returns view indexes, which suits showAlignmentForHCStructVars because
        // it reads cells through the view-based getValueAt.
        int vRows[] = table.getSelectedRows();
        log.debug("showAlignment HcStructVars sel vRows:" + vRows.length);

        showAlignmentForHCStructVars(table, vRows);
    }

    /**
     * Rebuilds an HcStructVar from each given view row: model column 0 holds the start SequenceId,
     * column 1 the minimum start position, column 4 an optional end SequenceId and column 5 the
     * minimum end position. Each model column is mapped to its view column before reading, so the
     * right cell is still found after the user reorders columns. The first rebuilt variant sets
     * the alignment, all of them become positions of interest, and then the alignment results tab
     * is shown.
     */
    private void showAlignmentForHCStructVars(JTable table, int vRows[])
    {
        List<HcStructVar> svList = new ArrayList<HcStructVar>(vRows.length) ;
        for ( int vRow : vRows)
        {
            int mcol0 = 0;
            int vcol0 = table.convertColumnIndexToView(mcol0);
            Object value = table.getValueAt(vRow, vcol0);
            SequenceId seqId = (SequenceId) value;
            log.info("showAFSV - add HCSV seqId:" + seqId);
            int mcol1 = 1;
            int vcol1 = table.convertColumnIndexToView(mcol1);
            Object value1 = table.getValueAt(vRow, vcol1);
            int minStartPos = (Integer) value1;
            HcStructVar hcStructVar = new HcStructVar(seqId.getId(), minStartPos);
            hcStructVar.setStartRefAccno(seqId.getName());
            int mcolx = 4;
            int vcolx = table.convertColumnIndexToView(mcolx);
            Object valueX = table.getValueAt(vRow, vcolx);
            // A null in column 4 means the row has no end point, so the end fields and column 5
            // are left untouched.
            if ( valueX != null)
            {
                SequenceId seqIdX = (SequenceId) valueX;
                log.info("second POI HCSV seqIdX:" + seqIdX);
                hcStructVar.setEndRefAccno(seqIdX.getName());
                hcStructVar.setSeqId2(seqIdX.getId());
                int mcol5 = 5;
                int vcol5 = table.convertColumnIndexToView(mcol5);
                Object value5 = table.getValueAt(vRow, vcol5);
                int minEndPos = (Integer) value5;
                hcStructVar.setMinEndPos(minEndPos);
            }
            svList.add(hcStructVar);
        }

        // An empty row array leaves svList empty and get(0) throws; both callers run this inside a
        // wrapper that catches and logs it.
        HcStructVar first = svList.get(0);
        projectPM.getBean().setAlignmentFromHcStructVar(first);

        populatePOIListForHCSV(svList);

        sampleProjectPane.setActiveTab(SampleProjectPane.SampleProjectPaneTabs.AlignmentResults);
    }

    private void showSVForRearrangementRegionRow(Object param, Frame frame)
    {
        JRootPane rootPane = ((JFrame) frame).getRootPane();
        MapAsmUtil.startWaitCursor(rootPane);

        try
        {
            showSVForRearrangementRegionRowActual(param);
        }
        catch (Throwable e)
        {
            log.error(e, e);
        }
        finally
        {
            MapAsmUtil.stopWaitCursor(rootPane);
        }
    }

    private void showAlignmentForRearrangementRegionRow(JTable table, Object param, Frame frame)
    {
        JRootPane rootPane = ((JFrame) frame).getRootPane();
        MapAsmUtil.startWaitCursor(rootPane);

        try
        {
            showAlignmentForRearrangementRegionRowActual(table, param);
        }
        catch (Throwable e)
        {
            log.error(e, e);
        }
        finally
        {
            MapAsmUtil.stopWaitCursor(rootPane);
        }
    }

    /**
     * Reads model column 17 of the lowest selected row of the rearrangement-region table as a
     * comma-separated list of variant IDs, for example "3,7" gives {"3", "7"}. The view row is
     * converted to a model row first because the value is read from the TableModel directly, which
     * ignores sorting. split does not trim, so "3, 7" would give " 7" as the second ID.
     */
    public static String[] getRRSelectedVariantIDs( JTable table )
    {
        ListSelectionModel selectionModel = table.getSelectionModel();
        int vRow = selectionModel.getMinSelectionIndex();
        int mcol =17;
        TableModel tm = table.getModel();
        int mrow = table.convertRowIndexToModel(vRow);
        Object value = tm.getValueAt(mrow, mcol);
        String sValue = (String) value;
        String[] vids = sValue.split(",");
        String data[] = new String[vids.length];
        System.arraycopy(vids, 0, data, 0, vids.length);
        return data;
    }

    private void showSVForRearrangementRegionRowActual(Object param)
    {
        // param is the menu item's action command, a single variant ID; resolving it to a
        // structural variant is left to the bean.
        String vid = param.toString();
        log.info("show SV for RR vid:" + vid);

        projectPM.getBean().setHcStructVarFromRR(vid);
    }

    private void showAlignmentForRearrangementRegionRowActual(JTable table, Object param)
    {
        // param is expected to be the list getBasePopupMenu stored under "hcvids"; anything else
        // is logged and ignored.
        if ( !(param instanceof List))
        {
            log.error("showAFRR param not list");
            return;
        }
        @SuppressWarnings(value={"unchecked"})
        List<String> hcVids = (List) param;
        List<Integer> foundVidRows = new ArrayList<Integer>(hcVids.size());
        for ( String vid : hcVids)
        {
            log.info("show Alignment for RR vid:" + vid);
            // Variant IDs are matched in the form "var" + id + "x", so "12" becomes "var12x",
            // against model column 35 of each model row. The first match is converted to a view
            // row because showAlignmentForHCStructVars reads view rows.
            String svid = "var" + vid + "x";
            int row = -1;
            for ( int i = 0; i < table.getRowCount(); i++)
            {
                int mcol = 35;
                Object val = table.getModel().getValueAt(i, mcol);
                if ( svid.equals(val.toString()))
                {
                    log.info("found sv - tm val:" + val + " svid:" + svid);
                    row = table.convertRowIndexToView(i);
                    break;
                }
            }
            // Unmatched IDs are logged and dropped, so fewer rows than IDs may be shown, and none
            // at all if nothing matches.
            if ( row >= 0)
            {
                foundVidRows.add(row);
            }
            else
            {
                log.error("did not find match for vid:" + svid);
            }
        }

        int fvr[] = new int[foundVidRows.size()];
        for ( int i = 0; i < fvr.length; i++)
        {
            fvr[i] = foundVidRows.get(i);
        }
        showAlignmentForHCStructVars(table, fvr);
    }


    /**
     * Returns a list of all selected data records.
     *
     * @return a list of all selected data records.
     */
    private static List<TableDataRecord> getSelections( JTable table)
    {
        // Walks from the lowest to the highest selected view index and keeps only the rows still
        // selected, so a split selection of rows 2 and 5 gives two records, not four. Each record
        // is read from the view column AppPresenter.TABLE_DATA_RECORD_COLUMN. With no selection
        // both indexes are -1, the capacity works out to 1, and the single pass checks index -1,
        // which the standard selection model reports as unselected, so the list comes back empty.
        ListSelectionModel selectionModel = table.getSelectionModel();
        int minIndex = selectionModel.getMinSelectionIndex();
        int maxIndex = selectionModel.getMaxSelectionIndex();

        List<TableDataRecord> selections = new ArrayList<TableDataRecord>(maxIndex - minIndex + 1);
        for (int row = minIndex; row <= maxIndex; ++row)
        {
            if (selectionModel.isSelectedIndex(row))
            {
                TableDataRecord projectDataRecord =
                    (TableDataRecord) table.getValueAt(row, AppPresenter.TABLE_DATA_RECORD_COLUMN);

                selections.add(projectDataRecord);
            }
        }

        return selections;
    }

    public static void addMouseListenerToTable(final JTable table,
                                               final AppAction aAction,
                                               final ProjectPresentationModel projectPM)
    {
        // The adapter's popupTrigger hook forwards the table, action and presentation model
        // captured from this method's parameters.
        MouseListener tableListener = new PopupTriggerAdapter()
        {
            public void popupTrigger(MouseEvent e)
            {
                evaluateTablePopup(e, table, aAction, projectPM);
            }
        };

        table.addMouseListener(tableListener);
    }


    /**
     * Evaluates the table popup event and turns on the popup menu if needed.
     *
     * @param e MouseEvent associated to the mouse click
     */
    public static void evaluateTablePopup(MouseEvent e,
                                          JTable table,
                                          AppAction aAction,
                                          ProjectPresentationModel projectPM)
    {
        // A click outside any row (rowAtPoint gives -1) shows nothing. A popup click on an
        // unselected row first narrows the selection to that row, while a click inside an existing
        // selection keeps it, so the menu acts on the whole selection.
        Point p = e.getPoint();
        int rowIndex = table.rowAtPoint(p);
        if (rowIndex != -1)
        {
            if (!table.getSelectionModel().isSelectedIndex(rowIndex)) {
                table.setRowSelectionInterval(rowIndex, rowIndex);
            }

            table.requestFocus();
            JPopupMenu menu = getBasePopupMenu(aAction, projectPM);
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Returns the base {@link JPopupMenu}.
     *
     * @return the base {@link JPopupMenu}.
     */
    public static JPopupMenu getBasePopupMenu( AppAction aAction,
                                               ProjectPresentationModel projectPM )
    {
        JPopupMenu menu = new JPopupMenu();
        ActionInfoMap actions = projectPM.getActions();
        // For ShowSVFromRearrangementRegion the menu gets one item per variant ID of the selected
        // rearrangement region, each labelled from its HcStructVars model row, or disabled when
        // the ID has no row there.
        if ( aAction == AppAction.ShowSVFromRearrangementRegion)
        {
            ActionPerformer ap =
                (ActionPerformer) actions.get(aAction);
            JTable jt = projectPM.getHcRearrangementRegionTable();
            String vids[] = getRRSelectedVariantIDs(jt);

            for ( String vid : vids)
            {
                JTable hcsvJT = projectPM.getHCStructVarsTable();
                TableModel tm = hcsvJT.getModel();
                HcStructVarsTableModel svTM = (HcStructVarsTableModel) tm;
                // Rearrangement-region IDs map to structural variant IDs as "var" + id + "x"; a
                // negative row from getRowForVarID means the variant is absent from the
                // HcStructVars model.
                String svvid = "var" + vid + "x" ;
                int vidRow = svTM.getRowForVarID(svvid);
                String text = "Show structural variant(s):";
                if ( vidRow < 0)
                {
                    text +=  "  varId:" + vid + " not High Confidence";
                }
                else
                {
                    // Model columns 0 and 1 are read directly, the same start SequenceId and start
                    // position columns that showAlignmentForHCStructVars uses.
                    String seqId =
                        ((SequenceId) svTM.getValueAt(vidRow, 0)).getName();
                    text += seqId;
                    Object loc = svTM.getValueAt(vidRow, 1);
                    text += " pos:" + loc;
                }

                JMenuItem menuItem =
                    new JMenuItem(text, KeyEvent.VK_T);

                if (vidRow < 0)
                {
                    menuItem.setEnabled(false);
                }
                // The action command carries the raw ID, which the ShowSVFromRearrangementRegion
                // performer reads back when the item is chosen.
                menuItem.setActionCommand(vid);
                menuItem.addActionListener(ap);
                menu.add(menuItem);
            }
            // The Show Alignment item follows in the same popup, the table's only one.
            menu.add(getBasePopupMenu(AppAction.ShowAlignmentForRearrangementRegion, projectPM).getComponent(0));
        }
        else if ( aAction == AppAction.ShowAlignmentForRearrangementRegion)
        {
            // Only IDs with a row in the HcStructVars model are kept, and the label shows their
            // count when there is more than one; three matches, for example, give "Show Alignment
            // (3 HC positions of interest)".
            ActionPerformer ap =
                (ActionPerformer) actions.get(aAction);
            JTable jtrr = projectPM.getHcRearrangementRegionTable();
            String vids[] = getRRSelectedVariantIDs(jtrr);
            List<String> hcVids = new ArrayList<String>(vids.length);
            for ( String vid : vids)
            {
                JTable hcsvJT = projectPM.getHCStructVarsTable();
                TableModel tm = hcsvJT.getModel();
                HcStructVarsTableModel svTM = (HcStructVarsTableModel) tm;
                String svvid = "var" + vid + "x" ;
                int vidRow = svTM.getRowForVarID(svvid);
                if ( vidRow >= 0)
                {
                    hcVids.add(vid);
                }
            }
            String text = "Show Alignment";
            if ( hcVids.size() > 1)
            {
                text = "Show Alignment" + " (" + hcVids.size() + " HC positions of interest)";
            }
            JMenuItem menuItem =
                    new JMenuItem(text, KeyEvent.VK_T);
            if ( ! hcVids.isEmpty())
            {
                // The list is stored on the shared performer, which its actionPerformed reads back
                // under the same key.
                ap.putValue("hcvids", hcVids);
                // setAction reconfigures the item from the action's properties, so the label is
                // set again afterwards.
                menuItem.setAction(ap);
                menuItem.setText(text);
                menuItem.addActionListener(ap);
            }
            else
            {
                // With no matching IDs the item stays disabled and no performer is attached to it.
                menuItem.setEnabled(false);
            }
            menu.add(menuItem);
        }
        else
        {
            // Every other action is added as a menu item built straight from its registered
            // performer.
            menu.add(actions.get(aAction));
        }

        return menu;
    }


    /**
     * The order matters: the action map must be filled before ProjectPresentationModel receives
     * it, and the pane needs the finished presentation model.
     */
    public void initialize(Project project)
    {
        this.project = project; // private reference
        initActions();
        projectPM = new ProjectPresentationModel(actions, project);
        sampleProjectPane = new SampleProjectPane(projectPM, assemblyPM);
    }

    public ProjectPresentationModel getPPM()
    {
        return projectPM;
    }

    public SampleProjectPane getSampleProjectPane()
    {
        return sampleProjectPane;
    }

    /**
     * Must follow initialize, since it uses the presentation model; a missing project is logged
     * and ignored. Listeners are added only for mapper projects: the HCDiffs table uses
     * ProjectPresenter's addMouseListenerToTable and the other tables this class's. The
     * rearrangement-region table gets the per-variant structural variant popup when the
     * "showSVForRR" mode is enabled, otherwise the single Show Alignment popup.
     */
    public void initializeTableListeners()
    {
        if ( project == null)
        {
            log.error("initializeTableListeners ERROR project is null");
            return;
        }
        if ( project.getProjectType() == ProjectType.Mapper)
        {
            final AppAction aAction = AppAction.ShowAlignmentFromHCDiffs;
            ProjectPresenter.addMouseListenerToTable(projectPM.getHCDiffsTable(),
                                                     aAction,
                                                     projectPM);
            addMouseListenerToTable(
                projectPM.getHCStructVarsTable(),
                AppAction.ShowAlignmentFromHCStructVars, projectPM);

            if ( Utilities.isEnableMode("showSVForRR"))
            {
                addMouseListenerToTable(
                    projectPM.getHcRearrangementRegionTable(),
                    AppAction.ShowSVFromRearrangementRegion, projectPM);
            }
            else
            {
                addMouseListenerToTable(
                    projectPM.getHcRearrangementRegionTable(),
                    AppAction.ShowAlignmentForRearrangementRegion, projectPM);
            }
        }
    }

    public void release()
    {
        // Relies on initialize having created the presentation model.
        projectPM.release();
    }
}
