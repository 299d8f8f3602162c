/*
 * Keeps the sample set of a multiplexed project and maps each sample to a sub-project opened from
 * a per-sample directory under the master project's mapping or assembly subdirectory. Samples are
 * written to disk as a tab-separated file by outputSamplesAsSampleTsv and read back from a
 * metadata file by loadMultiplexMetaFile, which marks each sample Created or DoesNotExist by
 * whether its directory exists. monitorMultiplexSubProjects starts a background thread that polls
 * each sample directory's progress file once a second. That thread moves sample states to
 * Completed, Error or Stopped and reports progress to the master project until enough samples are
 * done or setStop is called. compareToInitial turns the differences between two contexts into
 * command-line options.
 */
package com.melsato.assembly.model;

import com.melsato.ChangeModel;
import com.melsato.FileUtilsImpl;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.MultiplexReRunMode;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.event.ProjectEventProperty;
import com.melsato.assembly.service.event.ProjectStatusEvent;
import com.melsato.assembly.service.status.RunProgress;
import com.melsato.observer.EventHub;
import com.melsato.observer.EventHubAdapter;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The multiplexing project model has samples that refer to the sample or sub
 * projects that are created to run the sample data, the health of the samples
 * are monitored (according to their sub projects).
 */
public class MultiplexProjectModel extends ChangeModel<MultiplexProjectModel.Property> {

	private static final Log LOG = LogFactory.getLog(MultiplexProjectModel.class);

	/**
	 * Name of the sample table written into the directory given to outputSamplesAsSampleTsv; it
	 * holds one line per written sample.
	 */
	public static final String SAMPLE_TSV_FILE = ".sampleTemp.tsv";

	/**
	 * Progress file looked for in the master project's subdirectory and in each sample directory's
	 * own subdirectory; whether it exists, its parsed state and its modified time drive run
	 * detection and monitoring.
	 */
	private static final String NEWBLER_PROGRESS_TXT = "454NewblerProgress.txt";

	/**
	 * Metadata file read by loadMultiplexMetaFile from the project's subdirectory; each line holds
	 * name, MIDs, read files and optional addRun arguments, separated by tabs.
	 */
	private static final String MULTIPLEXING_METADATA = ".multiplexingMetadata";

	/**
	 * Keys under which changes to the two sample sets are reported through the inherited changer.
	 */
	public static enum Property {

		/**
		 * all samples
		 */
		Samples,
		/**
		 * samples that are being/have been re-run
		 */
		ReRunSamples
	}

	// map sample to its sub-project
	private final Map<Sample, Project> samplesToProjects = new HashMap<Sample, Project>(100);
	/**
	 * Master project: it supplies the path and project type, and it receives sample updates and
	 * analysis-step progress.
	 */
	private final Project project;
	/**
	 * Read by the monitoring thread on each pass and written by setStop from other threads, hence
	 * volatile; monitorSubProjects sets it back to false when it begins.
	 */
	private volatile boolean stop = false;
	/**
	 * Starts as an immutable empty set; the mutators below build a new HashSet and pass it to
	 * setSamples rather than editing this one.
	 */
	private Set<Sample> samples = Collections.emptySet();
	private Set<Sample> reRunSamples = Collections.emptySet();

	public MultiplexProjectModel(Project project) {
		this.project = project;
	}

	/**
	 * Hands the new set to the inherited changer under Property.Samples; it does not write to the
	 * master project, which addSample and removeSamples do themselves.
	 */
	public void setSamples(Set<Sample> samples) {
		changer.change(Property.Samples, samples);
	}

	/**
	 * Read-only view; changes go through addSample, removeSamples or setSamples.
	 */
	public Set<Sample> getSamples() {
		return Collections.unmodifiableSet(samples);
	}

	public int getNumberOfSamples() {
		return getSamples().size();
	}

	/**
	 * Copies the set, removes the given samples, publishes the copy and stores it in the master
	 * project; samples in rm that are absent are ignored, and the returned count is read from the
	 * samples field after setSamples.
	 */
	public int removeSamples(Collection<Sample> rm) {
		Set<Sample> s = new HashSet<Sample>(samples);
		s.removeAll(rm);
		setSamples(s);
		LOG.info("removeSamples - update project samples:" + rm);
		project.setMultiplexSamples(s);
		return samples.size();
	}

	/**
	 * Linear search by exact, case-sensitive name; returns the first match in set iteration order,
	 * or null when none matches, which the monitor uses to skip directories that are not known
	 * samples.
	 */
	public Sample getSample(String sampleName) {

		for (Sample sample : samples) {

			if (sample.getName().equals(sampleName)) {
				return sample;
			}
		}
		return null;
	}

	/**
	 * Copy-on-write like removeSamples; adding a sample equal to one already present leaves the
	 * contents unchanged, though the set is still published and stored.
	 */
	public void addSample(Sample s) {

		Set<Sample> newSet = new HashSet<Sample>(samples);
		newSet.add(s);
		setSamples(newSet);
		LOG.info("addSample - update project s:" + s);
		project.setMultiplexSamples(newSet);
	}

	public void setReRunSamples(Set<Sample> samples) {
		LOG.info("setReRunSamples:" + samples);
		changer.change(Property.ReRunSamples, samples);
	}

	public Set<Sample> getReRunSamples() {
		return Collections.unmodifiableSet(reRunSamples);
	}

	/**
	 * Same as the two-argument form with result syncing turned on.
	 */
	public Project getSampleProject(Sample s) {
		boolean updateMeta = true;
		return getSampleProject(s, updateMeta);
	}

