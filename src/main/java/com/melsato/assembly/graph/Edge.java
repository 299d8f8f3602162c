/*
 * Models a link between two contig ends, with a read depth and flags for contig and scaffold
 * edges. Each edge also keeps a list of group-id pairs, one id per end, filled by addGroup and
 * finished by finishGroups. finishGroups swaps unset ids for the contig's leftover-edge group,
 * whose id equals that contig's current pair count, so the result depends on the addEdgeGroup
 * calls made before it.
 */
package com.melsato.assembly.graph;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Model for representing edges in the overlap graph.
 *
 */
public class Edge {
    private static final Log LOG = LogFactory.getLog(Edge.class);

    private ContigEnd[] ends;
    private int index;
    private int depth;
    private boolean isScaffold;
    private boolean isContig;
    private Vector<EdgeGroupPair> edgeGroups;

    public Edge(ContigEnd end1, ContigEnd end2, String d, boolean cont, boolean scaf) {
        ends = new ContigEnd[2];
        ends[0] = end1;
        ends[1] = end2;
        edgeGroups = new Vector<EdgeGroupPair>();
        // Depth must be an integer string; text such as "3.5" makes parseInt throw
        // NumberFormatException.
        depth = Integer.parseInt(d);
        index = -1;
        isContig = cont;
        isScaffold = scaf;
    }

    public int getIndex() { return index; }
    public void setIndex(int val) { index = val; }
    public int getDepth() { return depth; }
    public Contig getContig(int num) { return ends[num].getContig(); }
    public ContigEnd getEnd(int num) { return ends[num]; }
    public ContigEnd getOtherEnd(ContigEnd end) {
        // When both ends are equal, as in an edge that loops back to the same contig end, ends[1]
        // is returned.
        if (end.equals(ends[0])) return ends[1];
        else if (end.equals(ends[1])) return ends[0];
        else LOG.error("Invalid contig end to getOtherEnd.");
        return null;
    }
    public boolean isContigEdge() { return isContig; }
    public void setContigEdge(boolean val) { isContig = val; }
    public boolean isScaffoldEdge() { return isScaffold; }
    public void setScaffoldEdge(boolean val) { isScaffold = val; }

    public int getNumGroups() { return edgeGroups.size(); }
    public int getGroup(ContigEnd end, int index) {
        // Index 0 of a pair belongs to ends[0] and index 1 to ends[1]; an end on neither side
        // yields NoGroup.
        if (end.equals(ends[0])) return edgeGroups.get(index).edgeGroups[0];
        else if (end.equals(ends[1])) return edgeGroups.get(index).edgeGroups[1];
        else LOG.error("Invalid contig end to getGroup.");
        return Contig.NoGroup;
    }

    // group ids for the two ends
    public void addGroup(int group1, int group2) {
        EdgeGroupPair p = new EdgeGroupPair();
        p.edgeGroups[0] = group1;
        p.edgeGroups[1] = group2;
        edgeGroups.add(p);
    }

    // replace unset group ids with the "other" group id of the contig at that end
    public void finishGroups() {
        for (EdgeGroupPair p : edgeGroups) {
            // getOtherGroupId returns NoGroup when the contig has no leftover edges, so such ids
            // stay unset.
            if (p.edgeGroups[0] == Contig.NoGroup) p.edgeGroups[0] = ends[0].getContig().getOtherGroupId();
            if (p.edgeGroups[1] == Contig.NoGroup) p.edgeGroups[1] = ends[1].getContig().getOtherGroupId();
        }
    }

    /**
     * Gives text such as "12-5' <--> 40-3',  3 reads".
     */
    public String toString() { return (ends[0].toString() + " <--> " + ends[1].toString() + ",  " + depth + (depth == 1 ? " read" : " reads")); }
}
