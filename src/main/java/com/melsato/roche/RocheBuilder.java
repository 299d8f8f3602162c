package com.melsato.roche;

import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

/**
 * Template of the application's views. {@link #get()} builds the view once and then returns the
 * same component. The default {@link #build()} lays out a panel with the column and row
 * specifications of {@link #getLayoutSpecs()}, written in layout units (see
 * {@link RocheMeasures}), and lets {@link #populate(PanelBuilder, CellConstraints)} add the
 * components. Subclasses override {@code build()} to wrap or replace that panel.
 */
public abstract class RocheBuilder
{
    private Component component;

    /**
     * @return the view, built by {@link #build()} on the first call
     * @throws BuilderException if the view cannot be built
     */
    public Component get() throws BuilderException {
        if (component == null) {
            component = build();
        }
        return component;
    }

    /**
     * Replaces the component that {@link #get()} returns.
     */
    protected void set(Component c) {
        component = c;
    }

    /**
     * Builds a panel laid out with {@link #getLayoutSpecs()} and filled by
     * {@link #populate(PanelBuilder, CellConstraints)}.
     *
     * @return the panel, a {@link javax.swing.JPanel}
     * @throws BuilderException if there are no layout specifications, they are not valid, or
     *             populating fails
     */
    protected Component build() throws BuilderException {
        String[] specs = getLayoutSpecs();
        if (specs == null || specs.length < 2) {
            throw new BuilderException(getClass().getName() + " has no column and row specifications");
        }
        PanelBuilder builder;
        try {
            builder = create(specs[0], specs[1]);
        }
        catch (IllegalArgumentException e) {
            throw new BuilderException(getClass().getName() + ": invalid layout: " + e.getMessage(), e);
        }
        return populate(builder, new CellConstraints()).getPanel();
    }

    /**
     * @return the column and the row specifications of the default panel, in layout units; null
     *         here, so a subclass that keeps the default {@link #build()} must override it
     */
    protected String[] getLayoutSpecs() {
        return null;
    }

    /**
     * Adds the view's components to the panel being built.
     *
     * @param builder the builder of the panel
     * @param cc constraints to place components with
     * @return the builder whose panel is the view; here the given builder, unchanged
     * @throws BuilderException if a component cannot be built
     */
    protected PanelBuilder populate(PanelBuilder builder, CellConstraints cc) throws BuilderException {
        return builder;
    }

    /**
     * @param columns column specifications, in layout units
     * @param rows row specifications, in layout units
     * @return a builder of a new panel with that layout
     */
    public static PanelBuilder create(String columns, String rows) {
        return new PanelBuilder(new FormLayout(RocheMeasures.convert(columns), RocheMeasures.convert(rows)));
    }
}
