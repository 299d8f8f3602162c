package com.melsato.assembly.graph;

/**
 * Edge between two RelaxContigs, given by their indices, used in the RelaxAlgorithm
 */

public class RelaxEdge {
	/**
	 * Indices into the contigs vector; their order does not matter when duplicates are dropped.
	 */
	int c1;
	int c2;
	boolean visible;
	boolean useFlag;
	int minoptlen;
	int maxoptlen;
}
