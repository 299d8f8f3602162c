/*
 * Pairs each kind of table record with the view class that holds its data and a display name; the
 * GS and FASTA read kinds share ReadData as their class.
 */
package com.melsato.assembly.model;

import com.melsato.assembly.view.HCDiff;
import com.melsato.assembly.view.projectdata.ReadData;
import com.melsato.assembly.view.projectdata.Reference;

public enum TableDataRecordType {
	TdrHCDiff(HCDiff.class, "TdrHCDiff"),
	TdrReferenceSequence(Reference.class, "Reference"),
	TdrGSRead(ReadData.class, "GS Read"),
	TdrFASTARead(ReadData.class, "FASTA read"),
	;
	private final Class clazz;
	private final String typeName;

	TableDataRecordType(Class clazz, String typeName) {
		this.clazz = clazz;
		this.typeName = typeName;
	}
}
