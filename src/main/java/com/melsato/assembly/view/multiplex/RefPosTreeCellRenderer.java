/*
 * Draws the nodes of a RefPosTreeModel tree. The Project root is labelled "References", a
 * reference node shows its position count and a position node shows its sample count, while any
 * other node, such as a sample name, shows its toString. One DefaultTreeCellRenderer is reused for
 * every cell, so each call resets its tooltip, text and colours.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.assembly.model.Project;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class RefPosTreeCellRenderer implements TreeCellRenderer {
    /**
     * Background of a selected cell.
     */
    private static final Color ROCHE_COLOR_14_ROCHE_BLUE = new Color(0, 110, 199);
    /**
     * Fully transparent colour for unselected cells.
     */
    private static final Color COLOR_CLEAR = new Color(0, 0, 0, 0);

    private final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {

        // clear old tooltip text
        renderer.setToolTipText(null);

        if (value instanceof Project) {
            renderer.setText("References");
        } else if (value instanceof RefPosTreeModel.ReferenceNode) {
            // The cast assumes the tree's model is a RefPosTreeModel; any other model throws
            // ClassCastException here.
            RefPosTreeModel refPosTM = (RefPosTreeModel) tree.getModel();
            int positions = refPosTM.getChildCount(value);
            // For example, a reference "chr1" with three positions shows "chr1 - positions:3".
            renderer.setText(value.toString() + " - positions:" + positions);
        } else if (value instanceof RefPosTreeModel.PositionNode) {
            RefPosTreeModel.PositionNode pn = (RefPosTreeModel.PositionNode) value;
            RefPosTreeModel refPosTM = (RefPosTreeModel) tree.getModel();
            int samples = refPosTM.getChildCount(pn);
            renderer.setText(pn.getPosition() + " - samples:" + samples);
        } else {
            renderer.setText(value.toString());
        }

        // The label is opaque only when selected, so an unselected cell shows the tree's own
        // background.
        renderer.setBackground(selected ? ROCHE_COLOR_14_ROCHE_BLUE : COLOR_CLEAR);
        renderer.setOpaque(selected);
        renderer.setForeground(selected ? Color.WHITE : Color.BLACK);

        return renderer;
    }
}
