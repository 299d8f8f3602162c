/*
 * Answers the alignment view's read-only queries from the project's mapping/454Contigs.ace file.
 * Contig names and align sections are parsed afresh from that file on each call. The
 * current-contig, width, read-count and quality queries return fixed values. closeProject stops
 * the inherited contig-align flowgram thread, and the static createSWFG loads one read's flowgram
 * from an sff file without any project.
 */
package com.melsato.assembly.service;

import com.melsato.analysis.SffWellFlowgram;
import com.melsato.assembly.service.results.AceParser;
import com.melsato.observer.EventHub;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Simulation (stub) of the parts of the mapper service used by the AlignPanel.
 * Contig data is read from the 454Contigs.ace file of the mapping project.
 */
public class ServiceMapperAdapterAlignSim extends ServiceMappingAdapter implements IServiceMapping {
  private static final Log LOG = LogFactory.getLog(ServiceAssemblyAdapter.class);


  public ServiceMapperAdapterAlignSim(EventHub eventHub) {
    super(eventHub);
  }
  
  
  @Override
  public boolean closeProject() {
    super.stopContigAlignFlowgramThread();
    return true;
  }

  
  
  @Override
  public List<String> getReferenceNames() {
    return getContigNames(true);
  }
  
  
  @Override
  public List<String> getContigNames(boolean all) {
    // The path is <project location>/mapping/454Contigs.ace, and a new ServiceAlignment is built
    // per call, so nothing is cached between calls.
    String contigFile = getContext().getProjectLocation() + 
                        File.separator + 
                        "mapping" + 
                        File.separator + 
                        "454Contigs.ace";
    
    ServiceAlignment sa = new ServiceAlignment();
    sa.setContigFile(new File(contigFile));
    
    // Passes true whatever all holds, so callers passing false get the same list as
    // getReferenceNames.
    return sa.getContigNames(true);
  }
  
  
  @Override
  public boolean isMetadataPresent() {
    return true;
  }
 


  @Override
  public AlignSection getAlignSection(String contigName, int contigIndex, int startColumn, int endColumn, int startRow, int endRow) {
    LOG.debug("SMAAS getAS cn:" + contigName);
    // Uses the same ace path as getContigNames, rebuilt on each call.
    String contigFilePath = getContext().getProjectLocation() + 
                            File.separator + 
                            "mapping" + 
                            File.separator + 
                            "454Contigs.ace";
    File contigFile = new File(contigFilePath);
    
    AlignSection alignSection = null;
    try {
      // Only the contig name and the column range reach the parser; contigIndex and the row bounds
      // play no part in the result.
      alignSection = AceParser.processFileAceGetAlignSection(contigFile, contigName, startColumn, endColumn);
    } catch (Exception ex) {
        // Any parse exception is logged and leaves alignSection null, so the caller gets null.
        LOG.error(ex.getMessage(), ex);
    }
    if (alignSection == null) {
      return null;
    }
    // The requested bounds are stamped onto the result; for example, a request for columns 100 to
    // 199 yields a section reporting start 100 and stop 199.
    alignSection.setStartColumn(startColumn);
    alignSection.setStopColumn(endColumn);
    LOG.debug("SMAAS getAS as reads:" + alignSection.getNumReads());
    return alignSection;
  }
  
  
  @Override
  public int getNumReadsAllContigs() {
      return 0;
  }
  
  
  @Override
  public boolean setCurrentContig(String contigName) {
    return true;
  }

  
  @Override
  public int getCurrentContigWidth() {
    int contigWidth = 0;
    return contigWidth;
  }
  
  
  @Override
  public boolean setCurrentAlignSection(String contigName, int startColumn, int endColumn, int startRow, int endRow) {
    return true;
  }

  
  @Override
  public AlignSection getCurrentAlignSection() {
    // Never null: each call returns a fresh default AlignSection rather than one set by
    // setCurrentAlignSection.
    AlignSection alignSection = new AlignSection();
    return alignSection;
  }


  
 
  
  public int[] getQualityScores(String contigName, String readAccno) {
    // Returns the same three values for any contig and read.
    int[] qualityScores = {1,2,3};
    return qualityScores;
  }
  
  
  
  /*
   * Loads the flowgram of the read with the given accession from the sff file.
   * Returns null if there is no file, the flowgram could not be loaded or it has no flows.
   */
  public static SffWellFlowgram createSWFG(File readSffFile, String accno) {
    if (readSffFile == null) {
      return null;
    }
    // load must run before isLoaded is checked.
    SffWellFlowgram readFlowgram = new SffWellFlowgram(accno, readSffFile);
    readFlowgram.load();
    if (! readFlowgram.isLoaded()) {
      return null;
    }
    if (readFlowgram.getNumFlows() < 1) {
      return null;
    }
    // Debug output records the flow, base, flow-character and key-sequence counts of the loaded
    // read.
    LOG.debug("SAAAS ------------");
    LOG.debug(" nf:" + readFlowgram.getNumFlows());
    LOG.debug(" nb:" + readFlowgram.getNumBases());
    LOG.debug(" fc:" + readFlowgram.getFlowChars().length);
    LOG.debug(" ks:" + readFlowgram.getKeySequence().length);
    LOG.debug(" fc:" + readFlowgram.getFlowChars().length);
    return readFlowgram;
  }
  
  

}
