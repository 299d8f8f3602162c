/*
 * Builds a small project status panel with a right-aligned label bound to the current analysis
 * step label and a progress bar below it bound to the analysis step number. The label's tooltip
 * follows the state description, and the bar's maximum follows the step total, both through
 * property connectors on the shared presentation model. The bar is visible only while the step is
 * at or above the minimum, below a positive maximum.
 */
package com.melsato.assembly.view;

import com.melsato.Utilities;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.melsato.roche.RocheBuilder;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.BoundedRangeAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProjectStatePane extends RocheBuilder {

    /**
     * One 100dlu column; the rows are the label, a gap, then the bar, which is why populate places
     * components at rows 1 and 3.
     */
    private static final String[] LAYOUT = new String[]{"100dlu", "pref, (B/2)RU, (B*2)RU"};
    private final PresentationModel<Project> projectPM;

    public ProjectStatePane(PresentationModel<Project> projectPM) {
        this.projectPM = projectPM;
    }

    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    @Override
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) {

        // Status label, with the state description as tooltip.
        ValueModel projectStateDescVM = projectPM.getModel(Utilities.beanName(Property.StateDescription));
        final ValueModel projectStateLabelVM = projectPM.getModel(Utilities.beanName(Property.AnalysisStepLabel));
        final JLabel projectStatusLabel = BasicComponentFactory.createLabel(projectStateLabelVM);
        // connectAndUpdate sets the tooltip at once and again whenever the description changes.
        PropertyConnector.connectAndUpdate(projectStateDescVM, projectStatusLabel, "toolTipText");
        projectStatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // Progress bar.
        ValueModel analysisStepVM = projectPM.getModel(Utilities.beanName(Property.AnalysisStep));
        // The maximum here is only a start value, since the connector below replaces it with the
        // step total.
        BoundedRangeAdapter bra = new BoundedRangeAdapter(analysisStepVM, 0, 0, Integer.MAX_VALUE);
        final JProgressBar analysisProgress = new JProgressBar(bra);
        // The bar's range then tracks the total: with a total of 5, steps 0 to 4 fill the bar
        // proportionally.
        PropertyConnector.connectAndUpdate(projectPM.getModel(Utilities.beanName(Property.AnalysisStepTotal)), analysisProgress, "maximum");
        analysisProgress.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                boolean progressing = false;
                int value = analysisProgress.getValue();
                int min = analysisProgress.getMinimum();
                int max = analysisProgress.getMaximum();
                // With total 5, step 4 shows the bar and step 5 hides it as finished; a total of 0
                // always hides it.
                if (max > 0 && value >= min && value < max) {
                    progressing = true;
                }
                analysisProgress.setVisible(progressing);
            }
        });
        // Starts from the current step and total, since the listener only runs on later changes.
        analysisProgress.setVisible(analysisProgress.getMaximum() > 0
                && analysisProgress.getValue() >= analysisProgress.getMinimum()
                && analysisProgress.getValue() < analysisProgress.getMaximum());

        // Add both to the panel.
        panelBuilder.add(projectStatusLabel, constraints.xy(1, 1));
        // Row 3 skips the gap row declared in the layout specs.
        panelBuilder.add(analysisProgress, constraints.xy(1, 3));
        return panelBuilder;
    }
}
