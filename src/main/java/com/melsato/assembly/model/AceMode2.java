package com.melsato.assembly.model;

public enum AceMode2 {
    None("None"),
    File("File"),
    Dir("Dir"),
    Auto("Auto"),
    Consed("CONSED"),
    Consed16("CONSED16");
    
    private final String text;
    
    AceMode2(String text) {
        this.text = text;
    }
    
    public String getText() {
        return text;
    }

    /**
     * Return an AceMode2 ignoring the case. 
     * For valid query Strings, return the corresponding AceMode2.
     * Otherwise, return AceMode2.None.
     *
     */
    public static AceMode2 valueOfIgnoreCase(String text) {
        // Compares against the getText() values. Null or unmatched input is false for every
        // constant.
        for(AceMode2 m : values()) {
            if(m.getText().equalsIgnoreCase(text)) {
                return m;
            }
        }
        
        // The fallback is None, so callers never get null or an IllegalArgumentException.
        return None;
    }
}
