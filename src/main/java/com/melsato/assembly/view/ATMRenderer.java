/*
 * Renders table cells as centered single characters. ATMValue cells in row 0 act as a header
 * showing refChar, and other rows show seqChar. Cells where seqChar differs from refChar get red
 * text on light yellow. Cells that match are white on light blue when they are in the selected row
 * or column, and black on a transparent background otherwise. Any other value is drawn as plain
 * black text. Selection is read from the table each time a cell is painted.
 */
package com.melsato.assembly.view;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

@Deprecated
public class ATMRenderer extends DefaultTableCellRenderer {

    /**
     * Read on every render for its selected row and column; the renderer never changes it.
     */
    JTable table;

    public ATMRenderer(JTable table) {
        this.table = table;
        this.setBorder(BorderFactory.createEmptyBorder());
        this.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * The cell value chooses the path: ATMValue gets alignment styling, anything else is drawn as
     * plain text.
     */
    public void setValue(Object value) {
        if (value instanceof ATMValue) {
            setATMValue((ATMValue) value);
        } else {
            setObjectValue(value);
        }
    }

    /**
     * Every branch sets black text on a transparent background, so a cell never keeps colours left
     * over from a previous ATMValue cell.
     */
    public void setObjectValue(Object value) {
        this.setOpaque(false);
        if (value.toString().length() > 1) {
            this.setForeground(Color.black);
        } else if (value.toString().length() == 1) {
            this.setForeground(Color.black);
        } else {
            this.setForeground(Color.black);
        }

        this.setText(value.toString());
    }

    public void setATMValue(ATMValue value) {
        // Row 0 is drawn as a header and skips the comparison between the two characters.
        if (value.row == 0) {
            setATMHeaderValue(value);
            return;
        }

        char ref = value.refChar;
        char seq = value.seqChar;
        boolean same = true;
        if(ref !=seq){
            same = false;
        }
        boolean selectedCol = false;
        boolean selectedRow = false;
        // set background
        int selCol = table.getSelectedColumn();
        // JTable reports -1 when nothing is selected, so the >= 0 check stops any cell from
        // matching that value.
        if(selCol>=0&&value.column == selCol){
            selectedCol = true;
        }
        int selRow = table.getSelectedRow();
        if(selRow>=0&&value.row == selRow){
            selectedRow = true;
        }


        // A mismatch always shows red on yellow, even outside the selection. For example, a cell
        // with ref 'A' and seq 'G' looks the same whether or not it is selected.
        if(selectedCol){
            if(same){
                this.setOpaque(true);

                this.setForeground(Color.white);
                this.setBackground(Color.blue.brighter());
            }else{
                this.setOpaque(true);
                this.setBackground(Color.yellow.brighter());
                this.setForeground(Color.red);
            }
        }else{
            if(selectedRow){
                if(same){
                    this.setOpaque(true);

                    this.setForeground(Color.white);
                    this.setBackground(Color.blue.brighter());
                }else{
                    this.setOpaque(true);
                    this.setBackground(Color.yellow.brighter());
                    this.setForeground(Color.red);
                }
            }else{

                if(same){
                    this.setOpaque(false);
                    this.setForeground(Color.black);
                }else{
                    this.setOpaque(true);
                    this.setBackground(Color.yellow.brighter());
                    this.setForeground(Color.red);
                }
            }

        }

        // The cell shows the sequence character, while the header row shows the reference
        // character instead.
        this.setText(String.valueOf(seq));
    }

    /**
     * Header cells are highlighted only for the selected column; the selected row does not affect
     * them.
     */
    public void setATMHeaderValue(ATMValue value) {
        char ref = value.refChar;

        // set background
        boolean selectedCol = false;
        int selCol = table.getSelectedColumn();
        if(selCol>=0&&value.column == selCol){
            selectedCol = true;
        }
        if(selectedCol){
            this.setOpaque(true);
            this.setForeground(Color.white);
            this.setBackground(Color.blue.brighter());
        }else{
            this.setOpaque(false);
            this.setForeground(Color.black);
        }

        this.setText(String.valueOf(ref));
    }
}
