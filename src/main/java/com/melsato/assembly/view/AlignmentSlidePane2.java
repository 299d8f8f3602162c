/*
 * Builds an alignment viewer panel: a header row with sequence name and length, start, selected
 * and end base labels, a goto field, PNG export, a font-size slider, a zoom button and optional
 * point-of-interest controls, placed above a sliding table of alignment columns. populate creates
 * the table, the sliding panel and the combo and stores them in fields, so the goto, zoom and PNG
 * paths only work after it has run. A goto cleans and clamps the typed base, picks a start base
 * that puts the target near the middle or end of the view, moves the panel there and selects the
 * target's column. Choosing a point of interest may first ask the project bean to load another
 * sequence, then runs the same goto with the combo selection kept.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.util.MouseTrackable;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.analysis.gui.util.SaveImageDialog;
import com.melsato.assembly.AlignAction;
import com.melsato.assembly.FlowAction;
import com.melsato.assembly.model.AlignTableInfo;
import com.melsato.assembly.model.AlignmentPositionOfInterest;
import com.melsato.assembly.model.HcStructVar;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.RefContigInfo;
import com.melsato.assembly.service.results.IAlignMeta;
import com.melsato.assembly.view.results.IAlignSectionTableModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.AbstractConverter;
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each header control sits in an even-numbered column of row 2 or row 4, and the table fills the
 * grid below them.
 */
public class AlignmentSlidePane2 extends RocheBuilder {
  private static final Resources RESOURCES = ResourceFactory.get(AlignmentSlidePane2.class);

  private static final Log LOG = LogFactory.getLog(AlignmentSlidePane2.class);


  /**
   * Holds 24 column specs and 14 row specs; odd columns and rows are gaps. Components go in even
   * columns, rows 2 and 4 hold the header controls, and the table spans columns 2 to 24 and rows 6
   * to 13, where row 13 is the growing fill row.
   */
  private static final String[] LAYOUT = new String[]{
        "BRU, pref, BRU, 40dlu, BRU, 40dlu, BRU, 40dlu, BRU, 40dlu, BRU, pref, (B*2)RU, (B*2)RU, pref, BRU, pref, BRU, 40dlu:grow, BRU, pref, BRU, pref, BRU:grow",
        "BRU, (B*4)RU, BRU, (B*4)RU, BRU, (B*4)RU, BRU, (B*4)RU, BRU, (B*4)RU,BRU, (B*4)RU, fill:pref:grow,  BRU"
  };


/**
 * Returns the shared static array itself, with the column specs first and the row specs second.
 */
public String[] getLayoutSpecs() {
      return LAYOUT;
  }

  private final ProjectPresentationModel projectPresentModel;

  /**
   * Supplies the sequence metadata, the visible column count, the section table model and the bean
   * properties that the header labels are bound to.
   */
  private AlignTableInfo ati;


  /**
   * @return the ati
   */
  public AlignTableInfo getAlignTableInfo() {
      return ati;
  }



  /**
   * Filled by initActions from the constructor; populate later looks up the Goto, OutputPNG and
   * ZoomInLabels entries by the same keys.
   */
  private ActionInfoMap actions = new ActionInfoMap(20);



  /**
   * Serves as both input and echo: gotoPosition writes the cleaned or clamped value back here, and
   * setPosition writes its target here before calling gotoPosition.
   */
  private final JTextField gotoTF = new JTextField("");
  private JButton gotoButton;

  /**
   * Rewritten by the column selection listener added in populate.
   */
  private JLabel selBaseLabel;

  /**
   * Configured in createScaler; zoomToSelected moves it back to centerFontSize.
   */
  private JSlider fontSlider = new JSlider();
  /**
   * Font size that zoomToSelected restores. The slider also starts at this size.
   */
  private final int centerFontSize = 12;

  /**
   * Stays null unless populatePOI ran, so gotoPosition and setPOIList check it before use.
   */
  private JComboBox poiComboBox;
  /**
   * Backs the combo's SelectionInList, so its contents are replaced in place and the reference
   * never changes.
   */
  private final List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>();
  /**
   * The point of interest chosen last, compared by the combo listener to decide whether a
   * different sequence must be loaded.
   */
  private AlignmentPositionOfInterest currentPOI;

  /**
   * Formats every base number shown in labels and combo entries.
   */
  private SeparatedIntegerFormatter formatter = new SeparatedIntegerFormatter();

  /**
   * Assigned in populate and used by goto, zoom, font changes and PNG export.
   */
  private SlidingTablePanel2 slidingTablePanel;
  private AlignmentTableNoColHeader alignmentTable;


  /**
   * @return the alignmentTable
   */
  public MouseTrackable getAlignmentTable() {
      return alignmentTable;
  }

  /**
   * Only stores the models and registers the actions; no components exist until populate runs.
   */
  public AlignmentSlidePane2(ProjectPresentationModel presentationModel, AlignTableInfo alignTableInfo) {
      this.ati = alignTableInfo;
      this.projectPresentModel = presentationModel;
      initActions();
      gotoTF.setHorizontalAlignment(SwingConstants.RIGHT);


  }


