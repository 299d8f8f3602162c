/*
 * Specialises the reads view for GS reads. It binds the GS table and table model from the
 * presentation model, registers the remove command, and fills each read's metrics from nodes of
 * the result file under "454NewblerMetrics.txt". The metrics lookup tries three matches in turn:
 * region name in the run results, read path in the file results, then read path in the paired
 * results. The first match fixes the node list and key that the later mapped or aligned counts are
 * read from. addData lets the user pick sff files, stores them in the project bean and hands off
 * to the presentation model's add dialog.
 */
package com.melsato.assembly.view.projectdata;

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

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * Project data view for GS reads
 */
public class ProjectGSReadsView extends ProjectReadsView implements IProjectDataView {

	/**
	 * Construct and initialize GS project data panel UI
	 * 
	 * @param resultFile
	 *            the result data from which to populate the read data model
	 */
	public ProjectGSReadsView(ProjectPresentationModel projectPM, IResultFile resultFile) {
		// The GS table model and table are assigned only after the superclass constructor returns.
		// initActions runs last, once both are set.
		super(projectPM, resultFile);
		this.readsTableModel = projectPM.getGSReadsTableModel();
		this.readsTable = projectPM.getGSReadsTable();
		initActions();
	}

	@Override
	public Component build() throws BuilderException {
		// The superclass builds the component first. The GS table is then registered under
		// Property.GsReadData before annotations are initialized, so the initialization sees that
		// entry.
		Component comp = super.build();
		annotations.put(Property.GsReadData, readsTable);
		annotations.initialize();
		return comp;
	}

	protected ReadType getReadType() {
		return ReadType.GS;
	}

	@Override
	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	@Override
	String getReadDataLocation() {
		// Reads the GS-specific folder from the project bean. addData reads and writes it through
		// this getter and setReadDataLocation.
		return projectPM.getBean().getReadDataLocationGS();
	}

	@Override
	void setReadDataLocation(String location) {
		projectPM.getBean().setReadDataLocationGS(location);
	}

	/**
	 * Initialize actions for this class
	 * 
	 */
	protected void initActions() {
		// first create the commands ...
		actions.put(new ActionPerformer(ProjectAction.RemoveGSreads) {
			public void actionPerformed(ActionEvent ae) {
				// The frame is taken from the event, so any prompt raised by the removal check has
				// a parent window.
				removeGSReadData(UIUtilities.getFrame(ae));
			}
		});

	}

	private void removeGSReadData(Frame frame) {
		// Removal goes ahead only when ensureRemovable approves it for the GS table; otherwise
		// nothing is changed.
		if (projectPM.ensureRemovable(frame, projectPM.getGSReadsTable())) {
			projectPM.removeGSReadData();
		}
	}

	@Override
	public Action getAddAction() {
		return actions.get(ProjectAction.AddGSreads);
	}

	@Override
	public Action getRemoveAction() {
		return actions.get(ProjectAction.RemoveGSreads);
	}

	public int getNumGSReads() {
		// This is the number of rows in the GS table model, one per listed GS read.
		return readsTableModel.getRowCount();
	}

	public ProjectAction getAddReadDataProjAction() {
		return ProjectAction.AddGSreads;
	}

	protected ProjectAction getRemoveReadsProjAction() {
		return ProjectAction.RemoveGSreads;
	}

