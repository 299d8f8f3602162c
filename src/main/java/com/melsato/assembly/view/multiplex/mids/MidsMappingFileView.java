/*
 * Builds a form with two file rows, one for the sample association file and one for the mapping
 * MID config file, above a validation report. Each row shows the chosen file's name in a label,
 * with the tooltip and enabled state bound to FileConverter views of the same presentation model
 * value. A click on the label while it is disabled presses that row's browse button, and the
 * mapping row also has a clear button that is enabled with the label.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.Utilities;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

public class MidsMappingFileView extends RocheBuilder {

    private final Resources resources = ResourceFactory.get(getClass());

    /**
     * Column specs, then row specs. Columns 2, 4, 6 and 8 hold the prompt, the 100dlu file-name
     * label, the browse button and the clear button. Rows 2 and 4 hold the two file rows, and row
     * 7 holds the report.
     */
    private static final String[] LAYOUT = new String[] {
            "(B*6)RU, pref, (B/2)RU, 100dlu, BRU, pref, (B/2)RU, pref, BRU",
            "(H*3)RU, pref, BRU, pref, BRU, fill:pref:grow, bottom:pref, HRU" };

    private final ReadsAndSamplesPresentationModel readsAndSamplesPM;
    private final ActionInfoMap actions;

    public MidsMappingFileView(ReadsAndSamplesPresentationModel readsAndSamplesPM, ActionInfoMap actions) {

        this.readsAndSamplesPM = readsAndSamplesPM;
        this.actions = actions;


    }

    public String[] getLayoutSpecs() {

        return LAYOUT;
    }

    @Override
    protected Component build() throws BuilderException {

        // Wraps the form so that validation results from the presentation model are shown as icons
        // on the components.
        return new IconFeedbackPanel(readsAndSamplesPM.getValidationModel(), (JComponent) super.build());
    }

    public PanelBuilder populate(final PanelBuilder builder, CellConstraints cc)
            throws BuilderException {

        createAssociationFileRow(builder);

        createMappingMIDFileRow(builder);

        // Spans columns 1 through 8, which leaves the final gap column free.
        builder.add(UIUtilities.createReportIconAndTextPane(readsAndSamplesPM.getValidationModel()),
                cc.xyw(1, 7, 8));

        return builder;
    }

    /**
     * Binds one file value three ways: the label text uses the Name view, the tooltip uses the
     * Tooltip view and the enabled flag uses the Present view. All three follow later changes to
     * the value. Returns the builder's panel.
     */
    private JComponent createAssociationFileRow(PanelBuilder builder) {

        ValueModel fileVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.SampleAssociationFile));
        builder.addLabel(UIUtilities.toPrompt(resources.getString("multiplex.sample.association.file")), CC.xy(2, 2));
        final Component fileNameComponent = builder.add(BasicComponentFactory.createLabel(new FileConverter(
                fileVM, FileConverter.Type.Name)), CC.xy(4, 2));
        // connectAndUpdate copies the current value into the component at once and then keeps it
        // in sync, so the tooltip is right before any change happens.
        PropertyConnector.connectAndUpdate(new FileConverter(fileVM, FileConverter.Type.Tooltip), fileNameComponent,
                "toolTipText");
        final AbstractButton browseButton =
                new JButton(actions.get(AdderAction.BrowseSampleAssociationFile));
        builder.add(browseButton, CC.xy(6, 2));
        fileNameComponent.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent mouseEvent) {

                // A disabled label, meaning the Present view is false, works as a shortcut to the
                // browse action. An enabled label ignores clicks.
                if (!fileNameComponent.isEnabled()) {
                    browseButton.doClick();
                }
            }
        });

        ValueModel presentVM = new FileConverter(fileVM, FileConverter.Type.Present);
        // Bound last, so the enabled flag the click handler reads comes from the Present view from
        // the start.
        PropertyConnector.connectAndUpdate(presentVM, fileNameComponent, "enabled");

        return builder.getPanel();
    }

    /**
     * Same binding as the association row, plus a clear button in column 8 for the
     * ClearMappingMidConfigFile action.
     */
    private JComponent createMappingMIDFileRow(PanelBuilder builder) {

        builder.addLabel(UIUtilities.toPrompt(resources.getString("multiplex.sample.mcf")), CC.xy(2, 4));

        ValueModel fileVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.MappingCustomFile));
        final Component fileNameComponent = builder.add(BasicComponentFactory.createLabel(new FileConverter(
                fileVM, FileConverter.Type.Name)), CC.xy(4, 4));
        PropertyConnector.connectAndUpdate(new FileConverter(fileVM, FileConverter.Type.Tooltip), fileNameComponent,
                "toolTipText");

        final AbstractButton browseButton =
                new JButton(actions.get(AdderAction.BrowseMappingMidConfigFile));
        builder.add(browseButton, CC.xy(6, 4));
        fileNameComponent.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent mouseEvent) {

                if (!fileNameComponent.isEnabled()) {
                    browseButton.doClick();
                }
            }
        });

        Component clearComponent =
                builder.add(new JButton(actions.get(AdderAction.ClearMappingMidConfigFile)), CC
                        .xy(8, 4));

        ValueModel presentVM = new FileConverter(fileVM, FileConverter.Type.Present);
        // One Present view drives both the clear button and the label, so both are enabled or
        // disabled together.
        PropertyConnector.connectAndUpdate(presentVM, clearComponent, "enabled");
        PropertyConnector.connectAndUpdate(presentVM, fileNameComponent, "enabled");

        return builder.getPanel();
    }
}
