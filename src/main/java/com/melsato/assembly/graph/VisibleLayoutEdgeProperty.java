/*
 * Keeps the list of visible layout edges and uses it to decide the orientation of visible contigs.
 * The list is rebuilt from the LayoutEdgeProperty whenever either that property or the
 * VisibleLayoutContigProperty reports a new change count. Each update runs revalidate, which
 * scores every visible contig by whether its linked edge ends point toward or away from the
 * neighbouring contig. It flips any contig whose opposite orientation scores clearly better.
 * Scores are indexed by each contig's visible index, so they depend on the contig property having
 * rebuilt first.
 */
package com.melsato.assembly.graph;

import java.util.Iterator;
import java.util.Vector;

public class VisibleLayoutEdgeProperty extends Property implements PropertyListener {

    Vector<LayoutEdge> edges;
    VisibleLayoutContigProperty vlcp;
    LayoutEdgeProperty lep;
    /**
     * Change counts last seen on the two sources; a mismatch triggers a rebuild of the edge list.
     */
    int lepChangeCnt;
    int vlcpChangeCnt;
    private int[] fwdScore;
    private int[] flipScore;
    private int scoreSize;

    public VisibleLayoutEdgeProperty(LayoutEdgeProperty p, VisibleLayoutContigProperty l) {
        vlcp = l;
        vlcp.addListener(this);
        lep = p;
        lep.addListener(this);
        edges = new Vector<LayoutEdge>();
        fwdScore = null;
        flipScore = null;
        scoreSize = 0;
        lepChangeCnt = 0;
        vlcpChangeCnt = 0;
    }

    protected void doUpdate() {
        revalidate();
        super.doUpdate();
    }

    /**
     * Both sources lead to the same rebuild, filtering the full edge list by each edge's own
     * visibility, but each branch advances only its own count.
     */
    public void propertyChanged(Property p) {
        if (p instanceof LayoutEdgeProperty) {
            if (lepChangeCnt != lep.getChangeCnt()) {
                edges.clear();
                for (int i = 0; i < lep.size(); i++) {
                    LayoutEdge e = lep.get(i);
                    if (e.isVisible() == true) {
                        edges.add(e);
                    }
                }
                lepChangeCnt = lep.getChangeCnt();
            }
            doUpdate();
        } else if (p instanceof VisibleLayoutContigProperty) {
            if (vlcpChangeCnt != vlcp.getChangeCnt()) {
                edges.clear();
                for (int i = 0; i < lep.size(); i++) {
                    LayoutEdge e = lep.get(i);
                    if (e.isVisible() == true) {
                        edges.add(e);
                    }
                }
                vlcpChangeCnt = vlcp.getChangeCnt();
            }
            doUpdate();
        }
    }

    public int size() {
        return edges.size();
    }

    public LayoutEdge get(int i) {
        return edges.get(i);
    }

    public Vector<LayoutEdge> findByIndex(int index) {
        Vector<LayoutEdge> results = new Vector<LayoutEdge>();
        Iterator i = edges.iterator();
        while (i.hasNext()) {
            LayoutEdge e = (LayoutEdge) i.next();
            if (e.getEdge().getIndex() == index) {
                results.add(e);
            }
        }
        return results;
    }

    public Edge getEdge(int i) {
        return edges.get(i).getEdge();
    }

    /**
     * The score arrays are reallocated only when the visible contig count changes, and they are
     * zeroed on every pass.
     */
    public void revalidate() {
        if (vlcp.size() != scoreSize) {
            scoreSize = vlcp.size();
            fwdScore = new int[scoreSize];
            flipScore = new int[scoreSize];
        }
        for (int i = 0; i < vlcp.size(); i++) {
            fwdScore[i] = 0;
            flipScore[i] = 0;
        }

        Iterator it = edges.iterator();
        while (it.hasNext()) {
            LayoutEdge e = (LayoutEdge) it.next();
            LayoutContig c1 = e.getContig(0);
            LayoutContig c2 = e.getContig(1);
            int end1 = e.getEdge().getEnd(0).getEnd();
            int end2 = e.getEdge().getEnd(1).getEnd();
            int idx1 = c1.getVisibleIndex();
            int idx2 = c2.getVisibleIndex();
            // Mostly horizontal edges (dx at least dy) weigh 2 and steep ones weigh 1, so layout
            // direction matters more when it is clear.
            int score = 1;
            if (Math.abs(c2.getX() - c1.getX()) >= Math.abs(c2.getY() - c1.getY())) {
                score = 2;
            }
            // End 0 agrees with the forward orientation when its contig lies at or right of the
            // partner, and end 1 agrees when it lies at or left of it. Agreement adds to the
            // forward score and subtracts from the flip score.
            if (((end1 == 0) && (c1.getX() >= c2.getX()))
                    || ((end1 == 1) && (c1.getX() <= c2.getX()))) {
                fwdScore[idx1] += score;
                flipScore[idx1] -= score;
            } else {
                fwdScore[idx1] -= score;
                flipScore[idx1] += score;
            }
            if (((end2 == 0) && (c2.getX() >= c1.getX()))
                    || ((end2 == 1) && (c2.getX() <= c1.getX()))) {
                fwdScore[idx2] += score;
                flipScore[idx2] -= score;
            } else {
                fwdScore[idx2] -= score;
                flipScore[idx2] += score;
            }
        }
        for (int i = 0; i < vlcp.size(); i++) {
            LayoutContig c = vlcp.get(i);
            if (c.isVisible() == true) {
                // The margin of 2 prevents toggling on near ties. For example, an unflipped contig
                // with forward 1 and flip 4 is flipped because 4 > 1+2.
                if (((c.isFlipped() == false) && (flipScore[i] > fwdScore[i] + 2))
                        || ((c.isFlipped() == true) && (fwdScore[i] > flipScore[i] + 2))) {
                    c.flipFlipped(false);
                }
            }
        }
    }
}
