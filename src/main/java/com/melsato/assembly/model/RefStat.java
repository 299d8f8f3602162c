/*
 * Holds one reference's run statistics as final values, set once by the constructor and read back
 * through getters; no value is checked, converted or derived here.
 */
package com.melsato.assembly.model;

/**
 * Run statistics gathered for a single reference.
 */

public class RefStat {

    private final String refAccName;
    private final int numUniqueMatchingReads;
    private final double percentOfAllUniqueMatches;
    private final double percentOfAllReads;
    private final double percentCoverageOfReference;
    private final String description;
	private final String seqID;


	/**
	 * Arguments are stored exactly as passed, in this order; description and seqID are both
	 * strings and come last, so swapping them still compiles but crosses the two values.
	 */
	public RefStat(String refAccName, int numUniqueMatchingReads,
			double percentOfAllUniqueMatches, double percentOfAllReads,
			double percentCoverageOfReference, String description, String seqID) {
		super();
		this.refAccName = refAccName;
		this.numUniqueMatchingReads = numUniqueMatchingReads;
		this.percentOfAllUniqueMatches = percentOfAllUniqueMatches;
		this.percentOfAllReads = percentOfAllReads;
		this.percentCoverageOfReference = percentCoverageOfReference;
		this.description = description;
		this.seqID = seqID;
	}


	/**
	 * The sequence identifier is kept apart from refAccName and description.
	 */
	public String getSeqID() {
		return seqID;
	}

	
	public String getRefAccName() {
		return refAccName;
	}


	public double getPercentOfAllUniqueMatches() {
		return percentOfAllUniqueMatches;
	}


	public double getPercentOfAllReads() {
		return percentOfAllReads;
	}


	public double getPercentCoverageOfReference() {
		return percentCoverageOfReference;
	}


	public int getNumUniqueMatchingReads() {
		return numUniqueMatchingReads;
	}


	public String getDescription() {
		return description;
	}
	
	
}
