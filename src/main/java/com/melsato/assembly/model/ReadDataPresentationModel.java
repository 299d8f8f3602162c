package com.melsato.assembly.model;

import com.melsato.assembly.model.validation.ReadDataSelectionValidator;
import com.melsato.assembly.model.validation.ValidationEventHandling;
import com.melsato.ui.action.ActionInfoMap;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.validation.ValidationResultModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Presentation model for selecting read data and validating the selection.
 * 

 */
public class ReadDataPresentationModel extends PresentationModel {

	
	/**
	 * The ActionInfoMap for the model.
	 */
	private final ActionInfoMap actions;
	
	
	/**
	 * The central object to control validation for reads.
	 */
    private final ValidationEventHandling validationHandler;


	/**
	 * <tt>True</tt> if there is a selection of valid read files
	 */
	private boolean valid;


	/**
	 * Create a ReadDataSelectionModel
	 * 
	 * @param newProjectModel The project model.
	 * @param actions The actions to operate on the model
	 */
	public ReadDataPresentationModel(final Project newProjectModel, final ActionInfoMap actions) {
		super(newProjectModel);
	
		this.actions = actions;

		// The handler validates the read data selection against the same project that this model
		// wraps.
		validationHandler = new ValidationEventHandling(this, new ReadDataSelectionValidator(newProjectModel));
		validationHandler.initialize();
		
		// Whenever a project property changes then recompute valid.
		newProjectModel.addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				// Validity is recomputed on every project property change, whatever the property.
				checkValidity();
			}			
		});
		
	}
	
	/**
     * @return the validationHandler for this model.
     */
    public ValidationEventHandling getValidationHandler() {
        return validationHandler;
    }
	
	/**
	 * Checks whether there are errors or messages according to the validation result model and updates valid.
	 */
	private void checkValidity() {
		final ValidationResultModel vrm = validationHandler.getValidationResultModel();
		// Any message at all, including a warning, makes the selection invalid, not just errors.
		setValid(!vrm.hasErrors() && !vrm.hasMessages());
	}

	
	
	/**
	 * @return returns the validation result model for this bean.
	 */
	public ValidationResultModel getValidationResultModel(){
		return validationHandler.getValidationResultModel();
	}

	
	/**
	 * @return the action info for actions on this model.
	 */
	public ActionInfoMap getActions(){
		return actions;
	}

	
	/**
	 * @return the ProjectLocationModel which is the bean of this Presentation model
	 */
	public ProjectLocationModel getNewProjectModel(){
		// The bean is the Project given to the constructor. This cast succeeds only if that object
		// is a ProjectLocationModel.
		return (ProjectLocationModel) getBean();
	}
	
	
	/**
	 * @return True if there is a selection of valid read files
	 */
	public boolean isValid() {
		return valid;
	}
	

	/**
	 * @param newValid Whether the selection of the read data files is valid.
	 */
	public void setValid(final boolean newValid) {
		boolean oldValid = valid;
		this.valid = newValid;
		// firePropertyChange sends no event when the old and new values are equal.
		firePropertyChange("valid", oldValid, valid);
	}
}
