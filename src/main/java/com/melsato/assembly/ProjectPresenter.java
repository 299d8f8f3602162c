/*
 * Presents one project in the GUI. initialize stores the project, registers the handlers in an
 * ActionInfoMap, builds the presentation model and project pane from them, and attaches popup
 * listeners to the result tables. Table actions read the selected rows, turn them into alignment
 * positions of interest on the presentation model, and switch the pane to the alignment or project
 * tab. Browse actions open file choosers seeded from the project's default directories and write
 * the chosen path back into the project. The static helpers build table popup menus, and
 * initialize must run before any handler fires, since handlers dereference projectPM, projectPane
 * and project.
 */
package com.melsato.assembly;

import com.melsato.Utilities;
import com.melsato.assembly.model.AlignmentPositionOfInterest;
import com.melsato.assembly.model.HcStructVar;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.model.SequenceId;
import com.melsato.assembly.model.TableDataRecord;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.RefContigInfo;
import com.melsato.assembly.service.util.MapAsmUtil;
import com.melsato.assembly.view.ContentPane;
import com.melsato.assembly.view.HCDiff;
import com.melsato.assembly.view.ProjectPane;
import com.melsato.assembly.view.ProjectPaneTabs;
import com.melsato.assembly.view.multiplex.FlipTableModel;
import com.melsato.assembly.view.multiplex.MultiplexPositionOfInterest;
import com.melsato.assembly.view.multiplex.MultiplexProjectView;
import com.melsato.assembly.view.multiplex.SummaryReportTableModel;
import com.melsato.assembly.view.results.HcStructVarsTableModel;
import com.melsato.assembly.view.results.MetadataTableModel;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.PopupTriggerAdapter;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfo;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.table.FlipOrientation;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectPresenter {
	private static final Log LOG = LogFactory.getLog(ProjectPresenter.class);

	private final Resources resources = ResourceFactory.get(getClass());

	/**
	 * Public name given to every position of interest built from an HC diff row in
	 * populatePOIListForHCDiffs.
	 */
	public static final String HCDIFF_POI	= "HCDiff";
	/**
	 * Names for the first (start) and second (end) positions of interest that
	 * populatePOIListForHCSV builds from one structural variant.
	 */
	private static final String HCSV_POI_1 = "Rearrangement(1)";
	private static final String HCSV_POI_2 = "Rearrangement(2)";

	/**
	 * Filled by initActions and passed to the ProjectPresentationModel; the static popup helpers
	 * later read the same performers back through projectPM.getActions().
	 */
	private final ActionInfoMap actions = new ActionInfoMap(20);
	/**
	 * May be null; initialize then builds the project pane without installing it as the central
	 * component.
	 */
	private final ContentPane contentPane;
	private final AppPresenter appPresenter;
	/**
	 * The pane, project and presentation model are all null until initialize assigns them.
	 */
	private ProjectPane projectPane;
	private Project project;
	private ProjectPresentationModel projectPM;

	public ProjectPresenter(AppPresenter appPresenter, ContentPane contentPane) {
		this.appPresenter = appPresenter;
		this.contentPane = contentPane;
	}

	/**
	 * Binds each AppAction to a handler. The graph-tab action is put into the map only when
	 * Project.isGraphViewEnabled() is true, so otherwise the map has no entry for it. Handlers
	 * look up projectPane and projectPM when they fire, not when they are registered, so this must
	 * be called from initialize only after those fields are about to be set.
	 */
	private void initActions() {
		actions.put(new ActionPerformer(AppAction.ShowFlowgramTab)  {
			public void actionPerformed(ActionEvent event) {
				projectPane.setActiveTab(ProjectPaneTabs.Flowgrams);
			}
		});
		actions.put(new ActionPerformer(AppAction.ShowAlignmentResultsTab)  {
			public void actionPerformed(ActionEvent event) {
				projectPane.setActiveTab(ProjectPaneTabs.AlignmentResults);
			}
		});

		if (Project.isGraphViewEnabled()) {
			actions.put(new ActionPerformer(AppAction.ShowGraphResultsTab)  {
				public void actionPerformed(ActionEvent event) {
					projectPane.setActiveTab(ProjectPaneTabs.GraphResults);
				}
			});
		}

		actions.put(new ActionPerformer(AppAction.BrowseTrimmingDatabaseLocation) {
			public void actionPerformed(ActionEvent event) {
				// The frame taken from the event parents the file dialog; the browse methods pass
				// it to showDialog.
				browseTrimmingDatabaseLocation(UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.BrowseScreeningDatabaseLocation) {
			public void actionPerformed(ActionEvent event) {
				browseScreeningDatabaseLocation(UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.BrowseTargetedRegions) {
			public void actionPerformed(ActionEvent event) {
				browseTargetedRegions(UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.BrowseGenomeAnnotation) {
			public void actionPerformed(ActionEvent event) {
				browseGenomeAnnotation(UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.BrowseKnownSNPfile) {
			public void actionPerformed(ActionEvent event) {
				browseKnownSNPfile(UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.BrowseAccessionInfoFile) {
			public void actionPerformed(ActionEvent event) {
				browseAccessionInfoFile(UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.BrowseExcludeFilterFile) {
			public void actionPerformed(ActionEvent event) {
				browseExcludeFilterFile(UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.BrowseIncludeFilterFile) {
			public void actionPerformed(ActionEvent event) {
				browseIncludeFilterFile(UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.BrowseMIDConfiguration) {
			public void actionPerformed(ActionEvent event) {
				browseMIDConfigFile(UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.ShowAlignmentFromHCDiffs)  {
			public void actionPerformed(ActionEvent event) {
				// The table is fetched from the presentation model when the action fires, so the
				// current selection is the one used.
				showAlignmentForHCDiffRow(projectPM.getHCDiffsTable(), UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.ShowAlignmentFromHCStructVars)  {
			public void actionPerformed(ActionEvent event) {
				showAlignmentForHCStructVarsRow(projectPM.getHCStructVarsTable(), UIUtilities.getFrame(event));
			}
		});
		actions.put(new ActionPerformer(AppAction.ShowAlignmentFromScaffold)  {
			@Override
			public void actionPerformed(ActionEvent event) {
				String contigName = "contig00012";

				List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>();
				SequenceId seqId = new SequenceId(contigName, 0);
				new AlignmentPositionOfInterest("tbdname", 1L, seqId, "from scaffold");

				projectPM.setAlignmentPositionsOfInterest(poiList);

			}
		});

		actions.put(new ActionPerformer(AppAction.ShowSVFromRearrangementRegion)  {
			public void actionPerformed(ActionEvent event) {
				// Only menu-item sources are handled; getBasePopupMenu stores the variant id as
				// each item's action command, and that string is passed on as the parameter.
				if(event.getSource() instanceof JMenuItem) {
					JMenuItem jmi = (JMenuItem)event.getSource();
					LOG.info("jmi acmd:"+jmi.getActionCommand());
					Object param = jmi.getActionCommand(); // vid
					showSVForRearrangementRegionRow(param, UIUtilities.getFrame(event));
				}
			}
		});

		actions.put(new ActionPerformer(AppAction.ShowAlignmentForRearrangementRegion)  {
			public void actionPerformed(ActionEvent event) {
				if(event.getSource() instanceof JMenuItem) {
					JMenuItem jmi = (JMenuItem)event.getSource();
					LOG.info("showAFRR - jmi acmd:"+jmi.getActionCommand());
					// The "hcvids" value is the List of high-confidence variant ids that
					// getBasePopupMenu put on this shared action before showing the popup.
					Object hcVidsValue = jmi.getAction().getValue("hcvids");
					showAlignmentForRearrangementRegionRow(projectPM.getHCStructVarsTable(), hcVidsValue, UIUtilities.getFrame(event));
				}
			}
		});

		actions.put(new ActionPerformer(AppAction.ShowSampleFromSummaryAllReport) {
			@Override
			public void actionPerformed(ActionEvent event) {
				showSampleFromSummaryAllReport();
			}
		});
		actions.put(new ActionPerformer(AppAction.ShowSampleFromSummaryHCReport) {
			@Override
			public void actionPerformed(ActionEvent event) {
				showSampleFromSummaryHCReport();
			}
		});

		actions.put(new ActionPerformer(AppAction.ShowSampleFromSummaryAllGenotypes) {
			@Override
			public void actionPerformed(ActionEvent event) {
				showSampleFromSummaryAllGenotypes();
			}
		});

		actions.put(new ActionPerformer(AppAction.ShowSampleFromSummaryHCGenotypes) {
			@Override
			public void actionPerformed(ActionEvent event) {
				showSampleFromSummaryHCGenotypes();
			}
		});

	}

	/**
	 * Casts the frame to JFrame to reach its root pane. Any Throwable from the real work is only
	 * logged, and the finally block stops the wait cursor even then, so an empty selection ends as
	 * a logged error rather than a stuck cursor.
	 */
	private void showAlignmentForHCDiffRow(JTable table, Frame frame) {
		JRootPane rootPane = ((JFrame)frame).getRootPane();
		MapAsmUtil.startWaitCursor(rootPane);
		try {
			showAlignmentForHCDiffRowActual(table);
		} catch (Throwable e) {
			LOG.error(e,e);
		}finally{
			MapAsmUtil.stopWaitCursor(rootPane);
		}				
	}

	/**
	 * The min and max selection indices are only logged; the records themselves come from
	 * getSelections.
	 */
	private void showAlignmentForHCDiffRowActual(JTable table) {
		ListSelectionModel selectionModel = table.getSelectionModel();
		int selectedRow1 = selectionModel.getMinSelectionIndex();
		int selectedRow2 = selectionModel.getMaxSelectionIndex();
		LOG.info("showAFHCD min:"+selectedRow1+" max:"+selectedRow2);

		// getSelections returns records in ascending view-row order, so the record used below is
		// the topmost selected row; an empty selection makes get(0) throw, which the wrapper logs.
		List<TableDataRecord> selections = getSelections(table);

		LOG.info("showAFHCD sel list:"+selections.size());

		// the first selected diff positions the alignment
		HCDiff hcDiff = (HCDiff)selections.get(0);
		projectPM.getBean().setAlignmentFromHCDiff(hcDiff);

		populatePOIListForHCDiffs(selections);

		projectPane.setActiveTab(ProjectPaneTabs.AlignmentResults);
	}

	/**
	 * Builds one position of interest per variant at its minimum start position, plus a second at
	 * its minimum end position when seqId2 is non-negative, then replaces the model's list. For
	 * example, three variants of which two have a second end give five entries. Each description
	 * is the accession and id joined by a colon.
	 */
	private void populatePOIListForHCSV(List<HcStructVar> list) {
		LOG.info("populatePOIListForHCSV sv list:"+list.size());
		List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>(list.size());
		for(HcStructVar sv: list) {
			String seqName = sv.getStartRefAccno();
			// The long sequence id is narrowed to int to build the SequenceId.
			int sid = (int)sv.getSeqId();
			SequenceId seqId = new SequenceId(seqName, sid);

			long sp1 = sv.getMinStartPos();
			AlignmentPositionOfInterest poi1 = new AlignmentPositionOfInterest(HCSV_POI_1, sp1, seqId, sv.getStartRefAccno()+":"+sid);
			poiList.add(poi1);

			if(sv.getSeqId2() >= 0) {
				String seqName2 = sv.getEndRefAccno();
				int sid2 = (int)sv.getSeqId2();
				SequenceId seqId2 = new SequenceId(seqName2, sid2);
				long minEndPos = sv.getMinEndPos();
				AlignmentPositionOfInterest poi2 = new AlignmentPositionOfInterest(HCSV_POI_2, minEndPos, seqId2, sv.getEndRefAccno()+":"+sid2);
				LOG.debug("populatePOIListForHCSV first seqId:"+sid+" second seqId:"+sid2);
				poiList.add(poi2);
			}
		}
		LOG.info("populatePOIListHCSV poi list:"+poiList.size());
		projectPM.setAlignmentPositionsOfInterest(poiList);
	}

	/**
	 * Builds exactly one position of interest per selected diff, all named HCDIFF_POI, and
	 * replaces the model's list with them.
	 */
	private void populatePOIListForHCDiffs(List<TableDataRecord> list) {
		List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>(list.size());
		for(TableDataRecord tdr: list) {
			HCDiff hcDiff = (HCDiff)tdr;

			String refName = hcDiff.getReferenceAccessionNum();

			// The hidden accession number is the numeric sequence id as text: "12" gives 12, while
			// a non-numeric value, or null, makes parseInt throw NumberFormatException and gives
			// -1.
			String hiddenRefNum = hcDiff.getHiddenAccessionNum();
			int hiddenSeqId;
			try {
				hiddenSeqId = Integer.parseInt(hiddenRefNum);
			} catch (NumberFormatException nfe) {
				hiddenSeqId = -1;
			}					

			SequenceId seqId = new SequenceId(refName,hiddenSeqId);
			LOG.debug("showAlignment for HCDiffs ref seqId:"+seqId);

			int pos = hcDiff.getHiddenPosition();
			// Description is reference, reference bases and variation bases joined by colons, e.g.
			// "chr1:A:G".
			String description = hcDiff.getReferenceAccessionNum()+":"+hcDiff.getReferenceBases()+
			":"+hcDiff.getVariationBases();
			AlignmentPositionOfInterest poi1 = new AlignmentPositionOfInterest(HCDIFF_POI, pos, seqId, description);
			poiList.add(poi1);
		} 		
		projectPM.setAlignmentPositionsOfInterest(poiList);
	}

	/**
	 * Appends to poiList a "beginning" entry at position 1, then one entry per reference contig,
	 * asking the project for at most 10000 contigs. A null contig list leaves poiList unchanged.
	 */
	private void appendPOI(String refName, int refSeqId, List<AlignmentPositionOfInterest> poiList) {
		int max = 10000;
		List<Object> rciList = project.getReferenceContigsInfo(refSeqId, max);
		if( rciList != null) {
			LOG.info("appendPOI rci:"+rciList.size());
			SequenceId seqId = new SequenceId(refName, refSeqId);
			LOG.info("appendPOI - init - poiList:"+poiList.size());
			AlignmentPositionOfInterest poi1 = new AlignmentPositionOfInterest("beginning", 1L, seqId, "");
			poiList.add(poi1);
			for(Object obj: rciList) {
				RefContigInfo rci = (RefContigInfo)obj;
				AlignmentPositionOfInterest poi;
				// Contigs flagged with MAXED_SEQID are given sequence id -1 instead of refSeqId.
				if(rci.getSeqId() == RefContigInfo.MAXED_SEQID) {
					SequenceId badSeqId = new SequenceId(refName, -1);
					poi = new AlignmentPositionOfInterest(rci.getAccno(), rci.getStartPos(), badSeqId, "");
				}
				else {
					poi = new AlignmentPositionOfInterest(rci.getAccno(), rci.getStartPos(), seqId, "");
				}
				poiList.add(poi);
			}
		}
	}


	/**
	 * Same wait-cursor wrapper as for HC diffs: any Throwable from the work below is logged and
	 * the cursor is always restored.
	 */
	private void showAlignmentForHCStructVarsRow(JTable table, Frame frame) {
		JRootPane rootPane = ((JFrame)frame).getRootPane();
		MapAsmUtil.startWaitCursor(rootPane);
		try {		
			showAlignmentForHCStructVarsRowActual(table);
		}catch (Throwable e) {
			LOG.error(e,e);
		} finally{
			MapAsmUtil.stopWaitCursor(rootPane);
		}		

	}

	private void showAlignmentForHCStructVarsRowActual(JTable table) {
		// getSelectedRows returns view indices, which is what showAlignmentForHCStructVars
		// expects.
		int[] vRows = table.getSelectedRows();
		LOG.debug("showAlignment HcStructVars sel vRows:"+vRows.length);

		showAlignmentForHCStructVars(table, vRows);
	}

	/**
	 * Rebuilds an HcStructVar from the cells of each given view row. Fixed model columns are
	 * converted to view columns first, so this still works after the user reorders columns: model
	 * column 0 holds the start SequenceId, 1 the start position as an Integer, 4 an optional end
	 * SequenceId and 5 the end position. The first variant positions the alignment and all of them
	 * become positions of interest.
	 */
	private void showAlignmentForHCStructVars(JTable table, int[] vRows) {
		int modelCol;
		int viewCol;

		List<HcStructVar> svList = new ArrayList<HcStructVar>(vRows.length);

		Object value;
		for(int vRow: vRows) {
			modelCol = 0;
			viewCol = table.convertColumnIndexToView(modelCol );
			value = table.getValueAt(vRow, viewCol);
			SequenceId seqId = (SequenceId)value;
			LOG.info("showAFSV - add HCSV seqId:"+seqId);

			// put in hcstructvar object
			modelCol = 1;
			viewCol = table.convertColumnIndexToView(modelCol );
			value = table.getValueAt(vRow, viewCol);
			int minStartPos = (Integer)value;
			// The SequenceId's id and name become the variant's sequence id and start accession.
			HcStructVar hcStructVar = new HcStructVar(seqId.getId(), minStartPos);
			hcStructVar.setStartRefAccno(seqId.getName());

			modelCol = 4;
			viewCol = table.convertColumnIndexToView(modelCol );
			value = table.getValueAt(vRow, viewCol);
			// Column 5 is read only when column 4 holds an end SequenceId, so variants without a
			// second end keep whatever seqId2 and end position HcStructVar starts with.
			if(value != null) {
				SequenceId seqIdX = (SequenceId)value;
				LOG.info("second POI HCSV seqIdX:"+seqIdX);

				hcStructVar.setEndRefAccno(seqIdX.getName());
				hcStructVar.setSeqId2(seqIdX.getId());

				modelCol = 5;
				viewCol = table.convertColumnIndexToView(modelCol );
				value = table.getValueAt(vRow, viewCol);
				int minEndPos = (Integer)value;
				hcStructVar.setMinEndPos(minEndPos);
			}

			svList.add(hcStructVar);
		}

		// An empty row array makes get(0) throw; callers run inside a wrapper that logs it, so
		// nothing on the model or tab changes.
		HcStructVar first =  svList.get(0);
		projectPM.getBean().setAlignmentFromHcStructVar(first);

		populatePOIListForHCSV(svList);

		projectPane.setActiveTab(ProjectPaneTabs.AlignmentResults);
	}

	/**
	 * Wait-cursor wrapper for the per-variant menu item; errors are logged and the cursor restored
	 * in finally.
	 */
	private void showSVForRearrangementRegionRow(Object param, Frame frame) {
		JRootPane rootPane = ((JFrame)frame).getRootPane();
		MapAsmUtil.startWaitCursor(rootPane);
		try {
			showSVForRearrangementRegionRowActual(param);
		}catch (Throwable e) {
			LOG.error(e,e);
		}
		finally{
			MapAsmUtil.stopWaitCursor(rootPane);
		}		

	}

	/**
	 * 
	 * @param table structural variants table
	 * @param param List of String variant ids
	 * @param frame owning frame
	 */
	private void showAlignmentForRearrangementRegionRow(JTable table, Object param, Frame frame) {
		JRootPane rootPane = ((JFrame)frame).getRootPane();
		MapAsmUtil.startWaitCursor(rootPane);
		try {
			showAlignmentForRearrangementRegionRowActual(table,param);
		}catch (Throwable e) {
			LOG.error(e,e);
		}finally{
			MapAsmUtil.stopWaitCursor(rootPane);
		}
	}

	/**
	 * Reads the lowest selected view row, converts it to a model row and splits the text in model
	 * column 17 on commas, so "12,15" gives {"12","15"}. Parts are not trimmed, and only the first
	 * selected row is considered.
	 */
	public static String[] getRRSelectedVariantIDs(JTable table) {
		ListSelectionModel selectionModel = table.getSelectionModel();				
		int vRow = selectionModel.getMinSelectionIndex();
		int mcol = 17;		// comma-separated variant ids
		TableModel tm = table.getModel();
		int mrow = table.convertRowIndexToModel(vRow);
		Object value = tm.getValueAt(mrow, mcol);
		String sValue = (String)value;
		String vids[] = sValue.split(",");
		String[] data = new String[vids.length];
		System.arraycopy(vids, 0, data, 0, vids.length);
		return data;
	}

	private void showSVForRearrangementRegionRowActual(Object param) {
		// The parameter is the variant id string taken from the menu item's action command.
		String vid = param.toString();
		LOG.info("show SV for RR vid:"+vid);
		projectPM.getBean().setHcStructVarFromRR(vid);
	}

	/**
	 * The row is only logged; showSampleFromSummaryReport reads the selection again itself.
	 */
	private void showSampleFromSummaryHCReport() {
		JTable jt = projectPM.getMultiplexHCReportTable();
		int row = jt.getSelectedRow();
		LOG.info("showSampleFromSummaryHCReport row:"+row);
		showSampleFromSummaryReport(jt, false);
	}

	private void showSampleFromSummaryAllReport() {
		JTable jt = projectPM.getMultiplexAllReportTable();
		int row = jt.getSelectedRow();
		LOG.info("showSampleFromSummaryAllReport row:"+row);
		showSampleFromSummaryReport(jt, true);
	}

	/**
	 * Acts only when the table is backed by a MetadataTableModel; any other model does nothing.
	 * Sample name, start position and reference are read by column key from the model row, the
	 * reference id is resolved in that sample's own sub-project, and the resulting position is
	 * handed to the bean setter chosen by all.
	 */
	private void showSampleFromSummaryReport(JTable jt, boolean all) {
		int vRow = jt.getSelectedRow();
		LOG.info("showSampleFromSummaryReport vRow:"+vRow);
		TableModel tm = jt.getModel();
		if(tm instanceof MetadataTableModel) {
			MetadataTableModel mtm = (MetadataTableModel)tm;

			int mRow = jt.convertRowIndexToModel(vRow);
			LOG.debug("showSampleFromSummaryReport mRow:"+mRow);
			String sampleName = mtm.getValueForKeyAtRow(mRow, 
					SummaryReportTableModel.Column.SampleName.getKey()).toString();
			LOG.info("showSampleFromSummaryReport - sample:"+sampleName);

			String spos = mtm.getValueForKeyAtRow(mRow, 
					SummaryReportTableModel.Column.StartPos.getKey()).toString();
			// The text is trimmed before parsing, so " 1200 " gives 1200; a non-numeric value
			// throws NumberFormatException, which is not caught here and leaves the action
			// handler.
			long pos = Long.parseLong(spos.trim());

			String refName = mtm.getValueForKeyAtRow(mRow, 
					SummaryReportTableModel.Column.Reference.getKey()).toString();

			Sample sample = project.getSubProjectsManager().getSample(sampleName);
			// An unknown sample is logged and the method returns before the tab switch.
			if(sample==null) {
				LOG.error("sample does not exist:"+sampleName);
				return;
			}

			Project sp = projectPM.getBean().getSubProjectsManager().getSampleProject(sample);
			// The id is looked up against the sample's sub-project so it matches that sample's
			// references.
			int refId = MultiplexProjectView.getSeqIdForRefName(refName, sp);

			SequenceId seqId = new SequenceId(refName,refId);
			LOG.debug("showSampleFromSummaryReport ref:"+refName+" refId:"+refId);
			MultiplexPositionOfInterest mPOI = new MultiplexPositionOfInterest(sampleName, pos, seqId, "Report");
			mPOI.setSample(sample);
			// true comes from the all-variants report, false from the HC report.
			if(all) {
				projectPM.getBean().setMultiplexSampleFromSummaryAllReport(mPOI);
			}
			else {
				projectPM.getBean().setMultiplexSampleFromSummaryHCReport(mPOI);
			}
			projectPane.setActiveTab(ProjectPaneTabs.Project);
		}
	}

	private void showSampleFromSummaryAllGenotypes() {
		final JTable jt = projectPM.getMultiplexAllGenotypesTable();
		int row = jt.getSelectedRow();
		LOG.info("showSampleFromSummaryAllGenotypes row:"+row);
		showSampleFromSummaryGenotypesTable(jt);
	}

	private void showSampleFromSummaryHCGenotypes() {
		final JTable jt = projectPM.getMultiplexHCGenotypesTable();
		int row = jt.getSelectedRow();
		LOG.info("showSampleFromSummaryHCGenotypes row:"+row);
		showSampleFromSummaryGenotypesTable(jt);
	}

	/**
	 * Shows the sample selected in a genotypes table, which may be backed by
	 * either a MetadataTableModel or a FlipTableModel.
	 * 
	 * @param jt JTable
	 */
	private void showSampleFromSummaryGenotypesTable(JTable jt) {
		// Three cases: a MetadataTableModel gives the sample from the selected model row; a
		// FlipTableModel in RowColumn orientation gives it from the row info; otherwise samples
		// are columns and it comes from the column info.
		int vRow = jt.getSelectedRow();
		LOG.info("showSampleFromSummaryGenotypesTable row:"+vRow);
		TableModel tm = jt.getModel();
		if(tm instanceof MetadataTableModel) {
			MetadataTableModel mtm = (MetadataTableModel)tm;

			int mRow = jt.convertRowIndexToModel(vRow);

			String sampleName = MultiplexProjectView.getSampleColumnValue(jt, mtm, mRow);

			LOG.info("showSampleFromSummaryGenotypes - sample:"+sampleName);
			projectPM.getBean().setMultiplexSampleFromSummaryGenotypes(sampleName);
			projectPane.setActiveTab(ProjectPaneTabs.Project);
		}
		else if(tm instanceof FlipTableModel) {
			FlipTableModel ftm = (FlipTableModel)tm;
			// In RowColumn orientation each model row stands for one sample.
			if(ftm.getOrientation() == FlipOrientation.RowColumn) {
				int mRow = jt.convertRowIndexToModel(vRow);
				String sampleName = ftm.getRowInfo(mRow).toString();
				LOG.info("showSampleFromSummaryGenotypes - flip-row - sample:"+sampleName);
				projectPM.getBean().setMultiplexSampleFromSummaryGenotypes(sampleName);
			}
			else {
				// column info index is the model column minus one
				int col = jt.getSelectedColumn();
				int mcol = jt.convertColumnIndexToModel(col);
				LOG.debug("flip-col:"+col+" mcol:"+mcol);

				// For example, selecting model column 3 reads column info 2; selecting model
				// column 0 gives -1, so no sample is set.
				mcol--;
				if(mcol >= 0) {
					String sampleName = ftm.getColInfo(mcol).toString();
					LOG.info("showSampleFromSummaryGenotypes - flip-col - sample:"+sampleName);
					projectPM.getBean().setMultiplexSampleFromSummaryGenotypes(sampleName);
				}
			}
			// The tab switches even when no sample was set because column 0 was selected.
			projectPane.setActiveTab(ProjectPaneTabs.Project);
		}
	}

	/**
	 * Expects a List of variant id strings; anything else is logged and ignored. Each id is
	 * matched as "var<id>x" against model column 35 and the first matching model row is converted
	 * to a view row, because showAlignmentForHCStructVars reads cells through the view. Ids with
	 * no match are logged and skipped; if none match, the empty array makes the next call throw,
	 * which the wrapper logs.
	 */
	private void showAlignmentForRearrangementRegionRowActual(JTable table , Object param) {
		if(!(param instanceof List)) {
			LOG.error("showAFRR param not list");
			return;
		}
		List<String> hcVids = (List<String>)param;
		List<Integer> foundVidRows = new ArrayList<Integer>(hcVids.size());

		for(String vid: hcVids) {
			LOG.info("show Alignment for RR vid:"+vid);

			//find hcSV sequenceId row from variant id
			String vidText = "var"+vid+"x";
			int row = -1;
			// linear search of the variant id column
			for(int i=0; i<table.getRowCount(); i++) {
				Object val = table.getModel().getValueAt(i, 35);
				if(vidText.equals(val.toString())) {
					LOG.info("found sv - tm val:"+val+" vidText:"+vidText);
					// Conversion to a view index is needed because the rows are later read with
					// table.getValueAt, which takes view indices.
					row = table.convertRowIndexToView(i);
					break;
				}
			}
			if(row >= 0) {
				foundVidRows.add(row);
			}
			else {
				LOG.error("did not find match for vid:"+vidText);
			}
		}
		// Unboxes the found rows into an int array, keeping the order of the ids.
		int[] fvr = new int[foundVidRows.size()];
		for(int i=0; i<fvr.length; i++) {
			fvr[i] = foundVidRows.get(i);
		}
		showAlignmentForHCStructVars(table, fvr);
	}

	/**
	 * Scans from the lowest to the highest selected index and keeps only rows that are selected,
	 * so a selection of view rows 2, 3 and 6 yields three records in that order. With no selection
	 * both indices are -1, the loop checks only -1, which is not selected, and an empty list is
	 * returned. Records come from the view column AppPresenter.TABLE_DATA_RECORD_COLUMN.
	 */
	public static List<TableDataRecord> getSelections(JTable table){
		ListSelectionModel selectionModel = table.getSelectionModel();
		int minIndex = selectionModel.getMinSelectionIndex();
		int maxIndex = selectionModel.getMaxSelectionIndex();
		List<TableDataRecord> selections = new ArrayList<TableDataRecord>(maxIndex - minIndex + 1);
		for(int row=minIndex; row<=maxIndex; row++){
			if(selectionModel.isSelectedIndex(row)){
				TableDataRecord projectDataRecord = (TableDataRecord)table.getValueAt(row, AppPresenter.TABLE_DATA_RECORD_COLUMN);
				selections.add(projectDataRecord);
			}
		}
		return selections;
	}

	public static void addMouseListenerToTable(final JTable table, final ActionInfo aAction, final ProjectPresentationModel projectPM ) {
		// PopupTriggerAdapter calls popupTrigger for popup-trigger mouse events; each one builds a
		// fresh menu, so labels reflect the current selection.
		MouseListener tableListener = new PopupTriggerAdapter(){
			@Override
			public void popupTrigger(MouseEvent event){
				evaluateTablePopup(event, table, aAction, projectPM);
			}
		};
		table.addMouseListener(tableListener);
	}

	/**
	 * A popup on an unselected row replaces the selection with that row, while one inside an
	 * existing multi-row selection keeps it. This must happen before the menu is built, because
	 * the rearrangement-region menus read the selected row. A point outside any row is logged and
	 * no menu is shown.
	 */
	public static void evaluateTablePopup(MouseEvent event, JTable table, ActionInfo aAction, ProjectPresentationModel projectPM) {
		Point p = event.getPoint();
		int rowIndex = table.rowAtPoint(p);
		if(rowIndex == -1) {
			LOG.error("No row under event point: " + event);
		} else {
			if(!table.getSelectionModel().isSelectedIndex(rowIndex)){
				table.setRowSelectionInterval(rowIndex, rowIndex);
			}
			table.requestFocus();
			JPopupMenu menu = getBasePopupMenu(aAction,projectPM);
			menu.show(event.getComponent(), event.getX(), event.getY());
		}
	}

	/**
	 * Returns a new popup menu for aAction using the performer registered in the presentation
	 * model's action map. The two rearrangement-region actions get items built from the selected
	 * row's variant ids; any other action gets one item bound to its action.
	 */
	public static JPopupMenu getBasePopupMenu(ActionInfo aAction, ProjectPresentationModel projectPM) {
		JPopupMenu menu = new JPopupMenu();
		ActionInfoMap actions = projectPM.getActions();
		ActionPerformer ap = (ActionPerformer)actions.get(aAction);
		LOG.debug("getBasePopupMenu ap:"+ap);

		// One item per variant id in the selected rearrangement-region row. Each id, as
		// "var<id>x", is looked up in the HC structural-variant model; an item is enabled only
		// when a row is found, and its action command carries the id for the handler.
		if(aAction.equals(AppAction.ShowSVFromRearrangementRegion)) {
			// break up multiple variants ids into multiple menu items
			JTable jt = projectPM.getHcRearrangementRegionTable();
			String[] vids = ProjectPresenter.getRRSelectedVariantIDs(jt);
			for(String vid: vids) {
				JTable hcsvJT = projectPM.getHCStructVarsTable();
				TableModel tm = hcsvJT.getModel();
				HcStructVarsTableModel svTM = (HcStructVarsTableModel)tm;
				String svvid = "var"+vid+"x";
				int vidRow = svTM.getRowForVarID(svvid);
				String text = "Show structural variant(s):";
				if(vidRow < 0) {
					text += "  varId:"+vid+" not High Confidence";
				}
				else {
					// The label is built from model column 0's SequenceId name and model column
					// 1's value, e.g. "Show structural variant(s):chr2 pos:5000".
					String seqId = ((SequenceId)svTM.getValueAt(vidRow, 0)).getName();
					text += seqId;
					Object loc = svTM.getValueAt(vidRow, 1);
					text +=" pos:"+loc;
				}
				JMenuItem menuItem = new JMenuItem(text,KeyEvent.VK_T);
				if(vidRow < 0) {
					menuItem.setEnabled(false);
				}
				menuItem.setActionCommand(vid);
				menuItem.addActionListener(ap);
				menu.add(menuItem);
			}
			// The Show Alignment item follows in the same popup, the table's only one.
			menu.add(getBasePopupMenu(AppAction.ShowAlignmentForRearrangementRegion, projectPM).getComponent(0));
		}
		else if(aAction.equals(AppAction.ShowAlignmentForRearrangementRegion)) {
			// single menu item
			JTable jtrr = projectPM.getHcRearrangementRegionTable();
			// Keeps only the ids that have a row in the HC structural-variant model; their count
			// drives the label and whether the item is enabled.
			String[] vids = ProjectPresenter.getRRSelectedVariantIDs(jtrr);
			List<String> hcVids = new ArrayList<String>(vids.length);
			for(String vid: vids) {
				JTable hcsvJT = projectPM.getHCStructVarsTable();
				TableModel tm = hcsvJT.getModel();
				HcStructVarsTableModel svTM = (HcStructVarsTableModel)tm;
				String svvid = "var"+vid+"x";
				int vidRow = svTM.getRowForVarID(svvid);
				if(vidRow >= 0) {
					hcVids.add(vid);
				}
			}
			String text = "Show Alignment";
			if(hcVids.size() > 1) {
				// With, say, three matching ids the label reads "Show Alignment (3 HC positions of
				// interest)"; with one it stays "Show Alignment".
				text = "Show Alignment ("+hcVids.size()+" HC positions of interest)";
			}
			JMenuItem menuItem = new JMenuItem(text,KeyEvent.VK_T);
			// With no matching id the item is disabled and the action is left untouched.
			if(hcVids.isEmpty()) {
				menuItem.setEnabled(false);
			}
			else {
				// The id list is stored on the shared performer, so each popup built here replaces
				// the list that the ShowAlignmentForRearrangementRegion handler reads.
				ap.putValue("hcvids", hcVids);
				// setAction takes the item's text from the action, so the computed label is set
				// again afterwards.
				menuItem.setAction(ap);
				menuItem.setText(text);
				menuItem.addActionListener(ap);
			}
			menu.add(menuItem);
		} else {
			// JPopupMenu.add(Action) creates a menu item bound to the action.
			menu.add(actions.get(aAction));
		}
		return menu;
	}

	/**
	 * initLoc must not be null, as its absolute path is logged first. Directories are accepted by
	 * the filter so the user can navigate; files are shown only when
	 * ProjectPresentationModel.isFASTAfile accepts them.
	 */
	public JFileChooser getFastaFileChooser(File initLoc, boolean multiSelection, String title) {
		LOG.error("getFastaFC initLoc:"+initLoc.getAbsolutePath());
		// UIManager.put changes a global default, affecting file choosers created afterwards
		// anywhere in the application.
		UIManager.put ("FileChooser.readOnly", true);
		JFileChooser chooser = new IconFileChooserHack();
		chooser.setCurrentDirectory(initLoc);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(title);
		chooser.setMultiSelectionEnabled(multiSelection);

		FileFilter ff = new FileFilter() {  
			public boolean accept( File tf ) {
				if ( tf.isDirectory() ) 
					return true;
				return ProjectPresentationModel.isFASTAfile(tf);
			}
			public String getDescription( ) {
				return "FASTA files";
			} 
		};
		chooser.setFileFilter(ff);

		return chooser;

	}

	/**
	 * Uses the FASTA chooser in single-selection mode; the project is changed only when the dialog
	 * is approved, so cancelling leaves the stored path as it was.
	 */
	private void browseTrimmingDatabaseLocation(Frame frame) {
		boolean multiSelection = false;
		File initLoc = new File(project.getTrimmingDatabaseFileDefaultDir());
		String title = resources.getString("trimming.database.file.dialog.title");
		JFileChooser chooser = getFastaFileChooser(initLoc,multiSelection,title);
		int retval = chooser.showDialog(frame, resources.getString("trimming.database.file.dialog.confirm"));
		if(retval==JFileChooser.APPROVE_OPTION){
			project.setTrimmingDatabaseFile(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Same flow as the trimming database, writing the screening database path instead.
	 */
	private void browseScreeningDatabaseLocation(Frame frame) {
		boolean multiSelection = false;
		File initLoc = new File(project.getScreeningDatabaseFileDefaultDir());
		String title = resources.getString("screening.database.file.dialog.title");
		JFileChooser chooser = getFastaFileChooser(initLoc,multiSelection,title);
		int retval = chooser.showDialog(frame, resources.getString("screening.database.file.dialog.confirm"));
		if(retval==JFileChooser.APPROVE_OPTION){
			project.setScreeningDatabaseFile(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * A plain chooser with no filter; only the approved file's path is stored.
	 */
	private void browseTargetedRegions(Frame frame) {
		UIManager.put ("FileChooser.readOnly", Boolean.TRUE);
		JFileChooser chooser = new IconFileChooserHack();
		chooser.setCurrentDirectory(new File(project.getTargetedRegionsFileDefaultDir()));
		chooser.setDialogTitle(resources.getString("targeted.region.file.dialog.title"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int retval = chooser.showDialog(frame, resources.getString("targeted.region.file.dialog.confirm"));
		if(retval==JFileChooser.APPROVE_OPTION){
			project.setTargetedRegionsFile(chooser.getSelectedFile().getPath());
		}
	}

	private void browseGenomeAnnotation(Frame frame) {
		UIManager.put ("FileChooser.readOnly", Boolean.TRUE);
		JFileChooser chooser = new IconFileChooserHack();
		chooser.setCurrentDirectory(new File(project.getGenomeAnnotationFileDefaultDir()));
		chooser.setDialogTitle(resources.getString("genome.annotation.file.dialog.title"));
		// Unlike the other browse methods, a directory may be chosen here as well as a file.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int retval = chooser.showDialog(frame, resources.getString("genome.annotation.file.dialog.confirm"));
		if(retval==JFileChooser.APPROVE_OPTION){
			project.setGenomeAnnotationFile(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Same chooser pattern; only an approved selection updates the known SNP file.
	 */
	private void browseKnownSNPfile(Frame frame) {
		UIManager.put ("FileChooser.readOnly", Boolean.TRUE);
		JFileChooser chooser = new IconFileChooserHack();
		chooser.setCurrentDirectory(new File(project.getKnownSNPfileDefaultDir()));
		chooser.setDialogTitle(resources.getString("known.snp.file.dialog.title"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int retval = chooser.showDialog(frame, resources.getString("known.snp.file.dialog.confirm"));
		if(retval==JFileChooser.APPROVE_OPTION){
			project.setKnownSNPFile(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Same chooser pattern for the accession info file.
	 */
	private void browseAccessionInfoFile(Frame frame) {
		UIManager.put ("FileChooser.readOnly", Boolean.TRUE);
		JFileChooser chooser = new IconFileChooserHack();
		chooser.setCurrentDirectory(new File(project.getAccessionInfoFileDefaultDir()));
		chooser.setDialogTitle(resources.getString("accession.info.file.dialog.title"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int retval = chooser.showDialog(frame, resources.getString("accession.info.file.dialog.confirm"));
		if(retval==JFileChooser.APPROVE_OPTION){
			project.setAccessionInfoFile(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Same chooser pattern for the exclude filter file.
	 */
	private void browseExcludeFilterFile(Frame frame) {
		UIManager.put ("FileChooser.readOnly", Boolean.TRUE);
		JFileChooser chooser = new IconFileChooserHack();
		chooser.setCurrentDirectory(new File(project.getExcludeFilterFileDefaultDir()));
		chooser.setDialogTitle(resources.getString("exclude.filter.file.dialog.title"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int retval = chooser.showDialog(frame, resources.getString("exclude.filter.file.dialog.confirm"));
		if(retval==JFileChooser.APPROVE_OPTION){
			project.setExcludeFilterFile(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Same chooser pattern for the include filter file.
	 */
	private void browseIncludeFilterFile(Frame frame) {
		UIManager.put ("FileChooser.readOnly", Boolean.TRUE);
		JFileChooser chooser = new IconFileChooserHack();
		chooser.setCurrentDirectory(new File(project.getIncludeFilterFileDefaultDir()));
		chooser.setDialogTitle(resources.getString("include.filter.file.dialog.title"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int retval = chooser.showDialog(frame, resources.getString("include.filter.file.dialog.confirm"));
		if(retval==JFileChooser.APPROVE_OPTION){
			project.setIncludeFilterFile(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Same chooser pattern; the approved path is logged before being stored as the MID
	 * configuration file.
	 */
	private void browseMIDConfigFile(Frame frame) {

		UIManager.put ("FileChooser.readOnly", Boolean.TRUE);
		JFileChooser chooser = new IconFileChooserHack();
		chooser.setCurrentDirectory(new File(project.getMIDConfigFileDefaultDir()));
		chooser.setDialogTitle(resources.getString("midconfig.file.dialog.title"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int retval = chooser.showDialog(frame, resources.getString("midconfig.file.dialog.confirm"));
		if(retval==JFileChooser.APPROVE_OPTION){
			LOG.info("browseMDCF set project mcf:"+chooser.getSelectedFile().getPath());
			project.setMidConfigFile(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * The order matters: actions are registered before the presentation model receives the map,
	 * the model exists before the pane is built from it, and table listeners come last because
	 * they fetch tables from the model.
	 */
	public void initialize(Project aProject) {
		this.project = aProject;

		initActions();
		projectPM = new ProjectPresentationModel(actions, aProject);
		projectPane = new ProjectPane(appPresenter, projectPM);
		try {
			// With no content pane, projectPane.get() is still called, so whatever it builds
			// exists before table listeners are added.
			if(contentPane==null) {
				projectPane.get();
			}
			else {
				contentPane.setCentralComponent(projectPane.get());
			}
		} catch (BuilderException e){
			LOG.error(e.getMessage(),e);
		}

		initializeTableListeners();
	}

	/**
	 * Popup listeners are added only for non-multiplex projects of type Mapper; other projects get
	 * none from here.
	 */
	private void initializeTableListeners() {

		if(project==null) {
			LOG.error("initializeTableListeners ERROR project is null");
			return;
		}

		if(project.isMultiplexMode()) {
			LOG.info("initializeTableListeners isMultiplex - return");
			return;
		}

		if(project.getProjectType()==ProjectType.Mapper) {
			addMouseListenerToTable(projectPM.getHCDiffsTable(), AppAction.ShowAlignmentFromHCDiffs, projectPM);
			addMouseListenerToTable(projectPM.getHCStructVarsTable(), AppAction.ShowAlignmentFromHCStructVars, projectPM);

			// The per-variant menu is shown only in this enable mode, and then holds the alignment
			// item too: a second listener's menu would replace it.
			if(Utilities.isEnableMode("showSVForRR")) {
				addMouseListenerToTable(projectPM.getHcRearrangementRegionTable(), AppAction.ShowSVFromRearrangementRegion, projectPM);
			}
			else {
				addMouseListenerToTable(projectPM.getHcRearrangementRegionTable(), AppAction.ShowAlignmentForRearrangementRegion, projectPM);
			}
		}
	}

	/**
	 * Delegates to the presentation model; calling it before initialize fails, as projectPM is
	 * still null.
	 */
	public void release() {
		projectPM.release();
	}
}
