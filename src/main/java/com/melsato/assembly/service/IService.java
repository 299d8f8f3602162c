package com.melsato.assembly.service;

import com.melsato.assembly.model.AceMode2;
import com.melsato.assembly.model.AceReadMode;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.service.stateMachine.ProjectState;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/*           INTERFACE CONTRACT FOR SERVICE CALLS                        */

public abstract interface IService extends IContigAlignFlowgram {
    /**
     * This enum specifies the property names for the PropertyChangeEvents
     * sent out from the service.
     */
    public enum ServiceProperty {
        /**
         * A change in the current step towards run completion (i.e. preparing
         * zeromers, global pair overlap, etc...) has been detected.
         */
        AnalysisStep,
        /**
         * Each constant names a property carried by the service's PropertyChangeEvents. Renaming
         * one changes the name listeners must match. This one pairs with getAnalysisStepTotal.
         */
        AnalysisStepTotal,
        /**
         * Pairs with getAnalysisStepLabel.
         */
        AnalysisStepLabel,
        /**
         * Pairs with getState, which returns a ProjectState.
         */
        State,
        /**
         * Text form of the state, sent alongside State.
         */
        StateText,
        Results,
        /**
         * Pairs with isGetProjAlignDataStatus.
         */
        GetProjAlignDataStatus,
        /**
         * Pairs with getMessages, which returns ServiceMessage entries.
         */
        Message,
    }


    /**
     * Cause the service to end its session at the receiver's or client's convenience.
     */
    void close();

    /**
     * Opens a project.
     *
     * @param project path of the project to be opened.
     * @return boolean
     */
    boolean openProject(File project);

    /**
     * Closes the project.
     *
     * @return boolean
     */
    boolean closeProject();

    /**
     * Saves the project
     */
    void saveProject();

    /**
     * Creating a project. Project must not exist yet.
     *
     * @param project File to create.
     * @return true if the specified project was successfully created.
     */
    boolean createProject(File project, ProjectType projectType);

    /**
     * Creates a new project for the specified project and project type values.
     * If given project already exists, then the caller gets to specify
     * its overwriting.
     *
     * @param project File project file to be created.
     * @param followState boolean If the project already exists,
     * allow it to be overwritten if true
     * @return true if current project must be overwritten.
     */
    boolean createProject(File project, ProjectType projectType, boolean followState);

    /**
     * Creates the new project for the specified project path, projectType and followState
     *
     * @param project File path of the properties file to be created.
     * @param projectType ProjectType the project type to create.
     * @param followState boolean if true then caller should follow state machine
     * @param saveFile boolean if true then Snapshot file is create.
     * @return boolean true if an existing project must be overwritten.
     */
    boolean createProject(File project, ProjectType projectType, boolean followState, boolean saveFile);

    /**
     * Checks if project exists in the path.
     *
     * @param project
     * @param projectType
     */
    boolean isProjectCreated(File project, ProjectType projectType);

    /**
     * Check whether get projectdata has failed
     * @return return status
     */
    boolean isGetProjAlignDataStatus();
    
    /**
     * Remove file/directory for read data.
     * This will go through each and every one and remove them.
     *
     * @param readData list to remove. Expected to be excluded list of removal.
     * @return returns true upon success
     */
    boolean removeReadData(List<ReadDataFromService> readData);

     /**
     * Change file/directory for read data.This will go through each
     * and every one and change the RmFlag according to changed status
     *
     * @param readData list to change. Expected to be complete list
     * @return false on success
     */
    boolean  changeReadData(List<ReadDataFromService> readData);  
  
    /**
     * Update ReadData for this project type to match the data
     * in the project XML file.
     */
    void updateReadDataFromProjectXML();

    /**
     * Add file/directory to read data. This will add one and
     * when it starts to run, it will then tell SWIG wrapper of
     * the data.
     *
     * @param readData List to add.
     * @return returns true upon success
     */
    boolean addReadData(List<ReadDataToService> readData);