  /**
   * Clamps a requested base to the range 1 to the sequence length and shows a modal error dialog
   * whenever it has to change the value. For example, with 5000 bases an input of 7000 returns
   * 5000, an input of 0 or -3 returns 1, and 2500 comes back unchanged with no dialog.
   */
  int getReasonableStartBaseWithWarning(Component parent, int startBase) {
      int rStartBase = startBase;
      int numBasesInContig = ati.getAlignMeta().getNumBases();
      StringBuilder message = null;
      String dlogTitle = "Position out of range";

      // The wording names a reference for Mapper projects and a contig otherwise.
      String seqTypeName = (projectPresentModel.getBean().getProjectType() == ProjectType.Mapper)
                                ? "Refererence"
                                : "Contig";

      if (startBase > numBasesInContig) {
          message = new StringBuilder(100);
          message.append("The specified position exceeds the length of the current ")
                  .append(seqTypeName)
                  .append(".\n")
                  .append("Moving to the end of the ")
                  .append(seqTypeName)
                  .append(".");
          rStartBase = numBasesInContig;
      }
      else if (startBase <= 0) {
          message = new StringBuilder(100);
          message.append("The specified position is invalid.\n")
                  .append("Moving to the start of the ")
                  .append(seqTypeName)
                  .append(".");
          rStartBase = 1;
      }

      if (message != null) {
          JOptionPane.showMessageDialog(parent, message, dlogTitle, JOptionPane.ERROR_MESSAGE);
      }

      return rStartBase;
  }

  /**
   * Wires the Goto action to a manual goto, which clears the POI selection, and wires the other
   * two actions to PNG export and zoom.
   */
  private void initActions() {
      actions.put(new ActionPerformer(AlignAction.Goto) {
          @Override
        public void actionPerformed(ActionEvent event) {
              gotoPosition(false);
          }
      });

      actions.put(new ActionPerformer(AlignAction.OutputPNG) {
          @Override
        public void actionPerformed(ActionEvent event) {
              outputPNG();
          }
      });

      actions.put(new ActionPerformer(FlowAction.ZoomInLabels) {
          @Override
        public void actionPerformed(ActionEvent event) {
              zoomToSelected();
          }
      });
  }

  /**
   * Chooses the base to place at the left edge of the view. The target ends up about half a view
   * from the left, or a full view from the left when it lies near the end. It walks back one base
   * at a time and asks the model for each base's column, since columns and bases are counted
   * separately and column distance can't be derived from base distance.
   */
  private int findBestStartBase(int base) {
      int newBase = base;
      boolean done = false;
      AlignTableModel2 atm2 = (AlignTableModel2)alignmentTable.getModel();

      int vcc = atm2.getNucleotideColumnCount();

      // Targets within the first half view of columns start at base 1; for example, with 80
      // visible columns, base 30 gives 1.
      if (base < vcc/2) {
          LOG.info("base is in begining half:" + vcc/2);
          return 1;
      }


      int maxc = atm2.getTotalReferenceAlignmentColumns();
      int maxb = atm2.getTotalReferenceAlignmentBases();

      LOG.info("maxc:" + maxc + "  maxb:" + maxb);

      int vsc = atm2.getVisibleStartColumn();
      int gc1 = atm2.getColumnForBase(newBase);

      LOG.debug("find start base:" + base
              + "  vsc:" + vsc
              + " vcc:" + vcc
              + " gc:" + gc1);

      // A negative column means the model has no column for this base, so the base itself is
      // returned as the start.
      if (gc1 < 0) {
          LOG.error("find best start base - do not have data? gc1:" + gc1
                  + " newBase:" + newBase);
          return newBase;
      }

      // More than a full view of columns follows the target, so the target can be centered. With
      // 80 columns and the target at column 1000, the walk stops at the first base whose column is
      // at or before 960 and returns the base after it.
      if ((maxc - gc1) > vcc) {

          LOG.debug("find start base - middle base - (vcc/2):" + (base - vcc/2));
          int half = vcc/2;

          while (!done) {
              int gc = atm2.getColumnForBase(newBase);
              int coff = (gc1 - gc);
              if (coff >= half) {
                  LOG.info("middle base:" + base
                          + "  newBase:" + newBase
                          + " gc:" + gc);
                  return newBase + 1;
              }

              // The walk never returns a base below 1.
              if (--newBase <  1) {
                  return 1;
              }
          }

          LOG.error("find base middle?:" + newBase);
          return newBase;
      }

      // Near the end of the alignment it walks back a full view of columns instead, starting one
      // base before the target, so the view ends close to the target.
      newBase--;
      int end = vcc;
      while (!done) {
          int gc = atm2.getColumnForBase(newBase);
                int coff = (gc1 - gc);
              if (coff >= end) {
                  LOG.info("end base:" + base
                          + "  newBase:" + newBase
                          + " gc:" + gc);
                  return newBase + 1;
              }
              if (--newBase <  1) {
                  return 1;
              }
      } //while !done

      return newBase;
  }

