/*
 * Tests RocheMeasures.convert, which rewrites letter-unit spellings such as BRU or (B/2)RU into
 * dlu sizes and leaves other FormLayout text unchanged. The first test checks a table of
 * spellings, a word that merely contains RU, and the IllegalArgumentException thrown for an
 * unknown letter. The second test scans the Java sources under the assembly package for string
 * literals that hold such a unit and converts each one. FormLayout must then decode the result as
 * column specs or, failing that, as row specs.
 */
package com.melsato.roche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.RowSpec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Test;

public class RocheMeasuresTest
{
    /**
     * Matches a double-quoted string literal within one line, with escaped characters such as \"
     * counted as part of it. Group 1 is the text between the quotes, and the possessive
     * quantifiers stop backtracking on long lines.
     */
    private static final Pattern LITERAL = Pattern.compile("\"((?:[^\"\\\\]++|\\\\.)*+)\"");

    /**
     * A unit is RU after a lone capital letter at the start of a word, as in BRU, or after a
     * closing parenthesis, as in (B/2)RU. The trailing word boundary keeps ADDRUN from matching.
     */
    private static final Pattern HAS_UNIT = Pattern.compile("(\\b[A-Z]|\\))RU\\b");

    @Test
    public void convertsEveryUnitSpellingAndLeavesTheRest() {
        // The expected values imply that B is 4, H 8, D 12 and E 4 dlu. So (B*40)RU gives 160dlu,
        // (H*3)RU gives 24dlu, (E+2)RU gives 6dlu, and a :grow suffix is kept.
        assertEquals("4dlu, 2dlu, 16dlu, 160dlu, 8dlu, 24dlu, 12dlu, 6dlu, 4dlu:grow",
                     RocheMeasures.convert("BRU, (B/2)RU, (B*4)RU, (B*40)RU, HRU, (H*3)RU, DRU, (E+2)RU, BRU:grow"));
        // FRU written before a size becomes max(10dlu;size), a lower bound. Alignments, grow and
        // sizes already in dlu pass through unchanged.
        assertEquals("top:pref, bottom:max(10dlu;pref), fill:pref:grow, 14dlu, min(30dlu;default):grow",
                     RocheMeasures.convert("top:pref, bottom:FRU pref, fill:pref:grow, 14dlu, min(30dlu;default):grow"));
        assertEquals("ADDRUN", RocheMeasures.convert("ADDRUN"));
        try {
            // X is not a known unit letter, so convert must throw IllegalArgumentException.
            RocheMeasures.convert("pref, XRU");
            fail("unknown unit letter");
        }
        catch (IllegalArgumentException expected) {
            // expected
        }
    }

    /**
     * Every string literal of the application that uses layout units must convert into a
     * specification list FormLayout decodes, as columns or as rows.
     */
    @Test
    public void convertsEverySpecOfTheApplicationIntoValidFormSpecs() throws IOException {
        // The path is resolved against the working directory, and Assume skips the test rather
        // than failing it when the folder is absent.
        Path sources = Paths.get("src/main/java/com/melsato/assembly");
        Assume.assumeTrue(Files.isDirectory(sources));
        List<String> specs = new ArrayList<String>();
        try (Stream<Path> files = Files.walk(sources)) {
            // The stream's iterator is adapted to an Iterable so that a plain loop can read each
            // file and let IOException propagate, which a lambda body could not.
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    Matcher literal = LITERAL.matcher(line);
                    while (literal.find()) {
                        // Only literals that contain a unit are kept, so ordinary strings are
                        // never decoded.
                        if (HAS_UNIT.matcher(literal.group(1)).find()) {
                            specs.add(literal.group(1));
                        }
                    }
                }
            }
        }
        // Guards against a scan that silently finds almost nothing, such as when the path or the
        // patterns stop matching; 100 is a floor, not an exact count.
        assertTrue(specs.size() > 100);
        for (String spec : specs) {
            String converted = RocheMeasures.convert(spec);
            try {
                // A list may describe columns or rows, and alignments such as top are valid only
                // for rows. Rows are therefore tried next, and only a failure of both decodings
                // fails the test.
                ColumnSpec.decodeSpecs(converted);
            }
            catch (RuntimeException notColumns) {
                try {
                    RowSpec.decodeSpecs(converted);
                }
                catch (RuntimeException notRows) {
                    fail(spec + " -> " + converted + ": " + notRows.getMessage());
                }
            }
        }
    }
}
