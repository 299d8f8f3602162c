/*
 * Connects a project's presentation model to right-click popups on its result tables, and turns
 * the rows a user picks into an alignment view with positions of interest. initialize must run
 * first: it stores the project, registers the actions, and then builds the
 * ProjectPresentationModel around that action map. initializeTableListeners then attaches popup
 * listeners, but only for Mapper projects. When a popup item fires, its action reads the selection
 * (HCDiff records, structural-variant cells, or variant ids from the rearrangement-region table)
 * and sets the project's alignment from the first item. It then fills the model's
 * positions-of-interest list and switches the multiplex view to the alignment tab, all under a
 * wait cursor that is restored in a finally block.
 */
package com.melsato.assembly;

import com.melsato.Utilities;
import com.melsato.assembly.model.AlignmentPositionOfInterest;
import com.melsato.assembly.model.HcStructVar;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.SequenceId;
import com.melsato.assembly.model.TableDataRecord;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.RefContigInfo;
import com.melsato.assembly.service.util.MapAsmUtil;
import com.melsato.assembly.view.HCDiff;
import com.melsato.assembly.view.multiplex.MultiplexProjectView;
import com.melsato.assembly.view.projectdata.SampleView;
import com.melsato.assembly.view.results.HcStructVarsTableModel;
import com.melsato.ui.PopupTriggerAdapter;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;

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
 * SampleTreeProjectPresenter - handle view specific actions for a tree item
 */
public class SampleTreeProjectPresenter {

    private final Log log = LogFactory.getLog( getClass() );

    /**
     * Label given to every position of interest built from HCDiff rows.
     */
    private static final String HCDIFF_POI = "HCDiff";

    /**
     * Label given to both the start and the end positions of interest of each structural variant.
     */
    private static final String HCSV_POI_1 = "Rearrangement(1)";

    /**
     * Filled by initActions and handed to the presentation model; popup menus later look actions
     * up through projectPM.getActions().
     */
    private final ActionInfoMap actions = new ActionInfoMap( 20 );

    /**
     * View whose sample tab every alignment action switches once its positions of interest are
     * set.
     */
    private MultiplexProjectView multiplexProjectView;

    /**
     * Set by initialize; initializeTableListeners refuses to attach listeners while it is null.
     */
    private Project project;

    /**
     * Created in initialize, so the actions, getPPM and release all depend on initialize having
     * run first.
     */
    private ProjectPresentationModel projectPM;

    public SampleTreeProjectPresenter( final MultiplexProjectView mpv ) {
        multiplexProjectView = mpv;
    }

    /**
     * Registers six actions; each one that opens an alignment reads its table from projectPM when
     * it fires, not when it is registered.
     */
    private void initActions() {
        actions.put( new ActionPerformer( AppAction.ShowFlowgramTab ) {
            public void actionPerformed( final ActionEvent event ) {
                log.info( "show flowgram" );
                multiplexProjectView.setSampleView( SampleView.Flowgram );
            }
        } );
        actions.put( new ActionPerformer( AppAction.ShowAlignmentResultsTab ) {
            public void actionPerformed( final ActionEvent event ) {
                log.info( "show alignment from hcdiffs" );
                multiplexProjectView.setSampleView( SampleView.Alignment );
            }
        } );
        actions.put( new ActionPerformer( AppAction.ShowAlignmentFromHCDiffs ) {
            public void actionPerformed( final ActionEvent event ) {
                showAlignmentForHCDiffRow( projectPM.getHCDiffsTable() );
            }
        } );
        actions.put( new ActionPerformer( AppAction.ShowAlignmentFromHCStructVars ) {
            public void actionPerformed( final ActionEvent event ) {
                showAlignmentForHCStructVarsRow( projectPM.getHCStructVarsTable() );
            }
        } );
        actions.put( new ActionPerformer( AppAction.ShowSVFromRearrangementRegion ) {
            public void actionPerformed( final ActionEvent event ) {
                // show struct var from rearrangement region
                if ( event.getSource() instanceof JMenuItem ) {
                    JMenuItem jmi = ( JMenuItem )event.getSource();
                    log.info( "jmi acmd:" + jmi.getActionCommand() );
                    Object param = jmi.getActionCommand();
                    showSVForRearrangementRegionRow( UIUtilities.getFrame( event ), param );
                }
            }
        } );
        actions.put( new ActionPerformer( AppAction.ShowAlignmentForRearrangementRegion ) {
            public void actionPerformed( final ActionEvent event ) {
                // show alignment from region
                Object src = event.getSource();
                // The id list comes from the action's "hcvids" value, which getBasePopupMenu sets
                // each time it builds the region popup.
                if ( src instanceof JMenuItem ) {
                    AbstractButton jmi = ( AbstractButton )event.getSource();
                    log.error( "showAFRR - jmi acmd:" + jmi.getActionCommand() );
                    Object ov = jmi.getAction().getValue( "hcvids" );
                    showAlignmentForRearrangementRegionRow(
                            projectPM.getHCStructVarsTable(),
                            ov
                    );

                }
            }
        } );
    }

