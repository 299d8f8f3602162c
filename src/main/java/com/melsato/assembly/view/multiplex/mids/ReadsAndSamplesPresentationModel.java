/*
 * Keeps the wizard's validation result current. Every property change on the bean, and every
 * setVisitedPages call, re-runs the validator with the current visited pages. The result is then
 * published and the bean's proceedable flag is set from it.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.Validator;
import com.jgoodies.validation.util.DefaultValidationResultModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

/**
 * This class is the presentation model or "brain" of the addition of samples process
 *
 */

public class ReadsAndSamplesPresentationModel extends PresentationModel<ReadsAndSamplesModel> {


	// initialize an empty validation result
	private final DefaultValidationResultModel validationResultModel = new DefaultValidationResultModel();
	private final ReadsAndSamplesValidator readsAndSamplesValidator = new ReadsAndSamplesValidator();
	/**
	 * Empty until setVisitedPages is called, so earlier runs check no page-dependent rules. The
	 * constructor runs no validation itself.
	 */
	private List<WizardPage> visitedPages = Collections.emptyList();

	public ReadsAndSamplesPresentationModel(ReadsAndSamplesModel model) {
		super(model);
// update validation at any change
		model.addPropertyChangeListener(new ValidationUpdateHandler());
	}

	public ValidationResultModel getValidationModel() {
		return validationResultModel;
	}

	private void updateValidation() {
		ValidationResult allResults = new ValidationResult();
		allResults.addAll(getMessages(readsAndSamplesValidator, getBean()));
		validationResultModel.setResult(allResults);
		// Any message, warning or error, blocks progress: for example, an empty read file list
		// adds one warning, so proceedable becomes false.
		getBean().setProceedable(allResults.getMessages().isEmpty());
	}

	private <T> List<ValidationMessage> getMessages(Validator<ValidationContext<T>> validator, T validationTarget) {
		return validator.validate(new ValidationContext<T>(visitedPages, validationTarget)).getMessages();
	}

	/**
	 * Re-validates at once, so the result reflects the newly visited pages.
	 */
	public void setVisitedPages(List<WizardPage> visitedPages) {
		this.visitedPages = visitedPages;
		updateValidation();
	}

	// Inner Class ****************************************************

	private class ValidationUpdateHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateValidation();
		}

	}

}
