/*
 * Mapping-project service adapter. Settings are forwarded to the context supplied by the
 * ServiceAdapter base class. setReferences is the only method that does more than forward: it runs
 * a SetRef command against the project location and refreshes state only when that command
 * succeeds. Project type, subdirectory and XML file name are fixed constants for mapping projects.
 */
package com.melsato.assembly.service;

import com.melsato.assembly.model.ProjectRefType;
import com.melsato.assembly.service.command.ICommand;
import com.melsato.assembly.service.command.SetRef;
import com.melsato.observer.EventHub;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default service set methods and defaults for use in different builds
 */
public class ServiceMappingAdapter extends ServiceAdapter implements
        IServiceMapping {

    private final Log log = LogFactory.getLog(this.getClass());

    public ServiceMappingAdapter(EventHub eventHub) {

        super(eventHub);
    }

    /**
     * The iterator walks the context's current reference file list, so it reflects whatever the
     * last successful setReferences left there.
     */
    @Override
    public Iterator<File> getReferences() {
        return getContext().getReferenceFilenames().iterator();
    }


    @Override
    public int getMapMinContigDepth() {
        return getContext().getMapMinContigDepth();
    }


    @Override
    public void setMapMinContigDepth(int minContigDepth) {
        getContext().setMapMinContigDepth(minContigDepth);


    }

    /**
     * Returns the command's own success flag. On success updateState is called so dependent state
     * reflects the new references; on failure only an error is logged and the command's error
     * details are not passed back to the caller.
     */
    @Override
    public boolean setReferences(List<FileToService> rList) {
        // Builds a new list of the same entries sized to the input, so SetRef gets a list instance
        // separate from the caller's; the FileToService objects themselves are shared, not copied.
        List<FileToService> refFilesList = new ArrayList<FileToService>(
                rList.size());
        for (FileToService referenceFile : rList) {
            refFilesList.add(referenceFile);
        }

        ProjectType projectType = getProjectType();
        File projectLocation = getProjectLocation();
        // The command receives the project type and location from this adapter plus the context,
        // which it works against when setting the references.
        ICommand setRefCommand = new SetRef(projectType, projectLocation,
                refFilesList, getContext());
        boolean ok = setRefCommand.execute();
        if (ok) {
            updateState();
        } else {
            log.error(" set ref error ");
        }
        return ok;
    }


    @Override
    public void setOverlapMatchUniqueThresh(int pVal) {
        getContext().setOverlapMatchUniqueThresh(pVal);
    }

    @Override
    public int getOverlapMatchUniqueThresh() {
        return getContext().getOverlapMatchUniqueThresh();
    }

    @Override
    public void setOverlapSeedHitLimit(int pVal) {
        getContext().setOverlapSeedHitLimit(pVal);
    }

    @Override
    public int getOverlapSeedHitLimit() {
        return getContext().getOverlapSeedHitLimit();
    }

    @Override
    public void setOverlapHitPositionLimit(int pVal) {
        getContext().setOverlapHitPositionLimit(pVal);
    }

    @Override
    public int getOverlapHitPositionLimit() {
        return getContext().getOverlapHitPositionLimit();
    }

    /**
     * The accession info file is held in the context under the accno renaming file setting; both
     * this getter and setAccessionInfoFile use that setting.
     */
    @Override
    public String getAccesionInfoFile() {
        return getContext().getAccnoRenamingFile();
    }

    @Override
    public void setAccessionInfoFile(String f) {
        getContext().setAccnoRenamingFile(f);
    }

    @Override
    public ProjectRefType getReferenceMode() {
        return getContext().getReferenceMode();
    }

    @Override
    public void setReferenceMode(ProjectRefType rt) {
        getContext().setReferenceMode(rt);
    }


    /**
     * These isotig and isogroup settings call the same context getters and setters as the assembly
     * adapter's versions.
     */
    @Override
    public int getIsotigThreshold() {
        return getContext().getIsotigThreshold();
    }

    @Override
    public void setIsotigThreshold(int t) {
        getContext().setIsotigThreshold(t);
    }

    @Override
    public int getIsogroupThreshold() {
        return getContext().getIsogroupThreshold();
    }

    @Override
    public void setIsogroupThreshold(int t) {
        getContext().setIsogroupThreshold(t);
    }

    @Override
    public int getIsotigContigCountThreshold() {
        return getContext().getIsotigContigCountThreshold();
    }

    @Override
    public void setIsotigContigCountThreshold(int pVal) {
        getContext().setIsotigContigCountThreshold(pVal);
    }

    @Override
    public int getIsotigContigLengthThreshold() {
        return getContext().getIsotigContigLengthThreshold();
    }

    @Override
    public void setIsotigContigLengthThreshold(int pVal) {
        getContext().setIsotigContigLengthThreshold(pVal);
    }

    /**
     * Fixed to Mapper; together with the subdirectory and XML file name this separates mapping
     * projects from assembly projects.
     */
    @Override
    public ProjectType getProjectType() {
        return ProjectType.Mapper;
    }

    @Override
    public String getProjectSubdir() {
        return "mapping";
    }

    @Override
    public String getProjectXMLFilename() {
        return "454MappingProject.xml";
    }



}
