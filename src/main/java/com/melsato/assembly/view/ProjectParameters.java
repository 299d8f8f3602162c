/*
 * Builds the project parameter form as a grid, with project options, overlap detection and
 * configuration files stacked on the left and instructions and output settings on the right, each
 * section under a styled separator. The constructor caches the project type from the presentation
 * model's bean, and populate uses it to pick the instruction text. Every sub-panel is built from
 * the same presentation model. getLayoutSpecs supplies the grid that populate addresses by column
 * and row, and build wraps the superclass result in a scroll pane.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.service.ProjectType;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.StyleLabel;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The project parameters panel builds
 *   <OL>
 *  <LI>ProjectOptionsParameters
 *  <LI>OverlapDetectionParameters
 *  <LI>ConfigurationFilesPane
 *  <LI>OutputParameters
 *   </OL>
 */
public class ProjectParameters extends RocheBuilder {

	private static final Resources RESOURCES = ResourceFactory.get(ProjectParameters.class);

	/**
	 * Seven column specs, then eleven row specs. The indices used in populate depend on this
	 * order, so inserting an entry shifts every placement after it.
	 */
	private static final String[] LAYOUT = {
			"(B*2)RU, (B*2)RU, pref:grow(1.5), DRU, (B*2)RU, fill:pref, (B*2)RU",
			"(B*1)RU, pref, pref, (B*2)RU, pref,  top:pref, (B*2)RU, pref, fill:pref:grow, pref, (B*2)RU"
			};

	ProjectPresentationModel presentationModel;
	private final ProjectType projectType;
	ComponentAnnotations annotations;
	
	public ProjectParameters(ProjectPresentationModel presentationModel) {
		this.presentationModel = presentationModel;
		annotations = new ComponentAnnotations();
		// The type is read once here, so populate keeps using this value even if the bean's type
		// changes later.
		projectType = presentationModel.getBean().getProjectType(); 
	}

	/**
	 * <p>
	 *  the layout specs for the Parameter layout in the project panel 
	 * </p>
	 * 
	 * @return layoutSpecs used on parent container
	 */
	public String[] getLayoutSpecs()
	{
		return LAYOUT;
	}

	/**
	 * @see RocheBuilder#populate(PanelBuilder, CellConstraints)
	 */
	public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {

		String prompt = "";
		String instructionsText = "";
		// Only Assembler and Mapper set text. Any other type leaves the instructions label empty.
		switch(projectType){
		case Assembler:
			prompt =  RESOURCES.getString("form.prompt.incremental.reference.assembly.analysis");
			instructionsText = RESOURCES.getString("parameters.instructions.analysis.assembler");
			break;
		case Mapper:
			prompt =	RESOURCES.getString("form.prompt.incremental.reference.mapping.analysis");
			instructionsText = RESOURCES.getString("parameters.instructions.analysis.mapper");
			break;
		default:
			break;
		}
			
		Component instructions = new StyleLabel(instructionsText);
		// The label spans columns 5 and 6 in row 3, beside the project options in column 3.
		panelBuilder.add(instructions, constraints.xywh(5, 3, 2, 1));
		
		// Each left-hand separator starts in column 2 and spans into column 3, so the heading
		// begins one column left of its content.
		Component anParamsSeparator = panelBuilder.addSeparator(RESOURCES.getString("parameters.project"), constraints.xyw(2, 2, 2));
		anParamsSeparator.setName("style:RocheWorkingAreaStyle");

		ProjectOptionsParameters optionParams = new ProjectOptionsParameters(presentationModel);
		panelBuilder.add(optionParams.get(), constraints.xy(3, 3));
				
		
		Component overlapDetectionComponent = panelBuilder.addSeparator(RESOURCES.getString("parameters.overlap.detection"), constraints.xyw(2, 5, 2));
		overlapDetectionComponent.setName("style:RocheWorkingAreaStyle");
		
		OverlapDetectionParameters overlapDetectionParams = new OverlapDetectionParameters(presentationModel);
		panelBuilder.add(overlapDetectionParams.get(), constraints.xywh(3, 6, 1, 1));
				
		Component configurationSeparator = panelBuilder.addSeparator(RESOURCES.getString("parameters.configuration.files"), constraints.xyw(2, 8, 2));
		configurationSeparator.setName("style:RocheWorkingAreaStyle");
		
		// Row 9 is the only growing row, so extra vertical space goes to the configuration files
		// view.
		panelBuilder.add(createConfigurationFilesView(), constraints.xy(3, 9));
		
		Component outputSeparator = panelBuilder.addSeparator(RESOURCES.getString("parameters.output"), constraints.xyw(5, 5, 2));
		outputSeparator.setName("style:RocheWorkingAreaStyle");

		OutputParameters outputParameters = new OutputParameters(presentationModel);
		// The output panel spans rows 6 to 9, so it runs alongside both the overlap and
		// configuration sections.
		panelBuilder.add(outputParameters.get(), constraints.xywh(6, 6, 1, 4));
		
		final JPanel panel = panelBuilder.getPanel();
		panel.setName("style:RocheWorkingAreaStyle");
		panel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));


		return panelBuilder;
	}
	
	@Override
	protected Component build() throws BuilderException {
		Component component = super.build();
		
		// The empty border keeps the panel's light grey line border as the only visible frame.
		final JScrollPane scroller = new JScrollPane(component);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		
		//whatever was created above, now a viewport wrapper
		return scroller;
	}
	
	private Component createConfigurationFilesView() throws BuilderException {
		ConfigurationFilesPane configurationFilesView = new ConfigurationFilesPane(presentationModel);
		return configurationFilesView.get();
	}

}
