/*
 * Lays out the project data screen: a tabbed pane of data views on the right and a column of
 * buttons on the left whose Add and Remove actions follow the selected tab. The constructor
 * registers the Output TSV action. populate then builds the tab pane and the buttons. A change
 * listener on the tab pane swaps the Add and Remove actions each time the selected tab changes.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.assembly.AppPresenter;
import com.melsato.assembly.ProjectAction;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Builds the project data view containing the data tabs and the Add, Remove
 * and Output TSV buttons.
 */
public class ProjectView extends RocheBuilder {

    /**
     * Form layout specs, columns first and rows second. populate places the buttons in column 2 at
     * rows 3, 5 and 7 and the tab pane in column 4 spanning rows 3 through 15, so changing the row
     * or column counts here means changing those constraints too.
     */
    private static final String[] LAYOUT = new String[] {
        // columns
        "BRU, (B*5)RU, BRU, fill:pref:grow, BRU",
        // rows
        "BRU, (B*2)RU, pref, BRU, pref, (B*4)RU, pref, BRU, pref, (B*2)RU, pref, BRU, pref, fill:pref:grow, BRU"
    };

    private final AppPresenter appPresenter;
    private final ProjectPresentationModel projectPM;
    private final Project project;

    /**
     * Assigned only in populate, and the Output TSV action reads it, so that action works only
     * after the view has been populated.
     */
    private ProjectDataTabPane dataTabPane;

    private final ActionInfoMap actions = new ActionInfoMap(20);

    private JButton addReadDataButton;
    private JButton removeReadDataButton;


    public ProjectView(AppPresenter appPresenter,
            ProjectPresentationModel projectPM) {

        this.appPresenter = appPresenter;
        this.projectPM = projectPM;
        this.project = projectPM.getBean();
        initActions();
    }


    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }


    /**
     * The Add button is created in populate, so this method and setRemoveButtonAction must be
     * called only after populate has run.
     */
    public void setAddButtonAction(Action action) {
        addReadDataButton.setAction(action);
    }


    public void setRemoveButtonAction(Action action) {
        removeReadDataButton.setAction(action);
    }


    @Override
    public PanelBuilder populate(
            PanelBuilder panelBuilder,
            CellConstraints constraints) throws BuilderException {

        dataTabPane = new ProjectDataTabPane(appPresenter, projectPM);

        panelBuilder.add(dataTabPane.get(), constraints.xywh(4, 3, 1, 13));

        IProjectDataView dataView = dataTabPane.getView();
        Action addAction = dataView.getAddAction();
        Action removeAction = dataView.getRemoveAction();

        addReadDataButton = new JButton(addAction);
        removeReadDataButton = new JButton(removeAction);

        Action outputTSVAction = actions.get(ProjectAction.OutputTSV);
        Component outputTSVButton = new JButton(outputTSVAction);

        panelBuilder.add(addReadDataButton, constraints.xy(2, 3));
        panelBuilder.add(removeReadDataButton, constraints.xy(2, 5));

        // In multiplex mode the Output TSV button is built but never added to the panel.
        if (!project.isMultiplexMode()) {
            panelBuilder.add(outputTSVButton, constraints.xy(2, 7));
        }

        // Reads the view of the currently selected tab on every call, so the buttons act on
        // whichever data view is showing.
        ChangeListener dataTabPaneListener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent event) {
                    IProjectDataView dataView = dataTabPane.getView();
                    setAddButtonAction(dataView.getAddAction());
                    setRemoveButtonAction(dataView.getRemoveAction());
                }
            };

        dataTabPane.getTabbedPane().addChangeListener(dataTabPaneListener);

        // initialize the Add and Remove buttons
        dataTabPaneListener.stateChanged(null);

        return panelBuilder;
    }


    private void initActions() {
        actions.put(new ActionPerformer(ProjectAction.OutputTSV) {
            public void actionPerformed(ActionEvent event) {
                dataTabPane.outputTSV(UIUtilities.getFrame(event));
            }
        });
    }
}
