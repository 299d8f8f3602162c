/*
 * Holds the state behind a screen that collects read files and samples for a multiplex project:
 * the read files, the MID source (a default group, a custom MID config file, or a sample-to-MID
 * TSV), the MID options, the sample rows and a read-count threshold. Changing the MID source,
 * group or file calls updateMidsOptionsFromMidChoice, which reloads the MID options. When samples
 * are being added to a project, it also rebuilds one sample row per MID or per TSV line.
 * processReadsAndSamples first flags sample names that clash with the project or repeat in the
 * table. It then counts reads per MID in each read file on a background thread and caches the
 * counts in readInfo, keyed by file. applyMidInfo compares each sample's total against
 * readFileThreshold to decide how many of its files count as valid. When samples are not being
 * added, MIDs supplied through setSampleMidsSeqs are matched against, or appended to, the MID
 * options instead.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.ChangeModel;
import com.melsato.assembly.model.MultiplexProjectModel;
import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.service.command.Fnafile;
import com.melsato.assembly.service.command.ICommand;
import com.melsato.assembly.service.command.Sfffile;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.assembly.view.results.TextTableModel;
import com.jgoodies.common.collect.ArrayListModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Setters publish values through changer.change keyed by a Property constant rather than assigning
 * the fields here, so each setter below also raises a change for that property.
 */
public class ReadsAndSamplesModel extends ChangeModel<ReadsAndSamplesModel.Property> {
	private final Log log = LogFactory.getLog(getClass());  
	
	/**
	 * Sentinel for "no file chosen"; isSpecified compares against it with File.equals, i.e. by
	 * path.
	 */
	public static final File UNDEFINED_FILE = new File("");
	public static final int ERROR_THRESHOLD = -1;
	/**
	 * A threshold of zero makes applyMidInfo mark every sample valid for all read files without
	 * looking at counts.
	 */
	public static final int NO_THRESHOLD = 0;
	public static final int DEFAULT_THRESHOLD = 1000;
	/**
	 * The display strings match the numeric constants and are the first and fourth entries added
	 * by initReadFileThresholds.
	 */
	public static final String NO_THRESHOLD_STR = "(None)";
	public static final String DEFAULT_THRESHOLD_STR = DEFAULT_THRESHOLD + " (default)";
	public static final String ERROR_THRESHOLD_STR = "Error";
	/**
	 * Whole-string match of A, T, G and C in any case; it is used to tell a raw sequence such as
	 * "acgtTG" from a MID name, which contains other characters.
	 */
	public static final Pattern ALLOWED_CHARS_PATTERN = Pattern.compile("[ATGC]*", Pattern.CASE_INSENSITIVE);

	/**
	 * Property keys passed to changer.change; each names one observable value of this model.
	 */
	public static enum Property {ReadFiles, ReadFileSelection, ReadFileSelectionValid, PairedEndStatus, MidChoice, SampleAssociationFile,
		CustomFile, MappingCustomFile, CustomMidsGroups, CustomMidsGroupSelection,
		DefaultMidsGroups, DefaultMidsGroupSelection,
		Samples, SampleSelection, SampleSelectionValid,
		ReadFileThreshold, ReadFileThresholdList, Thresholding, Thresholdable,
		SampleNamePrefix, SampleNameSuffix, SelectedSampleName,
		MidOptions, MidOptionSelection, MidOptionSelectionValid, SampleMidsSeqs,
		Proceedable };
	
	private final boolean addingSamplesToProject;
	private final MultiplexProjectModel multiplexProjectModel;
	private final MidsReader midsReader = new MidsReader();
	
	private final ArrayListModel<File> readFiles = new ArrayListModel<File>(20);
	private File readFileSelection = new File("");
	private boolean readFileSelectionValid;
	private List<String> sampleMidsSeqs = new ArrayList<String>();
	/**
	 * For each read file, maps MID name to read count as filled by the Sfffile or Fnafile command;
	 * it acts as a cache that validMidInfo decides whether to reuse.
	 */
	private Map<File, Map<String, Integer>> readInfo = new HashMap<File, Map<String, Integer>>();
	/**
	 * The group and MID config path used in the last counting pass; validMidInfo compares them
	 * with the current choice so that counts for a different group or file are not reused.
	 */
	private String thresholdGroup = "";
	private String thresholdMcf = "";
	private boolean thresholding;
	private boolean thresholdable;
	private String sampleNamePrefix = "";
	private String sampleNameSuffix = "";
	private String selectedSampleName = "";

	private ArrayListModel<String> readFileThresholdList = new ArrayListModel<String>(20);
	private int readFileThreshold = DEFAULT_THRESHOLD;
	private PairedEndStatus pairedEndStatus = PairedEndStatus.Auto;
	
	private MIDChoice midChoice = MIDChoice.Default;
	private File sampleAssociationFile = UNDEFINED_FILE;
	private File customFile = UNDEFINED_FILE;
	private File mappingCustomFile = UNDEFINED_FILE;
	