  /**
   * fromPOI is true when a point-of-interest selection triggered the call; a manual goto clears
   * the combo selection instead.
   */
  private void gotoPosition(boolean fromPOI) {
      String gotoBaseStr = gotoTF.getText().trim();

      LOG.debug("gotoPosition:" + gotoBaseStr + ":");

      // Drops every non-digit but a leading minus, so "12,345" becomes "12345". The cleaned text
      // is written back so the field shows what was used.
      String cleanedGotoBaseStr = (gotoBaseStr.startsWith("-") ? "-" : "") + gotoBaseStr.replaceAll("[^0-9]","");

      LOG.debug("gotoPosition cleaned:" + cleanedGotoBaseStr + ":");


      // A lone "-" or an empty field stays unparseable here and falls through to -1 below.
      if (!cleanedGotoBaseStr.equals(gotoBaseStr)) {
          gotoTF.setText(cleanedGotoBaseStr);
      }

      int gotoBaseOriginal;

      try {
          // Values too large for an int also fail to parse, so they are treated like any invalid
          // text.
          gotoBaseOriginal = Integer.parseInt(cleanedGotoBaseStr);
      }
      catch(Exception e) {
          LOG.error("Invalid cleanedGotobase string:" + cleanedGotoBaseStr + ":");
          // -1 sends the value through the clamping path, which then reports it as invalid and
          // moves to base 1.
          gotoBaseOriginal = -1;
      }

      int gotoBase;

      try {
          // get() supplies the parent component for the warning dialog.
          gotoBase = getReasonableStartBaseWithWarning(get(), gotoBaseOriginal);
          LOG.debug("gotoPosition reasonable:" + gotoBase);
          // The field is updated only when clamping changed the number.
          if (gotoBase != gotoBaseOriginal) {
              gotoTF.setText(Integer.toString(gotoBase));
          }
      }
      catch(Exception e) {
          LOG.error("Error coming up with reasonable value for gotoBaseOriginal:" + gotoBaseOriginal
                  + ":" + e);
          gotoBase = 1;
      }

      try {
          int numVC = ati.getAlignmentTableVisibleCols();

          LOG.info("goto base:" + gotoBase + " numVC:" + numVC);

          AlignTableModel2 atm2 = (AlignTableModel2)alignmentTable.getModel();
          int gc1 = atm2.getColumnForBase(gotoBase);
          // When the model has no column for the target, the panel is moved to the target base
          // before the centered start is computed.
          if (gc1 < 0) {
              LOG.info("do not have data - gc1:" + gc1
                      + " gotoBase:" + gotoBase);
              slidingTablePanel.setBaseIndex(gotoBase);
          }

          int gotoBaseCenteredStart = findBestStartBase(gotoBase);

          if (gotoBaseCenteredStart < 1) {
              gotoBaseCenteredStart = 1;
          }

          LOG.info("goto base centered start:" + gotoBaseCenteredStart);

          // The panel is moved before the target's column is read again, since the visible start
          // column depends on where the panel now sits.
          slidingTablePanel.setBaseIndex(gotoBaseCenteredStart);

          int gc = atm2.getColumnForBase(gotoBase);

          if (gc < 0) {
              LOG.error("ASP2 goto gotoBase:" + gotoBase);
              LOG.error("ASP2 goto gc:" + gc);
              LOG.error("ASP2 goto vsc:" + atm2.getVisibleStartColumn());
          }
          // Converts the global column into a table column index relative to the visible start
          // plus one. For example, column 1040 with a visible start of 1000 gives index 41.
          int selc = (gc - atm2.getVisibleStartColumn() + 1);
          LOG.info("gotoPosition - pre-selc:" + selc
                  + " jtcc:" + alignmentTable.getColumnCount());
          // When the index falls beyond the table's columns, it returns without selecting, and the
          // combo selection is left as it was.
          if (selc >= alignmentTable.getColumnCount()) {
              LOG.error("gotoPosition -error-selc:" + selc
                      + " jtcc:" + alignmentTable.getColumnCount());
              return;
          }

          LOG.info("gotoPosition selc:" + selc
                  + " jtcc:" + alignmentTable.getColumnCount());

          alignmentTable.setColumnSelectionInterval(selc, selc);
          alignmentTable.repaint();

          // Setting index -1 only fires a deselection event, which the combo's listener ignores,
          // so this does not start another goto.
          if (!fromPOI) {
              if (poiComboBox != null) {
                  poiComboBox.setSelectedIndex(-1);
              }
          }
      }
      catch(Exception ex) {
          LOG.error("goto error val:" + gotoBaseStr + ":" + ex );
      }
  }


