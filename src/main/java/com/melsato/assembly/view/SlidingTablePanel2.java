/*
 * Wraps an alignment table in a scroll pane that scrolls only vertically, with a separate
 * horizontal scroll bar whose value is a reference base position rather than a pixel offset.
 * Resizing the scroll pane or changing the font recomputes how many nucleotide columns fit, stores
 * that count in the shared AlignTableInfo and resizes the slider thumb. Slider moves go through
 * handleSliderValue, which either shifts the visible window inside the loaded data section or asks
 * the presentation model to load a new 2000-base section around the target, then records the
 * visible start and stop bases in AlignTableInfo. Header update events from the table model clear
 * the selection and resync the scroller's range and value. The slider only drives the table once
 * addSliderListener has been called, which the constructor does not do.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.AlignTableInfo;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.view.results.IAlignSectionTableModel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Primary container for alignment table and horizontal slider.
 */
public class SlidingTablePanel2 extends JPanel {

    private final Log log = LogFactory.getLog(this.getClass());
    /**
     * Horizontal bar whose value is the first visible reference base; its minimum is set to 1 in
     * setData.
     */
    private final JScrollBar scroller = new JScrollBar();
    /**
     * Besides configuring the scroller, a base delta of exactly this size makes handleSliderValue
     * move by table column.
     */
    private static final int UNIT_INCREMENT = 1;
    /**
     * Besides configuring the scroller, a base delta of exactly this size makes handleSliderValue
     * jump by base position, as a drag does.
     */
    private static final int BLOCK_INCREMENT = 40;

    private NucleotideAlignmentTable nucleotideAlignmentTable;
    private IAlignSectionTableModel tableModel;

    /**
     * Defaults only; the constructor and setTableFontSize replace both widths with the sizes the
     * table requires.
     */
    private int readLabelColumnWidth = 150;
    private int nucleotideColumnWidth = 10;

    private int fSize = 10;
    private Font tableFont = new Font("monospaced", Font.PLAIN, fSize);

    /**
     * While false, which is its default, the scroll pane's own horizontal bar is suppressed so
     * that only the scroller moves horizontally.
     */
    private boolean innerScroll;
    private ProjectPresentationModel projectPM;
    private JScrollPane scrollPane;
    /**
     * Shared with other views: receives the visible column count and the visible section's start
     * and stop bases.
     */
    private AlignTableInfo ati;

    /**
     * The font is applied before the column widths are read, init runs before setData because
     * setData uses the scroll pane and scroller it builds, and setTableFontSize runs last to size
     * the columns once the scroll pane exists.
     */
    public SlidingTablePanel2(NucleotideAlignmentTable table, IAlignSectionTableModel model,
            ProjectPresentationModel projectPM, AlignTableInfo alignTableInfo) {
        this.nucleotideAlignmentTable = table;
        this.projectPM = projectPM;
        this.ati = alignTableInfo;
        table.setFont(tableFont);
        nucleotideColumnWidth = nucleotideAlignmentTable.getRequiredNucleotideColumnWidth();
        readLabelColumnWidth = nucleotideAlignmentTable.getRequiredReadLabelColumnWidth();
        assert table.getModel() == model : "SlidingTablePanel2: Passed alignment table doesn't match passed model";
        init();
        this.setData(model);
        setTableFontSize(tableFont.getSize());
    }

    /**
     * Leaves the table, model, scroll pane and info object unset, and most methods here
     * dereference them.
     */
    public SlidingTablePanel2() {
    }

    /**
     * Set the font size.
     *
     * @param fs the new font size
     */
    public void setTableFontSize(int fs) {
        fSize = fs;
        tableFont = new Font("monospaced", Font.PLAIN, fSize);
        // The required widths are re-read after the font is applied, so the column count uses
        // widths for the new size.
        nucleotideAlignmentTable.setFont(tableFont);
        int tcs = calculateTableColumnSpace();
        nucleotideColumnWidth = nucleotideAlignmentTable.getRequiredNucleotideColumnWidth();
        readLabelColumnWidth = nucleotideAlignmentTable.getRequiredReadLabelColumnWidth();
        updateTableColumnCount(tcs);
        repaint();
    }

    /**
     * Get the font size.
     *
     * @return the current font size of the table
     */
    public int getTableFontSize() {
        return nucleotideAlignmentTable.getFont().getSize();
    }

