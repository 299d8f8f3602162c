/*
 * A plain record of one read's name, sequence and positions, held in public mutable fields.
 */
package com.melsato.assembly.service.results;

public class ContigRead {
  public String name;
  public int rdStart;
  public int bsStart;
  public int bsEnd;
  public String seq;
  public int rdEnd;
  public int hqStart = 0;
  public int hqEnd = 0;
  public int alignedStart = 0;
  public int alignedEnd = 0;
}
