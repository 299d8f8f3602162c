package com.melsato.assembly.view;

import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.ProjectType;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class OverlapDetectionParameters extends RocheBuilder {

    /**
     * Five columns: prompt in 1, input field in 3, unit in 5. The rows alternate a pref content
     * row (odd numbers 1 to 25) with a gap, which leaves room for 13 fields. populate adds at most
     * 9.
     */
    private static final String[] LAYOUT = new String[]{
        "pref, BRU, 60dlu, (B/2)RU, pref",               //columns for prompts, property fields and units
        "pref, (B*1)RU, pref, (B*1)RU, pref, (B*1)RU, pref, (B*1)RU, pref, (B*1)RU, pref, (B*1)RU, pref, (B*1)RU, pref, (B*1)RU, pref, (B*1)RU, pref, (B*1)RU, pref, (B*1)RU, pref, (B*1)RU, pref" //rows
    };
    private final ProjectPresentationModel projectPM;
    private final ComponentAnnotations annotations;

    /**
     * constructor for this class.
     *
     * @param projectPM The project presentation model.
     */
    public OverlapDetectionParameters(ProjectPresentationModel projectPM) {
        this.projectPM = projectPM;
        this.annotations = new ComponentAnnotations();
    }

    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    /**
     * Create a panel to wrap the form and a summary. Initialize the components
     * with the buffered values.
     *
     * @return the component to be decorated with a panel border (title)
     */
    @Override
    protected Component build() throws BuilderException {
        JComponent component = (JComponent) super.build();
        //TODO - use unique border
        component.setBorder(BorderFactory.createEmptyBorder());
        // addField and addFieldString register components in annotations, so initialize is called
        // only after super.build() has returned.
        annotations.initialize();
        // The form is returned wrapped, so results from the project's validation result model are
        // shown as icon feedback on the registered fields.
        return new IconFeedbackPanel(projectPM.getValidationResultModel(), component);
    }

    /**
     * Configure the panel builder and add components.
     *
     * @param panelBuilder The panel builder.
     * @param constraints  The form layout constraints.
     *
     * @return Builder for Overlap Detection Parameters
     */
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {

        // Fields go only on odd rows, starting at the first content row.
        int row = 1;
        addField(panelBuilder, constraints, row, Property.SeedStep);
        addField(panelBuilder, constraints, row = nextRow(row), Property.SeedLength);
        addField(panelBuilder, constraints, row = nextRow(row), Property.MinSeedCount);
        // Mapper specific parameter:
        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
            // The row advances only when a field is actually added, so the Mapper-only fields
            // leave no blank row in other project types.
            addField(panelBuilder, constraints, row = nextRow(row), Property.HitPerSeedLimit);
        }
        // This property uses a plain text field rather than an integer field, so its text is not
        // parsed as a number.
        addFieldString(panelBuilder, constraints, row = nextRow(row), Property.MinOverlapLength, projectPM.getBean().getProjectType());
        addField(panelBuilder, constraints, row = nextRow(row), Property.MinOverlapIdentity);
        // The "%" unit must be added before row advances, so that it lands beside
        // MinOverlapIdentity.
        panelBuilder.addLabel("%", constraints.xy(5, row));
        addField(panelBuilder, constraints, row = nextRow(row), Property.OverlapMatchIdentScore);
        addField(panelBuilder, constraints, row = nextRow(row), Property.AlignDifferenceScore);
        // Mapper specific parameter:
        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
            addField(panelBuilder, constraints, row = nextRow(row), Property.RepeatScoreThreshold);
        }

        return panelBuilder;
    }

    /**
     * Increments the row counter.
     *
     * @param row The current cell address.
     *
     * @return The next row cell address.
     */
    private static int nextRow(int row) {
        // Skips the gap row between fields, for example 1 to 3 to 5.
        return row + 2;
    }

    /**
     * Add a property to the form.
     *
     * @param panelBuilder The panel builder.
     * @param constraints  The form layout constraints.
     * @param row          The row to add the property.
     * @param property     The property to be added.
     *
     */
    private void addField(PanelBuilder panelBuilder, CellConstraints constraints, int row, Property property) {
        // The value model is looked up by the bean property name derived from the Property.
        final ValueModel valueModel = projectPM.getModel(com.melsato.Utilities.beanName(property));

        JLabel jl = new JLabel(property.getPrompt());
        jl.setToolTipText(property.getInfo(projectPM.getBean().getProjectType()));
        panelBuilder.add(jl, constraints.xy(1, row));

        //Number type field with formatted number format:
        JFormattedTextField field = BasicComponentFactory.createIntegerField(valueModel);
        field.setToolTipText(property.getInfo(projectPM.getBean().getProjectType()));
        // This replaces the integer field's formatter factory, so MaxIntFormat governs parsing and
        // display.
        ProjectInputParameters.MaxIntFormat baseFormat = new ProjectInputParameters.MaxIntFormat();
        field.setFormatterFactory(new DefaultFormatterFactory(baseFormat));
        // Commits on every key release, so the value model follows the text while typing and not
        // only when focus leaves the field.
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                Utilities.commit(field);
            }
        });
        final JComponent jc = (JComponent) panelBuilder.add(field, constraints.xy(3, row));
        annotations.put(property, jc);
    }

    /**
     * Add a property to the form.
     *
     * @param panelBuilder The panel builder.
     * @param constraints  The form layout constraints.
     * @param row          The row to add the property.
     * @param property     The property to be added.
     * @param pType        The ProjectType.
     */
    private void addFieldString(PanelBuilder panelBuilder, CellConstraints constraints, int row, Property property, ProjectType pType) {
        final ValueModel valueModel = projectPM.getModel(com.melsato.Utilities.beanName(property));

        JLabel jl = new JLabel(property.getPrompt());
        jl.setToolTipText(property.getInfo(pType));
        panelBuilder.add(jl, constraints.xy(1, row));

        //Text field with default format:
        final JFormattedTextField.AbstractFormatter formatter =
            new DefaultFormatter();
        // DefaultFormatter passes the text through without integer parsing.
        JFormattedTextField field =
            BasicComponentFactory.createFormattedTextField(valueModel, formatter);
        field.setToolTipText(property.getInfo(pType));
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                Utilities.commit(field);
            }
        });
        final JComponent jc = (JComponent) panelBuilder.add(field, constraints.xy(3, row));
        annotations.put(property, jc);
    }
}
