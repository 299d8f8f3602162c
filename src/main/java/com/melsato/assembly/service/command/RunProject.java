/*
 * Builds the argument list for the external runProject executable from option fields that callers
 * set through the setters, then runs it and classifies the result. execute reads every field, so
 * all setters must be called before it. It checks the project type and executable path, then
 * appends flags in a fixed order and ends with the project path. It reads stdout and stderr
 * through stream readers and waits on them before deciding. The exit value is only logged: success
 * or failure comes from the stderr lines captured after an "Error" line, together with the first
 * stdout line.
 */
package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.service.BamMode;
import com.melsato.assembly.service.MultiplexReRunMode;
import com.melsato.assembly.service.ProjectType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance holds one set of options. execute sets the inherited error state and message on
 * every path, and its return value mirrors that state.
 */
public class RunProject extends CommandAdapter {

    // Configuration

    private final Log log = LogFactory.getLog(getClass());

    // Constants

    private static final String RUNPROJECT_EXE = ExternalCommand.resourceNameToFilePath("/runProject");

    /**
     * Private single flags that execute appends only when the matching field or mode asks for
     * them.
     */
    private static final String OPTION_QUICK_OUTPUT = "-qo";
    private static final String OPTION_FULL_DIFFS = "-fd";
    private static final String OPTION_USE_DUPLICATE_READS = "-ud";
    private static final String OPTION_OUTPUT_TRIMMED_READS = "-tr";
    private static final String OPTION_USE_READ_TIPS = "-urt";
    private static final String OPTION_OUTPUT_NO_BAM = "-nobam";
    private static final String OPTION_OUTPUT_FORCE_BAM = "-bam";
    private static final String OPTION_OUTPUT_SCAFFOLDS = "-scaffold";
    private static final String OPTION_OUTPUT_BAM_SUB = "-bamsub";
    private static final String OPTION_RESTART = "-r";

