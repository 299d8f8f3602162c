/*
 * Draws each cell of a reads table, taking text, icon, background and tooltip from the row object
 * in ReadsTableModel and from the file type the renderer was built for. Read data rows get
 * per-column statistics with digit separators, reference rows show the reference location name,
 * and result rows show the result file name. All three build a list of tooltip lines that is
 * joined into the cell tooltip at the end. Tables backed by any other model get plain text only,
 * and Mapper projects use mapped wording in tooltips while other project types use assembled
 * wording.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.assembly.model.FileType;
import com.melsato.assembly.model.ReferenceFacade;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.util.ProjectUtils;
import com.melsato.assembly.view.SeparatedIntegerFormatter;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table cell renderer for reads table.
 */
public class ReadsTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Joins MID names in the additional MIDs column, and its length is used to trim the trailing
     * separator.
     */
    private static final String COMMA_SEPARATOR = ", ";

    private final Log log = LogFactory.getLog(getClass());

    private final Resources resources = ResourceFactory.get(getClass());

    private final SeparatedIntegerFormatter integerFormatter = new SeparatedIntegerFormatter();

    /**
     * Light tint marking rows whose read was added during the run, applied only to unselected
     * cells.
     */
    private final Color readNotPartOfCurrentRunColor = new Color(227, 233, 244);

    /**
     * Fixed per renderer, and it chooses which branch of the switch handles every cell.
     */
    private final FileType fileType;

    private final ProjectType projectType;


    public ReadsTableCellRenderer(FileType fileType, ProjectType projectType)
    {
        this.fileType = fileType;
        this.projectType = projectType;
    }


    /**
     * Left empty so the superclass call in getTableCellRendererComponent does not set the text
     * from the raw value; the code below sets the text itself on every path.
     */
    @Override
    public void setValue(Object value) {
        // the text is set in getTableCellRendererComponent instead
    }


    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean cellHasFocus, int row, int visColumn) {

        // Runs first to set the selection and focus colors, font and border; the later setText,
        // setIcon and setBackground calls override what it chose.
        super.getTableCellRendererComponent(
            table, value, isSelected, cellHasFocus, row, visColumn);

        // Any other model has no ReadData rows, so the cell just shows the value's text and skips
        // icons and tooltips.
        if (!(table.getModel() instanceof ReadsTableModel)) {
            setText(value.toString());
            return this;
        }

        ReadsTableModel model = (ReadsTableModel) table.getModel();
        ReadData read = model.getRow(row);

        // the view column order may differ from the model's
        int column = table.convertColumnIndexToModel(visColumn);

        // This lets the user see which read data is in the table from
        // the runs that were part of the last register/run and which
        // ones are not part of that run.
        if (read.isAddedDuringRun()) {
            // Selected cells keep the selection background set by the superclass call.
            if (!table.isCellSelected(row, column)) {
                setBackground(readNotPartOfCurrentRunColor);
            }
        } else {
            if (!table.isCellSelected(row, column)) {
                setBackground(table.getBackground());
            }
        }

        // The same component is reused for every cell, so the icon and text from the previous cell
        // are cleared before this one is drawn.
        setIcon(null);
        setText("");

        // Lines for the cell tooltip. Each branch appends to the list, and after the switch the
        // list is turned into one tooltip.
        Collection<String> attributes = new ArrayList(10);

        boolean isRemoved = false;

        ReferenceFacade referenceValue;
        File resultFile;

        switch (fileType) {
            case ReadData:
                readDataRender(value, read, column, attributes);
                break;

            case Reference:
                referenceValue = (ReferenceFacade) value;
                attributes.addAll(ProjectUtils.extractInfo(referenceValue.getLocation()));

                setText(referenceValue.getLocation().getName());

                if (referenceValue.isFromService()) {
                    isRemoved = false;
                }
                break;

            case Result:
                resultFile = (File) value;
                attributes.addAll(ProjectUtils.extractInfo(resultFile));
                setText(resultFile.getName());
                break;

            default: ;
        }

        // Set after every branch, so the previous cell's tooltip is replaced even when no lines
        // were added.
        setToolTipText(UIUtilities.createTooltip(attributes.toArray()));

        // reference or user result marked for removal
        if (isRemoved) {
            setFont(getFont().deriveFont(Font.ITALIC));
            setEnabled(false);
        }

        return this;
    }


    /**
     * Fills the cell for a read data row by model column. The file name column carries the icon,
     * path, region and error text, columns 3 to 11 show statistics with detail lines in the
     * tooltip, and column 9 stays empty.
     */
    private void readDataRender(Object value, ReadData read, int column, Collection<String> attributes) {

        ValidationResult validation = read.getReadDataFacade().getValidationResult();

        // Any validation message counts as an error. Only when there is none is the to-service
        // error checked, and that case is flagged as hasAddRunError so the tooltip shows the
        // service's error description instead of the validation text.
        boolean hasError = validation.hasMessages();
        boolean hasAddRunError = false;

        if (!hasError
                && read.getReadDataFacade().isToService()
                && read.getReadDataFacade().getToService().isError()) {
            hasError = true;
            hasAddRunError = true;
        }

        // Columns 0, 1, 2 and 9 are drawn even for unprocessed reads. Every other column shows a
        // dash and the no-data tooltip until setProcessed(true) is called.
        if (!read.isProcessed() &&
                !(column == 0
                    || column == 1
                    || column == 2
                    || column == 9)) {
            setText("-");

            String noDataMsg = "Data will be available for this file the next time the project is run.";
            attributes.add(noDataMsg);
        } else {
            long numReads;
            long numBases;
            float percent;

            switch (column) {
                case 0: // File name column
                    setText(read.getName());

                    if (hasError) {
                        setIcon(ValidationResultViewFactory.getSmallErrorIcon());
                    } else {
                        setIcon(resources.getIcon(fileType.getIconReference()));
                    }

                    // The folder line is left out when the error comes from the to-service.
                    if (!hasAddRunError) {
                        attributes.add(resources.getString("file.tooltip.path") + ' '
                                + read.getPath());
                    }

                    String region = read.getRegion();
                    // An empty region or one of a single character is not listed in the tooltip.
                    if (region != null && region.length() > 1) {
                        attributes.add(resources.getString("file.tooltip.region") + ' '
                                + read.getRegion());
                    }

                    if (hasError) {
                        if (hasAddRunError) {
                            attributes.add(read.getReadDataFacade().getToService().getErrorDescription());
                        } else {
                            attributes.add(validation.getMessagesText());
                        }
                    }
                    break;

                case 1:
                    setText(value.toString());
                    break;

                case 2: // additional MIDs column
                    List<MIDOption> midOptionsList = read.getMidOptionsList();
                    if (midOptionsList != null) {
                        int numMIDs = midOptionsList.size();

                        if (numMIDs > 0) {
                            StringBuilder options = new StringBuilder(50);

                            // Appends a separator after each name when there are several and then
                            // cuts the last one, so names A and B build "A, B, " and are trimmed
                            // to "A, B". A single name gets no separator.
                            for (MIDOption option : midOptionsList) {
                                options.append(option.getName());
                                if (numMIDs > 1) {
                                    options.append(COMMA_SEPARATOR);
                                }
                            }

                            if (numMIDs > 1) {
                                options.setLength(options.length() - COMMA_SEPARATOR.length());
                            }

                            setText(options.toString());
                        } else {
                            setText("");
                        }
                    } else {
                        setText("");
                    }
                    break;

                // The text shows mapped-or-aligned reads, while the tooltip lists total file
                // reads, used reads with their percentage, and reads with a pair with the paired
                // percentage.
                case 3: // Num Reads Used column
                    setText(integerFormatter.format(read.getNumMappedOrAlignedReads()));

                    attributes.add(resources.getString("file.tooltip.file.read") + ' '
                            + integerFormatter.format(read.getNumFileReads()));
                    attributes.add(resources.getString("file.tooltip.reads.used") + ' '
                            + integerFormatter.format(read.getNumMappedOrAlignedReads()) + "  "
                            + read.getPercentReadsMappedOrAligned() + "%");
                    attributes.add(resources.getString("file.tooltip.paired.reads") + ' '
                            + integerFormatter.format(read.getNumWithPairedRead()) + "  "
                            + read.getPercentPairedReads() + "%");
                    break;

                case 4: // Num Bases Used column
                    setText(integerFormatter.format(read.getNumMappedOrAlignedBases()));

                    attributes.add(resources.getString("file.tooltip.file.bases") + ' '
                            + integerFormatter.format(read.getNumFileBases()));
                    attributes.add(resources.getString("file.tooltip.file.bases.used") + ' '
                            + integerFormatter.format(read.getNumMappedOrAlignedBases()) + "  "
                            + read.getPercentBasesMappedOrAligned() + "%");
                    break;

                case 5: // % Reads Mapped/Assembled column
                    percent = read.getPercentReadsMappedOrAligned();
                    numReads = read.getNumFileReads();
                    // The count is derived from the stored percentage rather than read from
                    // numMappedOrAlignedReads: 2000 file reads at 37.5 percent gives 2000 * 37.5 /
                    // 100 = 750, truncated to int.
                    int numMapped = (int) (numReads * percent / 100);

                    setText(Float.toString(percent));
                    attributes.add(resources.getString(projectType == ProjectType.Mapper
                                ? "file.tooltip.num.mapped"
                                : "file.tooltip.num.assembled") + ' '
                            + integerFormatter.format(numMapped));
                    break;

                case 6: // % All Reads Mapped/Assembled column
                    float percentAll = read.getPercentReadsMappedOrAlignedAll();

                    setText(Float.toString(percentAll));
                    break;

                case 7: // % Bases Mapped/Assembled column
                    percent = read.getPercentBasesMappedOrAligned();
                    numBases = read.getNumFileBases();
                    // Derived the same way as the read count, so 10000 file bases at 12.5 percent
                    // gives 1250.
                    int numBasesMapped = (int) (numBases * percent / 100);

                    setText(Float.toString(percent));
                    attributes.add(resources.getString(projectType == ProjectType.Mapper
                                ? "file.tooltip.num.mapped"
                                : "file.tooltip.num.assembled") + ' '
                            + integerFormatter.format(numBasesMapped));
                    break;

                case 8: // Inferred Read Error column
                    setText(Float.toString(read.getPercentInferredReadError()));
                    attributes.add(resources.getString("file.tooltip.num.inferred.read.errors") + ' '
                            + integerFormatter.format(read.getNumInferredReadErrors()));
                    break;

                case 9: // nothing rendered for this column
                    break;

                case 10: // % of Paired Reads column
                    // The file read count shown here comes from the same field as column 3's
                    // total, since the paired getter returns the file read count.
                    setText(Float.toString(read.getPercentPairedReads()));
                    attributes.add(resources.getString("file.tooltip.num.file.reads") + ' '
                            + integerFormatter.format(read.getNumFileReadsPaired()));
                    attributes.add(resources.getString("file.tooltip.num.with.pairing") + ' '
                            + integerFormatter.format(read.getNumWithPairedRead()));
                    break;

                case 11: // % Paired Reads Both Mapped/Assembled column
                    setText(Float.toString(read.getPercentPairedReadsBothAligned()));
                    // Four tooltip lines break down the pairs into both aligned, one unaligned,
                    // multiply aligned and both unaligned, each worded for mapping or assembly by
                    // project type.
                    attributes.add(resources.getString(projectType == ProjectType.Mapper
                                ? "file.tooltip.num.both.mapped"
                                : "file.tooltip.num.both.assembled") + ' '
                            + integerFormatter.format(read.getNumPairedReadsBothAligned()));
                    attributes.add(resources.getString(projectType == ProjectType.Mapper
                                ? "file.tooltip.num.one.unmapped"
                                : "file.tooltip.num.one.unassembled") + ' '
                            + integerFormatter.format(read.getNumPairedReadsOneUnaligned()));
                    attributes.add(resources.getString(projectType == ProjectType.Mapper
                                ? "file.tooltip.num.multiply.mapped"
                                : "file.tooltip.num.multiply.assembled") + ' '
                            + integerFormatter.format(read.getNumPairedReadsMultiplyAligned()));
                    attributes.add(resources.getString(projectType == ProjectType.Mapper
                                ? "file.tooltip.num.both.unmapped"
                                : "file.tooltip.num.both.unassembled") + ' '
                            + integerFormatter.format(read.getNumPairedReadsBothUnaligned()));
                    break;

                default:
                    // Model columns past 11 only log an error and leave the cell empty.
                    log.error("read cell renderer unhandled col:" + column);
                    break;
            }
        }
    }
}
