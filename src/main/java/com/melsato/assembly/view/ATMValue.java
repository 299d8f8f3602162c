/*
 * A cell position and two characters; toString gives seqChar, or an empty string for the null
 * character.
 */
package com.melsato.assembly.view;

public class ATMValue {
   public int column=-1;
   public int row=-1;
   public char seqChar='x';
   public char refChar='z';

    @Override
    public String toString() {
        return this.seqChar == '\0' ? "" : String.valueOf(this.seqChar);
    }
}
