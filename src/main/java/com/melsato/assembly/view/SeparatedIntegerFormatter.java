/*
 * Formats integers with the default locale's grouping separators, so 1234567 becomes "1,234,567"
 * in an English locale. formatSafe accepts text and returns any non-integer text unchanged.
 */
package com.melsato.assembly.view;

import java.text.NumberFormat;

public class SeparatedIntegerFormatter
{
    private final NumberFormat integerFormatter;

    public SeparatedIntegerFormatter()
    {
        integerFormatter = NumberFormat.getIntegerInstance();
        integerFormatter.setGroupingUsed(true);
    }

    /**
     * Formats the string as a grouped integer, or returns it unchanged if it is not a valid long.
     */
    public String formatSafe(String pString)
    {
        String formattedString;
        try
        {
            // Long.parseLong throws NumberFormatException for null, empty text, decimals and
            // values outside the long range, and each of those returns pString as given, so "12.5"
            // stays "12.5".
            formattedString = integerFormatter.format(Long.parseLong(pString));
        }
        catch (NumberFormatException t)
        {
            formattedString = pString;
        }
        return formattedString;
    }


    public String format(Long v)
    {
        return integerFormatter.format(v);
    }

    public String format(Integer v)
    {
        return integerFormatter.format(v);
    }

    public String format(int v)
    {
        return integerFormatter.format(v);
    }

    public String format(long v)
    {
        return integerFormatter.format(v);
    }
}