    /**
     * Shows a wait cursor on the table's JFrame root pane; the finally block restores it even when
     * the work throws, and any Throwable is logged rather than propagated.
     */
    private void showAlignmentForHCDiffRow( final JTable table ) {
        JRootPane rootPane = ( ( JFrame )UIUtilities.getFrameForComponent( table ) ).getRootPane();

        MapAsmUtil.startWaitCursor( rootPane );
        try {
            showAlignmentForHCDiffRowActual( table );
        } catch ( Throwable e ) {
            log.error( e, e );
        } finally {
            MapAsmUtil.stopWaitCursor( rootPane );
        }
    }

    /**
     * The first selected record drives the project's alignment, and every selected record becomes
     * a position of interest; the min and max indices are only logged.
     */
    private void showAlignmentForHCDiffRowActual( final JTable table ) {
        ListSelectionModel selectionModel = table.getSelectionModel();
        int selectedRow1 = selectionModel.getMinSelectionIndex();
        int selectedRow2 = selectionModel.getMaxSelectionIndex();
        log.info( "showAFHCD min:" + selectedRow1 + " max:" + selectedRow2 );
        List<TableDataRecord> selections = getSelections( table );
        log.info( "showAFHCD sel list:" + selections.size() );

        HCDiff hcDiff = ( HCDiff )selections.get( 0 );

        Project p = projectPM.getBean();
        p.setAlignmentFromHCDiff( hcDiff );

        populatePOIListForHCDiffs( selections );

        multiplexProjectView.setSampleView( SampleView.Alignment );
    }

    /**
     * Builds one position of interest at the minimum start position of each variant, plus a second
     * one at the minimum end position when getSeqId2 is non-negative. For example, two variants of
     * which one spans a second sequence give three entries, and this list replaces the model's
     * current one.
     */
    private void populatePOIListForHCSV( final List<HcStructVar> list ) {
        log.info( "populatePOIListForHCSV sv list:" + list.size() );
        List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>( list.size() );
        for ( HcStructVar sv : list ) {
            String seqName = sv.getStartRefAccno();
            int sid = ( int )sv.getSeqId();
            SequenceId seqId = new SequenceId( seqName, sid );
            long sp1 = sv.getMinStartPos();
            String description = sv.getStartRefAccno() + ":" + sid;
            AlignmentPositionOfInterest startPoi = new AlignmentPositionOfInterest(
                    HCSV_POI_1, sp1,
                    seqId,
                    description
            );
            poiList.add( startPoi );
            // A negative second sequence id means the variant has no end on another sequence, so
            // no end entry is added.
            if ( sv.getSeqId2() >= 0 ) {
                // second seq Id
                String seqName2 = sv.getEndRefAccno();
                int sid2 = ( int )sv.getSeqId2();
                long minEndPos = sv.getMinEndPos();
                SequenceId seqId2 = new SequenceId( seqName2, sid2 );
                String desc = sv.getEndRefAccno() + ":" + sid2;
                AlignmentPositionOfInterest endPoi = new AlignmentPositionOfInterest(
                        HCSV_POI_1, minEndPos,
                        seqId2,
                        desc
                );
                log.debug( "populatePOIListForHCSV first seqId:" + sid + " second seqId:" + sid2 );
                poiList.add( endPoi );
            }
        }
        log.info( "populatePOIListHCSV poi list:" + poiList.size() );
        projectPM.setAlignmentPositionsOfInterest( poiList );
    }

