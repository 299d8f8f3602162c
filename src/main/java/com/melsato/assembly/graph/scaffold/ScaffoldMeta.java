/*
 * Holds the scaffold map, the contig-to-scaffold index and the contig lookup given to setData.
 * From them it derives the longest total length and decade-bucketed histograms of scaffold lengths
 * and largest gaps. setData must run before any getter, because the maps stay null until then.
 * Bucket b holds values from 10^b up to 10^(b+1)-1, and the bucket count comes from the longest
 * scaffold.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.assembly.graph.Contig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 Container for Meta-Data associated with a set of Scaffolds.
 */
public class ScaffoldMeta {

  private final Log log = LogFactory.getLog( getClass() );

  /**
   * Contig name to the ids of the scaffolds that hold it.
   */
  HashMap<String, Set<Integer> > _csMap;

  /**
   * Scaffold id to its scaffold.
   */
  HashMap<Integer, Scaffold> _smap;

  /**
   * Contig name to its contig.
   */
  HashMap<String, Contig> _cMap;

  // largest scaffold
  int maxLen = 0;

  // scaffold histos
  int[] histo;

  /**
   * Sum of total lengths per length bucket, paired with histo.
   */
  double[] hsum;

  int[] ghisto;

  /**
   * Sum of largest gaps per bucket, paired with ghisto.
   */
  double[] ghsum;

  public ScaffoldMeta() {
  }

  public Collection<Scaffold> getScaffolds() {
    return _smap.values();
  }

  public Scaffold getScaffold( int sid ) {
    return _smap.get( sid );
  }

  public int getSize() {
    return _smap.size();
  }

  // process complete set of data
  public void setData( HashMap<Integer, Scaffold> smap,
      HashMap<String, Set<Integer> > csMap, HashMap<String, Contig> cmap ) {
    _smap = smap;
    _csMap = csMap;
    _cMap = cmap;
    processData();
  }

  void processData() {
    int ssize = _smap.keySet().size();
    // An empty map leaves maxLen and all histogram arrays as they were, which is null if no data
    // was processed before.
    if ( ssize <= 0 ) {
      return;
    }

    // find longest scaffold
    maxLen = 0;
    for ( int key : _smap.keySet() ) {
      Scaffold s = _smap.get( key );
      int totalLen = s.getTotalLen();
      if ( totalLen > maxLen ) {
        maxLen = totalLen;
      }
    }
    // n buckets = log(largestScaff) + 1
    double lmax = Math.log10( maxLen );
    // For example, maxLen 12345 gives a log10 of about 4.09 and a floor of 4, so there are 5
    // buckets, from 1-9 up to 10000-99999.
    int bucks = (int) Math.floor( lmax ) + 1;
    log.info( "lmax:" + lmax + " bucks:" + bucks );
    // A maxLen of 0 makes log10 negative infinity, and the cast plus one gives a count that is not
    // positive, so it is clamped to one bucket.
    if ( bucks <= 0 ) {
      bucks = 1;
    }
    histo = new int[bucks];
    hsum = new double[bucks];
    // buckets for gap-len histogram
    ghisto = new int[bucks];
    ghsum = new double[bucks];
    // init
    for ( int i = 0; i < histo.length; i++ ) {
      histo[i] = 0;
      hsum[i] = 0;
      ghisto[i] = 0;
      ghsum[i] = 0;
    }
    // fill bins
    for ( int key : _smap.keySet() ) {
      Scaffold s = _smap.get( key );
      // fill length histo
      int totalLen = s.getTotalLen();
      double logLen = Math.log10( totalLen );
      int bucket = (int) Math.floor( logLen );
      // A total length of 0 gives negative infinity, which casts to a negative bucket and is
      // folded into bucket 0. A length of 250 lands in bucket 2.
      if ( bucket < 0 ) {
        bucket = 0;
      }
      histo[bucket]++ ;
      hsum[bucket] += (double) totalLen;
      // fill gap histo
      int largestGap = s.getLargestGap();
      // Only scaffolds whose largest gap exceeds 1 are counted, so the gap counts can sum to fewer
      // than the number of scaffolds. Gaps use the same bucket count as lengths.
      if ( largestGap > 1 ) {
        double logGap = Math.log10( largestGap );
        int gapBucket = (int) Math.floor( logGap );
        ghisto[gapBucket]++ ;
        ghsum[gapBucket] += (double) largestGap;
      }
    }
  }

  public int[] getHisto() {
    return histo;
  }

  public int getMaxLen() {
    return maxLen;
  }

  public double[] getHsum() {
    return hsum;
  }

  public int[] getGapHisto() {
    return ghisto;
  }

  public double[] getGapHsum() {
    return ghsum;
  }

  /**
   Get list of scaffolds containing the contig by name.
   */
  public List<Scaffold> getScaffolds( String cn ) {
    Set<Integer> sIdList = _csMap.get( cn );
    // An unknown contig yields a new empty list, and scaffold ids missing from the scaffold map
    // are skipped.
    if ( sIdList == null ) {
      log.info( "****** no sId list for cn:" + cn );
      return new ArrayList<Scaffold>();
    }
    List<Scaffold> sList = new ArrayList<Scaffold>();
    // resolve sIds to Scaffolds
    for ( Integer sid : sIdList ) {
      Scaffold s = getScaffold( sid );
      if ( s != null ) {
        sList.add( s );
      }
    }
    return sList;
  }

  public Set<String> getContigNames() {
    return _csMap.keySet();
  }

  // get list of scaffold references for a contig
  public Set<Integer> getScaffoldsForContig( String cn ) {
    // Unlike getScaffolds, this returns ids rather than scaffolds, and it returns null for an
    // unknown contig name.
    return _csMap.get( cn );
  }

  // get contig instance for name
  public Contig getContig( String cn ) {
    return _cMap.get( cn );
  }

}
