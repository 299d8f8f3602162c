/*
 * Checks that the read-data validator, given a list of read facades, reports a missing file and a
 * repeated path as errors. The helper wraps each file and read type in a ReadDataToService with no
 * MIDs, then in the ReadDataFacade form that validate takes.
 */
package com.melsato.assembly.model.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jgoodies.validation.ValidationResult;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.ReadDataFacade;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.service.ReadDataToService;
import com.melsato.assembly.view.projectdata.MIDOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The read file checks of the Project tab, for reads added since the project was opened.
 */
public class ReadDataValidatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void missingAndDuplicateReadFilesAreErrors() throws Exception {
        // newFile creates an empty file, so it exists and only its repetition should be reported.
        File present = tmp.newFile("a.sff");
        File missing = new File(tmp.getRoot(), "gone.fna");
        ValidationResult result = new ReadDataValidator(Property.GsReadData, false, true).validate(Arrays.asList(
                facade(present, ReadType.GS), facade(present, ReadType.GS), facade(missing, ReadType.FASTA)));
        // a.sff is listed twice and gone.fna is never created, so exactly two errors are expected.
        // The duplicate is therefore reported once, not once per copy.
        assertEquals(result.toString(), 2, result.getErrors().size());
        assertTrue(result.toString(), result.toString().contains(
                "FASTA Read file does not exist or is not readable: " + missing.getPath()));
        assertTrue(result.toString(), result.toString().contains("Duplicate read files found at path: " + present.getPath()));
    }

    private static ReadDataFacade facade(File file, ReadType type) {
        return new ReadDataFacade(new ReadDataToService(file, type, "", new ArrayList<MIDOption>()));
    }
}