    // multi options
    public static final String MO_NUM_CPU = "-cpu";
    /**
     * None of these is read inside this class. They are public so callers can put them in the list
     * given to setMultiChanges, whose entries execute appends unchanged. Some constants hold the
     * same string: MO_ACE_OUTPUT and MO_ACE_MODE_FILE are both "-ace", and MO_NO_ACE_OUTPUT and
     * MO_ACE_MODE_NONE are both "-noace", so either name yields the same argument.
     */
    public static final String MO_MIN_READ_LEN = "-minlen";
    public static final String MO_EXCLUDE_FILE = "-fe";
    public static final String MO_NO_EXCLUDE_FILE = "-nofe";
    public static final String MO_INCLUDE_FILE = "-fi";
    public static final String MO_NO_INCLUDE_FILE = "-nofi";
    public static final String MO_SEED_STEP = "-ss";
    public static final String MO_SEED_LEN = "-sl";
    public static final String MO_SEED_COUNT = "-sc";
    public static final String MO_MIN_MATCH_LEN = "-ml";
    public static final String MO_MIN_MATCH_ID = "-mi";
    public static final String MO_ALIGNMENT_ID_SCORE = "-ais";
    public static final String MO_ALIGNMENT_DIFF_SCORE = "-ads";
    public static final String MO_LARGE_GENOME = "-large";
    public static final String MO_NO_LARGE_GENOME = "-nolarge";
    public static final String MO_READ_CONTIG_LIMITED = "-rip";
    public static final String MO_NO_READ_CONTIG_LIMITED = "-norip";
    public static final String MO_HETEROZYGOTIC_MODE = "-het";
    public static final String MO_NO_HETEROZYGOTIC_MODE = "-nohet";
    public static final String MO_ISOTIG_THRESHOLD = "-it";
    public static final String MO_ISOTIG_GROUP_THRESHOLD = "-ig";
    public static final String MO_ISOTIG_CONTIG_COUNT_THRESHOLD = "-icc";
    public static final String MO_ISOTIG_CONTIG_LENGTH_THRESHOLD = "-icl";
    public static final String MO_TRIMMING_DB_PATH = "-vt";
    public static final String MO_NO_TRIMMING_DB_PATH = "-novt";
    public static final String MO_SCREENING_DB_PATH = "-vs";
    public static final String MO_NO_SCREENING_DB_PATH = "-novs";
    public static final String MO_SINGLE_READ_VARIANTS = "-srv";
    public static final String MO_NO_SINGLE_READ_VARIANTS = "-nosrv";
    public static final String MO_ALL_CONTIG_THRESHOLD = "-a";
    public static final String MO_LARGE_CONTIG_THRESHOLD = "-l";
    public static final String MO_USE_SERIAL_IO = "-sio";
    public static final String MO_NO_SERIAL_IO = "-nosio";
    public static final String MO_EXPECTED_DEPTH = "-e";
    public static final String MO_AUTO_TRIM = "-trim";
    public static final String MO_NO_AUTO_TRIM = "-notrim";
    public static final String MO_HIT_POS_LIMIT = "-hll";
    public static final String MO_SEED_HIT_LIMIT = "-hsl";
    public static final String MO_NIMBLEGEN = "-nimblegen";
    public static final String MO_NO_NIMBLEGEN = "-nonimblegen";
    public static final String MO_MIN_CONTIG_DEPTH = "-d";
    public static final String MO_MATCH_UNIQUE_THRESHOLD = "-rst";
    public static final String MO_KNOWN_SNP_PATH = "-snp";
    public static final String MO_NO_KNOWN_SNP_PATH = "-nosnp";
    public static final String MO_GENOME_ANNOTATIONS_PATH = "-annot";
    public static final String MO_NO_GENOME_ANNOTATIONS_PATH = "-noannot";
    public static final String MO_TARGETED_REGIONS_PATH = "-reg";
    public static final String MO_NO_TARGETED_REGIONS_PATH = "-noreg";
    public static final String MO_ACCNO_RENAMING_FILE = "-accno";
    public static final String MO_NO_ACCNO_RENAMING_FILE = "-noaccno";
    public static final String MO_REF_TYPE_GENOMIC = "-gref";
    public static final String MO_REF_TYPE_CDNA = "-cref";
    public static final String MO_OA_NO_OUTPUT = "-noinfo";
    public static final String MO_OA_OUTPUT_ALL = "-infoall";
    public static final String MO_OA_OUTPUT_SMALL = "-info";
    public static final String MO_ACE_READ_DEFAULT = "-ad";
    public static final String MO_ACE_READ_RAW = "-ar";
    public static final String MO_ACE_READ_TRIMMED = "-at";
    public static final String MO_ACE_OUTPUT = "-ace";
    public static final String MO_NO_ACE_OUTPUT = "-noace";
    public static final String MO_PAIR_ALIGN_NONE = "-nop";
    public static final String MO_PAIR_ALIGN_TEXT = "-pair";
    public static final String MO_PAIR_ALIGN_TAB = "-pairt";
    public static final String MO_ACE_MODE_NONE = "-noace";
    public static final String MO_ACE_MODE_FILE = "-ace";
    public static final String MO_ACE_MODE_DIR = "-acedir";
    public static final String MO_ACE_MODE_CONSED = "-consed";
    public static final String MO_ACE_MODE_CONSED16 = "-consed16";
    public static final String MO_SCAFFOLD_LENGTH_THRESHOLD = "-s";
    public static final String MO_ISOTIG_DEPTH_SPLIT = "-isplit";
    public static final String MO_NO_ISOTIG_DEPTH_SPLIT = "-noisplit";
    public static final String MO_NUC_FREQ_TABLE = "-nft";
    public static final String MO_NO_NUC_FREQ_TABLE = "-nonft";
    public static final String MO_MIN_SAMPLE_VARIANT_FREQ_PCT = "-minsvf";
    public static final String MO_MAX_SAMPLE_VARIANT_FREQ_PCT = "-maxsvf";

    /**
     * OPTION_EDIT is followed by a path argument. The finish pair is used differently in edit and
     * non-edit runs, as execute shows.
     */
    private static final String OPTION_EDIT = "-edit";
    private static final String OPTION_FINISH = "-finish";
    private static final String OPTION_NO_FINISH = "-nofinish";

    // Options

    private List<String> multiChanges;

