/*
 * Assembly-project service adapter. Most getters and setters forward straight to the context
 * supplied by the ServiceAdapter base class, so settings live in that context rather than in this
 * object. The project type, project subdirectory and project XML file name are fixed constants for
 * assembly projects; the mapping adapter overrides the same three methods with its own values.
 */
package com.melsato.assembly.service;

import com.melsato.observer.EventHub;

/**
 * Default service set methods and defaults for use in different builds
 */
public class ServiceAssemblyAdapter extends ServiceAdapter implements
        IServiceAssembly {
    public ServiceAssemblyAdapter(EventHub eventHub) {
        super(eventHub);
    }

    public void setOverlapMatchUniqueThresh(int pVal) {
        getContext().setOverlapMatchUniqueThresh(pVal);
    }

    public int getOverlapMatchUniqueThresh() {
        return getContext().getOverlapMatchUniqueThresh();
    }

    @Override
    public void setTruePairDistanceThresh(int pVal) {

    }

    @Override
    public int getTruePairDistanceThresh() {
        return getContext().getTruePairDistanceThresh();
    }

    /**
     * The three project-identity methods return constants, so every instance of this adapter
     * describes an Assembler project.
     */
    @Override
    public ProjectType getProjectType() {
        return ProjectType.Assembler;
    }

    @Override
    public String getProjectSubdir() {
        return "assembly";
    }

    @Override
    public String getProjectXMLFilename() {
        return "454AssemblyProject.xml";
    }

    @Override
    public boolean isHeterozygoticAssemblyMode() {
        return getContext().isHeterozygoticAssemblyMode();
    }

    @Override
    public void setHeterozygoticAssemblyMode(boolean pVal) {
        getContext().setHeterozygoticAssemblyMode(pVal);
    }

    /**
     * Read-contig limiting has no field of its own: it is stored as the context's rip-mode flag,
     * so this getter and setReadContigLimited read and write that one value.
     */
    @Override
    public boolean isReadContigLimited() {
        return getContext().isRipMode();
    }

    @Override
    public void setReadContigLimited(boolean pVal) {
        getContext().setRipMode(pVal);
    }

    /*
      * Percentage sequence identity for isogroup qualification
      */
    @Override
    public int getIsogroupThreshold() {
        return getContext().getIsogroupThreshold();
    }

    @Override
    public void setIsogroupThreshold(int pVal) {
        getContext().setIsogroupThreshold(pVal);
    }

    /*
      * Percentage sequence identity for isotig qualification
      */
    @Override
    public int getIsotigThreshold() {
        return getContext().getIsotigThreshold();
    }

    @Override
    public void setIsotigThreshold(int pVal) {
        getContext().setIsotigThreshold(pVal);
    }

    /*
      * Maximum number of contigs per isotig
     */
    @Override
    public int getIsotigContigCountThreshold() {
        return getContext().getIsotigContigCountThreshold();
    }

    @Override
    public void setIsotigContigCountThreshold(int pVal) {
        getContext().setIsotigContigCountThreshold(pVal);
    }

    /*
      * Maximum total contig length per isotig
     */
    @Override
    public int getIsotigContigLengthThreshold() {
        return getContext().getIsotigContigLengthThreshold();
    }

    @Override
    public void setIsotigContigLengthThreshold(int pVal) {
        getContext().setIsotigContigLengthThreshold(pVal);
    }

}
