package com.melsato.assembly.service.results;

import java.util.List;

/**
 * Interface to data returned from running the mapAsm command.
 */
public interface IMapAsmResults {

    List<List<String>> getReferenceSequenceData();

    List<List<String>> getRunData();

    List<String> getRunMetrics();

    List<List<String>> getReadMappingResults();

    /**
     * The inner lists hold the full distribution, the peaks and the thresholds, in that order.
     */
    List<List<String>> getConsensusDistribution();

    List<List<String>> getConsensusResults();
}
