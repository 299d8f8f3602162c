/*
 * Stores the scaffold table rows as six parallel vectors, adding one entry to each per add call,
 * so index i in every vector describes the same row and each getter reads by that shared index.
 * clear empties all six together and calls doUpdate so listeners see the empty state; add does not
 * notify.
 */
package com.melsato.assembly.graph;

import java.util.Vector;

/** Keeps track of all of the scaffold information... this is used for the scaffold table */

public class ScaffoldProperty extends Property {
	Vector<Integer> scaffolds;
	Vector<String> contigs;
	Vector<String> dirs;
	Vector<Integer> lengths;
	Vector<Integer> contigIds;
	Vector<Double> contigDepths;
	
	public ScaffoldProperty() {
		scaffolds = new Vector<Integer>();
		contigs = new Vector<String>();
		dirs = new Vector<String>();
		lengths = new Vector<Integer>();
		contigIds = new Vector<Integer>();
		contigDepths = new Vector<Double>();	
	}
	
	public void add(String scaffold, String contig, String dir, int len, int contigId, double contigDepth) {
		// new Integer parses the scaffold text as a decimal number and throws
		// NumberFormatException otherwise, before any vector is appended, so a bad value leaves
		// the vectors the same length.
		scaffolds.add(new Integer(scaffold));
		contigs.add(contig);
		dirs.add(dir);
		lengths.add(len);
		contigIds.add(contigId);
		contigDepths.add(contigDepth);
	}

	public void clear() {
		scaffolds.clear();
		contigs.clear();
		dirs.clear();
		lengths.clear();
		contigIds.clear();
		contigDepths.clear();
		doUpdate();
	}

	public int size() {
		return scaffolds.size();
	}
	
	public int getScaffold(int index) {
		return scaffolds.get(index).intValue();
	}
	
	public String getContig(int index) {
		return contigs.get(index);
	}
	
	public String getDir(int index) {
		return dirs.get(index);
	}
	
	public int getLength(int index) {
		return lengths.get(index).intValue();	
	}
	
	public int getId(int index) {
		return contigIds.get(index).intValue();
	}
	
	public double getDepth(int index) {
		return contigDepths.get(index).doubleValue();
	}
}