    /**
     * Start running the project, but making sure to reset the
     * current runtime step to 0.
     *
     * @return boolean returns true if the Project is OK to run
     */
    boolean runProject();

    /**
     * Stop running of the current project.
     *
     * @return true if project is OK to stop
     */
    boolean stopRun();

    /**
     * Has this project been Saved so that the run could start?
     *
     * @return true means Run could now be started without any problems.
     */
    boolean isRunnable();

    /**
     * Is this project now running?
     *
     * @return boolean of whether project is now running
     */
    boolean isRunning();

    // Process Step Support
    /**
     * The ratio of the current step over the total number of steps in the
     * current run is returned. This represents the total progress made toward
     * completion of the run.
     *
     * @return current step, 0 when not running
     */
    int getAnalysisStep();

    /**
     * Returns the total number of steps in the current run.
     *
     * @return current assembly total steps, 0 when not running
     */
    int getAnalysisStepTotal();

    /**
     * Return a string with a description of finished/current process step.
     *
     * @return string describing the process step.
     */
    String getAnalysisStepLabel();

    /**
     * Get messages from service
     *
     * @return messages from service
     */
    List<ServiceMessage> getMessages();

    /**
     * Retrieve the current state that project is in.
     *
     * @return current state
     */
    ProjectState getState();

    /**
     * Turn on or off the sending of property change events.
     *
     * @param isListen - true/false
     */
    void listenForProgressEvents(boolean isListen);

    /*-----------------------------------------------------------------------*/
    /*-------------------------------GETTERS---------------------------------*/
    // All getters and setters for overlap@, Ace@,
    // and mapper@ values.
    /** @getter project type - either assembler, mapper, or both. */
    ProjectType getProjectType();

    /** @getter projectName */
    String getProjectName();

    /** @getter projectLocation */
    File getProjectLocation();

    /**
     * the name of the directory containing this project.
     *
     * @return name
     */
    String getProjectSubdir();

    /**
     * the name of the xml file containing pertinent project information.
     * ie. the NewblerProject XML file.
     *
     * @return name of xml file containing project information.
     */
    String getProjectXMLFilename();

    /**
     * the names of the read data files.
     * This may be compound paths with ";" or ";;" as separators.
     *
     * @return Iterator names of read data files.
     */
    Iterator<ReadDataFromService> getReadFiles();

    /**
     * names of the result file's names scheduled for update.
     *
     * @return Iterator
     */
    Iterator<String> getResultFilenames();

    /*-----------------------------------------------------------------------*/
    /*----------------------GETTERS BY PROJECT TYPE--------------------------*/

    void setOverlapSeedStep(int theStep);

    /**
     * Overlap settings come as setter and getter pairs of matching type. When changing a type,
     * change both sides together.
     */
    int getOverlapSeedStep();

    void setOverlapSeedLength(int theLength);

    int getOverlapSeedLength();

    void setOverlapMinSeedCount(int theCount);

    int getOverlapMinSeedCount();

    void setOverlapSearchStep(int theStep);

    int getOverlapSearchStep();

    /**
     * Unlike the other overlap settings, the minimum match length is passed and returned as a
     * String, not an int.
     */
    void setOverlapMinMatchLength(String theLength);

    String getOverlapMinMatchLength();

    void setOverlapMinMatchIdentity(int theIdentity);

    int getOverlapMinMatchIdentity();

    void setOverlapMatchIdentScore(int theScore);

    int getOverlapMatchIdentScore();

    void setOverlapMatchDiffScore(int theScore);

    int getOverlapMatchDiffScore();

    /**
     * Expected depth is a plain int. This declaration sets no range on it.
     */
    void setExpectedDepth(int theDepth);

    int getExpectedDepth();

    /**
     * @return theMode
     */
    AceMode2 getAceMode();

    /**
     * @param mode the mode to set
     */
    void setAceMode(AceMode2 mode);

    /**
     * @return theReadMode
     */
    AceReadMode getAceReadMode();

    /**
     * @param mode the mode to set
     */
    void setAceReadMode(AceReadMode mode);