    private final ProjectType projectType;
    private boolean restart;
    /**
     * Defaults to true, so "-qo" is sent unless setQuickOutput(false) or setEdit(..., false)
     * clears it.
     */
    private boolean quickOutput = true;
    private boolean fullDiffs;
    private boolean useDuplicateReads;
    private boolean outputTrimmedReads;
    private boolean useReadTips;
    private boolean outputScaffolds;
    /**
     * Auto is the default and adds neither "-nobam" nor "-bam".
     */
    private BamMode bamMode = BamMode.Auto;
    private boolean bamSub;
    private boolean multiplexMode;
    /**
     * The default of 1, and any value of 1 or less, sends no "-batchsize" argument.
     */
    private int multiplexBatchSize = 1;
    /**
     * The default Incremental mode matches none of the branches in execute, so no restart or rerun
     * argument is added for it.
     */
    private MultiplexReRunMode multiplexReRunMode = MultiplexReRunMode.Incremental;
    /**
     * Owned by this object. setMultiplexSampleList replaces its contents, so the caller's list is
     * not kept.
     */
    private final List<Sample> samples = new ArrayList<Sample>();

    // edit mode
    private boolean edit;

    // finish option
    private boolean finish;



    // Constructors

    public RunProject(ProjectType projectType, File projectLocation) {
        // The project location supplies both the edits path in edit mode and the final positional
        // argument.
        super(projectLocation);
        log.info("RunProject:constructor.");
        this.projectType = projectType;
    }

    // Accessor and mutator methods

    public void setEdit(boolean edit, boolean quickOutput) {
        // Also overwrites quickOutput, so whichever of this and setQuickOutput runs last decides
        // whether "-qo" is sent.
        this.edit = edit;
        this.quickOutput = quickOutput;
    }

    /**
     * In edit mode "-finish" is added only when this is true. A non-edit Assembler run gets
     * "-finish" or "-nofinish" every time, and a non-edit Mapper run gets neither.
     */
    public void setFinish(boolean finish) {
       this.finish = finish;
    }

    // Command methods