	private ArrayListModel<String> defaultMidsGroups = new ArrayListModel<String>(20);
	private String defaultMidsGroupSelection = "";
	
	private ArrayListModel<String> customMidsGroups = new ArrayListModel<String>(20);
	private String customMidsGroupSelection = "";
	
	private ArrayListModel<SampleSelectable> samples = new ArrayListModel<SampleSelectable>();
	private Sample sampleSelection = Sample.NONE;
	private boolean sampleSelectionValid;
	
	private ArrayListModel<MIDOption> midOptions = new ArrayListModel<MIDOption>();
	private MIDOption midOptionSelection = MIDOption.NONE;
	private boolean midOptionSelectionValid;
	private boolean proceedable;
	
	/**
	 * The first updateMidsOptionsFromMidChoice loads nothing, because the default group selection
	 * is still empty. Selecting the first default group afterwards triggers the real load.
	 */
	public ReadsAndSamplesModel(boolean addingSamplesToProject, MultiplexProjectModel multiplexProjectModel) {
		this.addingSamplesToProject = addingSamplesToProject;
		updateMidsOptionsFromMidChoice();
		this.multiplexProjectModel = multiplexProjectModel;
		initDefaultGroups();
		setDefaultMidsGroupSelection(defaultMidsGroups.get(0));
		initReadFileThresholds();
	}
	
	/**
	 * Points the shared reader at the default MID config and publishes its group names, which
	 * setDefaultMidsGroups sorts.
	 */
	private void initDefaultGroups() {
		midsReader.setToDefaultMidConfigFile();
		List<String> dg = midsReader.getMidGroups();
		setDefaultMidsGroups(new ArrayListModel<String>(dg));
	}
	
	private void initReadFileThresholds() {
		Collections.addAll(readFileThresholdList, NO_THRESHOLD_STR, "100", "500", DEFAULT_THRESHOLD_STR, "2000", "5000");
	}
	
	/**
	 * True only when the project already has a sample with this name and that sample exists.
	 */
	private boolean isSampleAlreadyDefined(String name) {
		Sample sample = multiplexProjectModel.getSample(name);
		return sample != null && sample.isExist();
	}
	
	/**
	 * True if the project knows the name at all, existing or not; otherwise true only when two or
	 * more table rows share this full name. For example, two rows both named "S1" give a count of
	 * 2.
	 */
	private boolean isSampleMergable(String name) {
		Sample samle = multiplexProjectModel.getSample(name);
		if (samle != null) {
			return true;
		}
		int ssCount = 0;
		for (SampleSelectable ss : getSamples()) {
			if (ss.getFullName().equals(name)) {
				ssCount++;
			}
		}
		log.info("isSampleMergable ss:" + name + " count:" + ssCount);
		return ssCount > 1;
	}
	
