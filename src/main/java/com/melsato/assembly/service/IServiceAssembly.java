/*
 * Extends the shared service contract with assembler settings, mostly getter and setter pairs for
 * batch size, true-pair distance, heterozygotic and read-contig-limited modes and isogroup and
 * isotig thresholds, plus editProject, which takes a user name and a done flag and reports success
 * as a boolean.
 */
package com.melsato.assembly.service;

public abstract interface IServiceAssembly extends IService {

    void setAssemblerBatchSize(int size);

    int getAssemblerBatchSize();

    void setTruePairDistanceThresh(int dist);

    int getTruePairDistanceThresh();

    boolean editProject(String user,boolean done);

    boolean isHeterozygoticAssemblyMode();

    void  setHeterozygoticAssemblyMode(boolean _is);

    boolean isReadContigLimited();

    void  setReadContigLimited(boolean _is);

    /**
     * The same isogroup and isotig signatures appear in IServiceMapping, so a class implementing
     * both contracts satisfies each pair with one method.
     */
    int getIsogroupThreshold();

    void setIsogroupThreshold(int isogroup);

    int getIsotigThreshold();

    void setIsotigThreshold(int minIsotigThreshold);

    int getIsotigContigCountThreshold();

    void setIsotigContigCountThreshold(int minIsotigCntThreshold);

    int getIsotigContigLengthThreshold();

    void setIsotigContigLengthThreshold(int minIsotigLengthThreshold);

  
}
