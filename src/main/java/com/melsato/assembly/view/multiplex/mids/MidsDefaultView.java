/*
 * Builds the wizard page for picking a MID group from the default configuration file. A Group
 * prompt sits beside a list bound to the DefaultMidsGroups and DefaultMidsGroupSelection
 * properties, and the form is wrapped so validation results appear as icons.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.Utilities;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class MidsDefaultView extends RocheBuilder {

  private static final String[] LAYOUT = {
    "(B*6)RU, pref, BRU, pref, fill:pref:grow, BRU",
    "(H*3)RU, pref, fill:pref:grow, HRU"};

  private final ReadsAndSamplesPresentationModel readsAndSamplesPM;

  public MidsDefaultView(ReadsAndSamplesPresentationModel readsAndSamplesPM) {
    this.readsAndSamplesPM = readsAndSamplesPM;
  }

  @Override
  public String[] getLayoutSpecs() {
    return LAYOUT;
  }

  protected Component build() throws BuilderException {
    return new IconFeedbackPanel(readsAndSamplesPM.getValidationModel(), (JComponent) super.build());
  }


  @Override
  public PanelBuilder populate(PanelBuilder builder, CellConstraints cc) throws BuilderException {
    ValueModel defaultMidsGroupsVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.DefaultMidsGroups));
    ValueModel defaultMidsGroupSelectionVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.DefaultMidsGroupSelection));
    // The list items come from DefaultMidsGroups, and the chosen item is kept in sync with
    // DefaultMidsGroupSelection in both directions.
    SelectionInList<String> midsGroups = new SelectionInList<>(defaultMidsGroupsVM, defaultMidsGroupSelectionVM);

    builder.addLabel(UIUtilities.toPrompt("Group"), cc.xy(2, 2, "left top"));
    builder.add(createMIDSListing(midsGroups), cc.xy(4, 2));
    return builder;
  }

  /**
   * Shared with MidsCustomizedView: draws each group with MidsGroupListCellRenderer inside a
   * borderless scroll pane that shows only a vertical scrollbar, when needed.
   */
  public static Component createMIDSListing(SelectionInList<String> defaultMidsGroups) {
    JList list = BasicComponentFactory.createList(defaultMidsGroups, new MidsGroupListCellRenderer());
    // The list, scroll pane and viewport are all non-opaque, so the panel background shows through
    // everywhere except the selected row, which the renderer paints itself.
    list.setOpaque(false);
    JScrollPane scroller = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scroller.setBorder(BorderFactory.createEmptyBorder());
    scroller.setOpaque(false);
    scroller.getViewport().setOpaque(false);
    return scroller;
  }

}
