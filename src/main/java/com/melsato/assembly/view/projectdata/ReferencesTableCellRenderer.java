/*
 * Renders cells of a references table, reading the Reference and ReferenceFacade for each row from
 * the table's ReferencesTableModel rather than from the cell value. Before a reference is
 * processed, only the name and path columns show data; other columns show "-" with a tooltip
 * saying data arrives on the next run. The name column carries a small error icon, with the
 * validation messages as its tooltip, whenever validation has messages.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.assembly.model.ReferenceFacade;
import com.melsato.assembly.view.SeparatedIntegerFormatter;
import com.melsato.ui.UIUtilities;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ReferencesTableCellRenderer extends DefaultTableCellRenderer 
{
	private final SeparatedIntegerFormatter integerFormatter = new SeparatedIntegerFormatter();

    /**
     * Left empty so the value passed through the superclass is not shown; the text is set from the
     * model below.
     */
    public void setValue(Object obj) {
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int visColumn) {
        super.getTableCellRendererComponent(table, value, isSelected, cellHasFocus, row, visColumn);
        // The same component is reused for every cell, so the icon and text from the previous cell
        // are cleared first.
        setIcon(null);
        setText("");

        Collection<String> attributes = new ArrayList<String>(10);

        // The cast requires the table's model to be a ReferencesTableModel.
        ReferencesTableModel refTableModel = (ReferencesTableModel)table.getModel();
        Reference reference = refTableModel.getRow(row);

        ReferenceFacade refFacade = refTableModel.getRefDataFacadeAtRow(row);

        ValidationResult validation = refFacade.getValidationResult();
		boolean hasError = validation.hasMessages();

		 // Converted to the model index so the switch still picks the right data when the user
		 // reorders columns.
		 int column = table.convertColumnIndexToModel(visColumn);

		 // columns 0 (name) and 1 (path) are shown even before the project is run
		 if(!reference.isProcessed() &&
				 column != 0
				 && column != 1) {
     		setText("-");
     		attributes.add("Data will be available for this file the next time the project is run.");
		 } else {
			switch (column){
		        case 0:
		        	setText(refFacade.getName());

		    		if(hasError) {
		    			setIcon(ValidationResultViewFactory.getSmallErrorIcon());
		    		}

		    		if(hasError) {
		    			attributes.add(validation.getMessagesText());
		    		}

		            break;
		        case 1:
		        	setText(refFacade.getPath());
		            break;

		        case 2:
		        	setText(integerFormatter.formatSafe(reference.getNumReads()));
		            break;

		        case 3:
		        	setText(integerFormatter.formatSafe(reference.getNumBases()));
		            break;
			}
  	 }
    
        // With no attributes collected, an empty array is passed to createTooltip.
        setToolTipText(UIUtilities.createTooltip(attributes.toArray()));
        return this;
    }

}
