package com.melsato.assembly.model;

/**
 * Enum representing the batch operating modes of CONSED. 
 */
public enum AceMode {
    None("None"),
    File("File"),
    Dir("Dir"),
    Auto("Auto"),
    Consed("CONSED"),
    Consed16("CONSED16");
    
    private final String text;
    
    AceMode(String text) {
        this.text = text;
    }
    
    public String getText() {
        return text;
    }

    /**
     * Return an AceMode ignoring the case. 
     * For valid query Strings, return the corresponding AceMode.
     * Otherwise, return AceMode.None.
     *
     */
    public static AceMode valueOfIgnoreCase(String text) {
        // Matches against getText(), not name(). A null argument matches nothing, because
        // equalsIgnoreCase returns false for null, so null also yields None.
        for(AceMode m : values()) {
            if(m.getText().equalsIgnoreCase(text)) {
                return m;
            }
        }
        
        // Unknown text falls back to None instead of throwing the way valueOf does.
        return None;
    }
}
