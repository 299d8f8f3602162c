/*
 * Maps each of three output modes to a text ("True", "Auto", "False"). valueOfIgnoreCase matches a
 * text against these case-insensitively.
 */
package com.melsato.assembly.service;

public enum AlignInfoMode {

    Output("True"), OutputSmall("Auto"), NoOutput("False");

    private final String text;

    private AlignInfoMode(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public static AlignInfoMode valueOfIgnoreCase(String text) {
        for (AlignInfoMode mode : values()) {
            if (mode.getText().equalsIgnoreCase(text)) {
                return mode;
            }
        }
        // Any text that matches no mode falls back to NoOutput, and so does null, because
        // equalsIgnoreCase(null) is false.
        return NoOutput;
    } // static valueOfIgnoreCase
}
