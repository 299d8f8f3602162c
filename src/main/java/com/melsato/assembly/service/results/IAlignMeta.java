/*
 * Naming, sequence id, index and size counts common to contigs and references.
 */
package com.melsato.assembly.service.results;

public interface IAlignMeta {
    String getName();

    String getDisplayName();
    
    int getSeqId();

    int getContigIndex();

    int getNumBases();

    int getNumColumns();
}
