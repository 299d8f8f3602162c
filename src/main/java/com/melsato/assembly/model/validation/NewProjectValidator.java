/*
 * Validates the name and location of a new project, checking only the properties that apply to its
 * project type. Whether the current project exists on disk is checked once, in the constructor.
 * When the new name and location equal an unsaved current project, each relevant property gets its
 * validation tip as an error instead of being validated. Otherwise each property validates itself
 * against the new-location model, and its messages are collected under the property's name.
 */
package com.melsato.assembly.model.validation;

import com.melsato.assembly.AssemblyException;
import com.melsato.assembly.model.NewProjectLocationModel;
import com.melsato.assembly.model.ProjectLocation;
import com.melsato.assembly.model.Property;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.jgoodies.validation.Validatable;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.PropertyValidationSupport;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JGoodies property validator that uses the project type of the new project location
 * to determine which properties should be validated.
 *
 */
public class NewProjectValidator implements Validatable {

    private final Log log = LogFactory.getLog(getClass());
    private final Resources resources = ResourceFactory.get(getClass());
    private final NewProjectLocationModel newProjectLocation;
    private final ProjectLocation currentProjectLocation;
    /**
     * Fixed at construction, so a save that happens after this validator is built does not change
     * the in-memory check.
     */
    private final boolean currentProjectLocationExists;
    private static final Property[] RELEVANT_PROPERTIES = new Property[] {
        Property.ProjectName, Property.NewProjectLocation
    };

    public NewProjectValidator(NewProjectLocationModel newProjectLocation,
                               ProjectLocation currentProjectLocation) {
        this.newProjectLocation = newProjectLocation;
        this.currentProjectLocation = currentProjectLocation;
        this.currentProjectLocationExists = currentProjectLocation != null &&
                currentProjectLocation.getProjectFullPathAsFile().exists();
    }

    @Override
    public ValidationResult validate() {
        PropertyValidationSupport support =
                new PropertyValidationSupport(newProjectLocation, "Project");
        for (Property property : RELEVANT_PROPERTIES) {
            // A property is skipped unless it applies to the chosen project type, so a type may
            // have neither property checked.
            if (property.isForProjectType(newProjectLocation.getProjectType())) {
                // Evaluated inside the loop, so when it holds, every relevant property gets the
                // same kind of error.
                if (isProjectOnlyInMemory()) {
                    log.error("Validation error, project is same as current.");
                    support.addError(property.name(), property.getValidationTip());
                } else {
                    isValid(support, property);
                }
            }
        }

        return support.getResult();
    }

    /**
     * returns true if the new project only exists in memory, basically has not been saved since created
     * @return true if the new location is the current, unsaved project
     */
    private boolean isProjectOnlyInMemory() {
        // Built by joining strings, e.g. "/data" and "proj" give "/data/proj" where the separator
        // is '/'. A location of "/data/" gives "/data//proj", which does not equal "/data/proj".
        String newProjectNameAndLocation = newProjectLocation.getNewProjectLocation() +
                File.separator + newProjectLocation.getProjectName();
        // True only when a current location was given, its path is not on disk, and its full path
        // string equals the joined new path.
        return !currentProjectLocationExists && currentProjectLocation != null &&
                currentProjectLocation.getProjectFullPath().equals(newProjectNameAndLocation);
    }


    /**
     * Validate one property, add any error to result
     *
     * @param support  support object to store result
     * @param property to validate
     */
    private void isValid(PropertyValidationSupport support, Property property) {
        if (log.isDebugEnabled()) {
            log.debug("Validating property " + property);
        }
        try {
            ValidationResult result = property.validate(newProjectLocation);
            // Any message from the property, warnings included, becomes one error holding all the
            // message text.
            if (!result.isEmpty()) {
                support.addError(property.name(), result.getMessagesText());
                if (log.isDebugEnabled()) {
                    log.debug("Validation messages for "
                            + property + " = " + result.getMessagesText());

                }
            }
        } catch (AssemblyException e) {
            // A thrown AssemblyException is turned into an error for that property, so the
            // remaining properties are still validated.
            support.addError(property.name(), "Unexpected validation error: " + e.getMessage());
            log.error(e.getMessage(), e);
        }
    }
}