	/**
	 * Returns the cached sub-project for the sample, opening and caching it on the first request.
	 * A cached project is re-synced only when asked, when its metadata is present and when it is
	 * not analyzing, so a running sub-project is left alone. A failed open is not cached, so a
	 * later call tries again.
	 */
	public Project getSampleProject(Sample s, boolean updateResults) {

		Project sp = samplesToProjects.get(s);

		if (sp != null) {

			if (updateResults && sp.isMetadataPresent()) {

				if (!sp.isAnalyzing()) {
					LOG.info("getSampleProject - not analyzing - sync - state:" + sp.getState());

					sp.syncResultValues(false);
				}
			}
			return sp;
		}
		sp = createSampleProject(s, updateResults);

		if (sp != null) {
			samplesToProjects.put(s, sp);
		} else {
			LOG.error("did not create sample project:" + s);
		}
		return sp;
	}

	/**
	 * Opens the sample's directory (master path, then subdirectory, then sample name) as a new
	 * Project of the master's type with its own event hub. Returns null when the directory is
	 * missing or the open fails, closing the project in the latter case; caching is left to
	 * getSampleProject. Example: a Mapper project at /p with sample S1 opens /p/mapping/S1.
	 */
	public Project createSampleProject(Sample s, boolean updateResults) {

		File pf = new File(new File(project.getProjectFullPath(), getSubDirectory()), s.getName());

		if (!pf.exists()) {
			LOG.error("Project does not exist:" + pf);
			return null;
		}

		String projectFile = pf.getAbsolutePath();

		EventHub eh = new EventHubAdapter();
		ProjectType projectType = project.getProjectType();

		Project sampleProject = new Project(eh, projectType);
		sampleProject.initialize();

		sampleProject.setProjectNameLocFromFullPath(projectFile);

		if (sampleProject.open()) {
			LOG.info("sample project open ok:" + projectFile);

			// we need just few values - don't set other values
			boolean skipResults = true;

			sampleProject.syncValues(false, skipResults);

			if (updateResults && sampleProject.isMetadataPresent()) {
				sampleProject.syncResultValues(false);
			}

			return sampleProject;
		}
		LOG.error("sample project open not ok:" + projectFile);
		sampleProject.close();

		return null;
	}

	/**
	 * Save samples to the project's sample tsv file.
	 * <p/>
	 * @param projectPath
	 */
	public void outputSamplesAsSampleTsv(File projectPath) {

		// When the directory is missing nothing is written and any older file stays in place.
		if (!projectPath.exists()) {
			LOG.error("can't save sample tsv - project does not exist:" + projectPath);
			return;
		}

		// Each line holds the name, the MIDs joined by commas or '-' when there are none, the
		// absolute read-file paths joined by commas, and an options field that may be empty, e.g.
		// S1, ACGT,TGCA, /d/a.sff and -p -mcf /d/m.cfg separated by tabs. The file is overwritten,
		// not appended to.
		File tsvFile = new File(projectPath, SAMPLE_TSV_FILE);

		LOG.info("outputSamplesAsSampleTsv-----:" + tsvFile.getAbsolutePath());

		FileWriter fw = null;

		try {
			fw = new FileWriter(tsvFile);

			// drop duplicate sample names
			Collection<String> sampleNames = new HashSet<String>(50);

			for (Sample s : samples) {

				// Ignored samples are left out of the file entirely.
				if (s.getState() == Sample.State.Ignore) {
					LOG.error("output - ignore sample:" + s);
					continue;
				}

				// Only the first sample of a given name in set iteration order is written.
				if (sampleNames.contains(s.getName())) {
					LOG.error("output - drop dup:" + s);
					continue;
				}
				sampleNames.add(s.getName());

				String[] line = new String[4];
				// sample name
				line[0] = s.getName();

				// mids - comma separated (if more than one) no commas in name
				// no mids = '-'
				List<String> midList = s.getMidSequences();
				StringBuilder sb1 = new StringBuilder(200);

				if (midList.isEmpty()) {
					sb1.append('-');
				} else {

					for (int i = 0; i < midList.size(); i++) {
						String mid = midList.get(i);
						sb1.append(mid);

						if (i < midList.size() - 1) {
							sb1.append(',');
						}
					}
				}
				line[1] = sb1.toString();

				// file path(s) -  comma separated if needed 
				List<File> sffFiles = s.getReadFiles();
				StringBuilder sb = new StringBuilder(200);

				// An empty read-file list gives an empty third field.
				for (int i = 0; i < sffFiles.size(); i++) {
					File sff = sffFiles.get(i);
					sb.append(sff.getAbsolutePath());

					if (i < sffFiles.size() - 1) {
						sb.append(',');
					}
				}
				line[2] = sb.toString();

				// paired or single end or mcf
				PairedEndStatus pes = s.getPairedEndStatus();
				// Paired-end statuses other than the two named here give no flag.
				String spe = "";

				if (pes == PairedEndStatus.NonPairedEnd) {
					spe = "-np";

				} else if (pes == PairedEndStatus.PairedEnd) {
					spe = "-p";
				}

				File mcf = s.getMidConfigFile();
				String smcf = "";

				// The MID config path is written only when it is set and is not the project's
				// default; it follows '-mcf ' as is, spaces included.
				if (!mcf.equals(Sample.UNDEFINED_FILE) && !Project.isDefaultMidConfigFile(mcf)) {
					smcf = "-mcf " + mcf;
				}

				// Joins the two options with one space when both are present; e.g. -np alone, -mcf
				// /m.cfg alone, or -np -mcf /m.cfg.
				if (spe.isEmpty()) {
					line[3] = smcf.isEmpty() ? "" : smcf;
				} else {
					line[3] = smcf.isEmpty() ? spe : (spe + " " + smcf);
				}

				fw.write(line[0] + '\t');
				fw.write(line[1] + '\t');
				fw.write(line[2] + '\t');
				fw.write(line[3] + '\n');
			}
		} catch (IOException e) {
			// Write errors are logged, not thrown, so the file may be left partly written.
			LOG.error("outputSamplesAsSampleTsv ex:" + e);

		} finally {
			// The writer is closed whether the loop finished or failed.
			new FileUtilsImpl().close(new Closeable[]{fw});
		}
	}