    @Override
    public boolean execute() {

        // check arguments for errors
        if (projectType != ProjectType.Mapper && projectType != ProjectType.Assembler) {
            // Rejected before any argument is built. The error is not logged here, unlike the
            // missing-executable case below.
            setErrorMessage("RunProject:  " + projectType + " is an unknown project type.");
            setError(CommandError.Failure);
            return false;
        }

        // Create command

        if (RUNPROJECT_EXE == null) {
            // With no resolved executable path there is nothing to launch, so execute fails before
            // building arguments.
            setError(CommandError.Failure);
            setErrorMessage("runProject command not found");
            log.error(getErrorMessage());
            return false;
        }

        // The executable path goes first and the project path last. Every flag and value is
        // appended between them in the order below.
        List<String> args = new ArrayList<String>();
        args.add(RUNPROJECT_EXE);
        if (quickOutput) {
            args.add(OPTION_QUICK_OUTPUT);
        }
        if (fullDiffs) {
            args.add(OPTION_FULL_DIFFS);
        }
        if (useDuplicateReads) {
            args.add(OPTION_USE_DUPLICATE_READS);
        }
        if (useReadTips) {
            args.add(OPTION_USE_READ_TIPS);
        }
        if (outputTrimmedReads) {
            args.add(OPTION_OUTPUT_TRIMMED_READS);
        }

        // Auto falls through without adding a flag. None and Force each map to their own flag.
        if (bamMode != BamMode.Auto) {
            if (bamMode == BamMode.None) {
                log.info("output no BAM");
                args.add(OPTION_OUTPUT_NO_BAM);
            } else if (bamMode == BamMode.Force) {
                log.info("output force BAM");
                args.add(OPTION_OUTPUT_FORCE_BAM);
            }
        }
        // "-bamsub" goes out for Auto and Force, but not for None. For example, Force with bamSub
        // true sends "-bam -bamsub", while None with bamSub true sends only "-nobam".
        if (bamMode != BamMode.None && bamSub) {
           log.info("bamsub on");
           args.add(OPTION_OUTPUT_BAM_SUB);
        }

        // the option to control whether scaffolds are created
        if (outputScaffolds) {
           log.info("outputScaffolds");
           args.add(OPTION_OUTPUT_SCAFFOLDS);
        }

        if (edit) {
            args.add(OPTION_EDIT);
            // Appends the literal "assembly/edits" to the project path joined by the platform
            // separator. For example, "/data/p1" becomes "/data/p1/assembly/edits" on a system
            // that uses '/'.
            args.add(getProjectLocation().getPath() + File.separator + "assembly/edits");
            if (finish) {
               log.info(" add finish option - option -");
               args.add(OPTION_FINISH);
            }

        } else {

            // Multiplex mode takes precedence: when it is on, the plain restart flag is ignored,
            // and only Full rerun mode produces "-r".
            if (multiplexMode) {
                log.info("multiplexMode - mrerunmode:" + multiplexReRunMode);
                if (multiplexReRunMode == MultiplexReRunMode.Full) {
                    args.add(OPTION_RESTART);
                } else if (multiplexReRunMode == MultiplexReRunMode.MreRunList) {
                    // An empty sample list adds nothing. Samples named A and B add the two
                    // arguments "-mrerun" and "A,B", with comma separators and no spaces.
                    if (!samples.isEmpty()) {
                        log.info("mrerun list");
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < samples.size(); i++) {
                            if (i > 0) {
                                sb.append(',');
                            }
                            sb.append(samples.get(i).getName());
                        }
                        log.info("mrerun list:" + sb);
                        args.add("-mrerun");
                        args.add(sb.toString());
                    }
                } else if (multiplexReRunMode == MultiplexReRunMode.MreRunReport) {
                    // Report mode sends the fixed word "report" as the value of "-mrerun" in place
                    // of a sample list.
                    args.add("-mrerun");
                    args.add("report");
                }
            } else if (restart) {
                args.add(OPTION_RESTART);
            }

            // Only non-edit Assembler runs state finish explicitly, so a false finish becomes
            // "-nofinish" and is not just left out.
            if (projectType == ProjectType.Assembler) {
               if (finish) {
                  log.info(" add finish option - option -");
                  args.add(OPTION_FINISH);
               } else {
                  log.info(" add NO finish option - option -");
                  args.add(OPTION_NO_FINISH);
               }
            }
        }

        // Added in both edit and non-edit runs, after the mode-specific flags.
        if (multiplexBatchSize > 1) {
            args.add("-batchsize");
            args.add(String.valueOf(multiplexBatchSize));
        }

        // Caller-supplied options are added verbatim after the built-in flags and before the
        // project path. A null list is skipped.
        if (multiChanges != null) {
           for (String option : multiChanges) {
               log.info("MULTI OPTION:" + option);
              args.add(option);
           }
        }

        // The project path is the last positional argument in every branch.
        args.add(getProjectLocation().getPath());

        if (log.isInfoEnabled()) {
            for (String arg : args) {
                log.info("runProj arg:" + arg);
            }
        }

        final ExternalCommand runProjectCmd = new ExternalCommand(args);
        final List<String> stderrLines = new ArrayList<String>();
        // Every stderr line is logged, but stderrLines keeps lines only from the first one
        // starting with "Error" onward. For example, "warn", "Error: x", "detail" leaves ["Error:
        // x", "detail"].
        final ExternalCommand.StreamReader stderrReader = new ExternalCommand.StreamReader() {

            // Volatile so that a stopProcessing call made on another thread is seen by the read
            // loop.
            private volatile boolean stop;

            @Override
            public void processStream(BufferedReader reader) {
               try {
                  String line;
                  boolean sawStartFatal = false;
                  // The loop ends at end of stream or once stop is set. A set stop discards the
                  // remaining lines without reading them.
                  while (!stop && (line = reader.readLine()) != null) {
                      log.error("stderr line: " + line);
                      if (line.startsWith("Error")) {
                         sawStartFatal = true;
                      }
                      if (sawStartFatal) {
                         stderrLines.add(line);
                      }
                 }

               } catch (IOException e) {
                  // A read failure is only logged. Any lines captured before it still count in the
                  // classification after the run.
                  log.error("RunProject stderr reader got IOException " + e.getMessage());
               }
            }

            @Override public void stopProcessing() {
                stop = true;
            }

        };
        // Consumes stdout. Its sawData and getFirstLine results are used below to decide whether
        // stderr errors count.
        final ExternalCommand.DefaultConsumingStreamReader stdoutReader = new ExternalCommand.DefaultConsumingStreamReader();