    /**
     * Builds one position of interest per HCDiff at its hidden position. The description joins the
     * reference accession, the reference bases and the variation bases with colons, e.g. reference
     * bases "A" and variation bases "G" give "<accession>:A:G".
     */
    private void populatePOIListForHCDiffs( final List<TableDataRecord> list ) {
        List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>( list.size() );
        for ( TableDataRecord tdr : list ) {
            HCDiff hcDiff = ( HCDiff )tdr;
            int pos = hcDiff.getHiddenPosition();
            String refName = hcDiff.getReferenceAccessionNum();
            String hiddenRefNum = hcDiff.getHiddenAccessionNum();

            // non-numeric hidden accession -> -1
            int hiddenSeqId;
            try {
                hiddenSeqId = Integer.parseInt( hiddenRefNum );
            }
            catch ( NumberFormatException nfe ) {
                hiddenSeqId = -1;
            }
            // Pairs the reference accession name with the numeric id parsed from the hidden
            // accession.
            SequenceId seqId = new SequenceId( refName, hiddenSeqId );
            log.debug( "showAlignment for HCDiffs ref seqId:" + seqId );
            String description = hcDiff.getReferenceAccessionNum() + ":" + hcDiff.getReferenceBases() + ":" + hcDiff.getVariationBases();
            AlignmentPositionOfInterest poi = new AlignmentPositionOfInterest( HCDIFF_POI, pos, seqId, description );
            poiList.add( poi );
        }

        projectPM.setAlignmentPositionsOfInterest( poiList );

    }

    /**
     * Asks the project for up to 10000 reference contig records for refSeqId and appends nothing
     * when it returns null. Otherwise it appends a "beginning" entry at position 1, then one entry
     * per contig at its start position, labelled with the contig accession. Contigs whose id
     * equals MAXED_SEQID get sequence id -1.
     */
    private void appendPOI(
            final String refName,
            final int refSeqId,
            final List<AlignmentPositionOfInterest> poiList
    ) {
        final int max = 10000;
        final List rciList = project.getReferenceContigsInfo( refSeqId, max );
        if ( rciList != null ) {
            log.info( "appendPOI rci:" + rciList.size() );

            SequenceId seqId = new SequenceId( refName, refSeqId );
            log.info( "appendPOI - init - poiList:" + poiList.size() );
            AlignmentPositionOfInterest beginningPoi = new AlignmentPositionOfInterest( "beginning", 1L, seqId, "" );
            poiList.add( beginningPoi );
            for ( Object obj : rciList ) {
                RefContigInfo rci = ( RefContigInfo )obj;
                AlignmentPositionOfInterest poi;
                if ( rci.getSeqId() == RefContigInfo.MAXED_SEQID ) {
                    SequenceId badSeqId = new SequenceId( refName, -1 );
                    poi = new AlignmentPositionOfInterest(
                            rci.getAccno(), rci.getStartPos(), badSeqId, ""
                    );

                } else {
                    poi = new AlignmentPositionOfInterest(
                            rci.getAccno(), rci.getStartPos(), seqId, ""
                    );
                }
                poiList.add( poi );
            }
        }
    }

    /**
     * Same wait-cursor wrapper as for HCDiff rows: the cursor is always restored, and any
     * Throwable is logged.
     */
    private void showAlignmentForHCStructVarsRow( final JTable table ) {
        JRootPane rootPane = ( ( JFrame )UIUtilities.getFrameForComponent( table ) ).getRootPane();

        MapAsmUtil.startWaitCursor( rootPane );
        try {
            showAlignmentForHCStructVarsRowActual( table );
        } catch ( Throwable e ) {
            log.error( e, e );
        } finally {
            MapAsmUtil.stopWaitCursor( rootPane );
        }
    }

