/*
 * Swing table model whose cells show random bases from a fixed char grid. setColStartIndex stores
 * a start offset, refills the grid through getData and fires a data-changed event, and getValueAt
 * then reads the grid while column 0 reports the offset. getData runs behind a busy flag and a
 * minimum interval, so a refresh may be skipped.
 */
package com.melsato.assembly.view;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table model filled with random bases; column 0 shows the column index.
 */
public class BigTableModel
extends AbstractTableModel {
    private final Log log = LogFactory.getLog(getClass());
    
    /**
     * Bases used by getData and getColumnName; floor(random * 4) always gives an index 0..3
     * because Math.random is below 1.
     */
    char [] cmap = {'A','C','G','T'};
   
    int tableRows = 1000;
    int tableCols = 1000;
    /**
     * Only stored and returned by the total-columns accessors; it does not bound the grid.
     */
    int maxCols = 1000000;
    char[][] data;
    int colStartIndex  = 0;

    
    /**
     * Start time of the last refresh that ran; a call starting less than lagMs after it is
     * dropped.
     */
    long lastGetDataTime = 0;
    /**
     * Set while a refresh runs, so a reentrant call returns at once.
     */
    boolean gettingData = false;
    long lagMs = 500;
    
    public BigTableModel () {
        // The default grid is 1000 x 1000 chars.
        data = new char[tableRows][tableCols];
    }
    
    public BigTableModel (int rows, int cols) {
    	tableRows = rows;
        tableCols = cols;
        data = new char[tableRows][tableCols];
    }
    
    public int getTotalReferenceAlignmentColumns() {
        return maxCols;
    }
    public void setTotalReferenceAlignmentColumns(int dmax) {
        maxCols = dmax;
    }
    
    void getData  () {
        log.debug("------------ BTM getData");
        
        if(gettingData) {
            log.debug("drop getData - already");
            return;
        }
        
        long ct = System.currentTimeMillis();
        if((ct-lastGetDataTime) < lagMs) {
            log.debug("drop getData - time");
            return;
        }
               
        lastGetDataTime = ct;
        gettingData = true;
        
        // Column 0 is skipped because getValueAt never reads it; e.g. random 0.62 gives 2.48,
        // floored to 2, which is G.
        for (int r=0;r < tableRows; r++) {
            for (int c=0;c < tableCols; c++) {
                if (c != 0) {
                    double rv = Math.random();
                    rv *= 4;
                    int i = (int)Math.floor(rv);
                    data[r][c] = cmap[i];
                }
            }
        }
        
        long end = System.currentTimeMillis();
        long elapsed = end-ct;
        log.debug("used time:"+elapsed);
        // keep at least lagMs between refreshes
        long sleepMs = lagMs-elapsed;
        // If the fill took 120 ms the thread sleeps 380 ms, so each refresh that runs holds its
        // caller for at least lagMs.
        if(sleepMs > 0) {
            try {
                Thread.sleep(sleepMs);
            } catch (Exception ex){}
        }
        

        gettingData = false;
        
        log.debug("---------- BTM end getData");
    }
    public boolean setColStartIndex (int s) {
        log.debug("BTM set col start:"+s);
        colStartIndex = s;
        // The grid is refilled before the event so listeners read new values; a dropped refresh
        // still fires, showing the old grid.
        getData();
        this.fireTableDataChanged();
        return true;
    }
    public int getColStartIndex() {
        return colStartIndex;
    }

    @Override
    public int getRowCount () {
        return tableRows;
    }

    @Override
    public int getColumnCount () {
        return tableCols;
    }

    @Override
    public Object getValueAt (int row, int col) {
        // Only column 0 uses the offset, showing colStartIndex itself; other columns read the grid
        // at the unshifted col.
        int dataCol = col + colStartIndex;
        if (col == 0) {
            return String.valueOf(dataCol);
        }
        char c = data[row][col];  
        return String.valueOf(c);
    }
    
    @Override
    public String getColumnName(int col) {
        if (col == 0) {
            return "colIndex";
        }
        // A new random base is drawn on every call, so a header can change each time it is asked
        // for.
        double rv = Math.random();
        rv *= 4;
        int i = (int)Math.floor(rv);
        char c = cmap[i];
        return String.valueOf(c);
    }
}
