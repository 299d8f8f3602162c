package com.melsato.assembly.view;

import com.melsato.roche.RocheBuilder;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.JPanel;

/**
 *
 * JGoodies built pane. It contains components for displaying the application status
 * and the application progress.
 *
 */
public class StatusPane extends RocheBuilder {


    /**  Column and row specifications for the layout manager */
    private static final String[] LAYOUT = {
            "pref, pref:grow, pref",
            "(E+2)RU, top:pref:grow"
    };

    /** Status container.  Where arbitrary components can do whatever they want to display status.*/
    private final JPanel statusContainer = new JPanel();

    /** A progress container.  Components can place progress related items in here */
    private final JPanel progressContainer;

    /**
     * Constructor to initial for default state.
     */
    public StatusPane() {

        // The same style name is also set on progressContainer and on the built panel.
        statusContainer.setName("style:RocheLightBackground");
        progressContainer = new JPanel();
        progressContainer.setName("style:RocheLightBackground");
    }

    /**
     * {@inheritDoc}
     */
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    /**
     * Build the pane
     *
     * @return a built component.
     * @throws BuilderException If we encounter an error building the component.
     */
    public Component build() throws BuilderException {
        // The cast relies on super.build() returning a JPanel and throws ClassCastException
        // otherwise.
        JPanel panel = (JPanel)super.build();
        panel.setName("style:RocheLightBackground");
        return panel;
    }

    /**
     * {@inheritDoc}
     */
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) {

        // Status sits on the left and progress on the right, both in row 2. Row 1 holds nothing,
        // and only the middle column grows.
        panelBuilder.add(statusContainer, constraints.xy(1, 2));
        panelBuilder.add(progressContainer, constraints.xy(3, 2));
        return panelBuilder;
    }


    /**
     * Set the status view on this panel.  Remove all existing components.
     *
     * @param statusView The component representing the current status.
     */
    public void setStatusView(Component statusView) {
        // removeAll keeps a single status view at a time. revalidate and repaint make the swap
        // show in an already displayed container.
        statusContainer.removeAll();
        statusContainer.add(statusView);
        statusContainer.revalidate();
        statusContainer.repaint();

    }

    /**
     * Set the progress view on this panel.
     *
     * @param progressView The component representing the current progress of a backgrounded operation.
     */
    public void setProgressView(Component progressView) {
        // Replaces any earlier progress view in the same way as setStatusView.
        progressContainer.removeAll();
        progressContainer.add(progressView);
        progressContainer.revalidate();
        progressContainer.repaint();
    }
}
