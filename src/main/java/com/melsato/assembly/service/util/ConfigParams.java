/*
 * Holds the run configuration for assembly and mapping as mutable fields, each seeded from a
 * public static default, with getters, setters, and range checks paired with error-message
 * strings. The constructor stores the Context and EventHub and then calls initializeDefaults,
 * where the pair-align mode and the CPU count depend on whether the context reports assembly or
 * mapping. updateParamsFromContext later copies values out of the context through the public
 * setters. Many setters record the old value, store the new one, pass it to
 * context.updateConfigItem under a config key, and post a ProjectStatusEvent through the EventHub.
 * Other setters only forward to the context, or only assign the field. No setter calls its own
 * isValid check, so callers must validate before setting.
 */
package com.melsato.assembly.service.util;

import com.melsato.assembly.model.AceReadMode;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectRefType;
import com.melsato.assembly.service.AceMode;
import com.melsato.assembly.service.AlignmentInfoMode;
import com.melsato.assembly.service.BamMode;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.PairwiseAlignMode;
import com.melsato.assembly.service.event.ProjectEventProperty;
import com.melsato.assembly.service.event.ProjectStatusEvent;
import com.melsato.observer.EventHub;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigParams implements IMapAsmConfigParam {
    /**
     * Used for the initialization trace, for the error logged when the context is neither assembly
     * nor mapping, and on every read and write of the serial I/O memory limit.
     */
    private static final Log LOG = LogFactory.getLog(ConfigParams.class);

    /**
     * Must be non-null before initializeDefaults runs, because that method calls isAssembly and
     * isMapping on it. Most setters also push the new value to it through updateConfigItem.
     */
    private final Context context;
    /**
     * Gets exactly one ProjectCommandStatus change per call to a notifying setter, even when the
     * new value equals the old one, because the setters never compare the two values before
     * firing.
     */
    private final EventHub eventHub;

    // Overlap/matching defaults
    public static final int defaultOverlapSeedStep = 12;
    /**
     * The default seed length of 16 is the upper end of the 6 to 16 range that
     * isValidOverlapSeedLength accepts.
     */
    public static final int defaultOverlapSeedLength = 16;
    public static final int defaultOverlapSeedCount = 1;
    public static final int defaultOverlapSeedHitLimit = 70;
    /**
     * The default of 1000000 passes isValidOverlapHitPositionLimit, which only requires a value of
     * at least 1.
     */
    public static final int defaultOverlapHitPositionLimit = 1000000;
    public static final int defaultOverlapMatchIdentScore = 2;
    /**
     * A matching base scores +2 and a differing base scores -3 by default. Both are plain ints
     * passed through unchanged; nothing here combines them.
     */
    public static final int defaultOverlapMatchDiffScore = -3;
    public static final int defaultOverlapMatchUniqueThresh = 12;
    public static final int defaultOverlapSearchStep = 1;
    /**
     * Held as a String rather than an int, so the getter, setter, validator and context key all
     * carry text. No parsing happens in this class.
     */
    public static final String defaultOverlapMinMatchLength = "40";
    public static final int defaultOverlapMinMatchPctIdent = 90;

    /**
     * Batch size starts at 0.
     */
    public static final int defaultAssemblerBatchSize = 0;

    /**
     * The large-contig threshold (500) and the all-contig threshold (100) are separate values,
     * each with its own setter, event and config key.
     */
    public static final int defaultLargeContigThresh = 500;
    /**
     * An expected depth of 0 passes isValidExpectedDepth, which accepts 0 and above.
     */
    public static final int defaultExpectedDepth = 0;
    public static final int defaultAllContigThresh = 100;
    public static final int defaultMapMinContigDepth = 1;

    // Run parameters
    public static final AceMode defaultAceMode = AceMode.Auto;
    /**
     * The mapper and the assembler have separate pair-align defaults (Text and None).
     * initializeDefaults picks between them from the context type.
     */
    public static final AceReadMode defaultAceReadMode = AceReadMode.Default;
    public static final PairwiseAlignMode defaultMapperOutputPairAlignMode = PairwiseAlignMode.Text;
    public static final PairwiseAlignMode defaultAssemblerOutputPairAlignMode = PairwiseAlignMode.None;
    
    public static final boolean defaultShowSingleReadVariations = false;

    public static final boolean defaultLargeGenome = false;
    public static final boolean defaultNimblegenMappingMode = false;
    public static final boolean defaultBackwardCompatibleContigging = false;
    public static final boolean defaultAutoTrimming = true;
    /**
     * The default of 5000 satisfies isValidTruePairDistanceThresh, which requires at least 1.
     */
    public static final int defaultTruePairDistanceThresh = 5000;
    /**
     * productionFlag, incrementalAnalysis and includeConsensus start true. The other run flags
     * here start false.
     */
    public static final boolean defaultProductionFlag = true;
    public static final boolean defaultResetSequences = false;
    public static final boolean defaultResetAlignments = false;
    public static final boolean defaultResetOutput = false;
    public static final boolean defaultNoOutput = false;
    public static final boolean defaultIncrementalAnalysis = true;
    public static final boolean defaultIncludeConsensus = true;

    /**
     * Initialized with a literal false. initializeDefaults later assigns
     * defaultShowSingleReadVariations, which is also false.
     */
    private boolean showSingleReadVariations = false;

    public static final boolean defaultUseMID_MultiplexFiltering = false;

    // Overlap/matching parameter variables
    private int overlapSeedStep = defaultOverlapSeedStep;
    private int overlapSeedLength = defaultOverlapSeedLength;
    private int overlapMinSeedCount = defaultOverlapSeedCount;
    private int overlapSeedHitLimit = defaultOverlapSeedHitLimit;
    private int overlapHitPositionLimit = defaultOverlapHitPositionLimit;
    private int overlapMatchIdentScore = defaultOverlapMatchIdentScore;
    private int overlapMatchDiffScore = defaultOverlapMatchDiffScore;
    private int expectedDepth = defaultExpectedDepth;
    private int overlapMatchUniqueThresh = defaultOverlapMatchUniqueThresh;
    private int overlapSearchStep = defaultOverlapSearchStep;
    /**
     * Starts as the string "40" taken from the default constant.
     */
    private String overlapMinMatchLength = defaultOverlapMinMatchLength;
    private int overlapMinMatchPctIdent = defaultOverlapMinMatchPctIdent;

    private int assemblerBatchSize = defaultAssemblerBatchSize;

    private int largeContigThresh = defaultLargeContigThresh;
    private int allContigThresh = defaultAllContigThresh;
    private int mapMinContigDepth = defaultMapMinContigDepth;

    private AceMode aceMode = defaultAceMode;
    private AceReadMode aceReadMode = defaultAceReadMode;
    /**
     * Starts at the assembler default (None). initializeDefaults replaces it with Text when the
     * context reports mapping.
     */
    private PairwiseAlignMode outputPairAlignMode = defaultAssemblerOutputPairAlignMode;
    private int truePairDistanceThresh = defaultTruePairDistanceThresh;
    private boolean productionFlag = defaultProductionFlag;
    private boolean resetSequences = defaultResetSequences;

    private boolean noOutput = defaultNoOutput;

    // Project parameter defaults
    public static final boolean defaultCdnaAnalysis = false;
    public static final ProjectRefType defaultProjectRefType = ProjectRefType.Unknown;
    /**
     * Assembly defaults to 1 CPU and mapping to 0. initializeDefaults chooses between them.
     */
    public static final int defaultNumCPUAss = 1;
    public static final int defaultNumCPUMap = 0;
    public static final boolean defaultReadContigLimited = false;
    public static final int defaultMinReadLength = 20;
    public static final boolean defaultHeterozygoticAssemblyMode = false;
    public static final int defaultIsotigThreshold = 100;
    public static final int defaultIsogroupThreshold = 500;
    public static final int defaultIsotigContigCountThreshold = 100;
    public static final int defaultIsotigContigLengthThreshold = 3;
    /**
     * The filter and renaming file defaults are empty strings, so these paths read as "" until a
     * setter replaces them.
     */
    public static final String defaultExcludeFilterFile = "";
    public static final String defaultIncludeFilterFile = "";
    public static final String defaultccnoRenamingFile = "";
    public static final AlignmentInfoMode defaultOutputAlignmentInfo = AlignmentInfoMode.OutputSmall;
    public static final boolean defaultQuickOutput = false;

    public static final boolean defaultUseSerialIO = false;
    public static final int defaultSerialIOMemLimit = 0;
    public static final boolean defaultSerialIOMinDisk = false;

    // Project parameter variables.
    private boolean cdnaAnalysis = defaultCdnaAnalysis;
    private ProjectRefType projectRefType = defaultProjectRefType;
    /**
     * When the context reports neither assembly nor mapping, this initializer value (1) is what
     * survives, because initializeDefaults assigns numCPU only inside the two matching branches.
     */
    private int numCPU = defaultNumCPUAss;
    private boolean readContigLimited = defaultReadContigLimited;
    private int minReadLength = defaultMinReadLength;
    private boolean heterozygoticAssemblyMode = defaultHeterozygoticAssemblyMode;
    private int isotigThreshold = defaultIsotigThreshold;
    private int isogroupThreshold = defaultIsogroupThreshold;
    private int isotigContigCountThreshold = defaultIsotigContigCountThreshold;
    private int isotigContigLengthThreshold = defaultIsotigContigLengthThreshold;
    private String excludeFilterFile = defaultExcludeFilterFile;
    private String includeFilterFile = defaultIncludeFilterFile;
    private String accnoRenamingFile = defaultccnoRenamingFile;
    private AlignmentInfoMode outputAlignmentInfo = defaultOutputAlignmentInfo;
    private boolean quickOutput = defaultQuickOutput;
    /**
     * These flags and the BAM settings have no default constant and are not touched by
     * initializeDefaults. They keep these initializer values until their plain setters run.
     */
    private boolean fullDiffs = false;
    private boolean useDuplicateReads = false;
    private boolean outputTrimmedReads = false;
    private boolean useReadTips = false;
    private boolean outputScaffolds = false;
    private BamMode bamMode = BamMode.Auto;
    private boolean bamSub = false;

    /**
     * Assigned only by these initializers and by their context-forwarding setters.
     * initializeDefaults does not reset them.
     */
    private boolean useSerialIO = defaultUseSerialIO;
    private int serialIOMemLimit = defaultSerialIOMemLimit;
    private boolean serialIOMinDisk = defaultSerialIOMinDisk;

    // parameter variables
    private boolean incrementalAnalysis = defaultIncrementalAnalysis;
    private boolean includeConsensus = defaultIncludeConsensus;

    private boolean nimblegenMappingMode = defaultNimblegenMappingMode;
    private boolean autoTrimming = defaultAutoTrimming;
    private boolean largeGenome = defaultLargeGenome;
    private boolean useMID_MultiplexFiltering = defaultUseMID_MultiplexFiltering;
    /**
     * These database paths start empty and are cleared again by initializeDefaults. Each one is
     * filled from the context by updateParamsFromContext.
     */
    private String trimmingDatabaseFile = "";
    private String screeningDatabaseFile = "";
    private String targetedRegionsDatabaseFile = "";
    private String genomeAnnotationsDatabaseFile = "";
    private String knownSNPdatabaseFile = "";

    /**
     * Only the Context and EventHub are taken here. All parameter values come from defaults, or
     * later from updateParamsFromContext.
     */
    public ConfigParams(Context context, EventHub eventHubIn) {
        // Both fields are assigned before initializeDefaults runs, because that method queries the
        // context and would fail on a null context.
        this.context = context;
        this.eventHub = eventHubIn;
        // Initialize defaults conditionally according to context.isAssembly or Mapping
        initializeDefaults();
    }

    /**
     * Writes the default constants straight into the fields without calling the setters. As a
     * result, no context updates and no status events happen during construction.
     */
    private void initializeDefaults() {
        LOG.info("initializeDefaults---------------");
        // Reset to the named default constant rather than the literal used in the field
        // declaration.
        showSingleReadVariations = defaultShowSingleReadVariations;
        // Initialize overlap/matching params.
        overlapSeedStep = defaultOverlapSeedStep;
        overlapSeedLength = defaultOverlapSeedLength;
        overlapMinSeedCount = defaultOverlapSeedCount;
        overlapSeedHitLimit = defaultOverlapSeedHitLimit;
        overlapHitPositionLimit = defaultOverlapHitPositionLimit;
        overlapMatchIdentScore = defaultOverlapMatchIdentScore;
        overlapMatchDiffScore = defaultOverlapMatchDiffScore;
        expectedDepth = defaultExpectedDepth;
        overlapMatchUniqueThresh = defaultOverlapMatchUniqueThresh;
        overlapSearchStep = defaultOverlapSearchStep;
        overlapMinMatchLength = defaultOverlapMinMatchLength;
        overlapMinMatchPctIdent = defaultOverlapMinMatchPctIdent;

        assemblerBatchSize = defaultAssemblerBatchSize;

        largeContigThresh = defaultLargeContigThresh;
        allContigThresh = defaultAllContigThresh;
        mapMinContigDepth = defaultMapMinContigDepth;

        aceMode = defaultAceMode;
        aceReadMode = defaultAceReadMode;
        // Assembly is tested first. If a context reported both assembly and mapping, it would get
        // the assembler value None.
        if (context.isAssembly()) {
            this.outputPairAlignMode = ConfigParams.defaultAssemblerOutputPairAlignMode; // None
        } else if (context.isMapping()) {
            this.outputPairAlignMode = ConfigParams.defaultMapperOutputPairAlignMode; // Text
        } else {
            // The fallback for a context that is neither assembly nor mapping is the assembler
            // value None, with an error logged.
            LOG.error("Context isn't set to Assembly or Mapping during initialize of ConfigParams");
            this.outputPairAlignMode = ConfigParams.defaultAssemblerOutputPairAlignMode; // None;
        }
        truePairDistanceThresh = defaultTruePairDistanceThresh;
        productionFlag = defaultProductionFlag;
        resetSequences = defaultResetSequences;
        cdnaAnalysis = defaultCdnaAnalysis;

        projectRefType = defaultProjectRefType;
        
        // This branch assigns numCPU only for assembly (1) or mapping (0). In any other case it
        // logs and leaves numCPU unchanged.
        if (context.isAssembly()) {
            numCPU = defaultNumCPUAss;
        } else if (context.isMapping()) { 
            numCPU = defaultNumCPUMap;
        } else {
            LOG.error("Context isn't set to Assembly or Mapping during initialize of ConfigParams");
        }

        readContigLimited = defaultReadContigLimited;
        minReadLength = defaultMinReadLength;
        heterozygoticAssemblyMode = defaultHeterozygoticAssemblyMode;
        isotigThreshold = defaultIsotigThreshold;
        isogroupThreshold = defaultIsogroupThreshold;
        isotigContigCountThreshold = defaultIsotigContigCountThreshold;
        isotigContigLengthThreshold = defaultIsotigContigLengthThreshold;
        excludeFilterFile = defaultExcludeFilterFile;
        includeFilterFile = defaultIncludeFilterFile;
        accnoRenamingFile = defaultccnoRenamingFile;
        outputAlignmentInfo = defaultOutputAlignmentInfo;
        quickOutput = defaultQuickOutput;
        
        noOutput = defaultNoOutput;

        incrementalAnalysis = defaultIncrementalAnalysis;
        includeConsensus = defaultIncludeConsensus;
        nimblegenMappingMode = defaultNimblegenMappingMode;
        autoTrimming = defaultAutoTrimming;
        largeGenome = defaultLargeGenome;
        useMID_MultiplexFiltering = defaultUseMID_MultiplexFiltering;

        // Cleared with empty literals because these paths have no default constants.
        trimmingDatabaseFile = "";
        screeningDatabaseFile = "";
        targetedRegionsDatabaseFile = "";
        genomeAnnotationsDatabaseFile = "";
        knownSNPdatabaseFile = "";
    }

    /**
     * Copies each value out of the context and applies it through the public setter. A notifying
     * setter therefore posts one status event and writes the value back to the context under its
     * config key. Values set here override the context-dependent choices made in
     * initializeDefaults, such as numCPU and outputPairAlignMode.
     */
    public void updateParamsFromContext() {
        LOG.info("updateParamsFromContext");
        // The flag is read from the context and then written back to it by the setter under the
        // key "nimblegenMappingMode". The same round trip happens for each forwarding setter
        // below.
        setShowNimblegenSequenceCapture(context.isNimblegenSequenceCapture());
        setAutomaticTrimming(context.isAutoTrimming());
        setLargeGenome(context.isLargeGenome());
        // Expected depth is applied before the overlap parameters. Each of these calls posts its
        // own event, so listeners see one status change per parameter.
        setExpectedDepth(context.getExpectedDepth());

        // Overlap/matching pipeline parameters
        setOverlapSeedStep(context.getOverlapSeedStep());
        setOverlapSeedLength(context.getOverlapSeedLength());
        setOverlapMinSeedCount(context.getOverlapMinSeedCount());
        setOverlapSeedHitLimit(context.getOverlapSeedHitLimit());
        setOverlapHitPositionLimit(context.getOverlapHitPositionLimit());
        // The context returns the minimum match length in its String form, matching this class's
        // field.
        setOverlapMinMatchLength(context.getOverlapMinMatchLength());
        // The context getter uses the "PctIdent" name, while the setter here forwards under the
        // key "overlapMinMatchIdentity".
        setOverlapMinMatchIdentity(context.getOverlapMinMatchPctIdent());
        setOverlapMatchIdentScore(context.getOverlapMatchIdentScore());
        setOverlapMatchDiffScore(context.getOverlapMatchDiffScore());
        setOverlapMatchUniqueThresh(context.getOverlapMatchUniqueThresh());

        // Run parameters
        setOutputPairAlignMode(context.getOutputPairAlignMode());
        setAceMode(context.getAceMode());
        setAceReadMode(context.getAceReadMode());
        setShowSingleReadVariations(context.isSingleReadVariants());
        
        setAllContigThresh(context.getAllContigThreshold());
        setLargeContigThresh(context.getLargeContigThreshold());
        setMapMinContigDepth(context.getMapMinContigDepth());

        setTrimmingDatabaseFile(context.getTrimmingDatabasePath());
        setScreeningDatabaseFile(context.getScreeningDatabasePath());
        setTargetedRegionsDatabaseFile(context.getTargetedRegionsPath());
        setGenomeAnnotationsDatabaseFile(context.getGenomeAnnotationsPath());
        setKnownSNPdatabaseFile(context.getKnownSNPpath());
        // setCdnaAnalysis only assigns the field, so this call neither writes back to the context
        // nor posts an event.
        setCdnaAnalysis(context.isCdnaAnalysis());

        // Project parameters
        setExcludeFilterFile(context.getExcludeFilterFile());
        setIncludeFilterFile(context.getIncludeFilterFile());
        // Overrides the assembly or mapping CPU default picked during initialization. No event is
        // posted for this or the other project parameters below.
        setNumCPU(context.getNumCPU());
        setIsogroupThreshold(context.getIsogroupThreshold());
        setIsotigThreshold(context.getIsotigThreshold());
        setIsotigContigCountThreshold(context.getIsotigContigCountThreshold());
        setIsotigContigLengthThreshold(context.getIsotigContigLengthThreshold());
        setOutputAlignmentInfo(context.getOutputAlignmentInfo());
        setProjectRefType(context.getProjectRefType());

        setMinReadLength(context.getMinReadLength());
        setReadContigLimited(context.isReadContigLimited());

        setHeterozygoticAssemblyMode(context.isHetheterozygoticAssemblyMode());

        setAccnoRenamingFile(context.getAccnoRenamingFile());

        // Both the context read and the setter log the memory limit at info level.
        setSerialIOMemLimit(context.getSerialIOMemLimit());
        setUseSerialIO(context.getUseSerialIO());
        setSerialIOMinDisk(context.getSerialIOMinDisk());
    }

    public boolean isIncrementalAnalysis() {
        return incrementalAnalysis;
    }

    /**
     * Posts a status event but never calls context.updateConfigItem, so the context is not told of
     * this change.
     */
    public void setIncrementalAnalysis(boolean newVal) {
        boolean oldVal = incrementalAnalysis;
        this.incrementalAnalysis = newVal;
        // For example, switching from the default true to false produces "The value of
        // incrementalAnalysis has been changed from true to false".
        String statusMsg = "The value of incrementalAnalysis has been changed from " + oldVal
                + " to " + incrementalAnalysis;
        // Every status event in this class is built as a title, the message, and the same trailing
        // false.
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "incremental analysis updated status event", statusMsg, false);
        // The change is created with this object as source, ProjectCommandStatus as property, null
        // as old value and the status event as new value. Listeners therefore read the old and new
        // values from the message text, not from the change.
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    /**
     * Like setIncrementalAnalysis, this notifies listeners but does not forward to the context.
     */
    public void setIncludeConsensus(boolean newVal) {
        boolean oldVal = includeConsensus;
        this.includeConsensus = newVal;
        String statusMsg = "The value of includeConsensus has been changed from "
                + oldVal + " to " + includeConsensus;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "include consensus updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public boolean isNimblegenSequenceCapture() {
        return nimblegenMappingMode;
    }

    /**
     * Writes the same field as setIsNimblegenMappingMode, but also forwards to the context and
     * posts an event.
     */
    @Override
    public void setShowNimblegenSequenceCapture(boolean newVal) {
        boolean oldVal = nimblegenMappingMode;
        this.nimblegenMappingMode = newVal;
        context.updateConfigItem("nimblegenMappingMode", nimblegenMappingMode);
        String statusMsg = "The value of nimblegenMappingMode has been changed from "
                + oldVal + " to " + nimblegenMappingMode;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "nimblegen mapping mode updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public boolean isAutomaticTrimming() {
        return autoTrimming;
    }

    /**
     * Writes the same field as setIsAutoTrimming, but also forwards under "autoTrimming" and
     * notifies listeners.
     */
    @Override
    public void setAutomaticTrimming(boolean newVal) {
        boolean oldVal = autoTrimming;
        this.autoTrimming = newVal;
        context.updateConfigItem("autoTrimming", autoTrimming);
        String statusMsg = "The value of autoTrimming has been changed from "
                + oldVal + " to " + autoTrimming;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "automatic trimming updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public boolean isLargeGenome() {
        return largeGenome;
    }

    /**
     * Writes the same field as setIsLargeGenome, but also forwards under "largeGenome" and
     * notifies listeners.
     */
    public void setLargeGenome(boolean newVal) {
        boolean oldVal = largeGenome;
        this.largeGenome = newVal;
        context.updateConfigItem("largeGenome", largeGenome);
        String statusMsg = "The value of largeGenome has been changed from " + oldVal
                + " to " + largeGenome;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "large genome updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getOverlapSeedStep() {
        return overlapSeedStep;
    }

    /**
     * Example: from the default 12, setOverlapSeedStep(8) sends ("overlapSeedStep", 8) to the
     * context, then posts "The value of overlapSeedStep has been changed from 12 to 8". Values
     * failing isValidOverlapSeedStep, such as 0, are still stored, because no check runs here.
     */
    @Override
    public void setOverlapSeedStep(int newVal) {
        int oldVal = overlapSeedStep;
        this.overlapSeedStep = newVal;
        context.updateConfigItem("overlapSeedStep", overlapSeedStep);
        String statusMsg = "The value of overlapSeedStep has been changed from "
                + oldVal + " to " + overlapSeedStep;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap seed step updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    /**
     * 1 and above pass; 0 and negative values fail.
     */
    @Override
    public boolean isValidOverlapSeedStep(int pVal) {
        return pVal >= 1;
    }

    @Override
    public String getOverlapSeedStepErrMsg() {
        return "The value of overlapSeedStep must be 1 or greater.";
    }

    /**
     * Stores any int. Range checking lives in isValidOverlapSeedLength, which callers must run
     * first.
     */
    @Override
    public void setOverlapSeedLength(int newVal) {
        int oldVal = overlapSeedLength;
        this.overlapSeedLength = newVal;
        context.updateConfigItem("overlapSeedLength", overlapSeedLength);
        String statusMsg = "The value of overlapSeedLength has been changed from "
                + oldVal + " to " + overlapSeedLength;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap seed length updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getOverlapSeedLength() {
        return overlapSeedLength;
    }

    /**
     * Inclusive bounds: 6 and 16 pass, while 5 and 17 fail.
     */
    @Override
    public boolean isValidOverlapSeedLength(int pVal) {
        return pVal >= 6 && pVal <= 16;
    }

    public String getOverlapSeedLengthErrMsg() {
        return "The value of overlapSeedLength must be between 6 and 16, inclusive.";
    }

    /**
     * The field and the context key are both named overlapMinSeedCount, while the default constant
     * is named defaultOverlapSeedCount.
     */
    @Override
    public void setOverlapMinSeedCount(int newVal) {
        int oldVal = overlapMinSeedCount;
        this.overlapMinSeedCount = newVal;
        context.updateConfigItem("overlapMinSeedCount", overlapMinSeedCount);
        String statusMsg = "The value of overlapMinSeedCount has been changed from "
                + oldVal + " to " + overlapMinSeedCount;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap seed count updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getOverlapMinSeedCount() {
        return overlapMinSeedCount;
    }

    /**
     * A minimum seed count of 1 passes and 0 fails.
     */
    @Override
    public boolean isValidOverlapMinSeedCount(int pVal) {
        return pVal >= 1;
    }

    public String getOverlapMinSeedCountErrMsg() {
        return "The value of overlapMinSeedCount must be 1 or greater.";
    }

    /**
     * Follows the same store, forward, notify pattern. The config key matches the field name.
     */
    @Override
    public void setOverlapSeedHitLimit(int newVal) {
        int oldVal = overlapSeedHitLimit;
        this.overlapSeedHitLimit = newVal;
        context.updateConfigItem("overlapSeedHitLimit", overlapSeedHitLimit);
        String statusMsg = "The value of overlapSeedHitLimit has been changed from "
                + oldVal + " to " + overlapSeedHitLimit;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap seed seed hit limit updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getOverlapSeedHitLimit() {
        return overlapSeedHitLimit;
    }

    /**
     * 1 and above pass. The default of 70 is well inside the range.
     */
    @Override
    public boolean isValidOverlapSeedHitLimit(int pVal) {
        return pVal >= 1;
    }

    @Override
    public String getOverlapSeedHitLimitErrMsg() {
        return "The value of overlapSeedHitLimit must be 1 or greater.";
    }

    /**
     * Follows the same store, forward, notify pattern under the key "overlapHitPositionLimit".
     */
    @Override
    public void setOverlapHitPositionLimit(int newVal) {
        int oldVal = overlapHitPositionLimit;
        this.overlapHitPositionLimit = newVal;
        context.updateConfigItem("overlapHitPositionLimit", overlapHitPositionLimit);
        String statusMsg = "The value of overlapHitPositionLimit has been changed from "
                + oldVal + " to " + overlapHitPositionLimit;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap hit position limit updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getOverlapHitPositionLimit() {
        return overlapHitPositionLimit;
    }

    @Override
    public boolean isValidOverlapHitPositionLimit(int pVal) {
        return pVal >= 1;
    }

    @Override
    public String getOverlapHitPositionLimitErrMsg() {
        return "The value of overlapHitPositionLimit must be 1 or greater.";
    }

    /**
     * Uses the key "overlapSearchStep". updateParamsFromContext does not call this setter, so the
     * field changes only when a caller sets it directly.
     */
    @Override
    public void setOverlapSearchStep(int newVal) {
        int oldVal = overlapSearchStep;
        this.overlapSearchStep = newVal;
        context.updateConfigItem("overlapSearchStep", overlapSearchStep);
        String statusMsg = "The value of overlapSearchStep has been changed from "
                + oldVal + " to " + overlapSearchStep;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap search step updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getOverlapSearchStep() {
        return overlapSearchStep;
    }

    @Override
    public boolean isValidOverlapSearchStep(int pVal) {
        // TODO: Set valid range here.
        return true;
    }

    @Override
    public String getOverlapSearchStepErrMsg() {
        // TODO: Set error message string here.
        return "The value of overlapSearchStep must be ????.";
    }

    /**
     * Stores and forwards the String as given. A null new value is kept, and Java string
     * concatenation renders it as "null" in the status message.
     */
    @Override
    public void setOverlapMinMatchLength(String newVal) {
        String oldVal = overlapMinMatchLength;
        this.overlapMinMatchLength = newVal;
        context.updateConfigItem("overlapMinMatchLength", overlapMinMatchLength);
        String statusMsg = "The value of overlapMinMatchLength has been changed from "
                + oldVal + " to " + overlapMinMatchLength;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap min-match length updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public String getOverlapMinMatchLength() {
        return overlapMinMatchLength;
    }

    @Override
    public boolean isValidOverlapMinMatchLength(String pVal) {
        // TODO: Set valid range here.
        return true;
    }

    @Override
    public String getOverlapMinMatchLengthErrMsg() {
        // TODO: Set error message string here.
        return "The value of overlapMinMatchLength must be ???.";
    }

    /**
     * The field is overlapMinMatchPctIdent, but the context key is "overlapMinMatchIdentity".
     * Renaming either side changes what the context receives.
     */
    @Override
    public void setOverlapMinMatchIdentity(int newVal) {
        int oldVal = overlapMinMatchPctIdent;
        this.overlapMinMatchPctIdent = newVal;
        context.updateConfigItem("overlapMinMatchIdentity", overlapMinMatchPctIdent);
        String statusMsg = "The value of overlapMinMatchPctIdent has been changed from "
                + oldVal + " to " + overlapMinMatchPctIdent;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap min-match percent identity updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getOverlapMinMatchIdentity() {
        return overlapMinMatchPctIdent;
    }

    /**
     * A percentage check with inclusive bounds: 0, 90 and 100 pass, while -1 and 101 fail.
     */
    @Override
    public boolean isValidOverlapMinMatchIdentity(int pVal) {
        return pVal >= 0 && pVal <= 100;
    }

    @Override
    public String getOverlapMinMatchIdentityErrMsg() {
        return "The value of overlapMinMatchPctIdent"
                + " must be between 0 and 100 percent, inclusive.";
    }

    /**
     * Forwards under "overlapMatchIdentScore". The value can be any int, including the default of
     * 2.
     */
    @Override
    public void setOverlapMatchIdentScore(int newVal) {
        int oldVal = overlapMatchIdentScore;
        this.overlapMatchIdentScore = newVal;
        context.updateConfigItem("overlapMatchIdentScore", overlapMatchIdentScore);
        String statusMsg = "The value of overlapMatchIdentScore has been changed "
                + "from " + oldVal + " to " + overlapMatchIdentScore;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap match identity score updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getOverlapMatchIdentScore() {
        return overlapMatchIdentScore;
    }

    @Override
    public boolean isValidOverlapMatchIdentScore(int pVal) {
        // TODO: Set valid range here.
        return true;
    }

    @Override
    public String getOverlapMatchIdentScoreErrMsg() {
        // TODO: Set error message string here.
        return "The value of overlapMatchIdentScore must be 0 or greater.";
    }

    /**
     * Forwards under "overlapMatchDiffScore". The default of -3 is a negative score, so sign is
     * not restricted at this layer.
     */
    @Override
    public void setOverlapMatchDiffScore(int newVal) {
        int oldVal = overlapMatchDiffScore;
        this.overlapMatchDiffScore = newVal;
        context.updateConfigItem("overlapMatchDiffScore", overlapMatchDiffScore);
        String statusMsg = "The value of overlapMatchDiffScore has been changed from "
                + oldVal + " to " + overlapMatchDiffScore;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap match difference score updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getOverlapMatchDiffScore() {
        return overlapMatchDiffScore;
    }

    @Override
    public boolean isValidOverlapMatchDiffScore(int pVal) {
        // TODO: Set valid range here.
        return true;
    }

    @Override
    public String getOverlapMatchDiffScoreErrMsg() {
        // TODO: Set error message string here.
        return "The value of overlapMatchDiffScore must be ????.";
    }

    /**
     * Not part of the interface, yet it follows the same notifying pattern under the key
     * "expectedDepth".
     */
    public void setExpectedDepth(int newVal) {
        int oldVal = expectedDepth;
        this.expectedDepth = newVal;
        context.updateConfigItem("expectedDepth", expectedDepth);
        String statusMsg = "The value of expectedDepth has been changed from "
                + oldVal + " to " + expectedDepth;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "expected depth updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getNumCPU() {
        return numCPU;
    }

    /**
     * Unlike the notifying setters, this updates the context first and then the field, and posts
     * no event.
     */
    public void setNumCPU(int numCPU) {
        context.updateConfigItem("numCPU", numCPU);
        this.numCPU = numCPU;
    }

    public boolean isReadContigLimited() {
        return readContigLimited;
    }

    /**
     * Forwarded under the key "ripMode", which differs from the field name.
     */
    public void setReadContigLimited(boolean readContigLimited) {
        context.updateConfigItem("ripMode", readContigLimited);
        this.readContigLimited = readContigLimited;
    }

    public int getMinReadLength() {
        return minReadLength;
    }

    /**
     * Forwarded under "minimumReadLength". No event is posted.
     */
    public void setMinReadLength(int minReadLength) {
        context.updateConfigItem("minimumReadLength", minReadLength);
        this.minReadLength = minReadLength;
    }

    public boolean isHeterozygoticAssemblyMode() {
        return heterozygoticAssemblyMode;
    }

    /**
     * Forwarded under "heterozygoteMode".
     */
    public void setHeterozygoticAssemblyMode(boolean heterozygoticAssemblyMode) {
        context.updateConfigItem("heterozygoteMode", heterozygoticAssemblyMode);
        this.heterozygoticAssemblyMode = heterozygoticAssemblyMode;
    }

    public int getIsotigThreshold() {
        return isotigThreshold;
    }

    /**
     * The isotig and isogroup thresholds forward under the shortened keys "isotigThresh" and
     * "isogroupThresh".
     */
    public void setIsotigThreshold(int isotigThreshold) {
        context.updateConfigItem("isotigThresh", isotigThreshold);
        this.isotigThreshold = isotigThreshold;
    }

    public int getIsogroupThreshold() {
        return isogroupThreshold;
    }

    public void setIsogroupThreshold(int isogroupThreshold) {
        context.updateConfigItem("isogroupThresh", isogroupThreshold);
        this.isogroupThreshold = isogroupThreshold;
    }

    public int getIsotigContigCountThreshold() {
        return isotigContigCountThreshold;
    }

    /**
     * Forwarded under "isotigContigCountThresh". The length threshold below uses
     * "isotigContigLengthThresh".
     */
    public void setIsotigContigCountThreshold(int isotigContigCountThreshold) {
        context.updateConfigItem("isotigContigCountThresh", isotigContigCountThreshold);
        this.isotigContigCountThreshold = isotigContigCountThreshold;
    }

    public int getIsotigContigLengthThreshold() {
        return isotigContigLengthThreshold;
    }

    public void setIsotigContigLengthThreshold(int isotigContigLengthThreshold) {
        context.updateConfigItem("isotigContigLengthThresh", isotigContigLengthThreshold);
        this.isotigContigLengthThreshold = isotigContigLengthThreshold;
    }

    public String getAccnoRenamingFile() {
        return accnoRenamingFile;
    }

    /**
     * Forwarded under "accessionRenameFile".
     */
    public void setAccnoRenamingFile(String accnoRenamingFile) {
        context.updateConfigItem("accessionRenameFile", accnoRenamingFile);
        this.accnoRenamingFile = accnoRenamingFile;
    }

    public AlignmentInfoMode getOutputAlignmentInfo() {
        return outputAlignmentInfo;
    }

    /**
     * The enum value itself is passed to the context under "alignInfoMode".
     */
    public void setOutputAlignmentInfo(AlignmentInfoMode outputAlignmentInfo) {
        context.updateConfigItem("alignInfoMode", outputAlignmentInfo);
        this.outputAlignmentInfo = outputAlignmentInfo;
    }

    public ProjectRefType getProjectRefType() {
        return projectRefType;
    }

    /**
     * The enum value is passed under "referenceMode".
     */
    public void setProjectRefType(ProjectRefType projectRefType) {
        context.updateConfigItem("referenceMode", projectRefType);
        this.projectRefType = projectRefType;
    }

    public String getExcludeFilterFile() {
        return excludeFilterFile;
    }

    /**
     * The exclude and include filter paths forward under "filterExcludeFile" and
     * "filterIncludeFile".
     */
    public void setExcludeFilterFile(String excludeFilterFile) {
        context.updateConfigItem("filterExcludeFile", excludeFilterFile);
        this.excludeFilterFile = excludeFilterFile;
    }

    public String getIncludeFilterFile() {
        return includeFilterFile;
    }

    public void setIncludeFilterFile(String includeFilterFile) {
        context.updateConfigItem("filterIncludeFile", includeFilterFile);
        this.includeFilterFile = includeFilterFile;
    }

    /**
     * Logs at info level on every read, so frequent calls add one log line each.
     */
    public int getSerialIOMemLimit() {
        LOG.info("getSIOML:" + serialIOMemLimit);
        return serialIOMemLimit;
    }

    /**
     * Logs, forwards under "SerialIOMemLimit", then stores. The serial I/O keys use a capitalized
     * style unlike the other keys.
     */
    public void setSerialIOMemLimit(int memLimit) {
        LOG.info("setSIOML:" + memLimit);
        context.updateConfigItem("SerialIOMemLimit", memLimit);
        this.serialIOMemLimit = memLimit;
    }

    /**
     * Uses a get prefix for a boolean. Callers must use this name, since no is-style accessor
     * exists.
     */
    public boolean getSerialIOMinDisk() {
        return serialIOMinDisk;
    }

    public void setSerialIOMinDisk(boolean minDisk) {
        context.updateConfigItem("SerialIOMinimizeDisk", minDisk);
        this.serialIOMinDisk = minDisk;
    }

    public boolean getUseSerialIO() {
        return useSerialIO;
    }

    public void setUseSerialIO(boolean useSIO) {
        context.updateConfigItem("UseSerialIO", useSIO);
        this.useSerialIO = useSIO;
    }

    public int getExpectedDepth() {
        return expectedDepth;
    }

    /**
     * 0 passes, so the default depth of 0 is valid; -1 fails.
     */
    public boolean isValidExpectedDepth(int pVal) {
        return pVal >= 0;
    }

    public String getExpectedDepthErrMsg() {
        return "The value of expectedDepth 0 or greater.";
    }

    /**
     * Follows the notifying pattern under "overlapMatchUniqueThresh".
     */
    @Override
    public void setOverlapMatchUniqueThresh(int newVal) {
        int oldVal = overlapMatchUniqueThresh;
        this.overlapMatchUniqueThresh = newVal;
        context.updateConfigItem("overlapMatchUniqueThresh",
                overlapMatchUniqueThresh);
        String statusMsg = "The value of overlapMatchUniqueThresh has been changed "
                + "from " + oldVal + " to " + overlapMatchUniqueThresh;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap match unique threshold updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getOverlapMatchUniqueThresh() {
        return overlapMatchUniqueThresh;
    }

    /**
     * 0 and above pass. For example, the default of 12 passes and -1 fails.
     */
    @Override
    public boolean isValidOverlapMatchUniqueThresh(int pVal) {
        return pVal >= 0;
    }

    @Override
    public String getOverlapMatchUniqueThreshErrMsg() {
        return "The value of overlapMatchUniqueThresh must be "
                + "greater than or equal to zero.";
    }

    /**
     * Follows the notifying pattern under "assemblerBatchSize".
     */
    @Override
    public void setAssemblerBatchSize(int newVal) {
        int oldVal = assemblerBatchSize;
        this.assemblerBatchSize = newVal;
        context.updateConfigItem("assemblerBatchSize", assemblerBatchSize);
        String statusMsg = "The value of assemblerBatchSize has been changed from "
                + oldVal + " to " + assemblerBatchSize;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "assembler batch size updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getAssemblerBatchSize() {
        return assemblerBatchSize;
    }

    /**
     * Requires at least 1, so a value of 0 returns false.
     */
    @Override
    public boolean isValidAssemblerBatchSize(int pVal) {
        // TODO: Set valid range here.
        return pVal >= 1;
    }

    @Override
    public String getAssemblerBatchSizeErrMsg() {
        // TODO: Set error message string here.
        return "The value of assemblerBatchSize must be ????.";
    }

    public AceMode getAceMode() {
        return aceMode;
    }

    /**
     * Both the old and new enum values appear in the message through their toString. The context
     * receives the enum under "aceMode".
     */
    @Override
    public void setAceMode(AceMode mode) {
        AceMode oldVal = aceMode;
        this.aceMode = mode;
        context.updateConfigItem("aceMode", aceMode);
        String statusMsg = "The value of aceMode has been changed from " + oldVal
                + " to " + aceMode;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "ace mode updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    /**
     * An exact, case-sensitive match against five upper-case names. "AUTO" passes but "Auto" does
     * not, and a null argument throws NullPointerException because equals is called on it.
     */
    @Override
    public boolean isValidAceMode(String pVal) {
        return pVal.equals("NONE") || pVal.equals("FILE")
                || pVal.equals("DIR")
                || pVal.equals("AUTO")
                || pVal.equals("CONSED");
    }

    /**
     * Produces "The value of aceMode must be NONE, FILE, DIR, AUTO, or CONSED.". This lists the
     * same five names isValidAceMode accepts.
     */
    @Override
    public String getAceModeErrMsg() {
        StringBuilder sb = new StringBuilder(200);
        sb.append("The value of aceMode must be ").append("NONE")
          .append(", ").append("FILE").append(", ").append("DIR")
          .append(", ").append("AUTO").append(", or ").append("CONSED")
          .append('.');
        return sb.toString();
    }

    public AceReadMode getAceReadMode() {
        return aceReadMode;
    }

    /**
     * Not part of the interface, yet it notifies listeners and forwards under "aceReadMode".
     */
    public void setAceReadMode(AceReadMode mode) {
        AceReadMode oldVal = aceReadMode;
        this.aceReadMode = mode;
        context.updateConfigItem("aceReadMode", aceReadMode);
        String statusMsg = "The value of aceReadMode has been changed from "
                + oldVal + " to " + aceReadMode;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "ace read mode updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    /**
     * An exact, case-sensitive match against DEFAULT, RAW and TRIMMED. Null throws
     * NullPointerException.
     */
    public boolean isValidAceReadMode(String pVal) {
        return pVal.equals("DEFAULT")
                || pVal.equals("RAW")
                || pVal.equals("TRIMMED");
    }

    /**
     * Lists the same three names isValidAceReadMode accepts.
     */
    public String getAceReadModeErrMsg() {
        StringBuilder sb = new StringBuilder(200);
        sb.append("The value of aceMode must be ")
                .append("DEFAULT").append(", ").append("RAW")
                .append(", or ").append("TRIMMED").append('.');
        return sb.toString();
    }

    /**
     * Writes the same field as setOutputPairAlignMode, but only assigns it: no context update and
     * no event.
     */
    @Override
    public void setPairAlignMode(PairwiseAlignMode pairAlignMode) {
        this.outputPairAlignMode = pairAlignMode;
    }

    @Override
    public String getPairAlignModeErrMsg() {
        // TODO: Set error message string here.
        return "The value of pairAlignMode must be None, TAB or TEXT.";
    }

    @Override
    public int getMapMinContigDepth() {
        return mapMinContigDepth;
    }

    /**
     * Follows the notifying pattern under "mapMinContigDepth".
     */
    @Override
    public void setMapMinContigDepth(int minContigDepth) {
        int oldVal = mapMinContigDepth;
        this.mapMinContigDepth = minContigDepth;
        context.updateConfigItem("mapMinContigDepth", mapMinContigDepth);
        String statusMsg = "The value of mapMinContigDepth has been changed from "
                + oldVal + " to " + mapMinContigDepth;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "map min contig depth updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    /**
     * Requires at least 1. The default of 1 sits exactly on the lower bound.
     */
    @Override
    public boolean isValidMapMinContigDepth(int pVal) {
        // TODO: Set valid range here.
        return pVal >= 1;
    }

    @Override
    public String getMapMinContigDepthErrMsg() {
        // TODO: Set error message string here.
        return "The value of mapMinContigDepth must be 1 or greater.";
    }

    /**
     * Follows the notifying pattern under "largeContigThresh".
     */
    @Override
    public void setLargeContigThresh(int newVal) {
        int oldVal = largeContigThresh;
        this.largeContigThresh = newVal;
        context.updateConfigItem("largeContigThresh", largeContigThresh);
        String statusMsg = "The value of largeContigThresh has been changed from "
                + oldVal + " to " + largeContigThresh;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "large contig threshold updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getLargeContigThresh() {
        return largeContigThresh;
    }

    /**
     * 1 and above pass. The default of 500 is valid.
     */
    @Override
    public boolean isValidLargeContigThresh(int pVal) {
        // TODO: Set valid range here.
        return pVal >= 1;
    }

    @Override
    public String getLargeContigThreshErrMsg() {
        // TODO: Set error message string here.
        return "The value of largeContigThresh must be 1 or greater.";
    }

    /**
     * Follows the notifying pattern under "allContigThresh".
     */
    @Override
    public void setAllContigThresh(int newVal) {
        int oldVal = allContigThresh;
        this.allContigThresh = newVal;
        context.updateConfigItem("allContigThresh", allContigThresh);
        String statusMsg = "The value of allContigThresh has been changed from "
                + oldVal + " to " + allContigThresh;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "all contig threshold updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public int getAllContigThresh() {
        return allContigThresh;
    }

    @Override
    public boolean isValidAllContigThresh(int pVal) {
        // TODO: Set valid range here.
        return true;
    }

    @Override
    public String getAllContigThreshErrMsg() {
        // TODO: Set error message string here.
        return "The value of allContigThresh must be greater than 0.";
    }

    /**
     * Forwards under "showSingleReadVariations" and posts a status event. updateParamsFromContext
     * drives it from context.isSingleReadVariants.
     */
    @Override
    public void setShowSingleReadVariations(boolean newVal) {
        boolean oldVal = showSingleReadVariations;
        this.showSingleReadVariations = newVal;
        context.updateConfigItem("showSingleReadVariations", showSingleReadVariations);
        String statusMsg = "The value of showSingleReadVariations has been changed "
                + "from " + oldVal + " to " + showSingleReadVariations;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "show single read variations updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public boolean isSingleReadVariations() {
        return showSingleReadVariations;
    }

    /**
     * Returns true only outside 6 to 16: for example, 5 and 17 pass, while 6, 10 and 16 fail.
     */
    public boolean isValidX(int pVal) {
        return pVal < 6 || pVal > 16;
    }

    public String getXErrMsg() {
        return "The value of x must be x.";
    }

    @Override
    public int getTruePairDistanceThresh() {
        return truePairDistanceThresh;
    }

    /**
     * Follows the notifying pattern under "truePairDistanceThresh". updateParamsFromContext does
     * not call it.
     */
    @Override
    public void setTruePairDistanceThresh(int newVal) {
        int oldVal = truePairDistanceThresh;
        this.truePairDistanceThresh = newVal;
        context.updateConfigItem("truePairDistanceThresh", truePairDistanceThresh);
        String statusMsg = "The value of truePairDistanceThresh has been changed from "
                + oldVal + " to " + truePairDistanceThresh;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "true pair distance threshold updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    @Override
    public boolean isValidTruePairDistanceThresh(int pVal) {
        // TODO: Set valid range here.
        return pVal >= 1;
    }

    @Override
    public String getTruePairDistanceThreshErrMsg() {
        // TODO: Set error message string here.
        return "The value of truePairDistanceThresh must be 1 or greater.";
    }

    @Override
    public PairwiseAlignMode getOutputPairAlignMode() {
        return outputPairAlignMode;
    }

    /**
     * Forwards under the key "pairAlignMode", which differs from the field name
     * outputPairAlignMode.
     */
    @Override
    public void setOutputPairAlignMode(PairwiseAlignMode mode) {
        PairwiseAlignMode oldVal = outputPairAlignMode;
        this.outputPairAlignMode = mode;
        context.updateConfigItem("pairAlignMode", outputPairAlignMode);
        String statusMsg = "The value of outputPairAlignMode has been changed from "
                + oldVal + " to " + outputPairAlignMode;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "output pair align mode updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public String getTrimmingDatabaseFile() {
        return trimmingDatabaseFile;
    }

    /**
     * Forwarded under "VectorDatabase", while the message calls it the vector database file.
     */
    public void setTrimmingDatabaseFile(String newVal) {
        String oldVal = trimmingDatabaseFile;
        this.trimmingDatabaseFile = newVal;
        context.updateConfigItem("VectorDatabase", trimmingDatabaseFile);
        String statusMsg = "The value of vector database file has been changed from "
                + oldVal + " to " + trimmingDatabaseFile;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "trimming database file updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public String getScreeningDatabaseFile() {
        return screeningDatabaseFile;
    }

    /**
     * Forwarded under "screeningDatabase".
     */
    public void setScreeningDatabaseFile(String newVal) {
        String oldVal = screeningDatabaseFile;
        this.screeningDatabaseFile = newVal;
        context.updateConfigItem("screeningDatabase",
                screeningDatabaseFile);
        String statusMsg = "The value of screening database file has been changed from "
                + oldVal + " to " + screeningDatabaseFile;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "screening database file updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public boolean isValidTargetedRegionsDatabaseFile(String pVal) {
        // TODO: Set valid range here.
        return true;
    }

    public String getTargetedRegionsDatabaseFile() {
        return targetedRegionsDatabaseFile;
    }

    /**
     * Forwarded under "targetedRegionFile".
     */
    public void setTargetedRegionsDatabaseFile(String newVal) {
        String oldVal = targetedRegionsDatabaseFile;
        this.targetedRegionsDatabaseFile = newVal;
        context.updateConfigItem("targetedRegionFile",
                targetedRegionsDatabaseFile);
        String statusMsg = "The value of targeted regions"
                + "DatabaseFile database file has been changed from " + oldVal
                + " to " + targetedRegionsDatabaseFile;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "targeted regions database file updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public String getGenomeAnnotationsDatabaseFile() {
        return genomeAnnotationsDatabaseFile;
    }

    /**
     * Forwarded under "annotationFile".
     */
    public void setGenomeAnnotationsDatabaseFile(String newVal) {
        String oldVal = genomeAnnotationsDatabaseFile;
        this.genomeAnnotationsDatabaseFile = newVal;
        context.updateConfigItem("annotationFile", genomeAnnotationsDatabaseFile);
        String statusMsg = "The value of genome annotations database file has been "
                + "changed from " + oldVal + " to " + genomeAnnotationsDatabaseFile;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "annotations file database file updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public String getKnownSNPdatabaseFile() {
        return knownSNPdatabaseFile;
    }

    /**
     * Forwarded under "knownSNPFile". Like the other database setters, it stores any String,
     * including empty or null.
     */
    public void setKnownSNPdatabaseFile(String newVal) {
        String oldVal = knownSNPdatabaseFile;
        this.knownSNPdatabaseFile = newVal;
        context.updateConfigItem("knownSNPFile", knownSNPdatabaseFile);
        String statusMsg = "The value of known SNP database file has been changed "
                + "from " + oldVal + " to " + knownSNPdatabaseFile;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "known SNP database file updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    /**
     * An exact match against five spellings: "None", "Tab", "Text", "TAB" and "TEXT". So "TEXT"
     * and "Text" both pass, but "none" and "NONE" fail. A null argument throws
     * NullPointerException.
     */
    @Override
    public boolean isValidOutputPairAlignMode(String pVal) {
        return pVal.equals("None") || pVal.equals("Tab")
                || pVal.equals("Text") || pVal.equals("TAB") || pVal.equals("TEXT");
    }

    @Override
    public String getOutputPairAlignModeErrMsg() {
        // TODO: Set error message string here.
        return "The value of outputPairAlignMode must be None, Tab, Text, TAB, or TEXT.";
    }

    public boolean isProduction() {
        return productionFlag;
    }

    /**
     * These run flags only assign their fields, with no context update and no event.
     */
    public void setProductionMode(boolean val) {
        this.productionFlag = val;
    }

    public boolean isResetSequences() {
        return resetSequences;
    }

    public void setResetSequences(boolean val) {
        this.resetSequences = val;
    }

    public boolean isNoOutput() {
        return noOutput;
    }

    /**
     * isNoOutput and getNoOutput both read this one field.
     */
    public void setNoOutput(boolean val) {
        this.noOutput = val;
    }

    public boolean getNoOutput() {
        return noOutput;
    }

    public boolean isNimblegenMappingMode() {
        return nimblegenMappingMode;
    }

    /**
     * The silent counterpart of setShowNimblegenSequenceCapture. It changes the field that
     * isNimblegenSequenceCapture also returns, but the context is not updated.
     */
    public void setIsNimblegenMappingMode(boolean val) {
        this.nimblegenMappingMode = val;
    }

    public boolean isAutoTrimming() {
        return autoTrimming;
    }

    /**
     * The silent counterpart of setAutomaticTrimming. It changes the field read by both
     * isAutoTrimming and isAutomaticTrimming.
     */
    public void setIsAutoTrimming(boolean val) {
        this.autoTrimming = val;
    }

    /**
     * The silent counterpart of setLargeGenome. isLargeGenome reflects the change, but the context
     * does not.
     */
    public void setIsLargeGenome(boolean val) {
        this.largeGenome = val;
    }

    public boolean isUseMID_MultiplexFiltering() {
        return useMID_MultiplexFiltering;
    }

    /**
     * isUseMID_MultiplexFiltering and getIsUseMID_MultiplexFiltering both read the field set here.
     */
    public void setIsUseMID_MultiplexFiltering(boolean val) {
        this.useMID_MultiplexFiltering = val;
    }

    public boolean getIsUseMID_MultiplexFiltering() {
        return useMID_MultiplexFiltering;
    }

    public boolean isCdnaAnalysis() {
        return cdnaAnalysis;
    }

    /**
     * Only assigns the field, even when called from updateParamsFromContext, so the context's
     * value is not written back.
     */
    public void setCdnaAnalysis(boolean newVal) {
        this.cdnaAnalysis = newVal;
    }

    public void setQuickOutput(boolean newVal) {
        this.quickOutput = newVal;
    }

    public boolean isQuickOutput() {
        return quickOutput;
    }

    public void setOutputScaffolds(boolean newVal) {
        this.outputScaffolds = newVal;
    }

    public boolean isOutputScaffolds() {
        return outputScaffolds;
    }

    /**
     * The BAM mode starts at BamMode.Auto and changes only through this plain setter.
     */
    public void setBamMode(BamMode newVal) {
        this.bamMode = newVal;
    }

    public BamMode getBamMode() {
        return bamMode;
    }

    public void setBamSub(boolean newVal) {
        this.bamSub = newVal;
    }

    public boolean isBamSub() {
        return bamSub;
    }

    public void setFullDiffs(boolean newVal) {
        this.fullDiffs = newVal;
    }

    public boolean isFullDiffs() {
        return fullDiffs;
    }

    public void setUseDuplicateReads(boolean newVal) {
        this.useDuplicateReads = newVal;
    }

    public boolean isUseDuplicateReads() {
        return useDuplicateReads;
    }

    public void setOutputTrimmedReads(boolean newVal) {
        this.outputTrimmedReads = newVal;
    }

    public boolean isOutputTrimmedReads() {
        return outputTrimmedReads;
    }

    public boolean isUseReadTips() {
        return useReadTips;
    }

    /**
     * Like the other setters near the end, this only assigns the field, leaving the context and
     * listeners unaware of the change.
     */
    public void setUseReadTips(boolean useReadTips) {
        this.useReadTips = useReadTips;
    }
}