  /**
   * Suggests the name alignment_<sequence name>_<start base> and opens the dialog at the last PNG
   * location kept in the project bean. The dialog offers only the PNG filter and renders the
   * alignment table. Whatever path the dialog reports is stored back as the next starting
   * location.
   */
  public void outputPNG() {

      final String PNG_TABLE_PROMPT = "Save Alignment table view as PNG";
      String sugFile = "alignment_"
                  + slidingTablePanel.getContigName()
                  + "_"
                  + slidingTablePanel.getBaseStart();

      // getting old save path
      String oldSavePath = projectPresentModel.getBean().getPNGFileLocation();

      List<SaveFileFilter> filters = new ArrayList<SaveFileFilter>();
      filters.add(SaveImageDialog.PNG_FILE_FILTER);

        SaveImageDialog sd =
            new SaveImageDialog(slidingTablePanel, PNG_TABLE_PROMPT, sugFile, oldSavePath, filters,
                                    alignmentTable);
        String savePath = sd.getSavedPath();

          // set new save path for project.
      projectPresentModel.getBean().setPNGFileLocation(savePath);
  }

  /**
   * The superclass result must be a JPanel, otherwise the cast throws ClassCastException.
   */
  @Override
public Component build() throws BuilderException {
      JPanel panel = (JPanel)super.build();
      return panel;
  }

