/*
 * Checks one property's value against the parameters XML schema that is loaded from the class
 * resource assemblyparameters.xsd. The constructor loads the schema once and builds a reusable
 * document of the form assembly, then parameters. Each validate call empties the parameters
 * element, adds one child element that holds the value as text, and validates the whole document.
 * If the schema rejects it, the result holds the property's own validation message as an error.
 */
package com.melsato.assembly.model.validation;

import com.melsato.BaseException;
import com.melsato.Utilities;
import com.melsato.assembly.model.Property;
import com.melsato.ui.PropertyValidator;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.xml.SchemaValidator;
import com.melsato.xml.XMLUtilities;
import com.jgoodies.validation.ValidationResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Validator for parameters schema constraints.
 */
public class SchemaPropertyValidator<PropertyValueType> extends PropertyValidator<PropertyValueType> {

    /**
     * Logging.
     */
    private final Log log = LogFactory.getLog(getClass());

    /**
     * Resources.
     */
    private final Resources resources = ResourceFactory.get(getClass());

    /**
     * The assembly parameters xsd.
     */
    private static final String PARAMETERS_SCHEMA = "assemblyparameters.xsd";

    /**
     * Property validated.
     */
    private final Property property;

    /**
     * Validator.
     */
    private final SchemaValidator schemaValidator;

    /**
     * An xml fragment representing the parameters to be schema validated
     */
    private final Document baseDoc;

    /**
     * Holds the property being validated.
     */
    private final Element parameters;

    /**
     * Qualified ctor
     */
    public SchemaPropertyValidator(Property property) {
        this.property = property;
        // initValidator reads the resources field, which is already set because field initializers
        // run before the constructor body.
        schemaValidator = initValidator();

        baseDoc = XMLUtilities.createDomDocument();
        final Element root = baseDoc.createElement("assembly");
        baseDoc.appendChild(root);

        // The parameters element is kept in a field so that each validate call can reuse it
        // instead of building a new document.
        parameters = baseDoc.createElement("parameters");
        root.appendChild(parameters);
    }

    /**
     * Returns document having only parameter subtree.
     *
     * @return base document for parameter validation
     */
    private synchronized Document getDocumentBase() {
        // The children are copied into a collection first because a DOM NodeList is live: removing
        // nodes while indexing into it would shift the items and skip every other one.
        final NodeList nodes = parameters.getChildNodes();
        final Collection<Node> removalNodes = new ArrayList<Node>(nodes.getLength());

        for (int i = 0; i < nodes.getLength(); i++) {
            removalNodes.add(nodes.item(i));
        }

        for (Node removalNode : removalNodes) {
            parameters.removeChild(removalNode);
        }

        // The same shared document is returned on every call, with parameters now empty.
        return baseDoc;
    }

    /**
     * Validates the property.
     *
     * @return validation result for the property
     */
    public ValidationResult validate() {
         Document docBase = getDocumentBase();
        final Element parameter = docBase.createElement(Utilities.beanName(property));
        // String.valueOf turns a null value into the text "null", and an Integer 42 into the text
        // 42.
        parameter.appendChild(docBase.createTextNode(String.valueOf(value)));
        parameters.appendChild(parameter);
        // Validate
        ValidationResult validationResult = new ValidationResult();

        try {
            // The whole document is validated, so the schema has to accept the element's name,
            // where it sits, and its text.
            schemaValidator.validate(new DOMSource(docBase));
            if (log.isDebugEnabled()) {
                log.debug(property + " valid with value '" + value + "'");
            }
        } catch (BaseException e) {
            if (log.isDebugEnabled()) {
                // The warning is written only when debug logging is on.
                log.warn(e.getMessage() + " Problem validating property " + property + " with value '" + value + "'");
            }
            validationResult = new ValidationResult();
            // The schema's own message goes only to the log; the caller sees the property's
            // validation text.
            validationResult.addError(property.getValidation());
        }

        return validationResult;
    }

    /**
     * Initializes the schema validator instance.
     *
     * @return validator instance
     */
    private SchemaValidator initValidator() {
        final InputStream stream = resources.getResourceAsStream(PARAMETERS_SCHEMA);
        // This assertion runs only when assertions are enabled; otherwise a null stream goes on to
        // getSchema.
        assert stream != null : "Could not find " + PARAMETERS_SCHEMA;

        log.debug("Found schema: " + PARAMETERS_SCHEMA);

        Schema schema = null;

        try {
            // If a SAXException is thrown, it is logged and schema stays null, and that null is
            // what getInstance receives.
            schema = SchemaValidator.getSchema(stream);
        } catch (SAXException e) {
            log.error(e.getMessage(), e);
        }

        SchemaValidator validator;

        try {
            validator = SchemaValidator.getInstance(schema);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            // If an IOException is thrown, it is logged and the method returns null.
            validator = null;
        }

        return validator;
    }
}