    /**
     * Puts the table's scroll pane in the centre and the scroller, in a wrapper panel, along the
     * bottom, then recomputes the column count whenever the scroll pane is resized.
     */
    public void init() {
        this.setLayout(new BorderLayout());
        scrollPane = new JScrollPane(nucleotideAlignmentTable);
        if (!innerScroll) {
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);
        scroller.setOrientation(JScrollBar.HORIZONTAL);
        scroller.setUnitIncrement(UNIT_INCREMENT);
        scroller.setBlockIncrement(BLOCK_INCREMENT);

        JPanel cjp = new JPanel();
        cjp.setLayout(new BorderLayout());
        cjp.add(scroller, BorderLayout.CENTER);
            add(cjp, BorderLayout.SOUTH);


        scrollPane.addComponentListener(new ComponentAdapter() {


            public void componentResized(ComponentEvent e) {
                // The selection is captured before the column count changes: the column as an
                // index and the row as its sequence ID, because the row index may shift.
                int currentlySelectedColumn = nucleotideAlignmentTable.getSelectedColumn();
                int currentlySelectedRow = nucleotideAlignmentTable.getSelectedRow();
                AlignRow selectedAlignRow = (currentlySelectedRow == -1) ? null : tableModel.getAlignmentRow(currentlySelectedRow);
                int selectedSeqId = (selectedAlignRow != null) ? selectedAlignRow.getSeqID() : -1;

                updateTableColumnCount(calculateTableColumnSpace());

                if (currentlySelectedColumn != -1) {
                    if (currentlySelectedColumn < nucleotideAlignmentTable.getColumnCount()) {
                        nucleotideAlignmentTable.getColumnModel().getSelectionModel().
                                setSelectionInterval(currentlySelectedColumn, currentlySelectedColumn);
                    }
                    else {
                        // If the old selected column no longer fits, the row is not reselected
                        // either.
                        selectedAlignRow = null;
                    }
                }
                if (selectedAlignRow != null) {
                    int movedRowWithSeqId = tableModel.getRowNumWithSeqId(selectedSeqId);
                    if (movedRowWithSeqId != -1) {
                        nucleotideAlignmentTable.getSelectionModel().setSelectionInterval(movedRowWithSeqId, movedRowWithSeqId);
                    }
                }
            }
        });
    }

    /**
     * Floors (width minus label column) divided by the column width: 800 px with a 150 px label
     * and 10 px columns gives 65. A width narrower than the label column gives a negative count,
     * such as 100 px giving -5.
     */
    private int calcNucleotideCols(int width) {
        int dw = width - readLabelColumnWidth;
        double ddcols = ((double) dw) / nucleotideColumnWidth;
        int cols = (int) Math.floor(ddcols);
        log.debug("calc cols w:" + width + " cols:" + cols);
        return cols;
    }

    private int calculateTableColumnSpace() {

        // Before layout this width is 0, which the check below turns into a 0 return.
        int w = scrollPane.getSize().width;

        // we check for a vertical scroll bar and make sure that when 
        // we update the count the scroller doesn't become visible again.
        JScrollBar vertScroll = scrollPane.getVerticalScrollBar();
        if (vertScroll != null) {
            int scrollWidth = 0;
            Insets vertInsets = vertScroll.getInsets();
            if (vertInsets != null) {
                scrollWidth += vertInsets.right + vertInsets.left;
            }

            scrollWidth += vertScroll.getSize().width;
            // Takes off the vertical bar's width and insets, e.g. 816 px less a 16 px bar with no
            // insets leaves 800 px for columns.
            w -= scrollWidth;
        }

        if (w <= 0) {
            log.debug("calculateTableColumnSpace when table not currently established in view");
            return 0;
        }
        else {
            return w;
        }

    }

    private void updateTableColumnCount(int width) {
        // A zero width means the scroll pane is not laid out yet, so the stored column count and
        // slider are left unchanged.
        if (width <= 0) {
            log.debug("Called updateTableColumnCount with width=" + width);
            return;
        }

        int nucCols = calcNucleotideCols(width);
        log.info("updateTableColumnCount w:" + width + " nucCols:" + nucCols);
        ati.setAlignmentTableVisibleCols(nucCols);
        updatedHorizontalSliderWidth();
    }

    /**
     * Each call registers one more listener, so calling it twice makes each slider move run
     * handleSliderValue twice.
     */
    public void addSliderListener() {

        scroller.addAdjustmentListener(new AdjustmentListener() {

            public void adjustmentValueChanged(AdjustmentEvent ae) {
                int val = ae.getValue();
                 log.debug("ATIndex:" + SlidingTablePanel2.this.ati.hashCode() + " slider val:" + val);
                // Both branches pass the value on, so the table follows the slider while it is
                // being dragged as well as on release.
                if (ae.getValueIsAdjusting()) {
                    handleSliderValue(val);
                }
                else {
                    handleSliderValue(val);
                }
            }
        });

    }

