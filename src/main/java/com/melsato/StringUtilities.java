package com.melsato;

/**
 * String helpers.
 */
public final class StringUtilities
{
    private StringUtilities() {
    }

    /**
     * Replaces the successive occurrences of token in text by the string values of args, in
     * order. Occurrences beyond the last argument are kept. For example "% of %" with token "%"
     * and {1, 2} gives "1 of 2".
     */
    public static String replace(String text, String token, Object[] args) {
        StringBuilder sb = new StringBuilder(text.length());
        int from = 0;
        for (Object arg : args) {
            int at = text.indexOf(token, from);
            if (at < 0) {
                break;
            }
            sb.append(text, from, at).append(arg);
            from = at + token.length();
        }
        return sb.append(text, from, text.length()).toString();
    }
}
