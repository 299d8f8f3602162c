/*
 * Presents a new-project location bean to the binding framework and keeps the bean's
 * ValidProjectLocation flag in step with validation. The constructor wraps a NewProjectValidator
 * in ValidationEventHandling. It then listens on the resulting ValidationResultModel so that each
 * new result reruns checkValidity, and finally runs that check once for the starting state.
 */
package com.melsato.assembly.model;

import com.melsato.assembly.model.validation.NewProjectValidator;
import com.melsato.assembly.model.validation.ValidationEventHandling;
import com.melsato.ui.action.ActionInfoMap;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.validation.ValidationResultModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewLocationPresentationModel extends PresentationModel {
    private final Log log = LogFactory.getLog(getClass());
    private final ActionInfoMap actions;
    private final ValidationEventHandling validationHandler;

    public NewLocationPresentationModel(NewProjectLocation newProjectLocation,
            ProjectLocation currentProjectLocation, ActionInfoMap actions) {
        super(newProjectLocation);
        this.actions = actions;

        // The bean passed in must be a NewProjectLocationModel; any other NewProjectLocation fails
        // this cast with ClassCastException.
        final NewProjectLocationModel locationModel = (NewProjectLocationModel)getBean();
        // Assigned before the listener is attached and before checkValidity runs, because both
        // reach it through getValidationResultModel.
        validationHandler = new ValidationEventHandling(this, new NewProjectValidator(locationModel,
                currentProjectLocation));
        validationHandler.initialize();

        // Re-checks validity after every new validation result; the result is computed later on
        // the event thread, so a check on the bean's own change would read the previous result.
        getValidationResultModel().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                checkValidity();
            }
        });
        // Runs once here because the listener above only reacts to results produced later.
        checkValidity();
    }

    private void checkValidity() {
        final ValidationResultModel validator = getValidationResultModel();
        final NewProjectLocationModel locationModel = getNewProjectModel();
        // Any message at all, not only an error, marks the location invalid, so a result holding
        // just a warning still yields false.
        boolean isValid = !validator.hasErrors() && !validator.hasMessages();
        log.debug("checkValidity of NewLocationPresentationModel = " + isValid);
        locationModel.setValidProjectLocation(isValid);
    }

    public ValidationResultModel getValidationResultModel() {
        return validationHandler.getValidationResultModel();
    }

    public ActionInfoMap getActions() {
        return actions;
    }

    public NewProjectLocationModel getNewProjectModel() {
        return (NewProjectLocationModel)getBean();
    }
}
