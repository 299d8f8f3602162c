package com.melsato.assembly.model.validation;

import com.melsato.Utilities;
import com.melsato.assembly.model.Property;
import com.melsato.ui.UIUtilities;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.Validatable;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.util.DefaultValidationResultModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;

/**
 * Listen for property changes of the project or read data file list
 * and update the validation result model accordingly.
 */
public class ValidationEventHandling {

    /**
     * Properties that have no effect on validation.
     */
    private static final Collection<Property> IRRELEVANT_PROPERTIES =
            new HashSet<Property>(Property.values().length);

    private final PresentationModel<? extends Model> modelPM;   // NOPMD
    private final ValidationResultModel validationResultModel = new DefaultValidationResultModel();
    private final Validatable validator;

    //collect the properties that are not validated.
    static {
        // Built once when the class loads: every property that is not validated is ignored by the
        // change handler.
        for (Property property : Property.values()) {
            if (!property.isValidated()) {
                IRRELEVANT_PROPERTIES.add(property);
            }
        }
    }

    /**
     * Qualified ctor.
     *
     * @param modelPM     presentation model
     * @param validator project or synch data validator
     */
    public ValidationEventHandling(PresentationModel<? extends Model> modelPM, Validatable validator) {
        this.modelPM = modelPM;
        this.validator = validator;
    }

    /**
     * Initiates validation.
     */
    public void initialize() {
        final PropertyChangeListener handler = new ValidationUpdateHandler();

        // Listen on whole bean as well as read data value
        // to determine when validation results
        // should be refreshed
        modelPM.addBeanPropertyChangeListener(handler);
        // Listens to the bean's properties and also to the bean channel, so replacing the bean
        // triggers validation as well.
        modelPM.getBeanChannel().addValueChangeListener(handler);

        // Runs one validation straight away so the result model has a value before any change
        // event arrives.
        updateValidationResult();
    }

    /**
     * Updates the validation result.
     */
    private void updateValidationResult() {
        final ValidationResult result = validator.validate();
        validationResultModel.setResult(result);
    }

    /**
     * Returns the validation result model.
     *
     * @return validation result model
     */
    public ValidationResultModel getValidationResultModel() {
        return validationResultModel;
    }

    /**
     * Listens for property changes of the project or
     * read data file list.  On any event for a property
     * that affects validation, update the validation
     * result.
     */
    private class ValidationUpdateHandler implements PropertyChangeListener {

        /**
         * {@inheritDoc}
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // Event names are mapped back to Property. Any event whose property is not in the set
            // triggers a new validation.
            final Property property = Utilities.getProperty(Property.class, evt.getPropertyName());
            // Update the validation
            if (!IRRELEVANT_PROPERTIES.contains(property)) {        //changes to irrelevant properties cannot affect validation
                // Each relevant event queues its own full validation through
                // UIUtilities.invokeLater, not inside the listener.
                UIUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateValidationResult();       //re-validates
                    }
                });
            }
        }
    }
}
