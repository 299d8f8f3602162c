/*
 * Builds a form of labelled text fields for a project's configuration file paths, each with a
 * browse button in the right-hand column, and wraps the form in a panel that shows validation
 * icons. populate places one field per odd grid row, so the spacer rows between them stay empty;
 * Mapper projects get four extra rows in the middle. addField binds each text field to the
 * matching presentation-model property and records it in annotations. build initialises those
 * annotations once the panel exists and then adds the validation overlay fed by the project's
 * validation result model.
 */
package com.melsato.assembly.view;

import com.melsato.Utilities;
import com.melsato.assembly.AppAction;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.ProjectType;
import com.melsato.converter.ReadOnlyAbstractConverter;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigurationFilesPane extends RocheBuilder
{
	/**
	 * Five columns hold the label, a gap, a text field that grows but is never narrower than
	 * 40dlu, a gap and the browse button. The rows are eight pref rows at 1, 3, …, 15 separated by
	 * half-gap rows, which is exactly enough for the eight Mapper fields.
	 */
	private static final String[] LAYOUT
			= {"pref, BRU, fill:max(40dlu;min):grow, BRU, pref",       // columns
			   "pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, BRU"}; // rows
	private final ProjectPresentationModel projectPM;
	/**
	 * Read once at construction, so populate lays out the rows for the type the project had when
	 * this pane was created.
	 */
	private final ProjectType projectType;
	/**
	 * Maps each Property to the text field created for it, so validation feedback can be attached
	 * to the right component.
	 */
	private final ComponentAnnotations annotations;

	public ConfigurationFilesPane(ProjectPresentationModel projectPM)
	{
		this.projectPM = projectPM;
		annotations = new ComponentAnnotations();
		projectType = projectPM.getBean().getProjectType();
	}

	public String[] getLayoutSpecs()
	{
		return LAYOUT;
	}


	/**
	 * annotations.initialize runs after super.build so that every field registered by addField is
	 * already in the panel.
	 */
	@Override public Component build() throws BuilderException
	{
		JPanel panel = (JPanel) super.build();
		annotations.initialize();
		return new IconFeedbackPanel(projectPM.getValidationResultModel(), panel);
	}

	public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints)
			throws BuilderException
	{
		// row starts at 1 and steps by 2 to skip spacer rows: a non-Mapper project uses rows 1, 3,
		// 5 and 7, and a Mapper project uses rows 1 to 15.
		int row = 1;
		addField(panelBuilder, constraints, row, Property.TrimmingDatabaseFile);
		row += 2;
		addField(panelBuilder, constraints, row, Property.ScreeningDatabaseFile);
		if (projectType == ProjectType.Mapper)
		{
			row += 2;
			addField(panelBuilder, constraints, row, Property.TargetedRegionsFile);
			row += 2;
			addField(panelBuilder, constraints, row, Property.GenomeAnnotationFile);
			row += 2;
			addField(panelBuilder, constraints, row, Property.KnownSNPFile);
			row += 2;
			addField(panelBuilder, constraints, row, Property.AccessionInfoFile);
		}
		row += 2;
		addField(panelBuilder, constraints, row, Property.ExcludeFilterFile);
		row += 2;
		addField(panelBuilder, constraints, row, Property.IncludeFilterFile);

		Action browseTrimmingDatabaseAction
				= projectPM.getActions().get(AppAction.BrowseTrimmingDatabaseLocation);
		JButton browseVectorDBButton = new JButton(browseTrimmingDatabaseAction);
		browseVectorDBButton.setName("style:Open");
		panelBuilder.add(browseVectorDBButton, constraints.xy(5, 1));

		Action browseScreeningDatabaseAction
				= projectPM.getActions().get(AppAction.BrowseScreeningDatabaseLocation);
		JButton browseScreeningDBButton = new JButton(browseScreeningDatabaseAction);
		browseScreeningDBButton.setName("style:Open");
		panelBuilder.add(browseScreeningDBButton, constraints.xy(5, 3));

		// Button rows are tracked separately from the field rows and must stay in step with them.
		// Non-Mapper: the exclude button goes to 3+2=5 and the include button to 5+2=7. Mapper:
		// the four extra buttons go to rows 5 to 11, lastRow becomes 11, and the last two buttons
		// go to 13 and 15.
		int lastRow = 3;
		if (projectType == ProjectType.Mapper)
		{
			lastRow = 5;

			Action browseTargetedRegionsAction
					= projectPM.getActions().get(AppAction.BrowseTargetedRegions);
			JButton browseTargetedRegionsButton = new JButton(browseTargetedRegionsAction);
			browseTargetedRegionsButton.setName("style:Open");
			panelBuilder.add(browseTargetedRegionsButton, constraints.xy(5, lastRow));

			Action browseGenomeAnnotationFileAction
					= projectPM.getActions().get(AppAction.BrowseGenomeAnnotation);
			JButton browseGenomeAnnotationFileButton = new JButton(browseGenomeAnnotationFileAction);
			browseGenomeAnnotationFileButton.setName("style:Open");
			panelBuilder.add(browseGenomeAnnotationFileButton, constraints.xy(5, lastRow + 2));

			Action browseKnownSNPfileAction
					= projectPM.getActions().get(AppAction.BrowseKnownSNPfile);
			JButton browseKnownSNPfileButton = new JButton(browseKnownSNPfileAction);
			browseKnownSNPfileButton.setName("style:Open");
			panelBuilder.add(browseKnownSNPfileButton, constraints.xy(5, lastRow + 4));

			Action browseAccessionInfoFileAction
					= projectPM.getActions().get(AppAction.BrowseAccessionInfoFile);
			JButton browseAccessionInfoFileButton = new JButton(browseAccessionInfoFileAction);
			browseAccessionInfoFileButton.setName("style:Open");
			panelBuilder.add(browseAccessionInfoFileButton, constraints.xy(5, lastRow + 6));

			lastRow = 11;
		}
		Action browseExcludeFilterFileAction
				= projectPM.getActions().get(AppAction.BrowseExcludeFilterFile);
		JButton browseExcludeFilterFileButton = new JButton(browseExcludeFilterFileAction);
		browseExcludeFilterFileButton.setName("style:Open");
		panelBuilder.add(browseExcludeFilterFileButton, constraints.xy(5, lastRow + 2));

		lastRow += 2;
		Action browseIncludeFilterFileAction
				= projectPM.getActions().get(AppAction.BrowseIncludeFilterFile);
		JButton browseIncludeFilterFileButton = new JButton(browseIncludeFilterFileAction);
		browseIncludeFilterFileButton.setName("style:Open");
		panelBuilder.add(browseIncludeFilterFileButton, constraints.xy(5, lastRow + 2));


		return panelBuilder;
	}

	private void addField(PanelBuilder panelBuilder, CellConstraints constraints, int row,
						  Property property)
	{
		ValueModel valueModel = projectPM.getModel(Utilities.beanName(property));
		final JLabel jl = new JLabel(property.getPrompt());
		// Reads the project type from the bean again instead of the cached field, and uses it to
		// pick the type-specific help text.
		jl.setToolTipText(property.getInfo(projectPM.getBean().getProjectType()));
		panelBuilder.add(jl, constraints.xy(1, row));
		// false means the field does not wait for focus loss, so each edit is committed to the
		// value model as it is typed.
		JTextField field = BasicComponentFactory.createTextField(valueModel, false);
		// Tooltip source that shows the current path, or the property's help text when the path is
		// null or empty. For example, "" shows the help text and "/data/x.fa" shows that path.
		ValueModel nonNullTooltip = new ReadOnlyAbstractConverter(valueModel)
		{
			@Override public Object convertFromSubject(Object input)
			{
				String inputStr = (String) input;
				return (inputStr != null) && (!inputStr.isEmpty()) ? inputStr :
					property.getInfo(projectPM.getBean().getProjectType());
			}
		};
		// Sets the tooltip immediately and updates it again whenever the bound value changes.
		PropertyConnector.connectAndUpdate(nonNullTooltip, field, "toolTipText");
		// Registers the component returned by the builder's add, which is the text field itself,
		// under its property.
		annotations.put(property, (JComponent) panelBuilder.add(field, constraints.xy(3, row)));
	}
}
