package com.melsato.analysis.gui.util;

import javax.swing.table.JTableHeader;

/**
 * Table header type kept by alignment tables that have a mouse read-out.
 */
public class MTrackTableHeader extends JTableHeader
{
    private static final long serialVersionUID = 1L;
}
