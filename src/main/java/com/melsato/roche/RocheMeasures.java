package com.melsato.roche;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts layout specifications written in layout units into FormLayout encodings.
 * <p>
 * A layout unit is a letter followed by {@code RU}, such as {@code BRU}, or a parenthesized sum,
 * product or quotient of a letter and a whole number followed by {@code RU}, such as
 * {@code (B/2)RU}, {@code (B*4)RU} or {@code (E+2)RU}. Each becomes a size in dialog units. The
 * letters are B (base gap, 4dlu), D (12dlu), E (4dlu), F (10dlu) and H (8dlu). A unit followed by
 * a blank and another size, as in {@code bottom:FRU pref}, is a lower bound on that size and
 * becomes {@code max(unit;size)}. Everything else in the specification is left as it is.
 */
public final class RocheMeasures
{
    private static final Pattern UNIT = Pattern.compile(
            "(?:\\(([A-Z])([*/+])(\\d+)\\)|\\b([A-Z]))RU\\b"
            + "(?:[ \\t]+(pref|min|default|p|m|d|\\d+(?:\\.\\d+)?(?:px|dlu|pt|mm|cm|in)))?");

    private RocheMeasures() {
    }

    /**
     * @param spec a comma-separated list of column or row specifications using layout units
     * @return the same list with every layout unit replaced by a FormLayout size
     * @throws IllegalArgumentException if a unit names an unknown letter
     */
    public static String convert(String spec) {
        Matcher matcher = UNIT.matcher(spec);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            BigDecimal size;
            if (matcher.group(1) != null) {
                BigDecimal base = base(matcher.group(1).charAt(0));
                BigDecimal operand = new BigDecimal(matcher.group(3));
                switch (matcher.group(2).charAt(0)) {
                    case '*':
                        size = base.multiply(operand);
                        break;
                    case '/':
                        size = base.divide(operand, 2, RoundingMode.HALF_UP);
                        break;
                    default:
                        size = base.add(operand);
                        break;
                }
            }
            else {
                size = base(matcher.group(4).charAt(0));
            }
            String dlu = size.stripTrailingZeros().toPlainString() + "dlu";
            String bounded = matcher.group(5);
            matcher.appendReplacement(result, bounded == null ? dlu : "max(" + dlu + ";" + bounded + ")");
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * @return the size in dialog units of a unit letter
     */
    private static BigDecimal base(char letter) {
        switch (letter) {
            case 'B':
            case 'E':
                return BigDecimal.valueOf(4);
            case 'D':
                return BigDecimal.valueOf(12);
            case 'F':
                return BigDecimal.valueOf(10);
            case 'H':
                return BigDecimal.valueOf(8);
            default:
                throw new IllegalArgumentException("Unknown layout unit " + letter + "RU");
        }
    }
}
