/*
 * Serves contig names, contig metadata, alignment sections and read flowgrams for a project whose
 * assembly is read from assembly/454Contigs.ace under the context's project location. Name and
 * metadata lookups go through a new ServiceAlignment each call, while alignment sections come
 * directly from AceParser. getAlignSection keeps the section it returns in currentAlignSection,
 * and getFlowgram looks up reads in that stored section by seqID, so a section must have been
 * loaded before flowgrams are requested. Flowgrams are read from the project's read files through
 * createSWFG.
 */
package com.melsato.assembly.service;

import com.melsato.analysis.SffWellFlowgram;
import com.melsato.assembly.service.results.AceParser;
import com.melsato.assembly.service.results.ContigMeta;
import com.melsato.observer.EventHub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceAssemblyAdapterAlignSim extends ServiceAssemblyAdapter implements IServiceAssembly
{

    private static final Log LOG = LogFactory.getLog(ServiceAssemblyAdapterAlignSim.class);

    AlignSection currentAlignSection = null;

    public ServiceAssemblyAdapterAlignSim(EventHub hub)
    {
        super(hub);
    }


    public List<String> getContigNames(boolean all)
    {
        String contigFile = getContext().getProjectLocation() + File.separator + "assembly" + File.separator + "454Contigs.ace";
        ServiceAlignment sa = new ServiceAlignment();

        File cFile = new File(contigFile);
        // A missing contig file yields null here, whereas getContigsMetadata yields an empty list.
        if (cFile.exists())
        {
            sa.setContigFile(cFile);
            return sa.getContigNames(true);
        }
        else
        {
            return null;
        }
    }


    public boolean isMetadataPresent()
    {
        return true;
    }

    public List<ContigMeta> getContigsMetadata(boolean allContigs)
    {
        // Stays empty when the contig file does not exist, so callers get an empty list rather
        // than null.
        List<ContigMeta>  cmList = new ArrayList<ContigMeta>();
        String contigFile = getContext().getProjectLocation() + File.separator + "assembly" + File.separator + "454Contigs.ace";
        ServiceAlignment sa = new ServiceAlignment();
        
        File cFile = new File(contigFile);
        if (cFile.exists())
        {
            sa.setContigFile(cFile);
            cmList = sa.getContigMeta(true);
        }
        
        return cmList;
    }


    public AlignSection getAlignSection(String contigName, int contigIndex, int startColumn, int endColumn, int startRow, int endRow)
    {
        LOG.debug("SAAAS getAS cn:"+contigName);
        String contigFilePath = getContext().getProjectLocation() + File.separator + "assembly" + File.separator + "454Contigs.ace";

        File contigFile = new File(contigFilePath);
        AlignSection alignSection = null;
        try
        {
            // Only the column range is passed to the parser; any parse exception is logged and
            // null is returned, leaving currentAlignSection unchanged.
            alignSection = AceParser.processFileAceGetAlignSection(contigFile,contigName, startColumn, endColumn);
        }
        catch (Exception ex)
        {
            LOG.error(ex.getMessage(), ex);
            return null;
        }

        LOG.error("SAAAS getAS ref si:"+alignSection.getReference().getGlobalStartColumn());
        LOG.error("SAAAS getAS ref aspos:"+alignSection.getReference().getReadStartBase());

        // Just because only a section is output doesn't mean that the
        // renderer can draw a section with start/endCols. set it here.
        alignSection.setStartColumn(startColumn);
        alignSection.setStopColumn(endColumn);

        LOG.error("SAAAS getAS num reads:"+alignSection.getNumReads());
        // Need to set seqid here, for selection index
        for(int i = 0; i < alignSection.getNumReads();  i++)
        {
            // Each read's seqID becomes its row position, 0 to numReads-1, which is the index
            // getFlowgram later passes to getRead.
            alignSection.getRead(i).setSeqID(i);
        }

        // Kept so getFlowgram can resolve seqIDs against the most recently loaded section.
        currentAlignSection = alignSection;
        return alignSection;
    }


    public int getNumReadsAllContigs()
    {
        return 0;
    }



    public boolean setCurrentContig(String contigName)
    {
        return true;
    }


    public int getCurrentContigWidth()
    {
        int contigWidth = 0;
        return contigWidth;
    }



    public boolean setCurrentAlignSection(String contigName, int startColumn, int endColumn, int startRow, int endRow)
    {
        return true;
    }


    public AlignSection getCurrentAlignSection()
    {
        AlignSection alignSection = new AlignSection();
        return alignSection;    
    }


    public int[] getQualityScores(String contigName, String readAccno)
    {
        int[] qualityScores = {1,2,3};
        return qualityScores;
    }


    public FlowgramData getFlowgram(int seqID,boolean rawSeq)
    {
        // seqID is the row index assigned in getAlignSection, so it refers to the last section
        // that getAlignSection loaded.
        AlignRow ar = currentAlignSection.getRead(seqID);
        String readAccno = ar.getName();
       
        LOG.error("SAAAS getFlowgram for read:"+readAccno+" ------");
        // The name is cut at its first dot, so "R1.2" becomes "R1". A name that starts with a dot
        // is kept whole because index must be above 0.
        int index = readAccno.indexOf(".");
        if (index > 0)
        {
           readAccno = readAccno.substring(0, index);
        }

        // The read is looked for in each of the project's read files, in their order.
        SffWellFlowgram swfg = null;
        for (File readSffFile : getContext().getReadDataFilenames())
        {
            // After one file yields a flowgram, later files are not opened.
            if (swfg == null)
            {
                swfg = createSWFG (readSffFile, readAccno);
            }
        }
        // Null when no read file holds the read with flows and bases.
        if (swfg == null)
        {
           LOG.error("SAAAS getFlowgram not found:"+readAccno);
           return null;
        }

        int numf = swfg.getNumFlows();
        float[] flowgram = new float[numf];
        // Copies one signal value per flow into a plain array for FlowgramData.
        for (int i=0; i<numf; i++)
        {
           flowgram[i] = swfg.getFlowSignal(i);
        }
        char[] seq = swfg.getFlowChars();

        // The untrimmed nucleotide-to-flow index map is passed on together with the signals and
        // flow characters.
        int[] indices = swfg.getUntrimmedNucToFlow();
            LOG.error("SAAAS getFGD indices:"+indices.length);
        // The raw flowgram, with no clip points and not a left read, as FlowgramData's defaults.
        return new FlowgramData(seq, false, -1, -1, flowgram, indices);
    }


    /**
     * Returns null when the file is null, the read does not load, or the loaded read has no flows
     * or no bases. Otherwise it returns the loaded flowgram after trimming it at left base 1.
     */
    public static SffWellFlowgram createSWFG (File readSffFile, String accno)
    {
        if (readSffFile == null)
        {
           return null;
        }

        SffWellFlowgram readFlowgram = new SffWellFlowgram(accno, readSffFile);
        readFlowgram.load();
        if (!readFlowgram.isLoaded())
        {
           return null;
        }
         
        if (readFlowgram.getNumFlows() < 1)
        {
           return null;
        }
        if (readFlowgram.getNumBases() < 1)
        {
           return null;
        }
       LOG.error("SAAAS ------------");
       LOG.error(" nf:"+readFlowgram.getNumFlows()); 
       LOG.error(" nb:"+readFlowgram.getNumBases());
       LOG.error(" fc:"+readFlowgram.getFlowChars().length);
       LOG.error(" ks:"+readFlowgram.getKeySequence().length);
       LOG.error(" fc:"+readFlowgram.getFlowChars().length);

                // The trim is reached only after the checks above, so it always runs on a flowgram
                // with at least one base.
                int trimLeftBase = 1;
                readFlowgram.trimAtBaseLeft(trimLeftBase);

        return readFlowgram;
    }


    
}
