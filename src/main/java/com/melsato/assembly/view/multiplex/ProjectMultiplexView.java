/*
 * Wraps a MultiplexProjectView with buttons for adding and removing samples. populate builds the
 * inner view and binds the buttons to its add and remove actions. After that, a tree selection or
 * a change of the project's Analyzing property calls updateActions, which rebinds the buttons to
 * whatever Action objects the inner view then returns. The Analyzing listener also has the
 * sub-projects manager re-check whether the master project has been run before rebinding.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.Utilities;
import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.util.ResultFile;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Show set of Samples as a Multiplex project.
 */
public class ProjectMultiplexView extends RocheBuilder {

    private final Log log = LogFactory.getLog(this.getClass());

    /**
     * The first string gives five columns and the second eight rows. Buttons sit in column 2 at
     * rows 2 and 4, and the inner view fills column 4 over rows 2 to 7.
     */
    private static final String[] LAYOUT = {
            "BRU, pref, (B/2)RU, fill:pref:grow, BRU",
            "BRU, pref, BRU, pref, (B*4)RU, pref, fill:default:grow, BRU"
    };

    /**
     * Passed unchanged to MultiplexProjectView in populate.
     */
    private final ProjectPresentationModel projectPM;

    private final Project project;
    /**
     * Passed unchanged to MultiplexProjectView alongside projectPM.
     */
    private final PresentationModel<Assembler> assemblyPM;

    private MultiplexProjectView multiplexProjectView;

    /** Add samples to a multiplex project. */
    private JButton addReadDataButton;

    /** Remove Samples from a multiplex project. */
    private JButton removeReadDataButton;


    public ProjectMultiplexView(final ProjectPresentationModel projectPM,
                                final PresentationModel<Assembler> assemblyPM) {
        super();
        this.projectPM = projectPM;
        this.assemblyPM = assemblyPM;

        project = projectPM.getBean();

        // listener to update button actions when the
        // project goes into/out-of analysis mode
        project.addPropertyChangeListener(Utilities.beanName(Property.Analyzing), new PropertyChangeListener() {
            // This is registered in the constructor, but updateActions uses multiplexProjectView,
            // which exists only after populate has run, so until then it does nothing.
            public void propertyChange(PropertyChangeEvent evt) {
                // The master-run state is refreshed before rebinding, so the actions the inner
                // view hands back can reflect it.
                log.info("analyzing:" + evt.getNewValue());
                project.getSubProjectsManager().updateHasMasterProjectBeenRun();
                updateActions();
            }
        });
    }

    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    /**
     * The buttons are created in populate, so calling this or setRemoveButtonAction earlier throws
     * NullPointerException.
     */
    public void setAddButtonAction(final Action action) {
        addReadDataButton.setAction(action);
    }

    public void setRemoveButtonAction(final Action action) {
        removeReadDataButton.setAction(action);
    }


    /**
     * Populate PanelBuilder with the multiplex project view and buttons.
     * <p/>
     * {@inheritDoc}
     */
    public PanelBuilder populate(
            final PanelBuilder panelBuilder,
            final CellConstraints constraints) throws BuilderException {

        // No metrics file is given to the inner view here; it is always null.
        ResultFile newblerMetricsResultFile = null;

        multiplexProjectView = new MultiplexProjectView(projectPM, assemblyPM, newblerMetricsResultFile);

        panelBuilder.add(multiplexProjectView.get(), constraints.xywh(4, 2, 1, 6));
        // The border goes on the builder's whole panel, not only on the inner view.
        JPanel panel = panelBuilder.getPanel();
        panel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        // buttons
        Action addAction = multiplexProjectView.getAddAction();
        Action removeAction = multiplexProjectView.getRemoveAction();
        addReadDataButton = new JButton(addAction);
        removeReadDataButton = new JButton(removeAction);

        // row 1 buttons
        panelBuilder.add(addReadDataButton, constraints.xy(2, 2));

        panelBuilder.add(removeReadDataButton, constraints.xy(2, 4));

        TreeSelectionListener viewListener = new TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent arg0) {
                log.debug("tree selection - get actions  ");
                updateActions();
            }
        };
        multiplexProjectView.addTreeSelectionListener(viewListener);

        // Both actions start disabled; enabling them is left to the inner view.
        multiplexProjectView.getAddAction().setEnabled(false);
        multiplexProjectView.getRemoveAction().setEnabled(false);

        return panelBuilder;
    }

    private void updateActions() {
        // Guards the calls made before populate, chiefly from the Analyzing listener.
        if (multiplexProjectView == null) {
            return;
        }
        setAddButtonAction(multiplexProjectView.getAddAction());
        setRemoveButtonAction(multiplexProjectView.getRemoveAction());
    }


}
