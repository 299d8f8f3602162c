/*
 * Draws each MID group name with a group icon: the selected row gets a blue background and white
 * text, and other rows get plain black text.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MidsGroupListCellRenderer implements ListCellRenderer {

  private static final Resources RESOURCES = ResourceFactory.get(MidsGroupListCellRenderer.class);
  private static final Color ROCHE_COLOR_14_ROCHE_BLUE = new Color(0,110,199);
  private static final Color COLOR_CLEAR = new Color(0,0,0,0);
  private static final Icon MIDS_GROUP_ICON = RESOURCES.getIcon("midgroup");

  /**
   * One renderer component is reused for every cell, so each call resets every property it sets;
   * otherwise values from the previous cell would carry over.
   */
  private final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    renderer.setToolTipText(null);
    // The renderer is non-opaque when unselected, so the clear background is not painted and the
    // list shows through.
    renderer.setOpaque(isSelected);
    renderer.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    renderer.setText(value.toString());
    renderer.setIcon(MIDS_GROUP_ICON);
    renderer.setBackground(isSelected ? ROCHE_COLOR_14_ROCHE_BLUE : COLOR_CLEAR);
    renderer.setForeground(isSelected ? Color.WHITE : Color.BLACK);
    return renderer;
  }

}
