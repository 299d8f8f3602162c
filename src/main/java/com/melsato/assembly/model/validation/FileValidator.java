package com.melsato.assembly.model.validation;

import com.melsato.assembly.model.Property;
import com.melsato.ui.PropertyValidator;
import com.jgoodies.validation.ValidationResult;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Property validator (JGoodies validation) for checking single File.
 *
 */
public class FileValidator extends PropertyValidator<String> {

    private final Log log = LogFactory.getLog(getClass());
    private final Property property;
    private final String parentPath;
    private final boolean isWritable;
    private final FilePresence filePresence;

    /**
     * constructor
     * @param property to validate
     * @param parentPath prefix to use as first fragment of file name
     * @param filePresence to enforce
     */
    public FileValidator(Property property, String parentPath, FilePresence filePresence) {
        this(property, parentPath, filePresence, false);
    }

    /**
     * constructor
     * @param property to validate
     * @param parentPath prefix to use as first fragment of file name
     * @param filePresence to enforce
     * @param isWritable true if must be writable by current user
     */
    public FileValidator(Property property, String parentPath, FilePresence filePresence, boolean isWritable) {
        this.property = property;
        this.filePresence = filePresence;
        this.parentPath = parentPath;
        this.isWritable = isWritable;
    }

    /**
     * run validation
     * @return ValidationResult - single property valid
     */
    public ValidationResult validate() {

        ValidationResult validationResult = new ValidationResult();

        boolean valid;
        // The checks run in order, and the first failing one decides; later checks are skipped.
        if (value == null) {
            log.debug("FileValidator passed null value");
            valid = false;
        } else if (value.trim().length() != value.length()) {
            if (log.isDebugEnabled()) {
                log.debug("FileValidator trimmed value has leading/trailing spaces '" + value + "'");
            }
            valid = false;
        } else if (value.startsWith("-")) {
            if (log.isDebugEnabled()) {
                log.debug("FileValidator trimmed value has leading dash'" + value + "'");
            }
            valid = false;
        } else if (parentPath.isEmpty()) {
            // Without a parent path, '/' is allowed, so both absolute and relative paths pass this
            // check.
            valid = !value.matches(".*[&<>;].*");

            if (log.isDebugEnabled()) {
                log.debug("FileValidator valid !match to .*[&<>;].* for '" + value + "'=" + valid);
            }
        } else {
            // With a parent path, '/' is also rejected, so the value must be a single name
            // directly under parentPath.
            valid = !value.matches(".*[/&<>;].*");
            if (log.isDebugEnabled()) {
                log.debug("FileValidator parenthPath there and valid !match to .*[/&<>;].* for '" + value + "'=" + valid);
            }
        }
        if (valid) {
            // For example, "proj" and "out.txt" give "proj/out.txt" where the separator is '/'.
            String fullPath = parentPath.isEmpty() ? value : parentPath + File.separator + value;
            valid = isValid(fullPath, filePresence, isWritable);
        }
        if (!valid) {
            validationResult.addError(property.getValidation());
        }

        return validationResult;
    }


    /**
     * evaluates whether a single file is valid
     * @param fileName file name to validate
     * @param filePresence expected file presence
     * @param isWritable if file must be accessible to current user
     * @return true if valid, false if not valid
     */
    private boolean isValid(String fileName, FilePresence filePresence, boolean isWritable) {
        // An empty name is reached only when both the value and parentPath are empty, and it is
        // invalid here, unlike in ConfigurationFilesValidator.
        if (fileName == null || fileName.isEmpty()) {
            log.debug("FileValidator: isValid called on null or empty fileName");
            return false;
        }
        try {
            log.debug("new File:" + fileName);
            File file = new File(fileName);
            // The canonical path is computed only to see whether resolving it throws IOException;
            // the result itself is discarded.
            file.getCanonicalPath();
        } catch (IOException ex) {
            log.error("FileValidator: Could not compute canonicalPath on " + fileName + ": " + ex.getMessage(), ex);
            return false;
        }

        File file = new File(fileName);
        log.debug("file presence:" + filePresence);
        switch (filePresence) {
            case Exist:
                return isValidExist(isWritable, file);
            case NotExist:
                return isValidNotExist(fileName, file);
            case Ignore:
            default:
                return true;
        }
    }

    /**
     * The name must pass a character check before the file system is asked. Any existing path,
     * including a directory, fails.
     */
    private boolean isValidNotExist(String fileName, File file) {
        // for fileName we should make sure it doesn't contain any invalid characters!
        String invalidPlatformSeparator = File.separator.equals("\\") ? "" : File.separator + ":";
        boolean filePathIsValid = !file.getName().matches(".*[!@#$%^&*();\"'{}|<,>?~`" + invalidPlatformSeparator + "].*");
        if (!filePathIsValid) {
            if (log.isDebugEnabled()) {
                log.debug("FileValidator: invalid filePath " + fileName + "\n");
            }
            return false;
        }

        boolean notExist = !file.exists();
        if (log.isDebugEnabled()) {
            log.debug("FileValidator notExist (good) = " + notExist);
        }
        return notExist;

    }

    /**
     * Directories count as existing here. Writability is checked only when the path exists and
     * isWritable was requested.
     */
    private boolean isValidExist(boolean isWritable, File file) {
        boolean doesExist = file.exists();
        boolean isOK = doesExist;
        if (log.isDebugEnabled()) {
            log.debug("FileValidator doesExist (good) = " + doesExist);
        }

        if (isOK && isWritable) {
            boolean canWrite = file.canWrite();
            if (log.isDebugEnabled()) {
                log.debug("FileValidator isWritable (good) = " + canWrite);
            }

            return canWrite;
        }

        return isOK;
    }
}
