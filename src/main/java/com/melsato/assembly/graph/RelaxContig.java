/*
 * Scratch record for each contig in RelaxAlgorithm: x, y and visible are read as inputs, newX/newY
 * receive the proposed position, and the other counters and sums are reset and refilled every
 * relax round.
 */
package com.melsato.assembly.graph;

/**
 * Wrapper for LayoutContig used in the RelaxAlgorithm.
 */

public class RelaxContig {
	public LayoutContig c;
	public int idx;
	public int x;
	public int y;
	public boolean visible;
	public int newX;
	public int newY;
	public int numEdges;
	public double edgeweight;
	public double edgedx;
	public double edgedy;
	public int numRep;
	public int repclose;
	public double repweight;
	public double repdx;
	public double repdy;
	public double repcloselen;
	public int numideal;
	public int idealedgex;
	public int idealedgey;
	public int switchidx;
	public int switchdist;
	public boolean switchflag;
}