	protected void getReadMetaData(ReadData gsRead) {
		// Path and name are joined with no separator added, so "/data/" + "a.sff" gives
		// "/data/a.sff". This string is compared as-is against "path" values in the metrics nodes.
		String readPath = gsRead.getPath() + gsRead.getName();
		log.info("getReadMetaData rpath:" + readPath);
		log.info("getReadMetaData resultFile:" + resultFile.getName());
		// first check if a mapped read match
		String regionName = gsRead.getRegion();
		boolean mapper = false;
		if (projectType == ProjectType.Mapper) {
			mapper = true;
		}
		// The names form a path down the result tree: the metrics file, then readMappingResults
		// for Mapper projects or readAlignmentResults otherwise, then run and region.
		List<String> nodeNames = new ArrayList<String>(10);
		nodeNames.add("454NewblerMetrics.txt");
		String valueName;
		if (mapper) {
			nodeNames.add("readMappingResults");
			valueName = "name";
		} else {
			nodeNames.add("readAlignmentResults");
			valueName = "name";
		}
		nodeNames.add("run");
		nodeNames.add("region");
		List<Node> nodes = resultFile.getNodes(nodeNames);

		// get nodes matching the region name
		List<List<String>> runNodePathList = this.getNodeValue(nodes, valueName, regionName, "path");
		
		// These record which key and value produced the match. The final metric lookups reuse them
		// against `nodes`, so `nodes` must still hold the list from the branch that matched.
		String searchNode = null;
		boolean readFound = false;
		String searchField = null;
		// check if path is not null, i.e. found matching region name
		if (runNodePathList != null && !runNodePathList.isEmpty()) {
			searchNode = "name";
			searchField = regionName;
			readFound = true;
			// at this point we have found match in the mapping result for this region
			// that means it is an mapped/aligned read and we can fill info for mapping
			// get num read, num base info from run data
			// first reset node names for the regions information from the metadata
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add("runData");
			nodeNames.add("run");
			nodeNames.add("region");

			// Counts come from runData/run/region, where regions are keyed by "path" equal to the
			// region name rather than by "name".
			List<Node> regionNodes = resultFile.getNodes(nodeNames);

			// find matching region path
			List<List<String>> numReadsList = this.getNodeValue(regionNodes, "path", regionName, "numberOfReads");
			List<List<String>> numBasesList = this.getNodeValue(regionNodes, "path", regionName, "numberOfBases");
			
			// since regions is a collection we get a collection even though you would think
			// there should be only 1
			if (numReadsList != null && !numReadsList.isEmpty()) {
				// Only the first value of the first match is used. A value that is not a valid
				// long throws NumberFormatException out of the method.
				long numReads = Long.parseLong(numReadsList.get(0).get(0));
				gsRead.setNumFileReads(numReads);
			}
			if (numBasesList != null && !numBasesList.isEmpty()) {
				long numBases = Long.parseLong(numBasesList.get(0).get(0));
				gsRead.setNumFileBases(numBases);
			}
		}

		// Second attempt: match the read's full path against file nodes in the mapping or
		// alignment results. Here `nodes` is replaced with those file nodes.
		if (!readFound) {
			// reset node names
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			if (mapper) {
				nodeNames.add("readMappingResults");
				valueName = "path";
			} else {
				nodeNames.add("readAlignmentResults");
				valueName = "path";
			}
			nodeNames.add("file");
			nodes = resultFile.getNodes(nodeNames);

			// get node with matching file path
			List<List<String>> runNodePathList2 = this.getNodeValue(nodes, valueName, readPath, "path");
			// check this is not null, i.e. found node with path = this read path
			if (runNodePathList2 != null && !runNodePathList2.isEmpty()) {
				searchNode = "path";
				searchField = readPath;
				readFound = true;

				// get num read, num base info from run data
				// first reset node names
				nodeNames = new ArrayList<String>(10);
				nodeNames.add("454NewblerMetrics.txt");
				nodeNames.add("runData");
				nodeNames.add("file");

				// File counts are looked up in runData/file by the read's path.
				List<Node> fileNodes = resultFile.getNodes(nodeNames);

				// find matching file path
				List<List<String>> numReadsList = this.getNodeValue(fileNodes, "path", readPath, "numberOfReads");
				List<List<String>> numBasesList = this.getNodeValue(fileNodes, "path", readPath, "numberOfBases");

				// since files is a collection we get a collection even though you would think
				// there should be only 1
				if (numReadsList != null && !numReadsList.isEmpty()) {
					long numReads = Long.parseLong(numReadsList.get(0).get(0));
					gsRead.setNumFileReads(numReads);
				}
				if (numBasesList != null && !numBasesList.isEmpty()) {
					long numBases = Long.parseLong(numBasesList.get(0).get(0));
					gsRead.setNumFileBases(numBases);
				}

				// reset node names
				nodeNames = new ArrayList<String>(10);
				nodeNames.add("454NewblerMetrics.txt");
				nodeNames.add("runData");
				nodeNames.add("file");
				List<Node> runNodes = resultFile.getNodes(nodeNames);

				// get matching file path
				numReadsList = this.getNodeValue(runNodes, "path", readPath, "numberOfReads");
				numBasesList = this.getNodeValue(runNodes, "path", readPath, "numberOfBases");
				if (numReadsList != null && !numReadsList.isEmpty()) {
					long numReads = Long.parseLong(numReadsList.get(0).get(0));
					gsRead.setNumFileReads(numReads);
				}
				if (numBasesList != null && !numBasesList.isEmpty()) {
					long numBases = Long.parseLong(numBasesList.get(0).get(0));
					gsRead.setNumFileBases(numBases);
				}
			}
		}

		// Third attempt: match the read's path against file nodes in pairedReadResults. The four
		// pair counts are fetched before it is known whether the path is present.
		if (!readFound) {
			// check if a paired read match
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add("pairedReadResults");
			nodeNames.add("file");
			nodes = resultFile.getNodes(nodeNames);

			// get node with matching file path
			List<List<String>> runNodePathList3 = this.getNodeValue(nodes, "path", readPath, "path");
			List<List<String>> numWithBothMappedList = this.getNodeValue(nodes, "path", readPath, "numberWithBothMapped");
			List<List<String>> numWithOneUnmappedList = this.getNodeValue(nodes, "path", readPath,
					"numWithOneUnmapped");
			List<List<String>> numWithMultiplyMappedList = this.getNodeValue(nodes, "path", readPath,
					"numWithMultiplyMapped");
			List<List<String>> numWithBothUnmappedList = this
					.getNodeValue(nodes, "path", readPath, "numWithBothUnmapped");

			if (runNodePathList3 != null && !runNodePathList3.isEmpty()) {
				searchNode = "path";
				searchField = readPath;
				readFound = true;

				// get num read, num base info from pair read data
				// first reset node names
				nodeNames = new ArrayList<String>(10);
				nodeNames.add("454NewblerMetrics.txt");
				nodeNames.add("pairedReadData");
				nodeNames.add("file");

				// Read and base counts, and the number with a paired read, come from
				// pairedReadData/file keyed by path.
				List<Node> fileNodes = resultFile.getNodes(nodeNames);

				// find matching file path
				List<List<String>> numReadsList = this.getNodeValue(fileNodes, "path", readPath, "numberOfReads");
				List<List<String>> numBasesList = this.getNodeValue(fileNodes, "path", readPath, "numberOfBases");
				List<List<String>> numWithPairedReadList = this
						.getNodeValue(fileNodes, "path", readPath,
								"numWithPairedRead");

				// since files is a collection we get a collection even though you would think
				// there should be only 1
				long numReads = 0;
				if (numReadsList != null && !numReadsList.isEmpty()) {
					numReads = Integer.parseInt((numReadsList.get(0)).get(0));
					gsRead.setNumFileReads(numReads);
				}
				if (numBasesList != null && !numBasesList.isEmpty()) {
					long numBases = Long.parseLong(numBasesList.get(0).get(0));
					gsRead.setNumFileBases(numBases);
				}

				long numWithPairedRead = 0;
				if (numWithPairedReadList != null && !numWithPairedReadList.isEmpty()) {
					numWithPairedRead = Long.parseLong(numWithPairedReadList.get(0).get(0));
					gsRead.setNumWithPairedRead(numWithPairedRead);
				}
				// This is the share of reads that have a pair. For example, 300 paired of 1200
				// reads gives 100*300/1200 = 25.0.
				float percentPairedReads = ((float) 100 * numWithPairedRead) / numReads;
				gsRead.setPercentPairedReads(percentPairedReads);

				// These four counts are parsed without empty checks, so each field must exist for
				// the matched path; a missing one throws an IndexOutOfBoundsException.
				long numWithBothMapped = Long.parseLong(numWithBothMappedList.get(0).get(0));
				gsRead.setNumPairedReadsBothAligned(numWithBothMapped);

				long numWithOneUnmapped = Long.parseLong(numWithOneUnmappedList.get(0).get(0));
				gsRead.setNumPairedReadsOneUnaligned(numWithOneUnmapped);

				long numWithMultiplyMapped = Long.parseLong(numWithMultiplyMappedList.get(0).get(0));
				gsRead.setNumPairedReadsMultiplyAligned(numWithMultiplyMapped);

				long numWithBothUnmapped = Long.parseLong(numWithBothUnmappedList.get(0).get(0));
				gsRead.setNumPairedReadsBothUnaligned(numWithBothUnmapped);

				// This is the share of paired reads with both ends mapped. For example, 240 of 300
				// gives 80.0.
				float percentPairsBothMapped = ((float) 100 * numWithBothMapped) / numWithPairedRead;
				gsRead.setPercentPairedReadsBothAligned(percentPairsBothMapped);
			}
		}
		// The processed flag records whether any of the three lookups matched. It is set before
		// the early return, so unmatched reads are marked false and keep no mapped or aligned
		// values.
		gsRead.setProcessed(readFound);

		if (!readFound) {
			// we don't know what kind of a read it is ... log a warning and return
			String warningStr = "Warning: Unable to find the metadata for read file " + readPath;
			String warningStr2 = "\nThis file is present in the project XML file, but not in the 454NewblerMetrics.txt file.";
			String warningStr3 = "\nThis situation is normal if you added the read to the project, saved the project without running the project, then re-opened the project.";
			log.warn(warningStr + warningStr2 + warningStr3);
			return;
		}

		// fill num read info
		valueName = ((mapper) ? "numMappedReads" : "numAlignedReads");
		// The key depends on project type: numMappedReads for Mapper projects, numAlignedReads
		// otherwise. The first entry is the count and the second a percentage.
		List<List<String>> numReadsList = this.getNodeValue(nodes, searchNode, searchField, valueName);
		long numReads = Long.parseLong(numReadsList.get(0).get(0));
		gsRead.setNumMappedOrAlignedReads(numReads);

		// second value is the percentage, with a trailing character stripped
		String pcStr1 = numReadsList.get(0).get(1);
		// The last character is dropped, so "95.5%" becomes 95.5. A value that still will not
		// parse is logged, and the percentage is left unset.
		pcStr1 = pcStr1.substring(0, pcStr1.length() - 1);
		float percent = 0;
		try {
			percent = Float.parseFloat(pcStr1);
			gsRead.setPercentReadsMappedOrAligned(percent);
		} catch (NumberFormatException ex) {
			// earlier 2.7 syntax has no parsable percentage here
			log.error("earlier 2.7 syntax:" + pcStr1);
		}

		// An optional third entry holds another percentage with the same trailing character. A
		// parse failure here is not caught.
		if (numReadsList.get(0).size() > 2) {
			// a second percentage is present
			String pcStr2 = numReadsList.get(0).get(2);
			pcStr2 = pcStr2.substring(0, pcStr2.length() - 1);
			float percent2 = Float.parseFloat(pcStr2);
			gsRead.setPercentReadsMappedOrAlignedAll(percent2);
		}

		valueName = ((mapper) ? "numMappedBases" : "numAlignedBases");
		List<List<String>> numBasesList = this.getNodeValue(nodes, searchNode, searchField, valueName);
		long numBases = Long.parseLong(numBasesList.get(0).get(0));
		gsRead.setNumMappedOrAlignedBases(numBases);

		// The base percentage may carry a parenthesised part. Text before the first '(' is kept
		// and trimmed, then its last character is dropped, so "88.2% (90.1%)" becomes 88.2. A '('
		// at index 0 is not cut.
		String pcStr = numBasesList.get(0).get(1);
		int parenIndex = pcStr.indexOf('(');
		if (parenIndex > 0) {
			pcStr = pcStr.substring(0, parenIndex);
			pcStr = pcStr.trim();
		}

		pcStr = pcStr.substring(0, pcStr.length() - 1);
		percent = Float.parseFloat(pcStr);
		gsRead.setPercentBasesMappedOrAligned(percent);

		valueName = "inferredReadError";
		// The first entry is a percentage with a trailing character, the second the count of
		// inferred read errors.
		List<List<String>> valuesList = this.getNodeValue(nodes, searchNode, searchField, valueName);
		pcStr = valuesList.get(0).get(0);
		pcStr = pcStr.substring(0, pcStr.length() - 1);
		percent = Float.parseFloat(pcStr);
		gsRead.setPercentInferredReadError(percent);

		long numInferredReadErrors = Long.parseLong(valuesList.get(0).get(1));
		gsRead.setNumInferredReadErrors(numInferredReadErrors);

	}