    /**
     * The argument is the new first visible base, read from the slider.
     */
    void handleSliderValue(int newStartBasePosition) {

        log.info("handleSlider ---- newSBP:" + newStartBasePosition);
        int selectedColumn = nucleotideAlignmentTable.getSelectedColumn();
        int selectedRow = nucleotideAlignmentTable.getSelectedRow();
        AlignRow selectedAlignRow = (selectedRow == -1) ? null : tableModel.getAlignmentRow(selectedRow);
        int selectedSeqId = (selectedAlignRow != null) ? selectedAlignRow.getSeqID() : -1;

        // Kept so the selected column can be shifted by how far the start column moves.
        int prevStartColumnValue = tableModel.getVisibleStartColumn();

        int prevBaseVal = tableModel.getVisibleStartBase();
        int baseDelta = newStartBasePosition - prevBaseVal;
        log.debug("handleSlider newSBP:" + newStartBasePosition + " prev:" + prevBaseVal + " ============");
        log.debug("bdiff:" + baseDelta);

        // single-step moves are handled by columns, everything else as a direct move by base
        boolean usecols = false;
        int absdiff = Math.abs(baseDelta);
        // For example, with the previous start base at 100, a new value of 101 moves by column,
        // 140 jumps by base, and a drag to 500 also jumps by base.
        if (absdiff == BLOCK_INCREMENT) {
            usecols = false;
        }
        else if (absdiff == UNIT_INCREMENT) {
            usecols = true;
        }

        if (!usecols) {
            // Inside the loaded section only the start base changes; outside it a new section
            // around the target is fetched.
            if (tableModel.isBaseInDatabaseRange(newStartBasePosition)) {
                updateBaseStart(newStartBasePosition);
            }
            else {
                // out of range
                newDatabaseSectionCenteredAt(newStartBasePosition);
            }
        }
        else {

            int prevCol = tableModel.getColumnForBase(prevBaseVal);
            log.debug("prevBase:" + prevBaseVal + " prevColVal:" + prevCol);
            // The column path works in table columns, which may differ from bases, so the previous
            // base is converted to its column before the delta is added.
            int colVal = (prevCol + baseDelta);

            int lowColumn = colVal;
            int highColumn = (colVal + ati.getAlignmentTableVisibleCols() - 1);


            int visibleReferenceColumns = ati.getAlignmentTableVisibleCols();
            int maxReasonableColumn = tableModel.getTotalReferenceAlignmentColumns();
            if (highColumn > maxReasonableColumn) {
                log.debug("Changing highColumn from " + highColumn + " to " + maxReasonableColumn);
                // Caps the right edge at the last alignment column so the window never runs past
                // the end of the data.
                highColumn = maxReasonableColumn;
            }
            // When not capped, this equals colVal. With 1000 columns, 65 visible and prevCol 936,
            // a step of 1 gives colVal 937 and high 1001, which is capped to 1000, so newLeft is
            // 936.
            int newLeftColumn = highColumn - visibleReferenceColumns + 1;
            if (newLeftColumn < colVal) {
                log.debug("Changing colVal from " + colVal + " to " + newLeftColumn);
                colVal = newLeftColumn;
            }

            // In that capped case the window is already at the end, so nothing moves and the
            // selection is left as it is.
            if (newLeftColumn == prevCol) {
                log.debug("Skipping: New Left = prevCol = "+ newLeftColumn);
                return;
            }

            // lowColumn keeps the uncapped start, so the range check covers the requested left
            // edge as well as the capped right edge.
            if (tableModel.isColInDatabaseRange(lowColumn) && tableModel.isColInDatabaseRange(highColumn)) {
                log.debug(" col in range colVal:" + colVal);
                updateColStart(colVal);
            }
            else {
                // out of range
                log.debug(" col out of range.. forcing data reload:" +lowColumn + "-" + highColumn + " needed for move to " + colVal);
                // The section is reloaded around the target base before the start column is set,
                // so that the column falls within the loaded data.
                newDatabaseSectionCenteredAt(newStartBasePosition);
                updateColStart(colVal);
            }
        }

        if (selectedColumn != -1) {
            int newStartColumnValue = tableModel.getVisibleStartColumn();
            int columnDelta = newStartColumnValue - prevStartColumnValue;
            // Moves the selected column left by the distance the window scrolled, e.g. column 20
            // becomes 15 after a 5-column move. Outside 1 to the nucleotide column count the
            // column and row selections are both dropped.
            int newSelectedColumn = selectedColumn - columnDelta;
            if ((newSelectedColumn >= 1) &&
                    (newSelectedColumn <= ((AlignTableModel) tableModel).getNucleotideColumnCount())) {
                nucleotideAlignmentTable.getColumnModel().getSelectionModel().
                        setSelectionInterval(newSelectedColumn,newSelectedColumn);
            }
            else {
                selectedAlignRow = null;
            }
        }
        if (selectedAlignRow != null) {
            int movedRowWithSeqId = tableModel.getRowNumWithSeqId(selectedSeqId);
            if (movedRowWithSeqId != -1) {
                nucleotideAlignmentTable.getSelectionModel().setSelectionInterval(movedRowWithSeqId,movedRowWithSeqId);
            }
        }

        // Re-sizes the slider thumb for the new window.
        updateTableColumnCount(calculateTableColumnSpace());
    }

