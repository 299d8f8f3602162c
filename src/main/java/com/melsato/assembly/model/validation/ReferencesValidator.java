/*
 * Checks a list of reference entries. It warns when the list is empty, and otherwise it reports
 * files that are missing, unreadable or not in a reference format, along with paths that appear
 * more than once. Errors are recorded both in the combined result and in the affected reference's
 * own result, and each reference's result is cleared first. Unlike the read-data check, every
 * error is always reported and no entries are skipped.
 */
package com.melsato.assembly.model.validation;

import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.ReferenceFacade;
import com.melsato.ui.PropertyValidator;
import com.jgoodies.validation.ValidationResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validator for reference elements.
 */
public class ReferencesValidator extends PropertyValidator<List<ReferenceFacade>> {

    /**
     * Logging.
     */
    private static final Log LOG = LogFactory.getLog(ReferencesValidator.class);

    private final Property property;

    public ReferencesValidator(Property property) {
        this.property = property;
    }

    /**
     * Checks that files exist and are readable, that no files are duplicated, and
     * that the files are valid reference formats.
     *
     *
     * @return the validation result
     */
    public ValidationResult validate() {
        LOG.info("validate ---- property:" + property + " value size:"+ value.size() );
        ValidationResult validationResult = new ValidationResult();
        //check that value.size() > 0
        if (value.isEmpty() ){
           LOG.info("addWarning p:"+property+" tip:"+property.getValidation());
           // The method returns straight away, so with an empty list no reference results are
           // cleared and no file checks run.
           validationResult.addWarning(property.getValidation());
           return validationResult;
        }
        // Clear previous errors
        for (ReferenceFacade reference : value) {
            // Clearing comes before any new error, so a reference keeps only this run's messages.
            reference.clearValidationResult();
        }

        // Check existence and format
        for (ReferenceFacade reference : value) {
            final File referenceLocation = reference.getLocation();
            // Check file existence and readability
            if (!referenceLocation.exists() || !referenceLocation.canRead()) {
                String errMsg = "Reference file does not exist or is not readable: " + referenceLocation.getPath();
                validationResult.addError(errMsg);
                reference.getValidationResult().addError(errMsg);
            } else if (!reference.isReferenceFormat()) {
                // Check reference format
                validationResult.addError("File is not in a valid reference format: " + referenceLocation.getName());
                // The combined message names the file, but the message stored on the reference
                // does not.
                String errMsg = "File is not in a valid reference format";
                reference.getValidationResult().addError(errMsg);
            }
        }

        // Check for any duplicate files
        final Map<String, List<ReferenceFacade>> dupCheckList =
                new HashMap<String, List<ReferenceFacade>>(value.size());

        // Hash duplicates by filename
        for (ReferenceFacade rf : value) {
            // All references are counted here, including ones already flagged as missing. Two
            // entries with the same missing path therefore get both a missing-file error and a
            // duplicate error.
            final String path = rf.getLocation().getPath();
            List<ReferenceFacade> currentRF = dupCheckList.get(path);

            if (currentRF == null) {
                currentRF = new ArrayList<ReferenceFacade>(1);
                dupCheckList.put(path, currentRF);
            }

            currentRF.add(rf);
        }

        // Flag duplicates by filename
        for (Map.Entry<String, List<ReferenceFacade>> stringListEntry : dupCheckList.entrySet()) {
            List<ReferenceFacade> rfs = stringListEntry.getValue();

            // A path listed three times gives one combined error, and that same error is added to
            // all three references.
            if (rfs.size() > 1) {
                String errMsg = "Duplicate reference files found at path: " + stringListEntry.getKey();

                validationResult.addError(errMsg);

                for (ReferenceFacade rf : rfs) {
                    rf.getValidationResult().addError(errMsg);
                }
            }
        }

        return validationResult;
    }
}
