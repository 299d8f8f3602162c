/*
 * Plain data holder that exposes a summary, its text, a stored text length and a raw list through
 * getters only.
 */
package com.melsato.assembly.service.results;

import java.util.ArrayList;

/**
 * Holds a summary, its text and the text length.
 */
public class Results{
	
	private String summary;
    /**
     * Kept as its own field, so getTextLength returns this value rather than computing it from
     * text.
     */
    private int textLength;
    private String text;
    private ArrayList property;
    
    public String getSummary(){
    	return summary;
    }
    public int getTextLength(){
    	return textLength;
    }
    public String getText(){
    	return text;
    }
    public ArrayList getProperty(ArrayList property){
    	return this.property;
    }
   
}
