/*
 * Extends the shared service contract with mapping settings: the reference files, overlap seed and
 * hit limits, minimum contig depth, unique-match threshold, an accession info file, a reference
 * mode, and the same isotig and isogroup thresholds that the assembly contract declares.
 */
package com.melsato.assembly.service;

import com.melsato.assembly.model.ProjectRefType;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public interface IServiceMapping extends IService {
    /**
     * References go in as FileToService entries through setReferences but come back here as plain
     * File objects, one per reference.
     */
    Iterator<File> getReferences();

    /**
     * Set the reference files.
     *
     * @param references reference files to use
     */
    boolean setReferences(List<FileToService> references);

    void setOverlapSeedHitLimit(int theCount);

    int getOverlapSeedHitLimit();

    void setOverlapHitPositionLimit(int theCount);

    int getOverlapHitPositionLimit();

    void setMapMinContigDepth(int theDepth);

    int getMapMinContigDepth();

    void setOverlapMatchUniqueThresh(int theCount);

    int getOverlapMatchUniqueThresh();

    String getAccesionInfoFile();

    void setAccessionInfoFile(String theFile);

    ProjectRefType getReferenceMode();

    void setReferenceMode(ProjectRefType refMode);

    /**
     * These isotig and isogroup methods match IServiceAssembly exactly, so one implementation
     * method serves both interfaces.
     */
    int getIsotigThreshold();

    void setIsotigThreshold(int minIsotigThreshold);

    int getIsotigContigCountThreshold();

    void setIsotigContigCountThreshold(int minIsotigCntThreshold);

    int getIsotigContigLengthThreshold();

    void setIsotigContigLengthThreshold(int minIsotigLengthThreshold);

    int getIsogroupThreshold();

    void setIsogroupThreshold(int isogroup);
}
