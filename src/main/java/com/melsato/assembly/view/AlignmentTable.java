/*
 * A Swing table that shows a sequence alignment, with read names in column 0 and one base per
 * other column, each column kept at a set pixel width on every layout pass. A left press selects
 * one cell and records which reads have a value in that column in filteredReadList. A right press
 * selects the cell and opens a popup beside it, reading that list. OpenFlowgramsAction writes the
 * chosen read and column into the shared presentation model and then runs the ShowFlowgramTab
 * action. p2s and getPrefix give indexed text lines for mouse tracking.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.util.MouseTrackable;
import com.melsato.assembly.AppAction;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.ReadIdentifier;
import com.melsato.assembly.view.results.IAlignSectionTableModel;
import com.melsato.ui.action.ActionPerformer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class AlignmentTable extends JTable implements 
	MouseTrackable
{
	private final Log log = LogFactory.getLog(this.getClass());

	public static final int BASE_COLUMN_WIDTH = 10;

	/**
	 * Preferred width of column 0 only, applied again by every fixColumnWidths call.
	 */
	int READ_NAME_COLUMN_WIDTH = 120;

	/**
	 * Last width given to setColWidth; doLayout applies it again, so columns get it back on each
	 * layout.
	 */
	int currentBaseWidth = BASE_COLUMN_WIDTH;

	private final ProjectPresentationModel projectPresentModel;
	
	/**
	 * The popup and action paths cast the model to IAlignSectionTableModel, so tm must implement
	 * it.
	 */
	public AlignmentTable(TableModel tm, ProjectPresentationModel projectPresentModel) {
		super(tm);
		this.projectPresentModel = projectPresentModel;

		setCellSelectionEnabled(true);

		setIntercellSpacing(new Dimension(0, 0));
		setSelectionBackground(Color.PINK);
		setSelectionForeground(Color.YELLOW);

		setShowHorizontalLines(false);
		setShowVerticalLines(false); // initially true

		// With auto-resize off, columns keep their set widths and the table can grow wider than
		// its viewport, which lets it scroll sideways.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setupHeaders();
		// All existing listeners on this table are removed first, so clicks change the selection
		// only through doMouseTrigger.
		setMouseListeners(this);

	}

	private void setupHeaders() {

		JTableHeader header = getTableHeader();
		header.setReorderingAllowed(false); // initially true
	}

	/*
	 * width is the width of the alignment columns - the width of the read name
	 * column is set separately
	 */
	public void setColWidth(final int width) {
		currentBaseWidth = width;
		fixColumnWidths(width);
		repaint();
	}

	/*
	 * the read name column gets a fixed width, every other column gets
	 * baseWidth as its minimum and preferred width
	 */
	void fixColumnWidths(int baseWidth) {

		// first check to see if we have any columns at all

		if (getColumnCount() <= 0)
			return;
		// Column 0 gets only a preferred width; the others also get a minimum. For example,
		// baseWidth 10 with 51 columns gives a preferred total of 120 + 50 × 10 = 620 px.
		TableColumn col = getColumnModel().getColumn(0);

		int width = READ_NAME_COLUMN_WIDTH;
		col.setPreferredWidth(width);

		for (int ci = 1; ci < getColumnCount(); ci++) {
			col = getColumnModel().getColumn(ci);
			col.setMinWidth(baseWidth);
			col.setPreferredWidth(baseWidth);

		}
	}

	@Override
	public void doLayout() {
		// Widths are set before super.doLayout so the layout uses them.
		fixColumnWidths(currentBaseWidth);
		super.doLayout();
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// The constructor turns auto-resize off, so this returns false unless the mode is changed
		// later.
		if (autoResizeMode != AUTO_RESIZE_OFF) {
			if (getParent() instanceof JViewport) {
				return (((JViewport) getParent()).getWidth() > getPreferredSize().width);
			}
		}
		return false;
	}

	void setMouseListeners(JComponent jc) {
		setMouseListeners(jc, false);

	}

	/**
	 * The tooltip registration and press listener go on jc, while listener removal always applies
	 * to this table.
	 */
	void setMouseListeners(JComponent jc, boolean isHeader) {
		for (MouseListener ml : getMouseListeners())
			removeMouseListener(ml);
		for (MouseMotionListener mml : getMouseMotionListeners())
			removeMouseMotionListener(mml);

		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.registerComponent(jc);

		jc.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				doMouseTrigger(me);
			}
		});
	}

	void doMouseTrigger(MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		Point clickPoint = new Point(x, y);
		// rowAtPoint and columnAtPoint give -1 for a point outside every cell, and such presses
		// are ignored.
		int row = rowAtPoint(clickPoint);
		int col = columnAtPoint(clickPoint);

		if (row == -1 || col == -1)
			return;

		// The modifiers must equal the mask exactly, so a press with a modifier key held matches
		// neither branch.
		if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
			selectRowColumn(row, col);
		} else if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
			doProvideOptionsTrigger(row, col, 0, x, y, false);

		}

	}

	// selects the clicked cell or column and shows a popup menu beside it
	public void 
	doProvideOptionsTrigger(
			int row, int col,
			int trueCol,
			int x, int y,
			boolean isHeader
	) {

		// Header mode selects the whole column; otherwise one cell is selected and
		// filteredReadList is rebuilt first.
		if (isHeader)
			selectColumn(col);
		else
			selectRowColumn(row, col);

		JPopupMenu menu = new JPopupMenu();

		if (!isHeader) {
			IAlignSectionTableModel tm = (IAlignSectionTableModel) getModel();
			String readName = tm.getValueAt(row, 0).toString();
			// Adds the model's visible start to turn the view column into a data column; col 5
			// with start 200 gives 205.
			int dataCol = col + tm.getVisibleStartColumn();
			String rowLabel = "get flowgram:" + readName + " at col:"
					+ dataCol;

			// If the clicked read has no value in this column, the first read that does is used
			// instead. Example: clicking an empty cell of read B, where only reads A and C have a
			// value, picks A.
			if (!filteredReadList.contains(readName) && !filteredReadList.isEmpty()) {
				readName = filteredReadList.get(0);
				rowLabel = "get flowgram:" + readName;
			}

		}


		menu.add(new JSeparator());

		Rectangle cellRect = getCellRect(row, col, true);

		// The popup opens at the right edge of the cell and just below it; for a header, it opens
		// at the click's y.
		int xPopup = cellRect.x + cellRect.width;
		int yPopup = isHeader ? y : cellRect.y + cellRect.height;

		menu.show(this, xPopup, yPopup);
	}

	@Override
	public boolean isCellSelected(int row, int column) {
		if (!getRowSelectionAllowed() && !getColumnSelectionAllowed()) {
			return false;
		}

		// With both row and column selection allowed, this is true for every cell in a selected
		// row or a selected column, so selecting cell (3,7) highlights all of row 3 and column 7.
		return !getRowSelectionAllowed() || isRowSelected(row)
				|| !getColumnSelectionAllowed() || isColumnSelected(column);
	}

	void selectColumn(int col) {
		clearSelection();
		setColumnSelectionInterval(col, col);
		repaint();
	}

	void selectRowColumn(int row, int col) {
		clearSelection();
		setRowSelectionInterval(row, row);
		setColumnSelectionInterval(col, col);

		// collect the reads that have a value in the selected column
		filteredReadList.clear();
		// Every row is scanned, and empty strings are skipped; cell values must not be null,
		// because toString is called on each.
		for (int i = 0; i < getRowCount(); i++) {
			Object val = getValueAt(i, col);
			String s = val.toString();
			if (s.equals("")) {
			} else {
				String readName = getValueAt(i, 0).toString();
				filteredReadList.add(readName);
			}
		}

		repaint();
	}

	/**
	 * Sends one read and data column to the flowgram view through the shared model.
	 */
	class OpenFlowgramsAction extends AbstractAction {
		private String readName;

		private List<ReadIdentifier> readList;

		int selectedDataColumn = 0;

		public OpenFlowgramsAction(String label, String readName,
				List<ReadIdentifier> readList, int dataColumn) {
			super(label);
			this.readName = readName;
			this.readList = readList;
			selectedDataColumn = dataColumn;
		}

		private List<String> getReadsWithFlowgram() {
			IAlignSectionTableModel tableModel = (IAlignSectionTableModel) getModel();
			List<String> readsWithFlowgram = new ArrayList<String>();
			return readsWithFlowgram;

		}

		/**
		 * If the read is already the model's flowgram read, only the column changes before the tab
		 * is shown. Otherwise the column is set and the property gets the ReadIdentifier with the
		 * same name; if no name matches, the property stays as it was.
		 */
		public void actionPerformed(ActionEvent e) {
			String prevReadName = projectPresentModel.getModel(
					com.melsato.Utilities.beanName(Property.FlowgramReadIdentifier))
					.getString();
			if (readName.equals(prevReadName)) {
				log.debug(" same readName:" + readName);
				projectPresentModel.getBean()
						.setFlowgramColumnOfInterest(selectedDataColumn);

				ActionPerformer ap = (ActionPerformer) projectPresentModel.getActions().get(
						AppAction.ShowFlowgramTab);
				int id = 666;
				String cmd = "showTab";
				ActionEvent ae = new ActionEvent(this, id, cmd);
				ap.actionPerformed(ae);

				return ;
			}

			if (!readList.contains(readName))
				log.debug("readName:" + readName
						+ " not in readList set to zero");

			projectPresentModel.getBean().setFlowgramColumnOfInterest(selectedDataColumn);
			// The property holds a ReadIdentifier, so the one with this read's name is set.
			for (ReadIdentifier readIdentifier : readList) {
				if (readIdentifier.getName().equals(readName)) {
					projectPresentModel.getModel(
							com.melsato.Utilities.beanName(Property.FlowgramReadIdentifier))
							.setValue(readIdentifier);
					break;
				}
			}

			ActionPerformer ap = (ActionPerformer) projectPresentModel.getActions().get(
					AppAction.ShowFlowgramTab);
			int id = 666;
			String cmd = "showTab";
			ActionEvent ae = new ActionEvent(this, id, cmd);
			ap.actionPerformed(ae);
		}
	}

	/**
	 * Read names, in row order, of rows with a non-empty value in the last column chosen by
	 * selectRowColumn. A name in two such rows appears twice.
	 */
	List<String> filteredReadList = new ArrayList<String>();

	/**
	 * Returns "" for a point outside the table or beyond the model's size. Index 0 gives the view
	 * column, 1 the read name from model column 0, and 2 the cell text through the table's
	 * view-to-model mapping.
	 */
	public String p2s(int lineIndex, int pointX, int pointY) {
		int col = columnAtPoint(new Point(pointX, pointY));
		
		if( col == -1 )
			return "";
		
		TableModel tableModel = getModel();
		if (col >= tableModel.getColumnCount()) return "";
		
		int row = rowAtPoint(new Point(pointX, pointY));
		
		if( row == -1 )
			return "";
		
		if (row >= tableModel.getRowCount()) return "";
		String result = "";
		
		if (lineIndex == 0) {
			return "" + col;
		}
		if (lineIndex == 1) {
			return tableModel.getValueAt(row, 0).toString();
		}

		if (lineIndex == 2) {
			Object val = getValueAt(row, col);
			return val.toString();
		}
		
		return result;
	}

	/**
	 * Line index 3 gets an empty prefix and empty text from getPrefix and p2s.
	 */
	public int getNLines() {
		return 4;
	}

	/**
	 * Each prefix matches the p2s line with the same index.
	 */
	public String getPrefix(int lineIndex) {
		String result = "";
		if (lineIndex == 0) {
			return "col:";
		}
		if (lineIndex == 1) {
			return "read:";
		}

		if (lineIndex == 2) {
			return "val:";
		}

		return result;
	}
}
