package com.melsato.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * {@link DocumentBuilderFactory} named by the {@code javax.xml.parsers.DocumentBuilderFactory}
 * system property. It delegates to the platform's built-in implementation and gives each
 * document builder an error handler that reports through commons-logging instead of the
 * standard error stream: warnings and errors are logged, fatal errors are logged and thrown, as
 * with the platform's own handler.
 */
public class DocumentBuilderFactoryImplWithGoodLogging extends DocumentBuilderFactory
{
    private static final Log LOG = LogFactory.getLog(DocumentBuilderFactoryImplWithGoodLogging.class);

    /**
     * Not {@code newInstance()}: that would read the system property again and find this class.
     */
    private final DocumentBuilderFactory delegate = DocumentBuilderFactory.newDefaultInstance();

    public DocumentBuilderFactoryImplWithGoodLogging() {
    }

    /**
     * Creates a builder with the settings made on this factory.
     */
    public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        delegate.setNamespaceAware(isNamespaceAware());
        delegate.setValidating(isValidating());
        delegate.setIgnoringElementContentWhitespace(isIgnoringElementContentWhitespace());
        delegate.setExpandEntityReferences(isExpandEntityReferences());
        delegate.setIgnoringComments(isIgnoringComments());
        delegate.setCoalescing(isCoalescing());
        DocumentBuilder builder = delegate.newDocumentBuilder();
        builder.setErrorHandler(new LoggingErrorHandler());
        return builder;
    }

    public void setAttribute(String name, Object value) {
        delegate.setAttribute(name, value);
    }

    public Object getAttribute(String name) {
        return delegate.getAttribute(name);
    }

    public void setFeature(String name, boolean value) throws ParserConfigurationException {
        delegate.setFeature(name, value);
    }

    public boolean getFeature(String name) throws ParserConfigurationException {
        return delegate.getFeature(name);
    }

    public void setSchema(Schema schema) {
        delegate.setSchema(schema);
    }

    public Schema getSchema() {
        return delegate.getSchema();
    }

    public void setXIncludeAware(boolean state) {
        delegate.setXIncludeAware(state);
    }

    public boolean isXIncludeAware() {
        return delegate.isXIncludeAware();
    }

    private static String describe(SAXParseException exception) {
        return exception.getSystemId() + ":" + exception.getLineNumber() + ":" + exception.getColumnNumber()
                + ": " + exception.getMessage();
    }

    /**
     * Logs warnings and errors, and logs then throws fatal errors.
     */
    private static class LoggingErrorHandler implements ErrorHandler
    {
        public void warning(SAXParseException exception) {
            LOG.warn(describe(exception));
        }

        public void error(SAXParseException exception) {
            LOG.error(describe(exception));
        }

        public void fatalError(SAXParseException exception) throws SAXException {
            LOG.error(describe(exception));
            throw exception;
        }
    }
}