    private void updatedHorizontalSliderWidth() {
        // The cast requires an AlignTableModel. For example, 65 visible bases gives a thumb size
        // of 61; a count of zero or less leaves the thumb unchanged.
        int visibleWidth= ((AlignTableModel) tableModel).getVisibleReferenceBases();
        if (visibleWidth > 0) {
            // we give ourselves a bit of fudge room
            int safetyFudge = 4;
            scroller.setVisibleAmount(visibleWidth - safetyFudge);
            log.debug("Scroller visible/max=" + scroller.getVisibleAmount() + "/" + scroller.getMaximum());
        }
    }

    public void updateColStart(int startColumn) {
        log.info("updateColStart col:" + startColumn);
        // If the model rejects the column, the error is logged and AlignTableInfo keeps its old
        // start and stop.
        boolean ok = tableModel.setVisibleStartColumn(startColumn);
        if (!ok) {
            log.error("updateColStart - error - startCol:" + startColumn);
            return;
        }
        if (projectPM != null) {
            int startBase = tableModel.getBaseForColumn(startColumn);
            log.debug("updateColStart col:" + startColumn + " bi:" + startBase);
            ati.setAlignSectionStartIndex(startBase);
            ati.setAlignSectionStopIndex(tableModel.getVisibleEndBase());
        }
    }

    public void updateBaseStart(int startBase) {
        log.info("updateBaseStart  new startBase:" + startBase);
        // If the model rejects the base, the error is logged and AlignTableInfo keeps its old
        // start and stop.
        boolean ok = tableModel.setVisibleStartBase(startBase);
        if (!ok) {
            log.error("updateBaseStart - error startBase:" + startBase);
            return;
        }
        if (projectPM != null) {
            ati.setAlignSectionStartIndex(startBase);
            ati.setAlignSectionStopIndex(tableModel.getVisibleEndBase());
        }


    }

    public int getBaseStart() {
        return tableModel.getVisibleStartBase();
    }

    public String getContigName() {
        return tableModel.getName();
    }

    public void newDatabaseSectionCenteredAt(int startBase) {

        log.info("newDatabaseSectionCenteredAt  base:" + startBase);
        // Must load a new data section.
        int dataSize = 2000;

        // center the section on the startBase.
        int dataBaseStart = startBase - (dataSize / 2);
        // A 2000-base window centred on the target: 5000 gives 4000 to 6000, and 300 is clamped to
        // 1 to 2000.
        int dataBaseStop = startBase + (dataSize / 2);
        if (dataBaseStart < 1) {
            dataBaseStart = 1;
            dataBaseStop = dataSize;
        }

        int maxBases = tableModel.getTotalReferenceAlignmentBases();
        // On a short reference, e.g. 1500 bases with a target of 300, the stop becomes 1500, and
        // the start (1500 - 2000 = -500) is clamped back to 1.
        if (dataBaseStop > maxBases) {
            dataBaseStop = maxBases;
            log.info("stop maxed at base:" + dataBaseStop);
            // get back same amount of data
            dataBaseStart = dataBaseStop - dataSize;
            if (dataBaseStart < 1) {
                // protect against too much
                log.debug(" readjust startbase:" + 1 + " end:" + dataBaseStop);
                dataBaseStart = 1;
            }
        }
        int numBasesInContig = ati.getAlignMeta().getNumBases();
        // A target beyond the contig's base count shows the warning and returns without loading a
        // section or changing AlignTableInfo.
        if (startBase > numBasesInContig) {

            StringBuilder message = new StringBuilder(100);
            message.append("The specified position is greater than the number of bases in the current contig. ").
                    append("\n \n\n Moving to the end of the contig.").
                    append('\n');
            String dlogTitle = "Warning";
            showWarningDialog(dlogTitle, message.toString());
            return;
        }

        // The presentation model receives both the section bounds and the target base, which sets
        // the visible start in the new section.
        projectPM.updateAlignSection(dataBaseStart, dataBaseStop, startBase, ati);

        log.info("baseStart = " + dataBaseStart + "   baseStop = " + dataBaseStop + "  startBase = " + startBase);

        if (projectPM != null) {
            ati.setAlignSectionStartIndex(startBase);
            ati.setAlignSectionStopIndex(tableModel.getVisibleEndBase());
        }

    }

