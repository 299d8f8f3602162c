/*
 * Supplies the FASTA and FASTQ parts of the reads view: the table and table model taken from the
 * presentation model, the remove action, the stored FASTA read-data folder, and a file chooser for
 * adding reads. The constructor sets readsTableModel and readsTable before calling initActions, as
 * the base constructor's contract requires. getReadMetaData fills a ReadData from the result file
 * by trying three lookups in turn: by region, by file path, then by paired-read file path.
 * Whichever lookup succeeds fixes the node list and search key that the final metric lookups
 * reuse. addData and FastaFileView both compare chooser files against the project's current read
 * list, so files already added are shown grayed out.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.Utilities;
import com.melsato.assembly.ProjectAction;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.ReadDataFacade;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.model.SelectedItemFile;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.view.projectdata.parser.Node;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.JWrappedOptionPane;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectFASTAReadsView
	extends ProjectReadsView
	implements IProjectDataView
{
	/**
	 * Shadows the inherited log field, so code in this class writes to a logger named after the
	 * runtime class.
	 */
	private final Log	log = LogFactory.getLog(getClass());

	public ProjectFASTAReadsView(ProjectPresentationModel projectPM, IResultFile resultFile) {
		super(projectPM, resultFile);
		readsTableModel = projectPM.getFASTAReadsTableModel();
		readsTable = projectPM.getFASTAReadsTable();
		initActions();
	}

	@Override
	public Component build() throws BuilderException {
		// The base build already ran annotations.initialize before the reads table was registered,
		// so initialize runs again after the put to cover the new entry.
		Component comp = super.build();
		annotations.put(Property.FastaReadData, readsTable);
		annotations.initialize();

		return comp;
	}

	@Override
	protected ReadType getReadType() {
		return ReadType.FASTA;
	}

	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	@Override
	String getReadDataLocation() {
		// Reads and writes go straight to the project bean's FASTA-specific location, so this
		// location is kept separate from the locations of other read types.
		return projectPM.getBean().getReadDataLocationFASTA();
	}

	@Override
	void setReadDataLocation(String location) {
		projectPM.getBean().setReadDataLocationFASTA(location);
	}

	@Override
	protected void initActions() {
		// Only the remove action is registered here; it first asks ensureRemovable about the FASTA
		// table and removes data only if that returns true.
		actions.put(new ActionPerformer(ProjectAction.RemoveFASTAreads) {
			public void actionPerformed(ActionEvent e) {
				removeFASTAReadData(UIUtilities.getFrame(e));
			}
		});
	}

	private void removeFASTAReadData(Frame frame) {
		if (projectPM.ensureRemovable(frame, projectPM.getFASTAReadsTable())) {
			projectPM.removeFASTAReadData();
		}
	}

	@Override
	public Action getAddAction() {
		return actions.get(ProjectAction.AddFASTAreads);
	}

	@Override
	public Action getRemoveAction() {
		return actions.get(ProjectAction.RemoveFASTAreads);
	}

	/**
	 * Puts a label for the property in column 1 and a bound text field in column 3 of the given
	 * row. Passing false for commit-on-focus-lost makes the field write to the bean on every edit,
	 * and the field is registered under the property in annotations.
	 */
	private void addField(PanelBuilder panelBuilder, CellConstraints constraints, int row, Property property) {
		ValueModel valueModel = projectPM.getModel(Utilities.beanName(property));
		panelBuilder.addLabel(property.getPrompt(), constraints.xy(1, row));
		JTextField field = BasicComponentFactory.createTextField(valueModel, false);
		annotations.put(property, (JComponent) panelBuilder.add(field, constraints.xy(3, row)));
	}

	public int getNumFASTAReads() {
		// Counts table rows, so the result is the number of FASTA and FASTQ entries currently
		// shown.
		return readsTableModel.getRowCount();
	}

	@Override
	public ProjectAction getAddReadDataProjAction() {
		return ProjectAction.AddFASTAreads;
	}

	@Override
	protected ProjectAction getRemoveReadsProjAction() {
		return ProjectAction.RemoveFASTAreads;
	}

	/*
	 * getReadMetaData - pulls the FASTA or FASTQ read's meta data from the result file
	 * 
	 *	 Parameters
	 *	 fastaRead - the object that will get the metadata stored in it
	 */
	@Override
	protected void getReadMetaData(ReadData fastaRead) {

		// Path and name are joined with no separator added, so the path must already end with one;
		// the result is matched exactly against path values in the result file.
		String readPath = fastaRead.getPath() + fastaRead.getName(); // this is how we now store the full path name;

		// If we are in this function, it MUST be a Fasta or FASTQ read
		if (fastaRead.getReadType() != ReadType.FASTA && fastaRead.getReadType() != ReadType.FASTQ) {
			// Wrong read types and empty paths are only logged; the lookups still run with the
			// value as given.
			log.error("We entered getReadMetaData of ProjectFastaReadsView with a non-FASTA or FASTQ Read");
		}

		if (readPath.isEmpty()) {
			log.error("We have a putative FASTA file that has an empty path+name");
		}

		String regionName = fastaRead.getRegion();
		boolean mapper = false;
		if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
			mapper = true;
		}

		// Node path for the region lookup: metrics root, then the mapping or alignment section
		// depending on project type, then run, then region. Both branches key on "name".
		List<String> nodeNames = new ArrayList<String>(10);
		// the reads_results may have a region - so let's check that tag first

		nodeNames.add("454NewblerMetrics.txt");
		String valueName;
		if (mapper) {
			nodeNames.add("readMappingResults");
			valueName = "name";
		}
		else {
			nodeNames.add("readAlignmentResults");
			valueName = "name";
		}
		nodeNames.add("run");
		nodeNames.add("region");

		List<Node> nodes = resultFile.getNodes(nodeNames);
		// Asks for the "path" value of region entries whose name equals the read's region; any
		// non-empty result counts as a match.
		List<List<String>> runNodePathList = getNodeValue(nodes, valueName, regionName, "path");
		boolean readFound = false;

		String searchNode = null, searchField = null; // search node and field are used to do subsequent searches in this file

		if (runNodePathList != null && !runNodePathList.isEmpty()) {
			// the search to follow will be done on region - simplifies logic
			searchNode = "name";
			// After a region match, the later metric lookups search the same run/region nodes by
			// name and region.
			searchField = regionName;
			readFound = true;

			fastaRead.setProcessed(true);

			// get the info from the runData section
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add("runData");
			nodeNames.add("run");
			nodeNames.add("region");

			List<Node> regionNodes = resultFile.getNodes(nodeNames);

			// In the runData section, the region entry is keyed by its path value equal to the
			// region name, not by name.
			List<List<String>> numReadsList = getNodeValue(regionNodes, "path", regionName, "numberOfReads");
			List<List<String>> numBasesList = getNodeValue(regionNodes, "path", regionName, "numberOfBases");

			if (numReadsList != null && !numReadsList.isEmpty()) {
				// Only the first value of the first matching entry is parsed; a non-numeric value
				// throws NumberFormatException.
				long numReads = Long.parseLong(numReadsList.get(0).get(0));
				fastaRead.setNumFileReads(numReads);
			}

			if (numBasesList != null && !numBasesList.isEmpty()) {
				long numBases = Long.parseLong(numBasesList.get(0).get(0));
				fastaRead.setNumFileBases(numBases);
			}
		}

		// Now to see if the Read is in the read results by file or encoded in pairedReadResults

		if (!readFound) {
			// we did not find it by region.  Keep looking

			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");

			if (mapper) {
				nodeNames.add("readMappingResults");
				valueName = "path";
			}
			else {
				nodeNames.add("readAlignmentResults");
				valueName = "path";
			}

			// File fallback: same results section, but file entries keyed by the full read path.
			nodeNames.add("file");

			nodes = resultFile.getNodes(nodeNames);
			List<List<String>> filePathList = getNodeValue(nodes, valueName, readPath, "path");

			if (filePathList != null && !filePathList.isEmpty()) {
				// the search to follow will be done on path - simplifies logic
				searchNode = "path";
				searchField = readPath;
				readFound = true;
			}
			// get the info from the runData section
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add("runData");
			nodeNames.add("file");

			List<Node> fileNodes = resultFile.getNodes(nodeNames);

			List<List<String>> numReadsList = getNodeValue(fileNodes, "path", readPath, "numberOfReads");
			List<List<String>> numBasesList = getNodeValue(fileNodes, "path", readPath, "numberOfBases");

			if (numReadsList != null && !numReadsList.isEmpty()) {
				long numReads = Long.parseLong(numReadsList.get(0).get(0));
				fastaRead.setNumFileReads(numReads);
			}

			if (numBasesList != null && !numBasesList.isEmpty()) {
				long numBases = Long.parseLong(numBasesList.get(0).get(0));
				fastaRead.setNumFileBases(numBases);
			}
		}

		// Next check to see if the readPath is located in the pairedReadResults
		if (!readFound) {
			// Reassigning nodes here means that, if this branch matches, the final metric lookups
			// search the paired-read file entries.
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add("pairedReadResults");
			nodeNames.add("file");

			nodes = resultFile.getNodes(nodeNames);
			List<List<String>> pairedPathList = getNodeValue(nodes, "path", readPath, "path");
			List<List<String>> numWithBothMappedList = getNodeValue(nodes, "path", readPath, "numberWithBothMapped");

			if (pairedPathList != null && !pairedPathList.isEmpty()) {
				// the search to follow will be done on path - simplifies logic
				// num with Both Mapped will be used to update the percentPairedReadsBothAligned at the end of this scope.
				searchNode = "path";
				searchField = readPath;
				readFound = true;

				// get the info from the runData section
				nodeNames = new ArrayList<String>(10);
				nodeNames.add("454NewblerMetrics.txt");
				nodeNames.add("runData");
				nodeNames.add("file");

				List<Node> fileNodes = resultFile.getNodes(nodeNames);

				List<List<String>> numReadsList = getNodeValue(fileNodes, "path", readPath, "numberOfReads");
				List<List<String>> numBasesList = getNodeValue(fileNodes, "path", readPath, "numberOfBases");

				// instead of the FASTA version that gets number of bases, let's get the number of pairs
				List<List<String>> numWithPairedReadList = getNodeValue(fileNodes, "path", readPath, "numWithPairedRead");

				// numReads will be the denominator for pair reads as a percentage
				long numReads = 0;
				if (numReadsList != null && !numReadsList.isEmpty()) {
					numReads = Long.parseLong(numReadsList.get(0).get(0));
					fastaRead.setNumFileReads(numReads);
				}

				if (numBasesList != null && !numBasesList.isEmpty()) {
					long numBases = Long.parseLong(numBasesList.get(0).get(0));
					fastaRead.setNumFileBases(numBases);
				}

				long numWithPairedRead = 0;
				if (numWithPairedReadList != null && !numWithPairedReadList.isEmpty()) {
					numWithPairedRead = Long.parseLong(numWithPairedReadList.get(0).get(0));
					fastaRead.setNumWithPairedRead(numWithPairedRead);
				}

				// Worked example: 300 reads with a pair out of 1200 reads gives 100 * (300 / 1200)
				// = 25.0 percent.
				float percentPairedReads = 100 * ((float) numWithPairedRead / (float) numReads);
				fastaRead.setPercentPairedReads(percentPairedReads);

				// percentBothReadsAligned
				int numWithBothMapped = Integer.parseInt(numWithBothMappedList.get(0).get(0)); // picking from the node string vector
				// Uses the pair count from runData as the denominator; 240 pairs with both mapped
				// out of 300 gives 80.0 percent.
				float percentPairsBothMapped = 100 * ((float) numWithBothMapped / (float) numWithPairedRead);
				fastaRead.setPercentPairedReadsBothAligned(percentPairsBothMapped);
			}
		}

		// Overwrites the true set after a region match with the final outcome of all three
		// lookups.
		fastaRead.setProcessed(readFound);

		if (readFound == false) {
			// When nothing matched, only a warning is logged and any counts set by the file-branch
			// runData lookup stay on the read.
			String warningMessage = "Error: Unable to find the metadata for read file " + readPath;
			String warningDetail = "\nThis file is present in the project XML file, but not in the 454NewblerMetrics.txt file.";
			String warningHint = "\nThis situation is normal if you added the read to the project, saved the project without running the project, then re-opened the project.";

			log.warn(warningMessage + warningDetail + warningHint);

			return;
		}

		// Found the read; searchNode and searchField locate its entry
		if (mapper) {
			valueName = "numMappedReads";
		}
		else {
			valueName = "numAlignedReads";
		}

		// At this point nodes holds the node list from whichever lookup matched: run/region
		// entries, results file entries, or paired-read file entries.
		List<List<String>> numReadsList = getNodeValue(nodes, searchNode, searchField, valueName);
		long numReads = Long.parseLong(numReadsList.get(0).get(0));
		fastaRead.setNumMappedOrAlignedReads(numReads);

		// The second value is the percentage text; for example "92.10% (x)" is cut to "92.10%"
		// here, then to "92.10" below, giving 92.1.
		String pcStr = numReadsList.get(0).get(1);
		int parenIndex = pcStr.indexOf('(');
		if (parenIndex > 0) // keep only the part before a parenthesized suffix
		{
			pcStr = pcStr.substring(0, parenIndex);
			pcStr = pcStr.trim();
		}

		// Assumes the last character is the percent sign; any text after it other than a
		// parenthesized suffix would break the float parse.
		pcStr = pcStr.substring(0, pcStr.length() - 1); // Remove percentage sign - next statement asks for float
		float percent = Float.parseFloat(pcStr);
		fastaRead.setPercentReadsMappedOrAligned(percent);

		if (mapper) {
			valueName = "numMappedBases";
		}
		else {
			valueName = "numAlignedBases";
		}

		List<List<String>> numBasesList = getNodeValue(nodes, searchNode, searchField, valueName);
		long numBases = Long.parseLong(numBasesList.get(0).get(0));
		fastaRead.setNumMappedOrAlignedBases(numBases);

		// pcStr takes the base percentage now and is parsed only after the optional third read
		// value, an overall percentage, has been handled.
		pcStr = numBasesList.get(0).get(1);
		if (numReadsList.get(0).size() > 2) {
			String allPcStr = numReadsList.get(0).get(2);
			allPcStr = allPcStr.substring(0, allPcStr.length() - 1); // Remove percentage sign - next statement asks for float
			float allPercent = Float.parseFloat(allPcStr);
			fastaRead.setPercentReadsMappedOrAlignedAll(allPercent);
		}

		pcStr = pcStr.substring(0, pcStr.length() - 1); // Remove percentage sign - next statement asks for float
		percent = Float.parseFloat(pcStr);
		fastaRead.setPercentBasesMappedOrAligned(percent);

		valueName = "inferredReadError";
		// The inferredReadError entry carries the percentage first and the error count second.
		List<List<String>> valuesList = getNodeValue(nodes, searchNode, searchField, valueName);

		//percentInferredReadError
		pcStr = valuesList.get(0).get(0);
		pcStr = pcStr.substring(0, pcStr.length() - 1); // Remove percentage sign - next statement asks for float
		percent = Float.parseFloat(pcStr);
		fastaRead.setPercentInferredReadError(percent);

		// numInferredReadErrors
		fastaRead.setNumInferredReadErrors(Long.parseLong(valuesList.get(0).get(1)));
	}

	@Override
	public String getAddDataDialogTitle() {
		return RESOURCES.getString("readdata.attributes.title.fasta");
	}

	@Override
	protected boolean isApplicableReadForModel(ReadData read) {
		return read.getReadType() == ReadType.FASTA || read.getReadType() == ReadType.FASTQ;
	}

	/**
	 * Used as the chooser's FileView so that FASTA or FASTQ files already in the project, not
	 * counting removals, are marked.
	 */
	class FastaFileView
		extends FileView
	{

		public String getName(File f) {
			// show already added files grayed out

			String name = f.getName();
			if (f.isDirectory()) {
				return name;
			}
			// The grayed HTML name is built for every non-directory file but returned only when
			// the file matches a project read.
			String htmlName = UIUtilities.toHTML("<span style=\"color:" + DESELECT_FG + "\">" + name + "</span>");

			if (ProjectPresentationModel.isFASTAorFASTQfile(f)) {

				List<ReadDataFacade> rdList = project.getReadDataLessRemovals();

				for (ReadDataFacade rd : rdList) {

					File rdf;
					// Reads from a service are compared by their source path and the others by
					// their target file; both sides are made absolute so relative and absolute
					// forms of one file compare equal.
					if (rd.isFromService()) {
						rdf = rd.getFromService().getPath();
					}
					else {
						rdf = rd.getToService().getFile();
					}
					if (rdf.getAbsoluteFile().equals(f.getAbsoluteFile())) {
						return htmlName;
					}
				}
				return name;
			}

			// Files that are not FASTA or FASTQ keep their plain name.
			return f.getName();
		}

		@Override
		public Icon getIcon(File f) {
			if (f == null) {
				return null;
			}

			Icon delegateIcon = super.getIcon(f);
			if (f.isDirectory()) {
				return delegateIcon;
			}

			if (ProjectPresentationModel.isFASTAorFASTQfile(f)) {

				List<ReadDataFacade> rdList = project.getReadDataLessRemovals();

				for (ReadDataFacade rd : rdList) {

					File rdf;
					if (rd.isFromService()) {
						rdf = rd.getFromService().getPath();
					}
					else {
						rdf = rd.getToService().getFile();
					}
					if (rdf.getAbsoluteFile().equals(f.getAbsoluteFile())) {
						// Already-added reads get the icon with the half-transparent white
						// overlay.
						return FILE_OLD_ICON;
					}
				}
				return delegateIcon;
			}

			// Any name ending in "sff", in any case and with or without a dot, gets the new
			// read-file icon.
			if (f.getName().toLowerCase().endsWith("sff")) {
				return READFILE_NEW_ICON;
			}
			log.info("getIcon - unknown type:" + f.getName());
			return delegateIcon;
		}
	}

	public void addData(Frame frame) {

		ReadType readType;

		// The chooser opens in the FASTA location last saved on the project bean.
		File readDataLoc = new File(project.getReadDataLocationFASTA());
		// Sets the Swing read-only flag so the chooser does not offer to create or rename folders.
		UIManager.put("FileChooser.readOnly", Boolean.TRUE);
		JFileChooser chooser = new IconFileChooserHack(readDataLoc);
		FileView fileView = new FastaFileView();
		chooser.setFileView(fileView);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(RESOURCES.getString("readdata.selector.title.fasta"));
		chooser.setMultiSelectionEnabled(true);
		FileFilter filter = new FileFilter() {

			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true; // show all directories
				}
				// Directories stay visible so the user can browse; other files pass only when the
				// presentation model accepts them as FASTA or FASTQ.
				return ProjectPresentationModel.isFASTAorFASTQfile(f);
			}

			public String getDescription() {
				return "FASTA and FASTQ files";

			}
		};
		chooser.setFileFilter(filter);

		String confirmLabel = RESOURCES.getString("project.readfile.dialog.confirm");
		int choice = chooser.showDialog(frame, confirmLabel);

		if (choice == JFileChooser.APPROVE_OPTION) {
			File[] selectedFiles = chooser.getSelectedFiles();
			if (selectedFiles.length == 0) {
				log.error("no gs files selected");
				return;
			}
			List<SelectedItemFile> files = new ArrayList<SelectedItemFile>(selectedFiles.length);
			for (File file : selectedFiles) {
				// One missing file shows an error dialog and cancels the whole add; nothing has
				// been staged yet because staging happens after the loop.
				if (!file.exists()) {
					log.info("Selected file does not exist:" + file.getAbsolutePath());
					final int lineLength = 80;
					JOptionPane wrappedQuestion = new JWrappedOptionPane(lineLength);
					StringBuilder message = new StringBuilder(200);
					message.append("The read file you entered:\n");
					message.append(file.getAbsolutePath());
					message.append("\n does not exist.");

					wrappedQuestion.setMessage(message.toString());
					wrappedQuestion.setMessageType(JOptionPane.ERROR_MESSAGE);

					JDialog dialog = wrappedQuestion.createDialog(frame, RESOURCES.getString("invalid.reference.file"));
					dialog.setVisible(true);
					return;
				}

				log.debug("Selected file exists:" + file.getAbsolutePath());
				// The flag is true only for files not already added, so re-selected files are
				// passed along but marked as not new.
				files.add(new SelectedItemFile(file, !projectPM.isReadDataAdded(file)));
			}

			// The selected files are staged on the bean before the attribute dialog opens, which
			// reads them from there.
			projectPM.getBean().setSffAndRegions(files);

			readType = getReadType();
			boolean committed = projectPM.addDataDialog(frame, readType, getAddDataDialogTitle());
			if (committed) {
				// On commit, the folder of the first selected file becomes the new starting folder
				// for the next add.
				String fileLoc = files.get(0).getFile().getParent();
				log.debug("Save FASTA file location:" + fileLoc);
				setReadDataLocation(fileLoc);
				log.debug("addData committed ppm add rt:" + readType);
				projectPM.addData(readType);
			}
			else {
				// On cancel, the current location is written back unchanged.
				String oldReadDataLocation = getReadDataLocation();
				log.debug("addData not committed location:" + oldReadDataLocation);
				setReadDataLocation(oldReadDataLocation);
			}
		}
	}

}
