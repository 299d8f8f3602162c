/*
 * Keeps the settings and file lists of one mapping or assembly project, loading them from the
 * project XML file and writing changes back to it. setProject derives the output, sff, progress
 * and lock paths from the project location and type, takes the lock, and has the inner
 * Deserializer parse the file into the document field and copy each recognized element into a
 * field. Setters change a field, rewrite the matching element in that same document and serialize
 * the whole tree to disk, and many then fire a status event on the EventHub. Because those writes
 * go through the document field, the file must have been parsed before any XML-writing setter is
 * called.
 */
package com.melsato.assembly.service;

import com.melsato.ChangeModel;
import com.melsato.Closure;
import com.melsato.FileUtilsImpl;
import com.melsato.Predicate;
import com.melsato.assembly.model.AceMode2;
import com.melsato.assembly.model.AceReadMode;
import com.melsato.assembly.model.ProjectProperty;
import com.melsato.assembly.model.ProjectRefType;
import com.melsato.assembly.service.event.ProjectEventProperty;
import com.melsato.assembly.service.event.ProjectStatusEvent;
import com.melsato.assembly.service.stateMachine.ProjectState;
import com.melsato.assembly.service.status.RunProgress;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.observer.EventHub;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the files and settings that describe the context in which a project can run.
 */
public class Context extends ChangeModel<ProjectProperty> {

    private final Log log = LogFactory.getLog(getClass());

    /**
     * Element names of the count child inside the read and reference file sections;
     * deserializeFiles sends either one to the counter of whichever section it appears in.
     */
    public static final String SET_READ_COUNT = "SetReadCount";
    public static final String SET_REF_COUNT = "SetRefCount";
    /**
     * Subdirectories of the project location that hold mapper and assembler outputs;
     * determineProjectDirectory and setProject append them to the location path.
     */
    public static final String MAP_SUB_DIR = "mapping";
    public static final String ASS_SUB_DIR = "assembly";

    /**
     * Starting thread counts that defaults() picks by project type; a NumCPU element in the
     * project file replaces them.
     */
    private static final int DEFAULT_NUM_CPU_ASS = 1;
    private static final int DEFAULT_NUM_CPU_MAP = 0;
    private static final String SFF_SUB_DIRECTORY = "sff";
    /**
     * Base names that setProject resolves under outputDir to give the project lock, run lock and
     * progress file paths.
     */
    private static final String LOCK_BASE_NAME = ".ProjectLock";
    private static final String RUN_LOCK_BASE_NAME = ".RunLock";
    private static final String PROGRESS_BASE_NAME = "454NewblerProgress.txt";
    /**
     * Marker file that must sit directly in the project location for determineProjectDirectory to
     * accept either project type.
     */
    private static final String SUITE_XML_BASE_NAME = "454Project.xml";
    /**
     * Project file name inside the assembly or mapping subdirectory; setProject picks one of them
     * by type, and determineProjectDirectory checks that it exists.
     */
    public static final String ASM_PROJECT_XML_BASE_NAME = "454AssemblyProject.xml";
    public static final String MAP_PROJECT_XML_BASE_NAME = "454MappingProject.xml";
    public static final String MID_CONFIG_FILENAME = "MIDConfig.parse";
    /**
     * Value that defaults() gives incrementalAnalysis; unlike most settings, it is never read from
     * the project file.
     */
    private static final boolean DEFAULT_INCREMENTAL_ANALYSIS = true;
    /**
     * Receives the status events fired by the event-firing setters; set once in the constructor.
     */
    private final EventHub eventHub;
    private ProjectType projectType;
    private File projectLocation;              // parent of the sff and the mapping or assembly directories
    private String outputDir;                  // location for write output for assembly or mapping subdirectories
    private String sffDir;
    private String vectorDatabase;
    private String screeningDatabase;
    private String haplotype;
    private String targetedRegionFile;
    private String annotationFile;
    private String knownSNPFile;
    /**
     * Paths built by setProject from outputDir; they stay null until setProject gets past its
     * project file checks.
     */
    private String progressFilename;
    private String lockFilename;
    private String runLockFilename;
    /**
     * The file that parse() reads and serialize() overwrites; setProject sets it before the
     * existence and length checks.
     */
    private File projectXMLFile;
    private int overlapSeedStep;
    private int overlapSeedLength;
    private int overlapMinSeedCount;
    private int overlapSeedHitLimit;
    private int overlapHitPositionLimit;
    private int overlapMatchIdentScore;
    private int overlapMatchDiffScore;
    private int overlapMatchUniqueThresh;
    private int overlapSearchStep;
    private String overlapMinMatchLength;
    private int overlapMinMatchIdentity;
    private int assemblerBatchSize;
    private int largeContigThresh;
    private boolean largeGenome;
    private boolean nimblegenMappingMode;
    private boolean backwardCompatibleContigging;
    private boolean autoTrimming;
    private int expectedDepth;
    private int allContigThresh;
    private int mapMinContigDepth;
    private AceMode2 aceMode;
    private AceReadMode aceReadMode;
    private PairAlignMode pairAlignMode;
    private boolean showSingleReadVariations;
    private int truePairDistanceThresh;
    private boolean noOutput;

    /**
     * Element names the Deserializer matches against the children of the root and of
     * ProjectInformation; the matching is case-sensitive.
     */
    private static class Nodes {

        /**
         * Root element that deserialize and updateReadDataFromXML look up first; if it is absent,
         * they throw ServiceException.
         */
        public static final String FOUR_FIVE_FOUR_PROJECT = "MelsaToProject";
        public static final String PROJECT_INFORMATION = "ProjectInformation";
        /**
         * Parent element to which addElementToConfig appends a setting that is missing from the
         * file.
         */
        public static final String CONFIG = "Config";
        public static final String FILE_NODE = "File";
        public static final String REFERENCE_FILES = "ReferenceFiles";
        public static final String READ_FILES = "ReadFiles";


        /**
         * Child names of ProjectInformation that deserializeProjectInfo accepts without storing
         * anything; any other child is logged as unexpected.
         */
        class ProjectInformation {

            public static final String PROJECT_TYPE = "ProjectType";
            public static final String PROJECT_DIR = "ProjectDirectory";
            public static final String DATE_CREATED = "dateCreated";
            public static final String DATE_MODIFIED = "dateModified";
            public static final String SOFTWARE_VERSION = "SoftwareVersion";
        }
    }
    /**
     * Starts as Unknown, but defaults() replaces it with the ReferenceMode property default.
     */
    private ProjectRefType referenceMode = ProjectRefType.Unknown;
    private int numCPU;
    private boolean ripMode;
    private int minReadLength;
    private boolean heterozygoticAssemblyMode;
    private int isotigThreshold;
    private int isogroupThreshold;
    private int isotigContigCountThreshold;
    private int isotigContigLengthThreshold;
    private String excludeFilterFile;
    private String includeFilterFile;
    private String accnoRenamingFile;
    private AlignmentInfoMode alignInfoMode;
    private boolean useSerialIO;
    private int serialIOMemLimit; // in percent
    private boolean serialIOMinDisk;
    private boolean multiplexMode;
    private boolean incrementalAnalysis;
    /**
     * Static, so every Context shares one descriptor. getProjectLock returns early once it is set,
     * and defaults() clears it, which every constructor call and setProject do.
     */
    private static FileDescriptor lockFD;
    private int setRefCount;
    /**
     * Filled by deserializeRefFiles in document order and replaced with a new empty list by
     * defaults(); the getter hands out this same list.
     */
    private List<File> refSeqFiles;
    private int setReadCount;
    /**
     * Cleared and refilled each time a ReadFiles section is read, whether by a full deserialize or
     * by updateReadDataFromXML.
     */
    private List<ReadDataFromService> readFiles;
    private boolean cdnaMode;
    private boolean quickOutput;
    private boolean fullDiffs;
    private boolean useDuplicateReads;
    private boolean outputTrimmedReads;
    private boolean useReadTips;
    private boolean outputScaffolds;
    private BamMode bamMode = BamMode.None;
    private boolean bamSub;
    private boolean useMIDMultiplexFiltering;
    /**
     * Initialized here and reset to the same values in defaults(); the project file never sets
     * them.
     */
    private int multiplexBatchSize = 1;
    private MultiplexReRunMode multiplexReRunMode = MultiplexReRunMode.Incremental;
    private boolean nucleotideFreqTable;
    /**
     * Boxed Integers. defaults() assigns the property defaults over these initial values, and the
     * setters unbox them when writing XML.
     */
    private Integer minSampleVariantFreqPct = 0;
    private Integer maxSampleVariantFreqPct = 100;
    private Integer scaffoldLengthThreshold = 0;
    private boolean isotigDepthSplit;
    /**
     * The DOM from the last deserialize or updateReadDataFromXML. getNode, addElementToConfig and
     * serialize all work on it, so each write-back rewrites the whole file from this tree.
     */
    private Document document;

