/*
 * Holds two group ids, index 0 for an edge's first end and index 1 for its second.
 */
package com.melsato.assembly.graph;

public class EdgeGroupPair {
    public int[] edgeGroups;

    public EdgeGroupPair() {
        edgeGroups = new int[2];
    }
}
