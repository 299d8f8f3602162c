/*
 * A sample row in the wizard's sample list. It tracks whether the row is selected and whether it
 * may be selected, along with a read count and a display-name prefix and suffix. selectable
 * derives from the valid file count and the duplicate-name flag. The selected, selectable,
 * duplicate-name and mergable-name setters go through the inherited changer with their Property
 * keys.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.assembly.model.Sample;

/**
 * A sample that can be chosen in the samples list section of this wizard.
 */

public class SampleSelectable extends Sample {
	private final boolean custom;
	private boolean selected = true;
	boolean selectable = true;
	private int validFiles;
	private boolean duplicateName;
	/**
	 * Sentinel read counts; readCount starts at UNPROCESSED (-1).
	 */
	public static int UNPROCESSED = -1;
	public static int UNPROCESSABLE = -2;
	private int readCount = UNPROCESSED;
	private String prefix = "";
	private String suffix = "";
	private boolean edited;
	private boolean mergableName;

	public SampleSelectable() {
		super();
		custom = false;
	}

	public SampleSelectable(boolean custom) {
		super();
		this.custom = custom;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		changer.change(Property.Selected, selected);
	}

	public boolean isCustom() {
		return custom;
	}

	public boolean isDuplicateName() {
		return duplicateName;
	}

	public void setMergableName(boolean mName) {
		changer.change(Property.MergableName, mName);
	}

	public boolean isMergableName() {
		return mergableName;
	}

	public void setDuplicateName(boolean duplicateName) {
		changer.change(Property.DuplicateName, duplicateName);
		// Sets selectable straight from the duplicate flag, without checking validFiles.
		setSelectable(!duplicateName);
	}

	public int getValidFiles() {
		return validFiles;
	}

	public void setValidFiles(int validFiles) {
		this.validFiles = validFiles;
		updateSelectable();
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	/**
	 * Recomputes selectable, then copies it into selected, so a row that can't be chosen is also
	 * unselected.
	 */
	public void updateSelectedBasedOnSelectable() {
		updateSelectable();
		setSelected(selectable);
	}

	private void updateSelectable() {
		// For example, validFiles 2 and no duplicate name gives true; validFiles 0 gives false.
		setSelectable((validFiles > 0 && !duplicateName));
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		changer.change(Property.Selectable, selectable);
	}

	public void setPrefix(String p) {
		prefix = p;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setSuffix(String s) {
		suffix = s;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getFullName() {
		// Once edited is set, the name is used alone; otherwise prefix "A_", name "s1" and suffix
		// "" give "A_s1".
		return edited ? getName() : prefix + getName() + suffix;
	}

	public void setEdited(boolean e) {
		edited = e;
	}

	public boolean isEdited() {
		return edited;
	}
}
