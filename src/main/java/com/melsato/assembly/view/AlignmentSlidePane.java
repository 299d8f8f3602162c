/*
 * Builds the alignment viewer's control panel and sliding table inside a forms layout, and keeps
 * the goto field, position-of-interest combo box, font slider and selected-base label in step with
 * the table. populate must run before any navigation method, because it creates alignmentTable and
 * slidingTablePanel; populatePOI creates poiComboBox only for mapper projects or when scaffold
 * view is enabled. Navigation always passes through gotoPosition: setPosition and the POI combo
 * write a number into gotoTF, gotoPosition cleans and clamps it, findBestStartBase picks a start
 * base that centres it, and then the sliding panel is moved and the matching column selected.
 * Labels for contig info, start and end are bound to AlignTableInfo properties through read-only
 * converters, while changes to the POI list property refill the shared poiList behind the combo
 * box.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.util.MouseTrackable;
import com.melsato.analysis.gui.util.SaveDialogPath;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.analysis.gui.util.SaveImageDialog;
import com.melsato.assembly.AlignAction;
import com.melsato.assembly.FlowAction;
import com.melsato.assembly.model.AlignTableInfo;
import com.melsato.assembly.model.AlignmentPositionOfInterest;
import com.melsato.assembly.model.HcStructVar;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.RefContigInfo;
import com.melsato.assembly.service.results.IAlignMeta;
import com.melsato.assembly.view.multiplex.MultiplexPositionOfInterest;
import com.melsato.assembly.view.results.IAlignSectionTableModel;
import com.melsato.converter.ReadOnlyAbstractConverter;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GUI object allowing the view of sliding alignment table.
 */
public class AlignmentSlidePane extends RocheBuilder {

    /**
     * Supplies the label and tooltip strings looked up in populate and populatePOI.
     */
    private final Resources resources = ResourceFactory.get(getClass());

    private final Log log = LogFactory.getLog(getClass());

    /**
     * Column and row specs returned by getLayoutSpecs; the cell numbers used in populate and
     * populatePOI (columns 2 to 24, rows 2, 4 and 6 onward) index into these entries, so inserting
     * or removing an entry shifts every placement after it.
     */
    private final static String[] LAYOUT = 
        {
            // Columns
            "BRU, pref, BRU, 40dlu, BRU, 40dlu, BRU, 40dlu, BRU, 40dlu, BRU, pref, (B*2)RU, (B*2)RU, pref, BRU, pref, BRU, 40dlu:grow, BRU, pref, BRU, pref, BRU:grow",
            // Rows
            "BRU, (B*4)RU, BRU, (B*4)RU, BRU, (B*4)RU, BRU, (B*4)RU, BRU, (B*4)RU,BRU, (B*4)RU, fill:pref:grow,  BRU"
        };
    /**
     * Font size the slider starts at and the size zoomToSelected restores; zoomToSelected does
     * nothing when the table already uses it.
     */
    private final static int CENTER_FONT_SIZE = 12;

    /**
     * Holds the project bean, which is read for the project type and PNG save location and is told
     * to switch alignment when a POI on another sequence is chosen.
     */
    private final ProjectPresentationModel projectPM;

    /**
     * Actions keyed by AlignAction and FlowAction constants, filled by initActions from the
     * constructor and fetched in populate to back the buttons and the goto field.
     */
    private final ActionInfoMap actions = new ActionInfoMap(20);

    /**
     * Holds the typed or programmatically set position; gotoPosition reads it and rewrites it when
     * the value had to be cleaned or clamped.
     */
    private final JTextField gotoTF = new JTextField("");

    private final JSlider fontSlider = new JSlider();
    
    /**
     * Formats positions for labels and combo entries with separators; gotoPosition strips such
     * separators again before parsing the goto field.
     */
    private final SeparatedIntegerFormatter formatter = new SeparatedIntegerFormatter();


    /**
     * Backing list of the POI combo box model; setPOIList clears and refills this same instance so
     * the combo box keeps showing it.
     */
    private final List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>();
    
    /**
     * Table state whose AlignMeta, section start and stop indexes and POI list are bound to labels
     * and listeners in populate.
     */
    private final AlignTableInfo alignTableInfo; 
    
    /**
     * Created only by populatePOI, so it stays null in projects that are neither mapper nor
     * scaffold-view-enabled; gotoPosition and setPOIList check for that, and the setSelectedPOI
     * methods expect it to exist.
     */
    private JComboBox poiComboBox;

    // initialized to null
    private AlignmentPositionOfInterest currentPOI;
    
    /**
     * Shows the base under the selected column; the column selection listener registered in
     * populate rewrites its text and tooltip.
     */
    private  JLabel selBaseLabel;
    
    /**
     * Assigned in populate; goto, zoom, font scaling and PNG export all act through it.
     */
    private SlidingTablePanel2 slidingTablePanel;
 
    /**
     * Assigned in populate to the same table the sliding panel wraps, so its selection and model
     * reflect what is on screen.
     */
    private AlignmentTableNoColHeader alignmentTable;
  
    
    /**
     * Only stores the models and builds the actions; no components other than the goto field and
     * slider exist until populate runs.
     */
    public AlignmentSlidePane(ProjectPresentationModel projectPM, AlignTableInfo alignTableInfo) {
        this.alignTableInfo = alignTableInfo;
        this.projectPM = projectPM;
        
        initActions();
        gotoTF.setHorizontalAlignment(JTextField.RIGHT);
    }

    public AlignTableInfo getAlignTableInfo() {
        return alignTableInfo;
    }

    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    /**
     * Return the alignment table being displayed.
     */
    public MouseTrackable getAlignmentTable() {
        return alignmentTable;
    }

