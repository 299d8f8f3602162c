/*
 * Shows a two-column table with one row per run file (name ending in "sff") or region file found
 * in a chosen directory, plus a label naming that directory. The constructor fills the table from
 * the default directory. setDirectory swaps in a new table model for another directory, and
 * getChoices later reads the checked rows back as file references.
 */
package com.melsato.assembly.service.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileCheckListPanel extends JPanel
{
	private  final Log log = LogFactory.getLog(getClass());
	JTable fileList;
	JLabel dirLabel;
	File dir = new File("/data");

	  /**
	   * Small helper that shows any component in a 300 by 300 frame placed at (100, 200).
	   */
	  public static void displayInFrame(Component c, String t) {
		    JFrame jf = new JFrame(t);
		    jf.getContentPane().add(c);
		    jf.setSize(new Dimension(300, 300));
		    jf.setLocation(100, 200);
		    jf.setVisible(true);
		  }

	public FileCheckListPanel()
	{
		 setLayout(new BorderLayout());
		    JComponent c = createFileChooser();
		    JScrollPane scrollpane = new JScrollPane(c);
		    add(scrollpane, BorderLayout.CENTER);
		    dirLabel = new JLabel("-----------");
		    dirLabel.setOpaque(true);
		    dirLabel.setBackground(Color.YELLOW);
		    add(dirLabel, BorderLayout.NORTH);
	}

	/**
	 * A missing default directory gives a table with no rows and two columns, so the column model
	 * still has column 0 to set up.
	 */
	JComponent createFileChooser() {
		
		Object[][] data = createData();
		if(data == null)
		{
			data = new Object[0][2];
		}
		Object[] colNames = { "  ",  "  file " };
		JTable jt = new JTable(data, colNames
	            );
		// Column 0 is an Object column, so it only draws and edits as a check box because it
		// borrows the Boolean renderer and editor.
		jt.getColumnModel().getColumn(0).setCellRenderer(jt.getDefaultRenderer(Boolean.class));
		jt.getColumnModel().getColumn(0).setCellEditor(jt.getDefaultEditor(Boolean.class));
		fileList = jt;
		return jt;
	  }

	/**
	 * dir is set before createData runs, so the rows listed and the paths that getChoices later
	 * builds both use the new directory.
	 */
	public void setDirectory(File f)
	{
		dir = f;
		dirLabel.setText(f.getAbsolutePath());
		Object[][] data = createData();
		Object[] colNames = { "  ",  "  file " };
		// A fresh model drops the old column setup, so the check-box renderer and editor have to
		// be set again for column 0.
		DefaultTableModel dtf = new DefaultTableModel(data, colNames);
		fileList.setModel(dtf);
		 fileList.setDefaultRenderer(Boolean.class, new CheckBoxRenderer() );	  
	       // first column holds the check boxes
	       fileList.getColumnModel().getColumn(0).setCellRenderer(fileList.getDefaultRenderer(Boolean.class));
	  	     fileList.getColumnModel().getColumn(0).setCellEditor(fileList.getDefaultEditor(Boolean.class));
	       int vColIndex = 0;
	       TableColumn col = fileList.getColumnModel().getColumn(vColIndex);
	       
	       vColIndex = 1;
	        col = fileList.getColumnModel().getColumn(vColIndex);
	}
	
	/**
	 * Rows are read in table order. Run files get the directory path put in front, while region
	 * files stay bare names. For example, with dir /data/run1 a checked "a.sff" gives
	 * "/data/run1/a.sff", but a checked region keeps its plain name.
	 */
	public List<String> getChoices() {
		List<String> choices = new ArrayList<String>();
		 TableModel tm = fileList.getModel();
		 int rows = tm.getRowCount();
		 for(int i = 0; i < rows; i++)
		 {
			 Boolean b = (Boolean)tm.getValueAt(i, 0);
			 if(b)
			 {
				 log.error(i + ":" + tm.getValueAt(i, 1));
				 String reg = (String)tm.getValueAt(i, 1);
				 if(reg.endsWith("sff"))
				 {
					 reg = dir.getAbsolutePath() +  File.separator + reg;
				 }	 
				 choices.add(reg);
			 }
		 }
		return choices;
	  
	  }
	
	  // One unchecked row per sff or region file found in dir
	  Object[][] createData() {
		    if(!dir.exists())
		    {
		    	log.debug( " no data for table");
		    	return null;
		    }
		    
		    // listFiles returns null when dir is not a readable directory; that gives no rows.
		    File[] lFiles = dir.listFiles();
		    if(lFiles == null)
		    {
		    	lFiles = new File[0];
		    }
		    
		    List<String> rf = new ArrayList<String>();
		    for(File lFile:lFiles)
		    {
		    	if(lFile.getAbsolutePath().endsWith("sff"))
		    	{
		    		rf.add(lFile.getName());
		    	}else{
		    		// Other files are listed only when they are region files.
		    		if(ProjectUtils.isRegionFile(lFile))
		    		{
		    			rf.add(lFile.getName());
		    		}
		    	}
		    }
		    // Names keep the order listFiles returned, and every check box starts unchecked.
		    String[] r = new String[rf.size()];
		    rf.toArray(r);
		      int asize = r.length;
		    Object[][] data = new Object[asize][2];
		    for (int i = 0; i < asize; i++) {
		    	data[i][0] = false;;
				data[i][1] = r[i];
			}
		   return data;
		  }
	  
	 

}
