package com.melsato.assembly.view;

/**
 * Class representing a cell in the alignment table. Each cell contains a read and reference value.
 *
 */
public class AlignmentTableCell {

    private final int column;
    private final int row;
    private final char read;
    private final char reference;

    public AlignmentTableCell(int column, int row, char read, char reference) {
        this.column = column;
        this.row = row;
        this.read = read;
        this.reference = reference;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public char getRead() {
        return read;
    }

    public char getReference() {
        return reference;
    }

    public String getText() {
        char c;
        // The reference row shows its reference character, and every other row shows the read
        // character.
        if (row == 0) {
            c = reference;
        } else {
            c = read;
        }
        // 0 marks an empty position and is shown as no text.
        if (c == 0) {
            return "";
        } else {
            return String.valueOf(c);
        }
    }

    /**
     * Indicate if cell holds a difference.
     *
     * @return true if cell holds a difference, false otherwise
     */
    public boolean isDifferenceCell() {
        if (row == 0) {
            return false;
        } else {
            // Raw characters are compared, so a 0 on one side against a base on the other counts
            // as a difference.
            return read != reference;
        }
    }

    @Override
    public String toString() {
        // The read character is always used. Reference-row cells hold the same character in both
        // fields.
        if (read == 0) {
            return "";
        } else {
            return String.valueOf(read);
        }
    }
}
