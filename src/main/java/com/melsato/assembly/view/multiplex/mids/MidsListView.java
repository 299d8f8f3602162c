/*
 * Builds the panel that lists MID options as an editable table, with buttons for the AddMidOption
 * and SelectAllMidOption actions beside it and a validation report below. The whole panel is
 * wrapped in an icon feedback panel fed by the presentation model's validation model. The table
 * reads and writes the presentation model's MidOptions list and MidOptionSelection value through
 * one SelectionInList, so the table's selected row and the model's selection index stay linked.
 * Two nested cell editors turn the sequence and allowance cells red with a tooltip while the typed
 * text fails its check, and both use adjustValidApparance for that.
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
import com.jgoodies.binding.adapter.SingleListSelectionAdapter;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MidsListView extends RocheBuilder {

    /**
     * Static so that the static nested editors below can read their tooltip strings from it.
     */
    private static final Resources RESOURCES = ResourceFactory.get(MidsListView.class);

    /**
     * Result of parseAllowableErrorsText for text that is not an integer; it lies below the valid
     * range of 0 to MAX_ERR, so it always shows as invalid.
     */
    private static final int INVALID_ALLOWABLE_ERRORS = -1;
    /**
     * Column specs first, then row specs: five columns with the growing table column at index 4,
     * and eight rows where rows 2 and 4 hold the buttons, rows 2 to 5 hold the table and row 7
     * holds the report.
     */
    private static final String[] LAYOUT = new String[] {
            "BRU, 14dlu, (B/2)RU, fill:pref:grow, BRU",
            "BRU, 14dlu, (B*2)RU, 14dlu, fill:pref:grow, BRU, bottom:pref, BRU" };

    private final ReadsAndSamplesPresentationModel readsAndSamplesPM;
    private final ActionInfoMap actions;

    public MidsListView(ReadsAndSamplesPresentationModel readsAndSamplesPM, ActionInfoMap actions) {

        this.readsAndSamplesPM = readsAndSamplesPM;
        this.actions = actions;
    }

    public String[] getLayoutSpecs() {

        return LAYOUT;
    }

    @Override
    protected Component build() throws BuilderException {

        // Wraps the built panel so that validation results from the same model can be marked with
        // icons on the components.
        return new IconFeedbackPanel(readsAndSamplesPM.getValidationModel(), (JComponent)super.build());
    }

    public PanelBuilder populate(final PanelBuilder builder, CellConstraints cc)
            throws BuilderException {

        JButton addButton = new JButton(actions.get(AdderAction.AddMidOption));
        builder.add(addButton, cc.xy(2, 2));
        JButton selectAllButton = new JButton(actions.get(AdderAction.SelectAllMidOption));
        builder.add(selectAllButton, cc.xy(2, 4));
        // The table spans rows 2 through 5, so it sits level with both buttons and takes the grow
        // row below them.
        builder.add(createTable(), cc.xywh(4, 2, 1, 4));

        // Spans all five columns so the report runs under both the buttons and the table.
        builder.add(UIUtilities.createReportIconAndTextPane(readsAndSamplesPM.getValidationModel()),
                cc.xyw(1, 7, 5));

        return builder;
    }

    private Component createTable() {

        ValueModel listVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.MidOptions));
        ValueModel listSelectionVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.MidOptionSelection));
        // Keeps the list and the selection in one holder, which the table model and the selection
        // adapter below share.
        SelectionInList<File> selectionInList = new SelectionInList<File>(listVM, listSelectionVM);

        JTable table = new JTable(new MIDOptionTableModelAdapter(selectionInList, new String[] {
                "Include", "MID Name", "Sequence", "Allowance" }));
        table.setName(ReadsAndSamplesModel.Property.MidOptions.name());
        // With this mode, dragging a column edge resizes only its right neighbour. Because the
        // horizontal scroll bar is never shown, the columns must fit the viewport width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        table.getColumnModel().getColumn(0).setPreferredWidth(60);
        // Caps the Include column so that extra width goes to the text columns.
        table.getColumnModel().getColumn(0).setMaxWidth(80);
        table.getColumnModel().getColumn(1).setPreferredWidth(80);
        table.getColumnModel().getColumn(2).setPreferredWidth(120);
        table.getColumnModel().getColumn(3).setPreferredWidth(40);

        // The MID Name header shows a JLabel with an icon, so it needs a renderer that paints a
        // component used as the header value instead of plain text.
        TableCellRenderer headerRenderer = new JComponentTableCellRenderer();
        Icon midIcon = RESOURCES.getIcon("mid");
        String midText = table.getColumnName(1);
        JLabel midLabel = new JLabel(midText, midIcon, SwingConstants.LEFT);
        table.getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);
        table.getColumnModel().getColumn(1).setHeaderValue(midLabel);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The adapter drives the table's selection from the SelectionInList index holder and
        // writes clicks back into it. Combined with SINGLE_SELECTION, at most one row is selected.
        table.setSelectionModel(new SingleListSelectionAdapter(selectionInList
                .getSelectionIndexHolder()));

        final int seqColumnIndex = 2;
        TableColumn col = table.getColumnModel().getColumn(seqColumnIndex);
        // Columns 2 and 3 get editors that check the typed text live, and the other columns keep
        // the table's default editors.
        col.setCellEditor(new SeqTableCellEditor());

        final int errorsColumnIndex = 3;
        TableColumn col2 = table.getColumnModel().getColumn(errorsColumnIndex);
        col2.setCellEditor(new ErrorsTableCellEditor());

        JScrollPane scroller = new JScrollPane(table);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.setBorder(BorderFactory.createEmptyBorder());

        UIUtilities.scrollToAddition(selectionInList, table);

        return scroller;
    }

    /**
     * Black text with no tooltip marks valid input. Red text with errorTip marks invalid input,
     * and the colour and tooltip stay until the next call.
     */
    private static void adjustValidApparance(JComponent component, boolean valid,
            String errorTip) {

        if (valid) {
            component.setForeground(Color.black);
            component.setToolTipText(null);
        } else {
            component.setForeground(Color.red);
            component.setToolTipText(errorTip);
        }
    }

    /**
     * Edits the Sequence column. The check only changes the field's look: getCellEditorValue
     * returns the text as typed, whether or not it matches.
     */
    private static class SeqTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        private final JTextField sequenceField = new JTextField();
        private static final String VAL_SEQ_TIP = RESOURCES.getString("wizard.mids.sequence.valid.tip");

        SeqTableCellEditor() {

            sequenceField.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent event) {

                    final String text = sequenceField.getText();
                    // matches() tests the whole text, so one character outside the allowed pattern
                    // anywhere marks the field invalid.
                    boolean validSequence = ReadsAndSamplesModel.ALLOWED_CHARS_PATTERN.matcher(text).matches();
                    adjustValidApparance(sequenceField, validSequence, VAL_SEQ_TIP);
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int rowIndex, int columnIndex) {

            // Expects the cell value to be a String; any other type fails the cast.
            sequenceField.setText((String)value);

            return sequenceField;
        }

        @Override
        public Object getCellEditorValue() {

            return sequenceField.getText();
        }
    }

    /**
     * Edits the Allowance column and commits an Integer, which is -1 when the text is not a
     * number.
     */
    private static class ErrorsTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        private final Log log = LogFactory.getLog(getClass());
        private final JTextField allowErrorsField = new JTextField();
        /**
         * The resource string is formatted with MAX_ERR, so the tooltip can state the upper bound.
         */
        private static final String VAL_ERRORS_TIP =
                String.format(RESOURCES.getString("wizard.mids.errors.valid.tip"),
                        MIDOptionTableModelAdapter.MAX_ERR);

        private ErrorsTableCellEditor() {

            allowErrorsField.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent event) {

                    int enteredValue = parseAllowableErrorsText(allowErrorsField.getText());
                    // The inclusive range is 0 to MAX_ERR. For example, "abc" parses to -1 and
                    // shows red, as does a typed "-1", while "0" shows black.
                    boolean valid =
                            enteredValue >= 0 && enteredValue <= MIDOptionTableModelAdapter.MAX_ERR;
                    adjustValidApparance(allowErrorsField, valid, VAL_ERRORS_TIP);
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int rowIndex, int columnIndex) {

            // String.valueOf turns a null cell value into the text "null", which then fails to
            // parse.
            allowErrorsField.setText(String.valueOf(value));

            return allowErrorsField;
        }

        @Override
        public Object getCellEditorValue() {

            // Parses again at commit time rather than reusing the key-release result, so the value
            // matches the final text.
            return parseAllowableErrorsText(allowErrorsField.getText());
        }

        private int parseAllowableErrorsText(String text) {

            int result = INVALID_ALLOWABLE_ERRORS;

            try {
                // trim() lets " 2 " parse as 2. Empty or non-numeric text throws, is logged as a
                // warning, and leaves the sentinel.
                result = Integer.parseInt(text.trim());
            } catch (NumberFormatException ex) {
                log.warn(ex.getMessage());
            }

            return result;
        }
    }
}
