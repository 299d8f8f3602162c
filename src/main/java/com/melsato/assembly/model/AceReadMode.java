package com.melsato.assembly.model;

/**
 * Enum representing the mode of fragments stored in ace file.
 */
public enum AceReadMode {
    Default("Default"),
    Raw("Raw"),
    Trimmed("Trimmed");
    
    private final String text;
    
    AceReadMode(String text) {
        this.text = text;
    }
    
    public String getText() {
        return text;
    }

    /**
     * Return an AceReadMode ignoring the case. 
     * For valid query Strings, return the corresponding AceReadMode.
     * Otherwise, return AceReadMode.Default.
     *
     */
    public static AceReadMode valueOfIgnoreCase(String text) {
        // Each text equals its constant name, so this works as a case-insensitive valueOf.
        for(AceReadMode m : values()) {
            if(m.getText().equalsIgnoreCase(text)) {
                return m;
            }
        }
        
        // Unknown or null text yields Default rather than an exception.
        return Default;
    }
}