    /**
     * Passes view row indices, since showAlignmentForHCStructVars reads the cells through the
     * table's view.
     */
    private void showAlignmentForHCStructVarsRowActual( final JTable table ) {
        int[] vRows = table.getSelectedRows();
        log.debug( "showAlignment HcStructVars sel vRows:" + vRows.length );

        showAlignmentForHCStructVars( table, vRows );

    }

    /**
     * showAlignmentForHCStructVars - as the name implies (based on array of rows from a JTable)
     * @param table
     * @param vRows
     */
    private void showAlignmentForHCStructVars( final JTable table, final int[] vRows ) {
        // Rebuilds each variant from table cells: model columns 0 and 1 hold the start sequence
        // and position, and 4 and 5 hold the optional end sequence and position. Each column is
        // converted to its view index so user column reordering does not change which cell is
        // read. An empty row array makes svList.get(0) throw, which the calling wrapper logs.
        List<HcStructVar> svList = new ArrayList<HcStructVar>();
        for ( int vRow : vRows ) {
            // first seq id / refpos - always on first
            int seqIdColumn = 0;
            int seqIdViewColumn = table.convertColumnIndexToView( seqIdColumn );    // careful with reordering, etc.
            Object seqIdValue = table.getValueAt( vRow, seqIdViewColumn );
            SequenceId seqId = ( SequenceId )seqIdValue;
            log.info( "showAFSV - add HCSV seqId:" + seqId );

            int startPosColumn = 1;
            int startPosViewColumn = table.convertColumnIndexToView( startPosColumn );
            Object startPosValue = table.getValueAt( vRow, startPosViewColumn );
            // Unboxing cast, so the start-position cell must hold an Integer.
            int minStartPos = ( Integer )startPosValue;

            final HcStructVar hcStructVar = new HcStructVar( seqId.getId(), minStartPos );
            hcStructVar.setStartRefAccno( seqId.getName() );

            // second seq Id / position - may not have second
            int endSeqIdColumn = 4;
            int endSeqIdViewColumn = table.convertColumnIndexToView( endSeqIdColumn );
            Object endSeqIdValue = table.getValueAt( vRow, endSeqIdViewColumn );
            // A null end sequence cell leaves the second sequence unset, and
            // populatePOIListForHCSV adds an end entry only when getSeqId2 is non-negative.
            if ( endSeqIdValue != null ) {
                SequenceId endSeqId = ( SequenceId )endSeqIdValue;
                log.info( "second POI HCSV seqIdX:" + endSeqId );
                hcStructVar.setEndRefAccno( endSeqId.getName() );
                hcStructVar.setSeqId2( endSeqId.getId() );

                int endPosColumn = 5;
                int endPosViewColumn = table.convertColumnIndexToView( endPosColumn );
                Object endPosValue = table.getValueAt( vRow, endPosViewColumn );
                int minEndPos = ( Integer )endPosValue;
                hcStructVar.setMinEndPos( minEndPos );
            }

            svList.add( hcStructVar );

        }

        // Only the first variant sets the project's alignment; the rest contribute positions of
        // interest only.
        final HcStructVar first = svList.get( 0 );

        Project p = projectPM.getBean();
        p.setAlignmentFromHcStructVar( first );

        populatePOIListForHCSV( svList );

        multiplexProjectView.setSampleView( SampleView.Alignment );
    }

    /**
     * The frame comes from the action event, not from a table, and is cast to JFrame to reach its
     * root pane.
     */
    private void showSVForRearrangementRegionRow( final Frame frame, final Object param ) {
        JRootPane rootPane = ( ( JFrame )frame ).getRootPane();

        MapAsmUtil.startWaitCursor( rootPane );
        try {
            showSVForRearrangementRegionRowActual( param );
        } catch ( Throwable e ) {
            log.error( e, e );
        } finally {
            MapAsmUtil.stopWaitCursor( rootPane );
        }
    }

