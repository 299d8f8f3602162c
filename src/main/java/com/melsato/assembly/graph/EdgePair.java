/*
 * Pairs a contig's 5' and 3' edges that Contig.addEdgeGroup puts into one group.
 */
package com.melsato.assembly.graph;

public class EdgePair {
    public Edge fivepEdge;
    public Edge threepEdge;
}