    /**
     * Check the given start base for reasonableness and update to a reasonable
     * value if necessary. In order to be reasonable, a value must not exceed the
     * total number of bases in the sequence and must not be less than one. When
     * such a value is found, an error message is displayed and the corrected
     * value is returned.
     * 
     * @param startBase
     *            the suggested starting sequence base from which alignments are to be
     *            displayed right away.
     * @return value of startBase or a modified version of startBase to suit
     *         display specifications.
     */
    private int getReasonableStartBaseWithWarning(Component parent, int startBase) {
        
        // When the table info or its AlignMeta is missing, the input comes back unchanged and
        // without a dialog. With a 5,000-base sequence, 7,200 becomes 5,000 and 0 or -3 becomes 1,
        // each with an error dialog, while 2,500 is returned as it is.
        int rStartBase = startBase;
        if (alignTableInfo == null) {
            log.error("alignTableInfo null");
            return startBase;
        }
        if (alignTableInfo.getAlignMeta() == null) {
            log.error("getAlignMeta null");
            return startBase;
        }
        int numBasesInContig = alignTableInfo.getAlignMeta().getNumBases();
        StringBuilder message = null;
        // Mapper projects align against a reference and others against a contig; the word is used
        // only in the dialog text.
        String seqTypeName = (projectPM.getBean().getProjectType() == ProjectType.Mapper) ? "Reference" : "Contig";
       
        if (startBase > numBasesInContig) {
            message = new StringBuilder(100);
            message.append("The specified position exceeds the length of the ")
                    .append("current ").append(seqTypeName).append(".\n").append(
                            "Moving to the end of the ").append(seqTypeName).append('.');
            rStartBase = numBasesInContig;
        } else if (startBase <= 0) {
            message = new StringBuilder(100);
            message.append("The specified position is invalid.\n").append(
                    "Moving to the start of the " + seqTypeName).append('.');
            rStartBase = 1;
        } 
        
        // A message exists only when the value was clamped, so the dialog appears once per
        // correction and never for a value already in range.
        if (message != null) {
            String title = "Position out of range";
            JOptionPane.showMessageDialog(parent, message, title,
                    JOptionPane.ERROR_MESSAGE);

        }
            
        return rStartBase;
    }


    /**
     * Initialize the action map used by the buttons and the goto text field.
     */
    private void initActions() {
        // The Goto action is registered in populate on both the Goto button and the goto field, so
        // pressing Enter in the field also navigates; passing false marks it as a user entry,
        // which clears the POI selection.
        actions.put(new ActionPerformer(AlignAction.Goto) {
            /**
             * Moves the view to the position typed in the goto text field.
             * 
             * @param event
             *            the action event originating from the GoTo button or
             *            the goto text field.
             */
            public void actionPerformed(ActionEvent event) {
                gotoPosition(false);
            }
        });
        
        // Bound to the PNG button placed in row 4 by populate.
        actions.put(new ActionPerformer(AlignAction.OutputPNG) {
            /**
             * Saves the alignment table view as a PNG image.
             * 
             * @param event
             *            the action event originating from the PNG button.
             */
            public void actionPerformed(ActionEvent event) {
                outputPNG();
            }
        });

        
        // Bound to the zoom button next to the font slider; the action is keyed by a FlowAction
        // constant rather than an AlignAction one.
        actions.put(new ActionPerformer(FlowAction.ZoomInLabels) {
            /**
             * Zooms the view to the selected column.
             * 
             * @param event
             *            the action event originating from the zoom button.
             */
            public void actionPerformed(ActionEvent event) {
                zoomToSelected();
            }
        });

    }
    
    /**
     * Finds the best start base such that (if possible) the provided
     * <code>base</code> base position will end up at the most central location
     * in the currently visible table columns.
     */
    private int findBestStartBase(int base) {
        
        // Steps newBase back one base at a time until its column lies at least half the visible
        // column count left of the target's column, then returns the base after it, which puts the
        // target near the middle. With 80 nucleotide columns and one column per base, target 500
        // walks back to 460 (offset 40) and 461 is returned.
        int newBase = base;
        
        AlignTableModel atm = (AlignTableModel) alignmentTable.getModel();
        int vcc =atm.getNucleotideColumnCount();
        // Bases within the first half-width cannot be centred, so the view starts at base 1; with
        // 80 columns, base 30 gives 1.
        if (base < (vcc/2)) {
            log.info("base is in beginning half:" + (vcc/2));
            return 1;
        }
        int maxc = atm.getTotalReferenceAlignmentColumns();
        int maxb =atm.getTotalReferenceAlignmentBases();
        
        log.info("maxc:" + maxc + "  maxb:" + maxb);
        int vsc = atm.getVisibleStartColumn();
        int gc1 = atm.getColumnForBase(newBase);
        log.debug("find start base:" + base + "  vsc:" + vsc + " vcc:" + vcc+ " gc:" + gc1);
        // A negative column means the model has no column for the base, and the base itself is
        // returned as the start.
        if (gc1 < 0) {
            log.error("find best start base - do not have data? gc1:" + gc1 + " newBase:" + newBase);
            return newBase;
        }
        boolean done = false;
        // When more than a screenful of columns remains after the target, the half-width walk is
        // used; otherwise the end-of-alignment walk below runs.
        if ((maxc - gc1) > vcc) {
            log.debug("find start base - middle base - (vcc/2):" + (base-(vcc/2)));
            int half = (vcc/2);
            while (!done) {
                int gc = atm.getColumnForBase(newBase);
                int coff = gc1 - gc;
                if (coff >= half) {
                    log.info("middle base:" + base + "  newBase:" + newBase + " gc:" +gc);
                    return newBase+1;
                }
                // The walk never goes below base 1, so a target too close to the start for its
                // gaps still yields a valid start.
                if (--newBase < 1) {
                    return 1;
                }
            }
            log.error("find base middle?:" + newBase);
            return newBase;    
        }
        // Near the end of the alignment
        newBase--;
        int end = vcc;
        while (!done) {
            int gc = atm.getColumnForBase(newBase);
            int coff = gc1 - gc;
            if (coff >= end) {
                log.info("end base:" + base + "  newBase:" + newBase + " gc:" +gc);
                return newBase+1;
            }
            if (--newBase < 1) {
                return 1;
            }
        }
        
        return newBase;
    }

