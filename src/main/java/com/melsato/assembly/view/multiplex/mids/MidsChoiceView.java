/*
 * Builds the wizard page where the user picks how MIDs are chosen. The radio buttons are bound to
 * the MidChoice property of the presentation model, and each has a smaller explanatory line below
 * it. The mapping-file option appears only when the bean reports that samples are being added to a
 * project. The form is wrapped so the validation model's results show as icons on its fields.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.Utilities;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.StyleLabel;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class MidsChoiceView extends RocheBuilder {

  private final Resources resources = ResourceFactory.get(getClass());

  /**
   * Radio buttons start in column 2 and span to column 4, while tips sit only in column 4 so they
   * are indented under the button text; rows 2, 6 and 10 hold buttons, and rows 4, 8 and 12 hold
   * their tips.
   */
  private static final String[] LAYOUT = {
      "(B*6)RU, pref, (B*2)RU, fill:pref:grow, BRU",
      "(H*3)RU, pref, (B/2)RU, pref, " +
          "   (B*3)RU, " +
          "   pref, (B/2)RU, pref, " +
          "   (B*3)RU, " +
          "   pref, (B/2)RU, pref, " +
          " fill:pref:grow, HRU"};

  private final ReadsAndSamplesPresentationModel readsAndSamplesPM;

  public MidsChoiceView(ReadsAndSamplesPresentationModel readsAndSamplesPM) {
    this.readsAndSamplesPM = readsAndSamplesPM;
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
    ValueModel midsChoiceVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.MidChoice));

    builder.add(createChoice(midsChoiceVM, MIDChoice.Default), cc.xyw(2, 2, 3));
    builder.add(getTip("Choose MIDs from the default MID configuration file. On the next page select the MID group."), cc.xy(4, 4));

    builder.add(createChoice(midsChoiceVM, MIDChoice.Customized), cc.xyw(2, 6, 3));
    builder.add(getTip("Choose MIDs from a custom MID configuration file. On the next page select the file and MID group."), cc.xy(4, 8));

    // When this is false, rows 10 and 12 stay empty and only two choices appear.
    if (readsAndSamplesPM.getBean().isAddingSamplesToProject()) {
      builder.add(createChoice(midsChoiceVM, MIDChoice.MappingFile), cc.xyw(2, 10, 3));
      builder.add(getTip("Choose a pre-configured sample association file. On the next page specify the file."), cc.xy(4, 12));
    }

    return builder;
  }

  private JRadioButton createChoice(ValueModel midsChoiceVM, MIDChoice choice) {
    // All buttons share one value model: selecting a button writes its MIDChoice into the model,
    // and a button shows as selected while the model holds its constant.
    JRadioButton button = BasicComponentFactory.createRadioButton(midsChoiceVM, choice, resources.getString(choice.getLabelResource()));
    // The enum name becomes the component name, which gives each button an identifier that does
    // not depend on the localized label.
    button.setName(choice.name());
    return button;
  }

  private static Component getTip(String tip) {
    Component comp = new StyleLabel(tip);
    // The tip font is one point smaller than the label's default, so a 12-point font becomes 11.
    float size = comp.getFont().getSize2D();
    comp.setFont(comp.getFont().deriveFont(size - 1));
    return comp;
  }

}
