package com.melsato.assembly.service;

/**
 * A section of an alignment: a reference row and the reads aligned to it.
 */
public interface IAlignSection {

    AlignRow getRead(ReadIdentifier readId);

    AlignRow getReference();

    void setAlignSectionName(String name);
    String getAlignSectionName();

    void setContigIndex (int contigIndex);
    int getContigIndex();

    AlignRow getRead(int index);

    int getNumBases();
    int getNumReads();

    /**
     * In AlignSection the column setters do nothing; start and stop columns come from the
     * reference row, which must be set.
     */
    void setStartColumn(int start);
    int getStartColumn();

    void setStopColumn(int stop);
    int getStopColumn();

    void setStartBase(int start);
    int getStartBase();

    void setStopBase(int stop);
    int getStopBase();

}
