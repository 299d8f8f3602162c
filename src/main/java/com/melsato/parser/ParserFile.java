package com.melsato.parser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed file of brace-nested groups, such as a metrics file:
 * <pre>
 * /* comment *&#47;
 * groupName
 * {
 *     key = value;
 *     key2 = "quoted value", 90.00%;
 *     subGroup
 *     {
 *         ...
 *     }
 * }
 * </pre>
 * A group is a name followed by a block in braces; a keyword is a name, {@code =}, zero or more
 * arguments separated by commas, and {@code ;}. An argument is either quoted, up to the next
 * double quote, or the trimmed text up to the next comma or semicolon on its line. Comments
 * ({@code /* ... *&#47;}) may stand wherever white space may.
 */
public class ParserFile
{
    private final File file;
    private final String text;
    private final boolean stripQuotes;
    private final ParserGroup root;
    private int pos;

    private ParserFile(File file, String text, boolean stripQuotes) {
        this.file = file;
        this.text = text;
        this.stripQuotes = stripQuotes;
        this.root = new ParserGroup(file.getName());
    }

    /**
     * Reads and parses a file.
     *
     * @param stripQuotes true to return quoted arguments without their quotes, false to keep the
     *        quotes
     * @throws ParserFileException if the file cannot be read or is not well formed
     */
    public static ParserFile parse(File file, boolean stripQuotes) throws ParserFileException {
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new ParserFileException("Cannot read " + file + ": " + e, e);
        }
        ParserFile parserFile = new ParserFile(file, text, stripQuotes);
        parserFile.parseBody(parserFile.root, true);
        return parserFile;
    }

    File getFile() {
        return file;
    }

    /**
     * @return the first top-level group called {@code name}, or null
     */
    ParserGroup getGroup(String name) {
        return root.findSubGroup(name);
    }

    /**
     * Parses keywords and groups into {@code group} up to its closing brace, or to the end of the
     * text for the top level.
     */
    private void parseBody(ParserGroup group, boolean topLevel) throws ParserFileException {
        while (true) {
            skipBlanks();
            if (pos == text.length()) {
                if (!topLevel) {
                    throw error("Missing '}' closing group '" + group.getName() + "'");
                }
                return;
            }
            if (text.charAt(pos) == '}') {
                if (topLevel) {
                    throw error("Unexpected '}'");
                }
                pos++;
                return;
            }
            String name = readName();
            skipBlanks();
            char c = pos < text.length() ? text.charAt(pos) : 0;
            if (c == '{') {
                pos++;
                ParserGroup subGroup = new ParserGroup(name);
                parseBody(subGroup, false);
                group.add(subGroup);
            }
            else if (c == '=') {
                pos++;
                group.add(new ParserKeyword(name, readArguments()));
            }
            else {
                throw error("Expected '{' or '=' after '" + name + "'");
            }
        }
    }

    private List<String> readArguments() throws ParserFileException {
        List<String> arguments = new ArrayList<String>();
        skipBlanks();
        if (pos < text.length() && text.charAt(pos) == ';') {
            pos++;
            return arguments;
        }
        while (true) {
            skipBlanks();
            if (pos < text.length() && text.charAt(pos) == '"') {
                int close = text.indexOf('"', pos + 1);
                if (close < 0) {
                    throw error("Unclosed quote");
                }
                arguments.add(stripQuotes ? text.substring(pos + 1, close) : text.substring(pos, close + 1));
                pos = close + 1;
                while (pos < text.length() && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t')) {
                    pos++;
                }
            }
            else {
                int start = pos;
                while (pos < text.length() && ",;\r\n{}".indexOf(text.charAt(pos)) < 0
                        && !text.startsWith("/*", pos)) {
                    pos++;
                }
                arguments.add(text.substring(start, pos).trim());
            }
            skipBlanks();
            char c = pos < text.length() ? text.charAt(pos) : 0;
            pos++;
            if (c == ';') {
                return arguments;
            }
            if (c != ',') {
                pos--;
                throw error("Expected ',' or ';'");
            }
        }
    }

    private String readName() throws ParserFileException {
        int start = pos;
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
                && "{}=;,\"".indexOf(text.charAt(pos)) < 0 && !text.startsWith("/*", pos)) {
            pos++;
        }
        if (pos == start) {
            throw error("Expected a name");
        }
        return text.substring(start, pos);
    }

    /**
     * Skips white space and comments.
     */
    private void skipBlanks() throws ParserFileException {
        while (pos < text.length()) {
            if (Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                if (end < 0) {
                    throw error("Unclosed comment");
                }
                pos = end + 2;
            }
            else {
                return;
            }
        }
    }

    private ParserFileException error(String message) {
        int line = 1;
        for (int i = 0; i < pos && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
            }
        }
        return new ParserFileException(message + " at line " + line + " of " + file);
    }
}