	/**
	 * Load tsv multiplex meta file - so we can associate sample name to mids and file(s)
	 * <p/>
	 * @param projectType
	 * @param projectFullPath
	 * @return list of samples - may be empty
	 */
	public static List<Sample> loadMultiplexMetaFile(ProjectType projectType, File projectFullPath) {

		// Returned as is when the file is missing or cannot be read, so callers get an empty or
		// partial list instead of an exception.
		List<Sample> sampleList = new ArrayList<Sample>(50);
		// see if a multiplexing meta file exists
		File metaFile = new File(new File(projectFullPath, getSubDirectory(projectType)), MULTIPLEXING_METADATA);

		if (!metaFile.exists()) {
			LOG.error("loadMultiplexMetaFile does not exist:" + metaFile.getAbsolutePath());
			return sampleList;
		}
		LOG.debug("loadMultiplexMetaFile exists:" + metaFile.getAbsolutePath());
		BufferedReader fr = null;

		try {
			fr = new BufferedReader(new FileReader(metaFile));

			String line;

			while ((line = fr.readLine()) != null) {
				LOG.debug("loadMultiplexMetaFile - line:" + line);
				// Fields are separated by tabs: name, MIDs, read files, and an optional fourth
				// field of addRun options.
				String tokens[] = line.split("\t");

				// sample name
				String sampleName = tokens[0];

				boolean created = true;

				// A sample listed in the metadata whose directory is absent is still returned,
				// marked DoesNotExist, so the monitor can later move it to Created.
				if (!sampleProjectExists(sampleName, projectFullPath, projectType)) {
					LOG.info("loadMultiplexMetaFile - Sample project is missing:" + sampleName);
					created = false;
				}

				Sample s = new Sample();
				s.setName(sampleName);

				if (created) {
					s.setState(Sample.State.Created);
				} else {
					s.setState(Sample.State.DoesNotExist);
				}

				// no mids = '-'
				List<String> mList = parseMIDs(tokens[1]);
				// parseMIDs gives null for '-', which becomes an empty list; any other result is
				// copied into an ArrayList instead of keeping the fixed-size Arrays.asList view.
				List<String> midList = (mList == null) ? Collections.<String>emptyList() : new ArrayList<String>(mList);

				s.setMidSequences(midList);

				// file path(s) -  comma separated if needed
				List<File> files = parseFiles(tokens[2]);

				// drop duplicate files
				Collection<String> paths = new HashSet<String>(files.size());
				// Keeps the first occurrence of each absolute path, in order; e.g.
				// a.sff,b.sff,a.sff becomes a.sff,b.sff.
				List<File> uniqueFiles = new ArrayList<File>(files.size());

				for (File f : files) {

					if (paths.contains(f.getAbsolutePath())) {
						LOG.error("Load - drop duplicate file:" + f);
						continue;
					}
					paths.add(f.getAbsolutePath());
					uniqueFiles.add(f);
				}
				s.setReadFiles(uniqueFiles);
				// The sample is added before its options are parsed; the loop below sets fields on
				// the same object, so those settings still reach the list.
				sampleList.add(s);

				// check for addRun args
				if (tokens.length < 4) {
					LOG.debug("no addRun args");
					continue;
				}

				LOG.debug("Load - addRun args:" + tokens[3] + ":");

				// parse paired end status and mid config file
				if (tokens[3].length() > 1) {

					// Fields of one character are skipped. The rest is split on single spaces; the
					// -mcf path is the rest of the field, spaces included.
					String[] tokensAddRun = tokens[3].split(" ");
					LOG.debug("addRun tokens:" + tokensAddRun.length);
					boolean mcf = false;

					for (String t : tokensAddRun) {

						LOG.debug("addRun token:" + t);

						// Paired-end flags can appear anywhere before the -mcf path; the last one
						// seen wins, and a flag after the path is never reached because the loop
						// stops at the first token after -mcf.
						if (t.equals("-p")) {
							s.setPairedEndStatus(PairedEndStatus.PairedEnd);

						} else if (t.equals("-np")) {
							s.setPairedEndStatus(PairedEndStatus.NonPairedEnd);
						}

						// Everything after -mcf is taken as the MID config path.
						if (t.equals("-mcf")) {
							mcf = true;

						} else if (mcf) {
							// Example: the field '-p -mcf /a b/m.cfg' gives the path '/a b/m.cfg';
							// the +5 skips the five characters of '-mcf '.
							String path = tokens[3].substring(tokens[3].indexOf("-mcf ") + 5);
							LOG.debug("Found addRun mcf:" + path);
							s.setMidConfigFile(new File(path));
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			LOG.error("loadMultiplexMetaFile ex:" + e);

		} finally {
			new FileUtilsImpl().close(new Closeable[]{fr});
		}

		return sampleList;
	}

	/**
	 * Splits on commas and returns null when the first MID is '-'; a string of only commas splits
	 * into no tokens and also gives null.
	 */
	private static List<String> parseMIDs(String t) {

		String tokens[] = t.split(",");
		if (tokens.length <= 0) {
			return null;
		}

		if (tokens[0].equals("-")) {
			LOG.info("no MIDs symbol:" + tokens[0]);
			return null;
		}
		return Arrays.asList(tokens);
	}

	/**
	 * One File per comma-separated name, in order; existence is not checked, and an empty field
	 * gives a single File with an empty name.
	 */
	private static List<File> parseFiles(String t) {

		String[] fileNames = t.split(",");
		List<File> files = new ArrayList<File>(fileNames.length);

		for (String fileName : fileNames) {
			files.add(new File(fileName));
		}
		return files;
	}

	/**
	 * Delete the sub-project directories of the given samples (handles
	 * deleting all files).
	 * <p/>
	 * @param sList
	 * @param projectFullPath
	 * @return number of directories deleted
	 */
	public int deleteSampleProjects(Iterable<Sample> sList, File projectFullPath) {

		// Uses the master project's subdirectory, so projectFullPath is expected to be the master
		// project path; only directories whose removal succeeds are counted, and a missing
		// directory is logged and not counted.
		File parentFile = new File(projectFullPath, getSubDirectory());
		int deleted = 0;

		for (Sample s : sList) {

			File sampleFile = new File(parentFile, s.getName());

			if (sampleFile.exists()) {

				if (deleteDirectory(sampleFile)) {
					deleted++;
				}

			} else {
				LOG.error("deleteSampleProjects - file does not exist:" + sampleFile.getAbsolutePath());
			}
		}
		LOG.info("deleteSampleProjects - deleted:" + deleted);
		return deleted;
	}

	/**
	 * Recursively delete a directory and all contents
	 * <p/>
	 * @param path
	 * @return true if directory deleted
	 */
	private static boolean deleteDirectory(File path) {

		// Depth first: files are deleted and subdirectories recursed before the directory itself
		// is removed; the result is only that of the final delete, so a failure deeper down shows
		// up as false because the directory is not empty.
		if (path.exists()) {
			File[] files = path.listFiles();

			for (File file : files) {

				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					boolean deleted = file.delete();
					assert deleted;
				}
			}
		}
		return path.delete();
	}

	/**
	 * Same path rule as createSampleProject, but static and based on an explicit project type.
	 */
	private static File sampleDirectory(String sampleName, File projectFullPath, ProjectType projectType) {
		return new File(new File(projectFullPath, getSubDirectory(projectType)), sampleName);
	}

	private static boolean sampleProjectExists(String sampleName, File projectPath, ProjectType projectType) {
		return sampleDirectory(sampleName, projectPath, projectType).exists();
	}

	/**
	 * See if we have run this project at least once. Note the master project
	 * has been run, not the sample projects.
	 */
	public void updateHasMasterProjectBeenRun() {
		// The only test is whether the progress file exists in the master project's subdirectory;
		// its content is not read.
		project.setHasMasterProjectBeenRun(getNewblerProgressFile().exists());
	}

	private File getNewblerProgressFile() {
		return new File(new File(project.getProjectFullPath(), getSubDirectory()), NEWBLER_PROGRESS_TXT);
	}

	/**
	 * Formats the progress file's modified time with the default locale's short date and time
	 * style; the fixed text is returned when there is no file.
	 */
	public String getLastRunDate() {

		File progressFile = getNewblerProgressFile();
		return progressFile.exists()
				? DateFormat.getInstance().format(new Date(progressFile.lastModified()))
				: "has not been run";
	}

	/**
	 * Direct child directories of sd, in listFiles order; plain files are skipped, and a missing
	 * sd gives an empty list.
	 */
	private static List<File> getSubProjectDirectories(File sd) {

		List<File> sfList = new ArrayList<File>(100);

		if (sd.exists()) {
			for (File f : sd.listFiles()) {
				if (f.isDirectory()) {
					sfList.add(f);
				}
			}
		}
		return sfList;
	}

	/**
	 * Chooses which samples to wait for by the rerun mode and counts them, leaving out Ignore
	 * ones. It then announces the start on the master's event hub, resets analysis progress to 0
	 * of that count and starts a monitoring thread, returning without waiting. Example: 5 samples
	 * with 1 Ignore give a total of 4.
	 */
	public void monitorMultiplexSubProjects() {

		String pp = project.getProjectFullPath();
		final File sd = new File(pp, getSubDirectory());

		LOG.info("Monitor multiplex sub-projects:" + sd.getAbsolutePath());

		Set<Sample> sampleSet;

		// In list rerun mode only the rerun samples are awaited; every mode other than the two
		// named waits for all samples.
		if (project.getMultiplexReRunMode() == MultiplexReRunMode.MreRunList) {
			sampleSet = getReRunSamples();

		} else if (project.getMultiplexReRunMode() == MultiplexReRunMode.MreRunReport) {
			// only the summary reports are made again: no sample runs, nothing to wait for
			sampleSet = Collections.emptySet();

		} else {
			sampleSet = samples;
		}
		int allSamples = sampleSet.size();

		for (Sample sample : sampleSet) {
			if (sample.getState() == Sample.State.Ignore) {
				allSamples--;
			}
		}

		// Copied into a final local so the anonymous Runnable can capture it.
		final int sampleCount = allSamples;

		List<String> newLines = Arrays.asList("start monitoring samples:" + sampleSet);
		ProjectStatusEvent pse = new ProjectStatusEvent("progress", newLines, false);

		final EventHub eventHub = project.getEventHub();
		eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pse));

		project.setAnalysisStepTotal(sampleCount);
		project.setAnalysisStep(0);
		project.setAnalysisStepLabel("monitoring sub-projects:" + sampleSet);

		// Start time passed to the thread: a sample already in a final state changes again only if
		// its progress file is modified after this instant.
		final long iTimeMs = System.currentTimeMillis();

		final Runnable mm = new Runnable() {

			@Override
			public void run() {
				monitorSubProjects(sd, sampleCount, iTimeMs);
			}
		};
		// Each call starts a new thread.
		final Thread mmt = new Thread(mm, "monitorSubProjects");
		mmt.start();
	}

	/**
	 * Makes a running monitor loop return at its next pass; the monitor thread clears the flag
	 * when it begins, so only a call made after that point ends the loop.
	 */
	public void setStop() {
		stop = true;
	}

	/**
	 * Runs on the monitoring thread. Each pass lists the sample directories under sd, reads each
	 * one's progress file and updates sample states, then sets the master's analysis step to the
	 * number of finished samples. It repeats with a one-second pause until that number reaches
	 * sampleCount or stop is set; with sampleCount 0 the first pass ends the loop.
	 */
	private void monitorSubProjects(File sd, int sampleCount, long iTimeMs) {

		stop = false;
		boolean done = false;

		// Names of samples that reached Completed, Error or Stopped during this run; the set
		// counts each name once across passes.
		Set<String> doneSamples = new HashSet<String>(50);

		while (!done) {

			if (stop) {
				LOG.info("stop set - stop monitoring");
				return;
			}

			List<File> sfList2 = getSubProjectDirectories(sd);

			for (File f : sfList2) {

				// A sample run's progress file lies in the sample directory's own mapping or
				// assembly subdirectory, chosen by the master's project type.
				File np = new File(new File(f.getAbsolutePath(), getSubDirectory()), NEWBLER_PROGRESS_TXT);

				if (np.exists()) {
					LOG.debug(np + ":exists");
					String sampleName = f.getName();
					Sample s = getSample(sampleName);

					if (s != null) {

						RunProgress.ProgressState ps = RunProgress.determineState(np);

						LOG.debug("Progress state:" + sampleName + ":" + ps);

						if (ps == RunProgress.ProgressState.Completed || ps == RunProgress.ProgressState.Stopped || ps == RunProgress.ProgressState.Error) {

							LOG.debug(s.getName() + " previous state:" + s.getState() + " ps:" + ps);

							// A sample already counted in this run is not changed again.
							if (doneSamples.contains(s.getName())) {
								LOG.debug("Already done:" + s.getName());
								continue;
							}

							boolean stateChanged = false;
							Sample.State newState = null;

							// A sample already in a final state may have a progress file from an
							// earlier run, so it changes only if the file was modified after
							// monitoring started. Example: monitoring started at 1000 ms; a file
							// modified at 900 gives no change, one modified at 1500 gives the new
							// state.
							if (s.getState() == Sample.State.Error || s.getState() == Sample.State.Stopped || s.getState() == Sample.State.Completed) {

								long fTimeMs = np.lastModified();

								if (fTimeMs > iTimeMs) {
									LOG.debug(s.getName() + " prev completed-error file time changed ps:" + ps);

									if (ps == RunProgress.ProgressState.Completed) {
										newState = Sample.State.Completed;
										stateChanged = true;

									} else if (ps == RunProgress.ProgressState.Error) {
										newState = Sample.State.Error;
										stateChanged = true;

									} else if (ps == RunProgress.ProgressState.Stopped) {
										newState = Sample.State.Stopped;
										stateChanged = true;

									} else {
										LOG.error(s.getName() + "do nothing? ps:" + ps + " prev:" + s.getState());
									}

								} else {
									LOG.debug("drop ps:" + ps + " " + s.getName());
								}

							} else {
								// A sample not yet in a final state takes the file's state at
								// once.
								stateChanged = true;

								if (ps == RunProgress.ProgressState.Completed) {
									newState = Sample.State.Completed;

								} else if (ps == RunProgress.ProgressState.Error) {
									newState = Sample.State.Error;

								} else if (ps == RunProgress.ProgressState.Stopped) {
									newState = Sample.State.Stopped;

								} else {
									LOG.error(s.getName() + " wtf:" + s.getState() + ":" + ps);
								}
							}

							// Only final states add the sample to doneSamples; the analysis-step
							// label shows the most recent one.
							if (stateChanged) {
								LOG.info("state was:" + s.getState() + ":" + sampleName + " ps:" + ps + " newState:" + newState);
								s.setState(newState);
								project.setMultiplexSampleUpdate(s);

								// record finished samples
								if (newState == Sample.State.Completed) {
									doneSamples.add(s.getName());
									LOG.info(s.getName() + " done - completed");
									project.setAnalysisStepLabel("completed:" + sampleName);

								} else if (newState == Sample.State.Error) {
									doneSamples.add(s.getName());
									LOG.info(s.getName() + " done - error");
									project.setAnalysisStepLabel("completed with errors:" + sampleName);

								} else if (newState == Sample.State.Stopped) {
									doneSamples.add(s.getName());
									LOG.error(s.getName() + " done - stopped");
									project.setAnalysisStepLabel("stopped:" + sampleName);
								}
							}

						} else if (ps == RunProgress.ProgressState.Unknown) {

							// Unknown progress means the run has begun but not finished: a
							// DoesNotExist sample becomes Created and any other non-Running sample
							// becomes Running, including one left in a final state from earlier.
							if (s.getState() != Sample.State.Running) {
								// could be created or running
								LOG.info("ps unknownn?:" + s.getName() + ":" + s.getState());
								s.setState(s.getState() == Sample.State.DoesNotExist ? Sample.State.Created : Sample.State.Running);
								project.setMultiplexSampleUpdate(s);
							}
						} else {
							LOG.error("progress state?:" + ps.toString() + ":" + sampleName);
						}
					}

				} else {
					// Without a progress file the sample has not run; only DoesNotExist moves to
					// Created, since the directory now exists.
					LOG.debug(np + ": does not exist");
					String sampleName = f.getName();
					Sample s = getSample(sampleName);

					if (s == null) {
						LOG.error("no 454NewblerProgress and no sample-dir:" + sampleName);
					} else {
						// sample does exist but hasn't been run
						if (s.getState() == Sample.State.DoesNotExist) {
							s.setState(Sample.State.Created);
							project.setMultiplexSampleUpdate(s);
							LOG.info("no 454NewblerProgress file - set state:" + s.getState() + ":" + sampleName);
						}
					}
				}
			}
			LOG.info("samples completed or error:" + doneSamples.size());
			// Progress is reported on every pass, even when unchanged.
			project.setAnalysisStep(doneSamples.size());

			if (doneSamples.size() >= sampleCount) {
				LOG.info("sub-projects samples done:" + doneSamples.size());
				done = true;

			} else {
				// An interrupt is logged and polling continues; only stop or completion ends the
				// loop.
				try {
					// poll once a second between status checks
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					LOG.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Compare an initial context to newly set context and return any changes
	 * that have been made.
	 * <p>
	 * @param initContext initial values
	 * @param current
	 * @return list of command line arguments for the differing values
	 */
	public static List<String> compareToInitial(Context initContext, Context current) {

		// Each differing value adds its option, followed by a value when the option takes one, in
		// a fixed order; equal values add nothing, so identical contexts give an empty list.
		// Example: minimum read length changed from 20 to 30 with the CPU count unchanged gives
		// [-minlen, 30].
		LOG.info("compareToInitial ---------------------------------------");
		List<String> changes = new ArrayList<String>(100);

		if (current.getMinReadLength() != initContext.getMinReadLength()) {
			LOG.info("minReadLength not initial current:" + current.getMinReadLength() + ":" + initContext.getMinReadLength());
			changes.add("-minlen");
			changes.add(String.valueOf(current.getMinReadLength()));
		}
		// Boolean settings map to an on or off option, chosen by the current value.
		if (current.getUseSerialIO() != initContext.getUseSerialIO()) {
			LOG.info("User serial IO not initial new:" + current.getUseSerialIO());
			changes.add(current.getUseSerialIO() ? "-sio" : "-nosio");
		}
		if (current.getAlignInfoMode() != initContext.getAlignInfoMode()) {
			LOG.info("Output alignment info not initial new:" + current.getAlignInfoMode());

			// The enum switches have no default case, so a value without a case adds nothing.
			switch (current.getAlignInfoMode()) {
				case NoOutput:
					changes.add("-noinfo");
					break;
				case Output:
					changes.add("-infoall");
					break;
				case OutputSmall:
					changes.add("-info");
					break;
			}
		}
		// For file settings an empty current value means the file was cleared and gives the
		// negating option; any other value gives the option followed by the path. These calls use
		// equals on current's value, so that value must not be null.
		if (!current.getExcludeFilterFile().equals(initContext.getExcludeFilterFile())) {
			LOG.info("Exclude file initial new:" + current.getExcludeFilterFile() + ':');

			if (current.getExcludeFilterFile().isEmpty()) {
				changes.add("-nofe");

			} else {
				changes.add("-fe");
				changes.add(current.getExcludeFilterFile());
			}
		}
		if (!current.getIncludeFilterFile().equals(initContext.getIncludeFilterFile())) {
			LOG.info("Include file initial new:" + current.getIncludeFilterFile() + ':');

			if (current.getIncludeFilterFile().isEmpty()) {
				changes.add("-nofi");

			} else {
				changes.add("-fi");
				changes.add(current.getIncludeFilterFile());
			}
		}
		if (current.getNumCPU() != initContext.getNumCPU()) {
			LOG.info("num cpus not initial new:" + current.getNumCPU());
			changes.add("-cpu");
			changes.add(String.valueOf(current.getNumCPU()));
		}

		if (current.getOverlapSeedStep() != initContext.getOverlapSeedStep()) {
			LOG.info("overlap seed step not initial");
			changes.add("-ss");
			changes.add(String.valueOf(current.getOverlapSeedStep()));
		}

		if (current.getOverlapSeedLength() != initContext.getOverlapSeedLength()) {
			LOG.info("OverlapSeedLength not initial");
			changes.add("-sl");
			changes.add(String.valueOf(current.getOverlapSeedLength()));
		}

		if (current.getOverlapMinSeedCount() != initContext.getOverlapMinSeedCount()) {
			LOG.info("OverlapMinSeedCount not initial");
			changes.add("-sc");
			changes.add(String.valueOf(current.getOverlapMinSeedCount()));
		}

		// Compared with equals rather than !=, so this is an object value and must not be null on
		// current.
		if (!current.getOverlapMinMatchLength().equals(initContext.getOverlapMinMatchLength())) {
			LOG.info("OverlapMinMatchLength not initial");
			changes.add("-ml");
			changes.add(String.valueOf(current.getOverlapMinMatchLength()));
		}

		if (current.getOverlapMinMatchIdentity() != initContext.getOverlapMinMatchIdentity()) {
			LOG.info("OverlapMinMatchPctIdentity not initial");
			changes.add("-mi");
			changes.add(String.valueOf(current.getOverlapMinMatchIdentity()));
		}

		if (current.getOverlapMatchIdentScore() != initContext.getOverlapMatchIdentScore()) {
			LOG.info("OverlapMatchIdentScore(getOverlapMatchIdentScore not initial");
			changes.add("-ais");
			changes.add(String.valueOf(current.getOverlapMatchIdentScore()));
		}
		if (current.getOverlapMatchDiffScore() != initContext.getOverlapMatchDiffScore()) {
			LOG.info("OverlapMatchDiffScore(getAlignDifferenceScore not initial");
			changes.add("-ads");
			changes.add(String.valueOf(current.getOverlapMatchDiffScore()));
		}

		if (current.getExpectedDepth() != initContext.getExpectedDepth()) {
			LOG.info("ExpectedDepth not initial new:" + current.getExpectedDepth());
			changes.add("-e");
			changes.add(String.valueOf(current.getExpectedDepth()));
		}

		// The project type is taken from the initial context only; Mapper projects get the mapping
		// options and every other type gets the assembly options.
		if (initContext.getProjectType() == ProjectType.Mapper) {

			if (current.isNimblegenSequenceCapture() != initContext.isNimblegenSequenceCapture()) {
				LOG.info("nimblegen not initial");
				changes.add(current.isNimblegenSequenceCapture() ? "-nimblegen" : "-nonimblegen");
			}

			if (current.isAutoTrimming() != initContext.isAutoTrimming()) {
				LOG.info("autotrimming not initial");
				changes.add(current.isAutoTrimming() ? "-trim" : "-notrim");
			}

			if (current.getOverlapHitPositionLimit() != initContext.getOverlapHitPositionLimit()) {
				LOG.info("HitPosLimit not initial");
				changes.add("-hll");
				changes.add(String.valueOf(current.getOverlapHitPositionLimit()));
			}

			if (current.getOverlapSeedHitLimit() != initContext.getOverlapSeedHitLimit()) {
				LOG.info("SeedHitLimit not initial");
				changes.add("-hsl");
				changes.add(String.valueOf(current.getOverlapSeedHitLimit()));
			}

			if (current.getMapMinContigDepth() != initContext.getMapMinContigDepth()) {
				LOG.info("MapMinContigDepth(getMinContigsDepth not initial");
				changes.add("-d");
				changes.add(String.valueOf(current.getMapMinContigDepth()));
			}

			if (current.getOverlapMatchUniqueThresh() != initContext.getOverlapMatchUniqueThresh()) {
				LOG.info("OverlapMatchUniqueThresh not initial");
				changes.add("-rst");
				changes.add(String.valueOf(current.getOverlapMatchUniqueThresh()));
			}

			if (!current.getTargetedRegionsFile().equals(initContext.getTargetedRegionsFile())) {
				LOG.info("targeted regions file not initial");

				if (current.getTargetedRegionsFile().isEmpty()) {
					changes.add("-noreg");

				} else {
					changes.add("-reg");
					changes.add(current.getTargetedRegionsFile());
				}
			}

			if (!current.getAnnotationFile().equals(initContext.getAnnotationFile())) {
				LOG.info("genome annotations file not initial");

				if (current.getAnnotationFile().isEmpty()) {
					changes.add("-noannot");

				} else {
					changes.add("-annot");
					changes.add(current.getAnnotationFile());
				}
			}

			if (!current.getKnownSNPFile().equals(initContext.getKnownSNPFile())) {
				LOG.info("known SNP not initial");

				if (current.getKnownSNPFile().isEmpty()) {
					changes.add("-nosnp");

				} else {
					changes.add("-snp");
					changes.add(current.getKnownSNPFile());
				}
			}

			if (!current.getAccnoRenamingFile().equals(initContext.getAccnoRenamingFile())) {
				LOG.info("accno renaming not initial");

				if (current.getAccnoRenamingFile().isEmpty()) {
					changes.add("-noaccno");

				} else {
					changes.add("-accno");
					changes.add(current.getAccnoRenamingFile());
				}
			}

			// Reference mode is compared only when the initial context is in cDNA mode.
			if (initContext.isCdnaMode() && current.getReferenceMode() != initContext.getReferenceMode()) {
				LOG.info("project ref type not initial new:" + current.getReferenceMode());

				switch (current.getReferenceMode()) {
					case Genomic:
						changes.add("-gref");
						break;
					case cDNA:
						changes.add("-cref");
						break;
				}
			}

		} else {

			if (current.isLargeGenome() != initContext.isLargeGenome()) {
				LOG.info("large genome not initial");
				changes.add(current.isLargeGenome() ? "-large" : "-nolarge");
			}

			if (current.isHeterozygoticAssemblyMode() != initContext.isHeterozygoticAssemblyMode()) {
				LOG.info("heterozygotic mode limited not initial");
				changes.add(current.isHeterozygoticAssemblyMode() ? "-het" : "-nohet");
			}

			if (current.isRipMode() != initContext.isRipMode()) {
				LOG.info("read contig limited not initial");
				changes.add(current.isRipMode() ? "-rip" : "-norip");
			}

			if (current.getIsogroupThreshold() != initContext.getIsogroupThreshold()) {
				LOG.info("iso group threshold not initial");
				changes.add("-ig");
				changes.add(String.valueOf(current.getIsogroupThreshold()));
			}

			if (current.getIsotigThreshold() != initContext.getIsotigThreshold()) {
				LOG.info("isotig threshold not initial");
				changes.add("-it");
				changes.add(String.valueOf(current.getIsotigThreshold()));
			}

			if (current.getIsotigContigLengthThreshold() != initContext.getIsotigContigLengthThreshold()) {
				LOG.info("isotig contig length threshold not initial");
				changes.add("-icl");
				changes.add(String.valueOf(current.getIsotigContigLengthThreshold()));
			}

			if (current.getIsotigContigCountThreshold() != initContext.getIsotigContigCountThreshold()) {
				LOG.info("isotig contig count threshold not initial");
				changes.add("-icc");
				changes.add(String.valueOf(current.getIsotigContigCountThreshold()));
			}
		}

		if (!current.getVectorDatabase().equals(initContext.getVectorDatabase())) {
			LOG.info("trimming db file not initial");

			if (current.getVectorDatabase().isEmpty()) {
				changes.add("-novt");

			} else {
				changes.add("-vt");
				changes.add(current.getVectorDatabase());
			}
		}

		if (!current.getScreeningDatabase().equals(initContext.getScreeningDatabase())) {
			LOG.info("screening db file not initial");

			if (current.getScreeningDatabase().isEmpty()) {
				changes.add("-novs");

			} else {
				changes.add("-vs");
				changes.add(current.getScreeningDatabase());
			}
		}

		if (current.isShowSingleReadVariations() != initContext.isShowSingleReadVariations()) {
			LOG.info("single read var not initial");
			changes.add(current.isShowSingleReadVariations() ? "-srv" : "-nosrv");
		}

		// A null ace mode on current skips the option entirely, whereas the other enums are
		// switched on directly.
		if (current.getAceMode() != null) {
			if (current.getAceMode() != initContext.getAceMode()) {
				LOG.info("ace mode not initial:" + current.getAceMode());

				switch (current.getAceMode()) {
					case None:
						changes.add("-noace");
						break;
					case File:
						changes.add("-ace");
						break;
					case Dir:
						changes.add("-acedir");
						break;
					case Consed:
						changes.add("-consed");
						break;
					case Consed16:
						changes.add("-consed16");
						break;
				}
			}
		}

		if (current.getAceReadMode() != initContext.getAceReadMode()) {
			LOG.info("ace read mode not initial");

			switch (current.getAceReadMode()) {
				case Default:
					changes.add("-ad");
					break;
				case Raw:
					changes.add("-ar");
					break;
				case Trimmed:
					changes.add("-at");
					break;
			}
		}

		if (current.getPairAlignMode() != initContext.getPairAlignMode()) {
			LOG.info("pairwise alignment not initial");
			switch (current.getPairAlignMode()) {
				case None:
					changes.add("-nop");
					break;
				case Text:
					changes.add("-pair");
					break;
				case Tab:
					changes.add("-pairt");
					break;
			}
		}

		if (current.getAllContigThresh() != initContext.getAllContigThresh()) {
			LOG.info("AllContigThresh not initial");
			changes.add("-a");
			changes.add(String.valueOf(current.getAllContigThresh()));
		}

		if (current.getLargeContigThreshold() != initContext.getLargeContigThreshold()) {
			LOG.info("LargeContigThresh not initial");
			changes.add("-l");
			changes.add(String.valueOf(current.getLargeContigThreshold()));
		}

		// Second split by type: Mapper adds the variant-frequency options, cDNA mode adds the
		// isotig depth split, and any other project adds the scaffold threshold.
		if (initContext.getProjectType() == ProjectType.Mapper) {

			// Objects.equals accepts null on either side; a null current value is written after
			// the option as the text null by String.valueOf.
			if (!Objects.equals(current.getMinSampleVariantFreqPct(), initContext.getMinSampleVariantFreqPct())) {
				LOG.info("MinSampleVariantFreqPct not initial");
				changes.add("-minsvf");
				changes.add(String.valueOf(current.getMinSampleVariantFreqPct()));
			}

			if (!Objects.equals(current.getMaxSampleVariantFreqPct(), initContext.getMaxSampleVariantFreqPct())) {
				LOG.info("MaxSampleVariantFreqPct not initial");
				changes.add("-maxsvf");
				changes.add(String.valueOf(current.getMaxSampleVariantFreqPct()));
			}

			if (current.isNucleotideFreqTable() != initContext.isNucleotideFreqTable()) {
				LOG.info("NucleotideFreqTable not initial");
				changes.add(current.isNucleotideFreqTable() ? "-nft" : "-nonft");
			}

		} else if (initContext.isCdnaMode()) {

			if (current.isIsotigDepthSplit() != initContext.isIsotigDepthSplit()) {
				LOG.info("IsotigDepthSplit not initial");
				changes.add(current.isIsotigDepthSplit() ? "-isplit" : "-noisplit");
			}

		} else {

			if (!Objects.equals(current.getScaffoldLengthThreshold(), initContext.getScaffoldLengthThreshold())) {
				LOG.info("ScaffoldLengthThreshold not initial");
				changes.add("-s");
				changes.add(String.valueOf(current.getScaffoldLengthThreshold()));
			}
		}

		return changes;
	}

	/**
	 * Subdirectory name for the master project's own type.
	 */
	private String getSubDirectory() {
		return getSubDirectory(project.getProjectType());
	}

	/**
	 * Mapper projects use mapping and every other type uses assembly.
	 */
	private static String getSubDirectory(ProjectType projectType) {
		return (projectType == ProjectType.Mapper) ? "mapping" : "assembly";
	}
}
