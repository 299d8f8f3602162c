package com.melsato.xml;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link TransformerFactory} named by the {@code javax.xml.transform.TransformerFactory} system
 * property. It delegates to the platform's built-in implementation and reports the warnings and
 * errors of the factory and of the transformers it creates through commons-logging, not on the
 * standard error stream. Errors and fatal errors are logged and then thrown, as the platform's
 * own listener does.
 */
public class TransformerFactoryImplWithGoodLogging extends TransformerFactory
{
    private static final Log LOG = LogFactory.getLog(TransformerFactoryImplWithGoodLogging.class);

    /**
     * Not {@code newInstance()}: that would read the system property again and find this class.
     */
    private final TransformerFactory delegate = TransformerFactory.newDefaultInstance();

    public TransformerFactoryImplWithGoodLogging() {
        delegate.setErrorListener(new LoggingErrorListener());
    }

    public Transformer newTransformer(Source source) throws TransformerConfigurationException {
        Transformer transformer = delegate.newTransformer(source);
        transformer.setErrorListener(delegate.getErrorListener());
        return transformer;
    }

    public Transformer newTransformer() throws TransformerConfigurationException {
        Transformer transformer = delegate.newTransformer();
        transformer.setErrorListener(delegate.getErrorListener());
        return transformer;
    }

    public Templates newTemplates(Source source) throws TransformerConfigurationException {
        return delegate.newTemplates(source);
    }

    public Source getAssociatedStylesheet(Source source, String media, String title, String charset)
            throws TransformerConfigurationException {
        return delegate.getAssociatedStylesheet(source, media, title, charset);
    }

    public void setURIResolver(URIResolver resolver) {
        delegate.setURIResolver(resolver);
    }

    public URIResolver getURIResolver() {
        return delegate.getURIResolver();
    }

    public void setFeature(String name, boolean value) throws TransformerConfigurationException {
        delegate.setFeature(name, value);
    }

    public boolean getFeature(String name) {
        return delegate.getFeature(name);
    }

    public void setAttribute(String name, Object value) {
        delegate.setAttribute(name, value);
    }

    public Object getAttribute(String name) {
        return delegate.getAttribute(name);
    }

    public void setErrorListener(ErrorListener listener) {
        delegate.setErrorListener(listener);
    }

    public ErrorListener getErrorListener() {
        return delegate.getErrorListener();
    }

    /**
     * Logs warnings, and logs then throws errors.
     */
    private static class LoggingErrorListener implements ErrorListener
    {
        public void warning(TransformerException exception) {
            LOG.warn(exception.getMessageAndLocation());
        }

        public void error(TransformerException exception) throws TransformerException {
            LOG.error(exception.getMessageAndLocation());
            throw exception;
        }

        public void fatalError(TransformerException exception) throws TransformerException {
            LOG.error(exception.getMessageAndLocation());
            throw exception;
        }
    }
}
