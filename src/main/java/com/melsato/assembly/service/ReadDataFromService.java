/*
 * Holds one read-data entry as the service reports it back: path, run name, region, read file
 * name, read type, removal flag, library name, rescoring settings, MID options and paired-end
 * state. The constructor works out the read type and read file name from a type text and an SFF
 * file name, and later setters change only the mutable flags. Paired-end state is kept twice, a
 * current status and the status last fixed by setPairedEndFlag, so callers can tell whether a user
 * change is pending.
 */
package com.melsato.assembly.service;

import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.view.projectdata.MIDOption;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// Read data from the service layer.

/**
 * holds data related to Assembler Read Library.
 */
public class ReadDataFromService {

     private static final Log LOG =
            LogFactory.getLog(ReadDataFromService.class);

    private boolean pairedEndFlag;

    /**
     * Stored and returned as the caller's list reference, with no copy taken.
     */
    private final List<MIDOption> midOptionsList;

    private final File path;

    private final String runName;

    private final String region;

    private String readFileName;
    private boolean remove;

    private String libraryName;


    private boolean rescoreFlag;

    private File rescoreConfigFile;

    private ReadType readType;

    /**
     * Both statuses start equal, so isPairedEndReadStatusChanged is false until setPairedEndStatus
     * supplies a different value.
     */
    private PairedEndStatus pairedEndStatus = PairedEndStatus.NonPairedEnd;
    private PairedEndStatus origPairedEndStatus = PairedEndStatus.NonPairedEnd;

    private int pairDistance;

    public ReadDataFromService(final String readFileTypeText,final String sffFileName,
            final File path, final String runName, final String region,
            final boolean rmFlag, final List<MIDOption> midOptionsList,
            final String libName,final boolean rescore,final File rescoreConfig) {
        String pathStr=path.getAbsolutePath();
        readType=ReadType.valueOfIgnoreCase(readFileTypeText);
        LOG.info("RDFS() ReadType:"+ readType);
        boolean typeSet=true;
        // Unknown, or any parsed type other than FASTA, FASTQ and GS, leaves typeSet false and
        // sends the entry to the fallback below.
        if ((readType==ReadType.Unknown)){
            typeSet=false;
        }else if ((readType==ReadType.FASTA)||
                (readType==ReadType.FASTQ)){
            // For FASTA and FASTQ the read file name is the last component of the absolute path,
            // e.g. /data/run1/reads.fna gives reads.fna; with no separator, lastIndexOf yields -1
            // and the whole string is kept.
            readFileName=pathStr.substring(pathStr.lastIndexOf(
                                            File.separator) + 1);
        }else if(readType==ReadType.GS){
            readFileName=sffFileName;
        }else {
            typeSet=false;
        }
        // Fall back to guessing the type from whether an SFF file name is given
        if (!typeSet){
            LOG.info("RDFS() - use old way to set file type");
            // sffFileName must be non-null here: empty means FASTA, named after the path, and
            // anything else means GS, named by the SFF file.
            if (sffFileName.isEmpty()) {
                readFileName=pathStr.substring(pathStr.lastIndexOf(
                                            File.separator) + 1);
                readType=ReadType.FASTA;
            }else {
                readFileName=sffFileName;
                readType=ReadType.GS;
            }
        }
        LOG.info("readType:"+readType);
        this.path = path;
        this.runName = runName;
        this.region = region;
        remove = rmFlag;
        libraryName = libName;
        rescoreFlag = rescore;
        rescoreConfigFile = rescoreConfig;
        // Every entry starts non-paired with distance 0 whatever it was built from;
        // setPairedEndFlag must be called to mark a paired library.
        pairedEndFlag = false;
        pairDistance = 0;
        this.midOptionsList = midOptionsList;
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder(200);
        // isDirectory checks the file system at call time; a directory prints path, read file name
        // and region, a plain file prints only its path.
        if (path.isDirectory()) {
            text.append("Dir: ");
            text.append(path.getPath()).append(File.separator);
            text.append(readFileName);
            text.append(":Regions:").append(region);
        } else {
            text.append("Path: ").append(path.getPath());
        }
        return text.toString();
    }

    public File getPath() { return path; }

    public String getRunName() { return runName; }

    public ReadType getReadType() { 
        return readType;
    }

    public String getRegion() { return region; }

    public boolean isPairedEnd() {
        return pairedEndFlag;
   }

    /**
     * Set the paired end flag.
     *
     * @param val
     */
    public void setPairedEndFlag(final boolean val ) {
        pairedEndFlag = val;
        // Resets the original and current statuses together, so any change pending from
        // setPairedEndStatus is discarded.
        origPairedEndStatus = val
                ? PairedEndStatus.PairedEnd
                        : PairedEndStatus.NonPairedEnd;
        pairedEndStatus = origPairedEndStatus;
    }

    /**
     * Method getPairDistance.
     */
    public int getPairDistance() {
        // The paired-end check runs only with assertions enabled; otherwise the stored distance is
        // returned for any entry.
        assert isPairedEnd(): "Call to getPairDistance for a non-paired end "
            + "file.";
        return pairDistance;
    }

    /**
     * Set the paired end pair distance value.
     *
     * @param distance
     */
    public void setPairDistance(final int distance) {
        // As in the getter, the check runs only with assertions enabled, so callers set the
        // paired-end flag first.
        assert isPairedEnd(): "Call to setPairDistance for a non-paired end "
            + "file.";
        pairDistance=distance;
    }

    /**
     * @param flag the flag to set
     */
    public void setRemove(final boolean flag) {
        remove = flag;
    }

    /**
     * @return the flag
     */
    public boolean isRemove() {
        return remove;
    }

    /**
     * @return readFileName
     */
    public String getReadFileName() {
        return readFileName;
    }

    /**
     * @return the midOptionsList
     */
    public List<MIDOption> getMIDOptionsList() {
        return midOptionsList;
    }


    /**
     * Set the library name.
     *
     * @param nm 
     */
    public void setLibraryName(final String nm) {
        libraryName=nm;
    }

    /**
     * Get the library name.
     *
     * @return the libraryName
     */
    public String getLibraryName() {
        return libraryName;
    }
    /**
     * @return rescoreFlag
     */
    public boolean getRescoreFlag() {
        return rescoreFlag;
    }

    /**
     * @param flag the rescoreFlag to set
     */
    public void setRescoreFlag(final boolean flag) {
        rescoreFlag = flag;
    }


    /**
     * @return rescoreConfigFile
     */
    public File getRescoreConfigFile() {
        return rescoreConfigFile;
    }

    /**
     * @param theFile the rescoreConfigFile to set
     */
    public void setRescoreConfigFile(final File theFile) {
        rescoreConfigFile = theFile;
    }

    /**
     * Has ReadData's read config status changed?
     * @return true means the status has changed
     */
    public boolean isPairedEndReadStatusChanged() {
        // Enum constants are single instances, so reference comparison is exact here.
        return pairedEndStatus != origPairedEndStatus;
    }
    
    /**
     * @param s the status to set
     */
    public void setPairedEndStatus(final PairedEndStatus s) {
        pairedEndStatus = s;
    }

    /**
     * 
     * @return the pairedEnd read status
     */
    public PairedEndStatus getPairedEndStatus() {
        return pairedEndStatus;
    }
}
