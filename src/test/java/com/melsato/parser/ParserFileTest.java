/*
 * Parses brace-delimited groups of keyword = value; entries, with block comments, quoted values
 * holding commas, comma-separated arguments and empty values. The tests walk the result with
 * per-group cursors, getNextSubGroup and getNextKeyword, which move in file order and give null
 * once exhausted. The second argument of parse decides whether quotes are stripped from values.
 * Missing groups or keywords, a missing file and malformed text must each raise
 * ParserFileException.
 */
package com.melsato.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParserFileTest
{
    /**
     * A header comment, then one runData group holding a file group, a run group that mixes
     * keywords with a nested region group, and a second file group with an empty value.
     */
    private static final String METRICS = "/*\n** Date of Mapping: 2010/01/02 03:04:05\n*/\n"
            + "runData\n{\n"
            + "    file\n    {\n        path = \"/data/a, b.sff\";\n        numberOfReads = 100, 90.00% (95.5%);\n    }\n"
            + "    run\n    {\n        path = \"/r1\";\n        region { name = \"1\"; /* first */ }\n"
            + "        path = \"/r2\";\n    }\n"
            + "    file { path = \"/data/c.sff\"; empty = ; }\n"
            + "}\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call writes to a new file in the temporary folder.
     */
    private File write(String text) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void readsGroupsKeywordsAndCursors() throws Exception {
        ParserGroup runData = ParserUtilities.requiredGroup(ParserFile.parse(write(METRICS), true), "runData");
        // Counts direct subgroups only: file, run and file.
        assertEquals(3, runData.getSubGroupCount());

        ParserGroup file = runData.getNextSubGroup("file");
        // The comma inside the quotes does not split the value, and the quotes are stripped.
        assertEquals("/data/a, b.sff", file.getArgumentString("path"));
        ParserKeyword reads = file.findKeyword("numberOfReads");
        // The comma outside quotes splits the value into two arguments; percent signs and
        // parentheses stay in the second.
        assertEquals(2, reads.getArgumentCnt());
        assertEquals("100", reads.getArgumentString(0));
        assertEquals("90.00% (95.5%)", reads.getArgumentString(1));

        ParserGroup run = runData.getNextSubGroup("run");
        // Only the two path keywords count; region is a subgroup.
        assertEquals(2, run.getKeywordCount());
        // Keyword and subgroup cursors advance separately: /r1, then region, then /r2.
        assertEquals("/r1", run.getNextKeyword().getArgumentString(0));
        assertEquals("1", run.getNextSubGroup("region").getArgumentString("name"));
        assertEquals("/r2", run.getNextKeyword().getArgumentString(0));
        assertNull(run.getNextSubGroup("region"));
        assertNull(run.getNextKeyword());

        ParserGroup second = runData.getNextSubGroup("file");
        assertEquals("/data/c.sff", second.getArgumentString("path"));
        assertEquals(0, second.findKeyword("empty").getArgumentCnt());
        // The third request for "file" finds none, since the cursor has passed both file groups.
        assertNull(runData.getNextSubGroup("file"));

        // With false the quotes stay part of the value.
        ParserFile unstripped = ParserFile.parse(write(METRICS), false);
        assertEquals("\"/data/a, b.sff\"",
                ParserUtilities.requiredGroup(unstripped, "runData").getNextSubGroup("file").getArgumentString("path"));
    }

    @Test
    public void commentAfterAValueIsNotPartOfIt() throws Exception {
        // Comments sit between the value and its semicolon, both unquoted and after a quoted
        // value.
        ParserGroup g = ParserUtilities.requiredGroup(
                ParserFile.parse(write("g\n{\n  a = 1 /* c */;\n  b = \"q\" /* c */;\n}\n"), true), "g");
        assertEquals("1", g.getArgumentString("a"));
        assertEquals("q", g.getArgumentString("b"));
    }

    @Test
    public void reportsMissingAndMalformedContent() throws Exception {
        ParserFile parsed = ParserFile.parse(write(METRICS), true);
        expectFailure(() -> ParserUtilities.requiredGroup(parsed, "runMetrics"));
        // runData has no direct path keyword, only ones inside its subgroups; findKeyword fails
        // rather than searching deeper.
        expectFailure(() -> ParserUtilities.requiredGroup(parsed, "runData").findKeyword("path"));
        expectFailure(() -> ParserFile.parse(new File(folder.getRoot(), "missing.txt"), true));
        // A missing semicolon after a = 1; the next line shows an unclosed group; the last shows
        // an unterminated comment.
        expectFailure(() -> ParserFile.parse(write("g\n{\n  a = 1\n  b = 2;\n}\n"), true));
        expectFailure(() -> ParserFile.parse(write("g\n{\n  a = 1;\n"), true));
        expectFailure(() -> ParserFile.parse(write("/* open\ng { }"), true));
    }

    private interface Call
    {
        void run() throws Exception;
    }

    /**
     * Passes only when ParserFileException is thrown; any other exception propagates and fails the
     * test.
     */
    private static void expectFailure(Call call) throws Exception {
        try {
            call.run();
            fail("ParserFileException expected");
        }
        catch (ParserFileException expected) {
            // expected
        }
    }
}
