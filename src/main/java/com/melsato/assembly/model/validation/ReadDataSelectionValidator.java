/*
 * Checks a project's read-data location settings and gathers every failure into one result in
 * which each message is labelled with its property's name. validate walks all Property values and
 * keeps only those that isValidatable accepts. It asks each kept property to validate itself
 * against the project and records any non-empty outcome, or any AssemblyException, as an error.
 * Only ReadDataLocationGS and ReadDataLocationFASTA can pass the filter, and only when they are
 * marked as validated and apply to the project's current type.
 */
package com.melsato.assembly.model.validation;

import com.melsato.assembly.AssemblyException;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.jgoodies.validation.Validatable;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.PropertyValidationSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Assesses whether the selection of read data is valid.
 */
public class ReadDataSelectionValidator implements Validatable {

    private final Log log = LogFactory.getLog(getClass());

    /**
     * The project whose read data selection is validated.
     */
    private final Project project;

    /**
     * Qualified ctor.
     *
     * @param project the project whose read data selection needs validation
     */
    public ReadDataSelectionValidator(Project project) {
        this.project = project;
    }

    /** {@inheritDoc} */
    public ValidationResult validate() {
        // Errors added through this support are tied to the project, and each one carries the
        // property name passed to addError as its key.
        PropertyValidationSupport support = new PropertyValidationSupport(project, "Project");

        for (Property property : Property.values()) {
            if (isValidatable(property)) {
                try {
                    final ValidationResult result = property.validate(project);
                    if (!result.isEmpty()) {
                        // Any non-empty result becomes an error here, even one that holds only
                        // warnings, and all of its messages are joined into one text.
                        support.addError(property.name(), result.getMessagesText());
                    }
                } catch (AssemblyException e) {
                    // The exception is recorded as an error for this property and the loop carries
                    // on, so the remaining properties are still checked.
                    support.addError(property.name(), "Unexpected validation error: " + e.getMessage());
                    log.error(e.getMessage(), e);
                }
            }
        }

        return support.getResult();
    }

    @SuppressWarnings({"OverlyComplexBooleanExpression"})
    private boolean isValidatable(Property property) {
        // The cheaper flag and project-type checks reject a property before the identity test
        // runs.
        if (!property.isValidated()) {
            return false;
        } else if (!property.isForProjectType(project.getProjectType())) {
            return false;
        } else {
            return property == Property.ReadDataLocationGS
                || property == Property.ReadDataLocationFASTA;
        }
    }
}
