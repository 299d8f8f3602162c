package com.melsato.assembly.view.multiplex.mids;

/**
 * Encodes choices presented to the user for selecting a MID configuration file
 * or group within such a configuration file.
 *
 */
public enum MIDChoice {

  /**
   * Choose MIDs from the default MID configuration file.
   */
  Default("wizard.mids.choice.default"),

  /**
   * Choose a pre-configured sample association file.
   */
  MappingFile("wizard.mids.choice.mapping.file"),

  /**
   * Choose MIDs from a custom MID configuration file.
   */
  Customized("wizard.mids.choice.customized.file");

  /**
   * Resource key, not display text. MidsChoiceView looks it up in its resource bundle when it
   * builds each radio button.
   */
  private final String labelResource;

  MIDChoice(String labelResource) {
    this.labelResource = labelResource;
  }

  /**
   * Returns the resource key for a localized label to display for this {@link MIDChoice}.
   *
   * @return the resource key for a localized label suitable for displaying for this {@link MIDChoice}.
   */
  public String getLabelResource() {
    return labelResource;
  }

}
