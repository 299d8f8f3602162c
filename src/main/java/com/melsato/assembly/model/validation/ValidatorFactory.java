package com.melsato.assembly.model.validation;

import com.melsato.assembly.AssemblyException;
import com.melsato.assembly.model.Property;
import com.melsato.ui.PropertyValidator;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;

import java.beans.Expression;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory for creating uniquely identifiable {@link Property} validator instances.
 */
public class ValidatorFactory {

    /**
     * Resources.
     */
    private final static Resources RESOURCES = ResourceFactory.get(ValidatorFactory.class);

    /**
     * Cache of property validators.
     */
    private final Map<Property, PropertyValidator> validators = new HashMap<Property, PropertyValidator>(30);

    /**
     * Singleton instance.
     */
    private final static ValidatorFactory instance = new ValidatorFactory();

    /**
     * Singleton ctor.
     */
    private ValidatorFactory() {
    }

    /**
     * Returns the singleton instance for the factory.
     *
     * @return factory instance
     */
    public static ValidatorFactory getInstance() {
        return instance;
    }

    /**
     * Returns a validator capable of validation for the supplied property.
     *
     * @param model the underlying model for the validator
     * @param property the property for the validator
     * @return the validator for the property
     * @throws AssemblyException when an error executes looking up validators
     */
    public PropertyValidator getValidator(Model model, Property property) throws AssemblyException {
        // Model-independent validators are cached per property. The model passed on the first
        // request builds the cached instance, and later models are ignored, which holds because
        // only ProjectName reads the model.
        if (isModelIndependent(property)) {
            if (!validators.containsKey(property)) {
                validators.put(property, createValidator(model, property));
            }

            return validators.get(property);
        } else {
            return createValidator(model, property);
        }
    }

    /**
     * Returns a flag indicating whether the supplied property qualifies for model
     * independence when creating its validator.
     *
     * @param property the property
     * @return true if the supplied property's validator is model independent
     */
    @SuppressWarnings({"OverlyComplexMethod"})
    private static boolean isModelIndependent(Property property) {
        // Only ProjectName depends on the model, because its validator is built from the model's
        // current ProjectLocation.
        return !(property == Property.ProjectName);
    }

    /**
     * Sets up validators for individual properties.
     *
     * @param model the underlying model for the validator
     * @param property the property for the validator
     * @return the validator for the property
     * @throws AssemblyException when an error occurs looking up validators
     */

    public static PropertyValidator createValidator(Model model, Property property) throws AssemblyException {

        // If property is not schema constrained, then use a custom validator
        switch (property) {
            // The GS and FASTA lists report missing and duplicate files as errors but give no
            // warning when empty.
            case GsReadData:
                return new ReadDataValidator(property, false, true);
            case FastaReadData:
                return new ReadDataValidator(property, false, true);
            // The combined ReadData list does the reverse: it warns when empty or when every entry
            // is marked for removal, but never adds file errors.
            case ReadData:
                return new ReadDataValidator(property, true, false);
            case References:
                return new ReferencesValidator(property);
            case ProjectName: {
                // The name is checked for absence inside the project location, so a project name
                // that already exists there is rejected.
                String parentPath = (String) getBeanPropertyValue(model, Property.ProjectLocation);
                return new FileValidator(property, parentPath, FilePresence.NotExist);
            }
            case TargetedRegionsFile:
                return new ConfigurationFilesValidator(property, "", FilePresence.Exist, ".+:\\d+-\\d+"); // test for valid entry where format appears as [chr1:1234-2345]
            case ProjectLocation:
                return new FileValidator(property, "", FilePresence.Exist);
            case NewProjectLocation:
                return new FileValidator(property, "", FilePresence.Exist,true);
            case ReadDataLocationGS:
                return new FileValidator(property, "", FilePresence.Exist);
            case ReadDataLocationFASTA:
                return new FileValidator(property, "", FilePresence.Exist);
            case TrimmingDatabaseFile:
                return new ConfigurationFastaFilesValidator(property);
            case ScreeningDatabaseFile:
                return new ConfigurationFastaFilesValidator(property);
            case GenomeAnnotationFile:
                return new ConfigurationFilesValidator(property, "", FilePresence.Exist);
            case KnownSNPFile:
                return new ConfigurationFilesValidator(property, "", FilePresence.Exist);
            case AccessionInfoFile:
                return new ConfigurationFilesValidator(property, "", FilePresence.Exist);
            case ExcludeFilterFile:
                return new ConfigurationFilesValidator(property, "", FilePresence.Exist);
            case IncludeFilterFile:
                return new ConfigurationFilesValidator(property, "", FilePresence.Exist);
            case UseMIDMultiplexFiltering:
                return new FileValidator(property, "", FilePresence.Exist);
            case MinOverlapLength:
                return new HybridValidator(property);
            case MultiplexSamples:
                return new MultiplexSamplesValidator(property);
            case MultiplexSampleUpdate:
                return new SampleValidator(property);
            default:
                // Any property without a case here falls back to checking against the parameters
                // schema.
                return new SchemaPropertyValidator<>(property);
        }
    }

