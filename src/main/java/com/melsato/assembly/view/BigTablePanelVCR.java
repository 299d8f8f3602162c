/*
 * A Swing panel shows an alignment table and steps its visible window sideways while one of three
 * toggle buttons ("<<", "STOP", ">>") is held down. The button listener only records the chosen
 * direction in vcrState. A background thread started by the constructor calls updateTable on the
 * event thread every sleepMS. updateTable reads that direction and asks the model to move its
 * visible start column, falling back to STOP when the move is refused or would go below zero.
 * setData supplies the model the loop acts on. Static helpers load an AlignSection from an .ace
 * file through AceParser, group reads by start column, and slide a subsection forward with
 * getNext, while main wires these into a test frame.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.service.AlignMeta;
import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.IAlignSection;
import com.melsato.assembly.service.results.AceParser;
import com.melsato.assembly.view.results.IAlignSectionTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  VCR controls that scroll the alignment table of the results view
 **/

@Deprecated
public class BigTablePanelVCR extends JPanel implements Runnable {

	private static final Log LOG = LogFactory.getLog(BigTablePanelVCR.class);

	/**
	 * The loop in run keeps ticking while this is true.
	 */
	boolean run = false;
	/**
	 * Pause between ticks; with colShift 1 the view moves about ten columns a second, less the
	 * time each update takes.
	 */
	long sleepMS = 100;

	int colShift = 1;
	public static final String FORWARD = "forward";
	public static final String REVERSE = "reverse";
	public static final String STOP = "stop";
	
	/**
	 * Starts at STOP so nothing moves until a button is selected; it is written by the button
	 * listener and read by updateTable, both on the event thread.
	 */
	String vcrState = STOP;
	
	JToggleButton left;
	JToggleButton right;
	JToggleButton stop;

    JTable table = new JTable();
	IAlignSectionTableModel tableModel;

	/**
	 * Preferred pixel widths, reapplied by adjustColumnWidths whenever a new model is set.
	 */
	int colZeroWidth = 80;
	int otherColWidth = 6;
	
	public BigTablePanelVCR() {
		setLayout(new BorderLayout());

		JScrollPane jsp = new JScrollPane(table);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setTableHeader(null);
		// Every cell value is rendered through AlignmentRenderer, which colours single bases.
		table.setDefaultRenderer(Object.class, new AlignmentRenderer());

		add(jsp, BorderLayout.CENTER);
		JPanel controls = createVCR();
		add(controls, BorderLayout.SOUTH);
		
		// The thread starts only after the table and buttons exist, since its first tick reads
		// vcrState and the table model.
		Thread t = new Thread(this);
		run = true;
		t.start();

	}
	
