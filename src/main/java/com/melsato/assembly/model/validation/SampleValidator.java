package com.melsato.assembly.model.validation;

import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.Sample;
import com.melsato.ui.PropertyValidator;
import com.jgoodies.validation.ValidationResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validator for a sample instance.
 */
public class SampleValidator extends PropertyValidator<Sample> {

    private final Log log = LogFactory.getLog(getClass());


    private final Property property;

    public SampleValidator(Property property) {
        this.property = property;
    }

    public ValidationResult validate() {
        final ValidationResult validationResult = new ValidationResult();

        // A null sample yields an empty result, with no error.
        if ( value == null )
           return validationResult;

        log.debug("validate p:" + property + " value:" + value);

        if (!value.isValid()) {
            log.info("sample not valid:" + value);
            // A sample that is a subset of another gets a message naming it; any other invalid
            // sample is shown whole.
            validationResult.addError((value.isMidReadSubset() ? "Sample " + value.getName() + " is a subset of another sample." : "Sample is not valid: " + value));
        }

        return validationResult;
    }

    /**
     * Static routine to determine if a string is a valid sample name or not.
     * @param value the value to test
     * @return boolean whether the value is a valid sample name or not
     */
    @SuppressWarnings({"AccessToNonThreadSafeStaticField"})
    public static boolean isValidSampleName(String value) {
        boolean valid;
        if (value == null) {
            valid = false;
        } else if (value.trim().length() != value.length()) {
            valid = false;
        } else if (value.startsWith("-")) {
            valid = false;
        } else {
            // Rejects any '/', '&', '<', '>', ';' or space anywhere in the name. For example "S1"
            // passes, while "-S1" and "S 1" fail.
            valid = !value.matches(".*[/&<>;/ ].*");
        }
        return valid;
    }
}
