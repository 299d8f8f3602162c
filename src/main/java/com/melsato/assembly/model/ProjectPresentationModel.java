/*
 * Ties a Project to the Swing views that show it, as a JGoodies presentation model. The
 * constructor builds the read-data tables, the live list models for result files and alignment
 * metadata, and a validation handler whose result is pushed into setResult, which turns each
 * validation outcome into the project's valid flag, state and state description. The read-data
 * methods feed the add-data dialog, file filtering, and removal from the GS and FASTA tables. The
 * contig methods load alignment sections into AlignTableInfo objects. updateContigContent(int,
 * ...) must run before updateAlignSection and createFlowgram, because it sets the selected contig
 * fields those two read. createFlowgram also needs setFlowgramATI called first, and addData needs
 * addDataDialog to have built the read-data selector.
 */
package com.melsato.assembly.model;

import com.melsato.analysis.SffWellFlowgram;
import com.melsato.assembly.model.validation.ProjectValidator;
import com.melsato.assembly.model.validation.ValidationEventHandling;
import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.FlowgramData;
import com.melsato.assembly.service.IAlignSection;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadDataToService;
import com.melsato.assembly.service.ReadIdentifier;
import com.melsato.assembly.service.results.IAlignMeta;
import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.service.util.ProjectUtils;
import com.melsato.assembly.view.AlignTableModel;
import com.melsato.assembly.view.ReadDataSelector;
import com.melsato.assembly.view.projectdata.FASTAReadsTableModel;
import com.melsato.assembly.view.projectdata.GSReadsTableModel;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.assembly.view.projectdata.ReadsTableModel;
import com.melsato.assembly.view.projectdata.parser.Node;
import com.melsato.assembly.view.results.IAlignSectionTableModel;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.StandardDialog;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.StandardActions;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectPresentationModel extends PresentationModel<Project> {
	private static final long serialVersionUID = 1L;
	private final Log log = LogFactory.getLog(getClass());
	private final Resources resources = ResourceFactory.get(getClass());

	/**
	 * Number of bases loaded when a contig is first shown: bases 1 to 2000, cut down to the
	 * contig's base count when the contig is shorter.
	 */
	public static final int MAX_ALIGN_SECTION_SIZE = 2000;

	private final Project project;
	
	private final ActionInfoMap actions;

	private final GSReadsTableModel gsReadsTableModel;
	private final JTable gsReadsTable;

	private final FASTAReadsTableModel fastaReadsTableModel;
	private final JTable fastaReadsTable;

	/**
	 * Both list models are anonymous subclasses whose getList reads the project's current list on
	 * every call, so they follow later changes to the project; release() releases them.
	 */
	private final ProjectFileListModel resultList;
	private final ProjectListModel alignMetaList;


	private final ValidationEventHandling validationHandler;

	// tables used to display the assembly comparison results
	private JTable hcDiffsTable;
	private JTable hcStructVarsTable;
	private JTable hcRearrangementRegionTable;

	// tables used to display the multiplex genotyping results
	private JTable multiplexAllReportTable;
	private JTable multiplexHCReportTable;
	private JTable multiplexAllGenotypesTable;
	private JTable multiplexHCGenotypesTable;

	private JTable contigTable;  // main contigTable for this pres model

	/**
	 * Set only by updateContigContent(int, ...); updateAlignSection fetches sections by this name,
	 * so it stays null until a contig has been chosen.
	 */
	private String selectedContigName; // contig panel
	private IAlignMeta selectedContig;
	private ListSelectionModel resultSelection;

	/**
	 * Kept in step with the validation handler's result model by the PropertyConnector made in the
	 * constructor.
	 */
	private ValidationResult result;
	/**
	 * Assigned only in addDataDialog; addData reads MIDs and paired-end status from it, so addData
	 * must follow a dialog.
	 */
	private ReadDataSelector readDataSelector;

	/**
	 * createFlowgram reads this without a null check, so setFlowgramATI must be called before any
	 * flowgram is requested.
	 */
	private AlignTableInfo flowgramATI; // reference to current alignTableInfo

	/**
	 * The validation handler must be initialized before the connector is made, because the
	 * connector reads its result model. updateProperty2 copies the current validation result into
	 * setResult at once, so the project's valid flag and state reflect validation from
	 * construction on, not only after the first change.
	 */
	public ProjectPresentationModel(ActionInfoMap actions, Project project) {
		super(project);
		this.project = project;
		this.actions = actions;

		resultList = new ProjectFileListModel(project, Property.ResultFiles) {
			List getList(){
				return getBean().getResultFiles();
			}
		};
		alignMetaList = new ProjectListModel(project, Property.AlignMetaList) {
			List getList(){ return getBean().getAlignMetaList(); }
		};
		log.info("alignmetalist - map - alignMetaList:"+project.getAlignMetaList().size());
		
		gsReadsTableModel = new GSReadsTableModel(project);
		gsReadsTable = new JTable(gsReadsTableModel);
		fastaReadsTableModel = new FASTAReadsTableModel(project);
		fastaReadsTable = new JTable(fastaReadsTableModel); 
		validationHandler = new ValidationEventHandling(this, new ProjectValidator(project));
		validationHandler.initialize();

		PropertyConnector resultConnector =	PropertyConnector
		.connect(validationHandler.getValidationResultModel(), "result", this, "result");
		resultConnector.updateProperty2();
	}


	/**
	 * Three node paths are tried in turn, and the first non-empty one makes the result true. The
	 * first path is the metrics file, then the results node, then file; the second is the same
	 * results node followed by run and region; the third is pairedReadResults followed by file,
	 * whatever the project type. The results node is readMappingResults for Mapper projects and
	 * readAlignmentResults for all others. Example: a Mapper project whose metrics hold only
	 * pairedReadResults/file gets empty lists from the first two queries and a non-empty list from
	 * the third, so it returns true. A missing result file returns false at once.
	 */
	public boolean checkProjectReadType(final IResultFile resultFile) {
		if (!resultFile.exists()) {
			log.error("The current project does not have a 454NewblerMetrics.txt file");
			return false;
		}

		boolean mapper = false;
		if (project.getProjectType() == ProjectType.Mapper)
			mapper = true;

		List<String> nodeNames = new ArrayList<>(10);
		nodeNames.add("454NewblerMetrics.txt");
		if (mapper) 
			nodeNames.add("readMappingResults");
		else
			nodeNames.add("readAlignmentResults");
		nodeNames.add("file");

		List<Node> nodes = resultFile.getNodes(nodeNames);
		boolean typeIsCorrect = false;

		if (nodes.isEmpty()) {
			nodeNames = new ArrayList<>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add(mapper ? "readMappingResults" : "readAlignmentResults");
			nodeNames.add("run");
			nodeNames.add("region");
			nodes = resultFile.getNodes(nodeNames);
			if (nodes.isEmpty()) {
				nodeNames = new ArrayList<>(10);
				nodeNames.add("454NewblerMetrics.txt");
				nodeNames.add("pairedReadResults");
				nodeNames.add("file");
				nodes = resultFile.getNodes(nodeNames);
				if (!nodes.isEmpty()) {
					typeIsCorrect = true;
				}
			}
			else
				typeIsCorrect = true;
		}
		else 
			typeIsCorrect = true;

		if (!typeIsCorrect) {
			final String str1 = "The current project's 454NewblerMetrics.txt file does" +
			" not contain a results node of the proper type. (";
			final String str2 = (mapper ? "readMappingResults and/or pairedEndResults)" :
				"readAlignmentResults and/or pairedEndResults)");
			log.warn(str1 + str2);
		}

		return typeIsCorrect;
	}

	public boolean isReadDataAdded(final File file) {
		// The canonical path resolves ".." and links, so one file reached by two different paths
		// still matches; if resolution fails, the absolute path is used instead.
		String canonicalFilePath;
		try {
			canonicalFilePath = file.getCanonicalPath();
		} 
		catch (IOException e) {
			canonicalFilePath = file.getAbsolutePath();
		}
		// Only read data not marked for removal is checked, so a file that is pending removal
		// counts as not added.
		for (final Iterator<ReadDataFacade> it = project
				.getReadDataLessRemovals().iterator(); it.hasNext();) {
			final ReadDataFacade readData = it.next();
			if (readData.isSameReadData(canonicalFilePath)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Every selected entry in the project's SFF and region list becomes one ReadDataToService with
	 * an empty third argument. All entries share the MID list and paired-end status read once from
	 * the selector. They are handed to the project in a single call, and an empty collection is
	 * passed when nothing is selected.
	 */
	public void addData(ReadType readDataType) {
		log.info("addData read data type:"+readDataType);

		// add the currently selected list of MIDs to Readdata
		List<MIDOption> midOptionsList = readDataSelector.getMIDs();

		// Capacity is sized to the whole list, selected or not.
		final Collection<ReadDataToService> addedReadData = new ArrayList<>(
				project.getSffAndRegions().size());
		PairedEndStatus status = readDataSelector.getPairedEndStatus();
		for (final Iterator<SelectedItemFile> it = project.getSffAndRegions().iterator(); it.hasNext();) {
			final SelectedItemFile fileItem = it.next();
			if (fileItem.isSelected()) {
				log.info("addData file:"+fileItem.getDescription());
				ReadDataToService rdts = 
					new ReadDataToService(fileItem.getFile(), readDataType, "", midOptionsList);

				rdts.setPairedEndStatus(status);
				addedReadData.add(rdts);
			}
		}
		project.addToServiceReadData(addedReadData);
		
	}

	/**
	 * Shows a warning dialog and returns false when the table has no selected rows; otherwise
	 * returns true without changing anything.
	 */
	public boolean ensureRemovable(final Frame frame, final JTable readsTable) {
		if (isNoSelectedRows(readsTable)) {
			JOptionPane.showMessageDialog(frame,
					resources.getString("removeData.length.zero.msg"),
					resources.getString("removeData.length.zero.dlog.title"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	public int removeGSReadData() {
		return removeData(gsReadsTable);
	}
	
	public int removeFASTAReadData() {
		return removeData(fastaReadsTable);
	}

	/**
	 * Selected rows are sorted and walked from the highest index down, and any index at or above
	 * the table's row count is skipped. Example: rows {4, 1, 7} in a 6-row table sort to {1, 4,
	 * 7}; 7 is skipped, so the facades of rows 4 and 1 are removed. The row count returned is read
	 * from the model after the project's removal call.
	 */
	private int removeData(JTable readsTable) {
		final int[] selectedRows = readsTable.getSelectedRows();
		final ReadsTableModel tableModel = (ReadsTableModel)readsTable.getModel();
		final int[] sortedSelectedRows = selectedRows.clone();
		Arrays.sort(sortedSelectedRows);
		final Collection<ReadDataFacade> readDataFacadesToDelete = new ArrayList<>(sortedSelectedRows.length);
		for (int i = sortedSelectedRows.length - 1; i >= 0; i--) {
			final int row = sortedSelectedRows[i];
			if (row < readsTable.getRowCount()) {
				readDataFacadesToDelete.add(tableModel.getRow(row).getReadDataFacade());
			}
		}
		
		project.removeReadData(readDataFacadesToDelete);
		return tableModel.getRowCount();
	}
	
	public boolean isNoSelectedRows(final JTable readsTable) {
		final int[] selectedRows = readsTable.getSelectedRows();
		// True exactly when the selection is empty.
		return ((selectedRows.length == 0) ? true : false);
	}
	
	/** Modal dialog for choosing new read data to add to the project */
	@SuppressWarnings("serial")
	public boolean addDataDialog(final Frame frame, final ReadType readType, String addDataDialogTitle) {
		// The overridden ok() closes the dialog only if the selector commits its MID edits, so a
		// pending MID edit that fails to commit keeps the dialog open.
		final StandardDialog dialog = 
			new StandardDialog(frame, addDataDialogTitle, true) { 
			private static final long serialVersionUID = -11391296063859094L;

			public void ok() {
				if (readDataSelector.commitMIDEditing()) // commit any edit to MIDs
					super.ok();
			}   
		};

		final ReadDataPresentationModel readDataPM = new ReadDataPresentationModel(project, actions);
		ReadDataSelector builder = new ReadDataSelector(dialog, this, readDataPM, readType);
		// Stored in the field so addData can later read the MIDs and paired-end status chosen in
		// this dialog.
		readDataSelector = builder;
		
		dialog.setResizable(true);
		final AbstractButton okButton = dialog.getButton(dialog.getDialogActions().get(StandardActions.Ok));
		okButton.setToolTipText(resources.getString("read.data.selectorcommit.tooltip"));
		// The OK button stays disabled while the read data model is invalid. The model computes
		// valid only on later project changes, so it is set from the current validation first.
		readDataPM.setValid(!readDataPM.getValidationResultModel().hasErrors()
				&& !readDataPM.getValidationResultModel().hasMessages());
		PropertyConnector.connect(readDataPM, "valid", okButton, "enabled").updateProperty2();
		// If the form cannot be built, false is returned and the dialog is never shown.
		try {
			dialog.addForm((JComponent) builder.get(), readDataPM);
		} 
		catch (BuilderException e) {
			log.error(e.getMessage(), e);
			return false;
		}

		dialog.setPreferredSize(new Dimension(700, 700));
		// The dialog is modal, so this call blocks until it closes; isCommitted then tells OK
		// apart from cancel.
		dialog.setVisible(true);
		return dialog.isCommitted();
	}

	/**
	 * Lists the plain files in the folder whose names end in .sff in any letter case, sorted by
	 * path. Each file is pre-selected unless it is already in the project. A null listing, which
	 * listFiles gives for a non-directory or a read error, yields an empty list.
	 */
	public List<SelectedItemFile> getReadDataFilesFromLocation(final File readDataLocation) {
		final List<SelectedItemFile> files = new ArrayList<>();
		final File[] directoryListing = readDataLocation.listFiles();
		if (directoryListing == null) {
			return files;
		}
		Arrays.sort(directoryListing);
		for (final File file : directoryListing) {
			if (!file.isDirectory() 
					&& file.getAbsolutePath().toUpperCase().endsWith(".SFF")) {
				files.add(new SelectedItemFile(file, !isReadDataAdded(file)));
			}
		}

		return files;
	}

	/**
	 * Directories, names starting with a dot, and .log or .sff names are rejected by name; every
	 * other file is judged by ProjectUtils.checkFastaFile.
	 */
	public static boolean isFASTAfile(final File file) {
		
		final String fileNameUpper = file.getName().toUpperCase();
		if (file.isDirectory() || fileNameUpper.startsWith(".")
				|| fileNameUpper.endsWith(".LOG")
				|| fileNameUpper.endsWith(".SFF")) {
			// false if directory or hidden file, .log or .sff 
			return false;
		}
		return ProjectUtils.checkFastaFile(file);
	}
	
	// a file filter for FASTA and FASTQ files 
	public static boolean isFASTAorFASTQfile(final File file) {
		
		final String fileNameUpper = file.getName().toUpperCase();
		if (file.isDirectory() || fileNameUpper.startsWith(".")
				|| fileNameUpper.endsWith(".LOG")
				|| fileNameUpper.endsWith(".SFF")) {
			// false if directory or hidden file, .log or .sff 
			return false;
		}
		// FASTQ files are accepted by their .fq or .fastq suffix alone, with no content check;
		// every other name still goes through the FASTA content check.
		if (fileNameUpper.endsWith(".FQ")) {
			return true;
		}
		if (fileNameUpper.endsWith(".FASTQ")) {
			return true;
		}
		
		return ProjectUtils.checkFastaFile(file);
	}
	public ValidationResultModel getValidationResultModel() {
		return validationHandler.getValidationResultModel();
	}

	public ActionInfoMap getActions() {
		return actions;
	}


	public GSReadsTableModel getGSReadsTableModel() {
		return gsReadsTableModel;
	}

	public FASTAReadsTableModel getFASTAReadsTableModel() {
		return fastaReadsTableModel;
	}

	public JTable getGSReadsTable() {
		return gsReadsTable;
	}

	public JTable getFASTAReadsTable() {
		return fastaReadsTable;
	}


	public JTable getHCDiffsTable() { return hcDiffsTable; }
	public void setHcDiffsTable(JTable table) { hcDiffsTable = table; }

	public JTable getHCStructVarsTable() { return hcStructVarsTable; }
	public void setHcStructVarsTable(JTable table) { hcStructVarsTable = table; }

	public void setHcRearrangementRegionTable(JTable table) { hcRearrangementRegionTable = table; }
	public JTable getHcRearrangementRegionTable() { return hcRearrangementRegionTable; }


	public void setMultiplexAllReportTable(JTable jt) { multiplexAllReportTable = jt; }
	public JTable getMultiplexAllReportTable() { return multiplexAllReportTable; }

	public void setMultiplexHCReportTable(JTable jt) { multiplexHCReportTable = jt; }
	public JTable getMultiplexHCReportTable() { return multiplexHCReportTable; }

	public void setMultiplexAllGenotypesTable(JTable jt) { multiplexAllGenotypesTable = jt; }
	public JTable getMultiplexAllGenotypesTable() { return multiplexAllGenotypesTable; }

	public void setMultiplexHCGenotypesTable(JTable jt) { multiplexHCGenotypesTable = jt; }
	public JTable getMultiplexHCGenotypesTable() { return multiplexHCGenotypesTable; }

	/**
	 * Each call adds one more listener to the given model. The listener ignores events while the
	 * selection is still adjusting and takes the lowest selected index. It maps that index into
	 * resultList and sets the file's absolute path as the project's result content file. An empty
	 * selection, index -1, is ignored.
	 */
	public void setResultsSelectionModel(final ListSelectionModel selectionModel) {
		this.resultSelection = selectionModel;
		this.resultSelection.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					final int sel = resultSelection.getMinSelectionIndex();
					if (sel != -1) {
						final File resultFile = (File) resultList.getElementAt(sel);
						String rfStr = resultFile.getAbsolutePath();
						log.info("resultSelection content file:"+rfStr);
						project.setResultContentFile(rfStr);
					}
				}
			}
		});
	}

	public ValidationResult getResult() {
		return result;
	}

	/**
	 * An empty result marks the project valid, and moves a project in Ready or Invalid state to
	 * Ready with an empty description. A non-empty result marks it invalid, and moves a Ready or
	 * Invalid project to Invalid with a tooltip built from the messages. Projects in any other
	 * state get only the valid flag changed. The property change and triggerCommit come last,
	 * after the project has been updated.
	 */
	public void setResult(final ValidationResult result) {
		final ValidationResult oldResult = this.result;
		this.result = result;
		if (result.isEmpty()) {
			log.debug("ProjectPresentationModel setResult result IS Empty");
			project.setValid(true);
			if ((project.getState() == State.Ready)
					|| (project.getState() == State.Invalid)) {
				log.debug("ProjectPresentationModel result IS Empty");
				project.setState(State.Ready);
				project.setStateDescription("");
				project.setAnalysisStepLabel(State.Ready.getDescription());
			}
		} 
		else {
			log.debug("ProjectPresentationModel setResult result is NOT Empty");
			// One slot per message, filled in the messages' iteration order.
			String[] messages = new String[result.getMessages().size()];
			int si = 0;
			for (final ValidationMessage vm : result.getMessages()) {
				String text = vm.formattedText();
				String key = vm.key().toString();
				// The first occurrence of the message key, read as a regular expression, is cut
				// from the formatted text. For example, key "name" and text "name is empty" give "
				// is empty".
				String ns = text.replaceFirst(key, "");
				log.debug("vm si:"+(si)+" msg:"+ns);
				messages[si++] = ns;
			}  // end for

			project.setValid(false);
			if ((project.getState() == State.Ready) ||
					(project.getState() == State.Invalid)) {
				log.info("ProjectPresentationModel setResult calling project.setState(State.Invalid)");
				project.setState(State.Invalid);
				project.setAnalysisStepLabel(State.Invalid.getDescription());
				log.info("set state msgs:"+messages.length);
				project.setStateDescription(UIUtilities.createTooltip(messages));
				if (log.isDebugEnabled()) {
					log.debug("Result Messages are:\n" + result.getMessagesText());
					log.debug("End Result Messages");
				}
			}
		}
		firePropertyChange("result", oldResult, result);
		triggerCommit();
	}


	/**
	 * The table must be set before updateContigContent(String) or xxxUpdateAlignment, which read
	 * its rows and selection.
	 */
	public void setContigTable(JTable contigTable) { // table only used to get selection
		this.contigTable = contigTable;
	}
	
	/*
	 * The alignment section is a sub part of the entire alignment for a contig.
	 * The dataStart, dataStop are in data base coordinates.
	 */
	public void updateAlignSection(int dataStart, int dataStop, int baseStart, AlignTableInfo ati) {
		// The section for dataStart to dataStop is fetched by the selected contig name and the
		// contig index from the table info's metadata. It is stored in the table info with its
		// start index before the table model is checked, so the table info keeps the new section
		// even when there is no table model. The left alignment table also gets its visible column
		// count; other section models get only the section and base start.
		if (ati == null) {
			log.error("updateAS - null ATI");
			return;
		}
		
		log.debug("updateAS ati:"+ati.hashCode());
		int selectedContigIndex = ati.getAlignMeta().getContigIndex();
		AlignSection as = project.getAlignSection(selectedContigName, 
				selectedContigIndex, dataStart, dataStop);

		ati.setAlignSection(as);
		ati.setAlignSectionStartIndex(dataStart);

		IAlignSectionTableModel asTM = ati.getAlignSectionTM();
		if (asTM == null) {
			log.error("******** null asTM *****");
			return;
		}
		if (asTM instanceof AlignTableModel) { // the left side Align Table
			AlignTableModel atm = (AlignTableModel)asTM;  
			if (as == null) {
				log.error("updateAS align section for "+selectedContigName+" null?");
				return;
			}
			log.info("left-updateAS ref len:"+as.getReference().getAlignment().length());
			int vcols = ati.getAlignmentTableVisibleCols();
			atm.setData(as, baseStart, vcols);
		}
		else {
			asTM.setData(as, baseStart);
		}
	}
	
	/**
	 * The content is requested by contig name.
	 * Select the row in the contigTable that matches the passed name;
	 * the table's selection listeners then update the content.
	 */
	public void updateContigContent(String contigName) {
		log.info("updateContigContent contigName:"+contigName);
		
		// The search runs over the table's view rows and compares the first column as text; the
		// first match wins. When there is no match, the call logs and returns, leaving the
		// selection unchanged.
		int selIndex = -1;
		int max = contigTable.getRowCount();
		for (int i=0; i < max; i++) {
			String cn = contigTable.getValueAt(i, 0).toString(); 
			if (cn.equals(contigName)) {
				selIndex = i;
				break;
			}
		}
		
		if (selIndex < 0) {
			log.error(" did not find:"+contigName);
			return;
		}
		
		log.info("updateContigContent contigName:"+contigName+" selIndex:"+selIndex);
		// Selecting the one matching row fires the table's selection listeners, which then load
		// the contig's content.
		contigTable.getSelectionModel().setSelectionInterval(selIndex, selIndex);
	}
	
	/*
	 * updateContigContent uses the modelIndex to get the AlignMeta.
	 */
	public AlignTableInfo updateContigContent(int modelIndex, AlignTableInfo iati) {
		// modelIndex indexes alignMetaList, not the table's view order. The first section covers
		// bases 1 to min(2000, numBases). Example: 750 bases load 1 to 750, and 5000 bases load 1
		// to 2000.
		log.info("updateCC --------- modelIndex:"+modelIndex+" iati:"+iati);

		IAlignMeta selMeta = (IAlignMeta) alignMetaList.getElementAt(modelIndex);
		log.info("updateCC:"+selMeta.getName());
		selectedContig = selMeta;
		selectedContigName = selMeta.getName();

		int alignSectionStartBase = 1;
		int alignSectionStopBase = alignSectionStartBase + MAX_ALIGN_SECTION_SIZE - 1;
		selContigMeta = selectedContig; // set selContigMeta start with first contigs AM
		int numBases = selMeta.getNumBases();
		int numColumns = selMeta.getNumColumns();
		if (numBases < alignSectionStopBase) alignSectionStopBase = numBases;
		
		log.debug("updateContent AS for "+selectedContigName+" start base:"+alignSectionStartBase);
		log.info("updateContent ------ numBases:"+numBases);
		log.info("updateContent ------ numCols:"+numColumns);
		
		AlignTableInfo rati;
		// A table info already in the project's list, by contains, is reused; otherwise a new one
		// is created and registered at once, before its section is loaded.
		if (project.getAlignTableInfoList().contains(iati)) {
			log.debug("updateCC --- no need to create ATI:"+iati);
			rati = iati;
		}
		else {
			rati = new AlignTableInfo();  // only if this call does not already exist
			log.info("updateCC - not inlist created ATI:"+rati.hashCode());
			project.addAlignTableInfo(rati);
		}

		int selectedContigIndex = selMeta.getContigIndex();
		AlignSection cs = project.getAlignSection(selectedContigName, 
				selectedContigIndex, alignSectionStartBase, alignSectionStopBase);
		// On a null section the table info is returned without metadata or section; a newly
		// created one stays registered in the project's list.
		if (cs == null) {
			log.error("updateContent align section for "+selectedContigName+" null?");
			return rati;
		}

		log.debug("updateCC got as ati:"+rati.hashCode());
		rati.setAlignMeta(selMeta);
		rati.setAlignSection(cs);
		IAlignSectionTableModel asTM = rati.getAlignSectionTM();
		
		if (asTM == null) {
			log.error("******** null asTM *****");
			return rati;
		}
		// all the code that changes the data in the align TM
		asTM.setTotalReferenceAlignmentColumns(numColumns);
		asTM.setTotalReferenceAlignmentBases(numBases);
		asTM.setData(cs, alignSectionStartBase);
		
		// Re-sets the project's list with itself, so the project's setter runs again now that the
		// table info has changed.
		project.setAlignTableInfoList(project.getAlignTableInfoList());
		
		return rati;
	}

	/**
	 * Releases both list models; call it when this presentation model is discarded.
	 */
	public void release() {
		alignMetaList.release();
		resultList.release();
	}
	
	/**
	 * Returns null while no flowgram table info has been set.
	 */
	public IAlignSection getFlowgramAlignSection() {
		
		if (flowgramATI != null) {
			return flowgramATI.getAlignSection();
		}
		return null;
	}
	
	public void setFlowgramATI(AlignTableInfo ati) {
		log.info("setFlowgramATI:"+ati);
		flowgramATI = ati;
	}
	
	public AlignTableInfo getFlowgramATI() {
		return flowgramATI;
	}
	
	/**
	 * Metadata of the contig chosen last in updateContigContent(int, ...); createFlowgram takes
	 * the contig name and base count from it when it widens a section.
	 */
	private IAlignMeta selContigMeta;

	/**
	 * The row and section of the last flowgram. A widened section stays here, not in the ATI, so
	 * the table's read identifiers (their section indexes) still fit the ATI's section.
	 */
	private AlignRow flowgramRow;
	private IAlignSection flowgramRowSection;

	public AlignRow getFlowgramRow() {
		return flowgramRow;
	}

	public IAlignSection getFlowgramRowSection() {
		return flowgramRowSection;
	}

	/**
	 * The same read in a wider section, found by name, seqID and overlapping columns, as its
	 * section index differs there.
	 */
	private static AlignRow findSameRead(IAlignSection as, AlignRow old) {
		for (int i = 0; i < as.getNumReads(); i++) {
			AlignRow r = as.getRead(i);
			if (r.getName().equals(old.getName()) && r.getSeqID() == old.getSeqID()
					&& r.getGlobalStartColumn() <= old.getGlobalEndColumn()
					&& old.getGlobalStartColumn() <= r.getGlobalEndColumn()) {
				return r;
			}
		}
		return null;
	}
	
	public SffWellFlowgram createFlowgram(ReadIdentifier readIdentifier) {

		// Resolves the read in the flowgram table info's section and loads its raw flowgram. If
		// the read reaches a section edge, it widens the section on one side so the read lies in
		// full within it. It then builds the flowgram object, trims it, and reverse complements it
		// as the read's side and direction require.
		AlignTableInfo ati = flowgramATI;
		log.info("createFG ati:"+ati.hashCode());
		IAlignSection alignSection = ati.getAlignSection();
		// the row in the alignsection might not be a left-read, but we can get the left-read in some cases
		// if it is already in the align section
		AlignRow row = alignSection.getRead(readIdentifier);
		if ( row == null ) {
			log.error("Project create FG could not find row in AS:"+readIdentifier.getName()+"/"+readIdentifier.getSeqId());
			return null;
		}
		int seqID = row.getSeqID();
		log.debug("Project createFG --- seqID:"+seqID+" for read:"+readIdentifier.getName()+"/"+readIdentifier.getSeqId());
		boolean isForward = row.isForward();

		boolean rawSeq = true;
		// true asks the project for the raw sequence; seq below is used only for its length, which
		// sets how far a section is widened.
		FlowgramData fgd = project.getFlowgram(seqID, rawSeq);
		if (fgd == null) {
			log.error("flowgram not found:"+readIdentifier.getName()+"/"+readIdentifier.getSeqId());
			return null;
		}
		log.debug("FGD:"+fgd.toString());

        int[] ind = fgd.getFlowgramIndices();
        if (ind == null) {
        	log.error("Project create FG no indicies");
        }
        else {
        	log.info("flowgram indicies:"+ind.length);
        }
        char[] seq = fgd.getSequence();
        
		int rowGlobalEndColumn = row.getGlobalEndColumn();
		int rowGlobalStartColumn = row.getGlobalStartColumn();
		
        int asSB = alignSection.getStartBase();
        int asEB = alignSection.getStopBase();
        int asSC = alignSection.getStartColumn();
        int asEC = alignSection.getStopColumn();
        
        // The end is checked first, so at most one side is widened per call. A read reaching the
        // last column extends the section end by the sequence length, clipped to the contig's base
        // count. Example: bases 1 to 2000, a 400-base sequence and a 2100-base contig give 1 to
        // 2100. When the end is already the contig's last base, the old section is kept.
        if (rowGlobalEndColumn >= asEC) {
        	String contigName = selContigMeta.getName();
        	int contigIndex = alignSection.getContigIndex();
        	// the new alignsection includes more data for the row
        	int startBase = asSB;
        	int endBase = asEB + seq.length;
        	int contigNumBases = selContigMeta.getNumBases();
        	if (endBase > contigNumBases)
        		endBase = contigNumBases;
        	
        	if (endBase != asEB) {
        		AlignSection newas = project.getAlignSection(contigName, contigIndex, startBase, endBase);
        		// The row is looked up again in the wider section, because the old row object
        		// belongs to the old section. If the lookup fails, null is returned.
        		row = findSameRead(newas, row);
        		if ( row == null ) {
        			log.error("Project create FG  - could not find row in *new* AS:"+readIdentifier.getName()
        					+"/"+readIdentifier.getSeqId());
        			return null;
        		}
        		alignSection = newas;
        	}
        }
        else if (rowGlobalStartColumn <= asSC) {
        	int startBase = asSB - seq.length;
        	if (startBase < 1) startBase = 1; // don't go before the first base
        	int endBase = asEB;
        	if (startBase != asSB) {
        		String contigName = selContigMeta.getName();
        		int contigIndex = alignSection.getContigIndex();
        		AlignSection newas = project.getAlignSection(contigName, contigIndex, startBase, endBase);
        		row = findSameRead(newas, row);
        		if ( row == null ) {
        			log.error("Project create FG  - could not find row in *new* AS:"+readIdentifier.getName()
        					+"/"+readIdentifier.getSeqId());
        			return null;
        		}
        		alignSection = newas;
        	}
        }
        
        boolean isLeftRead = fgd.isLeftRead();
        row.setLeftRead(isLeftRead);
        float[] fs = fgd.getFlowgram();
        String flowOrder = fgd.getFlowOrder();
        int foLen = flowOrder.length();
        int len = fs.length;  // use flowgram length
        char[] ffc = new char[len];
        // Flow i gets the character at i modulo the flow order length. Example: with a 4-character
        // order, flows 0 and 4 both get the first character.
        for (int i=0; i < len; i++) {
        	ffc[i] = flowOrder.charAt( i % foLen ); // move through repeated flow order
        }
        SffWellFlowgram swfg = new SffWellFlowgram(readIdentifier.getName());
        if (ind != null)
        	swfg.setUntrimmedNucToFlow(ind);
        swfg.setNumFlows(fs.length);
        swfg.setSignals(fs);
        swfg.setFlowChars(ffc);
        // the raw sequence should now contain the keySequence
        String keySeqStr = FlowgramData.getKeySequence();
        swfg.setKeySequence(keySeqStr.toCharArray());
        // the full sequence from the SFF file which was used to generate the flowgram
        swfg.setUntrimmedBases(fgd.getRawSequence());

        // The result holds the left trim in index 0 and the right trim in index 1; a value of 0 or
        // less means that side is not trimmed.
        int[] trimLR = Project.calcTrimLR(row, fgd);
        
        int trimLeftBase = trimLR[0];
        int trimRightBase = trimLR[1];
        
        if (trimRightBase > 0) {
            swfg.trimAtUntrimmedBaseRight(trimRightBase);
        }
        if (trimLeftBase > 0) {
        	swfg.trimAtUntrimmedBaseLeft(trimLeftBase);
        }
        // left/right flag and direction decide whether the flowgram is reverse complemented
        if (isLeftRead) {
        	// Of the four side and direction cases, only left with forward and right with reverse
        	// are reverse complemented; all four record the left trim on the row.
        	if (isForward) { // left+forward
        		row.setLeftTrimmedBases(trimLeftBase);
        		swfg.reverseComplement();
        	} else { // left+reverse
        		row.setLeftTrimmedBases(trimLeftBase);
        	}
        } else {
        	if (isForward) { // right+forward 
        		row.setLeftTrimmedBases(trimLeftBase);
        	} else {         // right+reverse
        		row.setLeftTrimmedBases(trimLeftBase);
        		swfg.reverseComplement();
        	}
        }
        
        // The row and a possibly widened section are kept here, and the table info's own section
        // is left as it was.
        flowgramRow = row;
        flowgramRowSection = alignSection;
        return swfg;

	}
	
	/**
	 *  Updates the content for the row selected in the contig table.
	 */
	public AlignTableInfo xxxUpdateAlignment(AlignTableInfo iati) {
		
		log.error("updateAlignment------ ati:"+iati);
		// assumes we have a single selection (in the contig list) 
		int[] selRows = contigTable.getSelectedRows();
		log.info("updateAlignment selRows:"+selRows.length);
		// The first selected view row is converted to a model index, so at least one contig row
		// must be selected; rows past the first are ignored.
		int mIndex = contigTable.convertRowIndexToModel(selRows[0]);

		return updateContigContent(mIndex, iati);
	}

    public void setAlignmentPositionsOfInterest(List<AlignmentPositionOfInterest> poiList) {
    	log.info("setAPOI - no ati");
    	// A null table info makes the other overload use the first one in the project's list.
    	setAlignmentPositionsOfInterest(poiList, null);
    }


    public void setAlignmentPositionsOfInterest(List<AlignmentPositionOfInterest> poiList, AlignTableInfo ati) {
    	if (poiList == null) 
    		log.info("setAPOI poilist null");
    	else
    		log.info("setAPOI with ati poilist:"+poiList.size());
    	AlignTableInfo rati = ati;
    	if (ati == null) {
    		log.info("setAPOI ati null - use first?");
    		// Needs at least one table info in the project's list when no table info is passed.
    		rati = project.getAlignTableInfoList().get(0);
    	}
		rati.setAlignmentPositionsOfInterest(poiList);
    }

}
