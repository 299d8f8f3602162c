/*
 * Shows three stacked flowgram bar plots for one read of the current assembly: an ideal flowgram
 * built from the reference bases aligned with the read, the read's own flowgram aligned to that,
 * and their difference. A selection in the read combo (through the item listener), or the panel
 * being resized or shown, leads to updateSWFGPlots. updateSWFGPlots builds a FlowgramAlign through
 * createFlowgramAlign and makeIdealFlowgram, then either creates the plots or refills them, links
 * their limits and sets their y ranges. updateFlowFocus then maps the project's column of interest
 * to a flow and scrolls every plot to it. The three plot fields are null together while a message
 * label is shown instead; the actions test them before acting. populate must build the control
 * view before the plots view, because setNullPlot clears the mouse tracker and legend panels that
 * the control view creates.
 */
package com.melsato.assembly.view;

import static com.melsato.Utilities.beanName;

import au.com.bytecode.opencsv.CSVWriter;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.FlowgramAlign;
import com.melsato.analysis.SffWellFlowgram;
import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.Writable;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.Mcr;
import com.melsato.analysis.gui.util.MouseTrackable;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.SaveDialogPath;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.analysis.gui.util.SaveImageDialog;
import com.melsato.analysis.gui.wells.Flowgram;
import com.melsato.analysis.plot.FlowHistoPlot;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoLegend;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.plot.HorizCategoryAxis;
import com.melsato.analysis.wells.ControlFragment;
import com.melsato.analysis.wells.WellFlowgram;
import com.melsato.assembly.FlowAction;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.IAlignSection;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadIdentifier;
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.io.csv.CSVWriterWrapper;
import com.melsato.roche.RocheBuilder;
import com.melsato.roche.RocheMeasures;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Flowgram Pane = flowgrams associated with the long reads that are part of the current assembly
 *
 */
public class FlowgramPane extends RocheBuilder implements Writable {
    private static final Log LOG = LogFactory.getLog(FlowgramPane.class);
    private static final Resources RESOURCES = ResourceFactory.get(FlowgramPane.class);

    /**
     * Background of the scroll pane that holds the plots.
     */
    private static final Color RocheColor01_BrightGray = new Color(0xF7, 0xF7, 0xF7);
    /**
     * Smallest half-range of the difference plot's y axis, and the starting value of
     * lastDifferenceHeight.
     */
    private static final int PREFERED_DIFFERENCE_HEIGHT = 2;
    /**
     * Bar width that makePlot forces on every plot.
     */
    private static final int BAR_WIDTH = 5;

    /**
     * Column spec first, row spec second: populate puts the control view in column 2 and the plots
     * in column 4, both in the growing row 2.
     */
    private static final String[] LAYOUT = new String[] {
            "BRU, (B*20)RU, BRU, fill:pref:grow, BRU",
            "BRU, fill:pref:grow, BRU"
    };

    private final ProjectPresentationModel projectPM;
    private final ProjectType projectType;
    /**
     * Holds every navigation, zoom and export action; the buttons built in both views take their
     * Action objects from here.
     */
    private final ActionInfoMap actions = new ActionInfoMap(20);

    /**
     * Flowgram of the read now plotted, set by updateSWFGPlots; while it is null, updateFlowFocus
     * does nothing.
     */
    private SffWellFlowgram selReadFG;
    /**
     * Alignment row of the plotted read as the project model returned it; updateFlowFocus uses its
     * start column and gapped alignment.
     */
    private AlignRow selReadRow;

    /**
     * Read last taken from the combo; the export actions use its name in the suggested file names.
     */
    private ReadIdentifier readIdentifier;
    /**
     * The read and column last handled; handleSelectedFlowgram compares against them to skip the
     * flow-focus update when neither has changed.
     */
    private ReadIdentifier lastReadIdentifier;
    private int lastColumnOfInterest = -1;

    /**
     * Alignment of the read flowgram with the ideal reference flowgram; updateFlowFocus uses it to
     * turn a read flow into a flow of the aligned read.
     */
    private FlowgramAlign flowgramAlign;

    /**
     * All three plots are created together in updateSWFGPlots and set to null together in
     * setNullPlot.
     */
    private FlowHistoPlot flowgramPlotRef;
    private FlowHistoPlot flowgramPlotRead;
    private FlowHistoPlot flowgramPlotDiff;
    /**
     * Title strip above the plots; it exists only after the plots have first been created.
     */
    private JLabel plotTitle;
    private JPanel plotPanel;
    /**
     * Always a JLabel, which setNullPlot relies on when it casts it to set the message.
     */
    private Component nullPlot;

    static final String NO_READS = RESOURCES.getString("tab.flowgram.noreads");
    static final String NO_FLOWGRAM_FOR_READ = RESOURCES.getString("tab.flowgram.noflowgram");

    /**
     * Hold the mouse tracker and the legend; updateSWFGPlots replaces their content when it
     * creates plots, and setNullPlot empties them.
     */
    private JPanel legPanel, mtPanel;
    /**
     * Items are ReadIdentifier objects; the renderer, the listeners and handleSelectedFlowgram all
     * cast them to that type.
     */
    private JComboBox filteredContigReadCombo;

    public String[] getLayoutSpecs() { return LAYOUT; }

    /**
     * Registers the actions. Y zoom and fit act on the reference and read plots together, label
     * zoom acts on all three, and the Diff actions act on the difference plot alone.
     */
    private void initActions() {
        actions.put(new ActionPerformer(FlowAction.ZoomInY) {
            @Override
            public void actionPerformed(ActionEvent event) {
                // The plots are null together, so a null read plot also means there is no
                // reference plot to zoom.
                if (flowgramPlotRead == null)
                    return;
                flowgramPlotRead.zoomInY();
                flowgramPlotRef.zoomInY();
            }
        });

        actions.put(new ActionPerformer(FlowAction.ZoomOutY) {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (flowgramPlotRead == null)
                    return;
                flowgramPlotRead.zoomOutY();
                flowgramPlotRef.zoomOutY();
            }
        });

