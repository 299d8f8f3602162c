/*
 * Holds MID (sequence-tag) options as rows of a four-column Swing table model: a checkbox, name,
 * sequence and number of errors allowed. The rows come from a parsed MID configuration file,
 * either one set by path or the bundled "MIDConfig.parse" resource. That file is wrapped in a
 * cached IResultFile and re-parsed on each load. loadMIDsOfGroup replaces the rows with one
 * group's entries. getMIDGroups and getAllMIDOptions read the same file without touching the rows.
 * Only the checkbox column can be edited, and the filter methods read the selection back from it.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.service.util.ResultFile;
import com.melsato.assembly.view.projectdata.parser.Node;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MIDOptionsTableModel extends AbstractTableModel {
	private final Log log = LogFactory.getLog(getClass());
	private final Resources resources = ResourceFactory.get(getClass());

	public static final int COL_CHECKBOX = 0;
	public static final int COL_NAME = 1;
	public static final int COL_SEQUENCE = 2;
	public static final int COL_NUM_ERRORS_ALLOWED = 3;
	
	/**
	 * Header labels, padded with trailing spaces so the header text also widens each column.
	 */
	private static final String[] GS_COL_NAMES = {
		"",
		"Name            ",
		"Sequence           ",
		"Number of Errors Allowed     "	
	};
	
	/**
	 * One sample value per column, used for width measurement and, when there are no rows, for the
	 * column classes: Boolean, then String for the other three.
	 */
	private static final Object[] LONG_VALUES = {
		true,
		"MID name          ",
		"MID sequence                 ",
		"Number of Errors Allowed   "
	};

	/**
	 * Rows in display order; the row index used by getValueAt and setValueAt is the index into
	 * this list.
	 */
	private final List<MIDOption> midOptionsList = new ArrayList<MIDOption>();
	
	/**
	 * A MID counts as defined when its sequence is non-empty; this returns only the rows that are
	 * both checked and defined, in row order.
	 */
	public List<MIDOption> getSelectedAndDefinedMIDs() {
		List<MIDOption> selectedMIDs = new ArrayList<MIDOption>(midOptionsList.size());
		for (MIDOption option : midOptionsList) {
			if (option.isSelected() && !option.getSequence().isEmpty()) {
				selectedMIDs.add(option);
			}
		}
		return selectedMIDs;		
	}
	
	public List<MIDOption> getDefinedMIDs() {
		List<MIDOption> mids = new ArrayList<MIDOption>(midOptionsList.size());
		for (MIDOption option : midOptionsList) {
			if (!option.getSequence().isEmpty()) {
				mids.add(option);
			}
		}
		return mids;		
	}	

	/**
	 * Appends at the end and reports the single new row index; for example, with 3 rows the event
	 * covers row 3 to row 3.
	 */
	private void addRow(MIDOption midOption) {
		int insertRow = midOptionsList.size();
		midOptionsList.add(midOption);
		fireTableRowsInserted(insertRow, insertRow);
	}

	public MIDOption getRow(int row) {
		return midOptionsList.get(row);		
	}
	
	public static Object getPrototypeForColumnWidth(int index) {
	  return LONG_VALUES[index];
	}
	
	/**
	 * The event is skipped when there are no rows, so no deletion with the range 0..-1 is ever
	 * reported.
	 */
	private void clearData() {
		int currentSize = midOptionsList.size();
		if (currentSize > 0) {
			midOptionsList.clear();
			fireTableRowsDeleted(0, currentSize-1);
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		MIDOption option = midOptionsList.get(row);
		switch (column) {
		case COL_CHECKBOX :
			return option.isSelected();
		case COL_NAME :
			return option.getName();
		case COL_SEQUENCE :
			return option.getSequence();
		case COL_NUM_ERRORS_ALLOWED :
			// A negative error count is shown as the String "0"; otherwise the Integer is
			// returned, so this column's value type depends on the row.
			int val = option.getErrorsAllowed();
			return val<0 ? "0" : val; 
		default :
			return "?" + column;
		}		
	}

	@Override
	public void setValueAt(Object newValue, int row, int col) {
		MIDOption midOption = getRow(row);
		// Only the checkbox column is stored, matching isCellEditable; edits to other columns are
		// ignored.
		if (col == COL_CHECKBOX) {
			midOption.setSelected((Boolean)newValue);
		}
	}

	@Override
	public Class getColumnClass(int column) {
		// With rows present, the class comes from row 0's value. If row 0 has errorsAllowed of -2,
		// column 3 reports String rather than Integer.
		if (midOptionsList.isEmpty()) {
			return getPrototypeForColumnWidth(column).getClass();
		}
		return getValueAt(0, column).getClass();
	}

	@Override
	public int getRowCount() {
		return midOptionsList.size();
	}

	@Override
	public int getColumnCount() {
		return GS_COL_NAMES.length;
	}

	@Override
	public String getColumnName(int aColumn) {
		return GS_COL_NAMES[aColumn];
	}


	@Override
	public boolean isCellEditable(int row, int column) {
		return column == COL_CHECKBOX;
	}
	
	private File cachedMIDOptionsConfigFile;
	
	/**
	 * A path that does not exist is only logged, and the previous file stays in use. The rows are
	 * not reloaded here; they change on the next loadMIDsOfGroup.
	 */
	public void setMIDOptionConfigFile(String path) {
		File cf = new File(path);
		if (cf.exists()) {
			cachedMIDOptionsConfigFile = cf;
			fireTableDataChanged();
		} else {
			log.error("mid file does not exist:" + path);
		}
	}
	public File getMIDOptionsConfigFile() {
		// Falls back lazily to the bundled default, which may itself be null when the resource is
		// missing.
		if (cachedMIDOptionsConfigFile == null) {
			cachedMIDOptionsConfigFile = getDefaulfMidConfigFile();
		}
		log.info("getMIDOptionConfigFile:" + 
				(cachedMIDOptionsConfigFile == null ? "null" : cachedMIDOptionsConfigFile.getAbsolutePath()));
		return cachedMIDOptionsConfigFile;
	}
	private File getDefaulfMidConfigFile() {
		String resourceReferenceName = "MIDConfig.parse";
		URL url = resources.getResource(resourceReferenceName);
		log.info("mcf url:" + url);
		if (url == null) {
			log.error(" no url for " + resourceReferenceName);
			return null;
		}

		String mcf = url.getFile();
		log.info("default mcf file:" + mcf);
		// File(URI) accepts only hierarchical file: URIs; for anything else, such as a resource
		// inside an archive, the raw URL path string is used instead.
		try {
			return new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			log.error("mcf url is not a file:" + url, e);
			return new File(mcf);
		}
	}
	public boolean isDefaultMidConfigFile(File file) {
		File defaultMCF = getDefaulfMidConfigFile();
		// compareTo compares abstract path names, so two different spellings of the same location
		// count as different files.
		if (defaultMCF == null || file.compareTo(defaultMCF) != 0) {
			log.info("not defaultMCF:" + file.getAbsolutePath());
			return false;
		}
		return true;
	}
	/**
	 * Cache keyed by the File it wraps; rebuilt whenever getMIDOptionsConfigFile returns a
	 * different file.
	 */
	private IResultFile cachedParsableMIDOptionsConfigFile; 
	private IResultFile getParsableMIDOptionsConfigFile() {
		File midOptionsConfigFile = getMIDOptionsConfigFile();
		log.info("mid cf:" + midOptionsConfigFile);
		if (cachedParsableMIDOptionsConfigFile == null ||	
			!cachedParsableMIDOptionsConfigFile.getParsableFile().equals(midOptionsConfigFile)) {
			if (midOptionsConfigFile == null) {
				cachedParsableMIDOptionsConfigFile = null;
			} else {
				IResultFile possibleParsableFile = new ResultFile(midOptionsConfigFile);
				// A wrapper whose file does not exist is not cached, so null is returned and the
				// check is repeated on the next call.
				cachedParsableMIDOptionsConfigFile = possibleParsableFile.exists() ? possibleParsableFile : null;
			}
		}		
		return cachedParsableMIDOptionsConfigFile;
	}
	public List<String> getMIDGroups() {	
		IResultFile resultFile = getParsableMIDOptionsConfigFile();
		if (resultFile == null) {
			log.error("No MID file");
			return Collections.emptyList();
		}
		// The file is parsed again on every call, so edits to it are picked up.
		resultFile.parse(true);
		
		List<Node> midNodes= resultFile.getNodes();
		// The first node is treated as the parent; its child nodes are the MID groups.
		Node parentNode = midNodes.get(0);
		List<Node> mids = resultFile.getChildNodes(parentNode);
		
		int numSchemes = midNodes.size() -1;
		List<String> midGroupList = new ArrayList<String>(numSchemes);
		for (int i = 0; i < numSchemes; i++) {
			Node node = mids.get(i);
			
			// the group name is the part after the last colon
			String midGroup = node.getName();
			int colonPos = midGroup.lastIndexOf(':');
			// Keeps the text after the last colon. "a:b:Group1" gives "Group1"; a name with no
			// colon gives lastIndexOf -1, so the whole name is kept.
			midGroup = midGroup.substring(colonPos+1, midGroup.length());
			midGroupList.add(midGroup);
		}		
		return midGroupList;		
	}

	/**
	 * Clears the rows first, so they stay empty if no config file is available. Every added row
	 * gets the same checkbox state, and its group is the requested string rather than the node
	 * name.
	 */
	public void loadMIDsOfGroup(String midGroup, boolean selected) {
		log.info("load - group:" + midGroup);
		clearData();
		IResultFile resultFile = getParsableMIDOptionsConfigFile();
		if (resultFile == null) {
			log.error("loadMIDsOfGroup called but there is no configFile!");
			return;
		}
		resultFile.parse(true);
		
		List<Node> midNodes= resultFile.getNodes();
		
		Node parentNode = midNodes.get(0);
		List<Node> mids = resultFile.getChildNodes(parentNode);
		
		int numSchemes = midNodes.size() -1;
		for (int i = 0; i < numSchemes; i++) {
			Node node = mids.get(i);
			
			String midGroupInNode = node.getName();

			// A node belongs to the group when its name equals the group string or ends with a
			// colon followed by it, so any prefix before the colon is ignored.
			if (midGroupInNode.equals(midGroup) || midGroupInNode.endsWith(":" + midGroup)) {
				List<List<String>> valuesList = node.getValues("mid");
				for (List<String> values : valuesList) {
					// Each "mid" entry has the fields name, sequence and error count, plus an
					// optional second sequence in the fourth field; any fields after that are only
					// logged.
					String midName     = values.get(0);
					String sequence    = values.get(1);
					// A non-numeric error count throws NumberFormatException, and the rows already
					// added remain.
					int numErrorsAllowed  = Integer.parseInt(values.get(2));
					String sequence2 = "";
					if (values.size() >= 4) {
						sequence2 = values.get(3);
						log.info("load RL MID s2:" + sequence2);
						if (values.size() > 4) {
							log.info("RL MID line has too many fields:" + values.size() + ":" + values.get(4));
						}
					}
					MIDOption midOption = new MIDOption(selected, midGroup, midName, sequence, sequence2, numErrorsAllowed);
					addRow(midOption);
				}
			}
		}		
		// A structure change makes the table rebuild its columns, so it asks getColumnClass again
		// now that row 0 may be different.
		fireTableStructureChanged();
	}
	
	/**
	 * Builds new options from every group without changing the table rows. Each option is checked,
	 * and its group is the full node name, colon prefix included, unlike getMIDGroups.
	 */
	public List<MIDOption> getAllMIDOptions() {
		List<MIDOption> midList = new ArrayList<MIDOption>();
		IResultFile resultFile = getParsableMIDOptionsConfigFile();
		if (resultFile == null) {
			log.error("getAllMIDOptions called but there is no configFile!");
			return midList;
		}
		resultFile.parse(true);
		
		List<Node> midNodes= resultFile.getNodes();
		
		Node parentNode = midNodes.get(0);
		List<Node> mids = resultFile.getChildNodes(parentNode);
		
		int numSchemes = midNodes.size() -1;
		for (int i = 0; i < numSchemes; i++) {
			Node node = mids.get(i);
			
			String midGroupInNode = node.getName();

				List<List<String>> valuesList = node.getValues("mid");
				for (List<String> values : valuesList) {
					String midName     = values.get(0);
					String sequence    = values.get(1);
					int numErrorsAllowed  = Integer.parseInt(values.get(2));
					String sequence2 = "";
					if (values.size() >= 4) {
						sequence2 = values.get(3);
						log.info("load RL MID s2:" + sequence2);
						if (values.size() > 4) {
							log.info("RL MID line has too many fields:" + values.size() + ":" + values.get(4));
						}
					}
					MIDOption midOption = new MIDOption(true, midGroupInNode, midName, sequence, sequence2, numErrorsAllowed);
					log.error("MIDOption name:" + midName + " group:" + midGroupInNode);
					midList.add(midOption);
				}
		}		
		return midList;
	}
}
