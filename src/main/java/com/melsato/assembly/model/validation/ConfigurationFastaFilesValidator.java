package com.melsato.assembly.model.validation;

import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.util.ProjectUtils;

import java.io.File;

/**
 * Property validator (JGoodies validation) that differs from ConfigurationFilesValidator in that it expects
 * Fasta files.  It also accepts a file called SECRET_INTERNAL_TESTING_FILENAME without further checks.
 * 
 */
public class ConfigurationFastaFilesValidator extends ConfigurationFilesValidator {

    public static final String INTERNAL_TEST_NAME = "SECRET_INTERNAL_TESTING_FILENAME";

    public ConfigurationFastaFilesValidator(Property property) {
        this(property, "", null);
    }

    public ConfigurationFastaFilesValidator(Property property, String parentPath, String alternateRegexp) {
        // Files must always exist here. A path that does not exist can still pass by fully
        // matching alternateRegexp.
        super(property, parentPath, FilePresence.Exist, alternateRegexp);
    }

    /**
     * is a single file valid?  Checks filePresence and allows internal files if user knew trick.
     *
     * @param fileName to evaluate
     * @return true if valid
     */
    @Override
    public boolean isValid(String fileName) {
        // Null and blank names are accepted here, whereas the base class rejects null.
        if (fileName == null) {
            return true;
        }

        String trimmedFileName = fileName.trim();
        if (trimmedFileName.isEmpty()) {
            return true;
        }

        // The internal test name is accepted without touching the file system. Otherwise,
        // short-circuiting means the FASTA content check runs only after the base existence checks
        // pass.
        return trimmedFileName.equals(INTERNAL_TEST_NAME) ||
                super.isValid(trimmedFileName) &&
                        ProjectUtils.checkFastaFile(new File(trimmedFileName));
    }
}
