package com.melsato.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * XML and HTML helpers.
 */
public final class XMLUtilities
{
    private XMLUtilities() {
    }

    /**
     * Creates an empty DOM document with the JVM's configured document builder factory.
     *
     * @throws IllegalStateException if no document builder can be configured, which means the
     *         XML platform is unusable
     */
    public static Document createDomDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e) {
            throw new IllegalStateException("Cannot create a DOM document builder", e);
        }
    }

    /**
     * Escapes plain text so that it shows literally inside HTML: {@code &}, {@code <},
     * {@code >} and {@code "} become character entities.
     */
    public static String toHTML(String text) {
        StringBuilder html = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    html.append("&amp;");
                    break;
                case '<':
                    html.append("&lt;");
                    break;
                case '>':
                    html.append("&gt;");
                    break;
                case '"':
                    html.append("&quot;");
                    break;
                default:
                    html.append(c);
            }
        }
        return html.toString();
    }
}
