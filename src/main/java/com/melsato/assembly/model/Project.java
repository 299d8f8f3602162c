/*
 * Holds the state of one assembly or mapping project for the user interface and keeps it in step
 * with a service object that owns the project on disk. Nearly every setter passes its value to the
 * inherited changer under a Property key, so registered listeners hear each change, and the
 * getters read the matching fields. The constructor seeds folder locations from the application
 * configuration. initialize must run next: it creates the service and forwards the service's
 * events onto the Swing event thread. syncValues pulls the service's settings and results into the
 * model, save pushes them back, and analyze or edit save first and then start a run whose results
 * arrive through updateResults.
 */
package com.melsato.assembly.model;

import com.melsato.ChangeModel;
import com.melsato.PairImpl;
import com.melsato.Transformer;
import com.melsato.Utilities;
import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.AssemblyException;
import com.melsato.assembly.graph.GraphModel;
import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.AlignmentInfoMode;
import com.melsato.assembly.service.BamMode;
import com.melsato.assembly.service.FileToService;
import com.melsato.assembly.service.FlowgramData;
import com.melsato.assembly.service.IService;
import com.melsato.assembly.service.IServiceAssembly;
import com.melsato.assembly.service.IServiceMapping;
import com.melsato.assembly.service.MultiplexReRunMode;
import com.melsato.assembly.service.PairAlignMode;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadDataFromService;
import com.melsato.assembly.service.ReadDataToService;
import com.melsato.assembly.service.ReadIdentifier;
import com.melsato.assembly.service.ReferenceFromService;
import com.melsato.assembly.service.ServiceAdapter;
import com.melsato.assembly.service.ServiceAssemblyAdapter;
import com.melsato.assembly.service.ServiceMappingAdapter;
import com.melsato.assembly.service.results.ContigMeta;
import com.melsato.assembly.service.results.IAlignMeta;
import com.melsato.assembly.service.results.ReferenceMeta;
import com.melsato.assembly.service.stateMachine.ProjectState;
import com.melsato.assembly.service.status.RunProgress;
import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.service.util.ResultFile;
import com.melsato.assembly.view.HCDiff;
import com.melsato.assembly.view.multiplex.MultiplexPositionOfInterest;
import com.melsato.assembly.view.projectdata.MIDOptionsTableModel;
import com.melsato.assembly.view.projectdata.ReferenceFacadeComparator;
import com.melsato.observer.ChangeEvent;
import com.melsato.observer.EventHub;
import com.melsato.observer.ModelListener;
import com.melsato.observer.ModelListenerAdapter;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each ProjectLocation method delegates to the ProjectLocationModel built in the constructor.
 * Project adds no path logic of its own; it only forwards name, location and full-path queries and
 * updates.
 */
public class Project extends ChangeModel<Property> implements ProjectLocation {

    private static final Log LOG = LogFactory.getLog(Project.class);
    /**
     * Resource bundle lookups for this class. It supplies the result tab descriptions, the product
     * version fallback in updateSoftwareRelease and the frame titles used by getApplicationInfo.
     */
    private final Resources resources = ResourceFactory.get(getClass());
    /**
     * Shared event hub. The service is built with it, initialize registers the service listener on
     * it, close removes that listener, and the reference and read-data add/remove methods fire
     * their own addition, removal and change events through it.
     */
    private final EventHub eventHub;
    private final ProjectLocation location;
    /**
     * Starts Invalid. Every setState call re-derives analyzable and analyzing through
     * updateAnalysis, so those flags follow this field rather than being set independently.
     */
    private State state = State.Invalid;
    private String stateDescription = "";
    /**
     * Kept in a field only so that close can remove exactly the listener that initialize added to
     * the event hub.
     */
    private ModelListener<?> listenerHandler;
    /**
     * Stays null until setMultiplexMode(true) runs for the first time. setMultiplexSamples,
     * getMultiplexSampleByName, save in multiplex mode and stopAnalysis in multiplex mode all
     * dereference it, so multiplex mode must be switched on before they are used.
     */
    private MultiplexProjectModel multiplexModel;
    private Set<Sample> multiplexSamples = Collections.emptySet();
    private ProjectSequenceType projectSequenceType = ProjectSequenceType.Genomic;
    private ProjectRefType projectRefType = ProjectRefType.Genomic;
    private boolean useSerialIO;
    private boolean analyzable, analyzing, editable;
    private String editableTip = "";
    private boolean finished;
    private AnalysisRunner analysisRunner;
    private String runComplete = "";
    private String resultContent = "";
    private String resultContentFile = "";
    private List<File> resultFiles = new ArrayList<>(10);
    private List<IAlignMeta> alignMetaList = new ArrayList<>(10);
    /**
     * Maps each alignment entry's sequence id, as text, to its name. It is rebuilt from
     * alignMetaList by the property listener that initialize installs, so it goes stale if
     * alignMetaList is changed without a change event.
     */
    private Map<String, String> seqIdMap = new HashMap<>();
    private List<HCDiff> hcDiffsDataList = new ArrayList<>(10);
    private List<Map<String, String>> geneStatsList = new ArrayList<>(10);
    private List<Map<String, String>> refStatsList = new ArrayList<>(10);
    private List<Map<String, String>> hcStructVarsList = new ArrayList<>(10);
    private List<Map<String, String>> hcRearrangementList = new ArrayList<>(10);
    private List<Map<String, String>> multiplexAllReport = new ArrayList<>(10);
    private List<Map<String, String>> multiplexAllGenotypes = new ArrayList<>(10);
    private List<Map<String, String>> multiplexHCReport = new ArrayList<>(10);
    private List<Map<String, String>> multiplexHCGenotypes = new ArrayList<>(10);
    private MultiplexPositionOfInterest multiplexSampleFromSummaryHCReport, multiplexSampleFromSummaryAllReport, multiplexSamplePOI;
    private List<AlignTableInfo> alignTableInfoList = new ArrayList<>();
    private ReadIdentifier flowgramReadIdentifier;
    private List<ReadIdentifier> flowgramReadList = new ArrayList<>();
    /**
     * Starts at -1 before any column is chosen; setFlowgramColumnOfInterest replaces it through
     * the changer.
     */
    private int flowgramColumnOfInterest = -1;
    private HCDiff alignmentFromHCDiff;
    private HcStructVar alignmentFromHcStructVar;
    private AlignmentPositionOfInterest alignmentFromPOI;
    private Object hcStructVarFromRR;
    private Object alignmentFromScaffold;
    private GraphModel graphModel;
    /**
     * Static, so it is shared by every Project in the process. Only constructors of Assembler
     * projects write it. A Mapper project sees whatever the last Assembler project set, or false
     * if no Assembler project has been built.
     */
    private static boolean enableGraphView;
    private static boolean enableScaffoldView;
    private List<ReferenceFacade> references = new ArrayList<>(10);
    /**
     * The reference files as last read from or written to the service. save compares the model's
     * references against this list to decide whether to push a new reference set, and then
     * refreshes it from the service.
     */
    private List<ReferenceFromService> refsFromService = new ArrayList<>(10);
    /**
     * Starts as an immutable empty list. This class never mutates the list in place: additions and
     * removals build a new list and store it with setReadData, so holders of an older list keep
     * seeing the old contents.
     */
    private List<ReadDataFacade> readData = Collections.emptyList();
    /**
     * Null until initialize calls createService. Almost every sync, save, run and query method
     * dereferences it, so initialize has to run before any of them.
     */
    private IService service;
    private boolean incrementalAnalysis, useDuplicateReads, outputTrimmedReads, useReadTips, outputScaffolds;
    private Integer numCPU = Integer.valueOf(ProjectProperty.NumCPU.getDefaultAsInt());
    private boolean readContigLimited, quickOutput, fullDiffs, nucleotideFreqTable;
    private Integer minSampleVariantFreqPct, maxSampleVariantFreqPct, scaffoldLengthThreshold;
    private boolean isotigDepthSplit;
    private AlignmentInfoMode alignInfoMode;
    private Integer minReadLength = Integer.valueOf(ProjectProperty.MinimumReadLength.getDefaultAsInt());
    private boolean heterozygoticAssemblyMode;
    private String excludeFilterFile = "", includeFilterFile = "", accessionInfoFile = "", midConfigFile = "";
    private Integer isotigThreshold = Integer.valueOf(ProjectProperty.IsotigThresh.getDefaultAsInt()), isogroupThreshold = Integer.valueOf(ProjectProperty.IsogroupThresh.getDefaultAsInt()), isotigContigCountThreshold = Integer.valueOf(ProjectProperty.IsotigContigCountThresh.getDefaultAsInt()), isotigContigLengthThreshold = Integer.valueOf(ProjectProperty.IsotigContigLengthThresh.getDefaultAsInt());
    private boolean autoTrimming, largeGenome;
    /**
     * The seed fields start at 0 and hitLocationLimit starts at null. save skips pushing any of
     * these that are null, which leaves the service's own value in place.
     */
    private Integer seedStep = 0, seedLength = 0, minSeedCount = 0, hitPerSeedLimit = 0, hitLocationLimit;
    private String minOverlapLength;
    private Integer minOverlapIdentity, overlapMatchIdentScore, alignDifferenceScore, expectedDepth, repeatScoreThreshold;
    private boolean includeConsensus, singleReadVariant, nimblegenSequenceCapture,
            getProjAlignDataStatus;
    private boolean validComputationResultsAvailable, validGraphResultsAvailable;
    private Integer minContigsDepth, allContigThreshold, largeContigThreshold;
    private AceMode2 ace;
    /**
     * Defaults to Auto. syncValues does not read it back from the service, but save always pushes
     * it.
     */
    private BamMode bam = BamMode.Auto;
    private boolean bamSub;
    private AceReadMode aceReadMode;
    private PairAlignMode pairAlignment;
    private int analysisStep, analysisStepTotal;
    private String analysisStepLabel;
    private final ProjectType projectType;
    /**
     * In save, MreRunList sends only the multiplex model's rerun samples to the service; any other
     * mode sends the full sample set.
     */
    private MultiplexReRunMode multiplexReRunMode = MultiplexReRunMode.Incremental;
    private boolean useMIDMultiplexFiltering;
    private String lastProjectFoldersLocation;
    private boolean multiplexMode, hasMasterProjectBeenRun;
    /**
     * Default of one; save passes it to the service only in multiplex mode.
     */
    private Integer multiplexBatchSize = 1;
    private Sample multiplexSampleUpdate;
    private String multiplexSampleTsvDataLocation;
    private String readDataLocationGS;
    private String readDataLocationFASTA;
    private String referenceDataLocation;
    private String tsvTextFileLocation;
    private String trimmingDatabaseFile;
    private String screeningDatabaseFile;
    private String targetedRegionsFile;
    private String genomeAnnotationFile;
    private String knownSNPFile;
    private List<SelectedItemFile> sffAndRegions;
    private String lastRunDate;
    private String softwareRelease;
    private boolean valid;
    /**
     * Static counter that numbers the AnalysisRunner threads started by analyzeBg, so each thread
     * gets a distinct name such as AnalysisRunner-0, AnalysisRunner-1.
     */
    private static int analysisRunnerThreadId;

