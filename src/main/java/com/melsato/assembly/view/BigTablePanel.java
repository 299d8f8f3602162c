/*
 * Swing panel that pages a wide alignment through a narrow table: the JTable shows only the
 * model's current window of columns, and a separate horizontal JScrollBar chooses where that
 * window starts. When the scrollbar is released its value goes to the model's
 * setVisibleStartColumn; if the model returns false, newMainSection loads a new 1000-column
 * section from the contig's ACE file and hands it to the model. Column widths are reapplied after
 * each change because model updates rebuild the table's columns. main shows the call order: create
 * the panel, set the scroll maximum, set the model, attach the listener, then set the scroll
 * position.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.service.AlignMeta;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.results.AceParser;
import com.melsato.assembly.view.results.IAlignSectionTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BigTablePanel
extends JPanel {
    private static final Log LOG = LogFactory.getLog(BigTablePanel.class);
    
    JTable table;
    JScrollBar scroller = new JScrollBar();
    IAlignSectionTableModel tableModel;
    /**
     * When false, the scroll pane's own horizontal bar is hidden and only scroller moves the
     * window.
     */
    boolean doubleScrollBar = false;
    /**
     * When true, setData sets the block increment to half the model's column count.
     */
    boolean useTableColumnCount = true;
    int unitIncrement = 1;
    int blockIncrement = 500;
    /**
     * Scroll maximum until setMaxCols replaces it with the alignment length.
     */
    int maxValue = 1000000000;
    
    boolean getDataWhileAdj = false;
    
    /**
     * Pixel widths: wide for the index column, narrow for one-base columns.
     */
    int colZeroWidth = 100;
    int otherColWidth = 8;
    
    
    public BigTablePanel(IAlignSectionTableModel tm) {
        // Builds the table and scrollbar first, since setData uses both.
        this(); // init panel
        this.setData(tm);
    }

    public BigTablePanel(){
        this.setLayout(new BorderLayout());
        
        // This initial model is replaced when setData is called.
        table = new AlignmentTableNoColHeader(new AlignTableModel2(), null, null);

        // With no header, the reference letters from the model's column names are not displayed
        // above the columns.
        table.setTableHeader(null);
        
        JScrollPane jsp  = new JScrollPane(table);
        
        // With auto-resize off, columns keep their preferred widths instead of being squeezed into
        // the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        table.setDefaultRenderer(Object.class, new SeqHeaderRenderer());

        if(!doubleScrollBar) {
            
            //-- horizontal scrolling is done by the separate scroller below
            jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            
        }
        this.add(jsp, BorderLayout.CENTER);
        
        scroller.setOrientation(JScrollBar.HORIZONTAL);
        scroller.setUnitIncrement(unitIncrement);
        scroller.setBlockIncrement(blockIncrement);
        this.add(scroller, BorderLayout.SOUTH);
    }
    
    /**
     * Requires a model from setData first, because the listener reads tableModel on every event.
     */
    void addListener () {
        scroller.addAdjustmentListener(
            new AdjustmentListener() {
                @Override
                public void adjustmentValueChanged (AdjustmentEvent ae) {
                    int val = ae.getValue();
                    int beg = tableModel.getVisibleStartColumn();
                    int bdiff = val - beg;
                    // Events during a drag are ignored, so the model moves once, when the thumb is
                    // released or the bar is clicked.
                    if(!ae.getValueIsAdjusting()) {
                        LOG.debug("BTP --> new val:"+val+" diff:"+bdiff);
                        // btp must check if needs to reget from db or can sub
                        boolean ok  = tableModel.setVisibleStartColumn(val);
                        if(!ok) {
                            //-- new main
                            newMainSection(val);
                        } 
                        // Widths are reapplied because the model's structure-changed event
                        // recreates the columns at default widths.
                        adjustColumnWidths();
                    }
                }
            }
        );
    }


    /**
     * Loads columns startColumn..startColumn+1000 of the model's named contig, e.g. 5000..6000,
     * and passes the section to the model's setData.
     */
    public void newMainSection(int startColumn) {
    	int rs = 0;
    	int re = 1;
   		String contigName = tableModel.getName();
   		int dataSize = 1000;
   		int stop = startColumn+dataSize;
    	AlignSection as = getAlignSection(contigName, startColumn, stop, rs, re);
        this.tableModel.setData(as, startColumn);
		
	}



	public void setData (IAlignSectionTableModel tm) {
        tableModel = tm;
        // setModel recreates the columns, so widths are set right after.
        table.setModel(tm);
        adjustColumnWidths();
        int cc = tm.getColumnCount();
        LOG.error("setData cc tm:"+cc);
        if(useTableColumnCount) {
            // Paging jumps half a window, e.g. 50 columns for a 100-column model, so consecutive
            // pages overlap by half.
            blockIncrement = cc/2;
            scroller.setBlockIncrement(blockIncrement);
        }
    }


    public void setMaxCols (int max) {
        maxValue = max;
        // The scroll value is used directly as the model's start column, so this bounds how far
        // the window can move.
        scroller.setMaximum(maxValue); 
    }
    
    void adjustColumnWidths() {
        // adjust table col widths
        TableColumnModel tcm = table.getColumnModel();
        for(int c=0;c < tcm.getColumnCount(); c++) {
            if(c==0) {
                tcm.getColumn(0).setPreferredWidth(colZeroWidth);
            } else {
                tcm.getColumn(c).setPreferredWidth(otherColWidth);
            }
            
        }
    }
    
    /**
     * Changing the value fires the adjustment listener, if attached, which moves the model window;
     * setting the current value again fires nothing.
     */
    void setJSB (int csi) {
        scroller.setValue(csi);
    }


    
    
    /**
     * Parses the stop - start columns from start in the contig's ACE file under a fixed directory,
     * stamps start and stop on the result, or logs any exception and returns null.
     */
    public static AlignSection getAlignSection(String contigName,
									    		int start,
									    		int stop,
									    		int rs, int re
    		) {
		LOG.debug("SAAAS getAS cn:"+contigName);
		String contigFilePath = "/data/ace/"+contigName+".ace"; 
		File contigFile = new File(contigFilePath);
		
		AlignSection alignSection = null;
		try {
			alignSection = AceParser.processFileAceGetAlignSection(contigFile, contigName, start, stop);
		} catch (Exception ex) {
			LOG.error(ex.getMessage(),ex);
			return null;
		}
		alignSection.setStartColumn(start);
		alignSection.setStopColumn(stop);
        
		LOG.debug(" getAS as reads:"+alignSection.getNumReads());
		
		return alignSection;
	}


    

    public static void main (String[] args) {
        JFrame f = new JFrame();
        BigTablePanel app  = new BigTablePanel();
        
        int rows = 100;
        int cols = 100;
        AlignTableModel2 tm = new AlignTableModel2(rows,cols);
        
        
        String contigName = "M_genitalium";
        
        String contigFilePath = "/data/ace/"+contigName+".ace"; 
        File contigFile = new File(contigFilePath);
        
        AlignMeta alignMeta = null;
        try {
           	alignMeta = AceParser.processFileAceGetAlignMeta(contigFile, contigName);
        } catch (Exception ex) {
        	LOG.error(ex.getMessage(),ex);
            return;
        }
        
        LOG.error(alignMeta);
        // numBases sets the scroll range while the first section is capped at 1000 columns, e.g.
        // 580000 bases give a 0..1000 window and a bar spanning 0..580000.
        int numBases  = alignMeta.getNumBases();
        
        int numSectionBases = numBases;
		int maxB  = 1000;
		if(numSectionBases > maxB) {  
			numSectionBases = maxB;
		}
		int start = 0;
		int stop = start+numSectionBases;
		
		LOG.error("AS start:"+start+" stop:"+stop);
		
		app.setMaxCols(numBases);
       
		
		
		LOG.debug(" getAS cn:"+contigName+" "+start+":"+stop);
		int rs = 0;
		int re  = 1;
		AlignSection as = BigTablePanel.getAlignSection(contigName, start, stop, rs, re);
		
        tm.setData(as, start);
        app.setData(tm);
        // The listener is attached only after the model is set, because it reads tableModel on
        // every event.
        app.addListener();
        app.setJSB(start);
        
        f.getContentPane().add(app);
        f.setLocation(10, 150);
        f.setSize(1200, 600);
        f.setVisible(true);

    }
    
    
    /**
     * Colours cell text by base and highlights a reference and read pair that differ; the same
     * renderer instance draws every cell, so each path sets its own opacity and colours.
     */
    static class SeqHeaderRenderer extends DefaultTableCellRenderer {
        public SeqHeaderRenderer() {
            super();
            setBorder(BorderFactory.createEmptyBorder());
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public void setValue(Object value) {
            if (value instanceof String[]) {
                this.setStringArrayValue((String[])value);
            } else {
                this.setObjectValue(value);
            }
        }

        public void setObjectValue(Object value) {
            this.setOpaque(false);
            // Text longer than one character, such as an index of 120 or a read name, stays black;
            // a one-digit index like 5 is a single character that is not A, C, G or T, so it is
            // orange.
            if (value.toString().length() > 1) {
                setForeground(Color.black);
            }
            else {
                if(value.toString().startsWith("A")) {
                    setForeground(Color.green);
                }
                else if(value.toString().startsWith("T")) {
                    setForeground(Color.red);
                }
                else if(value.toString().startsWith("G")) {
                    setForeground(Color.black);
                }
                else if(value.toString().startsWith("C")) {
                    setForeground(Color.blue);
                }
                else {
                    setForeground(Color.orange);
                }
            }
            setText(value.toString());
        }

        public void setStringArrayValue(String[] value) {
            // Only the first character of each string is compared, so both must be non-empty;
            // value[1] is the text shown.
            char ref = value[0].charAt(0);
            char seq = value[1].charAt(0);
            boolean same = true;
            if(ref!=seq) {same = false;}
            if(same) {
                this.setOpaque(false);
                setForeground(Color.black);
            }  else {
                // Opaque is needed for the yellow background to paint; the matching branch turns
                // it off again because the component is reused for the next cell.
                this.setOpaque(true);
                setBackground(Color.yellow.brighter());
                setForeground(Color.red);
            }
            setText(value[1]);
        }
    }
 
}
