/*
 * Lays samples out as a three-level tree: the Project root, one ReferenceNode per reference, one
 * PositionNode per position of that reference, and sample names as plain String leaves. Children
 * are rebuilt on every getChild call by copying and sorting the map's keys. Each call also creates
 * new wrapper nodes, which do not override equals. setData swaps in a new map and fires a new
 * root. updateAllData only fires a structure change, for when the current map was changed in
 * place.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.NumericalStringComparator;
import com.melsato.assembly.model.Project;
import com.melsato.ui.tree.AbstractTreeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

/**
 * Layout samples by reference and reference position.
 */
public class RefPosTreeModel extends AbstractTreeModel {

    private final Comparator<String> nsc = new NumericalStringComparator();

    private Project project;
    /**
     * Reference name to position to sample names. The root is null and every count is zero until
     * setData supplies a project.
     */
    private Map<String, Map<String, Set<String>>> refPosMap = new HashMap<String, Map<String, Set<String>>>();

    /**
     * The map is kept by reference, not copied, which is what lets updateAllData show in-place
     * changes.
     */
    public void setData(Project project, final Map<String, Map<String, Set<String>>> refPosMap) {
        this.project = project;
        this.refPosMap = refPosMap;
        fireNewRoot();
    }

    public void updateAllData() {
        fireStructureChanged();
    }

    @Override
    public Object getChild(final Object parent, final int index) {
        if (parent instanceof Project) {
            Set<String> refSet = refPosMap.keySet();
            List<String> refList = new ArrayList<String>(refSet);
            // References use plain String order, so "chr10" sorts before "chr2". Positions and
            // samples use the numerical comparator instead.
            Collections.sort(refList);
            // index must be below getChildCount(parent), or the list get throws
            // IndexOutOfBoundsException.
            return new ReferenceNode(refList.get(index));
        } else if (parent instanceof ReferenceNode) {
            ReferenceNode rn = (ReferenceNode) parent;
            String refName = rn.getName();
            // This assumes the node's reference is still a key of the map; after setData drops it,
            // posMap is null.
            Map<String, Set<String>> posMap = refPosMap.get(refName);
            Set<String> posSet = posMap.keySet();
            List<String> posList = new ArrayList<String>(posSet);
            Collections.sort(posList, nsc);
            return new PositionNode(refName, posList.get(index));
        } else if (parent instanceof PositionNode) {
            PositionNode pn = (PositionNode) parent;
            String refName = pn.getRefName();
            Map<String, Set<String>> posMap = refPosMap.get(refName);
            Set<String> sampleSet = posMap.get(pn.getPosition());
            List<String> sList = new ArrayList<String>(sampleSet);
            Collections.sort(sList, nsc);
            // Samples are returned as bare Strings, which fall to the last branches of both the
            // renderer and getChildCount.
            return sList.get(index);
        }
        // Any other parent yields a placeholder string rather than an exception.
        return "unknownChild:" + index;
    }

    @Override
    public int getChildCount(final Object parent) {
        if (parent instanceof Project) {
            return refPosMap.keySet().size();
        } else if (parent instanceof ReferenceNode) {
            ReferenceNode rn = (ReferenceNode) parent;
            String refName = rn.getName();
            Map<String, Set<String>> posMap = refPosMap.get(refName);
            return posMap.keySet().size();
        } else if (parent instanceof PositionNode) {
            PositionNode pn = (PositionNode) parent;
            String refName = pn.getRefName();
            String posStr = pn.getPosition();
            Map<String, Set<String>> posMap = refPosMap.get(refName);
            Set<String> sampleSet = posMap.get(posStr);
            return sampleSet.size();
        }
        return 0;
    }

    @Override
    public Object getRoot() {
        return project;
    }

    @Override
    public boolean isLeaf(final Object node) {
        // A sample String reaches the final return 0 and so is a leaf. A null root likewise counts
        // as a leaf.
        return getChildCount(node) <= 0;
    }

    @Override
    public void valueForPathChanged(final TreePath path, final Object newValue) {
        // noop
    }

    /** Wrapper to make reference stand-out. */
    public static class ReferenceNode {
        private final String name;

        public ReferenceNode(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Wrapper to make reference position stand-out. */
    public static class PositionNode {
        private final String refName;
        private final String position;

        public PositionNode(final String refName, final String position) {
            this.refName = refName;
            this.position = position;
        }

        public String getPosition() {
            return position;
        }

        public String getRefName() {
            return refName;
        }

        @Override
        public String toString() {
            // Only the position is shown; the reference name is kept for looking the node up in
            // the map.
            return position;
        }
    }
}
