package com.melsato.ui.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Base of tree models: keeps the listeners, finds a child's index through
 * {@link #getChild(Object, int)}, and gives subclasses notifiers for the changes they make.
 */
public abstract class AbstractTreeModel implements TreeModel
{
    private final EventListenerList listeners = new EventListenerList();

    /**
     * @return the position of child under parent, or -1 if it is not one of its children
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == null || child == null) {
            return -1;
        }
        int count = getChildCount(parent);
        for (int i = 0; i < count; i++) {
            if (child.equals(getChild(parent, i))) {
                return i;
            }
        }
        return -1;
    }

    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(TreeModelListener.class, listener);
    }

    /**
     * Tells the listeners that the root has been replaced.
     */
    protected void fireNewRoot() {
        fireStructureChanged(rootPath());
    }

    /**
     * Tells the listeners that the whole tree below the root may have changed.
     */
    protected void fireStructureChanged() {
        fireStructureChanged(rootPath());
    }

    /**
     * Tells the listeners that the children of the node at parentPath, and all below them, may have
     * changed.
     */
    protected void fireAllChildrenChanged(TreePath parentPath) {
        fireStructureChanged(parentPath);
    }

    /**
     * Tells the listeners that child was inserted at index under the node at parentPath.
     */
    protected void fireChildAdded(TreePath parentPath, int index, Object child) {
        TreeModelEvent event = new TreeModelEvent(this, parentPath, new int[] {index}, new Object[] {child});
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            listener.treeNodesInserted(event);
        }
    }

    /**
     * Tells the listeners that child, at index under the node at parentPath, has changed.
     */
    protected void fireChildChanged(TreePath parentPath, int index, Object child) {
        TreeModelEvent event = new TreeModelEvent(this, parentPath, new int[] {index}, new Object[] {child});
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            listener.treeNodesChanged(event);
        }
    }

    /**
     * Tells the listeners that child was removed from index under the node at parentPath.
     */
    protected void fireChildRemoved(TreePath parentPath, int index, Object child) {
        TreeModelEvent event = new TreeModelEvent(this, parentPath, new int[] {index}, new Object[] {child});
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            listener.treeNodesRemoved(event);
        }
    }

    private TreePath rootPath() {
        Object root = getRoot();
        return root == null ? null : new TreePath(root);
    }

    private void fireStructureChanged(TreePath path) {
        TreeModelEvent event = new TreeModelEvent(this, path);
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            listener.treeStructureChanged(event);
        }
    }
}
