package com.melsato;

/**
 * Builds HTML text, e.g. for tool tips.
 */
public final class HTMLBuilder
{
    private HTMLBuilder() {
    }

    /**
     * Returns an HTML document made of pre, a table with one row per inner array and one cell per
     * element of that array, and post. The texts are inserted as HTML; null pre or post is
     * left out.
     */
    public static String toString(String pre, String[][] rows, String post) {
        StringBuilder sb = new StringBuilder("<html>");
        if (pre != null) {
            sb.append(pre);
        }
        sb.append("<table>");
        for (String[] row : rows) {
            sb.append("<tr>");
            for (String cell : row) {
                sb.append("<td>").append(cell == null ? "" : cell).append("</td>");
            }
            sb.append("</tr>");
        }
        sb.append("</table>");
        if (post != null) {
            sb.append(post);
        }
        return sb.append("</html>").toString();
    }
}
