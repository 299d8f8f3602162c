/*
 * Shows one section of a nucleotide alignment as a headerless table. Column 0 holds read names at
 * a fixed 200-pixel width, and every other column holds one base at a fixed width sized from the
 * widest prototype character in the current font. A left press on a column with data selects that
 * column. A right press selects the cell, rebuilds filteredReadList from the column and, when the
 * read is in that list, pops up a menu whose item can open the read's flowgram through
 * OpenFlowgramsAction. Column selection changes push the column of interest and the reads with
 * flowgrams into the Project held by projectPM. The model must implement both
 * IAlignSectionTableModel and NucleotideAlignmentTableModel, since it is cast to each.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.util.MTrackTableHeader;
import com.melsato.analysis.gui.util.MouseTrackable;
import com.melsato.assembly.AppAction;
import com.melsato.assembly.model.AlignTableInfo;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.ReadIdentifier;
import com.melsato.assembly.view.results.IAlignSectionTableModel;
import com.melsato.ui.action.ActionPerformer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlignmentTableNoColHeader extends NucleotideAlignmentTable implements MouseTrackable
  {

    /**
     * The widest of these in the current font, plus 2 pixels, sets the fixed width of every data
     * column.
     */
    private static final String[] CELL_PROTOTYPES = {"A", "C", "G", "T", "N", "-"};

    private final Log log = LogFactory.getLog(getClass());
    private final ProjectPresentationModel projectPM;
    /**
     * Names from column 0 of the rows, from row 1 down, whose cell in the last selected column is
     * not an empty string; selectColumn rebuilds it and doProvideOptionsTrigger checks it before
     * showing a popup.
     */
    private final Collection<String> filteredReadList = new ArrayList<String>(100);
    private final SeparatedIntegerFormatter integerFormatter = new SeparatedIntegerFormatter();
    /**
     * Passed to projectPM as the flowgram table info whenever this table sets the column of
     * interest or opens a flowgram.
     */
    private final AlignTableInfo ati;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private MTrackTableHeader mouseHeader;

    public AlignmentTableNoColHeader(TableModel alignSectionTableModel, ProjectPresentationModel projectPM, AlignTableInfo ati)
      {
        super(alignSectionTableModel);
        this.ati = ati;
        this.projectPM = projectPM;
        setCellSelectionEnabled(true);
        // Zero spacing plus hidden grid lines keep the base columns packed edge to edge.
        setIntercellSpacing(new Dimension(0, 0));
        setRowColumnDimensions();
        // With no header, doMouseTrigger treats a press on row 0 as a header press instead.
        setTableHeader(null);
        setShowHorizontalLines(false);
        setShowVerticalLines(false);
        // Auto-resize is off so the pinned column widths are kept and the table grows sideways
        // instead of squeezing the columns.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        // Replaces every mouse listener already on the table, including those the look-and-feel
        // installed, so selection follows doMouseTrigger rather than the default click handling.
        setMouseListeners(this);
        addTableModelListeners(alignSectionTableModel);

        // Column selection changes, whether made by clicks or by code, drive the project's
        // flowgram column of interest from here on.
        addSelectionListeners(this);
      }

    public MTrackTableHeader getMouseHeader()
      {
        return mouseHeader;
      }

    public void setMouseHeader(MTrackTableHeader mouseHeader)
      {
        this.mouseHeader = mouseHeader;
      }

    private void setRowColumnDimensions()
      {
        setRowColumnDimensions(CELL_PROTOTYPES);
      }

    @Override
    public int getRequiredReadLabelColumnWidth()
      {
        // Reads back the width setRowColumnDimensions gave column 0, normally 200 pixels, so the
        // value matches the layout actually in effect.
        return getColumnModel().getColumn(0).getPreferredWidth();
      }

    /**
     * Adds 2 pixels of padding to the widest prototype and then half as much again: a widest glyph
     * of 8 pixels gives 10 + 5 = 15; with no font it returns 1.
     */
    public int XgetRequiredReadLabelColumnWidth(String[] cellPrototypes)
      {

        Font font = getFont();
        if (font != null)
          {
            FontMetrics fm = getFontMetrics(font);
            int maxWidth = 0;
            for (String nuc : cellPrototypes)
              {
                int width = SwingUtilities.computeStringWidth(fm, nuc);
                if (width > maxWidth)
                  {
                    maxWidth = width;
                  }
              }
            int basicWidth = maxWidth + 2;
            int bonusWidth = basicWidth / 2;
            return basicWidth + bonusWidth;
          }
        return 1;
      }

    @Override
    public int getRequiredNucleotideColumnWidth()
      {
        return getRequiredNucleotideColumnWidth(CELL_PROTOTYPES);
      }


    /**
     * Widest prototype in the current font plus 2 pixels, so a widest glyph of 7 pixels gives 9;
     * returns 1 when the table has no font yet.
     */
    public int getRequiredNucleotideColumnWidth(String[] cellPrototypes)
      {
        Font font = getFont();
        if (font != null)
          {
            FontMetrics fm = getFontMetrics(font);
            int maxWidth = 0;
            for (String nuc : cellPrototypes)
              {
                int width = SwingUtilities.computeStringWidth(fm, nuc);
                if (width > maxWidth)
                  {
                    maxWidth = width;
                  }
              }
            return maxWidth + 2;
          }
        return 1;
      }

    private void setRowColumnDimensions(String[] cellPrototypes)
      {
        TableColumnModel columns = getColumnModel();
        // When there is no column model or no font, nothing is sized and the Swing defaults stay.
        if (columns != null)
          {
            int tableWidth = getModel().getColumnCount();
            Font font = getFont();
            if (font != null)
              {
                FontMetrics fm = getFontMetrics(font);

                // Row height drops the font's descent, adds 2 pixels and is floored at 12: height
                // 15 with descent 3 gives 14, while height 11 with descent 3 gives 10, which is
                // raised to 12.
                int rh = fm.getHeight() - fm.getDescent() + 2;
                if (rh < 12)
                  {
                    rh = 12;
                  }
                setRowHeight(rh);


                int maxWidth = 0;
                for (String nuc : cellPrototypes)
                  {
                    int width = SwingUtilities.computeStringWidth(fm, nuc);
                    if (width > maxWidth)
                      {
                        maxWidth = width;
                      }
                  }
                int nucleotideColumnWidth = maxWidth + 2;

                int readNameColumnWidth = 200;   // we want every character to fit

                // then set the first column
                TableColumn c = columns.getColumn(0);
                // Equal minimum, maximum and preferred widths pin the label column at 200 pixels,
                // so the user cannot resize it.
                c.setMinWidth(readNameColumnWidth);
                c.setMaxWidth(readNameColumnWidth);
                c.setPreferredWidth(readNameColumnWidth);
                c.setCellRenderer(new NucleotideAlignmentTableReadRenderer());

                // Clamping to the column model's count keeps getColumn in range when the model
                // reports more columns than the column model currently holds.
                if (columns.getColumnCount() < tableWidth)
                  {
                    tableWidth = columns.getColumnCount();
                  }
                // Starts at 1 because column 0 is the label column set up above; each data column
                // gets the same pinned width and its own new renderer.
                for (int i = 1; i < tableWidth; ++i)
                  {
                    TableColumn column = columns.getColumn(i);
                    column.setMinWidth(nucleotideColumnWidth);
                    column.setMaxWidth(nucleotideColumnWidth);
                    column.setPreferredWidth(nucleotideColumnWidth);
                    column.setCellRenderer(new ScaledNucleotideAlignmentTableNucRenderer(this, false));
                  }
              }
          }
      }

    private void addSelectionListeners(AlignmentTableNoColHeader table)
      {
        ListSelectionModel columnSelectModel = table.getColumnModel().getSelectionModel();
        columnSelectModel.addListSelectionListener(new ListSelectionListener()
        {
          public void valueChanged(ListSelectionEvent e)
            {
              // Events in the middle of a multi-step change are only logged, so the project is
              // updated once for each settled selection.
              if (e.getValueIsAdjusting())
                {
                  log.debug("skipping selction values (" + e.getFirstIndex() + "," + e.getLastIndex() + ") because isAdjusting");
                }
              else
                {
                  int newColumn = columnSelectModel.getMinSelectionIndex();
                  // An empty selection sends view column 1 to the project; clearSelection in
                  // doMouseTrigger, and at the start of selectColumn, can produce one.
                  if (newColumn == -1)
                    {
                      // nothing selected: fall back to the first data column
                      setFlowgramColumnOfInterestFromView(1);
                    }
                  else
                    {
                      log.debug("triggered by selectionlistener (" + e.getFirstIndex() + "," + e.getLastIndex() + ") not isAdjusting");
                      setFlowgramColumnOfInterestFromView(newColumn);
                    }
                }
            }
        });
      }

    public void tableChanged(TableModelEvent e)
      {
        // JTable calls this for every model event. After the superclass handles it, which can
        // rebuild the columns on a structure change, row height, widths and renderers are applied
        // again because rebuilt columns would lose them.
        super.tableChanged(e);
        setRowColumnDimensions();
      }

    private void addTableModelListeners(TableModel tm)
      {
        // A second model listener besides the table itself; it only logs the row count and
        // repaints.
        tm.addTableModelListener(new TableModelListener()
        {
          public void tableChanged(TableModelEvent e)
            {
              log.info("tableChanged rows:" + getRowCount());
              repaint();
            }
        });
      }

    private void setMouseListeners(JComponent jc)
      {
        setMouseListeners(jc, false);
      }

    private void setMouseListeners(final JComponent jc, final boolean isHeader)
      {
        // remove MouseListeners and MouseMotionListeners
        for (MouseListener ml : jc.getMouseListeners())
          {
            // The listeners are removed before the tooltip registration below, because that
            // registration adds its own listeners to the component and those would otherwise be
            // removed too.
            jc.removeMouseListener(ml);
          }
        for (MouseMotionListener mml : jc.getMouseMotionListeners())
          {
            jc.removeMouseMotionListener(mml);
          }

        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        toolTipManager.registerComponent(jc);

        // Only presses are handled; there is no release, click or drag handling, so dragging does
        // not extend a selection.
        jc.addMouseListener(new MouseAdapter()
        {
          public void mousePressed(MouseEvent me)
            {
              doMouseTrigger(me, isHeader);
            }
        });


      }

    private boolean isViewColumnInDataRange(int viewColumn)
      {
        // first column is labels only
        if (viewColumn == 0) return false;

        IAlignSectionTableModel tm = (IAlignSectionTableModel) getModel();

        // translate the view column index to the model column index
        int dataCol = tm.getGlobalColumnFromViewColumn(viewColumn);

        // Only a base of -1 from getBaseForColumn marks a column as having no alignment data.
        int base = tm.getBaseForColumn(dataCol);
        boolean isInRange = base != -1;
        if (log.isDebugEnabled() && !isInRange)
          {
            log.debug("viewColumn " + viewColumn + " not in data range");
          }

        return isInRange;
      }

    private void doMouseTrigger(MouseEvent me, boolean isHeader)
      {
        int x = me.getX();
        int y = me.getY();

        Point clickPoint = new Point(x, y);

        int row = rowAtPoint(clickPoint);
        int col = columnAtPoint(clickPoint);

        // The header flag is recomputed from the hit row, so a press on row 0 counts as a header
        // press whatever the caller passed.
        isHeader = (row == 0);

        // rowAtPoint and columnAtPoint return -1 outside the table's rows or columns, so such
        // presses are ignored.
        if (row == -1 || col == -1)
          {
            // do nothing
          }
        else
          {
            boolean isColInRange = isViewColumnInDataRange(col);


            // The label column also lands here, because isViewColumnInDataRange rejects view
            // column 0; clearing the selection then sends view column 1 to the project through the
            // column selection listener.
            if (!isColInRange)
              {
                log.debug("Clicked in column " + col + " for which there is no data.");
                clearSelection();
                repaint();
              }
            else if (me.getModifiers() == InputEvent.BUTTON1_MASK)
              {
                // left button - make this a "COI" (column of interest)
                selectColumn(col);
              }
            else if (me.getModifiers() == InputEvent.BUTTON3_MASK)
              {
                // Modifiers are compared for equality, so a press with Shift, Ctrl or a second
                // button held matches neither branch and does nothing.
                doProvideOptionsTrigger(row, col, 0, x, y, isHeader);
              }
          }
      }

    public void doProvideOptionsTrigger(int row, int vcol, int trueCol, int x, int y, boolean isHeader)
      {
        // Selection comes first because it rebuilds filteredReadList, which the membership test
        // below reads. A header row or the label column selects the whole column; otherwise the
        // clicked row and column are both selected, drawn as a cross by isCellSelected.
        if (isHeader || vcol == 0)
          {
            selectColumn(vcol);
          }
        else
          {
            selectRowColumn(row, vcol);
          }

        if (isHeader || vcol == 0 || ((IAlignSectionTableModel) getModel()).getAlignmentRow(row) == null)
          {
            // do nothing (the padding rows below the reads have no alignment row)
          }
        else
          {
            IAlignSectionTableModel atm = (IAlignSectionTableModel) getModel();
            // The popup text uses the table's column 0 value, while ReadIdentifier is built from
            // the alignment row's own name, sequence id and section index.
            String readName = atm.getValueAt(row, 0).toString();

            AlignRow alignRow = atm.getAlignmentRow(row);
            ReadIdentifier readIdentifier = new ReadIdentifier(alignRow.getName(), alignRow.getSeqID(), alignRow.getSectionIndex());
            // The name is present only when some row from 1 down with that name has a non-empty
            // cell in vcol, as recomputed by the selection above; otherwise no popup appears.
            if (filteredReadList.contains(readName))
              {
                // User clicked on a cell for which there is a flowgram
                boolean isSFFRead = atm.isSFFread(row);

                JMenuItem menuItem = null;
                // A read that is not an SFF read still gets a popup, but its only item is disabled
                // and says there is no flowgram.
                if (isSFFRead)
                  {
                    StringBuilder sb = new StringBuilder(200);
                    sb.append(readName);
                    // Multi rows append their count in brackets: read name readA with a multi
                    // count of 3 gives readA[3].
                    if (alignRow.isMulti())
                      {
                        sb.append('[');
                        sb.append(alignRow.getMultiCount());
                        sb.append("]");
                      }
                    String rowLabel = "Get flowgram for " + sb + " at selected position";
                    menuItem = new JMenuItem(new OpenFlowgramsAction(rowLabel, readIdentifier, vcol));
                  }
                else
                  {
                    String rowLabel = "There is no flowgram for: " + readName;
                    menuItem = new JMenuItem(rowLabel);
                    menuItem.setEnabled(false);
                  }
                JPopupMenu menu = new JPopupMenu();
                menu.add(menuItem);
                Rectangle cellRect = getCellRect(row, vcol, true);
                // The popup opens at the right edge of the clicked cell, just below it, or at the
                // pressed y for a header row.
                int xPopup = cellRect.x + cellRect.width;
                int yPopup = (isHeader ? y : (cellRect.y + cellRect.height));
                menu.show(this, xPopup, yPopup);
              }
          }
      }

    /**
     * Returns true if the row or the column of the specified cell is selected,
     * so that a selected row and a selected column are highlighted in full.
     *
     * @param row    the row being tested for selection
     * @param column the column being tested for selection
     * @return false if neither row nor column selection is allowed; otherwise
     *         true if the row or the column is selected or its selection is
     *         not allowed
     */
    public boolean isCellSelected(int row, int column)
      {
        if (!getRowSelectionAllowed() && !getColumnSelectionAllowed())
          {
            return false;
          }
        // When both kinds of selection are allowed, JTable's default needs both the row and the
        // column selected; this OR instead lights every cell of a selected row or column.
        return (!getRowSelectionAllowed() || isRowSelected(row) ||
                !getColumnSelectionAllowed() || isColumnSelected(column));
      }

    public int getAlignmentColFromViewCol(int col)
      {
        IAlignSectionTableModel tm = (IAlignSectionTableModel) getModel();
        // View column 0 is the label column, so the minus 1 maps view column 1 to the first
        // visible alignment column: with a visible start of 50, view column 1 gives 50 and view
        // column 5 gives 54.
        return col + tm.getVisibleStartColumn() - 1;
      }


    /**
     * Called from the column selection listener; writes the column of interest, the table info and
     * the reads with flowgrams at this column into the project.
     */
    private void setFlowgramColumnOfInterestFromView(int vcol)
      {
        Project project = projectPM.getBean();
        int acol = getAlignmentColFromViewCol(vcol);
        log.info("setFlowgramCOI vcol:" + vcol + " acol:" + acol);
        project.setFlowgramColumnOfInterest(acol);
        projectPM.setFlowgramATI(ati);

        IAlignSectionTableModel atm = (IAlignSectionTableModel) getModel();
        // The model is queried by view column, while the project gets the alignment column
        // computed above.
        List<ReadIdentifier> readsWithFlowgram = atm.getReadsWithFlowgrams(vcol);
        log.debug("setting of flowgramReadList:" + readsWithFlowgram.size());
        // The first and last elements are read only after the empty check, so an empty list does
        // not throw.
        if (log.isDebugEnabled())
          {
            if (readsWithFlowgram.isEmpty())
              {
                log.debug("  Setting to Empty List");
              }
            else
              {

                log.debug("       First = " + readsWithFlowgram.get(0));
                log.debug("       Last = " + readsWithFlowgram.get(readsWithFlowgram.size() - 1));
              }
          }
        project.setFlowgramReadList(readsWithFlowgram);


        log.debug("setFlowgramColumnOfInterestFromView(" + vcol + ")");
      }


    private void selectColumn(int col)
      {
        selectColumn(col, true);
      }

    /**
     * With clearRow false, the row selection made by selectRowColumn is kept; otherwise all
     * selection is cleared first.
     */
    private void selectColumn(int col, boolean clearRow)
      {
        if (clearRow)
          {
            clearSelection();
          }

        setColumnSelectionInterval(col, col);
        filteredReadList.clear();
        // Row 0, the row doMouseTrigger treats as the header, is never added; every other row is
        // scanned on each selection.
        for (int i = 1; i < getRowCount(); ++i)
          {
            String val = getValueAt(i, col).toString();
            if (!val.equals(""))
              {
                String readName = getValueAt(i, 0).toString();
                filteredReadList.add(readName);
              }
          }
        repaint();
      }

    private void selectRowColumn(int row, int col)
      {
        // The row is selected first and the column is added without clearing, so both stay
        // selected.
        setRowSelectionInterval(row, row);
        selectColumn(col, false);
      }

    /**
     * Menu action bound to one read and one view column; it fills in the project's flowgram state
     * and then switches tabs.
     */
    private class OpenFlowgramsAction extends AbstractAction
      {
        private final ReadIdentifier readIdentifier;
        private final int visCol;

        OpenFlowgramsAction(String label, ReadIdentifier readIdentifier, int visCol)
          {
            super(label);
            this.readIdentifier = readIdentifier;
            this.visCol = visCol;
          }

        public void actionPerformed(ActionEvent e)
          {

            Project project = projectPM.getBean();


            log.info("updating flowgram readList visCol:" + visCol);
            projectPM.setFlowgramATI(ati);
            IAlignSectionTableModel atm = (IAlignSectionTableModel) getModel();
            List<ReadIdentifier> readsWithFlowgram = atm.getReadsWithFlowgrams(visCol);
            log.debug("setting of flowgramReadList:" + readsWithFlowgram.size());
            project.setFlowgramReadList(readsWithFlowgram);

            // Here the column of interest comes from the model's global-column mapping rather than
            // from getAlignmentColFromViewCol.
            int selectedDataColumn = atm.getGlobalColumnFromViewColumn(visCol);
            log.debug("setting column of interest to " + selectedDataColumn);
            project.setFlowgramColumnOfInterest(selectedDataColumn);

            log.debug("setting flowgram readname " + readIdentifier.getName() + "/" + readIdentifier.getSeqId());
            project.setFlowgramReadIdentifier(readIdentifier);

            // Trigger the move to FlowgramTab
            ActionPerformer ap = (ActionPerformer) projectPM.getActions().get(AppAction.ShowFlowgramTab);
            String cmd = "showFlowgramTab";
            ActionEvent ae = new ActionEvent(this, 666, cmd);
            log.debug("change to showFlowgramTab");
            // Runs last, after the read list, column of interest and read identifier are in the
            // project; projectPM must map AppAction.ShowFlowgramTab to an ActionPerformer for this
            // cast and call to work.
            ap.actionPerformed(ae);
          }
      }


    public String p2s(int nline, int px, int py)
      {
        int col = columnAtPoint(new Point(px, py));
        if (col == -1)
          {
            return "";
          }
        TableModel tableModel = getModel();
        if (col >= tableModel.getColumnCount())
          {
            return "";
          }
        int row = rowAtPoint(new Point(px, py));
        if (row == -1)
          {
            return "r1";
          }
        if (row >= tableModel.getRowCount())
          {
            return "r2";
          }

        if (nline == 0)
          {
            // base position of the column
            if (col == 0)
              {
                // The label column has no base position.
                return "";
              }
            else
              {
                IAlignSectionTableModel tm = (IAlignSectionTableModel) getModel();
                int dataCol = tm.getGlobalColumnFromViewColumn(col);
                int base = tm.getBaseForColumn(dataCol);
                if (base == -1)
                  {
                    return "";
                  }

                return integerFormatter.format(base);
              }
          }
        else if (nline == 1)
          {
            // The read name comes from model column 0 of the hovered row, whichever column is
            // under the point.
            Object val = tableModel.getValueAt(row, 0);
            return val.toString();
          }
        else if (nline == 2)
          {
            // row/col cell
            if (col == 0)
              {
                return "";
              }
            Object val = getValueAt(row, col);
            return val.toString();
          }

        return "";
      }

    public int getNLines()
      {
        // Three lines, matching nline 0 to 2 in p2s and getPrefix.
        return 3;
      }

    public String getPrefix(int nline)
      {
        if (nline == 0)
          {
            return "base:";
          }
        if (nline == 1)
          {
            return "read:";
          }
        if (nline == 2)
          {
            return "val:";
          }
        return "";
      }

    public NucleotideAlignmentTableModel getNucleotideAlignmentTableModel()
      {
        // Throws ClassCastException unless the model is a NucleotideAlignmentTableModel.
        return (NucleotideAlignmentTableModel) getModel();
      }


  }