  /**
   * Creates the slider with a range of 2 to 16, starting at centerFontSize, flanked by bold "-"
   * and "+" labels.
   */
  private JComponent createScaler() {
      JPanel jp = new JPanel(new BorderLayout());

      fontSlider.setMinimum(2);
      fontSlider.setMaximum(16);
      fontSlider.setMajorTickSpacing(2);
      fontSlider.setValue(centerFontSize);
      fontSlider.setOpaque(false);
      fontSlider.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
              JSlider source = (JSlider)e.getSource();
              // Acts only once a drag has finished and the value differs from the table's current
              // font size. A programmatic setValue that matches the table, as in zoomToSelected,
              // therefore does nothing.
              if (!source.getValueIsAdjusting()) {
                  int fs = source.getValue();
                  int cfs = slidingTablePanel.getTableFontSize();
                  if (fs != cfs) {
                      // The selected column is captured before resizing and restored afterward
                      // only while it is still within the table's column count.
                      int selc = alignmentTable.getSelectedColumn();
                      LOG.info("new font size:" + fs
                              + " cfs:" + cfs);

                      slidingTablePanel.setTableFontSize(fs);
                      if (selc >= 0) {
                          if (selc >= alignmentTable.getColumnCount()) {
                              return;
                          }

                          alignmentTable.setColumnSelectionInterval(selc, selc);
                      }
                  }
              }
          }
      });

      jp.add(fontSlider, BorderLayout.CENTER);
      JLabel zoomplus = new JLabel("+");
      jp.add(zoomplus, BorderLayout.EAST);
      JLabel zoomminus = new JLabel("-");
      jp.add(zoomminus, BorderLayout.WEST);

      Font f = zoomplus.getFont();
      Font nf = new Font(f.getFontName(), Font.BOLD, f.getSize());
      zoomplus.setFont(nf);
      zoomminus.setFont(nf);

      return jp;
  }

  /**
   * Builds the combo over poiList together with previous and next buttons. The buttons are final
   * so the listeners can reach them, and their enabled state is set by updatePrevNext whenever a
   * point is selected.
   */
  private void populatePOI(PanelBuilder panelBuilder, CellConstraints constraints) {
      SelectionInList<AlignmentPositionOfInterest> sil = new SelectionInList<AlignmentPositionOfInterest>(poiList);
      poiComboBox = BasicComponentFactory.createComboBox(sil);
      final JButton prevB= new JButton();
      final JButton nextB = new JButton();

      poiComboBox.addItemListener(new ItemListener() {
         @SuppressWarnings("unchecked")
         public void itemStateChanged(ItemEvent ie) {
             // Deselection events, including those from setSelectedIndex(-1), are ignored.
             if (ie.getStateChange() == ItemEvent.SELECTED) {
                 Object value = poiComboBox.getSelectedItem();
                 AlignmentPositionOfInterest selPOI = (AlignmentPositionOfInterest)value;
                 // An entry whose sequence id equals MAXED_SEQID is logged and ignored, with no
                 // navigation and no button update.
                 if (selPOI.getSeqId().getId() == RefContigInfo.MAXED_SEQID) {
                     LOG.error("selected maxed-too many");
                     return;
                 }
                 LOG.info("poi selected seqId:" + selPOI.getSeqId());
                 int seli = poiComboBox.getSelectedIndex();

                 updatePrevNext(seli, prevB, nextB);

                 // With one point or none there is no previous point to compare, so it just
                 // records the point and goes to it.
                 if (poiList.size() <= 1) {
                     setPOI(selPOI);
                     setPosition(selPOI.getPosition(), true);
                     return;
                 }

                 // The previous point must be read before setPOI overwrites it.
                 AlignmentPositionOfInterest prevPOI = getPOI();
                 setPOI(selPOI);

                 // A null previous point, as after the list is replaced, skips the sequence
                 // comparison.
                 if (prevPOI == null) {
                     setPosition(selPOI.getPosition(), true);
                 }
                 else {
                     // The selected point lies on another sequence, so the project bean is asked
                     // to load it before the goto. Mapper projects switch through an HCDiff record
                     // when the point's name is "HCDiff" and through an HcStructVar otherwise;
                     // other project types switch by scaffold name.
                     if (selPOI.getSeqId().getId() !=  prevPOI.getSeqId().getId()) {
                         LOG.info("seqIds different - selPOI seqID:" + selPOI.getSeqId());
                         LOG.info("seqIds different - prevPOI seqID:" + prevPOI.getSeqId());

                         if (projectPresentModel.getBean().getProjectType() == ProjectType.Mapper) {
                              if (selPOI.getName().equals("HCDiff")) {
                                  HCDiff hcDiff = new HCDiff();

                                  hcDiff.setReferenceAccessionNum(selPOI.getSeqId().getName());
                                  // The numeric sequence id is passed as text for the hidden
                                  // accession.
                                  hcDiff.setHiddenAccessionNum(String.valueOf(selPOI.getSeqId().getId()));
                                  hcDiff.setStartPositionInReference(selPOI.getPosition());

                                  projectPresentModel.getBean().setAlignmentFromHCDiff(hcDiff);
                              }
                              else {
                                  HcStructVar hcStructVar = new HcStructVar(selPOI.getSeqId().getId(), selPOI.getPosition());

                                  projectPresentModel.getBean().setAlignmentFromHcStructVar(hcStructVar);
                              }
                         }
                         else {
                             LOG.info("POI List - from scaffold");

                             projectPresentModel.getBean().setAlignmentFromScaffold(selPOI.getSeqId().getName());
                         }

                         setPosition(selPOI.getPosition(), true);
                         // A beep marks that the sequence switched.
                         Toolkit.getDefaultToolkit().beep();
                         return;
                     }


                     // Same sequence, so it only moves to the position.
                     setPosition(selPOI.getPosition(), true);
                 }
             }
         }
      });

      // Shows each entry as "name:formatted position" with its description as the tooltip; a null
      // value, as when nothing is selected, shows empty text.
      poiComboBox.setRenderer(new DefaultListCellRenderer() {
          @Override
          public Component getListCellRendererComponent(JList list, Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus) {

              String name, toolTipText;

              if (value == null) {
                  toolTipText = "";
                  name = toolTipText;
              }
              else {
                  AlignmentPositionOfInterest POI = (AlignmentPositionOfInterest)value;

                  String fPos = formatter.format(POI.getPosition());

                  name = POI.getName() + ":" + fPos;
                  toolTipText = POI.getDescription();

              }

              setToolTipText(toolTipText);

              return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
          }
      });

      String poiLabelStr1 = RESOURCES.getString("alignment.poi.label1");
      String poiLabelStr2 = RESOURCES.getString("alignment.poi.label2");
      String poiLabelTip = RESOURCES.getString("alignment.poi.tip");
      String poiNextTip = RESOURCES.getString("alignment.poi.next.tip");
      String poiPrevTip = RESOURCES.getString("alignment.poi.prev.tip");
      // Both caption strings go into one centered two-line label.
      String poiHtml = makeCenteredTwoLineHtml(poiLabelStr1, poiLabelStr2);
      JLabel poiLabel = new JLabel(poiHtml);
      poiLabel.setToolTipText(poiLabelTip);
      panelBuilder.add(poiLabel,constraints.xy(15, 2));
      panelBuilder.add(poiComboBox,constraints.xyw(17, 2, 3));

      prevB.setToolTipText(poiPrevTip);
      String prevImageRef;
      prevImageRef = "prevbutton";

      // Icons are looked up by key, and a button keeps no icon when the lookup returns null.
      Icon picon = ResourceFactory.get(this.getClass()).getIcon(prevImageRef);
      if (picon != null) {
          prevB.setIcon(picon);
      }

      // Both navigation buttons share the 20 by 20 preferred size.
      Dimension smallerButton = new Dimension(20, 20);
      prevB.setPreferredSize(smallerButton);

      panelBuilder.add(prevB,constraints.xy(21, 2));
      panelBuilder.add(nextB,constraints.xy(23, 2));

      nextB.setToolTipText(poiNextTip);
      String imageRef;
      imageRef = "nextbutton";
      Icon nicon = ResourceFactory.get(this.getClass()).getIcon(imageRef);
      if (nicon != null) {
          nextB.setIcon(nicon);
      }

      nextB.setPreferredSize(smallerButton);

      // Works only while something is selected. At index 0 it would pass -1 and clear the
      // selection, but updatePrevNext disables this button there.
      prevB.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
              int seli = poiComboBox.getSelectedIndex();
              if (seli >= 0) {
                  --seli;
                  poiComboBox.setSelectedIndex(seli);
              }
          }

      });

      // Depends on updatePrevNext having disabled this button at the last index, because
      // setSelectedIndex rejects an index past the end of the list.
      nextB.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
              int seli = poiComboBox.getSelectedIndex();
              if (seli >= 0) {
                  ++seli;;
                  poiComboBox.setSelectedIndex(seli);
              }
          }

      });

  }



