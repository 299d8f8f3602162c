/*
 * Checks that JAXP lookup returns the project's logging factory subclasses when their class names
 * are set in the standard system properties, and that these factories still round-trip a DOM
 * document. XMLUtilities creates the document, a Transformer writes it to text, and a
 * DocumentBuilder parses it back with the escaped characters restored. Malformed input must still
 * raise SAXException. The properties apply to the whole JVM, so they are cleared afterwards. A
 * second test checks HTML escaping of markup characters.
 */
package com.melsato.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlFactoriesTest
{
    @Test
    public void factoriesNamedBySystemPropertiesRoundTripADocument() throws Exception {
        // Set as service/Context does, for the whole JVM.
        System.setProperty("javax.xml.transform.TransformerFactory",
                "com.melsato.xml.TransformerFactoryImplWithGoodLogging");
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
                "com.melsato.xml.DocumentBuilderFactoryImplWithGoodLogging");
        try {
            // newInstance reads the system property before its other lookups, so it creates the
            // class named above.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            assertTrue(transformerFactory instanceof TransformerFactoryImplWithGoodLogging);
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            assertTrue(builderFactory instanceof DocumentBuilderFactoryImplWithGoodLogging);

            Document document = XMLUtilities.createDomDocument();
            Element root = document.createElement("project");
            // The < and & in this text must be escaped when written and restored when read back.
            root.appendChild(document.createTextNode("a < b & c"));
            document.appendChild(root);
            StringWriter xml = new StringWriter();
            // A transformer made without a stylesheet copies the tree unchanged into the text
            // output.
            Transformer transformer = transformerFactory.newTransformer();
            transformer.transform(new DOMSource(document), new StreamResult(xml));

            // Namespace awareness is needed for getLocalName, which gives null on nodes parsed
            // without it.
            builderFactory.setNamespaceAware(true);
            Document read = builderFactory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
            assertEquals("project", read.getDocumentElement().getLocalName());
            assertEquals("a < b & c", read.getDocumentElement().getTextContent());

            try {
                // <open> has no end tag, so parsing must throw SAXException.
                builderFactory.newDocumentBuilder().parse(new ByteArrayInputStream("<open>".getBytes()));
                assertTrue("malformed XML must fail", false);
            }
            catch (SAXException expected) {
                // logged, then thrown
            }
        }
        finally {
            // Clearing in finally gives later tests in the same JVM the default factories again.
            System.clearProperty("javax.xml.transform.TransformerFactory");
            System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
        }
    }

    @Test
    public void toHtmlEscapesMarkup() {
        // <, >, & and the double quote each become their named entity, and the & inside an entity
        // written by the method is not escaped again.
        assertEquals("&lt;b&gt; &amp; &quot;x&quot;", XMLUtilities.toHTML("<b> & \"x\""));
    }
}
