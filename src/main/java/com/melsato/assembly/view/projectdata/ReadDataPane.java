/*
 * Builds a panel with a scrollable list of read-data files and two buttons beside it, placed on
 * the builder's form grid. The list is registered with the component annotations under the
 * read-data property. The annotations are initialized only after the superclass build has returned
 * the panel. The finished panel is then wrapped so that it shows validation feedback from the
 * presentation model.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.assembly.model.FileType;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.view.ComponentAnnotations;
import com.melsato.assembly.view.FileListCellRenderer;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

@Deprecated
public class ReadDataPane extends RocheBuilder {
    /**
     * The first string gives the column specs and the second the row specs; the first column and
     * the fourth row grow, so the list takes up any extra space.
     */
    private static final String[] LAYOUT = {"pref:grow, BRU, (B*10)RU", "pref, (B/2)RU, pref, fill:pref:grow, BRU"};

    ProjectPresentationModel presentationModel;

    /**
     * Holds components keyed by model property; createReadDataList adds the list here.
     */
    ComponentAnnotations annnotations;

    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    public ReadDataPane(final ProjectPresentationModel newPresentationModel) {
        this.presentationModel = newPresentationModel;

        this.annnotations = new ComponentAnnotations();
    }

    @Override
    public Component build() throws BuilderException {
        // The cast expects the superclass build to return a JPanel and throws ClassCastException
        // otherwise.
        JPanel panel = (JPanel)super.build();

        this.annnotations.initialize();

        // The wrapper ties the panel to the model's validation results so that feedback icons can
        // appear over its components.
        return new IconFeedbackPanel(this.presentationModel.getValidationResultModel(), panel);
    }

    @Override
    public PanelBuilder populate(PanelBuilder builder, CellConstraints cc) throws BuilderException {
        final Action addReadDataAction = null;
        final Action removeReadDataAction = null;

        JButton addReadDataButton = new JButton(addReadDataAction);
        JButton removeReadDataButton = new JButton(removeReadDataAction);
        addReadDataButton.setName("style:Open");

        // The list spans rows 1 to 4 of column 1, so it runs alongside both buttons and down the
        // growing row; the buttons sit in column 3, rows 1 and 3, with row 2 as the gap between
        // them.
        builder.add(createReadDataList(), cc.xywh(1, 1, 1, 4));
        builder.add(addReadDataButton, cc.xy(3, 1));
        builder.add(removeReadDataButton, cc.xy(3, 3));

        return builder;
    }

    private Component createReadDataList() {
        final JList list = new JList();

        list.setCellRenderer(new FileListCellRenderer(FileType.ReadData));
        list.getModel().addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(final ListDataEvent event) {
                // The selection is deferred to a later event-queue turn, so it runs after the
                // model has notified its listeners; adding at index 2 selects row 2.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        list.setSelectedIndex(event.getIndex0());
                    }
                });
            }

            @Override
            public void intervalRemoved(final ListDataEvent event) {
                // An emptied list gets no new selection; otherwise the element now at the removed
                // position is selected, so removing row 1 of three selects the former row 2.
                if (list.getModel().getSize() > 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            list.setSelectedIndex(event.getIndex0());
                        }
                    });
                }
            }

            @Override
            public void contentsChanged(final ListDataEvent e) {
                // nothing
            }
        });

        // Preselects the first entry if the list starts out non-empty.
        if (list.getModel().getSize() > 0) {
            list.setSelectedIndex(0);
        }

        this.annnotations.put(Property.ReadData, list);

        // Only a vertical scrollbar is offered, and only when it is needed.
        return new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }
}