	JPanel createVCR() {

		
		JPanel jp = new JPanel();
		int rows = 1;
		int cols = 3;
		jp.setLayout(new GridLayout(rows, cols));
		
		left = new JToggleButton("<<");
		left.setActionCommand(REVERSE);
		right = new JToggleButton(">>");	
		right.setActionCommand(FORWARD);
		
		stop = new JToggleButton("STOP");		
		stop.setActionCommand(STOP);
		
		jp.add(left);
		jp.add(stop);
		jp.add(right);
		
		// The group keeps one button selected at a time, so selecting one fires a deselect event
		// for the previous one as well as a select event for itself.
		ButtonGroup controls = new ButtonGroup();
		controls.add(left);
		controls.add(right);
		controls.add(stop);

		ItemListener controlListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				LOG.debug("----- item:"+e.getItem());

				JToggleButton tb = (JToggleButton)e.getItem();
				
				// Deselect events are ignored, so only the newly selected button's action command
				// becomes the state.
				if(tb.isSelected()) {
					String ac = tb.getActionCommand();
					LOG.debug(" new vcrState:"+ac);
					vcrState = ac;
				}
							
			}
		};
		
		left.addItemListener(controlListener);
		right.addItemListener(controlListener);
		stop.addItemListener(controlListener);
		
		
		return jp;
	}
	
	/**
	 * Any exception, including InterruptedException, is swallowed and the loop keeps going. Before
	 * setData, a press of << or >> makes updateTable throw on the null model each tick. The table
	 * model is moved on the event thread, where the table is painted.
	 */
	public void run() {
		run = true;
		while (run) {
			try { 
				// invokeAndWait blocks this thread until the update finishes, so ticks cannot pile
				// up on the event queue.
				SwingUtilities.invokeAndWait(this::updateTable);
				Thread.sleep(sleepMS);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Moves the model's visible start by colShift in the current direction. For example, forward
	 * from 40 asks for 41 and stops if the model returns false. Reverse from 0 computes -1, which
	 * is below zero, so it stops without calling the model.
	 */
	void updateTable() {
		if(!vcrState.equals(STOP)) {
			if (vcrState.equals(FORWARD)) {
				int beg = tableModel.getVisibleStartColumn();
				int val = beg + colShift;
				boolean ok = tableModel.setVisibleStartColumn(val);
				if(!ok) {
					vcrState = STOP;
				}
			} else if (vcrState.equals(REVERSE)) {
				int beg = tableModel.getVisibleStartColumn();
				int val = beg - colShift;
				if(val >= 0) {
					boolean ok = tableModel.setVisibleStartColumn(val);
					if(!ok) {
						vcrState = STOP;
					}
				} else {
					vcrState = STOP;
				}
			}
		}
	}
	
	/**
	 * table.setModel rebuilds the column model, so widths are set again afterwards.
	 */
	public void setData(IAlignSectionTableModel tm) {
		tableModel = tm;
		table.setModel(tm);
		adjustColumnWidths();
	}

    void adjustColumnWidths() {
		TableColumnModel tcm = table.getColumnModel();
		for (int c=0; c<tcm.getColumnCount(); c++) {
			if (c==0)
				tcm.getColumn(0).setPreferredWidth(colZeroWidth);
			else
				tcm.getColumn(c).setPreferredWidth(otherColWidth);
		}
	}
    
    /**
     * Builds the file path from the contig name, parses the start..stop slice, and returns null if
     * parsing throws. On success it writes start and stop back onto the section as its column
     * range.
     */
    public static AlignSection getAlignSection(String contigName, int start, int stop, int rs, int re) {
		/*
		 * create the AlignSection slice for this contigName via an AceParser
		 *
		 */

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
    
    /**
     * Caps the range at 100 columns, e.g. start 500 and stop 900 become 500..599. It then cuts a
     * one-column subsection at each column and keeps, keyed by column, those that hold at least
     * one read.
     */
    static void testSS(IAlignSection as) {
    	int start = as.getStartColumn();
    	int stop = as.getStopColumn();
    	LOG.debug(" test start:"+start+" stop:"+stop);
    	if(stop - start > 100) {
        	stop = start + 100;
    	}
    	Map<Integer,IAlignSection> map = new HashMap<Integer,IAlignSection>();
    	for(int i=start; i<stop; i++) {
    		IAlignSection sstest = AlignSection.createSubSection(as, i, i);
    		LOG.debug(" rows at "+i+":"+sstest.getNumReads());
    		if(sstest.getNumReads() > 0) {
    			map.put(i, sstest);
    		}  		
    	}
    }

    /**
     * Groups every read by its global start column, tracking the lowest and highest start. It then
     * cuts a 100-column subsection from the midpoint and steps it forward 100 times with getNext.
     * For start 0 and stop 1000 the slice runs from 500 to 600.
     */
    static void testMain(IAlignSection mainas) {
    	int start = mainas.getStartColumn();
    	int stop = mainas.getStopColumn();
    	LOG.debug(" test main AS start:"+start+" stop:"+stop);
    	
       	Map<Integer,List> mapStart = new HashMap<Integer,List>();

       	int nr = mainas.getNumReads();
       	// With zero reads the logged min stays Integer.MAX_VALUE and max stays 0.
       	int min = Integer.MAX_VALUE;
       	int max = 0;
    	for(int i=0; i<nr; i++) {
    		AlignRow al = mainas.getRead(i);
    		int s1 = al.getGlobalStartColumn();
    		if(s1 < min) { min = s1; }
    		if(s1 > max) { max = s1; }
    		List<AlignRow> x = mapStart.get(s1);
    		if(x == null) {
    			List<AlignRow> l = new ArrayList<AlignRow>();
    			l.add(al);
    			mapStart.put(s1,l);
    		} else {
    			LOG.debug("already have row that starts at:"+s1);
    			x.add(al);
    		}
    	}
    	LOG.debug(" AS num:"+nr+" min:"+min+" max:"+max);
    	

    	
    	// slice up main as
    	int ss1 = start + (stop - start)/2;
    	int ss2 = ss1 + (100);
    	LOG.debug(" ss AS start:"+ss1+" stop:"+ss2);
    	IAlignSection as = AlignSection.createSubSection(mainas, ss1, ss2);
    	
    	for(int i=ss1; i<ss1+100; i++) {
    		
    	    getNext(mapStart, (AlignSection)as);
    	    
    	}
    }
    
    /**
     * Performs one step of a sliding window. Rows ending at or before the current start are
     * removed before the start moves, then rows whose global start equals the new start are added
     * from the map. For example, at start 500 this drops rows ending at or before 500, adds rows
     * beginning at 501 and sets the start to 501.
     */
    public static void getNext(Map<Integer, List> mapStart, AlignSection as) {
    	/*
    	 * remove rows that end before or at start
    	 * bump start - move it forward
    	 * add new rows
    	 */
    	
    	int start = as.getStartColumn();

		as.removeRowsEndingBeforeOrAt(start);
		
		int newStart = start + 1;
		
		List<AlignRow> x = mapStart.get(newStart);
		if(x != null) {
			LOG.debug("found:"+x.size()+" at:"+newStart);
			for(AlignRow a: x) {
				as.addRead(a, true);
			}
		}
		as.setStartColumn(newStart);
		 		
    	
    }
    
    /**
     * Same start-column grouping as testMain, but over the reads of the 100-column midpoint
     * subsection only, with no stepping afterwards.
     */
    static void testSSmm(IAlignSection mainas) {
    	int start = mainas.getStartColumn();
    	int stop = mainas.getStopColumn();
    	LOG.debug(" test main AS start:"+start+" stop:"+stop);
	
    	// slice up main as
    	int ss1 = start + (stop - start)/2;
    	int ss2 = ss1 + (100);
    	LOG.debug(" ss AS start:"+ss1+" stop:"+ss2);
    	IAlignSection as = AlignSection.createSubSection(mainas, ss1, ss2);
    	
       	Map<Integer,List> mapStart = new HashMap<Integer,List>();

       	int nr = as.getNumReads();
       	int min = Integer.MAX_VALUE;
       	int max = 0;
    	for(int i=0; i<nr; i++) {
    		AlignRow al = as.getRead(i);
    		int s1 = al.getGlobalStartColumn();
    		if(s1 < min) { min = s1; }
    		if(s1 > max) { max = s1; }
    		List<AlignRow> x = mapStart.get(s1);
    		if(x == null) {
    			List<AlignRow> l = new ArrayList<AlignRow>();
    			l.add(al);
    			mapStart.put(s1,l);
    		} else {
    			LOG.debug("already have row that starts at:"+s1);
    			x.add(al);
    		}
    	}
    	LOG.debug(" AS num:"+nr+" min:"+min+" max:"+max);
    	
    }

    /**
     * Reads the alignment meta data first; if parsing throws, it returns before any frame is
     * shown.
     */
    public static void main(String[] args) {

    	JFrame f = new JFrame();
		
    	BigTablePanelVCR app = new BigTablePanelVCR();
    
    	int rows = 100;
    	int cols = 70;
    	AlignTableModel2 tm = new AlignTableModel2(rows, cols);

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
		
		LOG.debug(alignMeta);

		// get the align meta data

		int numBases = alignMeta.getNumBases();
		
		// get an AlignSection of at most maxB bases
		int numSectionBases = numBases;
		// The section is capped at 10000 bases and begins at half its length. With 25000 bases it
		// runs 5000..15000; with 6000 bases it runs 3000..9000.
		int maxB = 10000;
		if(numSectionBases > maxB) {
			numSectionBases = maxB;
		}
		
		int start = numSectionBases / 2;	
		int stop = start + (numSectionBases);

		// tell the UI about all that GUI goodness
        LOG.debug(" getAS cn:"+contigName+" "+start+":"+stop);
        int rs = 0;
        int re = 1;
		AlignSection as = getAlignSection(contigName, start, stop, rs, re);
		tm.setData(as, start);
		
		app.setData(tm);
		
		f.getContentPane().add(app);
		f.setLocation(10, 150);
		f.setSize(1200, 400);
		f.setVisible(true);

    }

	/**
	 * Values longer than one character are drawn black, and A, T, G and C get their own colours.
	 * Any other single character keeps the foreground DefaultTableCellRenderer chose for the cell
	 * before calling setValue.
	 */
	static class AlignmentRenderer extends DefaultTableCellRenderer {

		public AlignmentRenderer() { }

		public void setValue(Object value) {
            if (value.toString().length()>1) {
                setForeground(Color.black);
            } else if (value.toString().startsWith("A")) {
                setForeground(Color.green);
            } else if (value.toString().startsWith("T")) {
                setForeground(Color.red);
            } else if (value.toString().startsWith("G")) {
                setForeground(Color.black);
            } else if (value.toString().startsWith("C")) {
                setForeground(Color.blue);
            }
			setText( value.toString() );
		}

	}



    /**
     * Draws row 0 as a bordered, opaque header label and every other row as a plain data label.
     * Each of the two labels is reused for all cells of its kind.
     */
    public class RowRenderer implements TableCellRenderer {

        JLabel headerLabel = new JLabel();
        JLabel dataLabel = new JLabel();

        public RowRenderer() {
            headerLabel.setBorder( BorderFactory.createLineBorder(Color.black));
            headerLabel.setOpaque(true);
            Font f = new Font("sans", Font.PLAIN, 10);
            headerLabel.setFont(f);
            dataLabel.setFont(f);
            headerLabel.setHorizontalAlignment( SwingConstants.CENTER);
            dataLabel.setHorizontalAlignment( SwingConstants.CENTER);
        }

        /**
         * Background depends on the first letter, with yellow for anything not starting with A, T,
         * G or C. Opacity set in the constructor makes the background visible.
         */
        public void setFauxHeader(JLabel l, Object value) {
            if (value.toString().startsWith("A")) {
                l.setBackground(Color.green.brighter());
            } else if (value.toString().startsWith("T")) {
                l.setBackground(Color.red.brighter());
            } else if (value.toString().startsWith("G")) {
                l.setBackground(Color.white);
            } else if (value.toString().startsWith("C")) {
                l.setBackground(Color.blue.brighter());
            } else {
                l.setBackground(Color.yellow);
            }
            l.setText(value.toString() );
        }

        /**
         * Uses the same foreground rules as AlignmentRenderer. Because the label is shared, a
         * value matching no rule keeps the colour left by the previous cell.
         */
        public void setData(JLabel l, Object value) {
            if (value.toString().length()>1) {
                l.setForeground(Color.black);
            } else if (value.toString().startsWith("A")) {
                l.setForeground(Color.green);
            } else if (value.toString().startsWith("T")) {
                l.setForeground(Color.red);
            } else if (value.toString().startsWith("G")) {
                l.setForeground(Color.black);
            } else if (value.toString().startsWith("C")) {
                l.setForeground(Color.blue);
            }
            l.setText(value.toString() );
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (row == 0) {
                setFauxHeader(headerLabel, value);
                return headerLabel;
            } else {
                setData(dataLabel, value);
                return dataLabel;
            }
        }

    }

}