	/**
	 * Matches on getName, not getFullName, so prefixes and suffixes are ignored here.
	 */
	private boolean isSampleInTable(String name) {
		for (SampleSelectable sample : samples) {
			if (sample.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isAddingSamplesToProject() {
		return addingSamplesToProject;
	}
	
	/**
	 * The MID options and, when adding samples, the sample rows are rebuilt for the new choice.
	 */
	public void setMidChoice(MIDChoice choice) {
		changer.change(Property.MidChoice, choice);
		updateMidsOptionsFromMidChoice();
	}
	
	public MIDChoice getMidChoice() {
		return midChoice;
	}
	
	public ArrayListModel<File> getReadFiles() {
		return readFiles;
	}
	
	public File getReadFileSelection() {
		return readFileSelection;
	}

	public void setReadFileSelection(File readFileSelection) {
		changer.change(Property.ReadFileSelection, readFileSelection);
		// A null selection or UNDEFINED_FILE makes the selection invalid.
		setReadFileSelectionValid(hasReadFileSelection(readFileSelection));
	}
	
	public ArrayListModel<String> getReadFileThresholdList() {
		return readFileThresholdList;
	}
	
	public void setReadFileThresholdList(ArrayListModel<String> readFileThresholdList) {
		changer.change(Property.ReadFileThresholdList, readFileThresholdList);
	}
	
	public void setPairedEndStatus(PairedEndStatus pes) {
		changer.change(Property.PairedEndStatus, pes);
	}
	
	public PairedEndStatus getPairedEndStatus() {
		return pairedEndStatus;
	}

	/**
	 * The array must be non-empty: with length 0, last is -1 and indexing throws. The selection
	 * passes through null, so the final call always changes from null to the last added file.
	 */
	public void addReadFiles(File[] sffFile) {
		log.debug("addReadFiles:" + sffFile.length);
		readFiles.addAll(Arrays.asList(sffFile));
		setReadFileSelection(null);
		int last = sffFile.length - 1;
		setReadFileSelection(sffFile[last]);
	}
	
	/**
	 * Both flags depend on the full name including prefix and suffix, so this must rerun whenever
	 * those change.
	 */
	public void processSampleNames() {
		log.info("processSampleNames");
		for (SampleSelectable sample : samples) {
			String name = sample.getFullName();
	    	sample.setDuplicateName(isSampleAlreadyDefined(name));
	    	sample.setMergableName(isSampleMergable(name));
	    	log.debug(name + " is subset:" + sample.isMidReadSubset());
		}
	}
	
	/**
	 * Scans rows in table order and returns the group of the first MID name that resolves, or null
	 * when every MID is a raw sequence or unknown.
	 */
	private String getGroupForMappingFile() {
		log.info("getGroupForMappingFile");
		for (SampleSelectable ss : samples) {
			List<String> midsSeqs = ss.getMidSequences();
			File mcf = ss.getMidConfigFile();
			for (String midSeq : midsSeqs) {
				String group = getGroupForMidSeq(midSeq, mcf);
				if (group != null) {
					log.info("found group:" + group + " for mid:" + midSeq);
					return group;
				}
			}
		}
		return null;
	}
	
	/**
	 * A separate reader is used so the shared midsReader keeps its current config file.
	 */
	private String getGroupForMidSeq(String midSeq, File mcf) {
		MidsReader midsReader = new MidsReader();
		midsReader.setToDefaultMidConfigFile();
		// A file equal to Sample.UNDEFINED_FILE falls back to the default config file.
		if (!Sample.UNDEFINED_FILE.equals(mcf)) {
			midsReader.setMidConfigFile(mcf.getAbsolutePath());
		}
		List<MIDOption> moList = midsReader.getAllMIDOptions();
    	String[] seq = midSeq.split("/"); 
    	// Only the part before "/" is tested; a raw sequence belongs to no group, so null is
    	// returned.
    	boolean validSequence = ALLOWED_CHARS_PATTERN.matcher(seq[0]).matches();
    	if (validSequence) {
    		log.debug("getGroup - not mid - valid seq:" + midSeq);
    		return null;
    	}
		String groupName = null;
		for (MIDOption mo : moList) {
			if (mo.getName().equals(midSeq)) {
				groupName = mo.getGroupName();
				// Only the text after the first colon is kept: "A:B:C" becomes "B". A matching
				// option whose group has no colon keeps the full group name, but the loop
				// continues and a later match may replace it.
				String tokens[] = groupName.split(":");
				if (tokens.length > 1) {
					groupName = tokens[1];
					break;
				}
			}
		}
		return groupName;
	}
	
	public int getReadFileThreshold() {
		return readFileThreshold;
	}

	/**
	 * Reapplies the cached counts with the new threshold without recounting, then clears the
	 * sample selection.
	 */
	public void setReadFileThreshold(int readFileThreshold) {
		log.info("setReadFileThreshold:" + readFileThreshold);
		changer.change(Property.ReadFileThreshold, readFileThreshold);
		applyMidInfo();
		setSampleSelection(null);
	}
	
	public boolean isThresholding() {
		return thresholding;
	}

	public void setThresholding(boolean thresholding) {
		changer.change(Property.Thresholding, thresholding);
		// Thresholdable is always the inverse, so threshold input is disabled while a counting
		// pass runs.
		setThresholdable(!thresholding);
	}
	
	public boolean isThresholdable() {
		return thresholdable;
	}
	
	public void setThresholdable(boolean thresholdable) {
		changer.change(Property.Thresholdable, thresholdable);
	}
	
	/**
	 * Names are checked before files. Counting may finish later on a worker thread, so this can
	 * return before read counts are applied.
	 */
	public void processReadsAndSamples() {
		log.info("processReadsAndSamples");
		processSampleNames();
		processReadFiles();
	}
	
	/**
	 * The cache is reusable only if every read file has a count map and the current group and
	 * config path equal those recorded by the last counting pass.
	 */
	private boolean validMidInfo() {
		for (File readFile : readFiles) {
			log.info("validMidInfo - read file:"+ readFile);
			Map<String, Integer> midInfo = readInfo.get(readFile);
			if (midInfo == null) {
				return false;
			}
		}
		String group = getMidOptionSelection().getGroupName();
		// Default mode, or Customized mode without a custom file, compares an empty path against
		// thresholdMcf.
		String mcf = "";
		if (getMidChoice() == MIDChoice.Customized) {
			if (isCustomFileSpecified()) {
				mcf = getCustomFile().getAbsolutePath();
			}
		}
		else if (getMidChoice() == MIDChoice.MappingFile) {
			group = getGroupForMappingFile();
			log.error("temp - mapping file group:" + group);
			if (isMappingCustomFileSpecified()) {
				mcf = getMappingCustomFile().getAbsolutePath();
			}
		}
		if (!mcf.equals(thresholdMcf)) {
			return false;
		}
		if (!Objects.equals(group, thresholdGroup)) {
			return false;
		}
		return true;
	}
	
	private void processReadFiles() {
		log.debug("processReadFiles midChoice:" + getMidChoice());
		// In mapping-file mode, each row is first marked valid for all read files and given the
		// mapping MID config. The thresholding below still runs, and applyMidInfo may overwrite
		// these valid-file counts.
		if (getMidChoice() == MIDChoice.MappingFile) {
			log.info("processReadFiles - TSV file - don't threshold read files");
			int rfs = readFiles.size();
			for (SampleSelectable ss : samples) {
				ss.setValidFiles(rfs);
				ss.updateSelectedBasedOnSelectable();
				log.debug("processReadFiles ss mcf:" + ss.getMidConfigFile());
				if (isMappingCustomFileSpecified()) {
					ss.setMidConfigFile(getMappingCustomFile());
				}
			}
		}
		if (validMidInfo()) {
			applyMidInfo();
		}
		else {
			// Emptying the cache makes the background pass create a fresh count map for every
			// file.
			readInfo.clear();
			processReadFilesForMidInfo();
		}
	}
	
	/**
	 * Counting runs on a new thread, so the caller returns at once. applyMidInfo runs on that same
	 * thread after counting, and the thresholding flag turns false when it ends.
	 */
	private void processReadFilesForMidInfo() {
		Thread sffProcess = new Thread(new Runnable() {
			public void run() {
				processReadFilesRunnable();
				applyMidInfo();
			}
		});
		sffProcess.start();
	}
	
	private void processReadFilesRunnable() {
		// The thresholding flag is raised first so observers see a count in progress until
		// applyMidInfo clears it.
		setThresholding(true);
		for (File rf : readFiles) {
			log.info("processReadFiles - read file:"+ rf);
			Map<String, Integer> midInfo = readInfo.get(rf);
			if (midInfo == null) {
				midInfo = new HashMap<String, Integer>();
				readInfo.put(rf, midInfo);
			}
			// The group and config path are derived the same way as in validMidInfo, except that
			// no custom file gives null here instead of an empty path.
			String group = getMidOptionSelection().getGroupName();
			String mcf = null;
			if (getMidChoice() == MIDChoice.Customized) {
				if (isCustomFileSpecified()) {
					mcf = getCustomFile().getAbsolutePath();
				}
			}
			else if (getMidChoice() == MIDChoice.MappingFile) {
				if (isMappingCustomFileSpecified()) {
					mcf = getMappingCustomFile().getAbsolutePath();
				}
				group = getGroupForMappingFile();
			}
			// Recording these values is what later lets validMidInfo accept the cache for this
			// group and file.
			thresholdGroup = group;
			thresholdMcf = mcf;
			// Files whose name ends in ".sff" in any case go to Sfffile; every other file goes to
			// Fnafile. Either command is given this file's count map.
			if (rf.getName().toLowerCase().endsWith(".sff")) {
				ICommand testCmd = new Sfffile(rf.getAbsolutePath(), group, mcf, midInfo);
				testCmd.execute();
			}
			else {
				ICommand testCmd = new Fnafile(rf.getAbsolutePath(), group, mcf, midInfo);
				testCmd.execute();
			}
			log.info(rf.getName() + " midInfo mids:" + midInfo.size());
		}
		log.info("processReadFiles - done");
	}
	
	/**
	 * Per sample, sums counts over all its read files and MIDs. Files without a count map and MIDs
	 * without a count are skipped.
	 */
	private void applyMidInfo() {
		log.info("applyMidInfo threshold:" + readFileThreshold);
		int threshold = readFileThreshold;
		// Zero means no threshold, so every row gets all read files as valid and counts are not
		// consulted.
		if (threshold == NO_THRESHOLD) {
			log.info("applyMidInfo - threshold zero - set all to valid");
			int rfs = readFiles.size();;
			for (SampleSelectable ss : samples) {
				ss.setValidFiles(rfs);
				ss.updateSelectedBasedOnSelectable();
			}
			setThresholding(false);
			return;
		}
		for (SampleSelectable ss : samples) {
			log.debug("apply mid info for sample:" + ss.getFullName());
			List<File> rfs = ss.getReadFiles();
			List<String> mids = ss.getMidSequences();
			log.debug("read files:" + rfs.size() + " mids:" + mids);
			int total = 0;
			boolean found = false;
			int validFiles = 0;
			for (File rf : rfs) {
				Map<String, Integer> midInfo = readInfo.get(rf);
				if (midInfo == null) {
					log.info(" no midInfo for rf:" + rf);
					continue;
				}
				for (String mid : mids) {
					log.debug(" mid:" + mid);
					Integer i = midInfo.get(mid);
					if (i != null) {
						log.debug("sample:" + ss.getFullName() + " mid:" + mid + " reads:" + i  + " threshold:" + threshold);
						total += i;
						found = true;
						if (i > threshold) {
							validFiles++;
						}
					}
					else {
						log.debug("no read count for mid:" + mid);
					}
				}
				
			}
			log.info("sample:" + ss.getFullName() + " validFiles:" + validFiles);
			// A sample with no count for any MID in any file gets UNPROCESSABLE instead of 0.
			if (found) {
				ss.setReadCount(total);
			}
			else {
				log.info("applyMidInfo - no read count values found:"  + ss.getFullName());
				ss.setReadCount(SampleSelectable.UNPROCESSABLE);
			}
			boolean useTotalReads = true;
			if (useTotalReads) {
				// The whole-sample total decides validity. With a threshold of 1000, counts of 600
				// and 500 give 1100, so all the sample's files are valid; 400 and 500 give 900, so
				// none are.
				if (total >= threshold) {
					ss.setValidFiles(ss.getReadFiles().size());	
				}
				else {
					ss.setValidFiles(0);
				}
			}
			else {
				ss.setValidFiles(validFiles);
			}
			ss.updateSelectedBasedOnSelectable();
		}
		setThresholding(false);
	}
	
	/**
	 * Guards null before isSpecified, which would otherwise call equals on null.
	 */
	private static boolean hasReadFileSelection(File file){
		return file != null && isSpecified(file);
	}

	/**
	 * The selection must be in the list. The same index stays selected; if the last row was
	 * removed it moves back one. For example, removing index 2 from three files leaves two, so
	 * index 1 is selected.
	 */
	public void removeReadFile() {
		int preserveIndexSelection = readFiles.indexOf(readFileSelection);
		assert (readFiles.contains(readFileSelection));
		readFiles.remove(readFileSelection);
		setReadFileSelection(null);
		if (!readFiles.isEmpty()) {
			if (preserveIndexSelection >= readFiles.getSize()) {
				preserveIndexSelection--;
			}
			File newSelection = readFiles.get(preserveIndexSelection);
			setReadFileSelection(newSelection);
		}
	}
	
	public boolean isProceedable() {
		return proceedable;
	}
	
	public void setProceedable(boolean proceedable) {
        changer.change(Property.Proceedable, proceedable);
    }
	
	public File getSampleAssociationFile() {
		return sampleAssociationFile;
	}

	public void setSampleAssociationFile(File file) {
		changer.change(Property.SampleAssociationFile, file);
	}
	
	public File getCustomFile() {
		return customFile;
	}

	/**
	 * Repoints the shared reader at the new file and selects its first group, which reloads
	 * options. A file without groups only logs and leaves the old group selection.
	 */
	public void setCustomFile(File file) {
		changer.change(Property.CustomFile, file);
		midsReader.setMidConfigFile(file.getAbsolutePath());
		List<String> groups = midsReader.getMidGroups();
		setCustomMidsGroups(new ArrayListModel<String>(groups));
		if (groups.isEmpty()) {
			log.error("No groups in mid file:" + file.getAbsolutePath());
		}
		else {
			setCustomMidsGroupSelection(getCustomMidsGroups().get(0));
		}
	}
	
	public File getMappingCustomFile() {
		return mappingCustomFile;
	}

	/**
	 * In mapping-file mode, each row gets its config file updated before the change is published.
	 * An unspecified file maps to Sample.UNDEFINED_FILE.
	 */
	public void setMappingCustomFile(File file) {
		if (getMidChoice() == MIDChoice.MappingFile) {
			for (SampleSelectable ss : getSamples()) {
				if (isSpecified(file)) {
					String mcf = file.getAbsolutePath();
					ss.setMidConfigFile(new File(mcf));
				}
				else {
					ss.setMidConfigFile(Sample.UNDEFINED_FILE);
				}
			}
		}
	    changer.change(Property.MappingCustomFile, file);
	}
	
	public List<MIDOption> getMidOptions() {
		return midOptions;
	}
	
	public void setMidOptions(List<MIDOption> midOptions) {
	    changer.change(Property.MidOptions, midOptions);
	}
	
	public void addSample(SampleSelectable sample) {
		samples.add(sample);
		setSampleSelection(sample);
	}
	
	/**
	 * Tries prefix+"1", prefix+"2", and so on, returning the first name that is neither an
	 * existing project sample nor a table row name. For example, "S" with "S1" taken returns "S2".
	 */
	public String getUniqueName(String prefix) {
		for (int suffix = 1; true; suffix++) {
    		String name = prefix + String.valueOf(suffix);
    		boolean isDefined = isSampleAlreadyDefined(name); 
    		boolean isInTable = isSampleInTable(name);
    		if (!isDefined && !isInTable) {
    			return name;
    		}
    	}
	}
	
	/**
	 * Keeps the same index after removal, steps back when the last row was removed, and falls back
	 * to Sample.NONE when the table empties.
	 */
	public void removeSample() {
		int currentSelection = samples.indexOf(sampleSelection);
		samples.remove(sampleSelection);
		Sample nextSelection = samples.isEmpty() ? Sample.NONE : currentSelection >= samples.size() ? samples.get(samples.size()-1) : samples.get(currentSelection);
		setSampleSelection(nextSelection);
	}
	
	public void addMidOption(MIDOption midOption) {
		midOptions.add(midOption);
		setMidOptionSelection(midOption);
	}
	
	/**
	 * Uses the same index-preserving rule as removeSample, with MIDOption.NONE for an empty list.
	 */
	public void removeMidOption() {
		int currentSelection = midOptions.indexOf(midOptionSelection);
		midOptions.remove(midOptionSelection);
		MIDOption nextSelection = midOptions.isEmpty() ? MIDOption.NONE : currentSelection >= midOptions.size() ? midOptions.get(midOptions.size()-1) : midOptions.get(currentSelection);
		setMidOptionSelection(nextSelection);
	}
	
	public MIDOption getMidOptionSelection() {
		return midOptionSelection;
	}

    public void setMidOptionSelection(MIDOption selection) {
    	changer.change(Property.MidOptionSelection, selection);
    	// Valid only for a non-null option that is not the NONE option.
    	setMidOptionSelectionValid(selection != null && !selection.isNone());
    }
    
    public boolean isReadFileSelectionValid() {
		return readFileSelectionValid;
	}
    
    public void setReadFileSelectionValid(boolean valid) {
    	changer.change(Property.ReadFileSelectionValid, valid);
    }
    
    public boolean isMidOptionSelectionValid() {
    	return midOptionSelectionValid;
    }
    
    public void setMidOptionSelectionValid(boolean valid) {
    	changer.change(Property.MidOptionSelectionValid, valid);
    }

	/**
	 * Toggles: if every option is already selected, all are cleared; otherwise all are selected.
	 * Each row fires its own change. An empty list selects nothing.
	 */
	public void selectAllMidOption() {
		boolean select = !isAllMidOptionsSelected();
		int index = 0;
		for (MIDOption midOption : midOptions) {
			midOption.setSelected(select);
			midOptions.fireContentsChanged(index++);
		}
	}
	
	/**
	 * Selecting skips rows that are not selectable, while clearing applies to every row. This
	 * matches isAllSamplesSelected, which ignores non-selectable rows.
	 */
	public void selectAllSamples() {
		boolean select = !isAllSamplesSelected();
		int index = 0;
		for (SampleSelectable sample : samples) {
			if (select) {
				if (sample.isSelectable()) {
					sample.setSelected(select);
				}
			}
			else {
				sample.setSelected(select);
			}
			samples.fireContentsChanged(index);
			index++;
		}
	}
	
	public ArrayListModel<String> getDefaultMidsGroups() {
		return defaultMidsGroups;
	}

	/**
	 * Sorts the given list in place before publishing it.
	 */
	public void setDefaultMidsGroups(ArrayListModel<String> defaultMidsGroups) {
		Collections.sort(defaultMidsGroups);
		changer.change(Property.DefaultMidsGroups, defaultMidsGroups);
	}
	
	public String getDefaultMidsGroupSelection() {
		return defaultMidsGroupSelection;
	}
	
	public void setDefaultMidsGroupSelection(String selection) {
		log.info("setDefaultMidsGroupSelection:" + selection);
		changer.change(Property.DefaultMidsGroupSelection, selection);
		updateMidsOptionsFromMidChoice();
	}
	
	public ArrayListModel<String> getCustomMidsGroups() {
		return customMidsGroups;
	}

	public void setCustomMidsGroups(ArrayListModel<String> customMidsGroups) {
		changer.change(Property.CustomMidsGroups, customMidsGroups);
	}
	
	public String getCustomMidsGroupSelection() {
		return customMidsGroupSelection;
	}
	
	/**
	 * Null becomes an empty string, which makes loadCustomGroup skip loading.
	 */
	public void setCustomMidsGroupSelection(String selection) {
		if (selection == null) {
			log.info("setCustomMidsGroupSelection - selection null");
			selection = "";
		}
		changer.change(Property.CustomMidsGroupSelection, selection);
		updateMidsOptionsFromMidChoice();
	}
	
	/**
	 * The file must be non-null; equality with UNDEFINED_FILE means "not specified".
	 */
	private static boolean isSpecified(File file) {
		return !file.equals(UNDEFINED_FILE);
	}
	
	public boolean isCustomFileSpecified() {
		return isSpecified(customFile);
	}
	
	public boolean isMappingFileSpecified() {
		return isSpecified(sampleAssociationFile);
	}
	
	private boolean isMappingCustomFileSpecified() {
        return isSpecified(mappingCustomFile);
    }
	
	public ArrayListModel<SampleSelectable> getSamples() {
		return samples;
	}
	
	public void setSamples(ArrayListModel<SampleSelectable> samples) {
	    changer.change(Property.Samples, samples);
	}
	
	public Sample getSampleSelection() {
		return sampleSelection;
	}

    public void setSampleSelection(Sample selection) {
    	changer.change(Property.SampleSelection, selection);
    }
    
    public boolean isSampleSelectionValid() {
		return sampleSelectionValid;
	}
    
    public void setSampleSelectionValid(boolean valid) {
    	changer.change(Property.SampleSelectionValid, valid);
    }
    
    public void setSelectedSampleName(String name) {
    	changer.change(Property.SelectedSampleName, name);
    }
    
    public String getSelectedSampleName() {
    	return selectedSampleName;
    }
    
    /**
     * Each row's prefix changes its full name, so duplicate and mergable flags are recomputed
     * before the prefix is published.
     */
    public void setSampleNamePrefix(String prefix) {
    	log.info("setSampleNamePrefix:" + prefix);
    	for (SampleSelectable sample : samples) {
    		sample.setPrefix(prefix);
    	}
    	processSampleNames();
    	changer.change(Property.SampleNamePrefix, prefix);
    }
    
    public String getSampleNamePrefix() {
    	return sampleNamePrefix;
    }
    
    /**
     * Works the same way as the prefix: names are rechecked before the suffix is published.
     */
    public void setSampleNameSuffix(String suffix) {
    	log.info("setSampleNameSuffix:" + suffix);
    	for (SampleSelectable sample : samples) {
    		sample.setSuffix(suffix);
    	}
    	processSampleNames();
    	changer.change(Property.SampleNameSuffix, suffix);
    }
    
    public String getSampleNameSuffix() {
    	return sampleNameSuffix;
    }
    
    private boolean isAllMidOptionsSelected() {
		for (MIDOption midOption : midOptions) {
			if (!midOption.isSelected()) {
				return false;
			}
		}
		return true;
	}
	
	private boolean isAllSamplesSelected() {
		for (SampleSelectable sample : samples) {
			if (sample.isSelectable() && !sample.isSelected()) {
				return false;
			}
		}
		return true;
	}
    
	/**
	 * New options start selected only when samples are being added. Default and Customized load a
	 * group, while MappingFile loads rows from the TSV. When not adding, the sample's own MIDs are
	 * then reapplied over the new options.
	 */
	private void updateMidsOptionsFromMidChoice() {
		log.info("updateMidsOptionsFromMidChoice:" + midChoice);
		boolean selected = true;
		if (!addingSamplesToProject) {
			selected = false;
		}
		switch (midChoice) {
		case Default:
			loadDefaultGroup(selected);
			break;
		case MappingFile:
			loadUserTSV();
			break;
		case Customized:
			loadCustomGroup(selected);
			break;
		}
		if (!addingSamplesToProject) {
			updateMidChoicesWithSample();
		}
	}
	
	/**
	 * Nothing loads until a custom group is selected. The shared reader is repointed at the custom
	 * file first.
	 */
	private void loadCustomGroup(boolean selected) {
		if (customMidsGroupSelection.isEmpty()) {
			return;
		}
		String midGroup = customMidsGroupSelection;
		log.info("load custom group:" + midGroup);
		midsReader.setMidConfigFile(customFile.getAbsolutePath());
		loadGroup(midGroup, selected);
	}
	
	private void loadDefaultGroup(boolean selected) {
		if (defaultMidsGroupSelection.isEmpty()) {
			return;
		}
		String midGroup = defaultMidsGroupSelection;
		log.info("load default group:" + midGroup);
		midsReader.setToDefaultMidConfigFile();
		loadGroup(midGroup, selected);
	}
	
	/**
	 * Replaces every option and selects the first one. When not adding samples, options are only
	 * cleared of selection and no rows are built. Otherwise each MID becomes one selected row
	 * named after it, given the model's read file list and a config file matching the MID choice.
	 */
	private void loadGroup(String midGroup, boolean selected) {
		log.info("loadGroup:" + midGroup);
		midOptions.clear();
		midOptions.addAll(midsReader.getMIDsOfGroup(midGroup, selected));
		setMidOptionSelection(midOptions.isEmpty() ? MIDOption.NONE : midOptions.get(0));
		if (!addingSamplesToProject) {
			for (MIDOption mo : midOptions) {
				mo.setSelected(false);
			}
			return;
		}
		ArrayListModel<SampleSelectable> ssList = new ArrayListModel<SampleSelectable>();
		for (MIDOption mo : midOptions) {
			 SampleSelectable ss = new SampleSelectable();
			 ss.setName(mo.getName());
			 ss.setSelected(true);
			 List<String> sMids = Arrays.asList(mo.getName());
			 ss.setMidSequences(sMids);
			 ss.setReadFiles(readFiles);
			 log.info("loadGroup - mid choice:" + getMidChoice());
			 if (getMidChoice() == MIDChoice.Default) {
				 ss.setMidConfigFile(Sample.UNDEFINED_FILE);
			 }
			 else if (getMidChoice() == MIDChoice.Customized) {
				 ss.setMidConfigFile(customFile);
			 }
			 else if (getMidChoice() == MIDChoice.MappingFile) {
				log.info("loadGroup - tsv - set sample mcf:" +  getMappingCustomFile());
				if (isMappingCustomFileSpecified()) {
					ss.setMidConfigFile(mappingCustomFile);
				}
				else {
					ss.setMidConfigFile(Sample.UNDEFINED_FILE);
				}
			 }
			 ssList.add(ss);
		}
		setSamples(ssList);
	}
	
	/**
	 * Each line with at least two columns gives a row: column one is the name and column two holds
	 * comma-separated MIDs, so "S1" with "M1,M2" becomes row S1 with MIDs M1 and M2. Shorter lines
	 * are skipped. A missing file only logs.
	 */
	private void loadUserTSV() {
		File sdf = getSampleAssociationFile();
		log.info("loadUserTSV tsvFile:" + sdf);
		if (sdf.exists()) {
			 List<String[]> lines = TextTableModel.getFileData(sdf.getAbsolutePath());
			 samples.clear();
	    	 ArrayListModel<SampleSelectable> ssList = new ArrayListModel<SampleSelectable>();
	    	 for (String[] line : lines) {
	    		 if (line.length < 2) {
	    			 continue;
	    		 }
	    		 log.info("loadUserTsv " + line[0] + ":" + line[1]);
	    		 SampleSelectable ss = new SampleSelectable();
	    		 ss.setName(line[0]);
	    		 ss.setSelected(true);
	    		 String mids[] = line[1].split(","); 
	    		 List<String> midList = Arrays.asList(mids);
	    		 ss.setMidSequences(midList);
	    		 ss.setReadFiles(readFiles);
	    		 if (isMappingCustomFileSpecified()) {
	    			 String mcf = getMappingCustomFile().getAbsolutePath();
	    			 log.info("loadUserTsv set mcf:" + mcf);
	    			 ss.setMidConfigFile(new File(mcf));
	    		 }
	    		 else {
	    			 log.info("loadUserTsv clear mcf");
	    			 ss.setMidConfigFile(Sample.UNDEFINED_FILE);
	    		 }
	    		 ssList.add(ss);
	    	 }
	    	 setSamples(ssList);
		}
		else {
			log.error("loadTSV file does not exist:" + sdf + ":");
		}
	}
	
	/**
	 * Ignored when adding samples to a project; otherwise the sequences are merged into the
	 * current MID options.
	 */
	public void setSampleMidsSeqs(List<String> midsSeqs) {
		log.info("setSampleMidsSeqs:" + midsSeqs);
		if (!addingSamplesToProject) {
			changer.change(Property.SampleMidsSeqs, midsSeqs);
			updateMidChoicesWithSample();
		}
	}
	
	public List<String> getSampleMidsSeqs() {
		return sampleMidsSeqs;
	}
	
	/**
	 * Appends a selected option named "custom" with no group, holding the raw sequence and its
	 * allowed error count.
	 */
	private void addSequenceToChoices(String seq, int errors) {
		boolean selected = true;
		String group = "";
		String name = "custom";
		String sequence = seq;
		String sequence2 = "";
		int errorsAllowed = errors;
		log.info("addSequenceToChoices name:" + name);
		MIDOption mo = new MIDOption(selected, group, name, sequence, sequence2, errorsAllowed);
		mo.setCustom(true);
		midOptions.add(mo);
	}
	
	/**
	 * An entry such as "ACGTAC/2" becomes a custom option allowing 2 errors; a missing or
	 * non-numeric count gives 0. Other entries select the first option with exactly that name, and
	 * unknown names change nothing.
	 */
	private void updateMidChoicesWithSample() {
		log.info("updateMidChoicesWithSample");
		List<String> midList = sampleMidsSeqs;
		log.info("midList:" + midList);
		List<MIDOption> moList = getMidOptions();
		for (String sampleMid : midList) {
			log.info("update sampleMid:" + sampleMid);
			String[] seq = sampleMid.split("/"); 
			boolean validSeq = ALLOWED_CHARS_PATTERN.matcher(seq[0]).matches();
			if (validSeq) {
				int errorsAllowed = 0;
				if (seq.length > 1) {
					try {
						errorsAllowed = Integer.parseInt(seq[1]);
					}
					catch (NumberFormatException ex) {
						log.error(" errors allowed format error:" + seq[1] + ":");
					}
				}
				addSequenceToChoices(seq[0], errorsAllowed);
			}
			else { // a MID name rather than a raw sequence
				for (MIDOption mo : moList) {
					if (mo.getName().equals(sampleMid)) {
						log.info("found sample MID:" + sampleMid);
						mo.setSelected(true);
						break;
					}
				}
			}
		}
	}
}
