package com.melsato.assembly.graph;

import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Properties class for Contig objects displayed by the graphic overviews
 */
public class ContigProperty extends Property {

    Vector<Contig> contigs;       // properties (objects in this case)
    Hashtable<Integer,Integer> hash;   // hashing from contig id to index, for faster linkouts

    public ContigProperty() {
        contigs = new Vector<Contig>();
        hash = new Hashtable<Integer,Integer>();
    }

    /**
     * Add a contig with all its information
     * @param c
     */
    public void add(Contig c) {
        // add the contig
        c.setIndex(contigs.size());
        // The contig's index and the hash entry both use the position before appending. A repeated
        // id overwrites the hash entry, so findById returns the latest contig with that id.
        hash.put(new Integer(c.getId()), new Integer(contigs.size()));
        contigs.add(c);

        // notify listeners
        doUpdate();
    }

    /**
     * Clear all information
     */
    public void clear() {
        // Contigs keep their stored index after clear.
        contigs.clear();
        hash.clear();
        doUpdate();
    }

    /**
     * Does the contig exist in the set of contigs?
     * @param c
     * @return
     */
    public boolean exists(Contig c) {
        // Identity scan, linear in the number of contigs; a different object with the same id is
        // not found.
        for (Contig c2 : contigs)
            if (c == c2) return true;
        return false;
    }

    /**
     * The number of contigs
     * @return
     */
    public int size() { return contigs.size(); }

    /**
     * Get the specified contig
     */
    public Contig get(int i) { return contigs.get(i); }

    /**
     * Find a contig by id, or null if none has that id
     * @param id
     * @return the Contig, or null if one is not found with that id
     */
    public Contig findById(int id) {
        Integer intId = new Integer(id);
        return hash.containsKey(intId) ? contigs.get(hash.get(intId).intValue()) : null;
    }

    /**
     * Get the vector index of a specific contig
     * @param c
     * @return the index, or -1 if none
     */
    public int getIndex(Contig c) {
        // Returns the contig's stored index without checking membership; a contig never added
        // gives -1.
        return c.getIndex();
    }
}