    /**
     * Changes the contig and/or position of the alignment view according to the
     * position information in the <code>gotoTF</code> text field. If the
     * position is not within the range of the currently specified contig, the
     * contig will remain the same, but the position will be reserved and the
     * text field repopulated with a position within the bounds of the current
     * contig.
     */
    private void gotoPosition(boolean fromPOI) {
        
        // Without AlignMeta there is no length to clamp against, so the method returns before
        // touching the field.
        if (alignTableInfo.getAlignMeta() == null) {
            log.error("gotoPosition - getAlignMeta null");
            return;
        }
        
        String gotoBaseStr = gotoTF.getText().trim();
        log.debug("gotoPosition:" + gotoBaseStr + ":");
        // must remove the separator chars to convert value to int
        String cleanedGotoBaseStr = (gotoBaseStr.startsWith("-") ? "-" : "") + gotoBaseStr.replaceAll("[^0-9]", "");
        log.debug("gotoPosition cleaned:" + cleanedGotoBaseStr + ":");
        if (!cleanedGotoBaseStr.equals(gotoBaseStr)) {
            gotoTF.setText(cleanedGotoBaseStr);
        }
        
        int gotoBaseOriginal;
        try {
            // An empty field, a lone minus or more digits than an int holds fails to parse and
            // falls back to -1, which the clamp then turns into 1 with an error dialog.
            gotoBaseOriginal = Integer.parseInt(cleanedGotoBaseStr);
        } catch (NumberFormatException e) {
            log.error("Invalid cleanedGotobase string:" + cleanedGotoBaseStr + ":");
            // Invalid value; it is corrected below
            gotoBaseOriginal = -1;
        }
        int gotoBase;
        try {
            // The built panel from get() parents the dialog; any exception while clamping sends
            // the view to base 1 instead.
            gotoBase = getReasonableStartBaseWithWarning(this.get(), gotoBaseOriginal);
            log.debug("gotoPosition reasonable:" + gotoBase);
            if (gotoBase != gotoBaseOriginal) {
                gotoTF.setText(Integer.toString(gotoBase));
            }
        } catch (Exception e) {
            log.error("Error coming up with reasonable value for gotoBaseOriginal:" + gotoBaseOriginal + ":" + e);
            gotoBase = 1;
        }
 
        try {
            // numVC is only logged here; centring relies on the model's own column count inside
            // findBestStartBase.
            int numVC = alignTableInfo.getAlignmentTableVisibleCols();
            
            log.info("goto base:" + gotoBase + " numVC:" + numVC);
            AlignTableModel atm = (AlignTableModel)alignmentTable.getModel();  
            // When the model has no column for the base, the sliding panel is first moved straight
            // to that base before the centred start is computed from the model.
            int gc1 = atm.getColumnForBase(gotoBase);
            if (gc1 < 0) {
                log.info("do not have data - gc1:" + gc1 + " gotoBase:" + gotoBase);
                slidingTablePanel.setBaseIndex(gotoBase);
            }
            // The centred start is clamped to at least 1 before it moves the sliding panel.
            int gotoBaseCenteredStart = findBestStartBase(gotoBase);
            if (gotoBaseCenteredStart < 1) {
                gotoBaseCenteredStart = 1;
            }
            log.info("goto base centered start:" + gotoBaseCenteredStart);
            slidingTablePanel.setBaseIndex(gotoBaseCenteredStart);

            int gc = atm.getColumnForBase(gotoBase);
            if (gc < 0) {
                log.error("ASP2 goto gotoBase:" + gotoBase);
                log.error("ASP2 goto gc:" + gc);
                log.error("ASP2 goto vsc:" + atm.getVisibleStartColumn());
            }
            // Converts the target's global column into a view column relative to the visible
            // start; global column 540 with visible start 500 selects view column 41, the same +1
            // offset zoomToSelected uses.
            int selc = (gc - atm.getVisibleStartColumn())+1;
            log.info("gotoPosition - pre-selc:" + selc + " jtcc:" + alignmentTable.getColumnCount());

            // A view column at or past the column count means the target is not on screen, so
            // nothing is selected and the POI selection is left as it is.
            if (selc >= alignmentTable.getColumnCount()) {
                log.error("gotoPosition -error-selc:" + selc + " jtcc:" + alignmentTable.getColumnCount());
                return;
            }
            log.info("gotoPosition selc:" + selc + " jtcc:" + alignmentTable.getColumnCount());
            alignmentTable.setColumnSelectionInterval(selc, selc);
            alignmentTable.repaint();
            
            // Clear out POI when value set by the goto TF. But must be from the USER
            // i.e. not because of the scrollbar or POI value changing to go to th position.
            if (!fromPOI && poiComboBox != null) {
                // Clearing the selection fires only a deselection event, which the combo's item
                // listener ignores, so this causes no further navigation.
                poiComboBox.setSelectedIndex(-1);
            }
        } catch (Exception ex) {
            log.error("goto error val:" + gotoBaseStr + ":" + ex);
        }
    }
    