    static {

        // JAXP factory lookup checks these system properties first. Once Context is loaded, every
        // TransformerFactory.newInstance and DocumentBuilderFactory.newInstance in the JVM creates
        // the named classes, including the ones in serialize and parse.
        System.setProperty("javax.xml.transform.TransformerFactory",
                "com.melsato.xml.TransformerFactoryImplWithGoodLogging");

        System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
                "com.melsato.xml.DocumentBuilderFactoryImplWithGoodLogging");
    }

    /**
     * Only sets the type and hub and applies defaults. No paths are set and no file is read, so
     * the XML-writing setters need setProject or updateFromProjectXML to have parsed the document
     * first.
     */
    public Context(ProjectType projectType, final EventHub eventHub) {
        this.projectType = projectType;
        this.eventHub = eventHub;
        defaults();
    }

    // Establishes defaults only; deserializing the project xml file determines the actual state.
    private void defaults() {

        // Resets the static lock descriptor, so a new Context or a new setProject forgets any
        // descriptor held before.
        lockFD = null;
        overlapSeedStep = ProjectProperty.OverlapSeedStep.getDefaultAsInt();
        overlapSeedLength = ProjectProperty.OverlapSeedLength.getDefaultAsInt();
        overlapMinSeedCount = ProjectProperty.OverlapMinSeedCount.getDefaultAsInt();
        overlapSeedHitLimit = ProjectProperty.OverlapSeedHitLimit.getDefaultAsInt();
        overlapHitPositionLimit = ProjectProperty.OverlapHitPositionLimit.getDefaultAsInt();
        overlapMatchIdentScore = ProjectProperty.OverlapMatchIdentScore.getDefaultAsInt();
        overlapMatchDiffScore = ProjectProperty.OverlapMatchDiffScore.getDefaultAsInt();
        overlapMatchUniqueThresh = ProjectProperty.OverlapMatchUniqueThresh.getDefaultAsInt();
        overlapSearchStep = ProjectProperty.OverlapSearchStep.getDefaultAsInt();
        overlapMinMatchLength = ProjectProperty.OverlapMinMatchLength.getDefaultAsString();
        overlapMinMatchIdentity = ProjectProperty.OverlapMinMatchIdentity.getDefaultAsInt();
        assemblerBatchSize = ProjectProperty.AssemblerBatchSize.getDefaultAsInt();
        largeContigThresh = ProjectProperty.LargeContigThresh.getDefaultAsInt();
        expectedDepth = ProjectProperty.ExpectedDepth.getDefaultAsInt();
        allContigThresh = ProjectProperty.AllContigThresh.getDefaultAsInt();
        mapMinContigDepth = ProjectProperty.MapMinContigDepth.getDefaultAsInt();
        aceMode = (AceMode2) ProjectProperty.AceMode.getDefault();
        aceReadMode = (AceReadMode) ProjectProperty.AceReadMode.getDefault();

        // The pair alignment default depends on the project type; with any other type, null
        // included, pairAlignMode keeps its current value, which is null on a new object.
        if (isMapper()) {
            pairAlignMode = PairAlignMode.Text;
        } else if (isAssembler()) {
            pairAlignMode = PairAlignMode.None;
        }

        showSingleReadVariations = ProjectProperty.ShowSingleReadVariations.getDefaultAsBoolean();
        largeGenome = ProjectProperty.LargeGenome.getDefaultAsBoolean();
        nimblegenMappingMode = ProjectProperty.NimblegenMappingMode.getDefaultAsBoolean();
        backwardCompatibleContigging = ProjectProperty.BackwardCompatibleContigging.getDefaultAsBoolean();
        autoTrimming = ProjectProperty.AutoTrimming.getDefaultAsBoolean();
        truePairDistanceThresh = ProjectProperty.TruePairDistanceThresh.getDefaultAsInt();
        vectorDatabase = ProjectProperty.VectorDatabase.getDefaultAsString();
        screeningDatabase = ProjectProperty.ScreeningDatabase.getDefaultAsString();
        haplotype = ProjectProperty.HaplotypeFile.getDefaultAsString();
        targetedRegionFile = ProjectProperty.TargetedRegionFile.getDefaultAsString();
        annotationFile = ProjectProperty.AnnotationFile.getDefaultAsString();
        knownSNPFile = ProjectProperty.KnownSNPFile.getDefaultAsString();
        setRefCount = ProjectProperty.SetRefCount.getDefaultAsInt();
        setReadCount = ProjectProperty.SetReadCount.getDefaultAsInt();
        excludeFilterFile = ProjectProperty.FilterExcludeFile.getDefaultAsString();
        includeFilterFile = ProjectProperty.FilterIncludeFile.getDefaultAsString();
        accnoRenamingFile = ProjectProperty.AccessionRenameFile.getDefaultAsString();
        alignInfoMode = (AlignmentInfoMode) ProjectProperty.AlignInfoMode.getDefault();
        heterozygoticAssemblyMode = ProjectProperty.HeterozygoteMode.getDefaultAsBoolean();
        isotigThreshold = ProjectProperty.IsotigThresh.getDefaultAsInt();
        isogroupThreshold = ProjectProperty.IsogroupThresh.getDefaultAsInt();
        isotigContigCountThreshold = ProjectProperty.IsotigContigCountThresh.getDefaultAsInt();
        isotigContigLengthThreshold = ProjectProperty.IsotigContigLengthThresh.getDefaultAsInt();
        minReadLength = ProjectProperty.MinimumReadLength.getDefaultAsInt();

        // Assembler projects start with 1 CPU and mappers with 0; any other type leaves numCPU
        // unchanged.
        if (isAssembler()) {
            numCPU = DEFAULT_NUM_CPU_ASS;
        } else if (isMapper()) {
            numCPU = DEFAULT_NUM_CPU_MAP;
        }

        ripMode = ProjectProperty.RipMode.getDefaultAsBoolean();
        cdnaMode = ProjectProperty.CDNAMode.getDefaultAsBoolean();
        referenceMode = (ProjectRefType) ProjectProperty.ReferenceMode.getDefault();
        useSerialIO = ProjectProperty.UseSerialIO.getDefaultAsBoolean();
        serialIOMinDisk = ProjectProperty.SerialIOMinimizeDisk.getDefaultAsBoolean();
        serialIOMemLimit = ProjectProperty.SerialIOMemLimit.getDefaultAsInt();
        // Cast to Boolean and unboxed, so the MultiplexMode default must be a non-null Boolean.
        multiplexMode = (Boolean) ProjectProperty.MultiplexMode.getDefault();
        incrementalAnalysis = DEFAULT_INCREMENTAL_ANALYSIS;
        quickOutput = false;
        noOutput = false;

        // Fresh lists replace the old ones, so lists obtained earlier from the getters no longer
        // reflect this object.
        refSeqFiles = new ArrayList<File>();
        readFiles = new ArrayList<ReadDataFromService>();
        useMIDMultiplexFiltering = false;

        multiplexBatchSize = 1;
        multiplexReRunMode = MultiplexReRunMode.Incremental;

        nucleotideFreqTable = ProjectProperty.NucleotideFreqTable.getDefaultAsBoolean();
        minSampleVariantFreqPct = ProjectProperty.MinSampleVariantFreqPct.getDefaultAsInt();
        maxSampleVariantFreqPct = ProjectProperty.MaxSampleVariantFreqPct.getDefaultAsInt();
        scaffoldLengthThreshold = ProjectProperty.ScaffoldLengthThreshold.getDefaultAsInt();
        isotigDepthSplit = ProjectProperty.IsotigDepthSplit.getDefaultAsBoolean();
    }

    /**
     * True only when determineProjectDirectory settles on projType. For example, if both types'
     * files exist and projType is Mapper, the preferred-type rule returns Mapper and this is true.
     */
    public static boolean isProjectDirectory(File projectLocation, ProjectType projType) {
        return projType == determineProjectDirectory(projectLocation, projType);
    }

    /**
     * Finds which project types have all their marker files, then picks one: the preferred type if
     * it qualifies, otherwise the single qualifying type, otherwise null. Example: with the marker
     * file, the mapping directory and its project file present but no assembly directory,
     * foundTypes is [Mapper]. A preferred Assembler is not in that list, so the size-one rule
     * returns Mapper. With both types present and no preferred type, the result is null.
     */
    public static ProjectType determineProjectDirectory(File projectLocation, ProjectType preferredProjectType) {

        Map<ProjectType, File[]> typeTestFiles = new EnumMap<ProjectType, File[]>(ProjectType.class);
        File generalMarkerFile = new File(projectLocation, SUITE_XML_BASE_NAME);

        // Files that must all exist for a directory to count as a project of each type
        typeTestFiles.put(ProjectType.Mapper, new File[]{generalMarkerFile,
                    new File(projectLocation, MAP_SUB_DIR), new File(new File(projectLocation, MAP_SUB_DIR), MAP_PROJECT_XML_BASE_NAME)});
        typeTestFiles.put(ProjectType.Assembler, new File[]{generalMarkerFile,
                    new File(projectLocation, ASS_SUB_DIR), new File(new File(projectLocation, ASS_SUB_DIR), ASM_PROJECT_XML_BASE_NAME)});

        // EnumMap iterates in enum declaration order, so foundTypes follows that order.
        List<ProjectType> foundTypes = new ArrayList<ProjectType>(typeTestFiles.size());
        for (final Map.Entry<ProjectType, File[]> projectTypeEntry : typeTestFiles.entrySet()) {
            boolean typeVerified = true;
            for (File testFile : projectTypeEntry.getValue()) {
                // The first missing file rules the type out; only existence is tested, not whether
                // the entry is a file or a directory.
                if (!testFile.exists()) {
                    typeVerified = false;
                    break;
                }
            }

            if (typeVerified) {
                foundTypes.add(projectTypeEntry.getKey());
            }
        }

        // A null preferred type skips straight to the uniqueness rule.
        if (preferredProjectType != null && foundTypes.contains(preferredProjectType)) {
            return preferredProjectType;
        }

        if (foundTypes.size() == 1) {
            return foundTypes.get(0);
        }

        // Reached when no type qualifies, or when both do and there is no matching preference.
        return null;
    }

    /**
     * Sets the project location and type, and reads the project xml file if requested.
     */
    public boolean setProject(File projectLocation,
            ProjectType projectType,
            boolean readProjectXMLFile,
            boolean newblerOnlyMode) {

        // The type is set before defaults() because that method chooses the CPU count and the pair
        // alignment default from it.
        this.projectType = projectType;
        defaults();

        this.projectLocation = projectLocation;

        // Only Mapper and Assembler give a subdirectory; the assert checks this only when
        // assertions are enabled.
        String subDirectory = null;
        if (isMapper()) {
            subDirectory = Context.MAP_SUB_DIR;
        } else if (isAssembler()) {
            subDirectory = Context.ASS_SUB_DIR;
        }
        assert subDirectory != null;

        defaults();

        // Example with a '/' separator: location /data/p for a mapper gives /data/p/mapping. In
        // newblerOnlyMode the subdirectory is left off and outputs go to /data/p itself.
        outputDir = projectLocation.getPath();
        if (!newblerOnlyMode) {
            outputDir += File.separator;
            outputDir += subDirectory;
        }

        // sffDir always sits directly under the project location, whatever newblerOnlyMode is; for
        // example /data/p/sff.
        sffDir = nameWithExtension(projectLocation.getPath(), Context.SFF_SUB_DIRECTORY);

        // The project file lives in outputDir; for a mapper at /data/p that is /data/p/mapping/
        // followed by MAP_PROJECT_XML_BASE_NAME.
        String projectXMLFilename = nameWithExtension(outputDir, isMapper() ? Context.MAP_PROJECT_XML_BASE_NAME : Context.ASM_PROJECT_XML_BASE_NAME);
        projectXMLFile = new File(projectXMLFilename);
        log.info("Project XML file:" + projectXMLFile.getAbsolutePath());


        // A missing or empty project file stops setup before the progress and lock paths are set,
        // so those keep their previous values and the lock is not taken.
        if (!projectXMLFile.exists()) {
            log.error("Project XML file does not exist:" + projectXMLFile.getAbsolutePath());
            return false;
        }  else  if (projectXMLFile.length() == 0L)
            {
                log.error("Project XML file length zero:" + projectXMLFile.getAbsolutePath());
                return false;
            }

        progressFilename = nameWithExtension(outputDir, PROGRESS_BASE_NAME);
        lockFilename = nameWithExtension(outputDir, LOCK_BASE_NAME);
        runLockFilename = nameWithExtension(outputDir, RUN_LOCK_BASE_NAME);

        // With readProjectXMLFile false, the paths are set, the document stays unparsed and the
        // result is true. Otherwise the lock must be obtained before the file is read, and a
        // ServiceException from parsing makes the result false.
        boolean status = true;
        if (readProjectXMLFile) {
            status = getProjectLock();
            if (status) {
                try {
                    // Only ServiceException is handled here; unchecked exceptions from value
                    // parsing pass through to the caller.
                    new Deserializer().deserialize();
                } catch (ServiceException e) {
                    log.error(e.getMessage(), e);
                    log.error("project xml file:" + projectXMLFile);
                    status = false;
                }
            }
        }

        return status;
    }

    /**
     * Determines whether the project is processing, ready to run or idle.
     */
    public ProjectState determineProjectState() {
        // A running project is processing whatever its files are. Otherwise, multiplex mode makes
        // an assembler ready outright and a mapper ready once it has references. Outside multiplex
        // mode, the test groups as assemblerWithReads OR (mapperWithReferences AND hasSFFFiles),
        // because && binds tighter than ||. So an assembler needs reads, and a mapper needs both
        // references and reads. Example: a non-multiplex mapper with two reference files and no
        // read files stays idle.
        ProjectState ps;
        if (isRunning()) {
            ps = ProjectState.PROCESSING_STATE;
        } else { // not running:
            ps = ProjectState.IDLE_STATE;
            if (isMultiplexMode()) {
                // in multiplex mode an assembler is always ready, but a mapper needs a reference
                if (isAssembler() || isMapperWithReferences()) {
                    ps = ProjectState.READY_STATE;
                }
            } else if (isAssemblerWithReads() || isMapperWithReferences() && hasSFFFiles()) {
                ps = ProjectState.READY_STATE;
            }
        }
        return ps;
    }

    private boolean isAssemblerWithReads() {
        return (isAssembler() && hasSFFFiles());
    }

    private boolean isMapperWithReferences() {
        return isMapper() && hasReferenceFiles();
    }

    /**
     * Runnable means ready, so a project that is already processing is not runnable.
     */
    public boolean isRunnable() {
        return determineProjectState() == ProjectState.READY_STATE;
    }

    /**
     * Writes the document back to the project xml file.
     */
    private void serialize() throws ServiceException {
        // The FileOutputStream truncates the project file as soon as it opens, before the
        // transformer runs.
        log.info("Write project xml");
        OutputStream os = null;
        try {
            os = new FileOutputStream(projectXMLFile);
            // While the static block's property is in effect, this factory is the class named
            // there.
            TransformerFactory xformFactory = TransformerFactory.newInstance();
            Transformer idTransform = xformFactory.newTransformer();
            // standalone=no goes into the XML declaration, and INDENT asks the transformer to
            // indent nested elements.
            idTransform.setOutputProperty(OutputKeys.STANDALONE, "no");
            idTransform.setOutputProperty(OutputKeys.INDENT, "yes");

            // Indenting adds to the whitespace kept from the file read, so that whitespace goes
            // first; otherwise every write adds blank lines.
            removeBlankText(document);
            Source input = new DOMSource(document);

            Result output = new StreamResult(os);
            idTransform.transform(input, output);
        } catch (TransformerConfigurationException e) {
            throw new ServiceException("Cannot write project xml file.", e);
        } catch (TransformerException e) {
            throw new ServiceException("Cannot write project xml file.", e);
        } catch (FileNotFoundException e) {
            throw new ServiceException("Cannot write project xml file.", e);
        } finally {
            new FileUtilsImpl().close(new Closeable[]{os});
        }
    }

    /**
     * Walks the tree depth first, dropping each text node that trims to empty and recursing into
     * every other node. The next sibling is read before removal because a detached node no longer
     * has siblings to continue from. Example: in <Config>\n  <NumCPU>2</NumCPU>\n</Config> the two
     * whitespace-only text nodes are removed, while the text 2 stays because it is not blank.
     */
    private static void removeBlankText(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty()) {
                node.removeChild(child);
            } else {
                removeBlankText(child);
            }
            child = next;
        }
    }

    // Re-reads only the read file entries of the project xml file.
    public void updateReadDataFromXML() throws ServiceException {
        // The document field is also replaced by a fresh parse, while the config fields are left
        // as they are.
        new Deserializer().updateReadDataFromXML();
    }

    /**
     * Creates the lock file under outputDir when it is absent, then opens it only to obtain a
     * FileDescriptor, which it stores in the static lockFD. flockVal is fixed at 0, so once the
     * descriptor is obtained the method returns true. Failing to create or open the file returns
     * false with lockFD unchanged. lockFilename must already have been set by setProject, because
     * new File with a null name throws.
     */
    public boolean getProjectLock() {
        if (lockFD != null) {
            return true;
        }
        File lockFile = new File(lockFilename);
        if (!lockFile.exists()) {
            try {
                // Only an IOException counts as a failure here; the boolean result of
                // createNewFile is not consulted.
                lockFile.createNewFile();
            } catch (IOException ioException) {
                log.error("Unable to create project lock file:" + lockFilename, ioException);
                return false;
            }
        }
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(lockFile);
            lockFD = stream.getFD();
        } catch (IOException ioException) {
            log.error("Unable to get file descriptor for project lock file: " + lockFilename, ioException);
            return false;
        } finally {
            // The stream is closed in finally, after its descriptor has been stored.
            new FileUtilsImpl().close(new Closeable[]{stream});
        }
        int flockVal = 0;
        if (flockVal != 0) {

            new FileUtilsImpl().close(new Closeable[]{stream});

            lockFD = null;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Package-private. The answer comes from RunProgress, given the progress path, which is null
     * until setProject has reached its path setup.
     */
    boolean isRunning() {
        return RunProgress.checkIfRunning(progressFilename);
    }

    public File getProjectLocation() {
        return projectLocation;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String dir) {
        outputDir = dir;
    }

    /**
     * Returns the live list, so callers' changes show up in hasReferenceFiles and
     * determineProjectState.
     */
    public List<File> getReferenceFilenames() {
        return refSeqFiles;
    }

    public boolean hasReferenceFiles() {
        return !refSeqFiles.isEmpty();
    }

    /**
     * Counts any read data entry, whatever its readFileType.
     */
    public boolean hasSFFFiles() {
        return !readFiles.isEmpty();
    }

    public List<ReadDataFromService> getReadData() {
        return readFiles;
    }

    /**
     * Builds a new list holding each entry's path in readFiles order; later changes to this list
     * don't touch readFiles.
     */
    public List<File> getReadDataFilenames() {
        List<File> readDataFiles = new ArrayList<File>(readFiles.size());
        for (ReadDataFromService readFile : readFiles) {
            readDataFiles.add(readFile.getPath());
        }
        return readDataFiles;
    }

    public String getProgressFilename() {
        return progressFilename;
    }

    public String getLockFilename() {
        return lockFilename;
    }

    public String getRunLockFilename() {
        return runLockFilename;
    }

    public ProjectType getProjectType() {
        return projectType;
    }

    public boolean isMapper() {
        return projectType == ProjectType.Mapper;
    }

    public boolean isAssembler() {
        return projectType == ProjectType.Assembler;
    }

    public int getSetRefCount() {
        return setRefCount;
    }

    public int getSetReadCount() {
        return setReadCount;
    }

    /**
     * Writes a config value to the project xml file, adding the element if it is missing.
     */
    public void updateConfigItem(String param, int intVal) {
        // getNode finds the first element with this name anywhere in the document, or appends a
        // new one to Config. Write failures are logged, not thrown, so the caller can't tell
        // whether the file was written.
        Node node = getNode(param, intVal);
        node.setTextContent(String.valueOf(intVal));
        try {
            serialize();
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    public void updateConfigItem(String param, boolean booleanVal) {
        // Same flow as the int overload; the element text is String.valueOf, which is true or
        // false.
        Node node = getNode(param, booleanVal);
        node.setTextContent(String.valueOf(booleanVal));
        try {
            serialize();
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    public void updateConfigItem(String param, String stringVal) {
        // The string is stored as the element's text exactly as given.
        Node node = getNode(param, stringVal);
        node.setTextContent(stringVal);
        try {
            serialize();
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * getElementsByTagName searches the whole document, so a same-named element outside Config
     * would be the one changed. When none exists, the miss is logged and a new element is created
     * under Config; value is used only for that log line.
     */
    private Node getNode(String param, Object value) {
        NodeList configNodeList = document.getElementsByTagName(param);
        Node node = configNodeList.item(0);
        if (node == null) {
            log.error("Could not find node: " + param + " : " + value.toString());
            node = addElementToConfig(param);
        }
        return node;
    }

    /**
     * Appends to the first Config element in document order, after its existing children, so
     * serialize writes the new setting last. The document must contain a Config element.
     */
    private Node addElementToConfig(String param) {
        Element element = document.createElement(param);

        NodeList nl = document.getElementsByTagName(Nodes.CONFIG);
        nl.item(0).appendChild(element);

        return element;

    }

    /**
     * Unlike the int, boolean and String overloads, the enum overloads don't create a missing
     * element: the ServiceException from the lookup is logged and nothing is written.
     */
    public void updateConfigItem(String param, PairAlignMode pamVal) {
        try {
            updateConfigModeItem(param, pamVal);
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    public void updateConfigItem(String param, AceMode2 aceVal) {
        try {
            updateConfigModeItem(param, aceVal);
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    public void updateConfigItem(String param, AceReadMode aceVal) {
        try {
            updateConfigModeItem(param, aceVal);
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Writes mode.toString() as the text; the matching deserialize branch reads such text back
     * with the enum's valueOfIgnoreCase.
     */
    private void updateConfigModeItem(String param, Enum mode) throws ServiceException {
        Node node = getElementValueByTagName(param);
        node.setTextContent(mode.toString());
        serialize();
    }

    /**
     * A missing element throws ServiceException out of this method, because the lookup sits
     * outside the try; only a failed write is logged here. The text written is getText(), not the
     * enum name.
     */
    public void updateConfigItem(String param, ProjectRefType projectRefType) throws ServiceException {
        // Update XML file
        Node node = getElementValueByTagName(param);
        String val = projectRefType.getText();
        node.setTextContent(val);
        try {
            serialize();
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Both the lookup and the write are inside the try, so a missing element or a failed write is
     * only logged. The value written is mode.getText().
     */
    public void updateConfigItem(String param, AlignmentInfoMode mode) {
        String val = mode.getText();
        try {
            Node node = getElementValueByTagName(param);
            node.setTextContent(val);
            serialize();
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    public int getOverlapSeedStep() {
        return overlapSeedStep;
    }

    /**
     * Pattern shared by the event-firing setters: store the new value, write it to the project
     * file, then fire a ProjectCommandStatus change whose new value is a status event naming the
     * old and new values. The event fires even when the write failed, because updateConfigItem
     * only logs that failure. Example: changing the step from 4 to 6 sends a message ending "from
     * 4 to 6".
     */
    public void setOverlapSeedStep(int newVal) {
        int oldVal = overlapSeedStep;
        overlapSeedStep = newVal;
        updateConfigItem(ProjectProperty.OverlapSeedStep.getKey(), overlapSeedStep);
        String statusMsg = "The value of overlapSeedStep has been changed from " + oldVal + " to " + overlapSeedStep;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap seed step updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getOverlapSeedLength() {
        return overlapSeedLength;
    }

    /**
     * The range that deserialize enforces (6 to 16) is not checked here; any int is written, and
     * reading it back only logs when it falls outside that range.
     */
    public void setOverlapSeedLength(int newVal) {
        int oldVal = overlapSeedLength;
        overlapSeedLength = newVal;
        updateConfigItem(ProjectProperty.OverlapSeedLength.getKey(), overlapSeedLength);
        String statusMsg = "The value of overlapSeedLength has been changed from " + oldVal + " to " + overlapSeedLength;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap seed length updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getOverlapMinSeedCount() {
        return overlapMinSeedCount;
    }

    /**
     * Any int is written; when the value is read back, anything below 1 is logged but kept.
     */
    public void setOverlapMinSeedCount(int newVal) {
        int oldVal = overlapMinSeedCount;
        overlapMinSeedCount = newVal;
        updateConfigItem(ProjectProperty.OverlapMinSeedCount.getKey(), overlapMinSeedCount);
        String statusMsg = "The value of overlapMinSeedCount has been changed from " + oldVal + " to " + overlapMinSeedCount;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap seed count updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getOverlapSeedHitLimit() {
        return overlapSeedHitLimit;
    }

    /**
     * Reading back logs an error when the value is below 1 but keeps it.
     */
    public void setOverlapSeedHitLimit(int newVal) {
        int oldVal = overlapSeedHitLimit;
        overlapSeedHitLimit = newVal;
        updateConfigItem(ProjectProperty.OverlapSeedHitLimit.getKey(), overlapSeedHitLimit);
        String statusMsg = "The value of overlapSeedHitLimit has been changed from " + oldVal + " to " + overlapSeedHitLimit;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap seed seed hit limit updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getOverlapHitPositionLimit() {
        return overlapHitPositionLimit;
    }

    public void setOverlapHitPositionLimit(int newVal) {
        int oldVal = overlapHitPositionLimit;
        overlapHitPositionLimit = newVal;
        updateConfigItem(ProjectProperty.OverlapHitPositionLimit.getKey(), overlapHitPositionLimit);
        String statusMsg = "The value of overlapHitPositionLimit has been changed from " + oldVal + " to " + overlapHitPositionLimit;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap hit position limit updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    /**
     * When read back from the file, this setting is parsed without trimming and without a range
     * check, unlike the other overlap settings.
     */
    public void setOverlapSearchStep(int newVal) {
        int oldVal = overlapSearchStep;
        overlapSearchStep = newVal;
        updateConfigItem(ProjectProperty.OverlapSearchStep.getKey(), overlapSearchStep);
        String statusMsg = "The value of overlapSearchStep has been changed from " + oldVal + " to " + overlapSearchStep;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap search step updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getOverlapSearchStep() {
        return overlapSearchStep;
    }

    public String getOverlapMinMatchLength() {
        return overlapMinMatchLength;
    }

    /**
     * Kept as a String end to end: the default, the XML text and the event message all use it
     * unchanged.
     */
    public void setOverlapMinMatchLength(String newVal) {
        String oldVal = overlapMinMatchLength;
        overlapMinMatchLength = newVal;
        updateConfigItem(ProjectProperty.OverlapMinMatchLength.getKey(), overlapMinMatchLength);
        String statusMsg = "The value of overlapMinMatchLength has been changed from " + oldVal + " to " + overlapMinMatchLength;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap min-match length updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getOverlapMinMatchIdentity() {
        return overlapMinMatchIdentity;
    }

    /**
     * deserialize logs values outside 0 to 100 for this setting but still stores them.
     */
    public void setOverlapMinMatchIdentity(int newVal) {
        int oldVal = overlapMinMatchIdentity;
        overlapMinMatchIdentity = newVal;
        updateConfigItem(ProjectProperty.OverlapMinMatchIdentity.getKey(), overlapMinMatchIdentity);
        String statusMsg = "The value of overlapMinMatchPctIdent has been changed from " + oldVal + " to " + overlapMinMatchIdentity;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap min-match percent identity updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getOverlapMatchIdentScore() {
        return overlapMatchIdentScore;
    }

    /**
     * Reading back requires 0 or more; a negative score is logged and kept.
     */
    public void setOverlapMatchIdentScore(int newVal) {
        int oldVal = overlapMatchIdentScore;
        overlapMatchIdentScore = newVal;
        updateConfigItem(ProjectProperty.OverlapMatchIdentScore.getKey(), overlapMatchIdentScore);
        String statusMsg = "The value of overlapMatchIdentScore has been changed from " + oldVal + " to " + overlapMatchIdentScore;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap match identity score updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getOverlapMatchDiffScore() {
        return overlapMatchDiffScore;
    }

    /**
     * Reading back expects 0 or less, the reverse of the other scores; a positive value is logged
     * and kept.
     */
    public void setOverlapMatchDiffScore(int newVal) {
        int oldVal = overlapMatchDiffScore;
        overlapMatchDiffScore = newVal;
        updateConfigItem(ProjectProperty.OverlapMatchDiffScore.getKey(), overlapMatchDiffScore);
        String statusMsg = "The value of overlapMatchDiffScore has been changed from " + oldVal + " to " + overlapMatchDiffScore;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap match difference score updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getOverlapMatchUniqueThresh() {
        return overlapMatchUniqueThresh;
    }

    public void setOverlapMatchUniqueThresh(int newVal) {
        int oldVal = overlapMatchUniqueThresh;
        overlapMatchUniqueThresh = newVal;
        updateConfigItem(ProjectProperty.OverlapMatchUniqueThresh.getKey(), overlapMatchUniqueThresh);
        String statusMsg = "The value of overlapMatchUniqueThresh has been changed from " + oldVal + " to " + overlapMatchUniqueThresh;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "overlap match unique threshold updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getAllContigThresh() {
        return allContigThresh;
    }

    public void setAllContigThresh(int newVal) {
        int oldVal = allContigThresh;
        allContigThresh = newVal;
        updateConfigItem(ProjectProperty.AllContigThresh.getKey(), allContigThresh);
        String statusMsg = "The value of allContigThresh has been changed from " + oldVal + " to " + allContigThresh;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "all contig threshold updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getMapMinContigDepth() {
        return mapMinContigDepth;
    }

    /**
     * Written under the MapMinContigDepth key whatever the project type.
     */
    public void setMapMinContigDepth(int minContigDepth) {
        int oldVal = mapMinContigDepth;
        mapMinContigDepth = minContigDepth;
        updateConfigItem(ProjectProperty.MapMinContigDepth.getKey(), mapMinContigDepth);
        String statusMsg = "The value of mapMinContigDepth has been changed from " + oldVal + " to " + mapMinContigDepth;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "map min contig depth updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getLargeContigThreshold() {
        return largeContigThresh;
    }

    public void setLargeContigThresh(int newVal) {
        int oldVal = largeContigThresh;
        largeContigThresh = newVal;
        updateConfigItem(ProjectProperty.LargeContigThresh.getKey(), largeContigThresh);
        String statusMsg = "The value of largeContigThresh has been changed from " + oldVal + " to " + largeContigThresh;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "large contig threshold updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public int getExpectedDepth() {
        return expectedDepth;
    }

    public void setExpectedDepth(int newVal) {
        int oldVal = expectedDepth;
        expectedDepth = newVal;
        updateConfigItem(ProjectProperty.ExpectedDepth.getKey(), expectedDepth);
        String statusMsg = "The value of expectedDepth has been changed from " + oldVal + " to " + expectedDepth;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "expected depth updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public PairAlignMode getPairAlignMode() {
        return pairAlignMode;
    }

    /**
     * Goes through the enum overload. If the project file lacks this element, nothing is written
     * and the lookup error is logged, while the field and the event still change.
     */
    public void setPairAlignMode(PairAlignMode mode) {
        PairAlignMode oldVal = pairAlignMode;
        pairAlignMode = mode;
        updateConfigItem(ProjectProperty.PairAlignMode.getKey(), pairAlignMode);
        String statusMsg = "The value of outputPairAlignMode has been changed from " + oldVal + " to " + pairAlignMode;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "output pair align mode updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public AceMode2 getAceMode() {
        return aceMode;
    }

    /**
     * Same enum path as pair alignment, so a missing AceMode element is not created.
     */
    public void setAceMode(AceMode2 mode) {
        AceMode2 oldVal = aceMode;
        aceMode = mode;
        updateConfigItem(ProjectProperty.AceMode.getKey(), aceMode);
        String statusMsg = "The value of aceMode has been changed from " + oldVal + " to " + aceMode;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "ace mode updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public AceReadMode getAceReadMode() {
        return aceReadMode;
    }

    public void setAceReadMode(AceReadMode mode) {
        AceReadMode oldVal = aceReadMode;
        aceReadMode = mode;
        updateConfigItem(ProjectProperty.AceReadMode.getKey(), aceReadMode);
        String statusMsg = "The value of aceReadMode has been changed from " + oldVal + " to " + aceReadMode;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "ace read mode updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public String getVectorDatabase() {
        return vectorDatabase;
    }

    /**
     * The new path isn't checked for existence here; only deserialize calls verifyFileExists on
     * it.
     */
    public void setVectorDatabase(String newVal) {
        String oldVal = vectorDatabase;
        vectorDatabase = newVal;
        updateConfigItem(ProjectProperty.VectorDatabase.getKey(), vectorDatabase);
        String statusMsg = "The value of vector database file has been changed from " + oldVal + " to " + vectorDatabase;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "trimming database file updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public String getScreeningDatabase() {
        return screeningDatabase;
    }

    public void setScreeningDatabase(String newVal) {
        String oldVal = screeningDatabase;
        screeningDatabase = newVal;
        updateConfigItem(ProjectProperty.ScreeningDatabase.getKey(), screeningDatabase);
        String statusMsg = "The value of screening database file has been changed from " + oldVal + " to " + screeningDatabase;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "screening database file updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public String getTargetedRegionsFile() {
        return targetedRegionFile;
    }

    /**
     * Unlike the other file settings, this path is not checked for existence when it is read back.
     */
    public void setTargetedRegionsFile(String newVal) {
        String oldVal = targetedRegionFile;
        targetedRegionFile = newVal;
        updateConfigItem(ProjectProperty.TargetedRegionFile.getKey(), targetedRegionFile);
        String statusMsg = "The value of targeted regionsDatabaseFile database file has been changed from " + oldVal + " to " + targetedRegionFile;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "targeted regions database file updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public String getAnnotationFile() {
        return annotationFile;
    }

    public void setAnnotationFile(String newVal) {
        String oldVal = annotationFile;
        annotationFile = newVal;
        updateConfigItem(ProjectProperty.AnnotationFile.getKey(), annotationFile);
        String statusMsg = "The value of genome annotations database file has been changed from " + oldVal + " to " + annotationFile;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "annotations file database file updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public String getKnownSNPFile() {
        return knownSNPFile;
    }

    public void setKnownSNPFile(String newVal) {
        String oldVal = knownSNPFile;
        knownSNPFile = newVal;
        updateConfigItem(ProjectProperty.KnownSNPFile.getKey(), knownSNPFile);
        String statusMsg = "The value of known SNP database file has been changed from " + oldVal + " to " + knownSNPFile;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "known SNP database file updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public boolean isIncrementalAnalysis() {
        return incrementalAnalysis;
    }

    /**
     * Changes only the field and fires the event. Nothing is written to the project file, and
     * deserialize has no branch for this setting, so the value lasts only until defaults() resets
     * it.
     */
    public void setIncrementalAnalysis(boolean newVal) {
        boolean oldVal = incrementalAnalysis;
        incrementalAnalysis = newVal;
        String statusMsg = "The value of incrementalAnalysis has been changed from " + oldVal + " to " + incrementalAnalysis;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "incremental analysis updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public boolean isNimblegenSequenceCapture() {
        return nimblegenMappingMode;
    }

    /**
     * Persists nimblegenMappingMode and fires an event; setNimblegenMappingMode changes the same
     * field with neither.
     */
    public void setShowNimblegenSequenceCapture(boolean newVal) {
        boolean oldVal = nimblegenMappingMode;
        nimblegenMappingMode = newVal;
        updateConfigItem(ProjectProperty.NimblegenMappingMode.getKey(), nimblegenMappingMode);
        String statusMsg = "The value of nimblegenMappingMode has been changed from " + oldVal + " to " + nimblegenMappingMode;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "nimblegen mapping mode updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public boolean isAutoTrimming() {
        return autoTrimming;
    }

    public void setAutoTrimming(boolean newVal) {
        boolean oldVal = autoTrimming;
        autoTrimming = newVal;
        updateConfigItem(ProjectProperty.AutoTrimming.getKey(), autoTrimming);
        String statusMsg = "The value of autoTrimming has been changed from " + oldVal + " to " + autoTrimming;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "automatic trimming updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public boolean isLargeGenome() {
        return largeGenome;
    }

    public void setLargeGenome(boolean newVal) {
        boolean oldVal = largeGenome;
        largeGenome = newVal;
        updateConfigItem(ProjectProperty.LargeGenome.getKey(), largeGenome);
        String statusMsg = "The value of largeGenome has been changed from " + oldVal + " to " + largeGenome;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "large genome updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    public boolean isShowSingleReadVariations() {
        return showSingleReadVariations;
    }

    public void setShowSingleReadVariations(boolean newVal) {
        boolean oldVal = showSingleReadVariations;
        showSingleReadVariations = newVal;
        updateConfigItem(ProjectProperty.ShowSingleReadVariations.getKey(), showSingleReadVariations);
        String statusMsg = "The value of showSingleReadVariations has been changed from " + oldVal + " to " + showSingleReadVariations;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "show single read variations updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    /**
     * Only logs, so a missing file doesn't stop deserialization; an empty name is skipped without
     * any check.
     */
    private void verifyFileExists(String filename) {
        if (!filename.isEmpty() && !new File(filename).exists()) {
            log.error("The file specified in the project (" + filename + ") does not exist.");
        }
    }

    /**
     * The Condition returns true for an invalid value, which here is anything below 0.
     */
    private int parseZeroOrMore(String nodeName, String nodeValue) {
        return parseValueAndEvaluate(nodeName, nodeValue, "0 or greater", new Condition() {
            public boolean evaluate(Integer value) {
                return value < 0;
            }

        });
    }

    /**
     * Invalid here means below 1; for example 0 is logged and still returned.
     */
    private int parseOneOrMore(String nodeName, String nodeValue) {
        return parseValueAndEvaluate(nodeName, nodeValue, "1 or greater", new Condition() {
            public boolean evaluate(Integer value) {
                return value < 1;
            }
        });
    }

    /**
     * Trims and parses the text, logs when the predicate reports it invalid, and returns the value
     * either way, so range errors never stop a load. Example: nodeValue " 20 " for
     * OverlapSeedLength parses to 20, fails the 6-to-16 check, is logged, and 20 is stored.
     * Non-numeric text makes Integer.parseInt throw NumberFormatException, which is not turned
     * into a ServiceException.
     */
    private int parseValueAndEvaluate(String nodeName, String nodeValue, String messagePart, Predicate<Integer> conditionClosure) {
        int value = Integer.parseInt(nodeValue.trim());
        if (conditionClosure.evaluate(value)) {
            log.error("The value of " + nodeName + "=" + nodeValue + " in the 454Project.xml file must be " + messagePart + ".");
        }
        return value;
    }

    public int getNumCPU() {
        return numCPU;
    }

    /**
     * Writes the XML before the field and fires no event. The end state matches the other setters,
     * because write failures are only logged.
     */
    public void setNumCPU(int numCPU) {
        // Update XML file
        updateConfigItem(ProjectProperty.NumCPU.getKey(), numCPU);
        this.numCPU = numCPU;
    }

    public ProjectRefType getReferenceMode() {
        return referenceMode;
    }

    /**
     * The ServiceException caught here comes from a missing ReferenceMode element; the field is
     * updated regardless.
     */
    public void setReferenceMode(ProjectRefType referenceMode) {
        // Update XML file
        try {
            updateConfigItem(ProjectProperty.ReferenceMode.getKey(), referenceMode);
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
        // Update value
        this.referenceMode = referenceMode;
    }

    public boolean isRipMode() {
        return ripMode;
    }

    /**
     * Same XML-then-field order with no event, as in the other mode and threshold setters that
     * follow.
     */
    public void setRipMode(boolean ripMode) {
        // Update XML file
        updateConfigItem(ProjectProperty.RipMode.getKey(), ripMode);
        // Update value
        this.ripMode = ripMode;
    }

    public int getMinReadLength() {
        return minReadLength;
    }

    public void setMinReadLength(int minReadLength) {
        // Update XML file
        updateConfigItem(ProjectProperty.MinimumReadLength.getKey(), minReadLength);
        // Update value
        this.minReadLength = minReadLength;
    }

    public boolean isHeterozygoticAssemblyMode() {
        return heterozygoticAssemblyMode;
    }

    public void setHeterozygoticAssemblyMode(boolean heterozygoticAssemblyMode) {
        // Update XML file
        updateConfigItem(ProjectProperty.HeterozygoteMode.getKey(), heterozygoticAssemblyMode);
        // Update value
        this.heterozygoticAssemblyMode = heterozygoticAssemblyMode;
    }

    public int getIsotigThreshold() {
        return isotigThreshold;
    }

    public void setIsotigThreshold(int isotigThreshold) {
        // Update XML file
        updateConfigItem(ProjectProperty.IsotigThresh.getKey(), isotigThreshold);
        // Update value
        this.isotigThreshold = isotigThreshold;
    }

    public int getIsogroupThreshold() {
        return isogroupThreshold;
    }

    public void setIsogroupThreshold(int isogroupThreshold) {
        // Update XML file
        updateConfigItem(ProjectProperty.IsogroupThresh.getKey(), isogroupThreshold);
        // Update value
        this.isogroupThreshold = isogroupThreshold;
    }

    public int getIsotigContigLengthThreshold() {
        return isotigContigLengthThreshold;
    }

    public void setIsotigContigLengthThreshold(int isotigContigLengthThreshold) {
        // Update XML file
        updateConfigItem(ProjectProperty.IsotigContigLengthThresh.getKey(), isotigContigLengthThreshold);
        // Update value
        this.isotigContigLengthThreshold = isotigContigLengthThreshold;
    }

    public int getIsotigContigCountThreshold() {
        return isotigContigCountThreshold;
    }

    /**
     * Here the field is stored before the write; either order ends the same, because this write
     * never throws.
     */
    public void setIsotigContigCountThreshold(int isotigContigCountThreshold) {
        this.isotigContigCountThreshold = isotigContigCountThreshold;
        updateConfigItem(ProjectProperty.IsotigContigCountThresh.getKey(), isotigContigCountThreshold);
    }

    public String getExcludeFilterFile() {
        return excludeFilterFile;
    }

    public void setExcludeFilterFile(String excludeFilterFile) {
        this.excludeFilterFile = excludeFilterFile;
        updateConfigItem(ProjectProperty.FilterExcludeFile.getKey(), excludeFilterFile);
    }

    public String getIncludeFilterFile() {
        return includeFilterFile;
    }

    public void setIncludeFilterFile(String includeFilterFile) {
        this.includeFilterFile = includeFilterFile;
        updateConfigItem(ProjectProperty.FilterIncludeFile.getKey(), includeFilterFile);
    }

    public String getAccnoRenamingFile() {
        return accnoRenamingFile;
    }

    public void setAccnoRenamingFile(String accnoRenamingFile) {
        this.accnoRenamingFile = accnoRenamingFile;
        updateConfigItem(ProjectProperty.AccessionRenameFile.getKey(), accnoRenamingFile);
    }

    public AlignmentInfoMode getAlignInfoMode() {
        return alignInfoMode;
    }

    /**
     * Any error from looking up or writing the element is logged inside updateConfigItem, so the
     * field change always stands.
     */
    public void setAlignInfoMode(AlignmentInfoMode alignInfoMode) {
        this.alignInfoMode = alignInfoMode;
        updateConfigItem(ProjectProperty.AlignInfoMode.getKey(), alignInfoMode);
    }

    public boolean getUseSerialIO() {
        return useSerialIO;
    }

    public void setUseSerialIO(boolean useSerialIO) {
        this.useSerialIO = useSerialIO;
        updateConfigItem(ProjectProperty.UseSerialIO.getKey(), useSerialIO);
    }

    public boolean getSerialIOMinDisk() {
        return serialIOMinDisk;
    }

    public void setSerialIOMinDisk(boolean serialIOMinDisk) {
        this.serialIOMinDisk = serialIOMinDisk;
        updateConfigItem(ProjectProperty.SerialIOMinimizeDisk.getKey(), serialIOMinDisk);
    }

    public int getSerialIOMemLimit() {
        return serialIOMemLimit;
    }

    /**
     * deserialize logs values outside 0 to 100 for this limit but keeps them.
     */
    public void setSerialIOMemLimit(int memLimit) {
        updateConfigItem(ProjectProperty.SerialIOMemLimit.getKey(), memLimit);
        this.serialIOMemLimit = memLimit;
    }

    public int getMultiplexBatchSize() {
        return multiplexBatchSize;
    }

    /**
     * These multiplex settings live only in memory: their setters neither write the project file
     * nor fire events.
     */
    public void setMultiplexBatchSize(int bs) {
        multiplexBatchSize = bs;
    }

    public boolean isMultiplexMode() {
        return multiplexMode;
    }

    /**
     * multiplexMode is read from the project file, but this setter doesn't write it back.
     */
    public void setMultiplexMode(boolean multiplexMode) {
        this.multiplexMode = multiplexMode;
    }

    public MultiplexReRunMode getMultiplexReRunMode() {
        return multiplexReRunMode;
    }

    public void setMultiplexReRunMode(MultiplexReRunMode rrm) {
        multiplexReRunMode = rrm;
    }

    public int getAssemblerBatchSize() {
        return assemblerBatchSize;
    }

    /**
     * deserialize accepts 0 or more for this setting.
     */
    public void setAssemblerBatchSize(int newVal) {
        int oldVal = assemblerBatchSize;
        assemblerBatchSize = newVal;
        updateConfigItem(ProjectProperty.AssemblerBatchSize.getKey(), assemblerBatchSize);
        String statusMsg = "The value of assemblerBatchSize has been changed from " + oldVal + " to " + assemblerBatchSize;
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "assembler batch size updated status event", statusMsg, false);
        eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
    }

    /**
     * Joins the parts with the platform separator; for example /data/p and sff give /data/p/sff.
     * Nothing is trimmed, so a trailing separator in name is doubled.
     */
    private static String nameWithExtension(String name, String extension) {
        return name + File.separator + extension;
    }

    /**
     * Compares case-insensitively and without trimming against true or false; a null value matches
     * neither. Example: TRUE counts as true, while " true" with a leading space matches neither,
     * and callers then log it and keep a default.
     */
    private static boolean isTrue(String value) {
        return is(value, Boolean.TRUE);
    }

    private static boolean isFalse(String value) {
        return is(value, Boolean.FALSE);
    }

    private static boolean is(String value, Boolean comparitor) {
        return comparitor.toString().equalsIgnoreCase(value);
    }

    /**
     * Takes the first match anywhere in the document; a missing element becomes a ServiceException
     * rather than a null.
     */
    private Node getElementValueByTagName(String name) throws ServiceException {
        NodeList configNodeList = getElementsByTagName(name);
        Node node = configNodeList.item(0);
        if (node == null) {
            throw new ServiceException("Could not value for node:" + name);
        }
        return node;
    }

    /**
     * Also throws for an empty result, so callers always get a non-empty list; the document must
     * already be parsed.
     */
    private NodeList getElementsByTagName(String name) throws ServiceException {
        NodeList nodeList = document.getElementsByTagName(name);
        if (nodeList == null || nodeList.getLength() == 0) {
            throw new ServiceException("Missing expected node " + name + " in the nodeList XML file.");
        }
        return nodeList;
    }

    private static boolean isElement(Node child) {
        return child.getNodeType() == Node.ELEMENT_NODE;
    }

    public boolean isNoOutput() {
        return noOutput;
    }

    public void setNoOutput(boolean val) {
        noOutput = val;
    }

    public boolean getNoOutput() {
        return noOutput;
    }

    /**
     * Reads the same field as isNimblegenSequenceCapture.
     */
    public boolean isNimblegenMappingMode() {
        return nimblegenMappingMode;
    }

    /**
     * Changes the field only, with no XML write and no event.
     */
    public void setNimblegenMappingMode(boolean val) {
        nimblegenMappingMode = val;
    }

    public boolean isUseMIDMultiplexFiltering() {
        return useMIDMultiplexFiltering;
    }

    public void setUseMIDMultiplexFiltering(boolean val) {
        useMIDMultiplexFiltering = val;
    }

    public boolean isCdnaMode() {
        return cdnaMode;
    }

    public void setCdnaMode(boolean newVal) {
        cdnaMode = newVal;
    }

    public void setQuickOutput(boolean newVal) {
        quickOutput = newVal;
    }

    public boolean isQuickOutput() {
        return quickOutput;
    }

    public void setOutputScaffolds(boolean newVal) {
        outputScaffolds = newVal;
    }

    public boolean isOutputScaffolds() {
        return outputScaffolds;
    }

    public void setBamMode(BamMode newVal) {
        bamMode = newVal;
    }

    public BamMode getBamMode() {
        return bamMode;
    }

    public void setBamSub(boolean newVal) {
        bamSub = newVal;
    }

    public boolean isBamSub() {
        return bamSub;
    }

    public void setFullDiffs(boolean newVal) {
        fullDiffs = newVal;
    }

    public boolean isFullDiffs() {
        return fullDiffs;
    }

    public boolean isNucleotideFreqTable() {
        return nucleotideFreqTable;
    }

    /**
     * Logs the new value at info level, then stores and persists it; no event is fired.
     */
    public void setNucleotideFreqTable(boolean pileup) {
        log.info("setNucleotideFreqTable:" + pileup);
        nucleotideFreqTable = pileup;
        updateConfigItem(ProjectProperty.NucleotideFreqTable.getKey(), nucleotideFreqTable);
    }

    public Integer getMinSampleVariantFreqPct() {
        return minSampleVariantFreqPct;
    }

    /**
     * The Integer is stored and then unboxed for the XML write, so the argument must not be null.
     */
    public void setMinSampleVariantFreqPct(Integer minSVFreqPct) {
        minSampleVariantFreqPct = minSVFreqPct;
        updateConfigItem(ProjectProperty.MinSampleVariantFreqPct.getKey(), minSVFreqPct.intValue());
    }

    public Integer getMaxSampleVariantFreqPct() {
        return maxSampleVariantFreqPct;
    }

    public void setMaxSampleVariantFreqPct(Integer maxSVFreqPct) {
        maxSampleVariantFreqPct = maxSVFreqPct;
        updateConfigItem(ProjectProperty.MaxSampleVariantFreqPct.getKey(), maxSVFreqPct.intValue());
    }

    public Integer getScaffoldLengthThreshold() {
        return scaffoldLengthThreshold;
    }

    public void setScaffoldLengthThreshold(Integer scaffoldLengthThreshold) {
        this.scaffoldLengthThreshold = scaffoldLengthThreshold;
        // Same store-then-unbox order as the frequency setters, so a null argument is stored
        // before intValue() is called on it.
        updateConfigItem(ProjectProperty.ScaffoldLengthThreshold.getKey(), scaffoldLengthThreshold.intValue());
    }

    public boolean isIsotigDepthSplit() {
        return isotigDepthSplit;
    }

    public void setIsotigDepthSplit(boolean isotigSplit) {
        isotigDepthSplit = isotigSplit;
        updateConfigItem(ProjectProperty.IsotigDepthSplit.getKey(), isotigSplit);
    }

    public void setUseDuplicateReads(boolean newVal) {
        useDuplicateReads = newVal;
    }

    public boolean isUseDuplicateReads() {
        return useDuplicateReads;
    }

    public void setOutputTrimmedReads(boolean newVal) {
        outputTrimmedReads = newVal;
    }

    public boolean isOutputTrimmedReads() {
        return outputTrimmedReads;
    }

    public boolean isUseReadTips() {
        return useReadTips;
    }

    public void setUseReadTips(boolean useReadTips) {
        this.useReadTips = useReadTips;
    }

    public int getTruePairDistanceThresh() {
        return truePairDistanceThresh;
    }

    /**
     * Re-reads the whole project xml file.
     */
    public void updateFromProjectXML() {
        // Reuses projectXMLFile from setProject and doesn't take the lock. A ServiceException,
        // which comes from parsing or a missing root before any field changes, is only logged.
        try {
            new Deserializer().deserialize();
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Inner class that writes straight into Context's fields and document; each instance shown
     * here serves a single call.
     */
    private class Deserializer {

        public void updateReadDataFromXML() throws ServiceException {

            // Before setProject there is no file, so the read does nothing.
            if (projectXMLFile == null) {
                return;
            }

            // The document is replaced even though only read files are taken from it, so later
            // write-backs serialize this fresh tree.
            document = parse();
            Node projectRoot = getElementValueByTagName(Nodes.FOUR_FIVE_FOUR_PROJECT);
            // The while loop skips text and comment nodes so only elements are matched; once it
            // runs off the end, the loop breaks instead of advancing from null.
            for (Node child = projectRoot.getFirstChild(); child != null; child = child.getNextSibling()) {
                while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
                    child = child.getNextSibling();
                }
                if (child == null) {
                    break;
                }
                String nodeName = child.getNodeName();
                // Only ReadFiles sections are processed; config and reference settings keep their
                // current values.
                if (nodeName.equals(Nodes.READ_FILES)) {
                    deserializeReadFiles(child);
                }
            }
        }

        /**
         * Full read: replaces document, then dispatches each top-level element by name. Unknown
         * top-level names are skipped silently, unlike unknown children inside the sections.
         */
        private void deserialize() throws ServiceException {

            log.info("Read project xml");
            // Fields are overwritten only for elements that are present; settings absent from the
            // file keep their defaults or earlier values.
            document = parse();
            Node projectRoot = getElementValueByTagName(Nodes.FOUR_FIVE_FOUR_PROJECT);

            for (Node child = projectRoot.getFirstChild(); child != null; child = child.getNextSibling()) {
                while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
                    child = child.getNextSibling();
                }
                if (child == null) {
                    break;
                }
                String nodeName = child.getNodeName();
                if (nodeName.equals(Nodes.PROJECT_INFORMATION)) {
                    deserializeProjectInfo(child);
                } else if (nodeName.equals(Nodes.CONFIG)) {
                    deserializeConfiguration(child);
                } else if (nodeName.equals(Nodes.REFERENCE_FILES)) {
                    // References are cleared only when a ReferenceFiles section appears, so a file
                    // without one keeps the previous list; read files are cleared inside
                    // deserializeReadFiles in the same way.
                    refSeqFiles.clear();
                    deserializeRefFiles(child);
                } else if (nodeName.equals(Nodes.READ_FILES)) {
                    deserializeReadFiles(child);
                }
            }
        }

        private Document parse() throws ServiceException {
            // Namespace-aware parse of projectXMLFile into a new Document.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // external entities are not needed in the project file
            try {
                // Turns off external general and parameter entities. A factory that rejects either
                // feature only logs a warning, and parsing goes on with that factory's own
                // settings.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                log.warn("Could not disable external entities for the project XML parser.", e);
            }
            DocumentBuilder parser;
            InputStream is = null;
            try {
                parser = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                throw new ServiceException("Failed to create parser.", e);
            }
            try {
                is = new BufferedInputStream(new FileInputStream(projectXMLFile));

                // I/O and SAX errors both become ServiceException; the stream is closed in finally
                // after the parse result is computed.
                return parser.parse(is);

            } catch (IOException ioe) {
                throw new ServiceException("Failed to parse the project XML file.", ioe);
            } catch (SAXException saxe) {
                throw new ServiceException("Failed parse the project XML file.", saxe);
            } finally {
                new FileUtilsImpl().close(new Closeable[]{is});
            }
        }

        /**
         * Checks the names of the ProjectInformation children only. The five known names are
         * accepted and ignored, and anything else is logged. projectType and projectLocation come
         * from setProject, never from these elements.
         */
        private void deserializeProjectInfo(Node node) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (isElement(child)) {
                    String nodeName = child.getNodeName();
                    if (nodeName.equals(Nodes.ProjectInformation.PROJECT_TYPE)) {
                    } else if (nodeName.equals(Nodes.ProjectInformation.PROJECT_DIR)) {
                    } else if (nodeName.equals(Nodes.ProjectInformation.DATE_CREATED)) {
                    } else if (nodeName.equals(Nodes.ProjectInformation.DATE_MODIFIED)) {
                    } else if (nodeName.equals(Nodes.ProjectInformation.SOFTWARE_VERSION)) {
                    } else {
                        unexpectedNode(node, child);
                    }
                }
            }
        }

        /**
         * Each element child is mapped to a ProjectProperty by name, ignoring case; the key check
         * then rejects any mismatch, which is logged and skipped.
         */
        private void deserializeConfiguration(Node node) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (isElement(child)) {
                    String nodeName = child.getNodeName();
                    String nodeValue = child.getTextContent();

                    ProjectProperty property = ProjectProperty.valueOfIgnoreCase(nodeName);
                    if (!property.getKey().equalsIgnoreCase(nodeName)) {
                        unexpectedNode(node, child);
                        continue;
                    }

                    // The text content is read once here and passed along; some branches read it
                    // again from child, with the same result.
                    deserlialize(node, child, nodeName, nodeValue, property);


                }
            }

        }

        /**
         * Maps one config element to its field with a per-setting rule. Numbers are range-checked
         * and kept even when out of range. Booleans fall back to the current field value on
         * unrecognized text. Enums go through valueOfIgnoreCase. File paths are stored and then
         * checked for existence. FinishMode is accepted and ignored, and properties with no branch
         * are logged as unexpected. Example: LargeGenome with the text Yes logs an error and keeps
         * largeGenome as it was.
         */
        private void deserlialize(Node node, Node child, String nodeName, String nodeValue, ProjectProperty property) {

            switch (property) {
                case OverlapSeedStep:
                    // The seed step must be 1 or more; this inline Condition is the same test that
                    // parseOneOrMore uses.
                    overlapSeedStep = parseValueAndEvaluate(nodeName, nodeValue, "1 or greater", new Condition() {
                        public boolean evaluate(Integer value) {
                            return value < 1;
                        }
                    });
                    break;
                case OverlapSeedLength:
                    // Both limits are inclusive, so 6 and 16 pass, while 5 and 17 are logged and
                    // still stored.
                    overlapSeedLength = parseValueAndEvaluate(nodeName, nodeValue, "between 6 and 16, inclusive", new Condition() {
                        public boolean evaluate(Integer value) {
                            return value < 6 || value > 16;
                        }
                    });
                    break;
                case OverlapMinSeedCount:
                    overlapMinSeedCount = parseOneOrMore(nodeName, nodeValue);
                    break;
                case OverlapSearchStep:
                    // Parsed without trimming and without a range check, so text with surrounding
                    // whitespace makes parseInt throw NumberFormatException.
                    overlapSearchStep = Integer.parseInt(nodeValue);
                    break;
                case OverlapHitPositionLimit:
                    overlapHitPositionLimit = parseOneOrMore(nodeName, nodeValue);
                    break;
                case OverlapSeedHitLimit:
                    overlapSeedHitLimit = parseOneOrMore(nodeName, nodeValue);
                    break;
                case OverlapMatchIdentScore:
                    overlapMatchIdentScore = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case OverlapMatchDiffScore:
                    // The difference score must be 0 or less; for example -3 passes, while 2 is
                    // logged but still stored.
                    overlapMatchDiffScore = parseValueAndEvaluate(nodeName, nodeValue, "0 or less", new Condition() {
                        public boolean evaluate(Integer value) {
                            return value > 0;
                        }
                    });
                    break;
                case OverlapMatchUniqueThresh:
                    overlapMatchUniqueThresh = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case OverlapMinMatchLength:
                    // Stored as raw text, with no parsing or trimming.
                    overlapMinMatchLength = nodeValue;
                    break;
                case OverlapMinMatchIdentity:
                    overlapMinMatchIdentity = parseValueAndEvaluate(nodeName, nodeValue, "between 0 and 100, inclusive", new Condition() {
                        public boolean evaluate(Integer value) {
                            return value < 0 || value > 100;
                        }
                    });
                    break;
                case AssemblerBatchSize:
                    assemblerBatchSize = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case NumCPU:
                    // A value read here replaces the type-based CPU count from defaults().
                    numCPU = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case AllContigThresh:
                    allContigThresh = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case LargeContigThresh:
                    largeContigThresh = parseOneOrMore(nodeName, nodeValue);
                    break;
                case ExpectedDepth:
                    expectedDepth = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case MapMinContigDepth:
                    mapMinContigDepth = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case PairAlignMode:
                    pairAlignMode = PairAlignMode.valueOfIgnoreCase(nodeValue);
                    break;
                case AceMode:
                    aceMode = AceMode2.valueOfIgnoreCase(nodeValue);
                    break;
                case AceReadMode:
                    aceReadMode = AceReadMode.valueOfIgnoreCase(nodeValue);
                    break;
                case ShowSingleReadVariations:
                    // The Node overload logs through unexpectedNode with the parent and child
                    // names; the String overload used further down logs the name and value with
                    // log.error instead.
                    showSingleReadVariations = parseBoolean(node, child, showSingleReadVariations);
                    break;
                case LargeGenome:
                    largeGenome = parseBoolean(node, child, largeGenome);
                    break;
                case NimblegenMappingMode:
                    nimblegenMappingMode = parseBoolean(node, child, nimblegenMappingMode);
                    break;
                case BackwardCompatibleContigging:
                    backwardCompatibleContigging = parseBoolean(node, child, backwardCompatibleContigging);
                    break;
                case AutoTrimming:
                    autoTrimming = parseBoolean(node, child, autoTrimming);
                    break;
                case TruePairDistanceThresh:
                    truePairDistanceThresh = parseOneOrMore(nodeName, nodeValue);
                    break;
                case VectorDatabase:
                    // The raw text is stored without trimming, and verifyFileExists only logs when
                    // the file is missing.
                    vectorDatabase = child.getTextContent();
                    verifyFileExists(vectorDatabase);
                    break;
                case ScreeningDatabase:
                    screeningDatabase = child.getTextContent();
                    verifyFileExists(screeningDatabase);
                    break;
                case HaplotypeFile:
                    haplotype = child.getTextContent();
                    verifyFileExists(haplotype);
                    break;
                case TargetedRegionFile:
                    targetedRegionFile = child.getTextContent();
                    break;
                case AnnotationFile:
                    annotationFile = child.getTextContent();
                    verifyFileExists(annotationFile);
                    break;
                case KnownSNPFile:
                    knownSNPFile = child.getTextContent();
                    verifyFileExists(knownSNPFile);
                    break;
                case FinishMode:
                    break;
                case UseSerialIO:
                    useSerialIO = parseBoolean(nodeName, nodeValue, useSerialIO);
                    break;
                case SerialIOMinimizeDisk:
                    serialIOMinDisk = parseBoolean(nodeName, nodeValue, serialIOMinDisk);
                    break;
                case SerialIOMemLimit:
                    serialIOMemLimit = parseValueAndEvaluate(nodeName, nodeValue, "between 0 and 100, inclusive", new Condition() {
                        public boolean evaluate(Integer value) {
                            return value < 0 || value > 100;
                        }
                    });
                    break;
                case CDNAMode:
                    // Unlike the other boolean settings, any text other than true (ignoring case)
                    // means false, with nothing logged; for example yes gives false.
                    cdnaMode = nodeValue.equalsIgnoreCase(Boolean.TRUE.toString());
                    break;
                case AccessionRenameFile:
                    accnoRenamingFile = nodeValue;
                    verifyFileExists(accnoRenamingFile);
                    break;
                case AlignInfoMode:
                    alignInfoMode = AlignmentInfoMode.valueOfIgnoreCase(nodeValue);
                    break;
                case ReferenceMode:
                    referenceMode = ProjectRefType.valueOfIgnoreCase(nodeValue);
                    break;
                case FilterExcludeFile:
                    excludeFilterFile = nodeValue;
                    verifyFileExists(excludeFilterFile);
                    break;
                case FilterIncludeFile:
                    includeFilterFile = nodeValue;
                    verifyFileExists(includeFilterFile);
                    break;
                case IsotigThresh:
                    isotigThreshold = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case IsogroupThresh:
                    isogroupThreshold = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case IsotigContigCountThresh:
                    isotigContigCountThreshold = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case IsotigContigLengthThresh:
                    isotigContigLengthThreshold = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case HeterozygoteMode:
                    heterozygoticAssemblyMode = parseBoolean(nodeName, nodeValue, heterozygoticAssemblyMode);
                    break;
                case RipMode:
                    ripMode = parseBoolean(nodeName, nodeValue, ripMode);
                    break;
                case MinimumReadLength:
                    minReadLength = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case MultiplexMode:
                    multiplexMode = parseBoolean(nodeName, nodeValue, multiplexMode);
                    break;
                case ScaffoldLengthThreshold:
                    scaffoldLengthThreshold = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case IsotigDepthSplit:
                    isotigDepthSplit = parseBoolean(nodeName, nodeValue, isotigDepthSplit);
                    break;
                case MinSampleVariantFreqPct:
                    minSampleVariantFreqPct = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case MaxSampleVariantFreqPct:
                    // Both frequency bounds are read with the 0-or-more rule only; no upper limit
                    // is checked here.
                    maxSampleVariantFreqPct = parseZeroOrMore(nodeName, nodeValue);
                    break;
                case NucleotideFreqTable:
                    nucleotideFreqTable = parseBoolean(nodeName, nodeValue, nucleotideFreqTable);
                    break;
                // Reached by any property key that deserializeConfiguration accepts but that has
                // no case here, such as keys used only inside read file entries.
                default:
                    unexpectedNode(node, child);
                    break;

            }

        }

        /**
         * Returns defaultValue, which callers pass as the field's current value, when the text is
         * neither true nor false, so a bad entry leaves the setting untouched.
         */
        private boolean parseBoolean(Node parent, Node child, boolean defaultValue) {
            String nodeValue = child.getTextContent();

            if (isTrue(nodeValue)) {
                return true;
            } else if (isFalse(nodeValue)) {
                return false;
            } else {
                unexpectedNode(parent, child, "The allowed values are " + Boolean.TRUE.toString()
                        + " or " + Boolean.FALSE.toString() + " (case-insensitive).");
                return defaultValue;
            }
        }

        /**
         * Makes the same decision as the Node overload, but logs with log.error using the raw name
         * and value.
         */
        private boolean parseBoolean(String nodeName, String nodeValue, boolean defaultValue) {
            boolean result = defaultValue;
            if (isTrue(nodeValue)) {
                result = true;
            } else if (isFalse(nodeValue)) {
                result = false;
            } else {
                log.error("Unrecognized value in the 454 projectxml file.  Node: " + nodeName
                        + " value:" + nodeValue + ".. The allowed values are " + Boolean.TRUE.toString()
                        + " or " + Boolean.FALSE.toString() + " (case-insensitive).");
            }
            return result;
        }

        /**
         * Each File child becomes a reference file through deserializeFastaFile, and the count
         * goes to setRefCount; the caller clears refSeqFiles first.
         */
        private void deserializeRefFiles(Node node) {
            deserializeFiles(node,
                    new Closure<Integer>() {
                        public void execute(Integer value) {
                            setRefCount = value;
                        }
                    },
                    new Closure<Node>() {
                        public void execute(Node node) {
                            refSeqFiles.add(deserializeFastaFile(node));
                        }
                    });
        }

        private void deserializeReadFiles(Node node) {
            // clear previous data
            readFiles.clear();
            // Clearing first makes a re-read replace the list instead of appending to it, which
            // updateReadDataFromXML relies on.
            deserializeFiles(node,
                    new Closure<Integer>() {
                        public void execute(Integer value) {
                            setReadCount = value;
                        }
                    },
                    new Closure<Node>() {
                        public void execute(Node node) {
                            readFiles.add(deserializeReadDataFile(node));
                        }
                    });
        }

        /**
         * Shared walk over a file section: a count element goes to counter, each File element goes
         * to fileAdder in document order, and anything else is logged. The count text is parsed
         * untrimmed, so whitespace or non-numeric text throws NumberFormatException. Example:
         * <SetReadCount>2</SetReadCount> followed by two File elements stores 2 and adds two
         * entries; the count is never compared with the number of entries.
         */
        private void deserializeFiles(Node node, Closure<Integer> counter, Closure<Node> fileAdder) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (isElement(child)) {
                    String nodeName = child.getNodeName();
                    if (nodeName.equals(SET_READ_COUNT) || nodeName.equals(SET_REF_COUNT)) {
                        counter.execute(Integer.parseInt(child.getTextContent()));
                    } else if (nodeName.equals(Nodes.FILE_NODE)) {
                        fileAdder.execute(child);
                    } else {
                        unexpectedNode(node, child);
                    }
                }
            }
        }

        private void unexpectedNode(Node parent, Node child) {
            unexpectedNode(parent, child, "");
        }

        /**
         * Builds one warning from the absolute project file path and both node names, appending
         * extra after a period when it is non-empty. Nothing is thrown, so parsing continues.
         */
        private void unexpectedNode(Node parent, Node child, String extra) {
            String message = String.format("Error parsing read file. Invalid format of file: %s. Parent node: %s has an unexpected child: %s", projectXMLFile.getAbsoluteFile(), parent.getNodeName(), child.getNodeName());
            if (!extra.isEmpty()) {
                message += ". " + extra;
            }
            log.warn(message);
        }

        /**
         * Starts each value from its ProjectProperty default, overrides it from the matching child
         * element, and builds one ReadDataFromService at the end. A repeated element overwrites
         * the earlier one, except MID entries, which accumulate. The paired-end flag is not a
         * constructor argument and is applied afterwards, only when true.
         */
        private ReadDataFromService deserializeReadDataFile(Node node) {

            File path = (File) ProjectProperty.Path.getDefault();
            String sffDirFilename = ProjectProperty.SFFDirFilename.getDefaultAsString();
            String readFileType = ProjectProperty.ReadFileType.getDefaultAsString();
            String runName = ProjectProperty.RunName.getDefaultAsString();
            String region = ProjectProperty.Region.getDefaultAsString();

            boolean pairedEndFlag = ProjectProperty.IsPairedEnd.getDefaultAsBoolean();
            String libraryName = ProjectProperty.Library.getDefaultAsString();
            boolean rescoreFlag = ProjectProperty.Rescore.getDefaultAsBoolean();
            // Has no property default, so it stays null unless a RescoreConfigFile element
            // appears.
            File rescoreConfigFile = null;
            boolean removeFlag = ProjectProperty.RemoveFlag.getDefaultAsBoolean();

            List<MIDOption> midOptionsList = new ArrayList<MIDOption>();
            boolean midChanged = ProjectProperty.MIDChanged.getDefaultAsBoolean();
            String midScheme = ProjectProperty.MIDScheme.getDefaultAsString();

            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (isElement(child)) {
                    String nodeName = child.getNodeName();
                    String nodeValue = child.getTextContent();
                    if (nodeName.equals(ProjectProperty.Path.getKey())) {
                        path = new File(nodeValue);
                    } else if (nodeName.equals(ProjectProperty.SFFDirFilename.getKey())) {
                        sffDirFilename = nodeValue;
                    } else if (nodeName.equals(ProjectProperty.ReadFileType.getKey())) {
                        //consider to throw an Exception if the node does not exist or has no value.
                        log.info("Read Type:" + nodeValue);
                        readFileType = nodeValue;
                    } else if (nodeName.equals(ProjectProperty.RunName.getKey())) {
                        runName = nodeValue;
                    } else if (nodeName.equals(ProjectProperty.Region.getKey())) {
                        region = nodeValue;
                    } else if (nodeName.equals(ProjectProperty.RemoveFlag.getKey())) {
                        removeFlag = parseBoolean(node, child, removeFlag);
                    } else if (nodeName.equals(ProjectProperty.Library.getKey())) {
                        libraryName = nodeValue;
                    } else if (nodeName.equals(ProjectProperty.Rescore.getKey())) {
                        rescoreFlag = parseBoolean(node, child, rescoreFlag);
                    } else if (nodeName.equals(ProjectProperty.RescoreConfigFile.getKey())) {
                        rescoreConfigFile = new File(nodeValue);
                    } else if (nodeName.equals(ProjectProperty.IsPairedEnd.getKey())) {
                        pairedEndFlag = parseBoolean(node, child, pairedEndFlag);
                    } else if (nodeName.equals(ProjectProperty.MIDMultiplex.getKey())) {
                        // MIDMultiplex children are handled in order: MIDChanged and MIDScheme
                        // update running values, and each MID element becomes one MIDOption.
                        for (Node multiplexNode = child.getFirstChild(); multiplexNode != null; multiplexNode = multiplexNode.getNextSibling()) {
                            if (isElement(multiplexNode)) {
                                String nodeName2 = multiplexNode.getNodeName();
                                String nodeValue2 = multiplexNode.getTextContent();
                                if (nodeName2.equals(ProjectProperty.MIDChanged.getKey())) {
                                    midChanged = parseBoolean(child, multiplexNode, midChanged);
                                } else if (nodeName2.equals(ProjectProperty.MIDScheme.getKey())) {
                                    midScheme = nodeValue2;
                                } else if (nodeName2.equals(ProjectProperty.MID.getKey())) {
                                    // The group is the scheme seen so far, so a MIDScheme element
                                    // must come before the MID elements it applies to. Example:
                                    // MID, then MIDScheme X, then MID gives the first option the
                                    // default scheme and the second X.
                                    String latestMidGroup = midScheme;
                                    String latestMidLabel = "";
                                    String latestMidSequence = "";
                                    int latestMidErrors = 0;
                                    for (Node midNode = multiplexNode.getFirstChild(); midNode != null; midNode = midNode.getNextSibling()) {
                                        if (isElement(midNode)) {
                                            String nName = midNode.getNodeName();
                                            String nVal = midNode.getTextContent();
                                            if (nName.equals(ProjectProperty.MIDName.getKey())) {
                                                latestMidLabel = nVal;
                                            } else if (nName.equals(ProjectProperty.MIDSequence.getKey())) {
                                                latestMidSequence = nVal;
                                            } else if (nName.equals(ProjectProperty.MIDError.getKey())) {
                                                // A blank or missing error count leaves 0;
                                                // non-numeric text makes Integer.valueOf throw
                                                // NumberFormatException.
                                                if (nVal != null && !nVal.trim().isEmpty()) {
                                                    latestMidErrors = Integer.valueOf(nVal.trim());
                                                }
                                            }
                                        }
                                    }
                                    // Each option is created with true as its first argument and
                                    // an empty string in the fifth position.
                                    midOptionsList.add(new MIDOption(true, latestMidGroup, latestMidLabel, latestMidSequence, "", latestMidErrors));
                                }
                            }
                        }
                    } else {
                        unexpectedNode(node, child);
                    }
                }
            }

            ReadDataFromService readDataFromService = new ReadDataFromService(
                    readFileType, sffDirFilename, path, runName, region, removeFlag, midOptionsList, libraryName, rescoreFlag, rescoreConfigFile);
            if (pairedEndFlag) {
                readDataFromService.setPairedEndFlag(true);
            }
            return readDataFromService;

        }

        /**
         * Takes the text of the Path child as the file name. With several Path children the last
         * one wins; with none, the File is built from an empty name.
         */
        private File deserializeFastaFile(Node node) {
            String filename = "";
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (isElement(child)) {
                    if (child.getNodeName().equals(ProjectProperty.Path.getKey())) {
                        filename = child.getTextContent();
                        log.debug("desrializeFastaFile file:" + filename);
                    } else {
                        unexpectedNode(node, child);
                    }
                }
            }
            return new File(filename);
        }
    }

    /**
     * Named subtype of Predicate<Integer> for the range tests; evaluate returns true when a value
     * is invalid.
     */
    interface Condition extends Predicate<Integer> {
    }
}
