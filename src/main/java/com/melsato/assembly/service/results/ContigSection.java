/*
 * Holds a window [startIndex, stopIndex) of a contig's consensus sequence together with its reads.
 * Each read occupies one row across three parallel lists (names, sequences and quality lines), and
 * each list is filled by its own add call, so every row's entries must be added in the same order.
 * Start positions are recorded by addAF and looked up by read name. processRD uses these positions
 * to print each read shifted relative to the leftmost read.
 */
package com.melsato.assembly.service.results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Contig section objects
 */
public class ContigSection extends ContigMeta {
  private final Log LOG = LogFactory.getLog(getClass());

  String seq = "";  //section of contig 
  int startIndex = 0;  //start base of contig
  int stopIndex = 100; //stop base of contig [startindex - stopindex);
  
  Map<String,Integer>afReadPos = new HashMap<String,Integer>();
  /**
   * These are the lowest and highest AF starts seen; processRD indents each read against the
   * lowest.
   */
  int minStartIndex = Integer.MAX_VALUE;
  int maxStartIndex = 0;
  
  List<String> rdNames = new ArrayList<String>();
  List<String> rdSeq = new ArrayList<String>();
  List<String> rdQA = new ArrayList<String>();
  
  public void setName(String n) {name = n;}
  public String getName() {return name;}
  public String getSeq() {return seq;}
  public String getReadSeq(int row) {
    String rseq = rdSeq.get(row);
    if (rseq == null) return "?";
    return rseq;
  }
  public String getReadName(int row) {
    String rn = rdNames.get(row);
    if (rn == null) return "?";
    return rn;
  }
  public void appendCOseq(String s) {
    seq = seq + s;
  }
  public  void addAF(String rname,int startpos) {
    
    if (startpos > maxStartIndex) maxStartIndex = startpos;
    if (startpos < minStartIndex) minStartIndex = startpos;
    afReadPos.put(rname, startpos);
  }
  public int getMinStartIndex() {return minStartIndex;}
  public int getMaxStartIndex() {return maxStartIndex;}
  public int getStartIndex() {return startIndex;}
  public int getStopIndex() {return stopIndex;}
  public void setStartIndex(int s) {startIndex = s;}
  public void setStopIndex(int s) {stopIndex = s;}
 
  /**
   * Returns -1 when the row holds a null name or the name has no AF position; an index past the
   * end of the list throws.
   */
  public int getReadStartIndex(int rIndex) {
    String rdname = rdNames.get(rIndex);
    if (rdname == null) {
      LOG.error(" no rdname for:" + rIndex);
      return -1;
    }
    return getReadStartIndex(rdname);
  }
  public int getReadStartIndex(String rn) {
    Integer isi = afReadPos.get(rn);
    if (isi == null) {
      return -1;
    }
    return isi;
  }
  public void addReadName(String rn) {
    rdNames.add(rn);
  }
  
  public int getNumReads() {
    return rdNames.size();
  }
  public void addRDSeq(String seq) {
    rdSeq.add(seq);
  }
  public String getQA(int index) {
    return rdQA.get(index);
  }
  public void addQA(String line) {
    rdQA.add(line);
  }
  
  
  
  /**
   * Each read is indented by its start minus minStartIndex and cut to the window width. For
   * example, with minStartIndex 5, a read at 8 in the default 0 to 100 window gets three spaces
   * and at most 100 bases.
   */
  public String processRD() {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    for (String rname: rdNames) {
      String rdseq = rdSeq.get(i);
      if (rdseq == null) rdseq = " no rdseq";
      int si = afReadPos.get(rname);
      
      String rdseqsub = rdseq;
      if (rdseq.length() > stopIndex-startIndex) rdseqsub = rdseq.substring(0, stopIndex-startIndex);
      sb.append("\n").append(spaces(si-minStartIndex) +rdseqsub);
      i++;
    }
    return sb.toString();
  }
  public static String spaces(int len) {
    StringBuilder sb = new StringBuilder();
    for (int i=0; i<len; i++) sb.append(" ");
    return sb.toString();
  }
  
}