    /**
     * @param theMode the mode to set
     */
    void setPairAlignMode(PairAlignMode theMode);

    /**
     * There are two separate contig thresholds, one for large contigs and one for all contigs.
     * Each has its own getter.
     */
    void setLargeContigThresh(int threshold);

    int getLargeContigThresh();

    void setAllContigThresh(int threshold);

    int getAllContigThresh();

    /**
     * @param newSRV the newSRV to set
     */
    void setShowSingleReadVariations(boolean newSRV);

    /**
     * @return theSRV
     */
    boolean isSingleReadVariations();

    /**
     * Large-genome flag, read back with isLargeGenome.
     */
    void setLargeGenome(boolean largeGenome);

    boolean isLargeGenome();

    /**
     * @param db the db to set
     */
    void setScreeningDatabaseFile(String db);

    /**
     * @return theDB
     */
    String getScreeningDatabaseFile();

    /**
     * @param db the db to set
     */
    void setTrimmingDatabaseFile(String db);

    /**
     * @return theDB
     */
    String getTrimmingDatabaseFile();

    /**
     * @param autoTrimming the autoTrimming flag to set
     */
    void setAutoTrimming(boolean autoTrimming);

    /**
     * @return the autoTrimming flag
     */
    boolean isAutoTrimming();


    void setNimblegenMappingMode(boolean nimblegenMode);

    boolean isNimblegenMappingMode();

    /**
     * The database files here and above are given as String paths, not File objects.
     */
    void setTargetedRegionsDatabaseFile(String setDatabaseFile);

    String getTargetedRegionsDatabaseFile();

    void setGenomeAnnotationDatabaseFile(String databaseFile);

    String getGenomeAnnotationDatabaseFile();

    void setKnownSNPdatabaseFile(String setDatabaseFile);

    String getKnownSNPDatabaseFile();

    /**
     * The serial I/O booleans use a get prefix instead of is, unlike the other boolean settings.
     */
    void setUseSerialIO(boolean useSerial);

    boolean getUseSerialIO();

    void setSerialIOMinDisk(boolean minDisk);

    boolean getSerialIOMinDisk();

    /**
     * Memory limit for serial I/O, as an int. This signature fixes no unit.
     */
    void setSerialIOMemLimit(int limit);

    int getSerialIOMemLimit();

    /**
     * The output pair alignment mode has a getter here, while setPairAlignMode above has none in
     * this interface.
     */
    void setOutputPairAlignMode(PairAlignMode theMode);

    PairAlignMode getOutputPairAlignMode();

    void setIncrementalAnalysis(boolean theValue);

    boolean isIncrementalAnalysis();

    void setCdnaAnalysis(boolean theValue);

    boolean isCdnaAnalysis();

    /**
     * Multiplex settings follow: mode, batch size, rerun mode and sample list.
     */
    boolean isMultiplexMode();

    void setMultiplexMode(boolean mode);

    void setMultiplexBatchSize(int size);

    int getMultiplexBatchSize();

    void setMultiplexReRunMode(MultiplexReRunMode mode);

    MultiplexReRunMode getMultiplexReRunMode();

    /**
     * The sample list can only be written through this interface; no getter is declared.
     */
    void setMultiplexSampleList(List<Sample> sampleList);

    void setQuickOutput(boolean theValue);

    boolean isQuickOutput();
    
    void setFullDiffs(boolean fullDiffs);

    boolean isFullDiffs();
  
    /**
     * Nucleotide frequency table flag, read back with isNucleotideFreqTable.
     */
    void setNucleotideFreqTable(boolean enabled);

    boolean isNucleotideFreqTable();

    /**
     * Isotig depth split flag. The isotig thresholds themselves are declared in IServiceAssembly
     * and IServiceMapping.
     */
    void setIsotigDepthSplit(boolean split);

    boolean isIsotigDepthSplit();

    /**
     * @param value the minSampleVariantFreqPct to set
     */
    void setMinSampleVariantFreqPct(int value);

