package com.melsato.assembly.model;

/**
 * An enumeration of the types of files that can be read as reads for the assembly.
 * 
 *
 */
public enum ReadType{
	Reference(""),
	GS("SFF"),
	FASTA("Fasta"),
	region(""),
	FASTQ("Fastq"),
	Unknown(""); 
	
	
	/**
	 * The text for the enumeration.
	 */
	private final String text;
	
	/**
	 * @param text The text for the enumeration.
	 */
	private ReadType(final String text) {
		this.text = text;
	}

	/**
	 * @return The text for the enumeration.
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Gets the first ReadType whose text matches, ignoring the case.
	 * 
	 * @param text The text of the ReadType.
	 * @return The ReadType. When the text doesn't match any instance, return Unknown. 
	 */

	public static ReadType valueOfIgnoreCase(final String text) {
		// Several constants share the same text, so the first one in declaration order wins.
		// Reordering the constants changes the result. A null text matches nothing and returns
		// Unknown.
		for (ReadType readType : values()) 
			if (readType.getText().equalsIgnoreCase(text)) return readType;
		
		return Unknown;
	}
}