    /**
     * Suggests a file name built from the contig name and first shown base, opens the save dialog
     * over the sliding panel starting at the last PNG location, and stores the chosen path back in
     * the project so the next save starts there. It needs populate to have run; if the dialog
     * cannot be built, the stored location is left unchanged.
     */
    public void outputPNG() {
        // Suggest a file 
        String sugFile = "alignment_" + slidingTablePanel.getContigName() + "_" + 
                                    slidingTablePanel.getBaseStart();
        
        String oldSavePath = projectPM.getBean().getPNGFileLocation();
        List<SaveFileFilter> filters = new ArrayList<SaveFileFilter>();
        filters.add(SaveImageDialog.PNG_FILE_FILTER);
        String pngTablePrompt = "Save Alignment table view as PNG";
        SaveDialogPath sd = null;
        try {
            sd = new SaveImageDialog(slidingTablePanel, pngTablePrompt, sugFile, 
                                oldSavePath, filters, this.get().getParent());
        } catch (BuilderException e) {
             log.error(e.getMessage(), e);
             return;
        }
        
        String savePath = sd.getSavedPath();
        projectPM.getBean().setPNGFileLocation(savePath);
    }
    
    /**
     * Slider runs from 2 to 16 starting at CENTER_FONT_SIZE, with bold minus and plus labels at
     * its left and right ends.
     */
    private JComponent createScaler() {
        JPanel jp = new JPanel(new BorderLayout());
        fontSlider.setMinimum(2);
        fontSlider.setMaximum(16);
        fontSlider.setMajorTickSpacing(2);
        fontSlider.setValue(CENTER_FONT_SIZE);
        fontSlider.setOpaque(false);
        fontSlider.addChangeListener(new ChangeListener() {
            /**
             * Handles a slider font change by updating the font in the
             * slidingTablePanel.
             * 
             * @param e
             *            the change event originating from the <code>fontSlider</code>.
             */
            public void stateChanged(ChangeEvent e) {
                JSlider source = (JSlider) e.getSource();
                // Acts only once a drag ends, and returns when the size already matches, so
                // zoomToSelected setting the slider after it has changed the table font causes no
                // second resize.
                if (!source.getValueIsAdjusting()) {
                    int fs = source.getValue();
                    int cfs = slidingTablePanel.getTableFontSize();
                    if (fs == cfs) {
                        return;
                    }
                    // The selected view column is read before the font change and set again
                    // afterwards, if still below the column count, so the same column index stays
                    // selected.
                    int selc = alignmentTable.getSelectedColumn();
                    log.info("new font size:" + fs + " cfs:" + cfs);
                    slidingTablePanel.setTableFontSize(fs);
                    if (selc >= 0) {
                        if (selc >= alignmentTable.getColumnCount()) {
                            return;
                        }
                        alignmentTable.setColumnSelectionInterval(selc,selc); 
                    }
                }
            }
         });
        jp.add(fontSlider, BorderLayout.CENTER);
        JLabel zoomplus = new JLabel("+");
        jp.add(zoomplus, BorderLayout.EAST);
        JLabel zoomminus= new JLabel("-");
        jp.add(zoomminus, BorderLayout.WEST);
        // Compatible bolding of fonts
        Font f = zoomplus.getFont();
        // Builds a bold font from the label's own family and size, used for both the plus and
        // minus labels.
        Font nf = new Font(f.getFontName(), Font.BOLD, f.getSize());
        zoomplus.setFont(nf);
        zoomminus.setFont(nf);
        
        return jp;
    }
    