/**
 * Builds every header control, the POI controls where they apply, and the table inside its sliding
 * panel. The column selection listener is added only after alignmentTable has been assigned. The
 * POI property listener calls setPOIList, which does nothing while the combo is absent.
 */
public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {
     String refLabel = RESOURCES.getString("alignment.ref.label");
     String contigLabel = RESOURCES.getString("alignment.contig.label");
     panelBuilder.addLabel((projectPresentModel.getBean().getProjectType() == ProjectType.Mapper) ? refLabel : contigLabel,
                                    constraints.xy(2, 2));

      // Each binding uses its own PresentationModel over ati, holding the property named by
      // Utilities.beanName for the given ATIProperty.
      ValueModel atiMetaValueModel =
          new PresentationModel(ati).getModel(com.melsato.Utilities.beanName(AlignTableInfo.ATIProperty.AlignMeta));

      // Read-only: the empty setValue means the label can never write back to ati. Its text is
      // "display name:number of bases".
      AbstractConverter metaInfo =
          new AbstractConverter(atiMetaValueModel) {
          @Override
        public Object convertFromSubject(Object input) {

          if (input == null) {
              return "metaInfo input null";
          }

          IAlignMeta aMeta = (IAlignMeta)input;

          return aMeta.getDisplayName() + ":"
              + aMeta.getNumBases();
        }

        @SuppressWarnings("unused")
        public void setValue(Object value) { }
      };

      JLabel contigInfoLabel = BasicComponentFactory.createLabel(metaInfo);
      panelBuilder.add(contigInfoLabel,constraints.xywh(4, 2, 6, 1));
      // The tooltip follows the same converted text as the label.
      PropertyConnector.connectAndUpdate(metaInfo, contigInfoLabel, "toolTipText");


      String baseLabelStr = RESOURCES.getString("alignment.base.label");
      // An empty second line keeps the caption the same height as the two-line value labels beside
      // it.
      String baseLabelHtml = makeCenteredTwoLineHtml(baseLabelStr, "");
      panelBuilder.addLabel(baseLabelHtml, constraints.xy(2, 4));

      String baseStartLabelStr = RESOURCES.getString("alignment.base.start.label");
      String baseSelectedLabelStr = RESOURCES.getString("alignment.base.selected.label");
      String baseEndLabelStr = RESOURCES.getString("alignment.base.end.label");

      String baseNotSelectedLableTip = RESOURCES.getString("alignment.base.notselected.tip");
      String baseNotSelectedValue = RESOURCES.getString("alignment.base.notselected.value");


      ValueModel atiStartValueModel =
          new PresentationModel(ati).getModel(com.melsato.Utilities.beanName(AlignTableInfo.ATIProperty.AlignSectionStartIndex));

      // Shows the section start index, formatted with the shared formatter, under the start
      // caption.
      AbstractConverter intToHtml =
          new AbstractConverter(atiStartValueModel) {
          @Override
        public Object convertFromSubject(Object input) {

          if (input == null) {
              return "fubar";
          }


          Integer inputInt = (Integer)input;

          String fbase =formatter.format(inputInt);

          return makeCenteredTwoLineHtml(baseStartLabelStr, fbase);
        }

        @SuppressWarnings("unused")
        public void setValue(Object value) { }
      };

      JLabel baseStartLabel = BasicComponentFactory.createLabel(intToHtml);
      panelBuilder.add(baseStartLabel, constraints.xy(4, 4));

      // Starts with the not-selected value until the column listener fills in a base.
      String text = makeCenteredTwoLineHtml(baseSelectedLabelStr, baseNotSelectedValue);

      selBaseLabel = new JLabel(text);
      panelBuilder.add(selBaseLabel, constraints.xy(6, 4));

      ValueModel atiStopValueModel =
          new PresentationModel(ati).getModel(com.melsato.Utilities.beanName(AlignTableInfo.ATIProperty.AlignSectionStopIndex));

      // Shows the section stop index in the same way, under the end caption.
      AbstractConverter intToHtml2 = new AbstractConverter(atiStopValueModel) {
          @Override
        public Object convertFromSubject(Object input) {

          if (input == null) {
              return "dodo";
          }


          Integer inputInt = (Integer)input;

          String fbase = formatter.format(inputInt);

          return makeCenteredTwoLineHtml(baseEndLabelStr, fbase);
        }

        @SuppressWarnings("unused")
        public void setValue(Object value) { }
;
      };

      JLabel baseEndLabel = BasicComponentFactory.createLabel(intToHtml2);
      panelBuilder.add(baseEndLabel, constraints.xy(8, 4));

      ValueModel atiPOIValueModel =
          new PresentationModel(ati).getModel(com.melsato.Utilities.beanName(AlignTableInfo.ATIProperty.AlignmentPositionsOfInterest));

      // When ati publishes a new POI list, the current point is cleared first so the next
      // selection skips the sequence switch. The list is then replaced, which clears the
      // selection, and index 0 is selected, which fires the combo listener and goes to the first
      // point. An empty list, or a panel without a combo, ends with nothing selected.
      atiPOIValueModel.addValueChangeListener(new PropertyChangeListener() {
          @SuppressWarnings("unused")
          public void propertyChange(PropertyChangeEvent pce) {
              Object object = pce.getNewValue();

              if (object == null) {
                  LOG.info("ATI poi pc - new POI list ------- null");
              }
              else {
                  @SuppressWarnings("unchecked")
                  List<AlignmentPositionOfInterest> poiList = (List<AlignmentPositionOfInterest>)object;
                  LOG.info("ATI poi pc - new POI list:" + poiList.size());
                  setPOI(null);
                  setPOIList(poiList);
                  setSelectedPOI(0);
              }


          }
      });

      Action gotoAction = actions.get(AlignAction.Goto);
      gotoButton = new JButton(gotoAction);
      gotoButton.setIconTextGap(2);
      // The same Action on the button and the text field makes Enter in the field run a manual
      // goto.
      gotoTF.addActionListener(gotoAction);



      panelBuilder.add(gotoTF, constraints.xy(10, 2));
      panelBuilder.add(gotoButton, constraints.xyw(12, 2, 2));


      Action pngAction = actions.get(AlignAction.OutputPNG);
      JButton bPNG = new JButton(pngAction);
      panelBuilder.add(bPNG, constraints.xy(17, 4));

      // POI controls exist only for Mapper projects, or for other projects when ScaffoldView mode
      // is enabled.
      if (projectPresentModel.getBean().getProjectType() == ProjectType.Mapper) {
          populatePOI(panelBuilder, constraints);
      }
      else {
          if (com.melsato.Utilities.isEnableMode("ScaffoldView")) {
              populatePOI(panelBuilder, constraints);
          }
      }


      // The table and its sliding panel share the same section model, project model and ati.
      IAlignSectionTableModel contigSectionTableModel = ati.getAlignSectionTM();
      AlignmentTableNoColHeader contigSectionTable =
          new AlignmentTableNoColHeader(contigSectionTableModel, projectPresentModel, ati);

      alignmentTable = contigSectionTable;


      SlidingTablePanel2 stp = new SlidingTablePanel2(contigSectionTable, contigSectionTableModel, projectPresentModel, ati);

      slidingTablePanel = stp;
      stp.addSliderListener();
      stp.setName("style:RocheWhiteBackground");



      panelBuilder.add(stp,constraints.xywh(2, 6, 23, 8));

      JComponent scaler = createScaler();
      panelBuilder.add(scaler,constraints.xy(10, 4));

      Action labelsAction = actions.get(FlowAction.ZoomInLabels);
      JButton zoomSelected = new JButton(labelsAction);
      panelBuilder.add(zoomSelected,constraints.xy(12, 4));

      // Once a column selection settles, it maps the table column to an alignment column, then to
      // a base, and shows that base in the selected label. When nothing is selected it falls back
      // to the not-selected value and tip.
      alignmentTable.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
              if (!e.getValueIsAdjusting()) {
                  int selc = alignmentTable.getSelectedColumn();
                  LOG.debug("column sel:" + selc);
                  if (selc >= 0) {
                      int gcol = alignmentTable.getAlignmentColFromViewCol(selc);
                      AlignTableModel2 atm2 = (AlignTableModel2)alignmentTable.getModel();
                      int base = atm2.getBaseForColumn(gcol);
                      LOG.info("column selected --- col:" + selc + " gcol:" + gcol + " base:" +base );
                      String fbase = formatter.format(base);
                      String text = makeCenteredTwoLineHtml(baseSelectedLabelStr, fbase);
                      selBaseLabel.setText(text);
                      selBaseLabel.setToolTipText(text);

                 }
                 else {
                      String text =  makeCenteredTwoLineHtml(baseSelectedLabelStr, baseNotSelectedValue);
                      selBaseLabel.setText(text);
                      selBaseLabel.setToolTipText(baseNotSelectedLableTip);
                 }
              }

          }
      });

      return panelBuilder;
  }

  /**
   * Wraps the caption and the value in centered HTML with a line break between them. For example,
   * ("Start", "100") becomes <html><DIV ALIGN=CENTER>Start<br>100</html>, and both strings are
   * inserted as is.
   */
  public static String makeCenteredTwoLineHtml(String label, String value) {
      String centeredHtml = "<html><DIV ALIGN=CENTER>";
      String breakHtml = "<br>";
      String endHtml = "</html>";
      return centeredHtml + label + breakHtml + value + endHtml;

  }

  /**
   * With five entries, index 4 disables next, index 0 disables prev, and index 2 enables both;
   * with one entry or none, both buttons are disabled.
   */
  private void updatePrevNext(int seli, JButton prevB, JButton nextB) {
      if (poiComboBox.getItemCount() <= 1) {
          nextB.setEnabled(false);
          prevB.setEnabled(false);
      }
      else if (seli >= (poiComboBox.getItemCount() - 1)) {
          nextB.setEnabled(false);
          prevB.setEnabled(true);
      }
      else if (seli <= 0) {
          prevB.setEnabled(false);
          nextB.setEnabled(true);
      }
      else {
          prevB.setEnabled(true);
          nextB.setEnabled(true);
      }
  }

  /**
   * Returns at once when the table is already at centerFontSize. Otherwise it assumes 80 visible
   * columns at that size and picks a start column 40 columns before the target. It moves the
   * panel, restores the font and slider, and reselects the target when a column had been selected.
   * Without a selection the middle of the current view is used and nothing is selected afterwards.
   */
  public void zoomToSelected() {
      if (centerFontSize == slidingTablePanel.getTableFontSize()) {
          return;
      }

      int sc = alignmentTable.getSelectedColumn();

      LOG.debug("zoom selected col:" + sc);

      int numVC = 80;

      int vcols = ati.getAlignmentTableVisibleCols();

      LOG.debug("zoom vis cols:" + vcols);

      boolean select = true;

      if (sc < 0) {
          sc  = vcols/2;
          select = false;
          LOG.debug("zoom no-selected col:" + sc);
      }

      AlignTableModel2 atm2 = (AlignTableModel2)alignmentTable.getModel();

      int dataCol = atm2.getGlobalColumnFromViewColumn(sc);
      LOG.debug("global col:" + dataCol);
      LOG.debug("numVisCols:" + numVC);

      // For example, global column 500 gives a start of 460 and a selection offset of 40.
      int dataColStart = (dataCol - (numVC/2));
      int selOffset = numVC/2;

      LOG.debug("data col start:" + dataColStart);

      // Near the start, for example at global column 25, the start becomes the target itself with
      // an offset of 0, so table column 1 is selected.
      if (dataColStart < 0) {
          dataColStart = dataCol;
          selOffset = 0;
      }

      int bi = atm2.getBaseForColumn(dataColStart);
      LOG.debug("zoomToSelected - goto base:" + bi);

      int gotoBase = bi;

      try {
          slidingTablePanel.setBaseIndex(gotoBase);
          // The table font is set before the slider, so the slider listener finds the sizes equal
          // and does nothing.
          slidingTablePanel.setTableFontSize(centerFontSize);
          fontSlider.setValue(centerFontSize);
          if (select) {
              // One past the offset between the target column and the start column.
              int selc = selOffset + 1;
              alignmentTable.setColumnSelectionInterval(selc, selc);
          }
      }
      catch(Exception ex) {
          LOG.error("zoom error val:" + gotoBase + ":" + ex );
      }

  }

  /**
   * Writes the position into the field and runs the normal goto. Values beyond the int range fail
   * to parse there and end at base 1.
   */
  public void setPosition(long position, boolean fromPOI)  {
      LOG.info("setPosition:" + position
               + " fromPOI:" + fromPOI);
      gotoTF.setText(Long.toString(position));
      gotoPosition(fromPOI);
  }


   /**
    * @return the poiList
    */
   public List<AlignmentPositionOfInterest> getPOIList() {
       return poiList;
   }

   /**
    * @param poiList the poiList to set
    */
   public void setPOIList(List<AlignmentPositionOfInterest> poiList) {
       if (poiComboBox == null) {
           return;
       }

       LOG.info("setPOIList");
        this.poiList.clear();
        if (poiList != null) {
          LOG.info("setPOIList:" + poiList.size());
          this.poiList.addAll(poiList);
          poiComboBox.setSelectedIndex(-1);
        }
        else {
        LOG.info("setPOIList:" + poiList);
        poiComboBox.setSelectedIndex(-1);
        }
      poiComboBox.repaint();
   }

   /**
    * Selects the entry only when the backing list is not empty; the index itself is not
    * range-checked here.
    */
   public void setSelectedPOI(int index) {
        if (poiList != null) {
            LOG.info("setSelectedPOI:" + poiList.size() + ":" + index);
            if (poiList.size() > 0) {
                poiComboBox.setSelectedIndex(index);
            }
        }
   }

   /**
    * Passing null makes the next combo selection skip the sequence comparison.
    */
   public void setPOI(AlignmentPositionOfInterest poi) {
       currentPOI = poi;
   }

   public AlignmentPositionOfInterest getPOI() {
       return currentPOI;
   }

}
