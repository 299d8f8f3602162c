package com.melsato.assembly.view;

import com.melsato.assembly.model.MultiplexProjectModel;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.ProjectType;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Panel that displays an overview of selected parameters of the project.
 */
public class OverviewParameters extends RocheBuilder {

    private final Resources resources = ResourceFactory.get(getClass());
    /**
     * Labels go in columns 3 and 5, and column 1 stays empty. Row 1 is a top gap, and content rows
     * are the even ones from 2 to 18. At most 7 rows are used, so the last one is 14.
     */
    private static final String[] LAYOUT = new String[]{
        "pref, (B/2)RU, 80dlu, (B/2)RU, pref:grow",//5 columns
        "BRU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, 4dlu" //rows
    };
    private final ProjectPresentationModel projectPM;
    private final Project project;
    private final ComponentAnnotations annotations;

    /**
     * Constructor for OverviewParameters.
     *
     * @param projectPM The Project Presentation Model.
     */
    public OverviewParameters(ProjectPresentationModel projectPM) {
        this.projectPM = projectPM;
        this.annotations = new ComponentAnnotations();
        // The bean is captured once, and populate reads name, type, path and multiplex mode from
        // this reference.
        this.project = projectPM.getBean();
    }

    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    /**
     * Create a panel to wrap the form and a summary. 
     * Initialize the components with the buffered values.
     *
     * @return the component to be decorated with a panel border (title)
     */
    @Override
    protected Component build() throws BuilderException {
        JComponent component = (JComponent) super.build();
//TODO -use unique border
        component.setBorder(BorderFactory.createEmptyBorder());
        annotations.initialize();
        return new IconFeedbackPanel(projectPM.getValidationResultModel(), component);
    }

    /**
     * This method populates the view for the overview.
     *
     * @param panelBuilder The panel builder.
     * @param constraints  The form layout constraints.
     * @return Builder for Overview Parameters.
     */
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) {
        // Starts at 2 because row 1 is the top gap.
        int row = 2;
        panelBuilder.addLabel(UIUtilities.toPrompt(resources.getString("overview.project.name")), constraints.xy(3, row));
        // Name, type and path are plain string labels. They are a snapshot taken at populate time
        // and are not bound to the model.
        panelBuilder.addLabel(project.getProjectName(), constraints.xy(5, row));

        panelBuilder.addLabel(UIUtilities.toPrompt(resources.getString("overview.project.type.label")), constraints.xy(3, row = nextRow(row)));
        panelBuilder.addLabel(project.getProjectSequenceType().toString(), constraints.xy(5, row));

        panelBuilder.addLabel(UIUtilities.toPrompt(resources.getString("overview.project.path")), constraints.xy(3, row = nextRow(row)));
        panelBuilder.addLabel(project.getProjectFullPath(), constraints.xy(5, row));

        //only for Mapper Mode:
        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
            panelBuilder.addLabel(UIUtilities.toPrompt(resources.getString("overview.project.num.references")), constraints.xy(3, row = nextRow(row)));
            // The label is bound through a size converter, so it shows a count (three references
            // give "3") rather than the list itself.
            ValueModel referencesVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.References));
            ValueModel referencesSizeVM = new ListSizeConverter(referencesVM);
            panelBuilder.add(BasicComponentFactory.createLabel(referencesSizeVM), constraints.xy(5, row));
        }

        //multiplex projects show the number of samples instead of data files:
        if (project.isMultiplexMode()) {
            panelBuilder.addLabel("Number of samples", constraints.xy(3, row = nextRow(row)));

            MultiplexProjectModel mpm = project.getSubProjectsManager();
            // The sub-projects manager gets its own presentation model only to obtain a value
            // model for Samples.
            PresentationModel<MultiplexProjectModel> pm = new PresentationModel<MultiplexProjectModel>(mpm);
            ValueModel samplesVM = pm.getModel(com.melsato.Utilities.beanName(MultiplexProjectModel.Property.Samples));

            ValueModel samplesSizeVM = new SetSizeConverter(samplesVM);
            panelBuilder.add(BasicComponentFactory.createLabel(samplesSizeVM), constraints.xy(5, row));
        } else {
            // BEGIN normal project's data files
            panelBuilder.addLabel(UIUtilities.toPrompt(resources.getString("overview.project.num.datafiles")), constraints.xy(3, row = nextRow(row)));
            ValueModel readsVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.ReadData));
            ValueModel readsSizeVM = new ListSizeConverter(readsVM);
            panelBuilder.add(BasicComponentFactory.createLabel(readsSizeVM), constraints.xy(5, row));
            // END normal project's data files
        }

        // The label is bound to LastRunDate before the date is refreshed below.
        panelBuilder.addLabel(UIUtilities.toPrompt(resources.getString("overview.project.last.run.date")), constraints.xy(3, row = nextRow(row)));
        ValueModel lastRunDateVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.LastRunDate));
        panelBuilder.add(BasicComponentFactory.createLabel(lastRunDateVM), constraints.xy(5, row));

        // Multiplex projects take the last run date from the sub-projects manager. Other projects
        // update their own.
        if (project.isMultiplexMode()) {
            String lastRunDate = project.getSubProjectsManager().getLastRunDate();
            project.setLastRunDate(lastRunDate);
        } else {
            project.updateRunDate();
        }

        String releaseLabel;
        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
            releaseLabel = UIUtilities.toPrompt(resources.getString("overview.project.software.release.mapper"));
        } else {
            releaseLabel = UIUtilities.toPrompt(resources.getString("overview.project.software.release.assembler"));
        }
        panelBuilder.addLabel(releaseLabel, constraints.xy(3, row = nextRow(row)));
        String version = resources.getString("product.version");
        panelBuilder.addLabel(version, constraints.xy(5, row));
        // The version shown comes from resources, and the project's stored software release is
        // updated afterwards.
        project.updateSoftwareRelease();
        return panelBuilder;
    }

    /**
     * Increments the row counter.
     *
     * @param row The current cell address.
     * @return The next row cell address.
     */
    private static int nextRow(int row) {
        // Skips the gap row, for example 2 to 4 to 6.
        return row + 2;
    }

    /**
     * Inner class that converts the input collection object into a string
     * representing the number of elements in the input list.
     */
    static class ListSizeConverter extends AbstractConverter {

        /**
         * Constructor
         *
         * @param subject ValueModel
         */
        ListSizeConverter(ValueModel subject) {
            super(subject);
        }

        @Override
        public Object convertFromSubject(Object object) {
            // The subject value must be a non-null Collection. Null throws NullPointerException,
            // and any other type throws ClassCastException.
            Collection list = (Collection) object;
            return String.valueOf(list.size());
        }

        /**
         * Intentionally empty: the count is read-only, and writes are dropped rather than passed
         * to the subject.
         */
        @Override
        public void setValue(Object object) {
        }
    }

    /**
     * Inner class that converts the input collection object into a string
     * representing the number of elements in the input set.
     */
    static class SetSizeConverter extends AbstractConverter {

        /**
         * Constructor
         *
         * @param subject ValueModel
         */
        SetSizeConverter(ValueModel subject) {
            super(subject);
        }

        @Override
        public Object convertFromSubject(Object object) {
            // Any Collection is accepted, not only a Set. The same null and type rules apply as in
            // ListSizeConverter.
            Collection set = (Collection) object;
            return String.valueOf(set.size());
        }

        @Override
        public void setValue(Object object) {
        }
    }
}
