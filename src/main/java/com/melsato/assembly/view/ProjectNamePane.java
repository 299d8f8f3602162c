/*
 * Builds a one-row strip that shows a hyperlink prompt next to a label bound to the project name,
 * and gives both the project location as their tooltip. The constructor keeps the presentation
 * model. getLayoutSpecs supplies the column and row specs. populate reads the name and location
 * value models and places the two components. build then names the resulting panel for styling.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.Property;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.HyperlinkPanel;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProjectNamePane extends RocheBuilder {
    private static final Resources RESOURCES = ResourceFactory.get(ProjectNamePane.class);
    /**
     * Column and row specs: the prompt column, a related-component gap, and a growing label
     * column, all on one preferred-height row. populate fills only columns 1 and 3.
     */
    private static final String[] LAYOUT = {"pref, BRU, pref:grow", "pref"};
    PresentationModel presentationModel;

    public ProjectNamePane(PresentationModel presentationModel) {
        this.presentationModel = presentationModel;
    }

    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    @Override    
    public Component build() throws BuilderException {
        // The cast assumes the superclass build returns a JPanel. A different component type would
        // fail here with a ClassCastException.
        JPanel panel = (JPanel) super.build();

        panel.setName("style:RocheLightBackground");
        return panel;
    }

    @Override
    public PanelBuilder populate(final PanelBuilder panelBuilder, final CellConstraints constraints) {
        final ValueModel projectNameVM = presentationModel.getModel(com.melsato.Utilities.beanName(Property.ProjectName));
        final ValueModel projectLocationVM = presentationModel.getModel(com.melsato.Utilities.beanName(Property.ProjectLocation));

        HyperlinkPanel projectNamePrompt = new HyperlinkPanel() {
			@Override
			protected void hyperlink(String command, Point p) {
				// The prefix is lowercased to "donewproject", so a command reaches the handler
				// only when it starts with that all-lowercase text. Every other command is
				// ignored.
				if (command.startsWith("doNewProject".toLowerCase())) {
					com.melsato.Utilities.todo();
				}
			}
		} ;
		
        String page = RESOURCES.getString("new.project.project");
		projectNamePrompt.setText(page);
		
		// The label shows the project name value model and follows its changes.
		JComponent projectNameLabel = BasicComponentFactory.createLabel(projectNameVM);
		
		// Keeps the label's tooltip in step with the location model. The setter below calls
		// toString, so the location value must be non-null when populate runs.
		PropertyConnector.connectAndUpdate(projectLocationVM, projectNameLabel, "toolTipText");
		projectNameLabel.setToolTipText(projectLocationVM.getValue().toString());
		
		PropertyConnector.connectAndUpdate(projectLocationVM, projectNamePrompt, "toolTipText");
		projectNamePrompt.setToolTipText(projectLocationVM.getValue().toString());
		
		// Column 2 is the gap column, so the prompt and the label sit in columns 1 and 3.
		panelBuilder.add(projectNamePrompt, constraints.xy(1, 1));
		panelBuilder.add(projectNameLabel,  constraints.xy(3, 1));
		
		return panelBuilder;
    }
}
