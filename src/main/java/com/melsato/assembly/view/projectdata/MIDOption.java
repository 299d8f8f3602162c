package com.melsato.assembly.view.projectdata;

/**
 * Simple bean used in a table model.
 */
public class MIDOption {

    /**
     * Shared empty option. isNone compares against this exact instance.
     */
    public static final MIDOption NONE = new MIDOption(false, "","","", "", 0);
    /**
     * The constructor does not set this, so it starts false until setCustom is called.
     */
    private boolean custom;

    private String groupName = "";

    private boolean selected = true;
    /**
     * name of mid or primer index for rapid library adapter
     */
    private String name = "";
    /**
     * dna barcode used to the classify the reads or the adapter
     * or the first part of the barcode for rapid library adapter
     */
    private String sequence = "";
    /**
     * Optional part of a barcode for a rapid library adapter.
     */
    private String sequence2 = "";
    /**
     * number of sequencing errors allowed when classifying reads.
     */
    private int errorsAllowed;

    /**
     * @param selected      boolean meant to represent whether the MIDOption is selected
     * @param groupName     name of group
     * @param name          name of mid or primer index for rapid library adapter
     * @param sequence      dna barcode used to the classify the reads or the adapter
     *                      or the first part of the barcode for rapid library adapter
     * @param sequence2     Optional part of a barcode for a rapid library adapter.
     * @param errorsAllowed number of sequencing errors allowed when classifying reads.
     */
    public MIDOption(final boolean selected, final String groupName, final String name, final String sequence, final String sequence2, final int errorsAllowed) {
        // Arguments are stored as given, with no null check. The custom table passes a null group
        // name for its blank rows.
        this.selected = selected;
        this.sequence = sequence;
        this.sequence2 = sequence2;
        this.errorsAllowed = errorsAllowed;
        this.groupName = groupName;
        this.name = name;
    }

    public void setCustom(final boolean custom) {
        this.custom = custom;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(final String group) {
        groupName = group;
    }

    public String getSequence() {
        return this.sequence;
    }

    /**
     * Sets the sequence
     *
     * @param sequence dna barcode used to the classify the reads or the adapter
     *                 or the first part of the barcode
     */
    public void setSequence(final String sequence) {
        this.sequence = sequence;
    }

    public int getErrorsAllowed() {
        return this.errorsAllowed;
    }

    public void setErrorsAllowed(final int errorsAllowed) {
        this.errorsAllowed = errorsAllowed;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public String getSequence2() {
        return this.sequence2;
    }

    public boolean isRapidLibrary() {
        // A non-empty sequence2 marks a rapid library adapter.
        return sequence2 != null && !sequence2.isEmpty();
    }

    public boolean isNone() {
        // equals is not overridden here, so only the NONE instance itself counts. Another option
        // with the same empty fields does not.
        return NONE.equals(this);
    }

    /**
     * @return instance described as a String
     */
    @Override
    public String toString() {
        // The name is printed under the key midName and errorsAllowed under numErrorsAllowed.
        final StringBuilder sb = new StringBuilder();
        sb.append("MIDOption");
        sb.append("{custom=").append(custom);
        sb.append(", groupName='").append(groupName).append('\'');
        sb.append(", selected=").append(selected);
        sb.append(", midName='").append(name).append('\'');
        sb.append(", sequence='").append(sequence).append('\'');
        sb.append(", numErrorsAllowed=").append(errorsAllowed);
        sb.append(", sequence2='").append(sequence2).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