    /**
     * @return the minSampleVariantFreqPct
     */
    int getMinSampleVariantFreqPct();

    /**
     * @param value the maxSampleVariantFreqPct to set
     */
    void setMaxSampleVariantFreqPct(int value);

    /**
     * @return the maxSampleVariantFreqPct
     */
    int getMaxSampleVariantFreqPct();

    /**
     * Scaffold length threshold as an int. This declaration sets no range on it.
     */
    void setScaffoldLengthThreshold(int theScaffoldLengthThreshold);

    int getScaffoldLengthThreshold();

    /**
     * Duplicate-read flag, read back with isUseDuplicateReads.
     */
    void setUseDuplicateReads(boolean theUseDuplicationReadsValue);

    boolean isUseDuplicateReads();

    /**
     * Trimmed-read output flag, read back with isOutputTrimmedReads.
     */
    void setOutputTrimmedReads(boolean theValue);

    boolean isOutputTrimmedReads();

    /**
     * @param theValue the value to set
     */
    void setUseReadTips(boolean theValue);

    /**
     * @return theValue
     */
    boolean isUseReadTips();

    /**
     * @param theValue the value to set
     */
    void setOutputScaffolds(boolean theValue);

    /**
     * @return theValue
     */
    boolean isOutputScaffolds();

    /**
     * @param mode the mode to set
     */
    void setBamMode(BamMode mode);

    /**
     * @return theBamMode
     */
    BamMode getBamMode();

    /**
     * @param value the setBamSub  to set
     */
    void setBamSub(boolean value);

    /**
     * @return isBamSub
     */
    boolean isBamSub();

    /**
     * The MID config file can be set but has no getter in this interface, unlike the filter files
     * below.
     */
    void setMidConfigFile(String midConfigFile);
 
     /**
     * @return the excludeFilterFile
     */
    String getExcludeFilterFile();

    /**
     * @param excludeFilterFile the excludeFilterFile to set
     */
    void setExcludeFilterFile(String excludeFilterFile);

    /**
     * @return includeFilterFile
     */
    String getIncludeFilterFile();

    /**
     * @param includeFilterFile the includeFilterFile to set
     */
    void setIncludeFilterFile(String includeFilterFile);

    /**
     * @return the number of CPUs
     */
    int getNumCpu();

    /**
     * @param numCpu set number of CPU
     */
    void setNumCpu(int numCpu);


    /**
     * Minimum read length as an int. This declaration enforces no range.
     */
    int getMinReadLength();

    void setMinReadLength(int value);

    /**
     * Get The writer output mode for alignment information.
     *
     * @return the current AlignmentInfoMode value
     */
    AlignmentInfoMode getOutputAlignmentInfo();

    /**
     * Set The writer output mode for alignment information.
     *
     * @param value the requested AlignmentInfoMode
     *
     */
    void setOutputAlignmentInfo(AlignmentInfoMode value);

    /**
     * Set using MID MultiplexFiltering value.
     *
     * @param optionFlag option value
     */
    void setUseMID_MultiplexFiltering(boolean optionFlag);

    /**
     * Get using MID MultiplexFiltering option.
     *
     * @return option value
     */
    boolean isUseMID_MultiplexFiltering();

    /**
     * Consensus output flag, read back with isOutputConsensus.
     */
    void setOutputConsensus(boolean theValue);

    boolean isOutputConsensus();

    /**
     * Return if the project is running from GUI. This is needed otherwise
     * 2 rapid calls to same project may not work.
     *
     * @return true is running from GUI
     */
    boolean isProjectRunningFromGUI();

    /**
     * Set if the project is running from GUI. This is needed otherwise
     * 2 rapid calls to same project may not work.
     *
     * @param theValue set to true is running from GUI
     */
    void setProjectRunningFromGUI(boolean theValue);

    /**
     * Get the time since last project activity update.
     *
     * @return milliseconds since the last project activity update time.
     */
    long getTimeSinceLastUpdate();
}
