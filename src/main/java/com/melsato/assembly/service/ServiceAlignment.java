/*
 * Answers contig queries for one contig file by handing the stored file to AceParser's static
 * parsing methods. The parsing queries read the file given to setContigFile, so it must be set
 * before they are called.
 */
package com.melsato.assembly.service;

import com.melsato.assembly.service.results.AceParser;
import com.melsato.assembly.service.results.ContigMeta;
import com.melsato.assembly.service.results.ContigSection;

import java.io.File;
import java.util.List;

public class ServiceAlignment implements IServiceAlignment
{

  /**
   * Null until setContigFile is called; each parsing query passes it straight to AceParser.
   */
  File contigFile;

  public void setContigFile(File cf)
  {
    contigFile = cf;
  }


  public List<String> getContigNames(boolean allContigs)
  {
    return AceParser.processFileAceGetContigNames(contigFile);
  }

  public List<ContigMeta> getContigMeta(boolean allContigs)
  {
    return AceParser.processFileAceGetContigMetaList(contigFile);
  }


  public ContigMeta getContigInfo(String contigName)
  {
    // The parser looks up the named contig in the stored file and builds its metadata.
    ContigMeta contigMeta = AceParser.processFileAceGetContigMeta(contigFile, contigName);
    return contigMeta;
  }

  public ContigSection getContigSection(String contigName, int startBaseIndex, int stopBaseIndex, int startReadIndex, int stopReadIndex)
  {
    ContigSection contigSection = AceParser.processFileAceGetContigSection(contigFile, contigName, startBaseIndex, stopBaseIndex);
    return contigSection;
  }


  public int getContigSectionReadCount(String contigName, int startBaseIndex, int stopBaseIndex)
  {
    int sectionRows = 1000;
    return sectionRows;
  }
  
}
