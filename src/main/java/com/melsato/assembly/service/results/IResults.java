/*
 * Contract for text results: a summary, the full text, its length and named properties.
 */
package com.melsato.assembly.service.results;

public interface IResults {
  public String getSummary();
  public abstract int getTextLength();
  public abstract String getText();
  public abstract String getProperty(String name);
}
