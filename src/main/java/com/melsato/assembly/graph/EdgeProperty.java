package com.melsato.assembly.graph;

import java.util.Vector;

/**
 * Properties class for Edge objects displayed by the graphic overviews, the edge counterpart of
 * ContigProperty.
 */
public class EdgeProperty extends Property {

    Vector<Edge> edges;       // properties (objects in this case)

    public EdgeProperty() {
        edges = new Vector<Edge>();
    }

    /**
     * Add an edge; its index becomes its position in this property.
     * @param e
     */
    public void add(Edge e) {
        e.setIndex(edges.size());
        edges.add(e);

        // notify listeners
        doUpdate();
    }

    /**
     * Clear all information
     */
    public void clear() {
        edges.clear();
        doUpdate();
    }

    /**
     * The number of edges
     * @return
     */
    public int size() { return edges.size(); }

    /**
     * Get the specified edge
     */
    public Edge get(int i) { return edges.get(i); }
}