	public String getAddDataDialogTitle() {
		return RESOURCES.getString("readdata.attributes.title.gs");
	}

	protected boolean isApplicableReadForModel(ReadData read) {
		// Only GS reads are accepted for this view's model.
		return read.getReadType() == ReadType.GS ? true : false;
	}

	/**
	 * Show file chooser dialog which allows for multiple selction files to be added.
	 * 
	 * @param frame
	 *            the JFrame for dialog
	 */
	public void addData(Frame frame) {
		// The chooser opens in the stored GS folder.
		File readDataLoc = new File(project.getReadDataLocationGS());
		// This sets a global Swing UI default, so it also affects file choosers created later.
		UIManager.put("FileChooser.readOnly", Boolean.TRUE);
		JFileChooser chooser = new IconFileChooserHack(readDataLoc);

		class GSFileView extends FileView {

			/**
			 * These descriptions are fixed strings, the same for every file.
			 */
			public String getDescription(File f) {
				return "desc";
			}

			public String getTypeDescription(File f) {
				return "typed";
			}

			/**
			 * Directories keep their plain name. An sff file that matches a project read by
			 * absolute path is shown in HTML coloured DESELECT_FG; other names are unchanged. The
			 * check is on "sff" with no dot.
			 */
			public String getName(File file) {
				String name = file.getName();
				if (file.isDirectory()) {
					return name;
				}
				String nn = UIUtilities.toHTML("<span style=\"color:" + DESELECT_FG + "\">" + name + "</span>");

				// change it to gray out accepted files
				if (file.getName().toLowerCase().endsWith("sff")) {
					List<ReadDataFacade> rdList = project.getReadDataLessRemovals();
					for (ReadDataFacade rd : rdList) {
						// A read's file comes from its from-service path or its to-service file,
						// whichever side it has.
						File rdf = (rd.isFromService()) ? rd.getFromService().getPath() : rd.getToService().getFile();
						if (rdf.getAbsoluteFile().equals(file.getAbsoluteFile())) {
							return nn;
						}
					}
					return name;
				}
				return file.getName();
			}

			/**
			 * Files already in the project get READFILE_OLD_ICON and other sff files
			 * READFILE_NEW_ICON. Returning null for the rest lets the look and feel choose.
			 */
			public Icon getIcon(File file) {
				if (file == null) {
					return null;
				}

				Icon delegateIcon = super.getIcon(file);
				if (file.isDirectory()) {
					return delegateIcon;
				}

				// mark files already in the project
				if (file.getName().toLowerCase().endsWith("sff")) {
					List<ReadDataFacade> rdList = project.getReadDataLessRemovals();
					for (ReadDataFacade rd : rdList) {
						File rdf = (rd.isFromService()) ? rd.getFromService().getPath() : rd.getToService().getFile();
						if (rdf.getAbsoluteFile().equals(file.getAbsoluteFile())) {
							return READFILE_OLD_ICON;
						}
					}
					return READFILE_NEW_ICON;
				}
				return null;
			}

		}

		FileView jfv = new GSFileView();

		chooser.setFileView(jfv);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(RESOURCES.getString("readdata.selector.title.gs"));
		chooser.setMultiSelectionEnabled(true);
		FileFilter filter = new FileFilter() {
			// Directories are accepted so the user can navigate. After upper-casing, any case of
			// ".sff" matches.
			public boolean accept(File tf) {
				if (tf.isDirectory()) {
					return true;
				}
				String name = tf.getName().toUpperCase();
				// Handle lower case version of extension as well
				if (name.endsWith(".SFF") || name.endsWith(".sff")) {
					return true;
				} else {
					return false;
				}
			}

			public String getDescription() {
				return "SFF files (*.sff)";
			}
		};
		chooser.setFileFilter(filter);
		String confirmLabel = RESOURCES.getString("project.readfile.dialog.confirm");
		int choice = chooser.showDialog(frame, confirmLabel);
		if (choice == JFileChooser.APPROVE_OPTION) {
			File[] selectedFiles = chooser.getSelectedFiles();
			// If nothing is selected, the method returns without touching the bean.
			if (selectedFiles.length == 0) {
				log.debug("no gs files selected");
				return;
			}
			// wrap files in selected item
			List<SelectedItemFile> files = new ArrayList<SelectedItemFile>();
			for (File file : selectedFiles) {
				// Each existing file is wrapped with a flag that is true when it is not yet added.
				// A missing file shows an error dialog and abandons the whole add, including files
				// already collected.
				if (file.exists()) {
					log.info("Selected file exists:" + file.getAbsolutePath());
					files.add(new SelectedItemFile(file, !projectPM.isReadDataAdded(file)));
				} else {
					log.info("Selected file does not exist:" + file.getAbsolutePath());
					// pop invalid reference file error
					int lineLength = 80;
					JOptionPane wrappedQuestion = new JWrappedOptionPane(lineLength);
					StringBuilder message = new StringBuilder();
					message.append("The read file you entered:\n");
					message.append(file.getAbsolutePath());
					message.append("\n does not exist.");
					wrappedQuestion.setMessage(message.toString());
					wrappedQuestion.setMessageType(JOptionPane.ERROR_MESSAGE);
					JDialog dialog = wrappedQuestion.createDialog(frame, RESOURCES.getString("invalid.reference.file"));
					dialog.setVisible(true);
					return;
				}
			}

			if (files.isEmpty()) {
				log.error("addData - no files");
				return;
			}
			// The selection is stored in the bean before addDataDialog is shown.
			projectPM.getBean().setSffAndRegions(files);

			ReadType readType = getReadType();
			boolean committed = projectPM.addDataDialog(frame, readType, getAddDataDialogTitle());
			if (committed) {
				// save gs file location into save file
				String fileLoc = files.get(0).getFile().getParent();
				log.debug("save GS file loc:" + fileLoc);
				setReadDataLocation(fileLoc);
				log.debug("addData committed ppm add rt:" + readType);
				projectPM.addData(readType);
			} else {
				// When the dialog is not committed, the location read back is written again, so
				// the stored value stays unchanged.
				String oldReadDataLocation = getReadDataLocation();
				log.debug("addData not committed loc:" + oldReadDataLocation);
				setReadDataLocation(oldReadDataLocation);
			}
		}
	}

}
