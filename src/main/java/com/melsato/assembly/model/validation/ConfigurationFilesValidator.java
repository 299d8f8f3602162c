package com.melsato.assembly.model.validation;

import com.melsato.assembly.model.Property;
import com.melsato.ui.PropertyValidator;
import com.jgoodies.validation.ValidationResult;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Property validator (JGoodies validation) for validating single path.  Works with filePresence and alternate patterns.
 *
 */
public class ConfigurationFilesValidator extends PropertyValidator<String> {

    private final Log log = LogFactory.getLog(getClass());
    private final Property property;
    private final String parentPath;
    private final Pattern alternatePattern;
    private FilePresence filePresence = FilePresence.Ignore;

    /**
     * constructor
     * @param property to validate
     * @param parentPath prefix to use as first fragment of file name
     * @param filePresence to enforce
     */
    public ConfigurationFilesValidator(Property property, String parentPath, FilePresence filePresence) {
        this(property, parentPath, filePresence, null);
    }

    /**
     * constructor
     * @param property to validate
     * @param parentPath prefix to use as first fragment of file name
     * @param filePresence to enforce
     * @param alternateRegexp pattern a path may match instead of meeting filePresence, or null
     */
    public ConfigurationFilesValidator(Property property, String parentPath, FilePresence filePresence,
                                       String alternateRegexp) {
        this.property = property;
        this.filePresence = filePresence;
        this.parentPath = parentPath;
        // The pattern is compiled once, and an invalid regexp fails at construction. Null means no
        // alternative is allowed.
        alternatePattern = alternateRegexp == null ? null : Pattern.compile(alternateRegexp);
    }

    /**
     * check whether the path is valid (per filePresence & alternatePattern)
     * @return ValidationResult - single property valid
     */
    public ValidationResult validate() {

        ValidationResult validationResult = new ValidationResult();
        // With a parentPath, the value is joined using File, e.g. "data" and "a.fna" give
        // "data/a.fna" where the separator is '/'. A null value is passed on as it is, to the null
        // check in isValid.
        String fullPath = parentPath.isEmpty() || value == null ? value : new File(parentPath, value).getPath();

        if (log.isDebugEnabled()) {
            log.debug("Testing validate of ConfigurationFile path " + fullPath);
        }
        // isValid is overridable, and the FASTA subclass replaces it.
        if (!isValid(fullPath)) {
            validationResult.addError(property.getValidation());
        }
        return validationResult;
    }


    /**
     * evaluates whether a single path is valid
     *
     * @param fileName path to evaluate
     * @return true if valid
     */
    protected boolean isValid(String fileName) {
        // Null is invalid, but a blank or all-space name is valid, so an unset optional path
        // passes.
        if (fileName == null) {
            log.debug("Null fileName to ConfigurateFilesValidator");
            return false;
        } else {
            String trimmedFileName = fileName.trim();
            if (trimmedFileName.isEmpty()) {
                return true;
            } else {
                // Ignore, like any unlisted value, accepts every non-blank name.
                switch (filePresence) {
                    case Exist:
                        return isValidExist(trimmedFileName);
                    case NotExist:
                        return isValidNotExist(trimmedFileName);
                    case Ignore:
                    default:
                        return true;
                }
            }
        }
    }

    /**
     * Valid when nothing exists at the path. An existing file or directory still passes if the
     * whole name matches the alternate pattern.
     */
    private boolean isValidNotExist(String trimmedFileName) {
        boolean notExistsAsFile = !new File(trimmedFileName).exists();
        if (!notExistsAsFile && alternatePattern != null) {
            boolean matchAlternatePattern = alternatePattern.matcher(trimmedFileName).matches();
            if (!matchAlternatePattern && log.isDebugEnabled()) {
                log.debug("!notExistsAsFile & TrimmedFileName '" + trimmedFileName +
                        "' doesn't match the alternatePattern '" + alternatePattern.pattern() + "' (bad)");
            }
            return matchAlternatePattern;
        } else if (!notExistsAsFile && log.isDebugEnabled()) {
            log.debug("TrimmedFileName '" + trimmedFileName + "' exists as file but shouldn't (bad)");
        }

        return notExistsAsFile;
    }

    /**
     * Directories are always rejected, even if they match the pattern. A missing path passes only
     * when the whole name matches the alternate pattern; otherwise existence decides.
     */
    private boolean isValidExist(String trimmedFileName) {
        File file = new File(trimmedFileName);
        // exists() is also true for directories, which is why the directory check has to come
        // first.
        boolean existsAsFile = new File(trimmedFileName).exists();
        if (file.isDirectory()) {
            if (log.isDebugEnabled()) {
                log.debug("File '" + file.getAbsolutePath() + "' isDirectory (bad)");
            }
            return false;
        } else if (!existsAsFile && alternatePattern != null) {
            boolean matchAlternatePattern = alternatePattern.matcher(trimmedFileName).matches();
            if (!matchAlternatePattern && log.isDebugEnabled()) {
                log.debug("!existsAsFile & TrimmedFileName '"
                        + trimmedFileName + "' does not match the alternatePattern '" + alternatePattern.pattern() + "' (bad)");
            }
            return matchAlternatePattern;
        } else if (!existsAsFile && log.isDebugEnabled()) {
            log.debug("TrimmedFileName '" + trimmedFileName + "' doesn't exist as file (bad)");
        }

        return existsAsFile;
    }
}
