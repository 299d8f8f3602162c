package com.melsato.assembly.service;

import com.melsato.assembly.service.results.ContigMeta;
import com.melsato.assembly.service.results.ContigSection;

import java.util.List;

/**
 * Read access to contigs and to sections of a contig.
 */
public interface IServiceAlignment {

    /**
     * Return all contig names
     * 
     * @param isSingletonsIncluded
     *            if true, include singletons in list
     */

    List<String> getContigNames(boolean isSingletonsIncluded);

    /**
     * Return metadata for a contig
     * 
     * @param contigName
     *            contig name
     */
    ContigMeta getContigInfo(String contigName);

    /**
     * Get section of contig
     * 
     * @param contigName
     *            contig name
     * @param startPos
     *            staring position
     * @param endPos
     *            ending position
     * @param startOffset
     *            starting read count
     * @param maxRows
     *            maximum number of rows to return
     */

    ContigSection getContigSection(String contigName, int startPos, int endPos,
            int startOffset, int maxRows);

    /**
     * Number of reads in the section between startPos and endPos. Together with startOffset and
     * maxRows of getContigSection, this lets a caller page through the rows.
     */
    int getContigSectionReadCount(String contigName, int startPos, int endPos);
}
