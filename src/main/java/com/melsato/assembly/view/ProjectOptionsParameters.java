/*
 * Builds the options form for a project, and which checkboxes it shows depends on the project type
 * that is read once in the constructor. populate lays out the incremental-analysis checkbox, the
 * type-specific checkboxes and an integer field for expected depth, and addField records that
 * field in the annotations. build then clears the border, initializes the annotations and wraps
 * the panel in an IconFeedbackPanel tied to the model's validation results.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.ProjectType;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

public class ProjectOptionsParameters extends RocheBuilder {

    private static final Resources RESOURCES = ResourceFactory.get(ProjectOptionsParameters.class);

    /**
     * Four columns: label, gap, a 60dlu field column and a growing filler. Content rows are 1, 3,
     * 5 and 7, with half-gaps between them and 4dlu of padding at row 9.
     */
    private static final String[] LAYOUT = {"pref, BRU, 60dlu, pref:grow", "pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU,  pref, (B/2)RU,   4dlu"};
    
    private ProjectPresentationModel presentationModel;
    /**
     * Fixed at construction, so a later change to the bean's project type does not change which
     * checkboxes populate adds.
     */
    private final ProjectType projectType;

    ComponentAnnotations annotations;

    public ProjectOptionsParameters(ProjectPresentationModel presentationModel) {
		this.presentationModel = presentationModel;
        this.annotations = new ComponentAnnotations();
		projectType = presentationModel.getBean().getProjectType();
    }

    @Override
    public final String[] getLayoutSpecs() {
        return LAYOUT;
    }

    @Override
    protected final Component build() throws BuilderException {
        Component xcomponent = super.build();
        ((JPanel)xcomponent).setBorder(BorderFactory.createEmptyBorder());
        // Annotations are initialized only after the superclass has built the panel.
        annotations.initialize();
        // The returned component is the feedback wrapper, not the raw panel.
        return new IconFeedbackPanel(presentationModel.getValidationResultModel(), (JPanel) xcomponent);
    }

    public final PanelBuilder populate(final PanelBuilder panelBuilder, final CellConstraints constraints) throws BuilderException {
        ValueModel valueModelIncrementalAnalysis = presentationModel.getModel(com.melsato.Utilities.beanName(Property.IncrementalAnalysis));
        String incrementalAnalysisLabel = "";
        incrementalAnalysisLabel = RESOURCES.getString("form.prompt.incremental.reference.mapping.analysis");

        // Expected depth always takes row 7, whatever the project type, so rows 3 and 5 stay free
        // for the type-specific checkboxes.
        addField(panelBuilder, constraints, 7, Property.ExpectedDepth);

        // Mapper fills rows 3 and 5, and Assembler fills only row 3. Any other type leaves both
        // rows empty.
        if (projectType == ProjectType.Mapper) {
        	ValueModel valueModelNimblegen = presentationModel.getModel(com.melsato.Utilities.beanName(Property.NimblegenSequenceCapture));
        	String promptNimblegen = RESOURCES.getString("nimblegen.sequence.capture");
			// xyw(1, 3, 4) spans all four columns, so the checkbox text can run past the field
			// column.
			panelBuilder.add(BasicComponentFactory.createCheckBox(valueModelNimblegen, promptNimblegen), constraints.xyw(1, 3, 4));

        	ValueModel valueModelAutoTrimming = presentationModel.getModel(com.melsato.Utilities.beanName(Property.AutoTrimming));
        	String promptAutotrim = RESOURCES.getString("autotrimming");
			panelBuilder.add(BasicComponentFactory.createCheckBox(valueModelAutoTrimming, promptAutotrim), constraints.xyw(1, 5, 4));
        }
		else
			if (projectType == ProjectType.Assembler) {
				// Replaces the mapping-analysis prompt set earlier, which is why the incremental
				// checkbox is created only after this branch.
				incrementalAnalysisLabel = RESOURCES.getString("form.prompt.incremental.reference.assembly.analysis");
	        	
	        	ValueModel valueModelLargeGenome = presentationModel.getModel(com.melsato.Utilities.beanName(Property.LargeGenome));
	        	String promptLargeOrComplexGenome = RESOURCES.getString("large.or.complex.genome");
				panelBuilder.add(BasicComponentFactory.createCheckBox(valueModelLargeGenome, promptLargeOrComplexGenome), constraints.xyw(1, 3, 4));
			}
				
        // Row 1 is filled last so that its label reflects the project type chosen above.
        panelBuilder.add(BasicComponentFactory.createCheckBox(valueModelIncrementalAnalysis, 
                incrementalAnalysisLabel), constraints.xyw(1, 1, 4));

        final JPanel panel = panelBuilder.getPanel();
        panel.setName("style:RocheWorkingAreaStyle");
        panel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        return panelBuilder;
    }

    private int nextRow(final int row) {
        return row + 2;
    }

    private void addField(final PanelBuilder panelBuilder, final CellConstraints constraints, final int row, Property property) {
        // The value model is looked up by the enum constant's name, not through beanName as in
        // populate.
        final ValueModel valueModel = presentationModel.getModel(property.name());
        panelBuilder.addLabel(property.getPrompt(), constraints.xy(1, row));
        final JFormattedTextField field = BasicComponentFactory.createIntegerField(valueModel);
		// Hands the field to Utilities.commit after every key release, so this runs while the user
		// types rather than waiting for the field's own focus-loss or Enter handling.
		field.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				Utilities.commit(field);
			}
		});
        // The component returned by add is stored under its property, so the annotations can reach
        // the field again by that key.
        annotations.put(property, (JComponent) panelBuilder.add(field, constraints.xy(3, row)));
    }
}