    /**
     * Builds the POI combo box over the shared poiList, a renderer showing each entry's name and
     * position, and prev and next buttons that step the selected index. Selecting an entry
     * switches sequence when needed and navigates to its position. The controls sit in row 2 from
     * column 15 onward.
     */
    private void populatePOI(PanelBuilder panelBuilder, CellConstraints constraints) {
        SelectionInList<AlignmentPositionOfInterest> sil = new SelectionInList<AlignmentPositionOfInterest>(poiList);
        poiComboBox = BasicComponentFactory.createComboBox(sil);
        final JButton prevB = new JButton();
        final JButton nextB = new JButton();
        poiComboBox.addItemListener(new ItemListener() {
            /**
             * Handles the selection of an alignment position of interest.
             * 
             * @param ie
             *            the item event originating from the POI combo box.
             */
            public void itemStateChanged(final ItemEvent ie) {
                // Deselection events are ignored, so clearing the selection with index -1 never
                // navigates.
                if (ie.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                Object value = poiComboBox.getSelectedItem();
                // Multiplex entries are also handed to the project bean; other entries only log
                // and fall through to the shared handling below.
                if (value instanceof MultiplexPositionOfInterest) {
                    MultiplexPositionOfInterest mpoi = (MultiplexPositionOfInterest) value;
                    Sample s = mpoi.getSample();
                    log.info("MPOI sample:" + s);
                    log.info("sample project:" + projectPM.getBean().getProjectFullPath());
                    projectPM.getBean().setMultiplexSamplePOI(mpoi);
                } else {
                    log.debug("combo value not MPOI:" + value);
                }
                
                
                // The cast applies to every selected item, so the combo must hold only
                // AlignmentPositionOfInterest entries.
                AlignmentPositionOfInterest selPOI = (AlignmentPositionOfInterest) value;
                // Entries with a seqId of -1 are not navigable
                if (selPOI.getSeqId().getId() == RefContigInfo.MAXED_SEQID) {
                    log.error("selected maxed-too many");
                    return;
                }
                log.info("poi selected seqId:" + selPOI.getSeqId());
                
                int seli = poiComboBox.getSelectedIndex();
                // Prev and next are re-enabled from the new index before navigation, so they match
                // the selection even if navigation later fails.
                updatePrevNext(seli, prevB, nextB);
                
                // With at most one entry there is no earlier choice to compare against, so the
                // entry is recorded and the view jumps straight to its position.
                if (poiList.size() <=1) {
                    setPOI(selPOI);
                    setPosition(selPOI.getPosition(), true);
                    return;
                }
                
                // The previously recorded POI decides whether the sequence must change: with none
                // or the same seqId the view only moves, while a different seqId first loads that
                // sequence through the project bean, then moves and beeps.
                AlignmentPositionOfInterest prevPOI = getPOI();
                setPOI(selPOI);
                
                if (prevPOI == null) {
                    setPosition(selPOI.getPosition(), true);
                 } else  if (selPOI.getSeqId().getId() != prevPOI.getSeqId().getId()) {
                     
                    log.info("seqIds different - selPOI seqID:" + selPOI.getSeqId());
                    log.info("seqIds different - prevPOI seqID:" + prevPOI.getSeqId());
                    
                    // In a mapper project the entry comes from an HCDiff or an HcStructVar,
                    // otherwise it comes from a scaffold.
                    
                    if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
                        // For an HCDiff the reference accession number must be set as well.
                        if (selPOI.getName().equals("HCDiff")) {
                            // An HCDiff entry is rebuilt from the POI, with the sequence name as
                            // reference accession, the numeric id as hidden accession and the
                            // position as start in the reference.
                            HCDiff hcDiff = new HCDiff();
                            hcDiff.setReferenceAccessionNum(selPOI.getSeqId().getName());
                            hcDiff.setHiddenAccessionNum(String.valueOf(selPOI.getSeqId().getId()));
                            hcDiff.setStartPositionInReference(selPOI.getPosition());
                            projectPM.getBean().setAlignmentFromHCDiff(hcDiff);                            
                        } else {
                            // Any other mapper entry becomes an HcStructVar from the sequence id
                            // and position.
                            HcStructVar hcStructVar = new HcStructVar(selPOI.getSeqId().getId(), selPOI.getPosition());
                            projectPM.getBean().setAlignmentFromHcStructVar(hcStructVar);
                        }
                                    
                    } else {
                        // must be from scaffold
                        log.info("POI List - from scaffold");
                        // Outside mapper projects the scaffold is chosen by sequence name.
                        projectPM.getBean().setAlignmentFromScaffold(selPOI.getSeqId().getName());
                    }
                    // The position is applied only after the alignment has been switched, so the
                    // goto works against the new sequence's model.
                    setPosition(selPOI.getPosition(), true);
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    setPosition(selPOI.getPosition(), true);
                }
            }
        });
        // Shows "name:position" with the position passed through the formatter, plus the
        // description as tooltip; a null value, seen when nothing is selected, renders as empty
        // text with an empty tooltip.
        poiComboBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, 
                    boolean isSelected, boolean cellHasFocus) {
                String name;
                String toolTipText;
                if (value == null ) {
                    name = toolTipText = "";
                } else {
                    AlignmentPositionOfInterest POI = (AlignmentPositionOfInterest) value;
                    String fPos =formatter.format(POI.getPosition());
                    name= POI.getName() + ":" + fPos;
                    toolTipText = POI.getDescription();
                }
                setToolTipText(toolTipText);
                // Passes the built string rather than the POI to the default renderer, so the
                // label shows that text instead of the object's toString.
                return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
            }
        });
        
        String poiLabelStr1 = resources.getString("alignment.poi.label1");
        String poiLabelStr2 = resources.getString("alignment.poi.label2");
        String poiLabelTip = resources.getString("alignment.poi.tip");
        
        String poiNextTip = resources.getString("alignment.poi.next.tip");
        String poiPrevTip = resources.getString("alignment.poi.prev.tip");
        
        // The label is split over two centred lines to match the two-line labels in row 4.
        String poiHtml = makeCenteredTwoLineHtml(poiLabelStr1, poiLabelStr2);
        JLabel poiLabel = new JLabel(poiHtml);
        poiLabel.setToolTipText(poiLabelTip);
        panelBuilder.add(poiLabel, constraints.xy(15,2));
        panelBuilder.add(poiComboBox, constraints.xyw(17, 2,3));
        
        prevB.setToolTipText(poiPrevTip);
        String prevImageRef = "prevbutton";
        // Icons are optional; when a resource is missing the button keeps no icon and only its
        // tooltip.
        Icon icon = ResourceFactory.get(getClass()).getIcon(prevImageRef);
        if (icon != null) {
            prevB.setIcon(icon);
        }
        
        // Both buttons share a 20 by 20 preferred size so they fit the narrow pref columns next to
        // the combo box.
        Dimension smallerButton = new Dimension(20, 20);
        prevB.setPreferredSize(smallerButton);
        panelBuilder.add(prevB, constraints.xy(21, 2));
        panelBuilder.add(nextB, constraints.xy(23, 2));
       
        nextB.setToolTipText(poiNextTip);
        String imageRef = "nextbutton";
        Icon imageIcon = ResourceFactory.get(getClass()).getIcon(imageRef);
        if (imageIcon != null) {
             nextB.setIcon(imageIcon);
        }
        nextB.setPreferredSize(smallerButton);
        
        prevB.addActionListener(new ActionListener() {
            /**
             * Selects the previous position of interest.
             * 
             * @param ae
             *            the action event originating from the prev button.
             */
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Steps back only when something is selected; from index 0 this would request -1
                // and clear the selection, but updatePrevNext disables the button at that index.
                int seli = poiComboBox.getSelectedIndex();
                if (seli >= 0 ) {
                    seli--;
                    poiComboBox.setSelectedIndex(seli);
                }
            }
         });
        
        nextB.addActionListener(new ActionListener() {
            /**
             * Selects the next position of interest.
             * 
             * @param ae
             *            the action event originating from the next button.
             */
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Steps forward only when something is selected; updatePrevNext disables the
                // button at the last index, so the index stays in range.
                int seli = poiComboBox.getSelectedIndex();
                if (seli >= 0 ) {
                    seli++;
                    poiComboBox.setSelectedIndex(seli);
                }
            }
         });
        
        
    }

    /**
     * Lays out row 2 (sequence label and info, goto field and button, POI controls), row 4 (base
     * start, selected and end labels, font scaler, zoom and PNG buttons) and the sliding table
     * from row 6, and wires every binding and listener. It assigns alignmentTable and
     * slidingTablePanel, which all navigation methods need, so it must run before any of them.
     */
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {
        
        // Row 2
        String refLabel = resources.getString("alignment.ref.label");
        String contigLabel = resources.getString("alignment.contig.label");

        // The label reads reference for mapper projects and contig otherwise, matching the wording
        // of the range dialog.
        panelBuilder.addLabel(
                (projectPM.getBean().getProjectType()== ProjectType.Mapper ? refLabel: contigLabel),   
                constraints.xy(2, 2));
        
        // Follows the AlignMeta property of alignTableInfo, so the info label updates whenever the
        // meta is replaced.
        ValueModel atiMetaValueModel = new PresentationModel(alignTableInfo)
        .getModel(com.melsato.Utilities.beanName(AlignTableInfo.ATIProperty.AlignMeta));
        
        // Shows "displayName:numBases", or empty text when there is no meta; PropertyConnector
        // mirrors the same text into the label's tooltip.
        ValueModel metaInfo = new ReadOnlyAbstractConverter(atiMetaValueModel) {
            @Override
            public Object convertFromSubject(final Object input) {
                if (input == null) {
                    return "";
                }
                
                IAlignMeta aMeta = (IAlignMeta)input;
                return aMeta.getDisplayName() + ":" + aMeta.getNumBases();
            }
        };
    
        JLabel contigInfoLabel = BasicComponentFactory.createLabel(metaInfo);
        panelBuilder.add(contigInfoLabel, constraints.xywh(4, 2, 6, 1));
        PropertyConnector.connectAndUpdate(metaInfo,
                contigInfoLabel, "toolTipText");

        String baseLabelStr = resources.getString("alignment.base.label");
        // An empty second line makes this label take two lines like the start, selected and end
        // labels beside it.
        String baseLabelHtml = makeCenteredTwoLineHtml(baseLabelStr, "");
        panelBuilder.addLabel(baseLabelHtml, constraints.xy(2, 4));
        
        // Stuff having to do with the slider position
        String baseStartLabelStr = resources.getString("alignment.base.start.label");
        String baseSelectedLabelStr = resources.getString("alignment.base.selected.label");
        String baseEndLabelStr = resources.getString("alignment.base.end.label");
        
        String baseNotSelectedLableTip = resources.getString("alignment.base.notselected.tip");
        String baseNotSelectedValue = resources.getString("alignment.base.notselected.value");

        // Follows the section start index; the converter formats it with separators into a
        // two-line label, and a null index shows fixed placeholder text.
        ValueModel atiStartValueModel = new PresentationModel(alignTableInfo)
        .getModel(com.melsato.Utilities.beanName(AlignTableInfo.ATIProperty.AlignSectionStartIndex));
        
        ValueModel intToHtml = new ReadOnlyAbstractConverter(atiStartValueModel) {
            @Override
            public Object convertFromSubject(final Object input) {
                if (input == null) {
                    return  "fubar";
                }
                Integer inputInt = (Integer)input;
                String fbase = formatter.format(inputInt);
                return makeCenteredTwoLineHtml(baseStartLabelStr, fbase);
            }
        };
        
        JLabel baseStartLabel = BasicComponentFactory.createLabel(intToHtml);
        panelBuilder.add(baseStartLabel, constraints.xy(4, 4));
        
        
        // Starts with the not-selected value; the column selection listener below replaces it once
        // a column is chosen.
        String text = makeCenteredTwoLineHtml(baseSelectedLabelStr, baseNotSelectedValue);
          
        selBaseLabel = new JLabel(text);
        panelBuilder.add(selBaseLabel, constraints.xy(6, 4));
        
        // Follows the section stop index in the same way as the start label, with its own
        // placeholder for null.
        ValueModel atiStopValueModel = new PresentationModel(alignTableInfo)
        .getModel(com.melsato.Utilities.beanName(AlignTableInfo.ATIProperty.AlignSectionStopIndex));
         
       ValueModel intToHtml2 = new ReadOnlyAbstractConverter(atiStopValueModel) {
            @Override
            public Object convertFromSubject(final Object input) {
                if (input == null) {
                    return  "dodo";
                }
                Integer inputInt = (Integer)input;
                String fbase = formatter.format(inputInt);
                return makeCenteredTwoLineHtml(baseEndLabelStr, fbase);
            }
        };
        
        JLabel baseEndLabel = BasicComponentFactory.createLabel(intToHtml2);
        panelBuilder.add(baseEndLabel, constraints.xy(8, 4));
        

         // Set position of interest

        ValueModel atiPOIValueModel = new PresentationModel(alignTableInfo)
        .getModel(com.melsato.Utilities.beanName(
                AlignTableInfo.ATIProperty.AlignmentPositionsOfInterest));
        
        // On each new POI list the recorded POI is cleared, the shared list refilled and the first
        // entry selected unless it is a multiplex entry. The local poiList shadows the field;
        // setPOIList copies it into the field.
        atiPOIValueModel.addValueChangeListener(new PropertyChangeListener() {
            @SuppressWarnings("unchecked")
            public void propertyChange(PropertyChangeEvent pce) {
                Object object = pce.getNewValue();
                if (object == null) {
                    log.info("ATI poi pc - new POI list ------- null");
                } else {
                    List<AlignmentPositionOfInterest> poiList = (List<AlignmentPositionOfInterest>) object;
                    log.info("ATI poi pc - new POI list:" + poiList.size());
                    setPOI(null);
                    setPOIList(poiList);
                  // don't set the selected if a mplex is first i.e building from multiplex
                    if (poiList.isEmpty()) {
                        log.error("no poi in list");   
                    } else if (poiList.get(0) instanceof MultiplexPositionOfInterest) {
                      log.info("don't set selected poi to zero");
                    } else {
                      // Selecting index 0 fires the combo's item listener; with the recorded POI
                      // just cleared, it takes the single-entry or no-previous path and only moves
                      // the view without switching sequence.
                      setSelectedPOI(0);
                    }
                }
            }
        });

        // One Action instance backs both the button and the goto field, so both trigger the same
        // gotoPosition(false).
        Action gotoAction = actions.get(AlignAction.Goto);
  
        JButton gotoButton = new JButton(gotoAction);
        gotoButton.setIconTextGap(2);
        gotoTF.addActionListener(gotoAction);
        panelBuilder.add(gotoTF, constraints.xy(10, 2));
        panelBuilder.add(gotoButton, constraints.xyw(12, 2, 2));

        Action pngAction = actions.get(AlignAction.OutputPNG);
        JButton bPNG = new JButton(pngAction);
        panelBuilder.add(bPNG, constraints.xy(17, 4));
        
        
        // Set position of interest POI Combo Box
        
        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
            // POI controls exist only for mapper projects or when scaffold view is enabled;
            // otherwise poiComboBox stays null.
            populatePOI(panelBuilder, constraints);
        } else if (Project.isScaffoldViewEnabled()) {
            populatePOI(panelBuilder, constraints);    
        }
         
        // Row 6 - insert sliding table
     
 
        IAlignSectionTableModel contigSectionTableModel = alignTableInfo.getAlignSectionTM();

        /* 
         * Label and base positions of alignment table
         */

        AlignmentTableNoColHeader contigSectionTable = new AlignmentTableNoColHeader(contigSectionTableModel, projectPM, alignTableInfo);
        // From here on alignmentTable and slidingTablePanel are set, which goto, zoom, font
        // scaling and PNG export depend on.
        alignmentTable = contigSectionTable;
        SlidingTablePanel2 stp = new SlidingTablePanel2(contigSectionTable, contigSectionTableModel, projectPM, alignTableInfo);
        
        slidingTablePanel = stp;
        stp.addSliderListener();
        stp.setName("style:RocheWhiteBackground");
        // The sliding table spans columns 2 to 24 and the eight rows from row 6, including the
        // growing fill row.
        panelBuilder.add(stp, constraints.xywh(2, 6, 23, 8));
        
        JComponent scaler = createScaler();
        panelBuilder.add(scaler, constraints.xy(10,  4));
        
        Action labelsAction = actions.get(FlowAction.ZoomInLabels);
        JButton zoomSelected = new JButton(labelsAction);
        panelBuilder.add(zoomSelected,  constraints.xy(12, 4));
        
        // On each settled selection change, maps the selected view column to an alignment column
        // and that to a base, and shows the base; with no selection the label returns to the
        // not-selected value and tip.
        alignmentTable.getColumnModel().getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        if (e.getValueIsAdjusting()) {
                            return;
                        }
                        int selc = alignmentTable.getSelectedColumn();
                        log.debug("column sel:" + selc);
                        if (selc < 0) {
                            String text = makeCenteredTwoLineHtml(baseSelectedLabelStr, baseNotSelectedValue);  
                            selBaseLabel.setText(text);
                            selBaseLabel.setToolTipText(baseNotSelectedLableTip);
                        } else {    
                            // Two steps are needed: the table maps view to alignment column, then
                            // the model maps that column to a base.
                            int gcol = alignmentTable.getAlignmentColFromViewCol(selc);
                            // get the actual base from model coordinates
                            IAlignSectionTableModel atm = (IAlignSectionTableModel) alignmentTable.getModel();
                            int base = atm.getBaseForColumn(gcol);
                            log.info("column selected --- col:" + selc + " gcol:" + gcol + " base:" + base);
                            String fbase = formatter.format(base);
                            String text = makeCenteredTwoLineHtml(baseSelectedLabelStr, fbase);
                            selBaseLabel.setText(text);
                            selBaseLabel.setToolTipText(text);
                        }
                   }
                });
    
        return panelBuilder;
    }
    

    /**
     * Returns a HTML string comprised of the arguments passed in; it is
     * formatted such that the two strings should appear as central justified
     * two-line group as shown below.
     * 
     * <pre>
     *                                  label
     *                                  value
     * </pre>
     * 
     * @param label
     *            the short label for the value
     * @param value the value shown below the label
     * @return a HTML-formatted string representing a center justifed 
     *         two-line group
     */
    public static String makeCenteredTwoLineHtml(String label, String value) { 
        // Puts label, a line break and value inside a centred DIV and hands the result to
        // UIUtilities.toHTML; it is static so the converters and listeners can call it, for
        // example ("Start", "1,000") gives a DIV containing "Start<br>1,000".
        return UIUtilities.toHTML(new StringBuilder(200).append("<DIV ALIGN=CENTER>").append(label)
                .append("<br>").append(value));
    }
    
    /**
     * Enables buttons from the index and item count: with 5 entries, index 4 enables only prev,
     * index 0 or -1 only next and index 2 both; one entry or none disables both.
     */
    private void updatePrevNext(int seli, JButton prevB, JButton nextB) {
        if (poiComboBox.getItemCount() <= 1) {
            nextB.setEnabled(false);
            prevB.setEnabled(false);
        } else  if (seli >=poiComboBox.getItemCount()-1) {
            nextB.setEnabled(false);
            prevB.setEnabled(true);
        } else if (seli <=0) {
            prevB.setEnabled(false);
            nextB.setEnabled(true);
        } else {
            prevB.setEnabled(true);
            nextB.setEnabled(true);
        } 
     }
    

    /**
     * Resets the font to CENTER_FONT_SIZE and scrolls so the selected column, or the middle
     * visible column if none is selected, lands near view column 41. It returns at once when the
     * font is already that size.
     */
    public void zoomToSelected() {
        
        if (slidingTablePanel.getTableFontSize() == CENTER_FONT_SIZE) {
            return;
        }
        
        int sc = alignmentTable.getSelectedColumn();
        log.debug("zoom selected col:" + sc);
        int vcols = alignTableInfo.getAlignmentTableVisibleCols();
        log.debug("zoom vis cols:" + vcols);
        boolean select=true;
        // With no selection the middle visible column is used, such as view column 60 of 120, and
        // nothing is selected afterwards.
        if (sc < 0) {
            // if no selected column select the most centralized column 
            sc = vcols/2;
            select = false;
            log.debug("zoom no-selected col:" + sc);
        }
        IAlignSectionTableModel atm = (IAlignSectionTableModel)alignmentTable.getModel();
        int dataCol = atm.getGlobalColumnFromViewColumn(sc);
        log.debug("global col:" + dataCol);
        
        // The new start is fixed 40 columns before the target's global column, half of 80; global
        // column 1,000 starts at 960, and the +1 offset then selects view column 41.
        int numVC = 80;
        int dataColStart;
        log.debug("numVisCols:" + numVC);
        dataColStart = dataCol - (numVC/2);
        
        log.debug("data col start:" + dataColStart);
        // If that start would be negative, the target column itself becomes the start and view
        // column 1 is selected.
        if (dataColStart < 0) {
            dataColStart = dataCol;
        }
        // The start column is converted to a base because setBaseIndex positions by base.
        int bi = atm.getBaseForColumn(dataColStart);
        log.debug("zoomToSelected - goto base:" + bi );
        
        int gotoBase = bi;
        try {
            slidingTablePanel.setBaseIndex(gotoBase);
            // The table font changes before the slider value, so the slider listener finds equal
            // sizes and returns without resizing again.
            slidingTablePanel.setTableFontSize(CENTER_FONT_SIZE);
            fontSlider.setValue(CENTER_FONT_SIZE);
            if (select) {
                int selc = (dataCol - dataColStart)+1;
                alignmentTable.setColumnSelectionInterval(selc, selc);
            }
        } catch (Exception ex) {
            log.error("zoom error val:" + gotoBase + ":" + ex);
        }
    }


    /**
     * Writes the position into the goto field and runs gotoPosition; true keeps the POI selection.
     * A value beyond int range fails parsing there, becomes -1 and ends at base 1.
     */
    public void setPosition(long position, boolean fromPOI) {
        
        log.info("setPosition:"+ position + " fromPOI:"+ fromPOI);
        gotoTF.setText(Long.toString(position));
        gotoPosition(fromPOI);
    }

    
    public List<AlignmentPositionOfInterest> getPOIList() {
        return poiList;
    }


    /**
     * Does nothing until the combo box exists. The field list is cleared and refilled rather than
     * replaced, and the selection is cleared either way, so that selecting any entry next, even
     * the same index as before, fires a new SELECTED event; a null list leaves the combo empty.
     */
    public void setPOIList(List<AlignmentPositionOfInterest> poiList) {
        if (poiComboBox == null) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("setPOIList poiList:" + poiList);
        }
        // The existing list is refilled rather than replaced, since the combo box
        // model is built on it.
        this.poiList.clear();
        if (poiList != null) {
            log.info("setPOIList:" + poiList.size());
            this.poiList.addAll(poiList);

            poiComboBox.setSelectedIndex(-1);
        } else {
            log.info("setPOIList:" + poiList);
            poiComboBox.setSelectedIndex(-1);
        }
        poiComboBox.repaint();
    }


    /**
     * An empty list is ignored; otherwise the index must be -1 or within the list, as JComboBox
     * rejects other values, and the combo box must already exist.
     */
    public void setSelectedPOI(int index) {
        if (poiList != null) {
            log.info("setSelectedPOI:" + poiList.size() + ":" + index);
            if (!poiList.isEmpty()) {
                poiComboBox.setSelectedIndex(index);
            }
        }
    }

    /**
     * Records the POI that the combo listener compares against to decide whether the sequence
     * changes; it does not move the view.
     */
    public void setPOI(
            AlignmentPositionOfInterest currentPOI) {
        this.currentPOI = currentPOI;
    }


    /**
     * Null after a new POI list arrives, until the next selection records one.
     */
    public AlignmentPositionOfInterest getPOI() {
        return currentPOI;
    }


    /**
     * When the same object is already selected, the selection is cleared first so that selecting
     * it again fires a SELECTED event and navigates again; the check is by identity, so an equal
     * but distinct object skips that clearing.
     */
    public void setSelectedPOI(AlignmentPositionOfInterest apoi) {
        if (poiList.contains(apoi)) {
            
            log.info("setSelectedPOI found:" + apoi);
            if (poiComboBox.getSelectedItem() == apoi) {
                log.info("setSelectedPOI - selItem = apoi:" + poiComboBox.getSelectedItem());
                poiComboBox.setSelectedIndex(-1);
            }
            poiComboBox.setSelectedItem(apoi);
        } else {
            // An entry not in the list is only logged, and the current selection stays unchanged.
            log.error("setSelectedPOI - not found :" + apoi);
        }
    }
}