    private void showAlignmentForRearrangementRegionRow(
            final JTable table,
            final Object param
    ) {
        JRootPane rootPane = ( ( JFrame )UIUtilities.getFrameForComponent( table ) ).getRootPane();

        MapAsmUtil.startWaitCursor( rootPane );
        try {
            showAlignmentForRearrangementRegionRowActual( table, param );
        } catch ( Throwable e ) {
            log.error( e, e );
        } finally {
            MapAsmUtil.stopWaitCursor( rootPane );
        }
    }

    /**
     * Reads the comma-separated variant ids in model column 17 of the lowest selected row. For
     * example, "12,57" gives {"12","57"}. The view row is converted to a model row because the
     * value is read from the model directly.
     */
    private static String[] getRRSelectedVariantIDs( final JTable table ) {
        // from table of regions - get row
        ListSelectionModel selectionModel = table.getSelectionModel();
        int vRow = selectionModel.getMinSelectionIndex();

        // get variant id list
        int column = 17;

        TableModel tm = table.getModel();
        int modelRow = table.convertRowIndexToModel( vRow );
        Object value = tm.getValueAt( modelRow, column );
        String sValue = ( String )value;
        String[] vids = sValue.split( "," );
        String[] data = new String[vids.length];
        // Copies the split result into a new array of the same length and contents.
        System.arraycopy( vids, 0, data, 0, vids.length );

        return data;
    }

    /**
     * Hands the menu item's action command, a single variant id, to the project.
     */
    private void showSVForRearrangementRegionRowActual( final Object param ) {
        // get variant Id
        String vid = param.toString(); // only works if one variant ID
        log.info( "show SV for RR vid:" + vid );
        Project p = projectPM.getBean();
        p.setHcStructVarFromRR( vid );
    }

    /**
     * Maps each id to a key such as "7" → "var7x" and scans model column 35 for the first row
     * whose text matches. The matching row is converted to a view row; ids with no match are
     * logged and skipped. The resulting view rows go through the same cell-reading path as a
     * direct selection in the structural-variants table.
     */
    private void showAlignmentForRearrangementRegionRowActual(
            final JTable table,
            final Object param
    ) {
        // get variant Id
        if ( !( param instanceof List ) ) {
            log.error( "showAFRR param not list" );
            return;
        }
        List<String> hcVids = ( List<String> )param;

        List<Integer> foundVidRows = new ArrayList<Integer>( hcVids.size() );
        for ( String vid : hcVids ) {
            log.info( "show Alignment for RR vid:" + vid );
            // Same key format that getBasePopupMenu passes to getRowForVarID when it decides which
            // ids are high confidence.
            String svid = "var" + vid + "x";
            int row = -1;
            for ( int i = 0; i < table.getRowCount(); i++ ) {
                // lookup column - SV id
                Object val = table.getModel().getValueAt( i, 35 );
                if ( svid.equals( val.toString() ) ) {
                    log.info( "found sv - tm val:" + val + " svid:" + svid );
                    row = table.convertRowIndexToView( i );
                    break;
                }
            }
            if ( row >= 0 ) {
                foundVidRows.add( new Integer( row ) );
            } else {
                log.error( "did not find match for vid:" + svid );
            }

        }

        // Unboxes the found view rows into the int array showAlignmentForHCStructVars expects.
        int[] fvr = new int[foundVidRows.size()];
        for ( int i = 0; i < fvr.length; i++ ) {
            fvr[i] = foundVidRows.get( i );
        }
        showAlignmentForHCStructVars( table, fvr );
    }