        runProjectCmd.setStdoutReader(stdoutReader);
        runProjectCmd.setStderrReader(stderrReader);

        try {
            runProjectCmd.run();
            // Waiting on the readers before reading stderrLines makes sure the captured list is
            // complete when it is examined below.
            runProjectCmd.waitOnReaders();
            int exitValue = runProjectCmd.getExitValue();
            log.debug("runProject exitValue = " + exitValue);

        } finally {
            // close runs even if run or waiting throws, and such an exception then leaves execute
            // without setting any error state.
            runProjectCmd.close();
        }

        if (!stderrLines.isEmpty()) {
           for (String stderrLine : stderrLines) {
              log.error("stderr:" + stderrLine);
           }
        }

        // Failure requires captured "Error" lines and either no stdout at all or a first stdout
        // line reporting that the project is already running. If stdout printed anything else
        // first, the stderr errors are only logged and the run counts as a success.
        if (!stderrLines.isEmpty() &&
            (!stdoutReader.sawData() ||
              stdoutReader.getFirstLine().contains("currently running for this project.  Displaying current progress...")
            )
           ) {
            // Joins the captured lines with newlines into one message. For example, ["Error: x",
            // "detail"] becomes "Error: x\ndetail".
            StringBuilder sb = new StringBuilder();
            sb.append(stderrLines.get(0));
            for (int i = 1; i < stderrLines.size(); i++) {
               sb.append('\n');
               sb.append(stderrLines.get(i));
            }
            setErrorMessage(sb.toString());
            setError(CommandError.Invalid);
        } else {
            // Resets the message and error on success so that a state from an earlier execute call
            // on this instance does not carry over.
            setErrorMessage("");
            setError(CommandError.None);
        }
        log.info("execute error:"+getError());
        return getError() == CommandError.None;
    }

    // Public methods

    public void setRestart(boolean flag) {
        restart = flag;
    }

    public void setQuickOutput(boolean quickOutput) {
       this.quickOutput = quickOutput;
    }

    public void setOutputScaffolds(boolean outputScaffolds) {
       this.outputScaffolds = outputScaffolds;
    }

    public void setBamMode(BamMode bamMode) {
       this.bamMode = bamMode;
    }

    public void setBamSub(boolean bamSub) {
       this.bamSub = bamSub;
    }

    public void setFullDiffs(boolean fullDiffs) {
       this.fullDiffs = fullDiffs;
    }

    public void setUseDuplicateReads(boolean useDuplicateReads) {
       this.useDuplicateReads = useDuplicateReads;
    }

    public void setOutputTrimmedReads(boolean outputTrimmedReads) {
       this.outputTrimmedReads = outputTrimmedReads;
    }

    public void setUseReadTips(boolean useReadTips) {
       this.useReadTips = useReadTips;
    }

    public void setMultiplexMode(boolean multiplexMode) {
       this.multiplexMode = multiplexMode;
    }

    /**
     * No range check is made. Zero or negative values behave like 1 and add no argument.
     */
    public void setMultiplexBatchSize(int multiplexBatchSize) {
       this.multiplexBatchSize = multiplexBatchSize;
    }

    public void setMultiplexReRunMode(MultiplexReRunMode multiplexReRunMode) {
       this.multiplexReRunMode = multiplexReRunMode;
    }

    /**
     * Copies into the owned list, so later changes to the caller's list do not affect execute. A
     * null argument throws from addAll after the old contents are already cleared.
     */
    public void setMultiplexSampleList(List<Sample> samples) {
       this.samples.clear();
       this.samples.addAll(samples);
    }

    /**
     * Keeps the caller's list itself, not a copy, so changes the caller makes before execute are
     * included. A null value turns the feature off.
     */
    public void setMultiChanges(List<String> changes) {
       log.info("setMultiChanges:"+changes);
       this.multiChanges = changes;
    }
}
