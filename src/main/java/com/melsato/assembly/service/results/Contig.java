/*
 * Collects the text lines of one contig and renders them as debugging text. AF lines are stored by
 * read name (token 1), and the lowest and highest start positions (token 3) are tracked. Read
 * sequences are stored under the name found in the most recent rd entry. processBS joins these:
 * for each BS line it looks up the read's sequence and AF start, then has processEndPoints draw
 * that read as a row under the contig sequence.
 */
package com.melsato.assembly.service.results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Contig extends ContigMeta {
  String seq = "";
  int[] bq;
  
  List<String> afreads = new ArrayList<String>();
  Map<String,String>afReads = new HashMap<String,String>();
  /**
   * The bounds start at the extremes so that the first addAF call sets both; with no AF lines the
   * minimum stays Integer.MAX_VALUE and the maximum stays 0.
   */
  int minStartIndex = Integer.MAX_VALUE;
  int maxStartIndex = 0;
  
  List<String> bsreads = new ArrayList<String>();
  List<String> rd = new ArrayList<String>();
  Map<String,String>rdSeq = new HashMap<String,String>();
  
  
  public void setName(String n) {name = n;}
  public String getName() {return name;}
  public void setNumBases(int n) {numBases = n;}
  public void setNumReads(int n) {numReads = n;}
  public void setNumBaseSegs(int n) {numBaseSegs = n;}
  public String toString() {
    return name;
  }
  public void appendCOseq(String s) {
  }
  /**
   * A later line with the same read name replaces the stored line, but the bounds still include
   * both start values.
   */
  public void addAF(String af) {
    List<String> tokens = AceParser.tokenize(af);
    int si = Integer.parseInt(tokens.get(3));
    afReads.put(tokens.get(1), af);
    if (si > maxStartIndex) maxStartIndex = si;
    if (si < minStartIndex) minStartIndex = si;
  }
  public int getMinStartIndex() {return minStartIndex;}
  public int getMaxStartIndex() {return maxStartIndex;}
  
  public void addBS(String bs) {
  }
  public void addRD(String rd) {
  }
  /**
   * The sequence is paired with the read named in the last rd entry, so this call must follow that
   * entry; on an empty rd list get(-1) throws.
   */
  public void addRDSeq(String seq) {
   int last = rd.size() -1;
   String lastLine = rd.get(last); //tokens in previous line
   List<String> tokens = AceParser.tokenize(lastLine);
   String lastName = tokens.get(1);
   rdSeq.put(lastName, seq); 
  }
  List<String> getBS(String rname) {
    List<String> bsList = new ArrayList<String>();
   
    for (String bs : bsreads) {
      List<String> tokens = AceParser.tokenize(bs);
      String bsrname = tokens.get(3);
      if (bsrname.equals(rname)) bsList.add(bs);
    }
    return bsList;
  }
  String processCRList(List<ContigRead>crList) {
    String str = "";
    
    str = str + seq;
      
    str = str + "\n-------------------------------------------------------------------";
    
    return str;
  }
  /**
   * The position of every 100th line (i = 0, 100, 200...) is printed, while min and max cover all
   * lines; an empty list reports Integer.MAX_VALUE and 0.
   */
  String processAF(List<String> aList) {
    String str = "";
    int min = Integer.MAX_VALUE;
    int max = 0;
    int modx = 100;
    int i =0;
    for (String af: aList) {
      List<String> tokens = AceParser.tokenize(af);
      int val = Integer.valueOf( tokens.get(3));
      if (val < min) min = val;
      if (val > max) max = val;
      if (i%modx ==0){
        str = str + "\n AF i:" + i + " val:" + val;
      }
      i++;
    }
    str = str + "\n AF min:" + min + " max:" + max;
    return str;
  }
  String processBS(List<String> bList) {
    String str = "";
    str = seq;
    str = str + "\n-------------------------------------------------------------------";
    for (String bs: bList) {
      List<String> tokens = AceParser.tokenize(bs);
      int start = Integer.valueOf(tokens.get(1));
      int end = Integer.valueOf(tokens.get(2));
      String rname = tokens.get(3);
      String rdSeqStr = rdSeq.get(rname); 
      if (rdSeqStr == null) {
        str = str + "\n BS :" + start + ":" + end + " " + rname;
        str = str + " could not find rd" ;    
      } else {
        String afStr = afReads.get(rname);
        if (afStr == null) {
          str = str + "\n BS :" + start + ":" + end + " " + rname + " could not find af" ;
        } else {
         
          List<String> aftokens = AceParser.tokenize(afStr);
          int afstart = Integer.valueOf( aftokens.get(3));
          // The read is taken to span its sequence length from afstart, so a start of 10 with 50
          // bases gives afend 60.
          int afend = afstart + rdSeqStr.length();
          String x = processEndPoints(afstart,start,end,afend,rdSeqStr);
          if (x.length() > 0)  str = str + "\n" + x ;
        }
      }
      
    }
    
    
    return str;
  }
  String spaces(int len) {
    StringBuilder sb = new StringBuilder();
    for (int i=0; i<len; i++) sb.append(" ");
    return sb.toString();
  }
  /**
   * Builds one row with positions counted from 1: spaces before afstart, x outside the BS range
   * and read bases inside it. For afstart 3, start 5, end 7 and afend 10, the row is two spaces,
   * "xx", read characters 2 to 4, then "xx". Reads starting past 1000 give an empty string.
   */
  String processEndPoints(int afstart,int start,int end, int afend,String rdseq) {
    String str = "";
    int div = 1;
    int x1 = afstart/div;
    int x2 = start/div;
    int x3 = (end+1)/div;
    int x4 = afend/div;
    if (x1> 1000) return "";
    for (int i=1; i<x1; i++) str = str + " ";
    for (int i=x1; i<x2; i++) str = str + "x";
    for (int i=x2; i<x3; i++) str = str + rdseq.charAt(i-x1);
    for (int i=x3; i<x4; i++) str = str + "x";
    
    return str;
  }
}
