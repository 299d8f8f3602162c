/*
 * Tests what AbstractTreeModel adds to a subclass's getRoot, getChild and getChildCount:
 * getIndexOfChild and the fire methods that notify listeners. ListTreeModel is a one-level tree, a
 * root string over a changeable list of leaf strings. The test checks child lookup, including -1
 * both for an unknown child and for a leaf parent. It then records which listener method each fire
 * call reaches, and the path, indices and children each event carries.
 */
package com.melsato.ui.tree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class AbstractTreeModelTest
{
    /** A root with the children "a", "b" and "c", which are leaves. */
    private static final class ListTreeModel extends AbstractTreeModel
    {
        /**
         * The list can be changed, so the test can insert a child before firing the matching
         * event, and the model reads the list live.
         */
        final List<String> children = new ArrayList<String>(Arrays.asList("a", "b", "c"));

        public Object getRoot() {
            return "root";
        }

        public Object getChild(Object parent, int index) {
            // The parent is ignored, which holds only because getChildCount gives 0 to every node
            // but the root.
            return children.get(index);
        }

        public int getChildCount(Object parent) {
            return "root".equals(parent) ? children.size() : 0;
        }

        public boolean isLeaf(Object node) {
            return !"root".equals(node);
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
        }
    }

    @Test
    public void findsChildrenAndTellsListenersWhatChanged() {
        ListTreeModel model = new ListTreeModel();
        assertEquals(2, model.getIndexOfChild("root", "c"));
        assertEquals(-1, model.getIndexOfChild("root", "x"));
        // a is a leaf with no children, so b is not found under it even though b is a child of
        // root.
        assertEquals(-1, model.getIndexOfChild("a", "b"));

        // These lists record the order of listener calls and their events; they are final so the
        // anonymous listener can add to them.
        final List<String> calls = new ArrayList<String>();
        final List<TreeModelEvent> events = new ArrayList<TreeModelEvent>();
        model.addTreeModelListener(new TreeModelListener()
        {
            public void treeNodesChanged(TreeModelEvent e) {
                calls.add("changed");
                events.add(e);
            }

            public void treeNodesInserted(TreeModelEvent e) {
                calls.add("inserted");
                events.add(e);
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                calls.add("removed");
                events.add(e);
            }

            public void treeStructureChanged(TreeModelEvent e) {
                calls.add("structure");
                events.add(e);
            }
        });
        TreePath rootPath = new TreePath("root");
        // The list is changed first, so the model already holds n at index 1 when listeners are
        // told.
        model.children.add(1, "n");
        model.fireChildAdded(rootPath, 1, "n");
        // Fired without changing the list; only the contents of the event are checked.
        model.fireChildRemoved(rootPath, 0, "a");
        model.fireNewRoot();
        assertEquals(Arrays.asList("inserted", "removed", "structure"), calls);
        // The insert event carries exactly the index and child passed to fireChildAdded.
        assertArrayEquals(new int[] {1}, events.get(0).getChildIndices());
        assertArrayEquals(new Object[] {"n"}, events.get(0).getChildren());
        assertEquals(rootPath, events.get(1).getTreePath());
        assertEquals(rootPath, events.get(2).getTreePath());
    }
}
