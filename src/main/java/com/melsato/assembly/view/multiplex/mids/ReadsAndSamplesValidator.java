package com.melsato.assembly.view.multiplex.mids;

import com.melsato.assembly.model.Sample;
import com.melsato.assembly.model.validation.SampleValidator;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.ui.PropertyValidationSupportExtendable;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.Validator;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validates the ReadsandSamplesModel bean. The bean plays the role of this
 * wizard's data model. Only the pages that have been visited are validated.
 *
 */

public class ReadsAndSamplesValidator
		implements
			Validator<ValidationContext<ReadsAndSamplesModel>> {

	private static final Resources RESOURCES = ResourceFactory
			.get(ReadsAndSamplesValidator.class);
	/**
	 * Read files shorter than this many bytes are rejected.
	 */
	private final static long MINIMUM_READ_FILE_LENGTH = 1000;

	@Override
	public ValidationResult validate(
			ValidationContext<ReadsAndSamplesModel> readsAndSamplesModelValidationContext) {
// initialize validation
		ValidationWithContext context = new ValidationWithContext(
				readsAndSamplesModelValidationContext);
// Validate the Read Files
		context.validateReadFiles();
// Validate the Custom Groups
		context.validateCustomGroups();
// Validate the Mids Mapping File
		context.validateMidsMapping();
// Validate the samples when adding samples to a project, otherwise the MID options
		if (readsAndSamplesModelValidationContext.getDataSource()
				.isAddingSamplesToProject()) {
			context.validateSamples();
		} else {
			context.validateMidOptions();
		}
// return the results
		return context.getResult();
	}

	/**
	 * Context holding all collaborators needed for validation of a particular
	 * target object.
	 *
	 */

	private static class ValidationWithContext {
		private final Log log = LogFactory.getLog(getClass());

		private final ReadsAndSamplesModel model;
		private final PropertyValidationSupportExtendable support;
		private final ValidationContext<ReadsAndSamplesModel> validationContext;

		ValidationWithContext(
				ValidationContext<ReadsAndSamplesModel> validationContext) {
			this.validationContext = validationContext;
			model = validationContext.getDataSource();
			support = new PropertyValidationSupportExtendable(
					model, ReadsAndSamplesModel.Property.ReadFiles.name());
		}

		private void validateReadFiles() {
			// An empty list gives only a warning and skips every other file check.
			if (model.getReadFiles().isEmpty()) {
				support.addWarning(ReadsAndSamplesModel.Property.ReadFiles.name(),
						RESOURCES.getString("wizard.mids.validate.read.files.missing"));
				return;
			} else {
				Collection<File> readFiles = new HashSet<File>();
				for (File file : model.getReadFiles()) {
					// Duplicates are found by File.equals, which compares path names. One
					// duplicate gives a single warning, and then no file is checked on its own.
					if (readFiles.contains(file)) {
						support.addWarning(ReadsAndSamplesModel.Property.ReadFiles.name(),
								RESOURCES.getString("wizard.mids.validate.read.files.duplicate"));
						return;
					}
					readFiles.add(file);
				}
			}
			for (File file : model.getReadFiles()) {
				validateReadFile(file);
			}
		}

		private void validateReadFile(File file) {
			// Only the first failing check is reported for each file, but every file is checked.
			if (!file.exists() || file.isDirectory() || !file.canRead()) {
				support.addError(ReadsAndSamplesModel.Property.ReadFiles.name(),
						"The file " + file.getName() + " cannot be read.");
			} else if (file.length() < MINIMUM_READ_FILE_LENGTH) {
				support.addError(ReadsAndSamplesModel.Property.ReadFiles.name(),
						"The file " + file.getName()
								+ " is too small for a valid read file.");
			} else if (!isValidReadFile()) {
				support.addError(ReadsAndSamplesModel.Property.ReadFiles.name(), "The file "
						+ file.getName() + " contents does not appear to be a valid read file.");
			}
		}

		private boolean isValidReadFile() {
			// the file contents are not checked
			return true;
		}

		public ValidationResult getResult() {
			return support.getResult();
		}

		public void validateCustomGroups() {
			if (validationContext.contains(WizardPage.MidsCustom)) {
				// Only the Customized choice is checked; a specified file with no groups gives the
				// second error.
				if (model.getMidChoice() == MIDChoice.Customized
						&& !model.isCustomFileSpecified()) {
					support.addError(ReadsAndSamplesModel.Property.CustomMidsGroups.name(),
							RESOURCES.getString("wizard.mids.validate.custom.file.missing"));
				} else if (model.getMidChoice() == MIDChoice.Customized
						&& model.isCustomFileSpecified()
						&& model.getCustomMidsGroups().isEmpty()) {
					support.addError(ReadsAndSamplesModel.Property.CustomMidsGroups.name(),
							RESOURCES.getString("wizard.mids.validate.custom.groups.missing"));
				}
			}
		}

		public void validateMidsMapping() {
			if (validationContext.contains(WizardPage.MidsMapping)) {
				if (model.getMidChoice() == MIDChoice.MappingFile
						&& !model.isMappingFileSpecified()) {
					support.addError(ReadsAndSamplesModel.Property.MappingCustomFile.name(),
							RESOURCES.getString("wizard.mids.validate.mapping.file.missing"));
				} else if (model.getMidChoice() == MIDChoice.MappingFile) {
// check that at least one sample is in the sample list
					if (model.getSamples().isEmpty()) {
						support.addError(ReadsAndSamplesModel.Property.Samples.name(),
								RESOURCES.getString("wizard.mapping.samples.none"));
						return;
					} else {
						// Every sample is checked so all unknown MIDs are logged, but only one
						// error is added however many samples fail.
						int inValidCount = 0; // count samples with MIDs that are not in MIDs config files
						for (SampleSelectable ss : model.getSamples()) {
// check samples/mids are valid
							boolean validMids = checkSampleMidsValid(ss);
							if (!validMids) { // unknown mids exist
								inValidCount++;
							}
						}
						if (inValidCount > 0) { // there are sample(s) with MIDs unknown to the config
// get the error msg.
							String errMsg = RESOURCES.getString("wizard.mids.validate.mapping.file.unknown.mids");
							log.debug("validateSamples - error:" + errMsg);
							support.addError(ReadsAndSamplesModel.Property.MappingCustomFile.name(), errMsg);
						}
					}
				}
			}
		}

		public void validateSamples() {
			if (validationContext.contains(WizardPage.SamplesList)) {
				log.info("validateSamples");
				// While thresholding runs, the sample list is not checked; only a message is
				// reported.
				if (model.isThresholding()) { // no requirement on sample list but warn
					support.add(ReadsAndSamplesModel.Property.Thresholding.name(),
							"Processing MID info in read files...");
					return;
				} else {
// check the reads threshold is valid
					int rti = model.getReadFileThreshold();
					// A negative threshold is an error, but the sample checks below still run.
					if (rti < 0) {
						support.addError(ReadsAndSamplesModel.Property.Samples.name(),
								"Invalid value for minimum reads threshold");
					}
// check that at least one sample is in the sample list
					if (model.getSamples().isEmpty()) {
						support.addError(ReadsAndSamplesModel.Property.Samples.name(),
								RESOURCES.getString("wizard.mids.validate.sample.missing"));
					} else {
// check that samples names are valid
						for (SampleSelectable ss : model.getSamples()) {
							// One error is added for each invalid name, so the same message can
							// appear more than once.
							if (!SampleValidator.isValidSampleName(ss.getFullName())) {
								support.addError(ReadsAndSamplesModel.Property.Samples.name(),
										RESOURCES.getString("wizard.mids.validate.sample.name"));
							}
						}
// check that at least one of the samples selected in the list
						int selCount = 0;
						for (SampleSelectable ss : model.getSamples()) {
							if (ss.isSelected()) {
								selCount++;
							}
						}
						log.debug("selCount:" + selCount);
						if (selCount == 0) {
							support.addError(ReadsAndSamplesModel.Property.Samples.name(),
									RESOURCES.getString("wizard.mids.validate.sample.missing"));
						}
					}
				}
			}
		}

		public void validateMidOptions() {
// validate only if the MIDs list is part of the validation context
			if (validationContext.contains(WizardPage.MidsList)) {
				if (model.getMidOptions().isEmpty()) {
					support.addError(ReadsAndSamplesModel.Property.MidOptions.name(),
							RESOURCES.getString("wizard.mids.validate.mid.missing"));
				} else {
					for (MIDOption mo : model.getMidOptions()) {
						if (mo.isCustom()) {
							// Stops at the first failing custom option, so only that one's message
							// is shown.
							if (!validateCustomMIDOption(mo)) {
// if the validation has failed then just return as a failed validateCustomMidOption will add the appropriate
// validation error/warning
								return;
							}
						}
					}
				}
			}
		}

		private boolean validateCustomMIDOption(MIDOption mo) {
			if (mo.getSequence().isEmpty()) {
// if the MID is selected the add an error validation if not then just a warning
				if (mo.isSelected()) {
					support.addError(ReadsAndSamplesModel.Property.MidOptions.name(),
							RESOURCES.getString("wizard.mids.validate.sequence.error"));
				} else {
					support.addWarning(ReadsAndSamplesModel.Property.MidOptions.name(),
							RESOURCES.getString("wizard.mids.validate.sequence.error"));
				}
				return false;
			} else {
				boolean vseq = ReadsAndSamplesModel.ALLOWED_CHARS_PATTERN.matcher(mo.getSequence())
						.matches();
				if (!vseq) {
					if (mo.isSelected()) {
						support.addError(ReadsAndSamplesModel.Property.MidOptions.name(),
								RESOURCES.getString("wizard.mids.validate.sequence.error"));
					} else {
						support.addWarning(ReadsAndSamplesModel.Property.MidOptions.name(),
								RESOURCES.getString("wizard.mids.validate.sequence.error"));
					}
					return false;
				}
			}
			// Allowed errors must be between 0 and 5 inclusive.
			if (mo.getErrorsAllowed() >= 0 && mo.getErrorsAllowed() <= MIDOptionTableModelAdapter.MAX_ERR) {
				return true;
			}
			if (mo.isSelected()) {
				support.addError(ReadsAndSamplesModel.Property.MidOptions.name(),
						RESOURCES.getString("wizard.mids.validate.allowed.error"));
			} else {
				support.addWarning(ReadsAndSamplesModel.Property.MidOptions.name(),
						RESOURCES.getString("wizard.mids.validate.allowed.error"));
			}
			return false;
		}

		private boolean checkSampleMidsValid(Sample s) {
			log.info("checkSampleMidsValid s:" + s + " mcf:" + s.getMidConfigFile().getName());
			MidsReader midsReader = new MidsReader();
			midsReader.setToDefaultMidConfigFile();
			// The default config file is used unless the sample names its own.
			if (!Sample.UNDEFINED_FILE.equals(s.getMidConfigFile())) {
				midsReader.setMidConfigFile(s.getMidConfigFile().getAbsolutePath());
			}

// lookup the MID group for each mid
			List<String> midList = s.getMidSequences();
			List<MIDOption> moList = midsReader.getAllMIDOptions();
			boolean result = true;
			for (String sampleMid : midList) {
				log.info("check " + s.getName() + " sampleMid:" + sampleMid);
				String[] seq = sampleMid.split("/");
				// Only the part before the first "/" is matched, e.g. "ACGT/2" tests "ACGT". If it
				// matches, true is returned at once and the sample's other MIDs are not looked up.
				boolean vseq = ReadsAndSamplesModel.ALLOWED_CHARS_PATTERN.matcher(seq[0]).matches();
				if (vseq) {
					log.debug("valid seq:" + sampleMid);
					return true; // no error for custom MIDs valid for reads
				}
				String groupName = null;
				for (MIDOption mo : moList) {
					if (mo.getName().equals(sampleMid)) {
						groupName = mo.getGroupName();
						// A group name "x:y" becomes "y" and ends the search. A matching name
						// without ":" still sets groupName, but the search continues.
						String[] tokens = groupName.split(":");
						if (tokens.length > 1) {
							groupName = tokens[1];
							break;
						}
					}
				}
				if (groupName == null) {
					log.error("MID not found in any group:" + sampleMid);
// unknown mids.
					result = false;
				}
			}
			return result;
		}
	}
}
