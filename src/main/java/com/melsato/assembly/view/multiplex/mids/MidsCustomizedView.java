/*
 * Builds the wizard page for choosing MIDs from a custom configuration file. The page has a file
 * row with a name label and a browse button, a list of the groups in that file, and a validation
 * report area. The file row binds three read-only FileConverter views of the CustomFile property
 * to the label's text, tooltip and enabled state. The group list is a SelectionInList over the
 * CustomMidsGroups and CustomMidsGroupSelection properties. The form is wrapped so validation
 * results appear as icons.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.Utilities;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;

public class MidsCustomizedView extends RocheBuilder {

  private final Resources resources = ResourceFactory.get(getClass());

  /**
   * Column 2 holds the Group prompt and column 4 the group list; row 2 is the file row, row 4
   * grows with the list, and row 6 holds the report pane at the bottom.
   */
  private static final String[] LAYOUT = {
      "(B*6)RU, pref, BRU, pref, BRU, fill:pref:grow, BRU",
      "(H*3)RU, pref, BRU, fill:pref:grow, BRU, bottom:pref, HRU"};
  private final ReadsAndSamplesPresentationModel readsAndSamplesPM;
  private final ActionInfoMap actions;

  public MidsCustomizedView(ReadsAndSamplesPresentationModel readsAndSamplesPM, ActionInfoMap actions) {
    this.readsAndSamplesPM = readsAndSamplesPM;
    this.actions = actions;
  }

  @Override
  public String[] getLayoutSpecs() {
    return LAYOUT;
  }

  @Override
  protected Component build() throws BuilderException {
    return new IconFeedbackPanel(readsAndSamplesPM.getValidationModel(), (JComponent) super.build());
  }

  @Override
  public PanelBuilder populate(PanelBuilder builder, CellConstraints cc) throws BuilderException {
    ValueModel customMidsGroupsVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.CustomMidsGroups));
    ValueModel customMidsGroupSelectionVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.CustomMidsGroupSelection));
    // Picking a group in the list writes it to CustomMidsGroupSelection, and changes to either
    // property update the list.
    SelectionInList<String> midsGroups = new SelectionInList<>(customMidsGroupsVM, customMidsGroupSelectionVM);

    builder.add(createFileChoiceRow(), CC.xyw(2, 2, 6, "left top"));

    builder.addLabel(UIUtilities.toPrompt("Group"), cc.xy(2, 4, "left top"));
    JList list = BasicComponentFactory.createList(midsGroups, new MidsGroupListCellRenderer());
    list.setFixedCellHeight(20);
    list.setOpaque(false);
    // The shared listing from MidsDefaultView gives both pages the same transparent, vertically
    // scrolling group list.
    builder.add(MidsDefaultView.createMIDSListing(midsGroups), cc.xy(4, 4));

    builder.add(UIUtilities.createReportIconAndTextPane(readsAndSamplesPM.getValidationModel()), cc.xyw(1, 6, 6));
    return builder;
  }

  private JComponent createFileChoiceRow() {
    final ValueModel fileVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.CustomFile));
    String cols = "fill:pref:grow, (B/2)RU, 100dlu, (B/2)RU, pref";
    String rows = "pref, (B/2)RU, pref, (B/2)RU, pref, fill:pref:grow";
    PanelBuilder result = RocheBuilder.create(cols, rows);

    final JButton fileBrowse = new JButton(actions.get(AdderAction.BrowseMidConfigFile));
    result.addLabel(UIUtilities.toPrompt(resources.getString("multiplex.sample.mcf")), CC.xy(1, 1));

    // The label shows the file name, or a click prompt when no file is set.
    final Component fileNameComponent = result.add(BasicComponentFactory.createLabel(new FileConverter(fileVM, FileConverter.Type.Name)), CC.xy(3, 1));
    PropertyConnector.connectAndUpdate(new FileConverter(fileVM, FileConverter.Type.Tooltip), fileNameComponent, "toolTipText");
    result.add(fileBrowse, CC.xy(5, 1));

    // With no file set the label is disabled, so clicking it acts as a click on the browse button;
    // once a file is set, clicks on the label do nothing.
    final MouseListener mouseAdapter = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent mouseEvent) {
        if (!fileNameComponent.isEnabled())
          fileBrowse.doClick();
      }
    };
    fileNameComponent.addMouseListener(mouseAdapter);

    ValueModel presentVM = new FileConverter(fileVM, FileConverter.Type.Present);
    // connectAndUpdate copies the current value at once and then follows later changes, so the
    // label starts in the right enabled state.
    PropertyConnector.connectAndUpdate(presentVM, fileNameComponent, "enabled");
    return result.getPanel();
  }

}