    /**
     * Walks from the minimum to the maximum selection index and keeps only the rows that are
     * actually selected, so a non-contiguous selection works. With no selection both indices are
     * -1; the single pass at row -1 is not selected, so the list comes back empty.
     */
    private static List<TableDataRecord> getSelections( final JTable table ) {
        ListSelectionModel selectionModel = table.getSelectionModel();
        int minIndex = selectionModel.getMinSelectionIndex();
        int maxIndex = selectionModel.getMaxSelectionIndex();

        List<TableDataRecord> selections = new ArrayList<TableDataRecord>( maxIndex - minIndex + 1 );
        for ( int row = minIndex; row <= maxIndex; row++ ) {
            if ( selectionModel.isSelectedIndex( row ) ) {
                // Each record is read from the table's TABLE_DATA_RECORD_COLUMN cell and cast to
                // TableDataRecord.
                final TableDataRecord projectDataRecord = ( TableDataRecord )table.getValueAt( row, AppPresenter.TABLE_DATA_RECORD_COLUMN );
                selections.add( projectDataRecord );
            }
        }

        return selections;
    }

    /**
     * The listener passes the table, action and model through to evaluateTablePopup on every popup
     * trigger.
     */
    private static void addMouseListenerToTable( final JTable table, final AppAction aAction, final ProjectPresentationModel projectPM ) {
        MouseListener tableListener = new PopupTriggerAdapter() {
            public void popupTrigger( final MouseEvent event ) {
                evaluateTablePopup( event, table, aAction, projectPM );
            }
        };
        table.addMouseListener( tableListener );
    }

    /**
     * A popup over a row that is not selected first selects only that row, so the action applies
     * to it. A popup over a row already inside a multi-selection keeps that selection. Outside any
     * row (rowAtPoint returns -1) no menu appears.
     */
    private static void evaluateTablePopup( final MouseEvent event, final JTable table, final AppAction aAction, final ProjectPresentationModel projectPM ) {
        final Point p = event.getPoint();
        final int rowIndex = table.rowAtPoint( p );

        if ( rowIndex != -1 ) {
            if ( !table.getSelectionModel().isSelectedIndex( rowIndex ) ) {
                table.setRowSelectionInterval( rowIndex, rowIndex );
            }

            table.requestFocus();

            // The menu is rebuilt on every popup, so its items reflect the current selection.
            JPopupMenu menu = getBasePopupMenu( aAction, projectPM );
            menu.show( event.getComponent(), event.getX(), event.getY() );

        }
    }

