package com.melsato.assembly.service;

import com.melsato.assembly.service.results.ContigMeta;
import com.melsato.assembly.service.results.ReferenceMeta;
import com.melsato.assembly.view.HCDiff;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Contig, reference and flowgram access shared by every service, since IService extends this
 * interface. Contigs and align sections are addressed by name, reads by index.
 */
public interface IContigAlignFlowgram {

    /**
     * @return true if metadata is present.
     */
    boolean isMetadataPresent();

    /**
     * @param includeHidden
     * @return list of contig names
     */
    List<String> getContigNames(boolean includeHidden);

    /**
     * @param includeHidden
     * @return list of ContigMeta objects
     */
    List<ContigMeta> getContigsMetadata(boolean includeHidden);

    /**
     * @return list of reference names.
     */
    List<String> getReferenceNames();

    /**
     * @return list of ReferenceMeta objects
     */
    List<ReferenceMeta> getReferencesMetadata();

    /**
     * getHCDiffs
     * @return list of HCDiff
     */
    List<HCDiff> getHCDiffs();

    /**
     * @return list of key/value stats readouts for hcdiffs
     */
    List<String> getHcDiffsStats();

    /**
     * @return list of map with key/value stats readouts for references
     */
    List<Map<String, String>> getRefStats();

    /**
     * @return list of map with key/value stats readouts for genes
     */
    List<Map<String, String>> getGeneStats();

    /**
     * @return list of maps with key/value stats readouts for HC
     * structural variants.
     */
    List<Map<String, String>> getHcStructVarsStats();

    /**
     * @return list of maps with key/value stats readouts for HC
     * rearrangement processing.
     */
    List<Map<String, String>> getHcRearrangementStats();

    /**
     * @return multiplexed hc genotypes stats
     */
    List<Map<String, String>> getMultiHCGenotypesStats();

    /**
     * @return multiplexed all genotypes stats
     */
    List<Map<String, String>> getMultiAllGenotypesStats();

    /**
     * @return multiplexed hc report stats
     */
    List<Map<String, String>> getMultiHCReportStats();

    /**
     * @return multiplexed all report stats
     */
    List<Map<String, String>> getMultiAllReportStats();
    /**
     * Get the number of reads in all contigs at once.
     *
     * @return int number of reads
     */
    int getNumReadsAllContigs();

    /**
     * Load Flowgram data from Flowgram file.
     *
     * @param projectType Mapper Project flowgram.fna file,
     * Assembler - 454Contigs.txt file
     * @param file
     * @param contig
     * @param mapperRef String reference name, can be null for Assembler project
     * @return FlowgramData
     */
    FlowgramData loadFlowgram(ProjectType projectType, File file, String contig, String mapperRef);

    /**
     * Selects the contig used by the current-contig calls below. Check the returned flag before
     * relying on getCurrentContigWidth or getCurrentAlignSection.
     */
    boolean setCurrentContig(String contig);

    /**
     * Get width of current Contig
     *
     * @return width (actually size from ACE)
     */
    int getCurrentContigWidth();

    /**
     * Get a new AlignSection.
     *
     * @param _contig name
     * @param startPos starting position within the contig
     * @param endPos ending position within the contig
     * @param startRead starting read number
     * @param endRead ending read number
     * @param width for each column - value from 1 to ...
     * @return AlignSection object
     */
    AlignSection getAlignSection(String _contig, int startPos, int endPos, int startRead, int endRead, int width);

    /**
     * Set a new AlignSection.
     *
     * @param _contig name
     * @param startPos starting position within the contig
     * @param endPos ending position within the contig
     * @param startRead starting read number
     * @param endRead ending read number
     */
    boolean setCurrentAlignSection(String _contig, int startPos, int endPos, int startRead, int endRead);

    /**
     * Counterpart of setCurrentAlignSection. That setter takes no column width, unlike
     * getAlignSection, so width is not part of the current section's request.
     */
    AlignSection getCurrentAlignSection();

    /**
     * @param readInx read index
     * @param reverse read flowgram reverse
     */
    FlowgramData getFlowgram(int readInx, boolean reverse);

    /**
     * Declared as Object, so callers must cast the result. This signature fixes no element type,
     * so check the implementation before changing a cast.
     */
    Object getQualityScores(int readInx);

    /**
     * Get contig data corresponding to the position passed as an argument.
     *
     * @param referenceIdx index of reference
     * @param position position in the reference sequence
     *
     * @return List<Object> Update information list: 1. String contig name 2.
     * int contig index in consensi 3. int position in this contig
     */
    List<Object> getReferenceContigsInfo(int referenceIdx, int position);

    /**
     * Takes the same ProjectType and File pair as loadFlowgram. Pair each start with a call to
     * stopContigAlignFlowgramThread.
     */
    void startContigAlignFlowgramThread(ProjectType projectType, File inFile);

    /**
     * Ends the thread begun by startContigAlignFlowgramThread.
     */
    void stopContigAlignFlowgramThread();
}
