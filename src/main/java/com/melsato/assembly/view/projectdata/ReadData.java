/*
 * Holds the display state of one read data file for the reads table. Its name, folder and region
 * come from either a from-service or a to-service description inside the wrapped facade, and
 * callers set the run statistics afterwards. Paired-end status and the added-during-run flag are
 * not stored here but read and written through the facade, while the processed flag and all counts
 * and percentages live only in this object. Two percentage setters round to two decimals and the
 * rest store values as given. Instances sort by file name.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.model.ReadDataFacade;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.service.ReadDataFromService;
import com.melsato.assembly.service.ReadDataToService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a read data file shown in the reads table, together with its
 * statistics.
 */
public class ReadData
    implements Comparable {

    private final Log log = LogFactory.getLog(getClass());

    // name and path to the read data file
    private String readName = "";
    /**
     * Name used to tell reads apart. For a from-service read it comes from the service's read file
     * name and falls back to the plain file name when that is empty; for a to-service read it is
     * just the file name.
     */
    private String uniqueReadName = "";
    /**
     * Parent folder with a trailing slash, so appending the file name yields the full path.
     */
    private String readPath = "";

    private ReadDataFromService fromService;

    private ReadDataFacade readDataFacade;

    // type of read
    private ReadType readType;

    private String region; // region of targeted sequence or constraint region

    private List<MIDOption> midOptionsList;

    // name of read to remove
    private String removeName;

    /**
     * Statistics start at zero and are filled in by setters from outside; nothing in this class
     * derives one from another.
     */
    private long numFileReads;
    private long numFileBases;
    private long numFileWithPairedRead;
    private long numReadsUsed;
    private long numBasesUsed;

    private float percentPairedReads;

    private long numInferredReadErrors;
    private float percentInferredReadError;

    private long numPairedReadsBothAligned;
    private long numPairedReadsBothUnaligned;
    private long numPairedReadsOneUnaligned;
    private long numPairedReadsMultiplyAligned;

    private float percentPairedReadsBothAligned;

    private long numMappedOrAlignedReads;
    private long numMappedOrAlignedBases;
    private float percentReadsMappedOrAligned;
    private float percentReadsMappedOrAlignedAll;
    private float percentBasesMappedOrAligned;

    /**
     * Set by callers once statistics exist; the renderer shows a dash in most statistic columns
     * while this is false.
     */
    private boolean processed;


    /**
     * All name, path, type, region and MID fields are filled from the facade here, so the facade
     * must be non-null.
     */
    public ReadData(ReadDataFacade readDataFacade) {
        setReadDataFacade(readDataFacade);
    }


    public ReadDataFromService getFromService() {
        return fromService;
    }


    public List<MIDOption> getMidOptionsList() {
        return midOptionsList;
    }


    /**
     * Stored on the facade rather than in this object, so the status is shared with anything else
     * holding the same facade.
     */
    public void setUserPairedEndReadStatus(PairedEndStatus userPairedEndReadStatus) {
        readDataFacade.setPairedEndReadStatus(userPairedEndReadStatus);
    }


    public PairedEndStatus getPairedEndReadStatus() {
        return readDataFacade.getPairedEndReadStatus();
    }


    public ReadDataFacade getReadDataFacade() {
        return readDataFacade;
    }


    /**
     * Checks the from-service side first, so a facade that reports both sides uses the
     * from-service values. A from-service read takes its name and folder from the service path,
     * and a to-service read takes them from its file.
     */
    private void setReadDataFacade(ReadDataFacade readDataFacade) {
        this.readDataFacade = readDataFacade;

        // Cleared first so that a to-service or unknown facade leaves getFromService returning
        // null.
        fromService = null;
        if (readDataFacade.isFromService()) {
            fromService = readDataFacade.getFromService();
            readType = fromService.getReadType();
            readName = fromService.getPath().getName();
            uniqueReadName = fromService.getReadFileName();
            if (uniqueReadName.isEmpty()) {
                uniqueReadName = readName;
            }
            readPath = fromService.getPath().getParent() + "/";
            region = fromService.getRegion();
            // The reference is assigned as returned, so later changes to that list show up here.
            midOptionsList = fromService.getMIDOptionsList();
        } else if (readDataFacade.isToService()) {
            ReadDataToService toService = readDataFacade.getToService();
            readType = toService.getReadType();
            readPath = toService.getFile().getParent() + "/";
            readName = toService.getFile().getName();
            uniqueReadName = readName;
            region = toService.getRegionList();
            midOptionsList = toService.getMIDOptionsList();
        } else {
            // Neither side is present, so the error is logged and the fields keep their initial
            // values: empty strings for the names and path, and null for type, region and MID
            // list.
            log.error("Attempted to initialize a read with a non-From nor -To... what is it?");
        }
    }


    public String getName() {
        return readName;
    }


    /**
     * Delegates to the facade, so the renderer's background tint for reads added during a run
     * follows the facade's flag.
     */
    public void setAddedDuringRun(boolean addedDuringRun) {
        readDataFacade.setAddedDuringRun(addedDuringRun);
    }


    public boolean isAddedDuringRun() {
        return readDataFacade.isAddedDuringRun();
    }


    public void setProcessed(boolean processed) {
        this.processed = processed;
    }


    public boolean isProcessed() {
        return processed;
    }


    public String getPath() {
        return readPath;
    }


    /**
     * Stored as given. The value from setReadDataFacade ends with a slash, and nothing here adds
     * one to a replacement.
     */
    public void setPath(String readPath) {
        this.readPath = readPath;
    }


    public ReadType getReadType() {
        return readType;
    }


    public void setReadType(ReadType type) {
        this.readType = type;
    }


    public String getRegion() {
        return region;
    }


    public void setRegion(String region) {
        this.region = region;
    }


    public void setMIDOptionsList(List<MIDOption> list) {
        this.midOptionsList = list;
    }


    public List<MIDOption> getMIDOptionsList() {
        return midOptionsList;
    }


    public String getRemoveName() {
        return removeName;
    }


    public void setRemoveName(String name) {
        this.removeName = name;
    }


    public long getNumFileReads() {
        return numFileReads;
    }


    public void setNumFileReads(long numReads) {
        this.numFileReads = numReads;
    }

    // Paired read count shares the file read count.
    public long getNumFileReadsPaired() {
        return getNumFileReads();
    }

    // Paired read count shares the file read count.
    public void setNumFileReadsPaired(long numReadsPaired) {
        setNumFileReads(numReadsPaired);
    }


    public long getNumFileBases() {
        return numFileBases;
    }


    public void setNumFileBases(long numBases) {
        this.numFileBases = numBases;
    }


    public long getNumWithPairedRead() {
        return numFileWithPairedRead;
    }



    public void setNumWithPairedRead(long numReads) {
        this.numFileWithPairedRead = numReads;
    }


    public long getNumReadsUsed() {
        return numReadsUsed;
    }


    /**
     * Rounded to two decimals on the way in, so 37.456 is stored as 37.46. The mapped-or-aligned
     * and inferred-error percentages below are stored unrounded.
     */
    public void setPercentPairedReads(float percent) {
        this.percentPairedReads = roundPercentage(percent);
    }


    public float getPercentPairedReads() {
        return percentPairedReads;
    }


    public void setNumReadsUsed(long numReads) {
        this.numReadsUsed = numReads;
    }


    public long getNumBasesUsed() {
        return numBasesUsed;
    }


    public void setNumBasesUsed(long numReads) {
        this.numBasesUsed = numReads;
    }


    public long getNumMappedOrAlignedReads() {
        return numMappedOrAlignedReads;
    }


    public void setNumMappedOrAlignedReads(long num) {
        this.numMappedOrAlignedReads = num;
    }


    public long getNumMappedOrAlignedBases() {
        return numMappedOrAlignedBases;
    }


    public void setNumMappedOrAlignedBases(long num) {
        this.numMappedOrAlignedBases = num;
    }


    public long getNumInferredReadErrors() {
        return numInferredReadErrors;
    }


    public void setNumInferredReadErrors(long numErrors) {
        this.numInferredReadErrors = numErrors;
    }


    public float getPercentInferredReadError() {
        return percentInferredReadError;
    }


    public void setPercentInferredReadError(float error) {
        this.percentInferredReadError = error;
    }


    public long getNumPairedReadsBothAligned() {
        return numPairedReadsBothAligned;
    }


    public void setNumPairedReadsBothAligned(long numPairsBothAligned) {
        this.numPairedReadsBothAligned = numPairsBothAligned;
    }


    public long getNumPairedReadsBothUnaligned() {
        return numPairedReadsBothUnaligned;
    }


    public void setNumPairedReadsBothUnaligned(long numPairs) {
        this.numPairedReadsBothUnaligned = numPairs;
    }


    public long getNumPairedReadsOneUnaligned() {
        return numPairedReadsOneUnaligned;
    }


    public void setNumPairedReadsOneUnaligned(long numPairs) {
        this.numPairedReadsOneUnaligned = numPairs;
    }


    public long getNumPairedReadsMultiplyAligned() {
        return numPairedReadsMultiplyAligned;
    }


    public void setNumPairedReadsMultiplyAligned(long numPairs) {
        this.numPairedReadsMultiplyAligned = numPairs;
    }


    public float getPercentPairedReadsBothAligned() {
        return percentPairedReadsBothAligned;
    }


    public void setPercentPairedReadsBothAligned(float percent) {
        this.percentPairedReadsBothAligned = roundPercentage(percent);
    }


    public float getPercentReadsMappedOrAligned() {
        return percentReadsMappedOrAligned;
    }


    public void setPercentReadsMappedOrAligned(float percent) {
        this.percentReadsMappedOrAligned = percent;
    }


    public float getPercentReadsMappedOrAlignedAll() {
        return percentReadsMappedOrAlignedAll;
    }


    public void setPercentReadsMappedOrAlignedAll(float percent) {
        this.percentReadsMappedOrAlignedAll = percent;
    }


    public float getPercentBasesMappedOrAligned() {
        return percentBasesMappedOrAligned;
    }


    public void setPercentBasesMappedOrAligned(float percent) {
        this.percentBasesMappedOrAligned = percent;
    }


    /**
     * Orders by file name, with null names after all non-null ones and two null names equal. The
     * argument must be a ReadData, otherwise the cast throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public int compareTo(Object anotherObject) {
        String thisName = this.getName();
        String otherName = ((ReadData) anotherObject).getName();

        if (thisName == null) {
            return (otherName == null) ? 0 : 1;
        } else if (otherName == null) {
            return -1;
        }

        return thisName.compareTo(otherName);
    }


    /**
     * Multiplies by 100, rounds to the nearest whole number and divides back. For example, 0.123
     * becomes 12.3, which rounds to 12 and gives 0.12.
     */
    private static float roundPercentage(float percent) {
        return Math.round(percent * 100) / 100f;
    }

}
