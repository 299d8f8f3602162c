package com.melsato.assembly.view.projectdata;

import java.awt.Toolkit;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cell editor for sequences of bases: ATGC.
 */
public class BaseCharsCellEditor extends DefaultCellEditor {
    private final Log log = LogFactory.getLog(getClass());
    /**
     * The pattern is case-insensitive and allows zero characters, so an empty cell is valid and
     * "atgc" passes as well as "ATGC".
     */
    private static final Pattern ALLOWED_CHARS_PATTERN = Pattern.compile("[ATGC]*", Pattern.CASE_INSENSITIVE);

    /**
     * Constructor
     */
    public BaseCharsCellEditor() {
        super(new JFormattedTextField());
        final JFormattedTextField ftField = (JFormattedTextField) getComponent();
        // On focus loss, text the formatter accepts is committed; anything else reverts to the
        // last committed value.
        ftField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        final BaseFormat baseFormat = new BaseFormat();
        ftField.setFormatterFactory(new DefaultFormatterFactory(baseFormat));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getCellEditorValue() {
        // Returns the formatter's value, which is upper-cased, not the raw text in the field.
        final JFormattedTextField ftField = (JFormattedTextField) getComponent();

        return ftField.getValue();
    }

    private static boolean isFieldTextValid(final String text) {
        final Matcher matcher = ALLOWED_CHARS_PATTERN.matcher(text);

        return matcher.matches();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("p:OverlyNestedMethod")
    public boolean stopCellEditing() {
        final JFormattedTextField ftField = (JFormattedTextField) getComponent();
        final String currentText = ftField.getText();
        /*
        Spaces are stripped before validating. If the text is invalid,
        the user may either keep editing it or accept a corrected value
        made from the invalid value they entered.
         */
        final String trimmedText = currentText.replace(" ", "");
        // The stripped text is written back so that commitEdit and the dialog both work on it.
        ftField.setText(trimmedText);

        if (isFieldTextValid(trimmedText)) {
            log.debug("in stopCellEditing");
            try {
                ftField.commitEdit();
            } catch (ParseException exc) {
                /*
                 * Any exception here could be ignored.  The user will have the opportunity to correct
                 * the data immediately after this method returns.
                 */
                log.error("Parsing exception in BaseCharsCellEditor method stopCellEditing");
            }
            return super.stopCellEditing();
        } else {
            ftField.selectAll();

            // Editing stops only if the user picks Fix. Otherwise the editor stays open with the
            // text selected.
            return userSaysRevert() && super.stopCellEditing();
        }
    }

    private boolean userSaysRevert() {
        Toolkit.getDefaultToolkit().beep();
        final JFormattedTextField ftField = (JFormattedTextField) getComponent();
        ftField.selectAll();
        // The answer check below relies on this order: "Edit" is index 0 (YES_OPTION) and "Fix" is
        // index 1 (NO_OPTION), which is also the default button.
        final Object[] options = {"Edit", "Fix"};
        final int answer = JOptionPane.showOptionDialog(
            SwingUtilities.getWindowAncestor(ftField),
            "The sequence can only use the characters A, T, G, or C.\n",
            "Invalid Text Entered",
            JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]);

        // index 1 is the "Fix" option
        if (answer == JOptionPane.NO_OPTION) {
            final String seq = ftField.getText();
            final StringBuilder fixedSeq = new StringBuilder(200);
            // Each character is kept only if it matches on its own, in order. For example "AXtG"
            // becomes "AtG", which commits as "ATG".
            for (int i = 0; i < seq.length(); i++) {
                final String chs = seq.substring(i, i + 1);
                final Matcher matcher = ALLOWED_CHARS_PATTERN.matcher(chs);
                if (matcher.matches()) {
                    fixedSeq.append(chs);
                }
            }
            log.debug("Reversing value to '" + fixedSeq + "' from '" + seq + "'");

            ftField.setText(fixedSeq.toString());
            try {
                ftField.commitEdit();
            } catch (ParseException e) {
                log.error("Encountered parse error which should be impossible with MID sequence value " +
                    fixedSeq);
            }

            return true;
        } else { // user does not want to revert
            // Choosing Edit, or closing the dialog (CLOSED_OPTION), keeps the editor open.
            return false;
        }
    }

    /**
     * Formatter for base sequences.
     */
    private static class BaseFormat extends JFormattedTextField.AbstractFormatter {
        /**
         * Converts the specified value to a string and returns it.  This implementation converts cells which are not null to string.
         * Nulls are converted to empty strings.
         *
         * @param object null or one of the MID sequence base characters: ATGC
         * @return value
         */
        @Override
        public String valueToString(final Object object) {
            return object == null ? "" : object.toString();
        }

        /**
         * Converts string representation of a value to a value, in upper case.
         *
         * @return value
         */
        @Override
        public Object stringToValue(final String string) throws ParseException {
            // Never throws, so any text that passes validation commits.
            return string.toUpperCase();
        }
    }
}