    /**
     * Rearrangement-region actions get menus computed from the selected region's variant ids;
     * every other action becomes a single item built from the registered action.
     */
    private static JPopupMenu getBasePopupMenu( final AppAction aAction, final ProjectPresentationModel projectPM ) {
        JPopupMenu menu = new javax.swing.JPopupMenu();
        ActionInfoMap actions = projectPM.getActions();
        if ( aAction == AppAction.ShowSVFromRearrangementRegion ) {
            // special case - multiple menu items
            ActionPerformer ap = ( ActionPerformer )actions.get( aAction );

            JTable jt = projectPM.getHcRearrangementRegionTable();
            String[] vids = getRRSelectedVariantIDs( jt );
            for ( String vid : vids ) {
                JTable hcsvJT = projectPM.getHCStructVarsTable();
                TableModel tm = hcsvJT.getModel();
                HcStructVarsTableModel svTM = ( HcStructVarsTableModel )tm;
                String svvid = "var" + vid + "x";
                int vidRow = svTM.getRowForVarID( svvid );
                String text = "Show structural variant(s):";
                // An id missing from the high-confidence table still gets an item, but it is
                // labelled as not high confidence and disabled below.
                if ( vidRow < 0 ) {
                    text += "  varId:" + vid + " not High Confidence";
                } else {
                    // Model column 0 holds the SequenceId and column 1 the position of the matched
                    // row.
                    String seqId = ( ( SequenceId )svTM.getValueAt( vidRow, 0 ) ).getName();
                    text += ( seqId );
                    Object loc = svTM.getValueAt( vidRow, 1 );
                    text += " pos:" + loc;
                }
                JMenuItem menuItem = new JMenuItem( text, KeyEvent.VK_T );
                if ( vidRow < 0 ) {
                    menuItem.setEnabled( false );
                }
                // variant id travels as the action command
                menuItem.setActionCommand( vid );
                menuItem.addActionListener( ap );
                menu.add( menuItem );
            }
            // The Show Alignment item follows in the same popup, the table's only one.
            menu.add( getBasePopupMenu( AppAction.ShowAlignmentForRearrangementRegion, projectPM ).getComponent( 0 ) );
        } else if ( aAction == AppAction.ShowAlignmentForRearrangementRegion ) {
            // special case - "Show Alignment" from region for
            // one or more selected high confidence variants
            ActionPerformer ap = ( ActionPerformer )actions.get( aAction );

            JTable jtrr = projectPM.getHcRearrangementRegionTable();
            String[] vids = getRRSelectedVariantIDs( jtrr );
            // Keeps only the ids whose "var<id>x" key has a row in the structural-variants model.
            List<String> hcVids = new ArrayList<String>( vids.length );
            for ( String vid : vids ) {
                JTable hcsvJT = projectPM.getHCStructVarsTable();
                TableModel tm = hcsvJT.getModel();
                HcStructVarsTableModel svTM = ( HcStructVarsTableModel )tm;
                String svvid = "var" + vid + "x";
                int vidRow = svTM.getRowForVarID( svvid );
                if ( vidRow >= 0 ) {
                    hcVids.add( vid );
                }
            }
            String text = "Show Alignment";
            // For example, three matching ids give "Show Alignment (3 HC positions of interest)".
            if ( hcVids.size() > 1 ) {
                text = "Show Alignment (" + hcVids.size() + " HC positions of interest)";
            }

            JMenuItem menuItem = new JMenuItem( text, KeyEvent.VK_T );
            // The id list is stored on the shared action object, so each popup build overwrites
            // the previous list. setAction also replaces the item's text with the action's name,
            // which is why setText follows it. With no matching ids the item is shown disabled.
            if ( !hcVids.isEmpty() ) {
                ap.putValue( "hcvids", hcVids );
                menuItem.setAction( ap );
                menuItem.setText( text );
                menuItem.addActionListener( ap );
            } else {
                menuItem.setEnabled( false );
            }

            menu.add( menuItem );
        } else {
            // normal case
            menu.add( actions.get( aAction ) );
        }

        return menu;
    }

    /**
     * The project is stored and the actions are registered before the presentation model is built
     * around the action map and the project.
     */
    public void initialize( final Project p ) {
        project = p;
        initActions();
        projectPM = new ProjectPresentationModel( actions, project );
    }

    public ProjectPresentationModel getPPM() {
        return projectPM;
    }

    /**
     * Swing keeps every listener added, so calling this twice gives each table duplicate popups.
     * The HC diffs table uses ProjectPresenter's listener and the other two tables use this
     * class's. The "showSVForRR" mode chooses between per-variant items and a single alignment
     * item for the region table.
     */
    public void initializeTableListeners() {
        if ( project == null ) {
            log.error( "initializeTableListeners ERROR project is null" );
            return;
        }

        if ( project.getProjectType() == ProjectType.Mapper ) {
            ProjectPresenter.addMouseListenerToTable( projectPM.getHCDiffsTable(), AppAction.ShowAlignmentFromHCDiffs, projectPM );
            addMouseListenerToTable( projectPM.getHCStructVarsTable(), AppAction.ShowAlignmentFromHCStructVars, projectPM );
            if ( Utilities.isEnableMode( "showSVForRR" ) ) {
                addMouseListenerToTable( projectPM.getHcRearrangementRegionTable(), AppAction.ShowSVFromRearrangementRegion, projectPM );
            } else {
                addMouseListenerToTable( projectPM.getHcRearrangementRegionTable(), AppAction.ShowAlignmentForRearrangementRegion, projectPM );
            }
        }
    }

    /**
     * Delegates to the presentation model, so initialize must have run.
     */
    public void release() {
        projectPM.release();
    }
}