    public Project(EventHub<?> eventHub, ProjectType projectType) {
        this.eventHub = eventHub;
        this.projectType = projectType;

        // The location model is built per project type, and every ProjectLocation method of this
        // class forwards to it.
        this.location = new ProjectLocationModel(projectType);

        // The last-used folders are copied from the application configuration straight into the
        // fields. No change event fires here, so the write-back listener registered below does not
        // echo these values back into the configuration.
        final Properties props = AppConfiguration.getInstance().getProperties();
        this.lastProjectFoldersLocation = props.getProperty("app.lastProjectLocation");
        this.tsvTextFileLocation = props.getProperty("app.lastTSVtextLocation");

        this.referenceDataLocation = props.getProperty("app.lastReferenceDataLocation");
        this.readDataLocationFASTA = props.getProperty("app.lastFASTAReadDataLocation");
        this.readDataLocationGS = props.getProperty("app.lastGSReadDataLocation");
        this.multiplexSampleTsvDataLocation = props.getProperty("app.lastMultiplexSampleTsvLocation");

        this.useMIDMultiplexFiltering = false;

        // Persists the last-used folder whenever a mapped path property changes.
        // PROPERTY_TO_APP_CONFIG_KEY chooses both the configuration key and whether the full path
        // or only its parent folder is stored.
        this.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Turns the bean event's property name back into the Property enum, so it can be
                // looked up in the enum-keyed map.
                Property property = Utilities.getProperty(Property.class, evt.getPropertyName());

                if (PROPERTY_TO_APP_CONFIG_KEY.containsKey(property)) {
                    final String newValue = (String) evt.getNewValue();

                    // Null or empty values never reach the configuration, so clearing a file field
                    // keeps the previously remembered folder.
                    if (newValue != null && !newValue.isEmpty()) {
                        // Some Properties are File based, like MIDConfig, TrimmingDatabase, etc.
                        // So we have to determine for each Property what portion of its value is stored in the AppConfiguration
                        final PairTransformer propPairTransformer = PROPERTY_TO_APP_CONFIG_KEY.get(property);
                        final String appConfigProperty = propPairTransformer.getFirst();
                        final Transformer<String, String> transformer = propPairTransformer.getSecond();
                        // Example: setting TargetedRegionsFile to /data/refs/regions.txt stores
                        // /data/refs under its configuration key, but only if /data/refs exists on
                        // disk.
                        final String transformedValue = transformer.transform(newValue);

                        // Both transformers return null when the path or folder does not exist, so
                        // only existing locations are remembered.
                        if (transformedValue != null) {
                            // We found a match, write the changes to the AppConfiguration
                            AppConfiguration.getInstance().saveItem(appConfigProperty, transformedValue);
                        }
                    }
                }
            }
        });
        // Holds the selected read files with their regions; it is replaced through
        // setSffAndRegions.
        this.sffAndRegions = new ArrayList<>(3);

        // This has to run before the graph model check because it sets the static flag. For a
        // Mapper project the flag keeps its earlier value, so a graph model is still built here if
        // an earlier Assembler project enabled graph view.
        checkGraphView();

        LOG.info("enableGraphView:" + enableGraphView);
        if (enableGraphView) {
            this.graphModel = new GraphModel();
        }
        // Updates the static scaffold-view flag the same way, again only for Assembler projects.
        checkScaffoldView();
    }

    public boolean isReadContigLimited() {
        return this.readContigLimited;
    }

    public void setReadContigLimited(boolean readContigLimited) {
        this.changer.change(Property.ReadContigLimited, Boolean.valueOf(readContigLimited));
    }

    public Integer getMinReadLength() {
        return this.minReadLength;
    }

    public void setMinReadLength(Integer minReadLength) {
        this.changer.change(Property.MinReadLength, minReadLength);
    }

    public Integer getNumCPU() {
        return this.numCPU;
    }

    public void setNumCPU(Integer numCPU) {
        this.changer.change(Property.NumCPU, numCPU);
    }

    public boolean isHeterozygoticAssemblyMode() {
        return this.heterozygoticAssemblyMode;
    }

    public void setHeterozygoticAssemblyMode(boolean mode) {
        this.changer.change(Property.HeterozygoticAssemblyMode, Boolean.valueOf(mode));
    }

    public String getExcludeFilterFile() {
        return this.excludeFilterFile;
    }

    public void setExcludeFilterFile(String excludeFilterFile) {
        this.changer.change(Property.ExcludeFilterFile, excludeFilterFile);
    }

    public String getExcludeFilterFileDefaultDir() {
        return getDefaultDirFromFile(getExcludeFilterFile(), Property.ExcludeFilterFile);
    }

    public String getIncludeFilterFileDefaultDir() {
        return getDefaultDirFromFile(getIncludeFilterFile(), Property.IncludeFilterFile);
    }

    public String getIncludeFilterFile() {
        return this.includeFilterFile;
    }

    public void setIncludeFilterFile(String includeFilterFile) {
        this.changer.change(Property.IncludeFilterFile, includeFilterFile);
    }

    public String getAccessionInfoFileDefaultDir() {
        return getDefaultDirFromFile(getAccessionInfoFile(), Property.AccessionInfoFile);
    }

    public String getAccessionInfoFile() {
        return this.accessionInfoFile;
    }

    public void setAccessionInfoFile(String accessionInfoFile) {
        this.changer.change(Property.AccessionInfoFile, accessionInfoFile);
    }

    public String getMIDConfigFileDefaultDir() {
        return getDefaultDirFromFile(getMidConfigFile(), Property.MidConfigFile);
    }

    public String getMidConfigFile() {
        return this.midConfigFile;
    }

    /**
     * A null file name is only logged and is then stored like any other value.
     */
    public void setMidConfigFile(String mcFile) {
        if (mcFile == null) {
            LOG.info("setMidCF null");
        }
        this.changer.change(Property.MidConfigFile, mcFile);
    }

    public Integer getIsotigThreshold() {
        return this.isotigThreshold;
    }

    public void setIsotigThreshold(Integer threshold) {
        this.changer.change(Property.IsotigThreshold, threshold);
    }

    public Integer getIsogroupThreshold() {
        return this.isogroupThreshold;
    }

    public void setIsogroupThreshold(Integer threshold) {
        this.changer.change(Property.IsogroupThreshold, threshold);
    }

    public Integer getIsotigContigCountThreshold() {
        return this.isotigContigCountThreshold;
    }

    public void setIsotigContigCountThreshold(Integer threshold) {
        this.changer.change(Property.IsotigContigCountThreshold, threshold);
    }

    public Integer getIsotigContigLengthThreshold() {
        return this.isotigContigLengthThreshold;
    }

    public void setIsotigContigLengthThreshold(Integer threshold) {
        this.changer.change(Property.IsotigContigLengthThreshold, threshold);
    }

    /**
     * Maps a file path to its parent folder, returning null when there is no parent or the folder
     * is missing. Example: /a/b/x.fa gives /a/b if that folder exists; a bare name such as x.fa
     * has no parent and gives null.
     */
    private static class ParentDirTransformer implements Transformer<String, String> {

        @Override
        public String transform(String filePath) {
            final String parentPath = new File(filePath).getParent();
            return parentPath != null && new File(parentPath).exists()
                ? parentPath : null;
        }
    }

    /**
     * Passes the path through unchanged when it names an existing file or folder, and returns null
     * for a null or missing path.
     */
    private static class IdentityFileTransformer implements Transformer<String, String> {

        @Override
        public String transform(String filePath) {
            return filePath != null && new File(filePath).exists()
                ? filePath : null;
        }
    }

    /**
     * Pairs an application-configuration key with the transformer that extracts the part of a
     * property value to store under that key.
     */
    private static class PairTransformer extends PairImpl<String, Transformer<String, String>> {

        PairTransformer(String first, Transformer<String, String> second) {
            super(first, second);
        }
    }
    /**
     * Consulted by the constructor's write-back listener, by getDefaultValueForProperty and by
     * getValueTransformerForProperty. Properties absent from this map are never persisted and have
     * no configured default.
     */
    private static final Map<Property, PairTransformer> PROPERTY_TO_APP_CONFIG_KEY = new EnumMap<>(Property.class);

    static {
        // Several properties share one key. For example, the accession, exclude-filter and
        // include-filter files all store their parent folder under app.lastAccnoLocation, so
        // choosing any one of them moves the default folder for all three.
        final Transformer<String, String> id = new IdentityFileTransformer();
        final Transformer<String, String> parentDir = new ParentDirTransformer();
        // The annotation and known-SNP files store their parent folder under the same key where
        // ReferenceDataLocation stores its full path, so all three share one remembered reference
        // folder.
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.GenomeAnnotationFile, new PairTransformer("app.lastReferenceDataLocation", parentDir));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.KnownSNPFile, new PairTransformer("app.lastReferenceDataLocation", parentDir));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.ReferenceDataLocation, new PairTransformer("app.lastReferenceDataLocation", id));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.ReadDataLocationFASTA, new PairTransformer("app.lastFASTAReadDataLocation", id));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.ReadDataLocationGS, new PairTransformer("app.lastGSReadDataLocation", id));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.TargetedRegionsFile, new PairTransformer("app.lastTargetedLocation", parentDir));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.ScreeningDatabaseFile, new PairTransformer("app.lastScreeningLocation", parentDir));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.TrimmingDatabaseFile, new PairTransformer("app.lastScreeningLocation", parentDir));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.AccessionInfoFile, new PairTransformer("app.lastAccnoLocation", parentDir));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.ExcludeFilterFile, new PairTransformer("app.lastAccnoLocation", parentDir));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.IncludeFilterFile, new PairTransformer("app.lastAccnoLocation", parentDir));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.LastProjectFoldersLocation, new PairTransformer("app.lastProjectLocation", id));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.TsvTextFileLocation, new PairTransformer("app.lastTSVtextLocation", id));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.MidConfigFile, new PairTransformer("app.midConfigLocation", parentDir));
        PROPERTY_TO_APP_CONFIG_KEY.put(Property.MultiplexSampleTsvDataLocation, new PairTransformer("app.lastMultiplexSampleTsvLocation", id));
    }

    /**
     * Returns the raw configured value for the property's key. It returns null when the property
     * is unmapped or the key is unset, and it does not check that the value exists on disk.
     */
    private static String getDefaultValueForProperty(Property property) {
        if (PROPERTY_TO_APP_CONFIG_KEY.containsKey(property)) {
            final PairTransformer propPairTransformer = PROPERTY_TO_APP_CONFIG_KEY.get(property);
            final String appConfigProperty = propPairTransformer.getFirst();
            final AppConfiguration config = AppConfiguration.getInstance();

            return config.getProperties().getProperty(appConfigProperty);
        }

        return null;
    }

    /**
     * Returns the transformer paired with the property, or null when the property has no entry in
     * the map.
     */
    private static Transformer<String, String> getValueTransformerForProperty(Property property) {
        if (PROPERTY_TO_APP_CONFIG_KEY.containsKey(property)) {
            final PairTransformer propPairTransformer = PROPERTY_TO_APP_CONFIG_KEY.get(property);

            return propPairTransformer.getSecond();
        }

        return null;
    }

    /**
     * Picks a starting folder for a file chooser: first the folder derived from the current file,
     * then the configured default, then user.home, then the file separator. Example: for
     * /x/y/f.txt with /x/y present the result is /x/y; if /x/y is gone and the configured default
     * exists, that default wins.
     */
    private static String getDefaultDirFromFile(String filePath, Property property) {
        if (filePath != null && !filePath.trim().isEmpty()) {
            // We use the filePath because we trust it over a possibly configured default value
            final Transformer<String, String> transformer = getValueTransformerForProperty(property);
            // Every caller in this class passes a property that has an entry in the map, so the
            // transformer is not null here.
            final String value = transformer.transform(filePath);

            if (value != null && new File(value).exists()) {
                return value;
            }
        }

        // There was either no filePath or no usable portion thereof,
        // so we return the configured default
        String value = getDefaultValueForProperty(property);

        if (value != null && new File(value).exists()) {
            return value;
        }

        // We fallback to 'user.home' or whatever the OS-specific root folder is
        try {
            // A security manager can refuse this system property; the catch then falls through to
            // the separator.
            return System.getProperty("user.home");
        } catch (Throwable t) {
        }

        // Last resort: the platform's root separator, such as / on Unix-like systems.
        return File.separator;
    }

    /**
     * Only Assembler projects read the GraphView mode switch; other project types leave the static
     * flag untouched.
     */
    private void checkGraphView() {
        if (this.projectType == ProjectType.Assembler) {
            enableGraphView = Utilities.isEnableMode("GraphView");
        }
    }

    private void checkScaffoldView() {
        if (this.projectType == ProjectType.Assembler) {
            enableScaffoldView = Utilities.isEnableMode("ScaffoldView");
        }
    }

    public ProjectType getProjectType() {
        return this.projectType;
    }

    public Integer getMultiplexBatchSize() {
        return this.multiplexBatchSize;
    }

    public void setMultiplexBatchSize(Integer size) {
        this.changer.change(Property.MultiplexBatchSize, size, LOG);
    }

    /**
     * Tests if the File is the default ProjectMidConfigFile.
     *
     * @return True if the File is the default ProjectMidConfigFile, else False.
     */
    public static boolean isDefaultMidConfigFile(File f) {
        // Builds a fresh table model on each call just to ask it whether the given file is the
        // default configuration.
        return (new MIDOptionsTableModel()).isDefaultMidConfigFile(f);
    }

    public File getDefaultMidConfigFile() {
        return (new MIDOptionsTableModel()).getMIDOptionsConfigFile();
    }

    @Override
    public boolean isMultiplexMode() {
        return multiplexMode;
    }

    /**
     * Turning the mode on creates the multiplex model once and asks it to refresh whether the
     * master project has run. Turning the mode off keeps the existing model.
     */
    public void setMultiplexMode(boolean mode) {
        if (mode && this.multiplexModel == null) {
            this.multiplexModel = new MultiplexProjectModel(this);
            this.multiplexModel.updateHasMasterProjectBeenRun();
        }

        this.changer.change(Property.MultiplexMode, Boolean.valueOf(mode), LOG);

        // Reads the field after the change, so the ACE and pair-alignment outputs are forced to
        // None only when multiplex mode is now on.
        if (multiplexMode) {
            setAce(AceMode2.None);
            setPairAlignment(PairAlignMode.None);
        }
    }

    /**
     * Returns the MultiplexProjectModel used to manage the Multiplex Sub
     * Projects Options Configuration.
     *
     * @return The MultiplexProjectModel used to manage a Multiplex Project Sub
     * Projects Options Configuration.
     */
    public MultiplexProjectModel getSubProjectsManager() {
        return this.multiplexModel;
    }

    /**
     * Sets the Multiplex Sample set within the model.
     *
     * @param samples The Multiplex Samples associated with the Project.
     */
    public void setMultiplexSamples(Set<Sample> samples) {
        // The sample set goes through the changer first and is then handed to the multiplex model,
        // which must already exist from an earlier setMultiplexMode(true).
        this.changer.change(Property.MultiplexSamples, samples, LOG);
        this.multiplexModel.setSamples(samples);
    }

    /**
     * Returns the Multiplex Sample set within the model.
     *
     * @return The Multiplex Samples associated with the Project.
     */
    public Set<Sample> getMultiplexSamples() {
        return this.multiplexSamples;
    }

    public void setHasMasterProjectBeenRun(boolean runState) {
        this.changer.change(Property.HasMasterProjectBeenRun, Boolean.valueOf(runState), LOG);
    }

    public boolean isHasMasterProjectBeenRun() {
        return hasMasterProjectBeenRun;
    }

    /**
     * @param reRunMode the multiplexReRunMode to set
     */
    public void setMultiplexReRunMode(MultiplexReRunMode reRunMode) {
        this.changer.change(Property.MultiplexReRunMode, reRunMode, LOG);
    }

    /**
     * @return the multiplexReRunMode
     */
    public MultiplexReRunMode getMultiplexReRunMode() {
        return multiplexReRunMode;
    }

    public void setMultiplexSampleUpdate(Sample sample) {
        // Clearing the field before the change means setting the same sample twice still counts as
        // a change, so listeners are told again.
        this.multiplexSampleUpdate = null;

        this.changer.change(Property.MultiplexSampleUpdate, sample, LOG);
    }

    public Sample getMultiplexSampleUpdate() {
        return multiplexSampleUpdate;
    }

    /**
     * Delegates to the multiplex model, so it requires multiplex mode to have been switched on
     * earlier.
     */
    public Sample getMultiplexSampleByName(String name) {
        return this.multiplexModel.getSample(name);
    }

    /**
     * Builds the service for this project type. The class named by service.assembler or
     * service.mapper in the application configuration is tried first; the default adapter is used
     * when the key is unset, the class fails to load or construct, or the object is not a
     * ServiceAdapter.
     */
    public IService createService() throws IllegalArgumentException {
        switch (this.projectType) {
            case Assembler: {
                final String saa = AppConfiguration.getInstance().getProperties().getProperty("service.assembler");

                if (saa != null) {
                    try {
                        // The configured class needs a public constructor that takes an EventHub.
                        // Any Throwable during loading or construction is logged and the default
                        // adapter is used instead.
                        final Class c = Class.forName(saa);
                        final Constructor cfc = c.getConstructor(EventHub.class);
                        final Object o = cfc.newInstance(this.eventHub);

                        // An object that is not a ServiceAdapter is dropped without a log entry,
                        // and the default adapter is returned.
                        if (o instanceof ServiceAdapter) {
                            return (ServiceAdapter) o;
                        }
                    } catch (Throwable ex) {
                        LOG.error("createService:" + ex.getMessage(), ex);
                    }
                }

                return new ServiceAssemblyAdapter(this.eventHub);
            }
            case Mapper: {
                final String sam = AppConfiguration.getInstance().getProperties().getProperty("service.mapper");
                LOG.info("create ServiceAdapter:" + sam);

                if (sam != null) {
                    try {
                        final Class<?> c = Class.forName(sam);
                        final Constructor<?> cfc = c.getConstructor(EventHub.class);
                        final Object o = cfc.newInstance(this.eventHub);

                        if (o instanceof ServiceAdapter) {
                            return (ServiceAdapter) o;
                        }
                    } catch (Throwable ex) {
                        LOG.error("Create Service error:" + ex.getMessage(), ex);
                    }
                }

                LOG.info("creating default ServiceAdapter");

                return new ServiceMappingAdapter(this.eventHub);
            }
            default:
                // Only Assembler and Mapper have services; any other project type fails here, and
                // so does initialize, which calls this method.
                throw new IllegalArgumentException("Unexpected ProjectType:" + this.projectType);
        }
    }

    /**
     * Must be called once before the service is used. It resets the state, creates the service,
     * subscribes to service events and installs the listener that keeps seqIdMap and
     * validComputationResultsAvailable in step with the alignment data.
     */
    public void initialize() {
        LOG.info("initialize -----");
        // setState re-derives analyzable and analyzing through updateAnalysis, which reads only
        // the state and valid flag, so it is fine to call before the service exists.
        this.setState(State.Invalid);
        this.service = createService();

        // Only events whose property is an IService.ServiceProperty are handled; each one is
        // handed to servicePropertyChange on the event thread.
        this.listenerHandler = new ModelListenerAdapter<Object>() {

            @Override
            public void receiveChange(final ChangeEvent event) {
                Enum propertyType = event.getProperty();

                if (propertyType instanceof IService.ServiceProperty) {
                    // we make sure that the update goes to the event dispatch thread so that
                    // all computations & clients of it don't have to worry about multithreading
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            servicePropertyChange(event);
                        }
                    }
                    );
                } else {
                    LOG.debug("Drop propertyType:" + propertyType);
                }
            }
        };

        this.eventHub.addListener(this.listenerHandler);

        // Whenever the alignment list or the align-data status changes, it rebuilds seqIdMap and
        // recomputes validComputationResultsAvailable.
        addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Property property = Utilities.getProperty(Property.class, evt.getPropertyName());
                LOG.debug("pcl property:" + property);

                if (property == Property.GetProjAlignDataStatus
                        || property == Property.AlignMetaList) {
                    LOG.info("pcl align property:" + property);
                    List<IAlignMeta> alignMetaList = getAlignMetaList();
                    LOG.info("meta:" + alignMetaList.size());
                    updateSeqIdMap();
                    getProjAlignDataStatus = isGetProjAlignDataStatus();
                    // Results count as valid only if both conditions hold. Example: after analyze
                    // clears the alignment list to empty, this sets false whatever the status; a
                    // later non-empty list with status true sets it back to true.
                    setValidComputationResultsAvailable(!alignMetaList.isEmpty() && getProjAlignDataStatus);
                }
            }
        });
    }

    public int getAnalysisStep() {
        return this.analysisStep;
    }

    public void setAnalysisStep(int analysisStep) {
        // The value is boxed so the changer can compare it and pass it to listeners; the same
        // applies to the other int and boolean setters.
        this.changer.change(Property.AnalysisStep, Integer.valueOf(analysisStep));
    }

    public int getAnalysisStepTotal() {
        return this.analysisStepTotal;
    }

    public void setAnalysisStepTotal(int analysisStepTotal) {
        this.changer.change(Property.AnalysisStepTotal, Integer.valueOf(analysisStepTotal));
    }

    public String getAnalysisStepLabel() {
        return this.analysisStepLabel;
    }

    public void setAnalysisStepLabel(String analysisStepLabel) {
        this.changer.change(Property.AnalysisStepLabel, analysisStepLabel);
    }

    public boolean isGetProjAlignDataStatus() {
        LOG.debug("Project: returning getProjAlignDataStatus as "
                + this.getProjAlignDataStatus);
        return getProjAlignDataStatus;
    }

    public void setGetProjAlignDataStatus(boolean status) {
        this.changer.change(Property.GetProjAlignDataStatus, Boolean.valueOf(status), LOG);
    }

    /**
     * Runs on the event thread, posted by the listener from initialize. Step counts, status and
     * state are read back from the service; only the step label is taken from the event's new
     * value.
     */
    private void servicePropertyChange(ChangeEvent<?> event) {
        final IService.ServiceProperty serviceProperty = (IService.ServiceProperty) event.getProperty();
        LOG.debug("Service property: " + serviceProperty);

        switch (serviceProperty) {

            case AnalysisStep:
                setAnalysisStep(service.getAnalysisStep());
                break;
            case AnalysisStepTotal:
                setAnalysisStepTotal(service.getAnalysisStepTotal());
                break;
            case AnalysisStepLabel: {
                final String nv = event.getNewValue().toString();

                setAnalysisStepLabel(nv);
                break;
            }
            case GetProjAlignDataStatus:
                setGetProjAlignDataStatus(service.isGetProjAlignDataStatus());
                break;

            case Results: {
                LOG.info("servicePropertyChange --- Results ---");
                // The event source is cast to ServiceAdapter, so Results events must come from an
                // adapter.
                final ServiceAdapter sa = (ServiceAdapter) event.getSource();
                updateResults(sa);
                break;
            }

            case State:
                LOG.info("service state:" + service.getState());
                // The service state is mapped to a project State, and then the step label is
                // replaced by that state's description.
                serviceStateChange(service.getState());
                setAnalysisStepLabel(this.state.getDescription());
                break;

            default:
                break;
        }

        final String message = "Service event, Changed: " + event.getProperty()
                + ": " + event.getNewValue().toString();
        LOG.debug(message);
    }

    /**
     * Maps a service state to a project State and its side flags. It is called from
     * servicePropertyChange, from syncConfigValues with the service's current state, and from
     * analyze when save fails.
     */
    private void serviceStateChange(ProjectState state) {
        LOG.info("--- serviceStateChange new: " + state
                + " current project state:" + this.getState());

        switch (state) {

            case ERROR_RECOVERY_STATE:
                // Listeners see Failure first and then Ready. The analysis runner is dropped and
                // the step counters are reset to 0 in between.
                setState(State.Failure);
                LOG.info("error-failure state - analysisRunner:" + this.analysisRunner + " --------");

                if (this.analysisRunner != null) {
                    LOG.info("analysisRunner not null - set to null -------");
                    setAnalysisRunner(null);
                }

                LOG.info("anlaysisRunner:" + this.analysisRunner + " state:" + getState() + " set to Ready");
                this.setAnalysisStep(0);
                this.setAnalysisStepTotal(0);
                setState(State.Ready);
                // This runs after setState(Ready), so it replaces updateAnalysis's result (Ready
                // and valid) with true even when isValid is false.
                setAnalyzable(true);

                LOG.info("analysisRunner:" + this.analysisRunner
                        + " isA:" + this.isAnalyzing() + " set to false");

                if (this.isAnalyzing()) {
                    setAnalyzing(false);
                }
                break;

            case IDLE_STATE:
                // While the project is Saving, an idle service leaves the state alone; otherwise
                // the project becomes Invalid.
                if (this.getState() == State.Saving) {
                    LOG.debug("In ServiceStateChange IDLE_STATE doing NOOP since getState() == State.Saving");
                } else {
                    LOG.error("In ServiceStateChange IDLE_STATE doing setState(State.Invalid)");
                    setState(State.Invalid);
                }
                break;

            case INITIALIZED_STATE:
                LOG.debug("In ServiceStateChange INITIALIZED_STATE  doing setState(State.Invalid");
                setState(State.Invalid);
                break;

            case PROCESSING_STATE:
                // The analyzing flag is set before the state; setState(Running) then sets
                // analyzing again through updateAnalysis, with the same result.
                setAnalyzing(true);
                setState(State.Running);
                break;

            case SETTING_UP_LONG_OVERLAP_DETECTION_STATE:
                setState(State.SettingUpLongOverlapDetection);
                break;

            case COMPUTING_LONG_OVERLAP_ALIGNMENTS_STATE:
                setState(State.ComputingLongOverlapAlignments);
                break;

            case SETTING_UP_OVERLAP_DETECTION_STATE:
                setState(State.SettingUpOverlapDetection);
                break;

            case INDEXING_READS_STATE:
                setState(State.IndexingReads);
                break;

            case MAPPING_READS_STATE:
                setState(State.MappingReads);
                break;

            case COMPUTING_ALIGNMENTS_STATE:
                setState(State.ComputingAlignments);
                break;

            case DETANGLING_ALIGNMENTS_STATE:
                setState(State.DetanglingAlignments);
                break;

            case SETTING_UP_SHORT_READ_ALIGNMENT_DETECTION_STATE:
                setState(State.SettingShortReadAlignmentDetection);
                break;

            case MAPPING_SHORT_READS_TO_CONSENSI_STATE:
                setState(State.MappingShortReadsToConsensi);
                break;

            case ADDING_MAPPED_SHORT_READS_TO_ALIGNMENT_STATE:
                setState(State.AddingMappedShortReadsToAlignment);
                break;

            case COMPUTING_SIGNALS_STATE:
                setState(State.ComputingSignals);
                break;

            case GENERATING_OUTPUT_STATE:
                setState(State.GeneratingOutput);
                break;

            case READY_STATE:
                // The step total goes to 0 after the state change, but the step itself is left as
                // it was.
                setAnalyzing(false);
                setState(State.Ready);
                this.setAnalysisStepTotal(0);
                break;

            case ADDRUN_PROCESSING_STATE:
                // These service states, like STOPPING below, leave the project state unchanged.
                LOG.info("do nothing service state:" + state);
                break;

            case STOPPING_STATE:
                LOG.info("do nothing service state:" + state);
                break;

            default:
                LOG.error("unknown state:" + state);
        }

    }

    /**
     * Only a Mapper project whose master project has run loads the four multiplex summary lists
     * from the service; every other case only logs.
     */
    private void updateMultiplexData() {
        LOG.debug("updateMultiplexData");

        if (this.projectType == ProjectType.Mapper && this.hasMasterProjectBeenRun) {
            LOG.info("upddateMultiplexData");
            // Each list is handed straight to its setter. The setters log the list size, so the
            // service must not return null here.
            final List<Map<String, String>> psList = this.service.getMultiHCGenotypesStats();
            setMultiplexHCGenotypes(psList);

            final List<Map<String, String>> psList2 = this.service.getMultiAllGenotypesStats();
            setMultiplexAllGenotypes(psList2);

            final List<Map<String, String>> psList3 = this.service.getMultiHCReportStats();
            setMultiplexHCReport(psList3);

            final List<Map<String, String>> psList4 = this.service.getMultiAllReportStats();
            setMultiplexAllReport(psList4);

        } else {
            LOG.info("updateMultiplexData - drop");
        }
    }

    /**
     * Runs the three sync steps in order: configuration, alignment metadata and then, unless
     * skipResults is set, the result lists. isCalledFromNewProject makes both later steps skip
     * service metadata.
     */
    public void syncValues(boolean isCalledFromNewProject, boolean skipResults) {

        // for now, model gets values first from service
        this.syncConfigValues(isCalledFromNewProject);
        this.syncAlignmentValues(isCalledFromNewProject);
        if (!skipResults) {
            this.syncResultValues(isCalledFromNewProject);
        }

    }

    /**
     * Copies settings, references, read data, result files, step counts and state from the service
     * into the model, one setter per value, so listeners see every update.
     */
    public void syncConfigValues(boolean isCalledFromNewProject) {

        LOG.info("syncValues - service to project:" + getProjectFullPath());

        setUseSerialIO(this.service.getUseSerialIO());
        // Multiplex mode is set first so that isMultiplexMode below reflects the service and the
        // multiplex model exists before setMultiplexSamples uses it.
        setMultiplexMode(this.service.isMultiplexMode());

        if (isMultiplexMode()) {
            LOG.info("sync - load multiplex samples");
            // The samples are read from the multiplex meta file in the project folder, not from
            // the service.
            final List<Sample> sampleList = MultiplexProjectModel.loadMultiplexMetaFile(getProjectType(), getProjectFullPathAsFile());
            setMultiplexSamples(new HashSet<>(sampleList));

        } else if (Project.isGraphViewEnabled() && getGraphModel() != null) {
            setValidGraphResultsAvailable(getGraphModel().isValid());
        }

        // Assigned directly, so no Analyzing change event fires; the state applied at the end of
        // this method recomputes the flag through the changer.
        this.analyzing = false;

        final boolean cdna = this.service.isCdnaAnalysis();
        LOG.info("syncValues isCDNA:" + cdna);
        // The service's cDNA flag chooses between the two sequence types; the model has no other
        // source for this value.
        setProjectSequenceType(cdna ? ProjectSequenceType.cDNA : ProjectSequenceType.Genomic);

        setQuickOutput(this.service.isQuickOutput());
        setFullDiffs(this.service.isFullDiffs());
        setUseDuplicateReads(this.service.isUseDuplicateReads());
        setOutputTrimmedReads(this.service.isOutputTrimmedReads());
        setUseReadTips(this.service.isUseReadTips());
        setIncrementalAnalysis(this.service.isIncrementalAnalysis());
        setUseMIDMultiplexFiltering(this.service.isUseMID_MultiplexFiltering());

        setMinSampleVariantFreqPct(this.service.getMinSampleVariantFreqPct());
        setMaxSampleVariantFreqPct(this.service.getMaxSampleVariantFreqPct());
        setNucleotideFreqTable(this.service.isNucleotideFreqTable());
        setScaffoldLengthThreshold(this.service.getScaffoldLengthThreshold());
        setIsotigDepthSplit(this.service.isIsotigDepthSplit());

        setSeedStep(this.service.getOverlapSeedStep());
        setSeedLength(this.service.getOverlapSeedLength());
        setMinSeedCount(this.service.getOverlapMinSeedCount());
        setMinOverlapLength(this.service.getOverlapMinMatchLength());
        setMinOverlapIdentity(this.service.getOverlapMinMatchIdentity());
        setOverlapMatchIdentScore(this.service.getOverlapMatchIdentScore());
        setAlignDifferenceScore(this.service.getOverlapMatchDiffScore());
        setExpectedDepth(this.service.getExpectedDepth());
        setTrimmingDatabaseFile(this.service.getTrimmingDatabaseFile());
        setScreeningDatabaseFile(this.service.getScreeningDatabaseFile());
        setExcludeFilterFile(this.service.getExcludeFilterFile());
        setIncludeFilterFile(this.service.getIncludeFilterFile());
        setNumCPU(this.service.getNumCpu());
        setMinReadLength(this.service.getMinReadLength());
        setAlignInfoMode(this.service.getOutputAlignmentInfo());

        // Mapping services add their extra settings and references; assembly services add their
        // isotig and contig thresholds; any other service gets neither block.
        if (this.service instanceof IServiceMapping) {
            final IServiceMapping serviceMapping = (IServiceMapping) this.service;

            setNimblegenMappingMode(this.service.isNimblegenMappingMode());
            setAutoTrimming(this.service.isAutoTrimming());
            setHitPerSeedLimit(serviceMapping.getOverlapSeedHitLimit());
            setHitLocationLimit(serviceMapping.getOverlapHitPositionLimit());
            setMinContigsDepth(serviceMapping.getMapMinContigDepth());
            setTargetedRegionsFile(this.service.getTargetedRegionsDatabaseFile());
            setGenomeAnnotationFile(this.service.getGenomeAnnotationDatabaseFile());
            setKnownSNPFile(this.service.getKnownSNPDatabaseFile());
            setAccessionInfoFile(serviceMapping.getAccesionInfoFile());
            setProjectRefType(serviceMapping.getReferenceMode());

            // The references are rebuilt from scratch. refsFromService is refilled in parallel so
            // that save has the service's list to compare against.
            clearReferences();
            this.refsFromService.clear();

            final Collection<ReferenceFacade> refsToAdd = new ArrayList<>();

            final Iterator<File> iter = serviceMapping.getReferences();

            while (iter.hasNext()) {
                final ReferenceFromService refFromSvc = new ReferenceFromService(iter.next());

                refsToAdd.add(new ReferenceFacade(refFromSvc));
                this.refsFromService.add(refFromSvc);
            }

            // Adding the whole batch at once fires one change event, or one addition event when
            // there is a single reference, instead of one event per file.
            addReferences(refsToAdd);

            setRepeatScoreThreshold(serviceMapping.getOverlapMatchUniqueThresh());
        } else if (this.service instanceof IServiceAssembly) {
            final IServiceAssembly serviceAssembly = (IServiceAssembly) this.service;
            setLargeGenome(this.service.isLargeGenome());
            setHeterozygoticAssemblyMode(serviceAssembly.isHeterozygoticAssemblyMode());
            setReadContigLimited(serviceAssembly.isReadContigLimited());
            setIsogroupThreshold(serviceAssembly.getIsogroupThreshold());
            setIsotigThreshold(serviceAssembly.getIsotigThreshold());
            setIsotigContigCountThreshold(serviceAssembly.getIsotigContigCountThreshold());
            setIsotigContigLengthThreshold(serviceAssembly.getIsotigContigLengthThreshold());
        }

        setIncludeConsensus(this.service.isOutputConsensus());
        setSingleReadVariant(this.service.isSingleReadVariations());
        // In multiplex mode these service values replace the None that setMultiplexMode forced on
        // the ACE and pair-alignment settings earlier in this method.
        setAce(this.service.getAceMode());
        setAceReadMode(this.service.getAceReadMode());
        setPairAlignment(this.service.getOutputPairAlignMode());
        setAllContigThreshold(this.service.getAllContigThresh());
        setLargeContigThreshold(this.service.getLargeContigThresh());

        // Read data is cleared and rebuilt from the service's read files, each one wrapped as a
        // from-service facade.
        clearReadData();
        final Collection<ReadDataFromService> fromService = new ArrayList<>();
        final Iterator<ReadDataFromService> iter = service.getReadFiles();

        while (iter.hasNext()) {
            fromService.add(iter.next());
        }

        addFromServiceReadData(fromService);

        LOG.debug("syncValues result files:");
        // Goes straight to the changer rather than setResultFiles, so there is no hand-off to the
        // event thread and no re-selection of the displayed result file.
        this.changer.change(Property.ResultFiles, convertToSortedFiles(this.service.getResultFilenames()));
        LOG.debug("syncValues result files:" + resultFiles.size());

        setAnalysisStep(this.service.getAnalysisStep());
        setAnalysisStepTotal(this.service.getAnalysisStepTotal());

        // The service state is applied last, after every setting, so that analyzable and analyzing
        // are recomputed against the fully synced model.
        this.serviceStateChange(this.service.getState());

        // update the tabs text in the UI with the appropriate tool.
        switch (this.projectType) {
            case Assembler:
                // Assigned directly, so no ResultContent event fires for the tab description;
                // types other than Assembler and Mapper keep the old text.
                this.resultContent = this.resources.getString("results.description.assembler");
                break;
            case Mapper:
                this.resultContent = this.resources.getString("results.description.mapper");
                break;
            default:
        }

    }

    public boolean isMetadataPresent() {
        return this.service.isMetadataPresent();
    }

    /**
     * In multiplex mode only the multiplex summaries are loaded. Otherwise a Mapper project with
     * metadata gets its HC diffs and statistics; Assembler projects load nothing in this step.
     */
    public void syncResultValues(boolean isCalledFromNewProject) {
        if (isMultiplexMode()) {
            updateMultiplexData();

        } else {

            // A project that is being newly created never reads service metadata, so both validity
            // flags are cleared below.
            boolean isMetaDataAvailable = !isCalledFromNewProject && this.service.isMetadataPresent();
            LOG.debug("sync - isMDA:" + isMetaDataAvailable);

            if (isMetaDataAvailable) {
                switch (this.projectType) {
                    case Mapper:

                        List<HCDiff> hcDiffsDataList = this.service.getHCDiffs();

                        if (hcDiffsDataList != null) {
                            LOG.info("Mapper hcDiffsDataList length:" + hcDiffsDataList.size());
                            setHcDiffsDataList(hcDiffsDataList);

                        } else {
                            LOG.debug("Project:syncValues: hcDiffsDataList is null");
                        }

                        // Gene statistics are loaded only for cDNA projects; the reference,
                        // structural-variant and rearrangement lists are loaded for every Mapper
                        // project.
                        if (getProjectSequenceType() == ProjectSequenceType.cDNA) {
                            List<Map<String, String>> geneStatsList = this.service.getGeneStats();

                            if (geneStatsList != null) {
                                LOG.info("syncValues - geneStats length:" + geneStatsList.size());
                                setGeneStatsList(geneStatsList);

                            } else {
                                LOG.info("syncValues - geneStatsList is null");
                            }
                        }

                        List<Map<String, String>> refStatsList = this.service.getRefStats();

                        if (refStatsList == null) {
                            LOG.info("results-refStatsList is null");

                        } else {
                            LOG.info("results-refStats length:" + refStatsList.size());
                            setRefStatsList(refStatsList);
                        }

                        List<Map<String, String>> svList = this.service.getHcStructVarsStats();

                        if (svList == null) {
                            LOG.info("sync-HcStructVarsList is null");

                        } else {
                            LOG.info("sync-HcStructVars length:" + svList.size());
                            setHcStructVarsList(svList);
                        }

                        List<Map<String, String>> svList2 = this.service.getHcRearrangementStats();

                        if (svList2 == null) {
                            LOG.info("sync-HcRearrangementList is null");

                        } else {
                            LOG.info("sync-HcRearrangement length:" + svList2.size());
                            setHcRearrangementList(svList2);
                        }

                        break;
                    default:
                        //  noop
                }

            } else {
                LOG.info("No metadata available");
                // Without metadata both result flags are cleared, so views relying on them treat
                // the project as having no results.
                setValidComputationResultsAvailable(false);
                setValidGraphResultsAvailable(false);
            }
        }

    }   // syncResultValues

    /**
     * Loads sorted alignment metadata: contigs for Assembler projects, references for Mapper
     * projects. Multiplex projects skip this step entirely.
     */
    public void syncAlignmentValues(boolean isCalledFromNewProject) {
        if (isMultiplexMode()) {
            // noop
        } else {

            boolean isMetaDataAvailable = !isCalledFromNewProject && this.service.isMetadataPresent();
            LOG.debug("sync - isMDA:" + isMetaDataAvailable);

            if (isMetaDataAvailable) {
                switch (this.projectType) {
                    case Assembler:
                        // The list is sorted by its natural order before it is stored, which also
                        // triggers the seqIdMap rebuild through the listener installed by
                        // initialize.
                        List<ContigMeta> contigMetaList = this.service.getContigsMetadata(true);

                        if (contigMetaList != null) {
                            Collections.sort(contigMetaList);
                            setAlignMetaList(contigMetaList);
                        }

                        break;

                    case Mapper:
                        List<ReferenceMeta> refMetaList = this.service.getReferencesMetadata();

                        if (refMetaList != null) {
                            LOG.debug("syncValues - Mapper refMeta len:" + refMetaList.size());
                            Collections.sort(refMetaList);
                            setAlignMetaList(refMetaList);

                        } else {
                            LOG.error("Project:syncValues: refMetaList is null");
                        }

                        break;

                    default:
                        //noop
                }

            } else {
                LOG.info("No metadata available");
                setValidComputationResultsAvailable(false);
                setValidGraphResultsAvailable(false);
            }
        }

    }

    /**
     * Reaches the same model state as syncValues(isCalledFromNewProject, false). It runs the
     * configuration copy and then the alignment and result loading in one pass instead of calling
     * the three separate steps.
     */
    public void syncValues(boolean isCalledFromNewProject) {

        // for now, model gets values first from service
        LOG.info("syncValues - service to project:" + getProjectFullPath());

        setUseSerialIO(this.service.getUseSerialIO());
        // As in syncConfigValues, multiplex mode is set before isMultiplexMode is checked, so the
        // multiplex model exists when the samples are set.
        setMultiplexMode(this.service.isMultiplexMode());

        if (isMultiplexMode()) {
            LOG.info("sync - load multiplex samples");
            final List<Sample> sampleList = MultiplexProjectModel.loadMultiplexMetaFile(getProjectType(), getProjectFullPathAsFile());
            setMultiplexSamples(new HashSet<>(sampleList));

        } else if (this.isGraphViewEnabled() && this.getGraphModel() != null) {
            this.setValidGraphResultsAvailable(this.getGraphModel().isValid());
        }

        this.analyzing = false;

        boolean cdna = this.service.isCdnaAnalysis();
        LOG.info("syncValues isCDNA:" + cdna);
        setProjectSequenceType(cdna ? ProjectSequenceType.cDNA : ProjectSequenceType.Genomic);

        setQuickOutput(this.service.isQuickOutput());
        setFullDiffs(this.service.isFullDiffs());
        setUseDuplicateReads(this.service.isUseDuplicateReads());
        setOutputTrimmedReads(this.service.isOutputTrimmedReads());
        setUseReadTips(this.service.isUseReadTips());
        setIncrementalAnalysis(this.service.isIncrementalAnalysis());
        setUseMIDMultiplexFiltering(this.service.isUseMID_MultiplexFiltering());

        setMinSampleVariantFreqPct(this.service.getMinSampleVariantFreqPct());
        setMaxSampleVariantFreqPct(this.service.getMaxSampleVariantFreqPct());
        setNucleotideFreqTable(this.service.isNucleotideFreqTable());
        setScaffoldLengthThreshold(this.service.getScaffoldLengthThreshold());
        setIsotigDepthSplit(this.service.isIsotigDepthSplit());

        setSeedStep(this.service.getOverlapSeedStep());
        setSeedLength(this.service.getOverlapSeedLength());
        setMinSeedCount(this.service.getOverlapMinSeedCount());
        setMinOverlapLength(this.service.getOverlapMinMatchLength());
        setMinOverlapIdentity(this.service.getOverlapMinMatchIdentity());
        setOverlapMatchIdentScore(this.service.getOverlapMatchIdentScore());
        setAlignDifferenceScore(this.service.getOverlapMatchDiffScore());
        setExpectedDepth(this.service.getExpectedDepth());
        setTrimmingDatabaseFile(this.service.getTrimmingDatabaseFile());
        setScreeningDatabaseFile(this.service.getScreeningDatabaseFile());
        setExcludeFilterFile(this.service.getExcludeFilterFile());
        setIncludeFilterFile(this.service.getIncludeFilterFile());
        setNumCPU(this.service.getNumCpu());
        setMinReadLength(this.service.getMinReadLength());
        setAlignInfoMode(this.service.getOutputAlignmentInfo());

        if (this.service instanceof IServiceMapping) {
            final IServiceMapping serviceMapping = (IServiceMapping) this.service;

            setNimblegenMappingMode(this.service.isNimblegenMappingMode());
            setAutoTrimming(this.service.isAutoTrimming());
            setHitPerSeedLimit(serviceMapping.getOverlapSeedHitLimit());
            setHitLocationLimit(serviceMapping.getOverlapHitPositionLimit());
            setMinContigsDepth(serviceMapping.getMapMinContigDepth());
            setTargetedRegionsFile(this.service.getTargetedRegionsDatabaseFile());
            setGenomeAnnotationFile(this.service.getGenomeAnnotationDatabaseFile());
            setKnownSNPFile(this.service.getKnownSNPDatabaseFile());
            setAccessionInfoFile(serviceMapping.getAccesionInfoFile());
            setProjectRefType(serviceMapping.getReferenceMode());

            // The references and the refsFromService baseline are rebuilt together, so a later
            // save sees no reference change unless the user edits them.
            clearReferences();
            this.refsFromService.clear();

            final Collection<ReferenceFacade> refsToAdd = new ArrayList<>();

            final Iterator<File> iter = serviceMapping.getReferences();

            while (iter.hasNext()) {
                final ReferenceFromService refFromSvc = new ReferenceFromService(iter.next());

                refsToAdd.add(new ReferenceFacade(refFromSvc));
                this.refsFromService.add(refFromSvc);
            }

            addReferences(refsToAdd);

            setRepeatScoreThreshold(serviceMapping.getOverlapMatchUniqueThresh());
        } else if (this.service instanceof IServiceAssembly) {
            final IServiceAssembly serviceAssembly = (IServiceAssembly) this.service;
            setLargeGenome(this.service.isLargeGenome());
            setHeterozygoticAssemblyMode(serviceAssembly.isHeterozygoticAssemblyMode());
            setReadContigLimited(serviceAssembly.isReadContigLimited());
            setIsogroupThreshold(serviceAssembly.getIsogroupThreshold());
            setIsotigThreshold(serviceAssembly.getIsotigThreshold());
            setIsotigContigCountThreshold(serviceAssembly.getIsotigContigCountThreshold());
            setIsotigContigLengthThreshold(serviceAssembly.getIsotigContigLengthThreshold());
        }

        setIncludeConsensus(this.service.isOutputConsensus());
        setSingleReadVariant(this.service.isSingleReadVariations());
        setAce(this.service.getAceMode());
        setAceReadMode(this.service.getAceReadMode());
        setPairAlignment(this.service.getOutputPairAlignMode());
        setAllContigThreshold(this.service.getAllContigThresh());
        setLargeContigThreshold(this.service.getLargeContigThresh());

        clearReadData();
        final Collection<ReadDataFromService> fromService = new ArrayList<>();
        final Iterator<ReadDataFromService> iter = service.getReadFiles();

        while (iter.hasNext()) {
            fromService.add(iter.next());
        }

        addFromServiceReadData(fromService);

        LOG.debug("syncValues result files:");
        this.changer.change(Property.ResultFiles, convertToSortedFiles(this.service.getResultFilenames()));
        LOG.debug("syncValues result files:" + resultFiles.size());

        setAnalysisStep(this.service.getAnalysisStep());
        setAnalysisStepTotal(this.service.getAnalysisStepTotal());

        // The service state is applied only after all settings and read data are in place, so the
        // flags it derives see the synced values.
        this.serviceStateChange(this.service.getState());

        // update the tabs text in the UI with the appropriate tool.
        switch (this.projectType) {
            case Assembler:
                this.resultContent = this.resources.getString("results.description.assembler");
                break;
            case Mapper:
                this.resultContent = this.resources.getString("results.description.mapper");
                break;
            default:
        }

        if (isMultiplexMode()) {
            updateMultiplexData();

        } else {

            // Example: when called for a new project, this is false even if stale metadata files
            // exist, so both result flags are cleared.
            boolean isMetaDataAvailable = !isCalledFromNewProject && this.service.isMetadataPresent();
            LOG.debug("sync - isMDA:" + isMetaDataAvailable);

            if (isMetaDataAvailable) {
                switch (this.projectType) {

                    case Assembler:
                        List<ContigMeta> contigMetaList = this.service.getContigsMetadata(true);

                        if (contigMetaList != null) {
                            Collections.sort(contigMetaList);
                            setAlignMetaList(contigMetaList);
                        }

                        break;

                    case Mapper:
                        List<ReferenceMeta> refMetaList = this.service.getReferencesMetadata();

                        if (refMetaList != null) {
                            LOG.debug("syncValues - Mapper refMeta len:" + refMetaList.size());
                            Collections.sort(refMetaList);
                            setAlignMetaList(refMetaList);

                        } else {
                            LOG.error("Project:syncValues: refMetaList is null");
                        }

                        // For Mapper projects the HC diffs and statistics load in the same pass,
                        // right after the reference metadata.
                        List<HCDiff> hcDiffsDataList = this.service.getHCDiffs();

                        if (hcDiffsDataList != null) {
                            LOG.info("Mapper hcDiffsDataList length:" + hcDiffsDataList.size());
                            setHcDiffsDataList(hcDiffsDataList);

                        } else {
                            LOG.debug("Project:syncValues: hcDiffsDataList is null");
                        }

                        if (getProjectSequenceType() == ProjectSequenceType.cDNA) {
                            List<Map<String, String>> geneStatsList = this.service.getGeneStats();

                            if (geneStatsList != null) {
                                LOG.info("syncValues - geneStats length:" + geneStatsList.size());
                                setGeneStatsList(geneStatsList);

                            } else {
                                LOG.info("syncValues - geneStatsList is null");
                            }
                        }

                        final List<Map<String, String>> refStatsList = this.service.getRefStats();

                        if (refStatsList != null) {
                            LOG.info("results-refStats length:" + refStatsList.size());
                            setRefStatsList(refStatsList);

                        } else {
                            LOG.info("results-refStatsList is null");
                        }

                        final List<Map<String, String>> svList = this.service.getHcStructVarsStats();

                        if (svList != null) {
                            LOG.info("sync-HcStructVars length:" + svList.size());
                            setHcStructVarsList(svList);

                        } else {
                            LOG.info("sync-HcStructVarsList is null");
                        }

                        final List<Map<String, String>> svList2 = this.service.getHcRearrangementStats();

                        if (svList2 != null) {
                            LOG.info("sync-HcRearrangement length:" + svList2.size());
                            setHcRearrangementList(svList2);

                        } else {
                            LOG.info("sync-HcRearrangementList is null");
                        }

                        break;
                    default:
                        //  noop
                }

            } else {
                LOG.info("No metadata available");
                setValidComputationResultsAvailable(false);
                setValidGraphResultsAvailable(false);
            }
        }

    }   // syncValues

    /**
     * Compares against the visible read data only, so a facade matching an entry that is flagged
     * for removal is reported as absent.
     */
    private boolean containsReadData(ReadDataFacade readDataFacade) {
        for (ReadDataFacade facade : getReadDataLessRemovals()) {
            if (facade.isSameReadData(readDataFacade)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reconciles read data after a run. Entries added during the run are kept and their flag is
     * reset; all others are dropped and re-created from the service's refreshed list. Example:
     * with visible A (from before the run) and B (added during it), A is replaced by the service's
     * fresh A, B stays, and a service entry matching neither is not added.
     */
    private void updateReadData() {
        final ReadDataFacade[] currentReadData = getReadDataLessRemovals().toArray(new ReadDataFacade[getReadDataLessRemovals().size()]);
        final List<ReadDataFacade> priorReadDataToReplace = new ArrayList<>(currentReadData.length);

        for (ReadDataFacade currentReadDatum : currentReadData) {
            if (currentReadDatum.isAddedDuringRun()) {
                // if the Read Data entry was added during the run, we preserve it
                currentReadDatum.setAddedDuringRun(false);
            } else {
                // Otherwise we replace it with the entry from the service-updated Project File
                priorReadDataToReplace.add(currentReadDatum);
            }
        }

        // The old entries are removed before the service re-reads its project file, so the fresh
        // entries added below do not collide with them.
        removeCurrentReadData(priorReadDataToReplace);
        this.service.updateReadDataFromProjectXML();

        final List<ReadDataFacade> readDataToAdd = new ArrayList<>();
        final Iterator<ReadDataFromService> iter = service.getReadFiles();

        while (iter.hasNext()) {
            final ReadDataFacade rd = new ReadDataFacade(iter.next());

            // A fresh service entry is added only if it matches one of the facades visible before
            // the update and no facade still present already matches it.
            for (ReadDataFacade currentReadDatum : currentReadData) {
                if (currentReadDatum.isSameReadData(rd)) {
                    if (!containsReadData(rd)) {
                        readDataToAdd.add(rd);
                    }
                    break;
                }
            }
        }

        addReadData(readDataToAdd);
    }

    public boolean isProjectCreated() {
        return this.service.isProjectCreated(getProjectFullPathAsFile(), this.projectType);
    }

    /**
     * Wraps each name in a File and sorts by pathname, which is platform-dependent lexicographic
     * order. Example: a/y.txt comes before b/x.txt.
     */
    private List<File> convertToSortedFiles(Iterator<String> names) {
        final List<File> resultFiles = new ArrayList<>(30);

        while (names.hasNext()) {
            resultFiles.add(new File(names.next()));
        }

        Collections.sort(resultFiles);

        return resultFiles;
    }

    /**
     * Save the project changes to the service project file.
     *
     *
     * @throws AssemblyException
     * @return if the save operation success;
     */
    public boolean save() throws AssemblyException {
        // Every step writes to the service. A failed project creation throws; a failed read-data
        // change or addition returns false and skips the later read-data steps.
        LOG.info("save - project to service --------------");
        this.service.setMultiplexMode(isMultiplexMode());

        if (isMultiplexMode()) {
            this.service.setMultiplexBatchSize(getMultiplexBatchSize());
            LOG.info("save multiplex rerun mode:" + getMultiplexReRunMode());
            this.service.setMultiplexReRunMode(getMultiplexReRunMode());

            // In MreRunList mode only the rerun samples go to the service; otherwise the full
            // sample set is sent.
            Set<Sample> samples = this.multiplexReRunMode == MultiplexReRunMode.MreRunList ? this.multiplexModel.getReRunSamples() : this.multiplexModel.getSamples();
            this.service.setMultiplexSampleList(new ArrayList<>(samples));
        }

        // An existing project only needs its sample sheet written and, if the service has no
        // location yet, to be opened; a new project is created with the cDNA and multiplex flags.
        if (this.service.isProjectCreated(getProjectFullPathAsFile(), this.projectType)) {
            LOG.info("save:project was already created loc:" + this.service.getProjectLocation());

            if (isMultiplexMode()) {
                this.multiplexModel.outputSamplesAsSampleTsv(getProjectFullPathAsFile());
            }

            LOG.debug("save:project was already created file:" + getProjectFullPathAsFile());

            if (this.service.getProjectLocation() == null) {
                this.service.openProject(getProjectFullPathAsFile());
            }
        } else {  // new project
            boolean cdna = false;

            if (this.projectSequenceType == ProjectSequenceType.cDNA) {
                cdna = true;
            }

            boolean multi = false;

            if (isMultiplexMode()) {
                multi = true;
            }
            final boolean success = this.service.createProject(getProjectFullPathAsFile(), this.projectType, cdna, multi);

            if (!success) {
                // Thrown rather than returned, so callers such as analyze end with an exception
                // instead of the error-recovery path.
                throw new AssemblyException(new IllegalStateException("Service failed to create project: " + getProjectFullPath()));
            }

            if (isMultiplexMode()) {
                this.multiplexModel.outputSamplesAsSampleTsv(getProjectFullPathAsFile());
            }
        }

        if (isMultiplexMode()) {
            // In multiplex mode the service saves once before the settings below are pushed, right
            // after the project is created or opened.
            this.service.saveProject();
        }

        this.service.setQuickOutput(isQuickOutput());
        this.service.setFullDiffs(isFullDiffs());
        this.service.setOutputScaffolds(isOutputScaffolds());
        this.service.setBamMode(getBam());
        this.service.setBamSub(isBamSub());
        this.service.setIncrementalAnalysis(isIncrementalAnalysis());
        this.service.setUseDuplicateReads(isUseDuplicateReads());
        this.service.setOutputTrimmedReads(isOutputTrimmedReads());
        this.service.setUseReadTips(isUseReadTips());
        this.service.setMinSampleVariantFreqPct(getMinSampleVariantFreqPct());
        this.service.setMaxSampleVariantFreqPct(getMaxSampleVariantFreqPct());
        this.service.setNucleotideFreqTable(isNucleotideFreqTable());
        this.service.setScaffoldLengthThreshold(getScaffoldLengthThreshold());
        this.service.setIsotigDepthSplit(isIsotigDepthSplit());

        if (getProjectSequenceType() == ProjectSequenceType.cDNA) {
            this.service.setCdnaAnalysis(true);

        } else if (getProjectSequenceType() == ProjectSequenceType.Genomic) {
            this.service.setCdnaAnalysis(false);

        } else {
            LOG.error("Unknown ProjectSequenceType:" + getProjectSequenceType());
        }

        // Null values are skipped so the service keeps its own setting; the same guard applies to
        // each nullable Integer below.
        if (getMinReadLength() != null) {
            this.service.setMinReadLength(getMinReadLength());
        }

        LOG.info("save use sio:" + getUseSerialIO());

        // With serial IO off the memory limit is reset to 0; with it on the current limit is left
        // untouched. The minimum-disk option is turned off in both cases.
        if (getUseSerialIO()) {
            this.service.setUseSerialIO(true);
            this.service.setSerialIOMinDisk(false);

        } else {
            this.service.setUseSerialIO(false);
            this.service.setSerialIOMinDisk(false);
            this.service.setSerialIOMemLimit(0);
        }

        this.service.setOutputAlignmentInfo(getAlignInfoMode());
        this.service.setExcludeFilterFile(getExcludeFilterFile());
        this.service.setIncludeFilterFile(getIncludeFilterFile());

        if (getNumCPU() != null) {
            this.service.setNumCpu(getNumCPU());
        }

        this.service.setUseMID_MultiplexFiltering(isUseMIDMultiplexFiltering());

        if (getSeedStep() != null) {
            this.service.setOverlapSeedStep(getSeedStep());
        }

        if (getSeedLength() != null) {
            this.service.setOverlapSeedLength(getSeedLength());
        }

        if (getMinSeedCount() != null) {
            this.service.setOverlapMinSeedCount(getMinSeedCount());
        }

        if (getMinOverlapLength() != null) {
            this.service.setOverlapMinMatchLength(getMinOverlapLength());
        }

        if (getMinOverlapIdentity() != null) {
            this.service.setOverlapMinMatchIdentity(getMinOverlapIdentity());
        }

        if (getOverlapMatchIdentScore() != null) {
            this.service.setOverlapMatchIdentScore(getOverlapMatchIdentScore());
        }

        if (getAlignDifferenceScore() != null) {
            this.service.setOverlapMatchDiffScore(getAlignDifferenceScore());
        }

        if (getExpectedDepth() != null) {
            this.service.setExpectedDepth(getExpectedDepth());
        }

        if (this.service instanceof IServiceMapping) {
            final IServiceMapping serviceMapping = (IServiceMapping) this.service;

            this.service.setNimblegenMappingMode(isNimblegenMappingMode());
            this.service.setAutoTrimming(isAutoTrimming());

            if (getHitPerSeedLimit() != null) {
                serviceMapping.setOverlapSeedHitLimit(getHitPerSeedLimit());
            }

            if (getHitLocationLimit() != null) {
                serviceMapping.setOverlapHitPositionLimit(getHitLocationLimit());
            }

            if (getMinContigsDepth() != null) {
                serviceMapping.setMapMinContigDepth(getMinContigsDepth());
            }

            if (getRepeatScoreThreshold() != null) {
                serviceMapping.setOverlapMatchUniqueThresh(getRepeatScoreThreshold());
            }

            // The model's references are converted to service entries here; they are sent to the
            // service only if the comparison below finds a difference.
            final List<FileToService> refToService = new ArrayList<>(getReferences().size());
            this.service.setTargetedRegionsDatabaseFile(getTargetedRegionsFile());

            this.service.setGenomeAnnotationDatabaseFile(getGenomeAnnotationFile());

            this.service.setKnownSNPdatabaseFile(getKnownSNPFile());

            serviceMapping.setAccessionInfoFile(getAccessionInfoFile());

            // For cDNA projects the reference mode is pushed here, and pushed again after a
            // reference change because the new set is written after it.
            if (getProjectSequenceType() == ProjectSequenceType.cDNA) {
                serviceMapping.setReferenceMode(getProjectRefType());
            }

            for (ReferenceFacade reference : getReferences()) {
                refToService.add(new FileToService(reference.getLocation()));
            }

            // The sets differ if the sizes differ or any model path is missing from the service
            // list. Example: model [a, b] against service [a, c] has equal sizes, but b is not
            // found, so the references are pushed.
            boolean refsChanged = false;
            int refsToServiceSize = refToService.size();
            int refsFromServiceSize = this.refsFromService.size();

            if (refsToServiceSize == refsFromServiceSize) {
                for (FileToService fileToServiceProj : refToService) {
                    String toServicePath = fileToServiceProj.getFile().getPath();
                    boolean referencePresent = false;

                    for (ReferenceFromService reference : this.refsFromService) {
                        String fromServicePath = reference.getPath().getPath();

                        if (toServicePath.equals(fromServicePath)) {
                            referencePresent = true;
                            break;
                        }
                    }

                    if (!referencePresent) {
                        refsChanged = true;
                    }
                }
            } else {
                refsChanged = true;
            }

            // After pushing, refsFromService is refilled from what the service reports, so the
            // next save compares against the service's own view.
            if (refsChanged) {
                serviceMapping.setReferences(refToService);

                // set service's references to projects' references
                this.refsFromService.clear();

                final Iterator<File> iter = serviceMapping.getReferences();

                while (iter.hasNext()) {
                    final ReferenceFromService refFromSvc = new ReferenceFromService(iter.next());
                    this.refsFromService.add(refFromSvc);
                }

                if (getProjectSequenceType() == ProjectSequenceType.cDNA) {
                    serviceMapping.setReferenceMode(getProjectRefType());
                }
            }
        } else if (this.service instanceof IServiceAssembly) {
            final IServiceAssembly serviceAssembly = (IServiceAssembly) this.service;

            this.service.setLargeGenome(isLargeGenome());
            serviceAssembly.setHeterozygoticAssemblyMode(isHeterozygoticAssemblyMode());
            serviceAssembly.setReadContigLimited(isReadContigLimited());

            if (getIsogroupThreshold() != null) {
                serviceAssembly.setIsogroupThreshold(getIsogroupThreshold());
            }

            if (getIsotigThreshold() != null) {
                serviceAssembly.setIsotigThreshold(getIsotigThreshold());
            }

            if (getIsotigContigCountThreshold() != null) {
                serviceAssembly.setIsotigContigCountThreshold(getIsotigContigCountThreshold());
            }

            if (getIsotigContigLengthThreshold() != null) {
                serviceAssembly.setIsotigContigLengthThreshold(getIsotigContigLengthThreshold());
            }
        }

        this.service.setTrimmingDatabaseFile(getTrimmingDatabaseFile());
        this.service.setScreeningDatabaseFile(getScreeningDatabaseFile());

        this.service.setOutputConsensus(isIncludeConsensus());
        this.service.setShowSingleReadVariations(isSingleReadVariant());
        this.service.setAceMode(getAce());
        this.service.setAceReadMode(getAceReadMode());
        this.service.setOutputPairAlignMode(getPairAlignment());

        if (getAllContigThreshold() != null) {
            this.service.setAllContigThresh(getAllContigThreshold());
        }

        if (getLargeContigThreshold() != null) {
            this.service.setLargeContigThresh(getLargeContigThreshold());
        }

        // Read data is handled in three ordered steps: paired-end status changes, then additions,
        // then removals. Each step depends on the service's read list as left by the one before.
        final List<ReadDataFromService> changed = getReadDataToChange();
        LOG.info("save - changed ReadData size:" + changed.size());

        // Paired-end status changes go first; a failure ends the save before adds and removals.
        if (!changed.isEmpty()) {
            LOG.info("save - done rm changed ReadData size:" + changed.size());
            final boolean ok = this.service.changeReadData(changed);

            if (!ok) {
                LOG.error("save - changed read data not ok:" + ok);
                return false;
            }
        }

        // the add occurs before the removal
        if (this.midConfigFile != null && !this.midConfigFile.isEmpty()) {
            // The MID configuration file is sent only around the addition call, because it applies
            // to the read data added there.
            this.service.setMidConfigFile(this.midConfigFile);
        }

        final boolean ok = this.service.addReadData(getReadDataToAdd());
        // reset the file
        this.midConfigFile = null;
        // Cleared on both sides after the addition, so a later save does not reapply the file. The
        // model field is assigned directly, with no change event.
        this.service.setMidConfigFile(null);

        if (!ok) {
            LOG.error("addReadData - not ok - skip removal");
            return false;
        }

        // Removals run only after a successful addition, so a failed save never drops reads
        // without their replacements.
        final List<ReadDataFromService> rrd = getReadDataToBeRemoved();
        LOG.info("save - removeReadData size:" + rrd.size());

        if (!rrd.isEmpty()) {
            this.service.removeReadData(rrd);
        }

        return true;
    }

    /**
     * A to-service entry counts as already present if its name-with-regions string contains both a
     * service entry's absolute path and its read file name as substrings.
     */
    private boolean isInFromServiceList(ReadDataToService rdts) {
        final Iterator<ReadDataFromService> current = service.getReadFiles();

        while (current.hasNext()) {
            final ReadDataFromService rdfs = current.next();
            LOG.debug("  rdfs name:" + rdfs.getReadFileName());

            if (rdts.getFileNameWithRegions().contains(rdfs.getPath().getAbsolutePath())
                    && rdts.getFileNameWithRegions().contains(rdfs.getReadFileName())) {
                LOG.debug("++++ found RDTS in RDFS list rdts:" + rdts.getFileNameWithRegions());
                LOG.debug("  rdfs abs:" + rdfs.getPath().getAbsolutePath());
                return true;
            }
        }

        LOG.debug("++++ NOT found RDTS in RDFS list:" + rdts.getFileNameWithRegions());

        return false;
    }

    /**
     * Returns the removal flag of the first service entry whose absolute path appears in the
     * to-service name; it returns false when no entry matches.
     */
    private boolean isRemoveFlag(ReadDataToService rdts) {
        final Iterator<?> current = service.getReadFiles();

        while (current.hasNext()) {
            final ReadDataFromService rdfs = (ReadDataFromService) current.next();

            if (rdts.getFileNameWithRegions().contains(rdfs.getPath().getAbsolutePath())) {
                return rdfs.isRemove();
            }
        }

        return false;
    }

    /**
     * Compares the entries by their string form.
     *
     * @param rdfs
     * @return true if an entry with the same string form is in the from-service list
     */
    public boolean isInFromServiceList(ReadDataFromService rdfs) {
        // Matches by toString against the model's from-service entries, so two different objects
        // that print the same text count as the same read data.
        List<ReadDataFromService> fromServiceList = getReadDataFromService();

        for (ReadDataFromService rd : fromServiceList) {
            if (rd.toString().equals(rdfs.toString())) {
                return true;
            }
        }

        LOG.debug("++++ NOT found RDFS in RDFS list:" + rdfs.getReadFileName());

        return false;
    }

    /**
     * Uses the name-with-regions form with the true argument and a substring match on the service
     * entry's absolute path.
     */
    private boolean isInToServiceList(ReadDataFromService rdfs) {
        List<ReadDataToService> toServiceList = getReadDataToService();

        for (ReadDataToService rdts : toServiceList) {
            if (rdts.getFileNameWithRegions(true).contains(rdfs.getPath().getAbsolutePath())) {
                LOG.debug("++++ found RDFS in RDTS list:" + rdfs.getPath());

                return true;
            }
        }

        return false;
    }

    /**
     * Collects the service's read files that the model no longer holds. Entries already flagged
     * for removal, entries still held as from-service facades and entries re-added as to-service
     * facades are all kept.
     */
    private List<ReadDataFromService> getReadDataToBeRemoved() {
        final List<ReadDataFromService> eliminate = new ArrayList<>();
        final Iterator<ReadDataFromService> current = service.getReadFiles();

        while (current.hasNext()) {
            final ReadDataFromService currentReadData = current.next();

            if (currentReadData.isRemove()) {
                continue;
            }

            if (isInFromServiceList(currentReadData)) {
                LOG.info("found in from service");
                continue;
            }

            LOG.debug(" not in RDFS list:" + currentReadData);

            if (isInToServiceList(currentReadData)) {
                LOG.info(" not in to service list");
            } else {
                LOG.debug("put in removal list:" + currentReadData);
                eliminate.add(currentReadData);
            }
        }

        return eliminate;
    }

    /**
     * Returns the from-service side of every facade that has one, in the raw readData order,
     * including entries flagged for removal.
     */
    private List<ReadDataFromService> getReadDataFromService() {
        final List<ReadDataFromService> fromServiceList = new ArrayList<>(readData.size());

        for (ReadDataFacade rd : readData) {
            if (rd.isFromService()) {
                fromServiceList.add(rd.getFromService());
            }
        }

        return fromServiceList;
    }

    /**
     * Returns the to-service side of every facade that has one, in the raw readData order.
     */
    private List<ReadDataToService> getReadDataToService() {
        final List<ReadDataToService> toServiceList = new ArrayList<>(readData.size());

        for (ReadDataFacade rd : readData) {
            if (rd.isToService()) {
                toServiceList.add(rd.getToService());
            }
        }

        return toServiceList;
    }

    /**
     * Picks to-service entries that the service lacks or holds only as flagged for removal.
     * Example: a read deleted and then re-added by the user is flagged on the service side, so it
     * is sent again.
     */
    private List<ReadDataToService> getReadDataToAdd() {
        final List<ReadDataToService> toServiceList = new ArrayList<>(readData.size());

        for (ReadDataFacade rd : readData) {
            LOG.info("getReadDataToAdd --- rd:" + rd);

            if (rd.isToService()) {
                if (!isInFromServiceList(rd.getToService()) || isRemoveFlag(rd.getToService())) {
                    // not in the from service list or in list but remove flag set
                    // add it to be added to service
                    LOG.info("getReadDataToAdd-add toServiceList:" + rd + " pes:" + rd.getToService().getPairedEndStatus());
                    toServiceList.add(rd.getToService());
                }
            } else {
                LOG.info("getReadDataToAdd - not to service pers:" + rd.isPairedEndReadStatusChanged());
            }
        }

        return toServiceList;
    }

    /**
     * Only from-service facades whose paired-end status changed are sent; to-service facades carry
     * their status with the addition instead.
     */
    private List<ReadDataFromService> getReadDataToChange() {
        final List<ReadDataFromService> fromServiceList = new ArrayList<>(readData.size());

        for (ReadDataFacade rd : readData) {
            LOG.info("getReadDataToChange --- rd:" + rd);

            if (rd.isFromService()) {
                LOG.info("getReadDataToChange - not from service pers:" + rd.isPairedEndReadStatusChanged());

                if (rd.isPairedEndReadStatusChanged()) {
                    final ReadDataFromService rdfs = rd.getFromService();
                    fromServiceList.add(rdfs);
                }
            }
        }

        return fromServiceList;
    }

    /**
     * Opens the project at the full path. If the service reports a run already in progress, it
     * subscribes to progress events with false.
     */
    public boolean open() {
        LOG.info("open -----");

        final boolean result = this.service.openProject(getProjectFullPathAsFile());

        if (!result) {
            return result;
        }

        if (this.service.isRunning()) {
            this.service.listenForProgressEvents(false);
        }

        return result;
    }

    /**
     * Called from the UI where it should be responsive.
     *
     */
    public void analyzeBg() {
        // Runs the analysis on a new thread named from the static counter. AnalysisRunner receives
        // this project; its own code decides what it calls.
        final Thread t = new Thread(new AnalysisRunner(this), "AnalysisRunner-" + (analysisRunnerThreadId++));
        t.start();
    }

    /**
     * Called from the background.
     *
     * @throws AssemblyException
     */
    public void analyze() throws AssemblyException {
        // A run already in progress is only logged; the method still goes on to stop the flowgram
        // thread, save and start the project.
        if (this.service.isProjectCreated(getProjectFullPathAsFile(), this.projectType)
                && this.service.isRunning()) {
            LOG.error("analyze - already running");
        }

        this.service.stopContigAlignFlowgramThread();
        boolean ok = save();

        if (!ok) {
            LOG.error("analyze - save not ok -state:" + getState());
            // A failed save is mapped through the error-recovery state, which leaves the project
            // Ready and analyzable again.
            serviceStateChange(ProjectState.ERROR_RECOVERY_STATE);
            return;
        }
        service.listenForProgressEvents(true);

        // Clear the alignment metadata before the run.
        try {
            // The alignment list is cleared on the event thread and this call waits for it, so the
            // listeners, including the seqIdMap rebuild, finish before the run starts.
            UIUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    final List<ContigMeta> contigMetaList = new ArrayList<>(50);
                    setAlignMetaList(contigMetaList);
                }
            });
        } catch (Exception e) {
            LOG.error("Error while clearing alignMetaList and HCDiffsList " + e.getMessage(), e);
        }

        // Multiplex sub-projects start being monitored before the service run begins.
        if (isMultiplexMode()) {
            this.multiplexModel.monitorMultiplexSubProjects();
        }
        this.service.runProject();

        LOG.info("analyze() - exit");
    }

    /**
     * Called from the UI where it should be responsive.
     *
     */
    public void editBg(String edits, final boolean quickOutput) {
        // Runs edit on a thread named edit; any Throwable, including the already-running
        // exception, is logged instead of reaching the caller.
        final String editsStr = edits;
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    edit(editsStr, quickOutput);
                } catch (Throwable t) {
                    LOG.error("editBg error:" + t);
                }
            }
        }, "edit");

        t.start();
    }

    /**
     * Called from the background.
     *
     * @throws AssemblyException
     */
    private void edit(String edits, final boolean quickOutput) throws AssemblyException {
        // Empty edit text returns early. Unlike analyze, a run in progress makes this method
        // throw.
        LOG.info("edit:" + edits);

        if (edits.isEmpty()) {
            LOG.error("no edit text");
            return;
        }

        if (this.service.isProjectCreated(getProjectFullPathAsFile(), this.projectType)
                && this.service.isRunning()) {
            throw new AssemblyException(new IllegalStateException("Attempting to start analysis when its already running."));
        }

        this.service.stopContigAlignFlowgramThread();
        final boolean ok = save();

        if (!ok) {
            LOG.error("edit - save not ok -state:" + getState());
            return;
        }

        service.listenForProgressEvents(true);

        // Clear the alignment metadata before the run.
        try {
            UIUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    final List<ContigMeta> contigMetaList = new ArrayList<>(50);
                    setAlignMetaList(contigMetaList);
                }
            });

        } catch (Exception e) {
            LOG.error("Error while clearing alignMetaList and HCDiffsList " + e.getMessage(), e);
        }

        // The service is cast to the assembly interface, so editing needs an Assembler project; a
        // mapping service fails here with a ClassCastException.
        IServiceAssembly serviceAssy = (IServiceAssembly) service;
        serviceAssy.editProject(edits, quickOutput);
    }

    public boolean isProjectRunningFromGUI() {
        return this.service.isProjectRunningFromGUI();
    }

    public EventHub getEventHub() {
        return this.eventHub;
    }

    /**
     * Stops the service run first and then tells the multiplex model to stop its sub-projects.
     */
    public void stopAnalysis() {
        service.stopRun();

        if (isMultiplexMode()) {
            this.multiplexModel.setStop();
        }

    }

    public void setReferences(List<ReferenceFacade> references) {
        this.changer.change(Property.References, references);
    }

    /**
     * Stores a new empty list through the changer; unlike removeReferences, this fires no event on
     * the event hub.
     */
    public void clearReferences() {
        setReferences(new ArrayList<ReferenceFacade>());
    }

    public void addReference(ReferenceFacade refFacade) {
        Collection<ReferenceFacade> oneRef = new ArrayList<>(1);

        oneRef.add(refFacade);
        addReferences(oneRef);
    }

    /**
     * Appends the given references to a sorted copy of the current ones and stores the result. One
     * addition fires an addition event at the old size index; several fire one change event with
     * the old and new lists. Empty input does nothing.
     */
    public void addReferences(Collection<ReferenceFacade> refFacades) {
        if (refFacades.isEmpty()) {
            return;
        }

        // We now will create newReferences by adding references to oldReferences.
        List<ReferenceFacade> oldReferences = new ArrayList<>(getReferences());
        List<ReferenceFacade> newReferences = new ArrayList<>(getReferences());

        newReferences.addAll(refFacades);
        setReferences(newReferences);

        if (refFacades.size() == 1) {
            // The index is the old list size, because the new reference sits right after the old
            // sorted copy in the stored list.
            this.eventHub.fireAddition(this.eventHub.createAddition(this, refFacades.iterator().next(), Property.References, oldReferences.size()));
        } else {
            this.eventHub.fireChange(this.eventHub.createChange(this, Property.References, oldReferences, getReferences()));
        }
    }

    public void removeReference(ReferenceFacade referenceToRemove) {
        Collection<ReferenceFacade> oneRef = new ArrayList<>(1);

        oneRef.add(referenceToRemove);
        removeReferences(oneRef);
    }

    /**
     * Removes the given references only if every one of them is found, otherwise it changes
     * nothing. Example: asked to remove two references when only one matches, numRemoved is 1, not
     * 2, so it logs and returns.
     */
    public void removeReferences(Collection<ReferenceFacade> currentFacadesToRemove) {
        if (currentFacadesToRemove.isEmpty()) {
            return;
        }

        List<ReferenceFacade> oldReferences = new ArrayList<>(getReferences());
        List<ReferenceFacade> newReferences = new ArrayList<>(getReferences());
        // The index is taken from the sorted copy before removal, since getReferences returns
        // references in comparator order.
        int singleIndex = currentFacadesToRemove.size() == 1
                ? newReferences.indexOf(currentFacadesToRemove.iterator().next()) : -1;

        // removeAll drops every equal occurrence, so if a reference appears twice the removed
        // count also differs from the request and the removal is abandoned.
        newReferences.removeAll(currentFacadesToRemove);

        int numRemoved = oldReferences.size() - newReferences.size();

        if (numRemoved != currentFacadesToRemove.size()) {
            LOG.error("removeReferences was passed " + (currentFacadesToRemove.size() - numRemoved)
                    + " facades that couldn't be found in the current references list");
            return;
        }

        setReferences(newReferences);

        if (numRemoved == 1) {
            this.eventHub.fireRemoval(this.eventHub.createRemoval(this, currentFacadesToRemove.iterator().next(),
                    Property.References, singleIndex));
        } else {
            this.eventHub.fireChange(this.eventHub.createChange(this, Property.References, oldReferences, getReferences()));
        }
    }

    /**
     * Wraps service read files as facades and adds them in one batch.
     */
    public void addFromServiceReadData(Collection<ReadDataFromService> readDataFromService) {
        final Collection<ReadDataFacade> facades = new ArrayList<>(readDataFromService.size());

        for (ReadDataFromService fromService : readDataFromService) {
            LOG.debug("addReadData (from):" + fromService.getReadFileName());
            facades.add(new ReadDataFacade(fromService));
        }

        addReadData(facades);
    }

    /**
     * Wraps read files chosen for upload as facades and adds them in one batch.
     */
    public void addToServiceReadData(Collection<ReadDataToService> readDataToService) {
        final Collection<ReadDataFacade> facades = new ArrayList<>(readDataToService.size());

        for (ReadDataToService toService : readDataToService) {
            LOG.debug("addReadData (to):" + toService.getFileNameWithRegions());
            facades.add(new ReadDataFacade(toService));
        }

        addReadData(facades);
    }

    public void addReadData(ReadDataFacade rdFacade) {
        List<ReadDataFacade> oneFacade = new ArrayList<>(1);

        oneFacade.add(rdFacade);
        addReadData(oneFacade);
    }

    /**
     * Appends the facades to a copy of the current list and fires an addition event for one facade
     * or a change event for several. Empty input does nothing.
     */
    public void addReadData(Collection<ReadDataFacade> rdFacades) {
        if (rdFacades.isEmpty()) {
            return;
        }

        // Facades added while a computation is running are marked, so updateReadData keeps them
        // after the run instead of replacing them.
        boolean addedDuringRun = getState().isRunningComputation();

        // We now will create newReadData by adding readData to oldReadData.
        final List<ReadDataFacade> oldReadData = new ArrayList<>(getReadData());
        final List<ReadDataFacade> newReadData = new ArrayList<>(getReadData());

        for (ReadDataFacade rdFacade : rdFacades) {
            rdFacade.setAddedDuringRun(addedDuringRun);
            newReadData.add(rdFacade);
        }

        setReadData(newReadData);

        if (rdFacades.size() == 1) {
            this.eventHub.fireAddition(this.eventHub.createAddition(this, rdFacades.iterator().next(), Property.ReadData, oldReadData.size()));
        } else {
            this.eventHub.fireChange(this.eventHub.createChange(this, Property.ReadData, oldReadData, getReadData()));
        }
    }

    /**
     * Works like removeReferences: all requested facades must be present or nothing changes; one
     * removal fires a removal event at its index in the raw list, and several fire one change
     * event.
     */
    private void removeCurrentReadData(List<ReadDataFacade> currentFacadesToRemove) {
        if (currentFacadesToRemove.isEmpty()) {
            return;
        }

        final List<ReadDataFacade> oldReadData = new ArrayList<>(getReadData());
        final List<ReadDataFacade> newReadData = new ArrayList<>(getReadData());
        final int singleIndex = currentFacadesToRemove.size() == 1
                ? newReadData.indexOf(currentFacadesToRemove.get(0)) : -1;

        newReadData.removeAll(currentFacadesToRemove);

        final int numRemoved = oldReadData.size() - newReadData.size();

        if (numRemoved != currentFacadesToRemove.size()) {
            LOG.error("removeCurrentReadData was passed " + (currentFacadesToRemove.size() - numRemoved)
                    + " facades that couldn't be found in the current ReadData list");

            return;
        }

        setReadData(newReadData);

        if (numRemoved == 1) {
            this.eventHub.fireRemoval(this.eventHub.createRemoval(this, currentFacadesToRemove.get(0), Property.ReadData, singleIndex));
        } else {
            this.eventHub.fireChange(this.eventHub.createChange(this, Property.ReadData, oldReadData, getReadData()));
        }
    }

    /**
     * Resolves each requested facade to a current one by its best-guess canonical path, skipping
     * service entries already flagged for removal. If any request has no match, the whole removal
     * is abandoned.
     */
    public void removeReadData(Collection<ReadDataFacade> facadesToRemove) {
        if (facadesToRemove.isEmpty()) {
            return;
        }

        final List<ReadDataFacade> currentReadDataToRemove = new ArrayList<>(facadesToRemove.size());
        final List<ReadDataFacade> currentReadData = getReadData();

        for (ReadDataFacade facadeToRemove : facadesToRemove) {
            String facadeToRemoveCanonicalPath = facadeToRemove.getBestGuessAtCanonicalPath();
            boolean readDataFound = false;

            for (ReadDataFacade facade : currentReadData) {
                // The first match wins, so when a path appears more than once only one unflagged
                // current facade is chosen per request.
                if (facade.isSameReadData(facadeToRemoveCanonicalPath)) {
                    final ReadDataFromService fromService = facade.getFromService();

                    if (fromService == null || !fromService.isRemove()) {
                        currentReadDataToRemove.add(facade);
                        readDataFound = true;
                        break;
                    }
                }
            }
            // We were NOT found in the current list of ReadData
            if (!readDataFound) {
                LOG.error("Asked to delete ReadData '" + facadeToRemove.getName() + "' that isn't in current ReadData list");
                return;
            }
        }

        removeCurrentReadData(currentReadDataToRemove);
    }

    public void removeReadData(ReadDataFacade readData) {
        Collection<ReadDataFacade> singleReadData = new ArrayList<>(1);

        singleReadData.add(readData);
        removeReadData(singleReadData);
    }

    /**
     * Stores a new empty list through the changer only; no event-hub removal or change event is
     * fired.
     */
    public void clearReadData() {
        setReadData(new ArrayList<ReadDataFacade>());
    }

    /**
     * Returns the stored list itself, unsorted and still holding entries flagged for removal.
     */
    public List<ReadDataFacade> getReadData() {
        return this.readData;
    }

    public void setReadData(List<ReadDataFacade> readData) {
        this.changer.change(Property.ReadData, readData);
    }

    /**
     * Add parameter to support the UI ability to show removed entries.
     */
    public List<ReadDataFacade> getReadData(boolean filterRemovals) {
        // True gives the sorted list without removed entries; false gives the raw stored list.
        return filterRemovals ? getReadDataLessRemovals() : getReadData();
    }

    /**
     * Returns a new sorted list that leaves out from-service entries flagged for removal;
     * to-service entries are always kept.
     */
    public List<ReadDataFacade> getReadDataLessRemovals() {
        final List<ReadDataFacade> filteredList = new ArrayList<>(this.readData.size());

        for (ReadDataFacade readDataFacade : this.readData) {
            if (readDataFacade.isFromService()) {
                final ReadDataFromService from = readDataFacade.getFromService();

                if (from.isRemove()) {
                    // skip entries marked for removal
                    continue;
                }
            }

            filteredList.add(readDataFacade);
        }

        Collections.sort(filteredList);

        return filteredList;
    }

    /**
     * Returns a sorted copy, so changing the returned list does not change the model.
     */
    public List<ReferenceFacade> getReferences() {
        return getReferencesLessRemovals();
    }

    /**
     * Copies every reference, with nothing filtered out, and sorts the copy with
     * ReferenceFacadeComparator.
     */
    public List<ReferenceFacade> getReferencesLessRemovals() {
        final List<ReferenceFacade> filteredList = new ArrayList<>(this.references.size());

        for (ReferenceFacade refFacade : this.references) {
            filteredList.add(refFacade);
        }

        Collections.sort(filteredList, new ReferenceFacadeComparator());

        return filteredList;
    }

    public Integer getSeedStep() {
        return seedStep;
    }

    public void setSeedStep(Integer seedStep) {
        this.changer.change(Property.SeedStep, seedStep);
    }

    public Integer getSeedLength() {
        return seedLength;
    }

    public void setSeedLength(Integer seedLength) {
        this.changer.change(Property.SeedLength, seedLength);
    }

    public Integer getMinSeedCount() {
        return minSeedCount;
    }

    public void setMinSeedCount(Integer minSeedCount) {
        this.changer.change(Property.MinSeedCount, minSeedCount);
    }

    public Integer getHitPerSeedLimit() {
        return hitPerSeedLimit;
    }

    public void setHitPerSeedLimit(Integer hitPerSeedLimit) {
        this.changer.change(Property.HitPerSeedLimit, hitPerSeedLimit);
    }

    public Integer getHitLocationLimit() {
        return hitLocationLimit;
    }

    public void setHitLocationLimit(Integer hitLocationLimit) {
        this.changer.change(Property.HitLocationLimit, hitLocationLimit);
    }

    public String getMinOverlapLength() {
        return minOverlapLength;
    }

    public void setMinOverlapLength(String minOverlapLength) {
        this.changer.change(Property.MinOverlapLength, minOverlapLength);
    }

    public Integer getMinOverlapIdentity() {
        return minOverlapIdentity;
    }

    public void setMinOverlapIdentity(Integer minOverlapIdentity) {
        this.changer.change(Property.MinOverlapIdentity, minOverlapIdentity);
    }

    public Integer getOverlapMatchIdentScore() {
        return overlapMatchIdentScore;
    }

    public void setOverlapMatchIdentScore(Integer overlapMatchIdentScore) {
        this.changer.change(Property.OverlapMatchIdentScore, overlapMatchIdentScore);
    }

    public Integer getAlignDifferenceScore() {
        return alignDifferenceScore;
    }

    public void setAlignDifferenceScore(Integer alignDifferenceScore) {
        this.changer.change(Property.AlignDifferenceScore, alignDifferenceScore);
    }

    public Integer getExpectedDepth() {
        return expectedDepth;
    }

    public void setExpectedDepth(Integer expectedDepth) {
        this.changer.change(Property.ExpectedDepth, expectedDepth);
    }

    public Integer getRepeatScoreThreshold() {
        return repeatScoreThreshold;
    }

    public void setRepeatScoreThreshold(Integer repeatScoreThreshold) {
        this.changer.change(Property.RepeatScoreThreshold, repeatScoreThreshold);
    }

    public boolean isIncrementalAnalysis() {
        return incrementalAnalysis;
    }

    public void setIncrementalAnalysis(boolean incrementalAnalysis) {
        this.changer.change(Property.IncrementalAnalysis, Boolean.valueOf(incrementalAnalysis));
    }

    public boolean isUseDuplicateReads() {
        return useDuplicateReads;
    }

    public void setUseDuplicateReads(boolean useDuplicateReads) {
        this.changer.change(Property.UseDuplicateReads, Boolean.valueOf(useDuplicateReads));
    }

    public boolean isOutputTrimmedReads() {
        return outputTrimmedReads;
    }

    public void setOutputTrimmedReads(boolean outputTrimmedReads) {
        this.changer.change(Property.OutputTrimmedReads, Boolean.valueOf(outputTrimmedReads));
    }

    public void setOutputScaffolds(boolean outputScaffolds) {
        this.changer.change(Property.OutputScaffolds, Boolean.valueOf(outputScaffolds));
    }

    public boolean isOutputScaffolds() {
        return this.outputScaffolds;
    }

    public boolean isUseReadTips() {
        return useReadTips;
    }

    public void setUseReadTips(boolean useReadTips) {
        this.changer.change(Property.UseReadTips, Boolean.valueOf(useReadTips));
    }

    public boolean isQuickOutput() {
        return quickOutput;
    }

    public void setQuickOutput(boolean quickOutput) {
        this.changer.change(Property.QuickOutput, Boolean.valueOf(quickOutput));
    }

    public boolean isFullDiffs() {
        return this.fullDiffs;
    }

    public void setFullDiffs(boolean fullDiffs) {
        this.changer.change(Property.FullDiffs, Boolean.valueOf(fullDiffs));
    }

    public boolean isNucleotideFreqTable() {
        return this.nucleotideFreqTable;
    }

    /**
     * Logs the new value before storing it; the parameter name has no effect on the stored
     * property.
     */
    public void setNucleotideFreqTable(boolean pileup) {
        LOG.info("setNucleotideFreqTable:" + pileup);
        this.changer.change(Property.NucleotideFreqTable, Boolean.valueOf(pileup));
    }

    public boolean isIsotigDepthSplit() {
        return isotigDepthSplit;
    }

    public void setIsotigDepthSplit(boolean isotigSplit) {
        this.changer.change(Property.IsotigDepthSplit, Boolean.valueOf(isotigSplit));
    }

    public Integer getMinSampleVariantFreqPct() {
        return this.minSampleVariantFreqPct;
    }

    public void setMinSampleVariantFreqPct(Integer mgtp) {
        this.changer.change(Property.MinSampleVariantFreqPct, mgtp);
    }

    public Integer getMaxSampleVariantFreqPct() {
        return this.maxSampleVariantFreqPct;
    }

    public void setMaxSampleVariantFreqPct(Integer mgtp) {
        this.changer.change(Property.MaxSampleVariantFreqPct, mgtp);
    }

    public Integer getScaffoldLengthThreshold() {
        return this.scaffoldLengthThreshold;
    }

    public void setScaffoldLengthThreshold(Integer minLen) {
        this.changer.change(Property.ScaffoldLengthThreshold, minLen);
    }

    public AlignmentInfoMode getAlignInfoMode() {
        return this.alignInfoMode;
    }

    public void setAlignInfoMode(AlignmentInfoMode alignInfoMode) {
        this.changer.change(Property.AlignInfoMode, alignInfoMode);
    }

    public boolean isNimblegenMappingMode() {
        return this.nimblegenSequenceCapture;
    }

    /**
     * Stores the same property as setNimblegenSequenceCapture; both setters write one flag.
     */
    public void setNimblegenMappingMode(boolean nimblegenMappingMode) {
        this.changer.change(Property.NimblegenSequenceCapture, Boolean.valueOf(nimblegenMappingMode));
    }

    public boolean isAutoTrimming() {
        return this.autoTrimming;
    }

    public void setAutoTrimming(boolean autoTrimming) {
        this.changer.change(Property.AutoTrimming, Boolean.valueOf(autoTrimming));
    }

    public boolean isLargeGenome() {
        return largeGenome;
    }

    public void setLargeGenome(boolean largeGenome) {
        this.changer.change(Property.LargeGenome, Boolean.valueOf(largeGenome));
    }

    public boolean isUseMIDMultiplexFiltering() {
        return this.useMIDMultiplexFiltering;
    }

    public void setUseMIDMultiplexFiltering(boolean useMIDMultiplexFiltering) {
        this.changer.change(Property.UseMIDMultiplexFiltering, Boolean.valueOf(useMIDMultiplexFiltering));
    }

    public boolean isIncludeConsensus() {
        return includeConsensus;
    }

    public void setIncludeConsensus(boolean includeConsensus) {
        this.changer.change(Property.IncludeConsensus, Boolean.valueOf(includeConsensus));
    }

    public boolean isSingleReadVariant() {
        return singleReadVariant;
    }

    public void setSingleReadVariant(boolean singleReadVariant) {
        this.changer.change(Property.SingleReadVariant, Boolean.valueOf(singleReadVariant));
    }

    public boolean isNimblegenSequenceCapture() {
        return nimblegenSequenceCapture;
    }

    public void setNimblegenSequenceCapture(boolean nimblegenMappingMode) {
        this.changer.change(Property.NimblegenSequenceCapture, Boolean.valueOf(nimblegenMappingMode));
    }

    public Integer getMinContigsDepth() {
        return minContigsDepth;
    }

    public void setMinContigsDepth(Integer minContigsDepth) {
        this.changer.change(Property.MinContigsDepth, minContigsDepth);
    }

    public Integer getAllContigThreshold() {
        return allContigThreshold;
    }

    public void setAllContigThreshold(Integer allContigThreshold) {
        this.changer.change(Property.AllContigThreshold, allContigThreshold);
    }

    public Integer getLargeContigThreshold() {
        return largeContigThreshold;
    }

    public void setLargeContigThreshold(Integer largeContigThreshold) {
        this.changer.change(Property.LargeContigThreshold, largeContigThreshold);
    }

    public AceMode2 getAce() {
        return ace;
    }

    public void setAce(AceMode2 ace) {
        this.changer.change(Property.Ace, ace);
    }

    public BamMode getBam() {
        return this.bam;
    }

    public void setBam(BamMode bam) {
        this.changer.change(Property.Bam, bam);
    }

    public boolean isBamSub() {
        return this.bamSub;
    }

    public void setBamSub(boolean bamSub) {
        this.changer.change(Property.BamSub, Boolean.valueOf(bamSub));
    }

    public AceReadMode getAceReadMode() {
        return aceReadMode;
    }

    public void setAceReadMode(AceReadMode aceReadMode) {
        this.changer.change(Property.AceReadMode, aceReadMode);
    }

    public PairAlignMode getPairAlignment() {
        return pairAlignment;
    }

    public void setPairAlignment(PairAlignMode pairAlignment) {
        this.changer.change(Property.PairAlignment, pairAlignment);
    }

    public List<File> getResultFiles() {
        return this.resultFiles;
    }

    /**
     * Called on the event thread when the service reports results. It reads the run's outcome from
     * the progress file, refreshes result files, loads metadata unless the run failed or was
     * stopped, reconciles read data, updates run information and finally announces completion.
     */
    private void updateResults(ServiceAdapter sa) {
        // Determine how the run ended from the progress file.
        final File progressFile = new File(sa.getContext().getProgressFilename());
        final RunProgress.ProgressState progressState = RunProgress.determineState(progressFile);

        LOG.info("updateResults progressState:" + progressState);

        // A stopped run still refreshes result files, graph data and read data, but its alignment
        // metadata is not reloaded.
        final boolean isStoppedRunCalled = (progressState == RunProgress.ProgressState.Stopped);

        if (isStoppedRunCalled) {
            LOG.error("The run was halted by the user before being completed.");
        }

        setResultFiles(convertToSortedFiles(this.service.getResultFilenames()));

        // If there was an error, do not bother updating the alignment metadata.
        if (progressState != RunProgress.ProgressState.Error) {
            if (!this.isMultiplexMode()) {
                boolean metadataPresent = this.service.isMetadataPresent();

                if (!metadataPresent) {
                    LOG.error("No metadata present at the end of the run.");
                }

                if (!isStoppedRunCalled && metadataPresent) {
                    // Assembler projects load contig metadata; any other type loads reference
                    // metadata together with HC diffs and statistics.
                    if (this.projectType == ProjectType.Assembler) {
                        final List<ContigMeta> contigMetaList = this.service.getContigsMetadata(true);

                        if (contigMetaList != null) {
                            LOG.info("servicePropertyChange: contigMetaList length:" + contigMetaList.size());
                            Collections.sort(contigMetaList);
                            setAlignMetaList(contigMetaList);

                        } else {
                            LOG.info("servicePropertyChange: contigMetaList is null");
                        }
                    } else {
                        final List<ReferenceMeta> refMetaList = this.service.getReferencesMetadata();

                        if (refMetaList != null) {
                            LOG.info("Mapper refMeta length:" + refMetaList.size());
                            Collections.sort(refMetaList);
                            setAlignMetaList(refMetaList);

                        } else {
                            LOG.info("Project:servicePropertyChange: refMetaList is null");
                        }

                        final List<HCDiff> hcDiffsDataList = this.service.getHCDiffs();

                        if (hcDiffsDataList != null) {
                            LOG.info("Mapper hcDiffsDataList length:" + hcDiffsDataList.size());

                            // The diffs are posted to run after the current event, so their
                            // listeners run after the other lists set in this handler.
                            UIUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    setHcDiffsDataList(hcDiffsDataList);
                                }
                            });
                        } else {
                            LOG.debug("Project:servicePropertyChange: hcDiffsDataList is null");
                        }

                        if (getProjectSequenceType() == ProjectSequenceType.cDNA) {
                            final List<Map<String, String>> geneStatsList = this.service.getGeneStats();

                            if (geneStatsList != null) {
                                LOG.info("results-geneStats length:" + geneStatsList.size());

                                setGeneStatsList(geneStatsList);

                            } else {
                                LOG.info("results-geneStatsList is null");
                            }
                        }

                        final List<Map<String, String>> refStatsList = this.service.getRefStats();

                        if (refStatsList != null) {
                            LOG.info("results-refStats length:" + refStatsList.size());

                            setRefStatsList(refStatsList);

                        } else {
                            LOG.info("results-refStatsList is null");
                        }

                        final List<Map<String, String>> svList = this.service.getHcStructVarsStats();

                        if (svList != null) {
                            LOG.info("results-HcStructVars length:" + svList.size());
                            setHcStructVarsList(svList);

                        } else {
                            LOG.info("results-HcStructVarsList is null");
                        }

                        final List<Map<String, String>> rrList = this.service.getHcRearrangementStats();

                        if (rrList != null) {
                            LOG.info("results-HcStructRR length:" + rrList.size());
                            setHcRearrangementList(rrList);

                        } else {
                            LOG.info("results-HcStructRRList is null");
                        }
                    }

                } else {
                    LOG.info("no metadata");
                }

            }

            if (this.isMultiplexMode()) {
                this.updateMultiplexData();

            } else if (Project.isGraphViewEnabled()) {
                LOG.info("servicePropertyChanged - reread graph - progress state:" + progressState);

                try {
                    // Graph view reloads its graph and sets finished from it; any failure is
                    // logged and finished keeps its old value.
                    graphModel.rereadGraph();

                    setFinished(this.graphModel.isFinished());

                } catch (Throwable t) {
                    LOG.error("service property changed - rereadGraph t:" + t);
                }
            }
        }

        // Read data is reconciled in every outcome, including errors, so facades added during the
        // run are kept.
        updateReadData();

        if (this.isMultiplexMode()) {
            // Multiplex projects take the run date from the multiplex model; other projects read
            // it and the release from the run's metrics file.
            String lrd = this.multiplexModel.getLastRunDate();
            this.setLastRunDate(lrd);

        } else {
            updateRunDate();
            updateSoftwareRelease();
        }

        setRunComplete("run complete");
    }

    /**
     * Setting null first means repeating the same message still counts as a change, so listeners
     * hear of every completed run.
     */
    public void setRunComplete(String message) {
        this.changer.change(Property.RunComplete, null, LOG);
        this.changer.change(Property.RunComplete, message, LOG);
    }

    public String getRunComplete() {
        return this.runComplete;
    }

    public void updateResultFiles() {
        LOG.info("updateResultFiles");

        setResultFiles(convertToSortedFiles(this.service.getResultFilenames()));
    }

    /**
     * Stores the new list on the event thread, waiting for it when called from another thread. An
     * empty list clears the displayed file and content; otherwise the selected file is set to null
     * and back so that listeners reload it.
     */
    public void setResultFiles(List<File> newResults) {
        LOG.info("setResultFiles new size:" + newResults.size());
        Runnable setResultSteps = new Runnable() {

            @Override
            public void run() {
                LOG.info("setResultFiles content file:" + getResultContentFile());

                Project.this.changer.change(Property.ResultFiles, newResults);

                if (newResults.isEmpty()) {
                    setResultContentFile(null);
                    setResultContent(null);
                } else {
                    // We want to restore any selection by forcing a reload of it
                    String cf = getResultContentFile();

                    if (cf != null) {
                        LOG.info("setResultFiles -restore-set selection to file:" + cf);

                        setResultContentFile(null);
                        setResultContentFile(cf);
                    }
                }
            }
        };

        // Runs directly on the event thread, since invokeAndWait called from that thread throws an
        // Error.
        if (SwingUtilities.isEventDispatchThread()) {
            setResultSteps.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(setResultSteps);
            } catch (InterruptedException e) {
                LOG.error("Couldn't setResultSteps" + e);
            } catch (InvocationTargetException e) {
                LOG.error("Couldn't setResultSteps" + e);
            }
        }
    }

    /**
     * @param alignMetaList
     */
    public void setAlignMetaList(List<? extends IAlignMeta> alignMetaList) {
        // Triggers the listener from initialize that rebuilds seqIdMap and recomputes
        // validComputationResultsAvailable.
        this.changer.change(Property.AlignMetaList, alignMetaList);
    }

    /**
     * Method to set the list of HCDiff objects into the Project Model. Fires
     * the change property event.
     *
     * @param hcDiffsDataList
     */
    public void setHcDiffsDataList(List<HCDiff> hcDiffsDataList) {
        this.changer.change(Property.HcDiffsDataList, hcDiffsDataList);
    }

    public List<IAlignMeta> getAlignMetaList() {
        return alignMetaList;
    }

    public List<HCDiff> getHcDiffsDataList() {
        return hcDiffsDataList;
    }

    public List<Map<String, String>> getRefStatsList() {
        return refStatsList;
    }

    /**
     * Method to set the list of stats objects into the Project Model. Fires the
     * change property event.
     *
     * @param refStatsList
     */
    public void setRefStatsList(List<Map<String, String>> refStatsList) {
        this.changer.change(Property.RefStatsList, refStatsList);
    }

    public List<Map<String, String>> getGeneStatsList() {
        return geneStatsList;
    }

    /**
     * Method to set the list of stats objects into the Project Model. Fires the
     * change property event.
     *
     * @param geneStatsList
     */
    public void setGeneStatsList(List<Map<String, String>> geneStatsList) {
        this.changer.change(Property.GeneStatsList, geneStatsList);
    }

    public List<Map<String, String>> getHcStructVarsList() {
        return hcStructVarsList;
    }

    /**
     * Method to set the list of stats objects into the Project Model. Fires the
     * change property event.
     *
     * @param hcStructVarsList
     */
    public void setHcStructVarsList(List<Map<String, String>> hcStructVarsList) {
        this.changer.change(Property.HcStructVarsList, hcStructVarsList);
    }

    public List<Map<String, String>> getHcRearrangementList() {
        return hcRearrangementList;
    }

    /**
     * Method to set the list of stats objects into the Project Model. Fires the
     * change property event.
     *
     * @param hcRearrangementList
     */
    public void setHcRearrangementList(List<Map<String, String>> hcRearrangementList) {
        this.changer.change(Property.HcRearrangementList, hcRearrangementList);
    }

    public String getMultiplexSampleTsvDataLocation() {
        return this.multiplexSampleTsvDataLocation;
    }

    public void setMultiplexSampleTsvDataLocation(String newLocation) {
        this.changer.change(Property.MultiplexSampleTsvDataLocation, newLocation);
    }

    public void setMultiplexSampleFromSummaryAllReport(MultiplexPositionOfInterest allPOI) {
        // Setting null first means choosing the same position again still counts as a change, so
        // listeners are told twice; the HC variant below works the same way.
        this.changer.change(Property.MultiplexSampleFromSummaryAllReport, null);
        this.changer.change(Property.MultiplexSampleFromSummaryAllReport, allPOI);
    }

    public MultiplexPositionOfInterest getMultiplexSampleFromSummaryAllReport() {
        return this.multiplexSampleFromSummaryAllReport;
    }

    public void setMultiplexSampleFromSummaryHCReport(MultiplexPositionOfInterest hcPOI) {
        this.changer.change(Property.MultiplexSampleFromSummaryHCReport, null);
        this.changer.change(Property.MultiplexSampleFromSummaryHCReport, hcPOI);
    }

    public MultiplexPositionOfInterest getMultiplexSampleFromSummaryHCReport() {
        return this.multiplexSampleFromSummaryHCReport;
    }

    public void setMultiplexSamplePOI(MultiplexPositionOfInterest atPOI) {
        LOG.info("setMultiplexSamplePOI:" + atPOI);
        this.changer.change(Property.MultiplexSamplePOI, atPOI);
    }

    public MultiplexPositionOfInterest getMultiplexSamplePOI() {
        return this.multiplexSamplePOI;
    }

    private String multiplexSampleFromSummaryGenotypes;

    public void setMultiplexSampleFromSummaryGenotypes(String updatedmultiplexSampleFromSummary) {
        LOG.info("setMultiplexSampleFromSummaryGenotypes:" + updatedmultiplexSampleFromSummary);

        // Clearing the stored string first means an equal string still counts as a change when it
        // is set again.
        this.multiplexSampleFromSummaryGenotypes = null;  // needed to fix comparison issue in listener for both set to same string
        this.changer.change(Property.MultiplexSampleFromSummaryGenotypes, updatedmultiplexSampleFromSummary);
    }

    public String getMultiplexSampleFromSummaryGenotypes() {
        return this.multiplexSampleFromSummaryGenotypes;
    }

    public List<Map<String, String>> getMultiplexAllReport() {
        return multiplexAllReport;
    }

    public void setMultiplexAllReport(List<Map<String, String>> multiplexAllReport) {
        // The list is dereferenced for logging, so a null list fails here; the three setters below
        // do the same.
        LOG.debug("setMultiplexAllReport size:" + multiplexAllReport.size());
        this.changer.change(Property.MultiplexAllReport, multiplexAllReport);
    }

    public List<Map<String, String>> getMultiplexHCReport() {
        return multiplexHCReport;
    }

    public void setMultiplexHCReport(List<Map<String, String>> multiplexHCReport) {
        LOG.info("setMultiplexHCReport size:" + multiplexHCReport.size());
        this.changer.change(Property.MultiplexHCReport, multiplexHCReport);
    }

    public List<Map<String, String>> getMultiplexAllGenotypes() {
        return multiplexAllGenotypes;
    }

    public void setMultiplexAllGenotypes(List<Map<String, String>> multiplexAllGenotypes) {
        LOG.info("setMultiplexAllGenotypes size:" + multiplexAllGenotypes.size());

        this.changer.change(Property.MultiplexAllGenotypes, multiplexAllGenotypes);
    }

    public List<Map<String, String>> getMultiplexHCGenotypes() {
        return multiplexHCGenotypes;
    }

    public void setMultiplexHCGenotypes(List<Map<String, String>> multiplexHCGenotypes) {
        LOG.info("setMultiplexHCGenotypes size:" + multiplexHCGenotypes.size());

        this.changer.change(Property.MultiplexHCGenotypes, multiplexHCGenotypes);
    }

    public AlignSection getAlignSection(String contigName, int contigIndex,
            int startBase, int stopBase) {
        LOG.info("getAS contigName:" + contigName + " contigIndex:"
                + contigIndex + " sb:" + startBase + ":" + stopBase);

        // Always asks for the first row only, rows 0 to 1, whatever the contig.
        int startRow = 0;
        int stopRow = 1;

        AlignSection as = this.service.getAlignSection(contigName, contigIndex,
                startBase, stopBase, startRow, stopRow);

        // A null AlignSection is signalled with a beep and returned to the caller.
        if (as == null) {
            // A missing section is logged and signalled with a beep, and then returned as null to
            // the caller.
            LOG.error("getAlignSection null:" + contigName);
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            toolkit.beep();
            return as;
        }

        return as;
    }

    public List<Object> getReferenceContigsInfo(int contigIndex, int max) {
        LOG.info("getRCI - contigIndex:" + contigIndex);
        // A null result is logged but still returned, so callers must handle null.
        List<Object> ci = this.service.getReferenceContigsInfo(contigIndex, max);

        if (ci == null) {
            LOG.info("getRCI null - contigIndex:" + contigIndex);
        }

        return ci;
    }

    public List<AlignTableInfo> getAlignTableInfoList() {
        return this.alignTableInfoList;
    }

    public void setAlignTableInfoList(List<AlignTableInfo> atiList) {
        // The list is dereferenced for logging, so null fails. The empty list set first means
        // re-setting the same list still counts as a change.
        LOG.info("setATIList:" + atiList.size());

        this.changer.change(Property.AlignTableInfoList, Collections.emptyList());
        this.changer.change(Property.AlignTableInfoList, atiList);
    }

    /**
     * Adds to the stored list in place, with no change event; the same holds for
     * removeAlignTableInfo.
     */
    public void addAlignTableInfo(AlignTableInfo ati) {
        LOG.info("addATI -- ati:" + ati.hashCode());

        this.alignTableInfoList.add(ati);
    }

    public void removeAlignTableInfo(AlignTableInfo ati) {
        this.alignTableInfoList.remove(ati);
    }

    public void setFlowgramReadList(List<ReadIdentifier> readList) {
        // Accepts null, which is logged as null and stored as is.
        LOG.info("setFlowgramReadList size:" + (readList == null ? "null " : readList.size()));

        this.changer.change(Property.FlowgramReadList, readList);
    }

    public List<ReadIdentifier> getFlowgramReadList() {
        return this.flowgramReadList;
    }

    public void setFlowgramReadIdentifier(ReadIdentifier readIdentifier) {
        this.changer.change(Property.FlowgramReadIdentifier, readIdentifier);
    }

    public ReadIdentifier getFlowgramReadIdentifier() {
        return this.flowgramReadIdentifier;
    }

    public void setFlowgramColumnOfInterest(int column) {
        this.changer.change(Property.FlowgramColumnOfInterest, Integer.valueOf(column), LOG);
    }

    public int getFlowgramColumnOfInterest() {
        return this.flowgramColumnOfInterest;
    }

    public void setAlignmentFromHCDiff(HCDiff hcDiff) {
        // The diff is dereferenced for logging, so it must not be null. Clearing the field first
        // means selecting the same diff again still counts as a change.
        LOG.debug("set alignment from HCDiff seqId:" + hcDiff.getHiddenAccessionNum());
        this.alignmentFromHCDiff = null;
        this.changer.change(Property.AlignmentFromHCDiff, hcDiff);
    }

    public HCDiff getAlignmentFromHCDiff() {
        return this.alignmentFromHCDiff;
    }

    public void setAlignmentFromHcStructVar(HcStructVar sv) {
        // The same clear-then-set pattern is used by the structural-variant, position,
        // rearrangement and scaffold selections below, so re-selecting an entry counts as a change
        // again.
        this.alignmentFromHcStructVar = null;
        this.changer.change(Property.AlignmentFromHcStructVar, sv, LOG);
    }

    public HcStructVar getAlignmentFromHcStructVar() {
        return this.alignmentFromHcStructVar;
    }

    public void setAlignmentFromPOI(AlignmentPositionOfInterest newValue) {
        LOG.info("setAlignmentFromPOI:" + newValue);
        this.alignmentFromPOI = null;
        this.changer.change(Property.AlignmentFromPOI, newValue);
    }

    public AlignmentPositionOfInterest getAlignmentFromPOI() {
        return this.alignmentFromPOI;
    }

    public void setHcStructVarFromRR(Object vid) {
        LOG.info("set SV from rr vid:" + vid);
        this.hcStructVarFromRR = null;
        this.changer.change(Property.HcStructVarFromRR, vid);
    }

    public Object getHcStructVarFromRR() {
        return this.hcStructVarFromRR;
    }

    public void setAlignmentFromScaffold(Object sid) {
        LOG.info("set alignment from scaffold:" + sid);
        this.alignmentFromScaffold = null;
        this.changer.change(Property.AlignmentFromScaffold, sid);
    }

    public Object getAlignmentFromScaffold() {
        return this.alignmentFromScaffold;
    }

    public String getResultContent() {
        return this.resultContent;
    }

    /**
     * calculate trim left and right.
     *
     * @param row alignment row of interest
     * @param fgd flowgram of interest
     * @return the left and right trim bases
     */
    static int[] calcTrimLR(AlignRow row, FlowgramData fgd) {
        // Computes left and right trim positions from the row's read base span and the flowgram's
        // raw left clip point; the right clip point is read only for logging. Example: left clip
        // 10, start 3, end 7 gives (4, 8) for a forward left read, (8, 4) reversed, (12, 16) for a
        // forward right read and (16, 12) reversed.
        final int rowStartBase = row.getReadStartBase();
        final int rowEndBase = row.getReadEndBase();
        LOG.debug("trim row startBase:" + rowStartBase
                + " endBase:" + rowEndBase);

        final boolean isForward = row.isForward();
        int trimLeftBase = 0;
        int trimRightBase = 0;

        final int fgdRawLCP = fgd.getRawLeftClipPoint();
        final int fgdRawRCP = fgd.getRawRightClipPoint();
        LOG.debug("trim fgd rLeftcp:" + fgdRawLCP
                + " rRightcp:" + fgdRawRCP);

        final boolean isLeftRead = fgd.isLeftRead();

        if (isLeftRead) {
            if (isForward) {
                trimLeftBase = (fgdRawLCP - rowEndBase + 1);
                trimRightBase = (fgdRawLCP - rowStartBase + 1);
                LOG.debug("Left-Forward trimLb:" + trimLeftBase
                        + " rimRtrb:" + trimRightBase);

            } else {
                trimLeftBase = (fgdRawLCP - rowStartBase + 1);
                trimRightBase = (fgdRawLCP - rowEndBase + 1);
                LOG.debug("Left-Reverse trimLb:" + trimLeftBase
                        + " rimRtrb:" + trimRightBase);
            }

        } else {
            if (isForward) {
                trimLeftBase = (fgdRawLCP + rowStartBase - 1);
                trimRightBase = (fgdRawLCP + rowEndBase - 1);
                LOG.debug("Right-Forward trimLb:" + trimLeftBase
                        + " rimRtrb:" + trimRightBase);

            } else {
                trimLeftBase = (fgdRawLCP + rowEndBase - 1);
                trimRightBase = (fgdRawLCP + rowStartBase - 1);
                LOG.debug("Right-Rev trimLb:" + trimLeftBase
                        + " rimRtrb:" + trimRightBase);
            }
        }

        // Index 0 holds the left trim and index 1 the right.
        int[] trimLR = new int[2];
        trimLR[0] = trimLeftBase;
        trimLR[1] = trimRightBase;

        return trimLR;
    }

    public Object getQualityScores(ReadIdentifier readIdentifier) {
        LOG.info("getQS - for read:" + readIdentifier.getName()
                + " seqId" + readIdentifier.getSeqId());

        // The service's result is cast without a check to a list of lines, and null is logged and
        // returned.
        List<String> lines = (List) this.service.getQualityScores(readIdentifier.getSeqId());

        if (lines == null) {
            LOG.error("QS not found:" + readIdentifier.getName()
                    + "/" + readIdentifier.getSeqId());
            return null;
        }

        LOG.debug("getQS - for read:" + readIdentifier.getName()
                + " lines:" + lines.size());

        return lines;
    }

    public void setResultContent(String resultContent) {
        this.changer.change(Property.ResultContent, resultContent);
    }

    public String getResultContentFile() {
        return this.resultContentFile;
    }

    public void setResultContentFile(String resultContentFile) {
        this.changer.change(Property.ResultContentFile, resultContentFile);
    }

    public State getState() {
        return this.state;
    }

    public String getStateDescription() {
        return this.stateDescription;
    }

    public void setStateDescription(String stateDescription) {
        this.changer.change(Property.StateDescription, stateDescription, LOG);
    }

    /**
     * Every state change re-derives analyzable and analyzing, which in turn may update editable.
     */
    public void setState(State state) {
        this.changer.change(Property.State, state, LOG);

        updateAnalysis();
    }

    /**
     * Closes the service project and removes the listener before clearing model data, so late
     * service events are not forwarded. The result list is cleared in place without an event;
     * references and read data are replaced through the changer.
     */
    public void close() {
        this.service.closeProject();
        this.eventHub.removeListener(this.listenerHandler);

        this.resultFiles.clear();
        clearReferences();

        if (this.flowgramReadList != null) {
            this.flowgramReadList.clear();
        }

        LOG.debug("close-clear readData");
        clearReadData();

        this.service.close();
    }

    @Override
    public void setProjectName(String newProjectName) {
        this.location.setProjectName(newProjectName);
    }

    @Override
    public String getProjectName() {
        return this.location.getProjectName();
    }

    @Override
    public void setProjectLocation(String newProjectLocation) {
        this.location.setProjectLocation(newProjectLocation);
    }

    @Override
    public String getProjectLocation() {
        return this.location.getProjectLocation();
    }

    @Override
    public void setProjectNameLocFromFullPath(String newProjectFullPath) {
        this.location.setProjectNameLocFromFullPath(newProjectFullPath);
    }

    @Override
    public void setProjectFullPathFromNameLoc() {
        this.location.setProjectFullPathFromNameLoc();
    }

    @Override
    public String getProjectFullPath() {
        return this.location.getProjectFullPath();
    }

    @Override
    public File getProjectLocationAsFile() {
        return this.location.getProjectLocationAsFile();
    }

    @Override
    public File getProjectFullPathAsFile() {
        return this.location.getProjectFullPathAsFile();
    }

    public boolean isAnalyzable() {
        return analyzable;
    }

    /**
     * Outside multiplex mode and with graph view on, editable is recomputed as finished and
     * analyzable; otherwise editable is left alone.
     */
    public void setAnalyzable(boolean analyzable) {
        this.changer.change(Property.Analyzable, Boolean.valueOf(analyzable), LOG);

        if (!multiplexMode && Project.isGraphViewEnabled()) {
            this.setEditable(this.finished && analyzable);
        }
    }

    public boolean isAnalyzing() {
        return analyzing;
    }

    public void setAnalyzing(boolean analyzing) {
        this.changer.change(Property.Analyzing, Boolean.valueOf(analyzing), LOG);
    }

    /**
     * Analyzable requires state Ready and valid. Analyzing is true for Running and each
     * computation step listed; Ready, Failure, Saving and Invalid give false.
     */
    private void updateAnalysis() {
        setAnalyzable(this.state == State.Ready && this.isValid());

        boolean analyzing = (this.state == State.Running
                || this.state == State.IndexingReads
                || this.state == State.MappingReads
                || this.state == State.SettingUpOverlapDetection
                || this.state == State.ComputingAlignments
                || this.state == State.DetanglingAlignments
                || this.state == State.SettingShortReadAlignmentDetection
                || this.state == State.MappingShortReadsToConsensi
                || this.state == State.AddingMappedShortReadsToAlignment
                || this.state == State.SettingUpLongOverlapDetection
                || this.state == State.ComputingLongOverlapAlignments
                || this.state == State.ComputingSignals
                || this.state == State.GeneratingOutput);

        setAnalyzing(analyzing);
    }

    public String getReadDataLocationGS() {
        return readDataLocationGS;
    }

    public void setReadDataLocationGS(String readDataLocationGS) {
        this.changer.change(Property.ReadDataLocationGS, readDataLocationGS);
    }

    public String getReadDataLocationFASTA() {
        return readDataLocationFASTA;
    }

    public void setReadDataLocationFASTA(String readDataLocationFASTA) {
        this.changer.change(Property.ReadDataLocationFASTA, readDataLocationFASTA);
    }

    public String getReadDataLocation(ReadType readType) {
        // FASTA and FASTQ share one remembered folder; Reference uses the reference folder. Any
        // other type is logged and gives null.
        switch (readType) {
            case GS:
                return getReadDataLocationGS();
            case FASTA:
                return getReadDataLocationFASTA(); // fasta and quals
            case FASTQ:
                return getReadDataLocationFASTA();
            case Reference:
                return getReferenceDataLocation();
            default:
                LOG.error("Asked to read ReadDataLocation of unexpected ReadType " + readType);
                return null;
        }
    }

    /**
     * Returns false, changing nothing, for read types without a location; otherwise it sets the
     * matching location and returns true.
     */
    public boolean setReadDataLocation(String location, ReadType readType) {
        switch (readType) {
            case GS:
                setReadDataLocationGS(location);
                break;
            case FASTA:
                setReadDataLocationFASTA(location);
                break;
            case FASTQ:
                setReadDataLocationFASTA(location);
                break;
            case Reference:
                setReferenceDataLocation(location);
                break;
            default:
                LOG.error("Asked to set for ReadDataLocation of unexpected ReadType " + readType);
                return false;
        }

        return true;
    }

    public String getReferenceDataLocation() {
        return referenceDataLocation;
    }

    public void setReferenceDataLocation(String referenceDataLocation) {
        this.changer.change(Property.ReferenceDataLocation, referenceDataLocation);
    }

    /**
     * The TSV, PNG and text locations all read and write the single tsvTextFileLocation field, so
     * choosing a folder for one moves it for the others.
     */
    public void setTSVFileLocation(String tsvFileLocation) {
        this.setTsvTextFileLocation(tsvFileLocation);
    }

    public String getTSVFileLocation() {
        return this.tsvTextFileLocation;
    }

    public void setPNGFileLocation(String pngFileLocation) {
        this.setTsvTextFileLocation(pngFileLocation);
    }

    public String getPNGFileLocation() {
        return this.tsvTextFileLocation;
    }

    public void setTextFileLocation(String textFileLocation) {
        this.setTsvTextFileLocation(textFileLocation);
    }

    public String getTextFileLocation() {
        return this.tsvTextFileLocation;
    }

    public String getLastProjectFoldersLocation() {
        return lastProjectFoldersLocation;
    }

    public void setLastProjectFoldersLocation(String lastProjectFoldersLocation) {
        this.changer.change(Property.LastProjectFoldersLocation, lastProjectFoldersLocation);
    }

    public void setTsvTextFileLocation(String tsvTextFileLocation) {
        this.changer.change(Property.TsvTextFileLocation, tsvTextFileLocation);
    }

    public String getTsvTextFileLocation() {
        return tsvTextFileLocation;
    }

    public String getTrimmingDatabaseFileDefaultDir() {
        return getDefaultDirFromFile(getTrimmingDatabaseFile(), Property.TrimmingDatabaseFile);
    }

    public String getTrimmingDatabaseFile() {
        return this.trimmingDatabaseFile;
    }

    public void setTrimmingDatabaseFile(String trimmingDatabaseFile) {
        this.changer.change(Property.TrimmingDatabaseFile, trimmingDatabaseFile);
    }

    public String getScreeningDatabaseFileDefaultDir() {
        return getDefaultDirFromFile(getScreeningDatabaseFile(), Property.ScreeningDatabaseFile);
    }

    public String getScreeningDatabaseFile() {
        return this.screeningDatabaseFile;
    }

    public void setScreeningDatabaseFile(String screeningDatabaseFile) {
        this.changer.change(Property.ScreeningDatabaseFile, screeningDatabaseFile);
    }

    public String getTargetedRegionsFileDefaultDir() {
        return getDefaultDirFromFile(getTargetedRegionsFile(), Property.TargetedRegionsFile);
    }

    public String getTargetedRegionsFile() {
        return this.targetedRegionsFile;
    }

    public void setTargetedRegionsFile(String targetedRegions) {
        this.changer.change(Property.TargetedRegionsFile, targetedRegions);
    }

    public String getGenomeAnnotationFileDefaultDir() {
        return getDefaultDirFromFile(getGenomeAnnotationFile(), Property.GenomeAnnotationFile);
    }

    public String getGenomeAnnotationFile() {
        return this.genomeAnnotationFile;
    }

    public void setGenomeAnnotationFile(String genomeAnnotationFile) {
        this.changer.change(Property.GenomeAnnotationFile, genomeAnnotationFile);
    }

    public String getKnownSNPfileDefaultDir() {
        return getDefaultDirFromFile(getKnownSNPFile(), Property.KnownSNPFile);
    }

    public String getKnownSNPFile() {
        return this.knownSNPFile;
    }

    public void setKnownSNPFile(String knownSNPFile) {
        this.changer.change(Property.KnownSNPFile, knownSNPFile);
    }

    public List<SelectedItemFile> getSffAndRegions() {
        return this.sffAndRegions;
    }

    public void setSffAndRegions(List<SelectedItemFile> sffAndRegions) {
        this.changer.change(Property.SffAndRegions, sffAndRegions);
    }

    public String getLastRunDate() {
        return lastRunDate;
    }

    /**
     * Reads the run date from the metrics file in the mapping or assembly subfolder of the project
     * path. The file is parsed only if it exists, but its run date is stored either way.
     */
    public void updateRunDate() {
        final String projTypeText = this.projectType == ProjectType.Mapper ? "mapping" : "assembly";
        final File newblerMetricsFile = new File(new File(this.getProjectFullPath(), projTypeText), "454NewblerMetrics.txt");
        final String newblerMetricsFilename = newblerMetricsFile.getAbsolutePath();

        IResultFile resultFile = new ResultFile(newblerMetricsFilename);

        if (resultFile.exists()) {
            resultFile.parse(true);
        }

        setLastRunDate(resultFile.getRunDate());
    }

    public void setLastRunDate(String dateStr) {
        this.changer.change(Property.LastRunDate, dateStr);
    }

    public String getSoftwareRelease() {
        return this.softwareRelease;
    }

    public void updateSoftwareRelease() {
        // The product version is stored first, so multiplex projects, and any project whose
        // metrics file yields a release, end up with one of the two values.
        setSoftwareRelease(resources.getString("product.version"));

        if (this.isMultiplexMode()) {
            return;
        }

        final String projTypeText = this.projectType == ProjectType.Mapper ? "mapping" : "assembly";
        final File newblerMetricsFile = new File(new File(this.getProjectFullPath(), projTypeText), "454NewblerMetrics.txt");
        final String newblerMetricsFilename = newblerMetricsFile.getAbsolutePath();

        ResultFile resultFile = new ResultFile(newblerMetricsFilename);

        if (resultFile.exists()) {
            resultFile.parse(true);
        }

        setSoftwareRelease(resultFile.getSoftwareRelease());
    }

    public void setSoftwareRelease(String release) {
        this.changer.change(Property.SoftwareRelease, release);
    }

    public ProjectLocation getLocation() {
        return this.location;
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * Changing validity re-derives analyzable and analyzing, so a project in the Ready state
     * becomes analyzable only once it is valid.
     */
    public void setValid(boolean valid) {
        this.changer.change(Property.Valid, Boolean.valueOf(valid));

        updateAnalysis();
    }

    public void setValidGraphResultsAvailable(boolean val) {
        this.changer.change(Property.ValidGraphResultsAvailable, Boolean.valueOf(val));
    }

    public boolean isValidGraphResultsAvailable() {
        return this.validGraphResultsAvailable;
    }

    public void setValidComputationResultsAvailable(boolean val) {
        this.changer.change(Property.ValidComputationResultsAvailable, Boolean.valueOf(val));
    }

    public boolean isValidComputationResultsAvailable() {
        return this.validComputationResultsAvailable;
    }

    public AnalysisRunner getAnalysisRunner() {
        return this.analysisRunner;
    }

    /**
     * Plain assignment with no event; serviceStateChange clears it with null after an error.
     */
    public void setAnalysisRunner(AnalysisRunner analysisRunner) {
        this.analysisRunner = analysisRunner;
    }

    public static boolean isGraphViewEnabled() {
        return enableGraphView;
    }

    public static boolean isScaffoldViewEnabled() {
        return enableScaffoldView;
    }

    public GraphModel getGraphModel() {
        return this.graphModel;
    }

    /**
     * Rebuilds the map from scratch; a later entry with the same sequence id overwrites an earlier
     * one. Example: seqId 7 named c7 is stored as key 7, value c7.
     */
    private void updateSeqIdMap() {
        this.seqIdMap.clear();

        for (IAlignMeta m : this.alignMetaList) {
            final String key = String.valueOf(m.getSeqId());
            final String value = m.getName();
            this.seqIdMap.put(key, value);
        }
    }

    public Map<String, String> getSeqIdMap() {
        return this.seqIdMap;
    }

    public boolean isFullComputeRequired() {
        return false;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Editable is recomputed as finished and analyzable, whatever the multiplex or graph settings.
     */
    public void setFinished(boolean finished) {
        this.changer.change(Property.Finished, Boolean.valueOf(finished), LOG);

        this.setEditable(finished && analyzable);
    }

    public boolean isEditable() {
        return this.editable;
    }

    /**
     * The tip depends on both flags: editable gives the editable text; not editable gives one text
     * when finished and another asking for an incremental computation when not finished.
     */
    public void setEditable(boolean editable) {
        this.changer.change(Property.Editable, Boolean.valueOf(editable), LOG);

        if (editable) {
            setEditableTip("finished - editable");
        } else {
            setEditableTip(this.finished ? "not editable" : "not finished - do a incremental computation");
        }
    }

    public String getEditableTip() {
        return this.editableTip;
    }

    public void setEditableTip(String editableTip) {
        this.changer.change(Property.EditableTip, editableTip, LOG);
    }

    @Override
    public ProjectSequenceType getProjectSequenceType() {
        return projectSequenceType;
    }

    /**
     * Method to set cdna or genomic project.
     */
    public void setProjectSequenceType(ProjectSequenceType projectSequenceType) {
        this.changer.change(Property.ProjectSequenceType, projectSequenceType);
    }

    public ProjectRefType getProjectRefType() {
        return projectRefType;
    }

    /**
     * Method to set cdna project reference type.
     */
    public void setProjectRefType(ProjectRefType projectRefType) {
        this.changer.change(Property.ProjectRefType, projectRefType);
    }

    public void setUseSerialIO(boolean useSerialIO) {
        this.changer.change(Property.UseSerialIO, Boolean.valueOf(useSerialIO));
    }

    public boolean getUseSerialIO() {
        return this.useSerialIO;
    }

    /**
     * Method to get the FlowgramData for a seqID.
     */
    public FlowgramData getFlowgram(int seqID, boolean rawSeq) {
        return service.getFlowgram(seqID, rawSeq);
    }

    /**
     * method to return the GS readdata from current facades
     *
     * @return ReadDataFacade objects for 454 reads
     */
    public Object getGsReadData() {
        // Gathers GS facades: from-service ones not flagged for removal, and every to-service one.
        // It returns a new collection typed as Object.
        Collection<ReadDataFacade> gsList
                = new ArrayList<>(this.readData.size());

        for (ReadDataFacade rd : this.readData) {
            LOG.debug("getGSReadData -- rd:" + rd.getName());

            if (rd.isFromService()) {
                if (rd.getFromService().getReadType() == ReadType.GS) {
                    if (!rd.getFromService().isRemove()) {
                        LOG.debug("getGSReadData add from gs:" + rd.getName());
                        gsList.add(rd);
                    }
                }

            } else if (rd.isToService()) {
                if (rd.getToService().getReadType() == ReadType.GS) {
                    LOG.debug("getGsReadData add to gs:" + rd.getName());
                    gsList.add(rd);
                }
            }
        }

        return gsList;
    }

    /**
     * method to return the fasta readdata from current facades.
     *
     * @return ReadDataFacade objects for fasta/fastq with qual reads
     */
    public Object getFastaReadData() {
        // Gathers FASTA and FASTQ facades from both sides; unlike getGsReadData, from-service
        // entries flagged for removal are kept.
        Collection<ReadDataFacade> fList
                = new ArrayList<>(this.readData.size());

        LOG.debug("getFastaReadData ----- rd size:" + this.readData.size());

        for (ReadDataFacade rd : this.readData) {
            LOG.debug("getFastaReadData -- rd:" + rd.getName());

            if (rd.isFromService()) {
                if (rd.getFromService().getReadType() == ReadType.FASTA
                        || rd.getFromService().getReadType() == ReadType.FASTQ) {
                    fList.add(rd);
                }

            } else if (rd.isToService()) {
                if (rd.getToService().getReadType() == ReadType.FASTA
                        || rd.getToService().getReadType() == ReadType.FASTQ) {
                    fList.add(rd);
                }
            }
        }

        return fList;
    }

    public String getApplicationInfo() {
        // Picks the frame title by project type and appends the stored software release, which is
        // the text null before any release has been set.
        final String app = this.projectType == ProjectType.Assembler
                ? resources.getString("frame.title.assembler") : resources.getString("frame.title.mapper");
        return app + " " + softwareRelease;
    }

}