        actions.put(new ActionPerformer(FlowAction.ZoomInLabels) {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (flowgramPlotRead == null)
                    return;
                flowgramPlotRead.zoomToLabels();
                flowgramPlotRef.zoomToLabels();
                flowgramPlotDiff.zoomToLabels();
            }
        });

        actions.put(new ActionPerformer(FlowAction.ZoomFit) {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (flowgramPlotRead == null)
                    return;
                flowgramPlotRead.fit();
                flowgramPlotRef.fit();
            }
        });

        actions.put(new ActionPerformer(FlowAction.ZoomInYDiff) {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (flowgramPlotDiff == null)
                    return;
                flowgramPlotDiff.zoomInY();
            }
        });

        actions.put(new ActionPerformer(FlowAction.ZoomOutYDiff) {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (flowgramPlotDiff == null)
                    return;
                flowgramPlotDiff.zoomOutY();
            }
        });

        actions.put(new ActionPerformer(FlowAction.ZoomFitDiff) {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (flowgramPlotDiff == null)
                    return;
                flowgramPlotDiff.fit();
            }
        });

        // Both exports need a shown plot and a selected read; readIdentifier is set before the
        // plots first appear.
        actions.put(new ActionPerformer(FlowAction.OutputPNG) {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (flowgramPlotRead == null)
                    return;
                outputPNG();
            }
        });
        actions.put(new ActionPerformer(FlowAction.OutputTSV) {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (flowgramPlotRead == null)
                    return;
                outputText();
            }
        });
        
        // Moves the combo one item down. For example, with 5 items and index 4 selected, 5 is not
        // below 5, so nothing changes. The new selection fires the combo's item listener, which
        // plots the read.
        actions.put(new ActionPerformer(FlowAction.NextRead) {
            @Override
            public void actionPerformed(ActionEvent event) {

                int seli = filteredContigReadCombo.getSelectedIndex();
                seli++;
                if (seli >= filteredContigReadCombo.getItemCount())
                    return;
                filteredContigReadCombo.setSelectedIndex(seli);
            }
        });

        actions.put(new ActionPerformer(FlowAction.PrevRead) {
            @Override
            public void actionPerformed(ActionEvent event) {

                // Stops at the first item and also when nothing is selected (-1), so the index
                // never goes below 0.
                int seli = filteredContigReadCombo.getSelectedIndex();
                if (seli == 0)
                    return;
                if (seli == -1)
                    return;
                seli--;
                filteredContigReadCombo.setSelectedIndex(seli);
            }
        });

    }

    /**
     * initActions runs here so that the actions exist before build asks for them to make buttons.
     */
    public FlowgramPane(ProjectPresentationModel projectPM) {
        this.projectPM = projectPM;
        projectType = projectPM.getBean().getProjectType();
        new ComponentAnnotations();
        initActions();
    }

    /**
     * The model value is unboxed, so it must be a non-null Integer.
     */
    private int getColumnOfInterest() {
        return (Integer) projectPM.getModel(beanName(Property.FlowgramColumnOfInterest)).getValue();
    }

    /**
     * Replaces the plots with a message label. All three plot references are dropped, so the next
     * updateSWFGPlots rebuilds them. Read navigation, main zoom and export actions are turned off;
     * the Diff zoom actions stay enabled but return at once while flowgramPlotDiff is null.
     */
    private void setNullPlot(String text) {
        LOG.info(" - null plot:"+text);

        plotPanel.removeAll();
        plotPanel.setLayout(new FlowLayout());
        ((JLabel) nullPlot).setText(text);
        plotPanel.add(nullPlot);
        flowgramPlotRef = null;
        flowgramPlotRead = null;
        flowgramPlotDiff = null;

        Action nextAction = actions.get(FlowAction.NextRead);
        Action prevAction = actions.get(FlowAction.PrevRead);
        nextAction.setEnabled(false);
        prevAction.setEnabled(false);

        boolean bEnable = false;
        Action inAction = actions.get(FlowAction.ZoomInY);
        inAction.setEnabled(bEnable);
        Action outAction = actions.get(FlowAction.ZoomOutY);
        outAction.setEnabled(bEnable);
        Action labelsAction = actions.get(FlowAction.ZoomInLabels);
        labelsAction.setEnabled(bEnable);
        Action fitAction = actions.get(FlowAction.ZoomFit);
        fitAction.setEnabled(bEnable);

        Action pngAction = actions.get(FlowAction.OutputPNG);
        pngAction.setEnabled(bEnable);
        Action tsvAction = actions.get(FlowAction.OutputTSV);
        tsvAction.setEnabled(bEnable);

        // The panel's layout and children were swapped, so it has to be laid out again before
        // repainting.
        plotPanel.validate();
        plotPanel.repaint();

        mtPanel.removeAll();
        mtPanel.repaint();

        legPanel.removeAll();
        legPanel.repaint();
    }

    /**
     * Runs when the panel is resized or shown. It selects in the combo the read stored in the
     * project bean; if that read is not in the list, or none is stored, it selects the first item.
     * An actual change of selection reaches handleSelectedFlowgram through the item listener.
     * Afterwards it refreshes the flow focus for the current column.
     */
    private void showSelectedFlowgram() { // from gui resize
        final int selectedIndex = filteredContigReadCombo.getSelectedIndex();
        int csize = filteredContigReadCombo.getItemCount();
        LOG.debug("read combo - selectedIndex:"+selectedIndex+" size:"+ csize);

        // An empty read list shows the no-reads message and skips the focus update.
        if (csize == 0) {
            setNullPlot(NO_READS);
            return;
        }

        final ReadIdentifier requestedReadName = projectPM.getBean().getFlowgramReadIdentifier();
        LOG.debug("showSelectedFlowgram RequestedReadName =" + requestedReadName + " with currentIndex=" + selectedIndex);

        if (requestedReadName != null) {
            boolean inList = false;
            final ComboBoxModel cbm = filteredContigReadCombo.getModel();
            // Linear search using equals, so the stored identifier must compare equal to an item
            // in the list.
            for (int i = 0; i < cbm.getSize() ; i++) {
                if (cbm.getElementAt(i).equals(requestedReadName)) {
                    inList = true;
                    break;
                }
            }
            if (inList) {
                LOG.debug("read inList:"+requestedReadName);
                filteredContigReadCombo.getModel().setSelectedItem(requestedReadName);
            } else {
                if (cbm.getSize() <= 0) {
                    LOG.error("read list size?:"+cbm.getSize());
                } else {
                    LOG.debug("read NOT inList:"+requestedReadName);
                    filteredContigReadCombo.setSelectedIndex(0);
                }
            }

        } else {
            if (filteredContigReadCombo.getModel().getSize() > 0) {
                LOG.debug("requested read name null - use first in list");
                filteredContigReadCombo.setSelectedIndex(0);
            }
        }

        // Recording the column lets handleSelectedFlowgram see later that neither read nor column
        // has changed.
        final int columnOfInterest = getColumnOfInterest();
        updateFlowFocus();
        lastColumnOfInterest = columnOfInterest;
    }

    /**
     * Runs on a SELECTED item event while the plots are on screen. It enables Prev and Next
     * according to the position in the list, enables zoom and export, and plots the chosen read.
     * It recomputes the flow focus only when the read or the column of interest differs from the
     * last ones handled.
     */
    private void handleSelectedFlowgram() { // from item change
        int selectedIndex = filteredContigReadCombo.getSelectedIndex();
        LOG.info(" handleSelFG ---- si:"+selectedIndex );

        // With items present but none selected, selecting item 0 fires a new item event, which
        // re-enters this method with a real index; returning here avoids plotting twice.
        if (selectedIndex == -1) {
            if (filteredContigReadCombo.getModel().getSize() > 0) {
                selectedIndex = 0;
                LOG.error("handleSelFG -?- si=-1 and size > 0 - set to:"+selectedIndex);
                filteredContigReadCombo.setSelectedIndex(selectedIndex);
                return;
            }
            LOG.error("handleSelFG - si=-1 size=0??? ri:"+readIdentifier);
            updateSWFGPlots(readIdentifier);
            return;
        }

        if (selectedIndex == -1)
            return;

        LOG.info("handleSelFG - do it - si:"+selectedIndex );

        Action nextAction = actions.get(FlowAction.NextRead);
        Action prevAction = actions.get(FlowAction.PrevRead);
        // Next is off at the last item: with 3 items and index 2, 2 < 2 is false. Prev is off at
        // index 0.
        nextAction.setEnabled(selectedIndex < filteredContigReadCombo.getModel().getSize() - 1);
        prevAction.setEnabled(selectedIndex > 0);

        boolean bEnable = true;
        Action inAction = actions.get(FlowAction.ZoomInY);
        inAction.setEnabled(bEnable);
        Action outAction = actions.get(FlowAction.ZoomOutY);
        outAction.setEnabled(bEnable);
        Action labelsAction = actions.get(FlowAction.ZoomInLabels);
        labelsAction.setEnabled(bEnable);
        Action fitAction = actions.get(FlowAction.ZoomFit);
        fitAction.setEnabled(bEnable);

        Action pngAction = actions.get(FlowAction.OutputPNG);
        pngAction.setEnabled(bEnable);
        Action tsvAction = actions.get(FlowAction.OutputTSV);
        tsvAction.setEnabled(bEnable);

        readIdentifier = (ReadIdentifier) filteredContigReadCombo.getItemAt(selectedIndex);

        final int columnOfInterest = getColumnOfInterest();

        // Same read and same column: the plots are refreshed, but the focus and the last-seen
        // values stay as they are.
        if (readIdentifier.equals(lastReadIdentifier) && (columnOfInterest == lastColumnOfInterest))  {
            LOG.error("handleSFG same ri and column - update plots? ri:"+readIdentifier);
            updateSWFGPlots(readIdentifier);
            return;
        }

        LOG.info("handleSelFG - call update plots - ri:"+readIdentifier);
        // The plots go first because updateFlowFocus reads selReadFG, selReadRow and
        // flowgramAlign, which updateSWFGPlots sets.
        updateSWFGPlots(readIdentifier);
        updateFlowFocus();
        lastReadIdentifier = readIdentifier;
        lastColumnOfInterest = columnOfInterest;
    }

    /**
     * Returns the panel built by the superclass and hooks resizing and showing, both of which
     * resync the combo and the plots through showSelectedFlowgram.
     */
    @Override
    public Component build() throws BuilderException {
        final JPanel panel = (JPanel) super.build();

        // do stuff that only applies when visible

        panel.addComponentListener(new ComponentListener() {

            public void componentHidden(ComponentEvent e) {

            }

            public void componentMoved(ComponentEvent e) {

            }

            public void componentResized(ComponentEvent e) {
                FlowgramPane.this.showSelectedFlowgram();
            }

            public void componentShown(ComponentEvent e) {
                FlowgramPane.this.showSelectedFlowgram();
            }

        });

        return panel;
    }

    /**
     * top left hand side
     */
    private Component createControlAndStatusView() {

        // Two equal columns; the label, combo, tracker and legend span both, and each button takes
        // one.
        final String columns = "(B*10)RU, (B*10)RU";

        final String rows = "(B*4)RU, (B*4)RU, (B*4)RU," +
                                        " BRU, (B*10)RU, BRU, pref:grow, fill:pref:grow" ;

        final FormLayout layout = new FormLayout(RocheMeasures.convert(columns), RocheMeasures.convert(rows));

        final PanelBuilder builder = new PanelBuilder(layout);
        final CellConstraints constraints = new CellConstraints();
        int r = 1;
        
        builder.addLabel("Read Name:", constraints.xywh(1, r++, 2, 1));

        // meta model
        final ValueModel valueModelMeta = projectPM.getModel(beanName(Property.FlowgramReadIdentifier));

        // read name combo box
        ValueModel readsWithFlowgrams = projectPM.getModel(beanName(Property.FlowgramReadList));

        // Raw constructor over the read-list model, hence the unchecked warning; the items it
        // holds are read as ReadIdentifier despite the String type argument.
        @SuppressWarnings("unchecked")
        final SelectionInList<String> sil = new SelectionInList(readsWithFlowgrams);

        // The combo is bound to the SelectionInList, so its items and selection come from the
        // project's read-list model.
        filteredContigReadCombo = BasicComponentFactory.createComboBox(sil);

        // Shows each read's name, with the multi count in brackets when the row is a multi read,
        // and a tooltip giving the read's base range. For example, name r1 with multi count 3 and
        // bases 10 to 250 gives text "r1[3]" and tooltip "r1[3] read pos:10:250". With no flowgram
        // align section the plain name is used; with no row, the text set by the superclass stays.
        filteredContigReadCombo.setRenderer(new DefaultListCellRenderer(){
            public Component getListCellRendererComponent(JList list,
                                                          Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if(value!=null) {
                    final ReadIdentifier ri = (ReadIdentifier)value;

                    final IAlignSection as = projectPM.getFlowgramAlignSection();
                    if (as == null)
                        setText(ri.getName());
                    else {
                        final AlignRow readRow = as.getRead(ri);
                        if (readRow != null) {
                            final StringBuilder sb = new StringBuilder(200);
                            sb.append(ri.getName());

                            if (readRow.isMulti())
                                sb.append('[').append(readRow.getMultiCount()).append(']');
                            setText(sb.toString());

                            final String tt = sb+" read pos:"+readRow.getReadStartBase()+":"+readRow.getReadEndBase();
                            setToolTipText(tt);
                        }
                        else {
                            LOG.error(" no read row for ri:"+ri);
                        }
                    }
                }else {
                    setText(null);
                }
                return this;
            }
        });

        builder.add(filteredContigReadCombo, constraints.xywh(1, r++, 2, 1) );

        JButton nb = new JButton(actions.get(FlowAction.NextRead));
        JButton pb = new JButton(actions.get(FlowAction.PrevRead));

        // Prev goes in the left column and Next in the right, on row 3.
        builder.add(pb, constraints.xy(1, r));
        builder.add(nb, constraints.xy(2, r++));

        // update read when combo read name changes
        filteredContigReadCombo.addItemListener( new ItemListener() {
            // Only SELECTED events act, and only while the plots are on screen; a change made
            // while hidden is picked up by componentShown through showSelectedFlowgram.
            public void itemStateChanged(final ItemEvent ie) {
                final int sc = ie.getStateChange();
                if (sc == ItemEvent.SELECTED && plotPanel != null) {
                    if (plotPanel.isShowing()) // only act if plots showing
                        handleSelectedFlowgram();
                }
            }
        });

        // --------- set meta
        valueModelMeta.addValueChangeListener(new PropertyChangeListener() {
            // Only ReadIdentifier values are pushed into the combo.
            public void propertyChange(final PropertyChangeEvent pce) {
                // Moves the combo to the read set in the project model; the resulting item event
                // then plots it if the panel is showing.
                final Object newName = pce.getNewValue();
                LOG.info("vmm newName:"+newName);
                if (newName instanceof ReadIdentifier)
                    filteredContigReadCombo.setSelectedItem(newName);
            }
        });

        // When the column of interest changes, the flow focus moves only if the plots are on
        // screen; a hidden panel refocuses when shown, since showSelectedFlowgram ends with
        // updateFlowFocus.
        final ValueModel valueModelColumn = projectPM.getModel(beanName(Property.FlowgramColumnOfInterest));

        valueModelColumn.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent pce) {
                final Object val = pce.getNewValue();
                if (val instanceof Integer) {
                    if (plotPanel.isShowing()) {
                        LOG.debug("showing pc - updateFF");
                        updateFlowFocus();
                        plotPanel.repaint();
                    } else {
                        LOG.debug("not showing pc - no updateFF");
                    }
                }
            }
        });

        // Placeholder that updateSWFGPlots replaces with the real mouse tracker.
        final JLabel mt = new JLabel("Mouse Tracker");
        mt.setOpaque(true);
        mt.setBackground(Color.WHITE);
        mtPanel = new JPanel();
        mtPanel.add(mt);
        // r is 4 after the button row, so the tracker goes in row 5, leaving row 4 as a gap.
        builder.add(mtPanel, constraints.xywh(1, ++r, 2, 1)); // mouse tracker

        // legend
        final JLabel nulllegend = new JLabel("Legend");
        nulllegend.setOpaque(true);
        nulllegend.setBackground(Color.WHITE);
        legPanel = new JPanel();
        legPanel.add(nulllegend);
        // r becomes 7, the pref:grow row, leaving row 6 as a gap.
        builder.add(legPanel, constraints.xywh(1, r += 2, 2, 1)); // legend

        return builder.getPanel();
    }

    /**
     * Builds the right side: a scroll pane over plotPanel in column 2 spanning all 10 rows, with
     * buttons in column 1. Main zoom and export go in rows 1 to 6, the growing row 7 is left
     * empty, and the Diff buttons take rows 8 to 10.
     */
    private Component createPlotsView() {
        final String columns = "(B*4)RU, fill:pref:grow";

        final String rows = "(B*4)RU, (B*4)RU, (B*4)RU, (B*4)RU, (B*4)RU, (B*4)RU, " +
                "fill:pref:grow, (B*4)RU, (B*4)RU, (B*4)RU";

        final FormLayout layout = new FormLayout(RocheMeasures.convert(columns), RocheMeasures.convert(rows) );

        final PanelBuilder builder = new PanelBuilder(layout);
        final CellConstraints constraints = new CellConstraints();

        // nullPlot must exist before setNullPlot runs just below, which casts and relabels it.
        nullPlot = new JLabel("no read selected");

        plotPanel = new JPanel();
        // setNullPlot also clears mtPanel and legPanel, so createControlAndStatusView must already
        // have run; populate keeps that order.
        setNullPlot("----");

        // scroller
        final JScrollPane scroller = new JScrollPane(plotPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setBackground(RocheColor01_BrightGray);
        scroller.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        builder.add(scroller, constraints.xywh(2, 1, 1, 10));

        int r = 1;

        // plot buttons
        final Action inAction = actions.get(FlowAction.ZoomInY);
        final JButton bIn = new JButton(inAction);

        final Action outAction = actions.get(FlowAction.ZoomOutY);
        final JButton bOut = new JButton(outAction);

        final Action labelsAction = actions.get(FlowAction.ZoomInLabels);
        final JButton bLabels = new JButton(labelsAction);

        final Action fitAction = actions.get(FlowAction.ZoomFit);
        final JButton bFit = new JButton(fitAction);

        builder.add(bIn,      constraints.xy(1, r++));
        builder.add(bOut,     constraints.xy(1, r++));
        builder.add(bLabels,  constraints.xy(1, r++));
        builder.add(bFit,     constraints.xy(1, r++));

        final Action pngAction = actions.get(FlowAction.OutputPNG);
        final JButton bPNG = new JButton(pngAction);

        final Action tsvAction = actions.get(FlowAction.OutputTSV);
        final JButton bTSV = new JButton(tsvAction);

        builder.add(bPNG,     constraints.xy(1, r++));
        builder.add(bTSV,     constraints.xy(1, r++));

        // plot buttons diff panel
        final Action fitDiffAction = actions.get(FlowAction.ZoomFitDiff);
        final JButton bFitDiff = new JButton(fitDiffAction);
        // r is 7 after the export buttons, so the pre-increment skips the growing row and places
        // this button in row 8.
        builder.add(bFitDiff,  constraints.xy(1, ++r)); // leave a gap bottom

        final Action inDiffAction = actions.get(FlowAction.ZoomInYDiff);
        final JButton bInDiff = new JButton(inDiffAction);
        builder.add(bInDiff,  constraints.xy(1, ++r));

        final Action outDiffAction = actions.get(FlowAction.ZoomOutYDiff);
        final JButton bOutDiff = new JButton(outDiffAction);
        builder.add(bOutDiff,  constraints.xy(1, ++r));

        return builder.getPanel();
    }

    /**
     * updateSWFGPlots builds this tracker on the difference plot and then adds the reference and
     * read plots as extra sources.
     */
    public static MouseTracker makeMouseTracker(final MouseTrackable mtv) {
        return new MouseTracker(mtv, 9);
    }

    /**
     * Puts the control view at column 2 and the plots at column 4, both in row 2 of the LAYOUT
     * specs; the control view is built first, as setNullPlot in the plots view needs its panels.
     */
    public PanelBuilder populate(final PanelBuilder panelBuilder, final CellConstraints constraints) throws BuilderException {
        panelBuilder.add(createControlAndStatusView(), constraints.xy(2, 2));
        panelBuilder.add(createPlotsView(), constraints.xy(4, 2));
        return panelBuilder;
    }

    /**
     * Writes each header line as a one-field record, then lets each plot write its own section:
     * reference, read, then difference. Each section is headed by the plot title, and the later
     * two are preceded by an empty line. All three plots must exist, so the caller must not be in
     * the null-plot state.
     */
    public void write(final PrintWriter opw, final FileFormat format, final Iterable<String> header) throws IOException {
        // Only the first character of the format's delimiter is used as the separator.
        final CSVWriter writer = new CSVWriterWrapper(opw, format.getDelimiter().charAt(0));

        // iterate over header lines
        if (header != null) {
            for (String s : header) {
                String[] h = {s};
                writer.writeNext(h); // will add 'real' line end
            }
        }

        List<String> pHeader = new ArrayList<String>(2);
        pHeader.add(flowgramPlotRef.getTitle());
        flowgramPlotRef.write(opw, format, pHeader);
        pHeader.clear();

        pHeader.add(""); // allow some space under previous dump
        pHeader.add(flowgramPlotRead.getTitle());
        flowgramPlotRead.write(opw, format, pHeader);
        pHeader.clear();

        pHeader.add("");
        pHeader.add(flowgramPlotDiff.getTitle());
        flowgramPlotDiff.write(opw, format, pHeader);

    }

    /**
     * Opens a text save dialog with this pane as the Writable that produces the content. The
     * header includes the current plot title, the application info and the project path.
     */
    private void outputText() {
        final String TSV_TABLE_PROMPT = "Save flowgrams as";
        // For a read named r1 the suggested name is flowgram_r1.
        final String sugFile = "flowgram_" + readIdentifier.getName();

        final String pp =  projectPM.getBean().getProjectFullPath();
        final String appl = projectPM.getBean().getApplicationInfo();
        final String title = "Flowgrams " + plotTitle.getText();

        final FileFilterPluginRegistry pluginRegistry = SaveDialog.createDefaultTextFileFilterPluginRegistry();
        final SaveDialog sd = new SaveDialog(plotPanel, pluginRegistry, TSV_TABLE_PROMPT, sugFile, this);
        sd.createDefaultHeader(title, appl, pp, true);
        sd.showDialog();
    }

    /**
     * Saves an image of plotPanel. The dialog starts at the PNG location stored in the project
     * bean, and the returned path is stored back as the next starting point.
     */
    private void outputPNG() {
        final String sugFile = "flowgram_" + readIdentifier.getName();
        final String oldSavePath = projectPM.getBean().getPNGFileLocation();

        final List<SaveFileFilter> filters = new ArrayList<SaveFileFilter>(1);
        filters.add(SaveImageDialog.PNG_FILE_FILTER);

        final String pngTablePrompt = "Save flowgrams as PNG";
        final SaveDialogPath sd = new SaveImageDialog(plotPanel, pngTablePrompt, sugFile,
                oldSavePath, filters, plotPanel);
        final String savePath = sd.getSavedPath();
        projectPM.getBean().setPNGFileLocation(savePath);
    }

    /**
     * Create a complete flowgram histoplot from data present in a WellFlowgram.
     *
     */
    public static FlowHistoPlot createPlot(WellFlowgram readFlowgram, boolean showNegative) {
        HistoData hData = makeData(readFlowgram, 0);
        FlowHistoPlot plot = makePlot(hData, showNegative);
        // One x position per bar: 4 bars give 0, 1, 2, 3.
        float[] catx = new float[hData.getNumBars()];
        for (int i = 0; i < catx.length; i++) {
            catx[i] = i;
        }

        HorizCategoryAxis catAxis = new HorizCategoryAxis();

        // Each flow character becomes a label; flow order TACG gives "T", "A", "C", "G".
        char[] flowsc = readFlowgram.getFlowChars();
        Collection<String> vCatLabels = new ArrayList<String>(flowsc.length);
        for (char aFlowsc : flowsc)
            vCatLabels.add(String.valueOf(aFlowsc));
        String[] catlabels = new String[vCatLabels.size()];
        vCatLabels.toArray(catlabels);

        catAxis.setCategories(catx, catlabels);

        // Flow numbers are 1-based, as in the later updates: 1, 2, 3 and so on.
        int[] flowNums = new int[catlabels.length];
        for (int i = 0; i < catlabels.length; i++) {
            flowNums[i] = i + 1;
        }

        plot.setHorizAxis(catAxis, flowNums);

        return plot;
    }

    /**
     * Plots the given read. It fetches its flowgram and the row and reference used to build it,
     * cuts out the reference columns that line up with the read, and builds an ideal reference
     * flowgram from them. It aligns the read flowgram to that ideal one and takes their
     * difference. It then creates or refills the three plots, and finally stores the read in the
     * project bean.
     */
    public void updateSWFGPlots(ReadIdentifier readIdentifier) {

        LOG.info(" updateSWFG:" + readIdentifier);

        selReadFG = projectPM.createFlowgram(readIdentifier);

        // No flowgram for the read: the message label replaces the plots, and the three plot
        // fields become null.
        if (selReadFG == null) {
            LOG.error("no read flowgram for:"+readIdentifier.getName()+"/"+readIdentifier.getSeqId());
            setNullPlot(NO_FLOWGRAM_FOR_READ);
            return;
        }

        // The section and row createFlowgram used, which may be a wider section than the table's.
        final IAlignSection as = projectPM.getFlowgramRowSection();

        // The reference row supplies the gapped reference alignment, the plot title's name and the
        // start column.
        final AlignRow refrow = as.getReference();

        final String refAlignment = refrow.getAlignment(); // includes gaps
        selReadRow = projectPM.getFlowgramRow();

        final boolean isForwardRead = selReadRow.isForward();

        final String readAlignment = selReadRow.getAlignment();

        LOG.debug("FGP update read:" + readAlignment);

        // Both start columns are global, so their difference is where the read begins within the
        // reference alignment. For example, reference at 100 and read at 130 give an offset of 30;
        // a read alignment 200 long then takes reference columns 30 to 229, with end cut to the
        // reference length if that is shorter.
        int refsi = refrow.getGlobalStartColumn();
        final int readsi = selReadRow.getGlobalStartColumn();

        // A negative reference start is logged and treated as 0.
        if (refsi < 0) {
            LOG.error("refsi:" + refsi + " readsi:" + readsi);
            refsi = 0;
        }

        int offset = readsi - refsi;
        LOG.debug("FGP update read-ref offset:"+offset);

        String readSeq = readAlignment;
        int end = offset + readSeq.length();
        if (end > refAlignment.length()) {
            LOG.error("update flowgram - ref too short - ref:"+refAlignment.length()+" end-read:"+end);
            end = refAlignment.length();
        }
        String refss =  refAlignment.substring(offset, end);
        LOG.debug("FGP update refss:" + refss);

        // createFlowgramAlign does not read its readAlignedRegion argument, so this value has no
        // effect.
        String notUsed = "fubar";

        flowgramAlign = createFlowgramAlign(readIdentifier.getName(), selReadFG, notUsed, refss);

        // createFlowgramAlign passes the read first and the ideal reference second, so A is the
        // aligned read and B the aligned reference.
        SffWellFlowgram alignRefFG = flowgramAlign.getAlignedB();
        SffWellFlowgram alignReadFG = flowgramAlign.getAlignedA();
        WellFlowgram diffFG = ControlFragment.subFlowgram(alignReadFG, alignRefFG, false);

        final AlignRow readRow = selReadRow;
        // Title text example: reference Ref1 and read r1 with multi count 2 and bases 5 to 300
        // give "Ref1 vs. r1[2] - read pos:5:300".
        final StringBuilder sb = new StringBuilder();
        sb.append(readIdentifier.getName());
        if (readRow.isMulti())
            sb.append("["+readRow.getMultiCount()+"]");
        sb.append(" - read pos:"+readRow.getReadStartBase()+":"+readRow.getReadEndBase());

        final String plotTitleText = refrow.getName() + " vs. " +sb.toString();

        // A null reference plot means the plots were never built or setNullPlot removed them, so
        // the whole plot area is rebuilt; otherwise the existing plots get new data.
        if (flowgramPlotRef == null) {
            LOG.info("recreate plots ---");
            plotPanel.removeAll();
            plotPanel.setLayout(new BorderLayout());

            // Three equal rows, top to bottom: reference, read, difference.
            final JPanel pp = new JPanel(new GridLayout(3, 1));
            plotPanel.add(pp, BorderLayout.CENTER);

            plotTitle = new JLabel();
            plotTitle.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
            plotTitle.setOpaque(true);
            plotTitle.setBackground(Colors454.ROCHE_TABLE_HEADER);
            plotTitle.setText(plotTitleText);
            plotPanel.add(plotTitle, BorderLayout.NORTH);

            flowgramPlotRef = createPlot(alignRefFG, false);
            flowgramPlotRead = createPlot(alignReadFG, false);
            flowgramPlotDiff = createPlot(diffFG, true);

            // One shared listener repaints the whole plot panel after any mouse release on any of
            // the plots.
            MouseListener ml = new MouseAdapter() {  // add some refreshing
                public void mouseReleased(MouseEvent e) {
                    plotPanel.repaint();
                }
            };
            flowgramPlotRef.addMouseListener(ml);
            flowgramPlotRead.addMouseListener(ml);
            flowgramPlotDiff.addMouseListener(ml);

            pp.add(flowgramPlotRef);
            pp.add(flowgramPlotRead);
            pp.add(flowgramPlotDiff);

            // The tracker is tied to the difference plot and also listens to the reference and
            // read plots, so it reports from whichever plot the mouse is over.
            MouseTracker mt = makeMouseTracker(flowgramPlotDiff);
            mtPanel.removeAll();
            mtPanel.add(mt);

            mt.addListeners(flowgramPlotRef);
            mt.addListeners(flowgramPlotRead);

            // The legend uses every flow label except the last, coloured with the base bar colours
            // and sized from the reference plot.
            String[] myLabels = new String[WellFlowgram.FLOW_LABELS.length - 1];
            System.arraycopy(WellFlowgram.FLOW_LABELS, 0, myLabels, 0, myLabels.length);
            final HistoLegend legend = makeLegend(myLabels, Colors454.BASE_BAR_COLORS, flowgramPlotRef);
            legPanel.removeAll();
            legPanel.add(legend);

            // Repaints only once a scroll drag has settled, not on each intermediate adjustment.
            AdjustmentListener al = new AdjustmentListener() {

                public void adjustmentValueChanged(AdjustmentEvent ae) {
                    boolean adjusting = ae.getValueIsAdjusting();
                    if (!adjusting) {
                        plotPanel.repaint();
                    }
                }
            };

            // use only the single difference plot so all scrollers are sync'd
            flowgramPlotRef.removeScrollerX();
            flowgramPlotRead.removeScrollerX();

            // Every listener already on the difference plot's horizontal scroll bar is removed,
            // including any the plot itself added, before the repaint listener is attached.
            final JScrollBar scroller2 = flowgramPlotDiff.getScrollerX();
            stripListeners(scroller2);
            scroller2.addAdjustmentListener(al);

            // need to adjust the zoom for ref & read - all sync'd on diff

            flowgramPlotRef.getScrollerY().addAdjustmentListener(al);
            flowgramPlotRead.getScrollerY().addAdjustmentListener(al);

            // For a left read the forward flag is inverted before labelling; for example, a left
            // forward read gets the reverse-complement label on the read axis.
            resetPlotTitles(selReadRow.isLeftRead() ? !isForwardRead : isForwardRead);

            // Limits are linked after the data is set; setYLimits then fits each plot to its new y
            // range.
            hookupMcrs(flowgramPlotRef, flowgramPlotRead, flowgramPlotDiff);
            setYLimits(alignRefFG, alignReadFG, diffFG);
            plotPanel.validate();

        } else {

            // Reuse path: only the title, the data, the axis labels, the shared limits and the y
            // ranges change; the layout, the listeners, the tracker and the legend stay as they
            // are.
            plotTitle.setText(plotTitleText);

            updateSWFGPlot(flowgramPlotRef, alignRefFG, false);
            updateSWFGPlot(flowgramPlotRead, alignReadFG, false);
            updateSWFGPlot(flowgramPlotDiff, diffFG, true);

            resetPlotTitles(selReadRow.isLeftRead() ? !isForwardRead : isForwardRead);

            hookupMcrs(flowgramPlotRef, flowgramPlotRead, flowgramPlotDiff);
            setYLimits(alignRefFG, alignReadFG, diffFG);
            plotPanel.validate();
        }

        plotPanel.repaint();
        // Storing the read lets showSelectedFlowgram select it again after a resize or re-show.
        projectPM.getBean().setFlowgramReadIdentifier(readIdentifier);
    }

    /**
     * Sets the y range of both the reference and read plots. The range goes into the reference
     * plot's true limits and data heights; the read plot is fitted afterwards, having been given
     * the reference's true limits in hookupMcrs.
     */
    private void setRefReadYLimits(final float low, final float high) {

        final Mcr mcr = flowgramPlotRef.getTrueLims();
        mcr.ly = low;
        mcr.uy = high;

        ((HistoData) flowgramPlotRef.getData()).setMinHeight(low);
        ((HistoData) flowgramPlotRef.getData()).setMaxHeight(high);

        flowgramPlotRef.recalcLims = false;

        flowgramPlotRef.fit();

        flowgramPlotRead.recalcLims = false;
        flowgramPlotRead.fit();
    }

    /**
     * Gives the difference plot a y axis symmetric about zero; a range of 2 gives -2 to 2.
     */
    public void setDifferenceYLimits(final double range) {
        flowgramPlotDiff.showNegative = true;
        ((HistoData) flowgramPlotDiff.getData()).setMinHeight((float)-range);
        ((HistoData) flowgramPlotDiff.getData()).setMaxHeight((float)(range));
        flowgramPlotDiff.fit();
    }
    /**
     * Kept across reads so that the difference scale does not jump with every read.
     */
    private double lastDifferenceHeight = PREFERED_DIFFERENCE_HEIGHT;

    /**
     * Sets a shared 0-based y range for reference and read, rounded up to a quarter: maxima 3.1
     * and 2.6 give ceil(12.4) = 13 quarters, so 3.25. The difference range is at least 2, also
     * rounded up to a quarter.
     */
    private void setYLimits(final WellFlowgram ref, final WellFlowgram read, final WellFlowgram diff) {

        float max = ref.getMaxFlowgramSignal();

        float tent = read.getMaxFlowgramSignal();
        if (tent > max) {
            max = tent;
        }

        float roundedHeight = (float) Math.ceil(max / .25d) * .25f;
        setRefReadYLimits(0f, roundedHeight);

        double proposedDiffHeight = Math.max((float)PREFERED_DIFFERENCE_HEIGHT, diff.getMaxFlowgramSignal());
        proposedDiffHeight = (float) Math.ceil(proposedDiffHeight / .25d) * .25f;

        // Let it grow if needed, but take time to shrink
        if (proposedDiffHeight < lastDifferenceHeight) {
            if (proposedDiffHeight < (0.75 * lastDifferenceHeight))
                lastDifferenceHeight = proposedDiffHeight;
        } else
            lastDifferenceHeight = proposedDiffHeight;

        setDifferenceYLimits(lastDifferenceHeight);
    }

    /**
     * Gives the read plot and the difference plot's horizontal axis the reference plot's
     * current-limits object, and gives the read plot the reference's true limits, so that x
     * zooming and scrolling follow the reference.
     */
    private void hookupMcrs(final FlowHistoPlot refPlot, final FlowHistoPlot readPlot, final FlowHistoPlot diffPlot) {
        final Mcr refMcr = refPlot.getCurLims();
        readPlot.setCurLimits(refMcr);
        diffPlot.getHorizAxis().setMcr(refMcr);
        readPlot.setTrueLimits(refPlot.getTrueLims());
    }

    /**
     * Zooms all three plots to label level, then scrolls the reference and difference plots to the
     * current position.
     */
    public void zoomToCurrentPosition() {
        LOG.debug("ZoomToCurrentPosition");
        flowgramPlotRef.zoomToLabels();
        flowgramPlotRead.zoomToLabels();
        flowgramPlotDiff.zoomToLabels();
        flowgramPlotRef.scrollToCurrentPosition();
        flowgramPlotDiff.scrollToCurrentPosition();
        plotPanel.repaint();
    }

    /**
     * with everybody aligned at this column find what flow goes with
     * the read base of interest
     */
    public static int calcFlowFocus(final int readBaseOffset, final AlignRow readRow, final SffWellFlowgram readFG) {

        final int keySeqOffset = readFG.getKeyLength();

        if (LOG.isDebugEnabled()) {
            LOG.debug("calcFlowFocus-readBaseOffset:"+readBaseOffset);
            LOG.debug("key len:"+keySeqOffset);
            LOG.debug("read row isLeft:"+readRow.isLeftRead());
            LOG.debug("read row isForward:"+readRow.isForward());
        }

        int readFlowNum;    // flownum position zero based ; depends on L|R, F|R

        if (readRow.isLeftRead()) {

            if (readRow.isForward()) {
                // flow num is determined relative to read alignment
                final int eb = readRow.getReadEndBase();
                final int sb = readRow.getReadStartBase();
                LOG.debug("L-F row-read sb:"+sb+" eb:"+eb);

                // Left forward counts back from the end of the aligned span. For example, start 1,
                // end 100, offset 10 and 4 left-trimmed bases give 99 - 10 + 4 = 93.
                int base = (eb - sb) - readBaseOffset;

                final int ltb = readRow.getLeftTrimmedBases();

                base += ltb;
                readFlowNum = readFG.getFlowNum(base);

            } else { // reverse

                final int eb = readRow.getReadEndBase();
                final int sb = readRow.getReadStartBase();
                LOG.debug("L-R row-read sb:"+sb+" eb:"+eb);

                final int rowLTB = readRow.getLeftTrimmedBases();
                LOG.debug("row LTB:"+rowLTB);

                // Left reverse counts forward from the trimmed start: 4 left-trimmed bases and
                // offset 10 give base 14.
                final int base = rowLTB + readBaseOffset;

                LOG.debug("focus base:"+base);

                readFlowNum = readFG.getFlowNum(base );
                LOG.debug("readFlowNum:"+readFlowNum);
            }
        } else { // right read

            if (!readRow.isForward()) {
                final int rowLTB = readRow.getLeftTrimmedBases();
                LOG.debug("R-R row ltb:"+rowLTB);

                final int eb = readRow.getReadEndBase();
                final int sb = readRow.getReadStartBase();
                LOG.debug("R-R row-read sb:"+sb+" eb:"+eb);

                // Right reverse uses left-trimmed bases plus start minus end, then subtracts the
                // offset.
                int base = (rowLTB + sb) - eb;
                base -= readBaseOffset;

                readFlowNum = readFG.getFlowNum(base);

                LOG.debug("R-R base:"+base+" fn:"+readFlowNum);
            } else {
                // right forward
                final int rowLTB = readRow.getLeftTrimmedBases();
                LOG.debug("R-F rowLTB:"+rowLTB);

                // Right forward, like left reverse, is left-trimmed bases plus offset.
                final int base = rowLTB + readBaseOffset;
                LOG.debug("R-F base:"+base);

                readFlowNum = readFG.getFlowNum(base);
                LOG.debug("R-F base:"+base+" fn:"+readFlowNum);
            }
        }

        return readFlowNum;
    }

    /**
     * Moves the highlighted flow in all three plots to the project's column of interest. It turns
     * the column into a gap-free base offset within the read, then into a read flow with
     * calcFlowFocus, then into a flow of the aligned read, and zooms to it. It needs
     * updateSWFGPlots to have set the read row, flowgram and alignment.
     */
    public void updateFlowFocus() {

        if (selReadFG == null)
            return;

        final int columnOfInterest = getColumnOfInterest();

        LOG.debug("updateFF COI:" + columnOfInterest);

        LOG.debug("updateFF readrow global start column:" + selReadRow.getGlobalStartColumn());
        // Global column minus the read's start column gives the column within the read alignment;
        // for example, 150 - 130 = 20.
        int readAlignmentColumn = columnOfInterest - selReadRow.getGlobalStartColumn();

        LOG.debug("readAlignmentColumn:" + readAlignmentColumn);

        final String readAlignment = selReadRow.getAlignment();
        LOG.debug("selRead seq:" + readAlignment);

        // A column past the end of the alignment is treated as column 1.
        if (readAlignmentColumn > readAlignment.length()) {
            readAlignmentColumn = 1;
        }

        // Gaps before the column are not bases. For example, alignment "AC-GT" and column 4 scan
        // "AC-G", find 1 gap, and give base offset 3.
        int skip = 0; // gaps before the column
        for (int i = 0; i < readAlignmentColumn; i++) {
            final char c = readAlignment.charAt(i);
            if (c == '-')
                skip++;
        }

        final int readBaseOffset = readAlignmentColumn - skip; // ignore gaps
        LOG.debug("skipped readPos:" + readBaseOffset);

        final int readFlowNum = calcFlowFocus(readBaseOffset,  selReadRow, selReadFG);
        final int alignedFlowNum = flowgramAlign.findAlignedAFlow(readFlowNum);
        final int flowFocus = alignedFlowNum - 1; // 1st flow for view is 1 not 0

        LOG.debug("flowFocus:"+flowFocus);

        // A negative focus, such as from aligned flow 0, leaves the plots' positions unchanged.
        if (flowFocus < 0) {
            LOG.error("flowFocus:"+flowFocus+" readBaseOffset:"+readBaseOffset);
            return;
        }
        flowgramPlotRef.setCurrentPosition(flowFocus);
        flowgramPlotRead.setCurrentPosition(flowFocus);
        flowgramPlotDiff.setCurrentPosition(flowFocus);

        // The zoom is queued to run on the event thread after the current event has been handled.
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               zoomToCurrentPosition();
           }
        });
    }

    /**
     * Labels the y axes. In Assembler projects the top plot is called the consensus, otherwise the
     * reference; the read plot's label notes a reverse complement when the flag is false.
     */
    private void resetPlotTitles(final boolean isForwardRead) {
        String topLabel = "Number of Bases - Reference";
        if (projectPM.getBean().getProjectType() == ProjectType.Assembler)
            topLabel = "Number of Bases - Consensus";
        flowgramPlotRef.setYAxisLabel(topLabel);

        if (isForwardRead) {
            flowgramPlotRead.setYAxisLabel("Number of Bases - Read");
        }
        else
            flowgramPlotRead.setYAxisLabel("Number of Bases - Read (reverse complement)");
        flowgramPlotDiff.setYAxisLabel("Number of Bases - Difference");
    }

    /**
     * Removes every adjustment listener from the scroll bar.
     */
    private static void stripListeners(final JScrollBar scroller) {
        final AdjustmentListener[] list = scroller.getAdjustmentListeners();
        if (list != null)
            for (AdjustmentListener aList : list)
                scroller.removeAdjustmentListener(aList);
    }

    public ProjectType getProjectType() {
        return projectType;
    }

    /**
     * Does what createPlot does, but on an existing plot: it replaces the data, sets the
     * negative-bar mode and rebuilds the category axis with flow numbers starting at 1. A null
     * flowgram leaves the plot unchanged.
     */
    public static void updateSWFGPlot(final FlowHistoPlot plot, final WellFlowgram readFlowgram, final boolean showNegative) {
        if (readFlowgram == null)
            return;

        HistoData hData = makeData(readFlowgram, 0);

        plot.setShowNegative(showNegative);
        plot.setData(hData);

        float[] catx = new float[hData.getNumBars()];
        for (int i = 0; i < catx.length; i++) {
            catx[i] = i;
        }

        HorizCategoryAxis catAxis = new HorizCategoryAxis();

        char[] flowsc = readFlowgram.getFlowChars();
        Collection<String> vCatLabels = new ArrayList<String>(flowsc.length);
        for (char aFlowsc : flowsc)
            vCatLabels.add(String.valueOf(aFlowsc));
        String[] catlabels = new String[vCatLabels.size()];
        vCatLabels.toArray(catlabels);

        catAxis.setCategories(catx, catlabels);

        final int[] flowNums = new int[catlabels.length];
        for (int i = 0; i < catlabels.length; i++) {
            flowNums[i] = i + 1;
        }

        plot.setHorizAxis(catAxis, flowNums);

    }

    /**
     * Passes a zero-filled flow-number array sized to the flow count, and an empty label list, to
     * Flowgram.makeHistoData along with the chosen plot selector.
     */
    public static HistoData makeData(WellFlowgram wfg, int showWhichPlot) {
        final int[] flowNums = new int[wfg.getNumFlows()];
        List<String> vCatLabels = new ArrayList<String>();

        return Flowgram.makeHistoData(null, wfg, vCatLabels, flowNums, showWhichPlot, 1);
    }

    /**
     * Creates a plot with tracker labels, a border, grid lines, a non-integer y axis and mouse
     * listeners. showLines is a constant false, so bars are always forced to BAR_WIDTH with no
     * spacing.
     */
    public static FlowHistoPlot makePlot(HistoData hd, boolean showNegative) {
        FlowHistoPlot plot = new FlowHistoPlot(hd);

        plot.setShowNegative(showNegative);
        plot.setTrackerLabels("flow = ", "count = ");
        plot.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        plot.setGridLines(true, false);
        plot.getVertAxis().setIntAxis(false);
        plot.addMouseListeners();

        final boolean showLines = false; // better scaled
        if (showLines) {
            plot.forceBarWidth(2, false);
            hd.setBarSpace(1f);
        }
        else {
            plot.forceBarWidth(BAR_WIDTH, true);
            hd.setBarSpace(0);
        }

        return plot;
    }

    /**
     * Builds a legend of small bars, one per label, using the colour at the same index, so colors
     * needs at least as many entries as labels. Bars start at x 2 and step by 2, with heights
     * alternating 4 and 2; four labels give x 2, 4, 6, 8 and heights 4, 2, 4, 2. Its width follows
     * the plot's bar pixel width.
     */
    public static HistoLegend makeLegend(String[] labels, Color[] colors, FlowHistoPlot plot) {
        List<HistoRec> bars = new ArrayList<HistoRec>(labels.length);
        float barSpacing = 2.0f;
        float barX = barSpacing;
        float barHigh = 4.0f;
        float barY;

        for (int i = 0; i < labels.length; i++) {
            if ((i % 2) == 1) {
                barY = barHigh / 2.0f;
            } else {
                barY = barHigh;
            }
            HistoRec histogramRecord = new HistoRec(barX, barY, colors[i]);
            bars.add(histogramRecord);
            barX += barSpacing;
        }
        HistoData histoData = new HistoData(bars, 1.0f);
        HistoLegend legend = new HistoLegend(histoData, plot, labels, "Flowgram");
        legend.setFixedWidth(plot.getBarPixelWidth());

        legend.setBackground(Color.white);
        legend.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        return legend;
    }

    /**
     * @param refAlignedwRegion reference alignment region, with gaps to match the read alignment
     */
    public static FlowgramAlign createFlowgramAlign(final String readName, final SffWellFlowgram readFlowgram,
                                                    final String readAlignedRegion, final String refAlignedwRegion) {

        LOG.debug("create FG align ref:"+refAlignedwRegion);

        String refSeqAlignedRegion = refAlignedwRegion;

        // remove dashes
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < refSeqAlignedRegion.length(); i++) {
            char c = refSeqAlignedRegion.charAt(i);
            if (c != '-') {
                sb.append(c);
            }
        }
        refSeqAlignedRegion = sb.toString();
        LOG.debug("create FG align stripped ref n:"+refSeqAlignedRegion.length()+"\n:" +refSeqAlignedRegion);

        final boolean addKeySeq = false;
        SffWellFlowgram refFlowgram = makeIdealFlowgram("Reference", refSeqAlignedRegion, addKeySeq,
                readFlowgram.getFlowChars(), readFlowgram.getKeySequence());

        return new FlowgramAlign(readFlowgram, refFlowgram, true);
    }

    /**
     * Rebuilds a base sequence from a flowgram: each flow whose signal exceeds the threshold adds
     * its flow character, repeated by the rounded signal. Flows T, A, C, G with signals 1.1, 0.2,
     * 2.6, 0.9 and threshold 0.5 give "TCCCG".
     */
    public static String testMakeSeqFromFG(final SffWellFlowgram fg, final double threshold) {
        final StringBuilder sb = new StringBuilder(200);
        for (int fi = 0; fi < fg.getNumFlows(); fi++) {
            final float sig = fg.getFlowgramSignal(fi);
            if (sig > threshold) {
                final char cv = fg.getFlowChar(fi);
                final int v = Math.round(sig);
                for (int i = 0; i < v; i++) {
                    sb.append(cv);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Builds the flowgram a perfect read of the sequence would give. It steps through the flow
     * order cyclically, one signal per flow; a run of the flow's base becomes its signal, and a
     * flow whose base is not next gets 0. Flows TACG and sequence "AAC" give T 0, A 2, C 1, padded
     * with G 0 to a multiple of four.
     */
    public static SffWellFlowgram makeIdealFlowgram(final String accno, final String sequenceValue, final boolean addKey,
                                                    final char[] baseFlows, final char[] keySeq) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("makeIdeal seq len:" + sequenceValue.length() + " bf-fc len:" + baseFlows.length);
            LOG.debug("makeIdeal bf:" + String.valueOf(baseFlows));
            LOG.debug("makeIdeal ks:" + String.valueOf(keySeq));
            LOG.debug("makeIdeal from seq:" + sequenceValue);
        }

        final List<Float> newSignals = new ArrayList<Float>();

        StringBuilder theSequence = new StringBuilder(sequenceValue.length());
        // With addKey, the key characters come before the sequence, so their flows come first.
        if (addKey) {
            theSequence.append(keySeq);
            LOG.info("makeIdeal add key to seq:" + sequenceValue);
        }
        theSequence.append(sequenceValue);
        LOG.debug("makeIdeal seq:" + theSequence);

        int seqPos = 0;
        int seqLen = theSequence.length();
        char currentNuc, prevNuc;
        int flowNum = 0;

        // the baseFlow array is zero based

        prevNuc = 0;
        while (seqPos < seqLen) {

            // One zero signal is added for every flow visited, so index flowNum always addresses
            // the current flow's signal.
            newSignals.add(0f);
            currentNuc = theSequence.charAt(seqPos);

            if (currentNuc == 'N' || currentNuc == 'n' || currentNuc == '-') {

                int nextSeqPos = seqPos + 1;

                // A gap or N followed by the same base as the last real base: flows advance until
                // the next flow carries that base, so the run after the gap starts on it. Any
                // other gap or N uses four flows, this one plus three more, all zero.
                boolean situation2 = (nextSeqPos < seqLen) && (prevNuc == theSequence.charAt(nextSeqPos));

                seqPos++;

                if (situation2) {

                    currentNuc = theSequence.charAt(nextSeqPos);

                    while (currentNuc != baseFlows[(flowNum + 1) % baseFlows.length]) {
                        flowNum++;
                        newSignals.add(0f);
                    }
                } else {
                    // NNN -> 3 null signals
                    flowNum += 3;
                    newSignals.add(0f);
                    newSignals.add(0f);
                    newSignals.add(0f);
                }
                flowNum++;
                continue; // while loop
            }

            // if we get here: currentNuc is a non-gap, valid bp

            prevNuc = currentNuc;

            // set the signal to 1 and step flows until the current
            // nuc no longer matches the base flow
            // if NOT match and IS {A,T,C,G} nuc then move on to the next flow
            // else skip

            final char currFlowBase = baseFlows[flowNum % baseFlows.length];

            if (currentNuc == currFlowBase) { // currentNuc = A, currFlowBase = A

                // Counts the run of identical bases on this flow; "GGGA" at a G flow gives 3 and
                // leaves seqPos on the A.
                float currSignal = newSignals.get(flowNum);

                do {
                    currSignal++;
                } while ((++seqPos < seqLen) && (currFlowBase == theSequence.charAt(seqPos)));

                newSignals.set(flowNum, currSignal);

            } else {

                // A valid base that is not this flow's base keeps its position and is tried on the
                // next flow; any other character is dropped.
                if (currentNuc == 'A' || currentNuc == 'T' || currentNuc == 'C' || currentNuc == 'G') {
                    // skip to next add if need be
                } else {
                    LOG.debug("makeIdeal skip cn:" + currentNuc + " cfb:" + currFlowBase);
                    seqPos++;
                }
            }
            flowNum++;
        }

        LOG.debug("pre while flowNum:" + flowNum);
        // Pads with zero flows until the count is a multiple of four.
        while ((flowNum % 4) != 0) {
            newSignals.add(0f);
            flowNum++;
        }

        float[] newSignalsArray = new float[newSignals.size()];
        int signalCount = 0;

        for (float signal : newSignals)
            newSignalsArray[signalCount++] = signal;

        final char[] newFlows = new char[signalCount];
        int remainingFlows = signalCount;
        // I guess just assume that the new flows have to start
        // with the same base as for the original read
        LOG.debug("base len:"+baseFlows.length+" new-ideal len:"+remainingFlows);
        int newFlowOffset = 0;
        int copyLength;
        // Tiles the flow order from its start: a 4-character order and 8 signals give TACGTACG.
        while (remainingFlows > 0) {
            copyLength = Math.min(baseFlows.length, remainingFlows);
            System.arraycopy(baseFlows, 0, newFlows, newFlowOffset, copyLength);
            newFlowOffset += copyLength;
            remainingFlows -= copyLength;
        }

        final SffWellFlowgram newFlowgram = new SffWellFlowgram(accno);
        newFlowgram.setNumFlows(signalCount);
        newFlowgram.setFlowChars(newFlows);
        newFlowgram.setSignals(newSignalsArray);
        newFlowgram.setKeyAverage(1f);

        return newFlowgram;
    }

    /**
     * Save-dialog entry point: it uses the header lines when the parameters carry them, otherwise
     * none, and picks the file format from the chosen plugin type.
     */
    public void write(final InjectableParameters ip) throws IOException {

        LOG.info("write-Writable");

        List<String> header = Collections.emptyList();

        if (ip instanceof InjectHeader) {
            final InjectHeader ih = ((InjectHeader) ip);
            header = ih.getHeader();
        }

        final FileFormat format = SaveDialog.getFileFormat(ip.getPluginType());
        write(ip.getPrintWriter(), format, header);
    }

}