    void showWarningDialog(String dlogTitle, String msgDetails) {

        // Parents the dialog on the frame that contains this panel; the message type is
        // ERROR_MESSAGE even though the title reads Warning.
        Frame frame = JOptionPane.getFrameForComponent(this);
        JOptionPane.showMessageDialog(
                frame, msgDetails, dlogTitle,
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Respond to new table model.
     */
    public void setData(final IAlignSectionTableModel model) {

        tableModel = model;

        // A listener is added on every call, so calling setData again on the same model registers
        // a second one.
        tableModel.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent tme) {
                if (tme.getType() == TableModelEvent.UPDATE) {
                    int fr = tme.getFirstRow();
                    // A first row of -1 marks a header or structure update, meaning a new section
                    // was loaded. Other UPDATE events are ignored, and any other event type is
                    // logged as an error.
                    if (fr == -1) {
                        // header data send us new scroller data
                        log.debug("table event - update - header");
                        log.debug("column count:" + tableModel.getColumnCount());
                        nucleotideAlignmentTable.getSelectionModel().clearSelection();
                        nucleotideAlignmentTable.getColumnModel().getSelectionModel().clearSelection();
                        // The new section starts with no selection, scrolled to the top.
                        scrollPane.getVerticalScrollBar().setValue(0);
                        tableUpdated();
                    }
                }
                else {
                    log.error("table event unknown:" + tme);
                }

            }
        });

        nucleotideAlignmentTable.setModel(model);
        // Provisional range, e.g. 1000 columns gives a maximum of 990; tableUpdated later replaces
        // the maximum with a base count.
        int max = model.getTotalReferenceAlignmentColumns();
        scroller.setMinimum(1);
        log.debug("setData scroll max:" + max);
        // keep the scroll range a few columns short of the table end.
        if (max > 0) {
            int endoff = 10;
            scroller.setMaximum(max - endoff);
        }
    }

    public void tableUpdated() {

        // A negative database start base means no section has been loaded, and the scroller is
        // left untouched.
        int min = tableModel.getDatabaseStartBase();

        if (min < 0) {
            // data not ready yet
            log.debug("tableUpdated - data not ready");
            return;
        }

        int referenceBases = tableModel.getTotalReferenceAlignmentBases();

        // the scroller maximum is exclusive, so use one more than the reference base count
        int exclusiveMaxValue = referenceBases+1;
        log.debug("tableUpdated scroll exclusive max value:" + exclusiveMaxValue + " old jsb max :" + scroller.getMaximum());
        int bsi = tableModel.getVisibleStartBase();
        log.info("tableUpdated scroll value vis base start:" + bsi);
        BoundedRangeModel brm = scroller.getModel();
        // Setting the maximum before the value lets the value be any base up to the reference
        // length; the model keeps the value within its range minus the thumb size.
        brm.setMaximum(exclusiveMaxValue);
        brm.setValue(bsi);
    }

    public void setBaseIndex(int baseIndex) {
        log.info("setBaseIndex bi:" + baseIndex);
        // Inside the loaded section the start base is set directly, without the result check in
        // updateBaseStart.
        boolean inData = tableModel.isBaseInDatabaseRange(baseIndex);
        if (inData) {
            log.debug("setBaseIndex inData bi:" + baseIndex);
            tableModel.setVisibleStartBase(baseIndex);
        }
        else {
            log.info("setBaseIndex new section bi:" + baseIndex);

            // Go for a new section
            newDatabaseSectionCenteredAt(baseIndex);
        }

        if (projectPM != null) {
            // Reads the start back from the model, so the scroller shows where the table actually
            // landed after the section load.
            int startBase = tableModel.getVisibleStartBase();
            baseIndex = startBase;
            log.info("setBaseIndex - tm - vis start base:" + baseIndex);
            ati.setAlignSectionStartIndex(startBase);
            ati.setAlignSectionStopIndex(tableModel.getVisibleEndBase());
        }

        log.info("setBaseIndex ----- scroller.setValue:" + baseIndex);
        // When the value changes and addSliderListener has been called, this fires an adjustment
        // event, so handleSliderValue runs again for the same base.
        scroller.setValue(baseIndex);
    }
}
