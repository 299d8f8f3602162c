/*
 * Accumulates an ordered run of contig and gap sections for one scaffold. Each add records name,
 * length and depth, and updates running totals. A name starting with the gap prefix counts as a
 * gap.
 */
package com.melsato.assembly.graph.scaffold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scaffold {
	public static final String GAP_NAME_PREFIX = "gap";
	private int				id;
	private List<String>	contigsOrGap	= new ArrayList<String>(); 
	private List<Integer>	length	= new ArrayList<Integer>(); 
	private List<Float>		depth	= new ArrayList<Float>();
	/**
	 * Running aggregates kept by add. maxDepth starts at 0, so it is 0 when every depth is zero or
	 * negative.
	 */
	int			totalLen	= 0;
	int     	contigCount	= 0;
	int			gapCount	= 0;
	int			largestGap	= 0;
	double		maxDepth	= 0.0;
	
	/**
	 * Holds the depth of the first occurrence of each section name and also answers
	 * containsContig. Gap names are stored too.
	 */
	Map<String, Float> cdMap = new HashMap<String, Float>();
	
	public Scaffold() {
		super();
	}

	public void setId(int i) { id = i; };
	/**
	 * Each call appends one section. For example, adding contig "a" (100, depth 2.5) and then
	 * "gap1" (20) gives totalLen 120, one contig, one gap and largestGap 20.
	 */
	public void add(String n, int len, float depth) {		
		contigsOrGap.add(n);
		length.add(len);
		this.depth.add(depth);
		if (depth > maxDepth) maxDepth = depth;
		totalLen += len;
		if (n.startsWith( GAP_NAME_PREFIX)) {
			gapCount++;
			if (len > largestGap) largestGap = len;
		} else {
			contigCount++;
		}
		if (cdMap.get(n) == null) 	cdMap.put(n, depth);
	}
	
	public boolean containsContig(String cn) {
		if (cdMap.get(cn) == null) return false;
		else return true;
	}
	public int getId() { return id; };
	public int getTotalLen() 		{ return totalLen; };
	public String getSection(int i) { return contigsOrGap.get(i); };
	public int getSectionCount() 	{ return contigsOrGap.size(); };
	public int getSectionLength(int i) 	{ return length.get(i); };
	public float getSectionDepth(int i) 	{ return depth.get(i); };
	public int getContigCount() 	{ return contigCount; };
	public int getGapCount() 	{ return gapCount; };
	public int getLargestGap() 	{ return largestGap; };
	public double getMaxDepth() 	{ return maxDepth; };
}
