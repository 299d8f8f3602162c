/*
 * Collects sequence differences, each tied to a contig name and id, a start and end position, the
 * difference text, a frequency and a depth. Listeners are notified after every add and clear, so a
 * view such as DiffTableModel can rebuild. Callers read each field of a diff through its list
 * index.
 */
package com.melsato.assembly.graph;

import java.util.Vector;

public class DiffProperty extends Property {

    // diff struct
    private class DiffStruct {
        String contig;
        String diff;
        int contigId, startPos, endPos, freq, depth;
    }

    Vector<DiffStruct> diffs;

    public DiffProperty() {
        diffs = new Vector<DiffStruct>();
    }

    /**
     * Add a diff
     */
    public void add(String c, int id, int start, int end, String diff, int f, int d) {
        DiffStruct s = new DiffStruct();
        s.contig = c;
        s.contigId = id;
        s.startPos = start;
        s.endPos = end;
        s.diff = diff;
        s.freq = f;
        s.depth = d;
        diffs.add(s);

        // notify listeners
        doUpdate();
    }

    /**
     * Clear all information
     */
    public void clear() {
        diffs.clear();
        doUpdate();
    }

    // number of diffs
    public int size() { return diffs.size(); }

    /**
     * Get the specified diff
     */
    public String getContig(int i) { return diffs.get(i).contig; }
    public int getId(int i) { return diffs.get(i).contigId; }
    /**
     * Returns the midpoint, rounded down by integer division: start 100 and end 103 give 101.
     */
    public int getPosition(int i) { return (diffs.get(i).startPos + diffs.get(i).endPos) / 2; }
    public String getDiff(int i) { return diffs.get(i).diff; }
    public int getFrequency(int i) { return diffs.get(i).freq; }
    public int getDepth(int i) { return diffs.get(i).depth; }
}
