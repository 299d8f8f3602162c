/*
 * Builds the form in which the user names a new project, picks its parent directory by typing or
 * through a browse action, sees the resulting full path, and chooses a sequence type and multiplex
 * mode. Each field is bound to a value model taken from the NewLocationPresentationModel by bean
 * property name. Edits therefore go straight into that model, and the read-only path label and the
 * tooltips follow its changes. Field components are recorded per property in ComponentAnnotations,
 * and the finished panel is wrapped so that validation results appear over the fields.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.AppAction;
import com.melsato.assembly.model.NewLocationPresentationModel;
import com.melsato.assembly.model.ProjectSequenceType;
import com.melsato.assembly.model.Property;
import com.melsato.converter.MultilineHtmlConverter;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Create the pane that allows the user to choose the location of a new project.
 *
 */
public class NewProjectPane extends RocheBuilder {
    private final Resources resources = ResourceFactory.get(getClass());

    /**
     * The first spec has 7 columns and the second has 18 rows; populate places components in
     * columns 2 to 6 and rows 2 to 18, and only the last row grows vertically.
     */
    private static final String[] LAYOUT = { "(B/2)RU, pref, (B/2)RU, fill:300dlu:grow, (B/2)RU, pref, (B/2)RU"
    , "(B/2)RU, pref, (B*3)RU, pref, (B/2)RU, pref, BRU, pref, (B/2)RU, pref, BRU, pref, (B/2)RU, pref, (B*3)RU,pref, (B*2)RU, pref:grow" };

    private final NewLocationPresentationModel newLocationPM;
    private final ComponentAnnotations annnotations;

    public NewProjectPane(NewLocationPresentationModel newLocationPM) {
        this.newLocationPM = newLocationPM;
        annnotations = new ComponentAnnotations();
    }

    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    @Override
    protected Component build() throws BuilderException {
        JComponent component = (JComponent) super.build();
        annnotations.initialize();
        // Binding the wrapper to the presentation model's validation result model lets validation
        // results appear as icons over the form's fields.
        return new IconFeedbackPanel(newLocationPM.getValidationResultModel(), component);
    }

    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) {
        panelBuilder.addLabel(instructions(), constraints.xyw(2, 2, 5));

        //
        // Project name
        //

        addField(panelBuilder, constraints, 4, 5, Property.ProjectName, false);

        //
        // Project parent directory
        //
        addField(panelBuilder, constraints, 8, 3, Property.NewProjectLocation, false);
        // The full path is shown read-only, as a label bound to the same model, so it follows
        // changes to the name and the location.
        addField(panelBuilder, constraints, 12, 5, Property.ProjectFullPath, true);

        // Spans rows 8 to 10 in column 6 and is aligned to the bottom, so it lines up with the
        // location field at row 10. That field spans only 3 columns, which leaves column 6 free.
        panelBuilder.add(browseButton(), constraints.xywh(6, 8, 1, 3, "left, bottom"));

        //
        // Sequence type
        //
        String typeTip = UIUtilities.toMultilineHTML(resources.getString("project.sequence.type.tip"), 60);
        JLabel rtLabel = new JLabel(resources.getString("project.sequence.type.label"));
        rtLabel.setToolTipText(typeTip);
        panelBuilder.add(rtLabel, constraints.xy(2, 16));
        // The label and the combo box share one tooltip, wrapped to 60 characters.
        panelBuilder.add(typeChooser(typeTip), constraints.xyw(4, 16, 3, "left, top"));

        //
        // Read multiplex checkbox
        //
        panelBuilder.add(multiplexChooser(), constraints.xyw(2, 18, 5));

        return panelBuilder;
    }

    private Component browseButton() {
        return new JButton(newLocationPM.getActions().get(AppAction.BrowseProjectLocation));
    }

    private JComponent typeChooser(String typeTip) {
        ValueModel projectSequenceTypeVM = newLocationPM.getModel(com.melsato.Utilities.beanName(Property.ProjectSequenceType));
        // The combo box offers every ProjectSequenceType value, and its selection is read from and
        // written to the bound value model.
        SelectionInList<ProjectSequenceType> listModel = new SelectionInList<ProjectSequenceType>(ProjectSequenceType.values(), projectSequenceTypeVM);
        JComponent chooser = BasicComponentFactory.createComboBox(listModel);
        chooser.setToolTipText(typeTip);
        return chooser;
    }

    private JComponent multiplexChooser() {
        ValueModel multiplexModeVM = newLocationPM.getModel(com.melsato.Utilities.beanName(Property.MultiplexMode));
        JComponent multiplexChooser = BasicComponentFactory.createCheckBox(multiplexModeVM
                , resources.getString("multiplex.new.checkbox"));
        multiplexChooser.setToolTipText(UIUtilities.toHTML(resources.getString("multiplex.new.checkbox.tip")));
        return multiplexChooser;
    }

    private String instructions() {
        String instructions = "";
        // Project types other than Assembler and Mapper get an empty instruction label.
        switch (newLocationPM.getNewProjectModel().getProjectType()) {
            case Assembler:
                instructions = resources.getString("new.project.instructions.assembler");
                break;
            case Mapper:
                instructions = resources.getString("new.project.instructions.mapper");
                break;
            default:
                break;
        }
        return instructions;
    }

    /**
     * Puts the prompt at the given row in column 2 and the editor two rows below it, spanning
     * columnSpan columns. Example: ProjectName at row 4 with span 5 puts its label at row 4 and
     * its text field at row 6, columns 2 to 6.
     */
    private void addField(PanelBuilder panelBuilder, CellConstraints constraints, int row, int columnSpan, Property property, boolean readOnly) {
        ValueModel valueModel = newLocationPM.getModel(com.melsato.Utilities.beanName(property));
        panelBuilder.addLabel(property.getPrompt(), constraints.xy(2, row));
        Component component;
        if (readOnly)
            component = BasicComponentFactory.createLabel(valueModel);
        else
            component = BasicComponentFactory.createTextField(valueModel, false);
        if (component instanceof JComponent) {
            MultilineHtmlConverter toolTipConverter = new MultilineHtmlConverter(valueModel, 60);
            // connectAndUpdate sets the tooltip immediately and keeps it in step with the value,
            // wrapped as multi-line HTML at 60 characters.
            PropertyConnector.connectAndUpdate(toolTipConverter, component, "toolTipText");
        }
        // Registers the added component under its property in the annotations, which initialize
        // processes after the base build.
        annnotations.put(property, (JComponent) panelBuilder.add(component, constraints.xyw(2, row + 2, columnSpan)));
    }
}
