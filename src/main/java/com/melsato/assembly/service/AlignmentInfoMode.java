/*
 * Maps each of three alignment info output modes to a text ("True", "Auto", "False").
 * valueOfIgnoreCase turns a text back into a mode, ignoring case.
 */
package com.melsato.assembly.service;

/**
 * Enum of supported alignment info modes.
 */
public enum AlignmentInfoMode {

    Output ("True"),
    OutputSmall("Auto"),
    NoOutput ("False");

    private final String text;
    private AlignmentInfoMode(String text) {this.text = text;}
    public String getText() {return text;}

    public static AlignmentInfoMode valueOfIgnoreCase (String text) {
          for (AlignmentInfoMode mode : values()) {
            if (mode.getText().equalsIgnoreCase(text)) {
              return mode;
            }
          }
          // When no text matches, including when the text is null, the result is NoOutput rather
          // than an exception.
          return NoOutput;
      } // static valueOfIgnoreCase
} // AlignmentInfoMode