    /**
     * Returns the project property value.
     *
     * @param model the underlying model for the validator
     * @param property the project property to return
     * @return the project property value
     * @throws AssemblyException if the bean property cannot be obtained from the supplied object
     */
    static public Object getBeanPropertyValue(Model model, Property property) throws AssemblyException {
        // The first letter must be upper case so that "get" + name matches a bean getter, for
        // example ProjectLocation becoming getProjectLocation.
        assert property.name().substring(0, 1).equals(property.name().substring(0, 1).toUpperCase());
        final String methodName = "get" + property;
        // The no-argument getter is called through reflection; any failure, including a missing
        // method, is wrapped in AssemblyException.
        final Expression expr = new Expression(model, methodName, new Object[0]);
        Object o;

        try {
            expr.execute();
            o = expr.getValue();
        } catch (Exception e) {
            throw new AssemblyException("Failed to invoke project property accessor method: " + methodName, e);
        }

        return o;
    }

    /**
     * Returns the validation message for the supplied project key.
     * @param projectKey a key of the form Project.&lt;property&gt;
     * @return the validation message for the property
     */
    static public String getEntryError(String projectKey) {
        // Strip the leading "Project" and the period after it
        String propertyName = projectKey.substring("Project".length() + 1);
        // For example "Project.MinOverlapLength" becomes "MinOverlapLength", which is looked up as
        // "MinOverlapLength.validation". A key shorter than "Project." throws.
        return RESOURCES.getString(propertyName + ".validation");
    }

    /**
     * Validates a positive count or a percentage between 1% and 100%.
     */
    static class HybridValidator extends PropertyValidator<String> {

        /**
         * Logging.
         */
        private final Log log = LogFactory.getLog(getClass());

        private final Property property;

        HybridValidator(Property property) {
            this.property = property;
        }

        public ValidationResult validate() {
            final ValidationResult validationResult = new ValidationResult();
            boolean valid = true;

            if (value == null) {
                log.debug("KludgeValidator passed null value");
                valid = false;
            } else {
                try {
                    // With a '%' suffix the number must be 1 to 100: "50%" passes, while "0%" and
                    // "101%" fail. "%" alone leaves an empty string, which fails to parse.
                    if (value.endsWith("%")) {
                        final String v = value.substring(0, value.length() - 1);
                        final int iv = Integer.parseInt(v);
                        if (iv < 1 || iv > 100) {
                            valid = false;
                        }
                    } else {
                        // A plain count must be at least 1, with no upper limit short of the int
                        // range: "5" passes, "0" fails.
                        final int iv = Integer.parseInt(value);
                        if (iv < 1) {
                            valid = false;
                        }
                    }
                } catch (NumberFormatException ex) {
                    log.error(ex.getMessage(), ex);
                    valid = false;
                }
            }

            if (!valid) {
                validationResult.addError(property.getValidation());
            }

            return validationResult;
        }
    }
}
