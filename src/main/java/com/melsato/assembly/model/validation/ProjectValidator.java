package com.melsato.assembly.model.validation;

import com.melsato.assembly.AssemblyException;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.Validatable;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.PropertyValidationSupport;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that uses JGoodies library to validate a Project.
 * 
 */
public class ProjectValidator implements Validatable {

    private final Log log = LogFactory.getLog(getClass());
    public static final String CONTEXT = "Project";
    /**
     * These name and location properties are never validated here, whatever the project type.
     */
    private static final Collection<Property> IGNORED_PROPERTIES = Arrays.asList(
            Property.ProjectName, Property.ProjectLocation, Property.NewProjectLocation,
            Property.ReadDataLocationGS, Property.ReadDataLocationFASTA
    );
    private final Project project;

    /**
     * constructor
     *
     * @param project to validate
     */
    public ProjectValidator(Project project) {
        this.project = project;
    }

    @Override
    public ValidationResult validate() {
        PropertyValidationSupport support = new PropertyValidationSupport(project, CONTEXT);
        // Properties are visited in declaration order, which sets the order of the messages.
        for (Property property : Property.values()) {
            if (isValidatable(property)) {
                isValid(support, property);
            }
        }

        return support.getResult();
    }

    /**
     * Is the property in the project validatable for this type of project?  Ignored properties
     * and properties not relevant for the multiplex mode are skipped.
     *
     * @param property to check
     * @return true if needs validating
     */
    private boolean isValidatable(Property property) {
        // MultiplexSamples is checked only in multiplex mode and ReadData only outside it, so the
        // two are never validated together.
        if (Property.MultiplexSamples == property && !project.isMultiplexMode()) {
            return false;
        } else return property.isValidated() &&
                property.isForProjectType(project.getProjectType()) &&
                !IGNORED_PROPERTIES.contains(property) &&
                (property != Property.ReadData || !project.isMultiplexMode());
    }

    /**
     * Validate one property, add any error to result
     *
     * @param support  support object to store result
     * @param property to validate
     */
    private void isValid(PropertyValidationSupport support, Property property) {
        try {
            ValidationResult result = property.validate(project);
            if (!result.isEmpty()) {
                // Only a result whose severity is WARNING becomes one combined warning. In any
                // other result, warning messages are also added as separate errors.
                if (result.getSeverity() == Severity.WARNING) {
                    log.info("validate - add warning:" + property + " messages:" + result.getMessages().size());
                    support.addWarning(property.name(), result.getMessagesText());
                } else {
                    log.info("validate - add error:" + property + " messages:" + result.getMessages().size());

                    for (ValidationMessage msg : result.getMessages()) {
                        log.debug("add error message:" + msg.formattedText());
                        support.addError(property.name(), msg.formattedText());
                    }
                }
            }
        } catch (AssemblyException e) {
            support.addError(property.name(), "Unexpected validation error: " + e.getMessage());
            log.error(e.getMessage(), e);
        }
    }
}
