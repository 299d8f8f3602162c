/*
 * Describes one read file handed to the service, with a region list, MID options, read type and a
 * paired-end status that starts at Auto. Its main work is getFileNameWithRegions, which builds one
 * specification string: an optional MID prefix, then the regions joined to the file path by a
 * colon.
 */
package com.melsato.assembly.service;

import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.view.projectdata.MIDOption;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ReadDataToService extends FileToService {

    private final String regionList;

    private final List<MIDOption> midOptionsList;

    private ReadType readType;

    private PairedEndStatus pairedEndStatus = PairedEndStatus.Auto;

    /**
     * This form leaves readType null and uses an empty immutable MID list, so the built
     * specification carries no MID prefix.
     */
    public ReadDataToService(final File readFile, final String regionList){
        super(readFile);
        this.regionList = regionList;
        midOptionsList = Collections.emptyList();
    }

    public ReadDataToService(final File file,final ReadType readType,
            final String regionList, final List<MIDOption> midOptionsList) {
        super(file);
        this.regionList = regionList;
        this.midOptionsList = midOptionsList;
        this.readType = readType;
    }


    public String getRegionList() {
        return regionList;
    }

    public ReadType getReadType() {
        return readType;
    }

    public List<MIDOption> getMIDOptionsList(){
        return midOptionsList;
    }

    public String getFileNameWithRegions() {
        return getFileNameWithRegions(false);
    }

    /**
     * Builds the read file path, prefixed with its regions and MID options.
     *
     * @param getFullPath try to use the canonical path of the file
     * @return the combined read data specification
     */
   public String getFileNameWithRegions(boolean getFullPath) {
        String currentName;
        // The canonical path resolves relative parts and links; when that lookup throws
        // IOException, the plain path is used instead.
        if (getFullPath){
            try {
                currentName=getFile().getCanonicalPath();
            } catch (IOException ex) {
                currentName=getFile().getPath();
            }
        }else {
            currentName=getFile().getPath();
        }
        // regionList must be non-null; empty gives the bare path, while "1,2" with reads.sff gives
        // "1,2:reads.sff".
        String nameBuild=regionList+(regionList.isEmpty()?""
                              :Character.valueOf(':'))+currentName;
        int numOptions=midOptionsList.size();
        if (numOptions>0){
            // This returns the same object that I can change.
            String midGroup=midOptionsList.get(0).getGroupName();
            String midFormat="";
            // Custom groups give name:sequence:errors per option joined by "/", then a space, e.g.
            // "A:ACGT:2/B:TGCA:1 1,2:reads.sff".
            if (midGroup.startsWith("Custom")){
                 for(MIDOption option:midOptionsList){
                     // setCustom changes the caller's MIDOption objects, since the list holds
                     // their references.
                     option.setCustom(true);
                     midFormat=midFormat+option.getName()+ ":" +
                                option.getSequence() + ":" +
                                option.getErrorsAllowed();
                     --numOptions;
                     // The prefix is attached only once, after the last option, when the countdown
                     // reaches zero.
                     if (numOptions==0){
                         midFormat=midFormat+" ";
                         nameBuild=midFormat+nameBuild;
                     }else {
                        midFormat=midFormat+"/";
                     }
                }
             } else {
                // A named group lists option names after "group:", an empty group lists sequences;
                // e.g. group G with M1 and M2 allowing 2 errors gives "G:M1/2,M2/2@1,2:reads.sff".
                boolean useSeq=true;
                if (!midGroup.isEmpty()){
                    midFormat=midFormat+midGroup+":";
                    useSeq=false;
                }
                for(MIDOption option:midOptionsList){
                    option.setCustom(false);
                    String midNameOrSeq=useSeq?option.getSequence()
                                                :option.getName();
                    midFormat=midFormat+midNameOrSeq+"/"+
                            option.getErrorsAllowed();
                    --numOptions;
                    if (numOptions==0){
                        midFormat=midFormat+"@";
                        nameBuild=midFormat+nameBuild;
                    }else {
                        midFormat=midFormat+",";
                    }
                }
            }
        }
        return nameBuild;
    }

    /**
     * @param s the status to set
     */
    public void setPairedEndStatus(final PairedEndStatus s) {
        pairedEndStatus = s;
    }

    /**
     *
     * @return the status of paired end option
     */
    public PairedEndStatus getPairedEndStatus() {
        return pairedEndStatus;
    }
}
