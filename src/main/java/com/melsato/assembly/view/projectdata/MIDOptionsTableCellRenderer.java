package com.melsato.assembly.view.projectdata;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default renderer for midOptions.
 */
// suppressing Transient check, because this class implements Serializable through javax.swing.table.DefaultTableCellRenderer
@SuppressWarnings("p:TransientFieldInNonSerializableClass")
public class MIDOptionsTableCellRenderer extends DefaultTableCellRenderer {
    private final Resources resources;

    /**
     * Constructor
     */
    public MIDOptionsTableCellRenderer() {
        this.resources = ResourceFactory.get(getClass());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(final Object value) {
        /*
         * Do nothing because the value is not updated,
         * and what we really want is the MIDOption from inside getTableCellRendererComponent.
         */
    }

    /**
     * Returns the default table cell renderer.
     * <p>
     * During a printing operation, this method will be called with <code>noFocus</code> set to <code>true</code> and
     * <code>isSelected</code> set to <code>false</code>.  This gives you the opportunity to not print those things
     * which are selected by simply comparing against those values.  It is important to note that in this implementation,
     * the appropriate colors will already have been set when this method is called; so if you're going to use one of
     * the existing foreground/background colors, it is not necessary to query against the color values.  However, when
     * printing, we substitute the current background color for <code>selectedForeground</code> and reverse video,
     * bringing the <code>selectionForeground</code> into play for text.
     * </p>
     *
     * @param table        the <code>JTable</code>
     * @param value        the value to assign to the cell at
     *                     <code>[row, column]</code>
     * @param isSelected   true if cell is selected
     * @param cellHasFocus true if cell has focus
     * @param row          the row of the cell to render
     * @param column       the column of the cell to render
     * @return the default table cell renderer
     * @see javax.swing.JComponent#setForeground
     * @see javax.swing.JComponent#setBackground
     * @see javax.swing.JComponent#setOpaque
     * @see javax.swing.table.DefaultTableCellRenderer
     */
    @SuppressWarnings("p:ConstructorOverloadRatio")
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean cellHasFocus, final int row, final int column) {
        // The empty setValue override leaves the text to the switch below. The superclass still
        // sets colors for selection and focus.
        final JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, cellHasFocus, row, column);

        // Precondition: the table's model is a MIDOptionsTableModel and row is a model index. Any
        // other model throws ClassCastException.
        final MIDOptionsTableModel model = (MIDOptionsTableModel) table.getModel();
        final MIDOption midOption = model.getRow(row);

        // Reset for each cell because one label instance draws every cell.
        renderer.setIcon(null);
        renderer.setText("");

        final Collection<String> attributes = new ArrayList<String>(10);
        switch (column) {
            // Column 0 gets no text and no tooltip from this renderer.
            case 0:
                // checkbox
                break;
            case 1:
                // mid name
                if (midOption.isRapidLibrary()) {
                    renderer.setText(midOption.getName() + " *");
                    attributes.add(resources.getString("mid.option.name.rl") + ' ' + midOption.getSequence2());
                } else {
                    renderer.setText(midOption.getName());
                    attributes.add(resources.getString("mid.option.name") + ' ' + midOption.getName());
                }
                break;
            case 2:
                renderer.setText(midOption.getSequence());
                attributes.add(resources.getString("mid.option.mid.sequence") + ' ' + midOption.getSequence());
                break;
            case 3:
                // Num Errors Allowed
                renderer.setText(Integer.toString(midOption.getErrorsAllowed()));
                attributes.add(resources.getString("mid.option.mid.num.errors.allowed") + ' ' + midOption.getErrorsAllowed());
                break;
            default:
                break;
        }
        // When no attribute was added (column 0 or beyond 3), the tooltip is built from an empty
        // array.
        renderer.setToolTipText(UIUtilities.createTooltip(attributes.toArray()));

        // Returns this, the same label the superclass configured.
        return this;
    }
}
