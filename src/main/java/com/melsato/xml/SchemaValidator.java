package com.melsato.xml;

import com.melsato.BaseException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Validates XML documents against a W3C XML schema.
 */
public class SchemaValidator
{
    private final Schema schema;

    private SchemaValidator(Schema schema) {
        this.schema = schema;
    }

    /**
     * Reads a W3C XML schema.
     *
     * @param stream the schema document
     * @throws SAXException if the stream is null or does not hold a valid schema
     */
    public static Schema getSchema(InputStream stream) throws SAXException {
        if (stream == null) {
            throw new SAXException("No schema document");
        }
        return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(stream));
    }

    /**
     * @param schema the schema documents are validated against
     * @throws IOException if the schema is null, e.g. because it could not be read
     */
    public static SchemaValidator getInstance(Schema schema) throws IOException {
        if (schema == null) {
            throw new IOException("No schema to validate against");
        }
        return new SchemaValidator(schema);
    }

    /**
     * Validates a document. May be called from several threads at once.
     *
     * @throws BaseException if the document does not conform to the schema or cannot be read
     */
    public void validate(Source source) throws BaseException {
        try {
            schema.newValidator().validate(source);
        }
        catch (SAXException e) {
            throw new BaseException("Invalid document: " + e.getMessage(), e);
        }
        catch (IOException e) {
            throw new BaseException("Cannot read document: " + e.getMessage(), e);
        }
    }
}
