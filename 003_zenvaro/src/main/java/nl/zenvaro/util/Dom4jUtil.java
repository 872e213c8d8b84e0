package nl.zenvaro.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.DOMReader;
import org.dom4j.io.HTMLWriter;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Utility methods for dom4j usage
 *
 */
public class Dom4jUtil {

    /** Creates a reader that does not resolve external entities */
    private static SAXReader createSAXReader() {
        // A new reader is built for each call, so concurrent reads share no parser state.
        SAXReader lReader = new SAXReader();
        try {
            // These standard SAX features keep the parser from loading external general and
            // parameter entities.
            lReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            lReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // parser does not support these features, continue with its defaults
        }
        return lReader;
    }

    /** Convenience method to parses a file and returns a dom4j document */
    public static Document read(File file) throws DocumentException {
        return createSAXReader().read(file);
    }

    /** Convenience method to parses a stream and returns a dom4j document */
    public static Document read(InputStream inputStream) throws DocumentException {
        return createSAXReader().read(inputStream);
    }

    /** Convenience method to parses a string and returns a dom4j document */
    public static Document parse(String xml) {
        try {
            SAXReader lReader = createSAXReader();
            // getBytes uses the platform default charset, so non-ASCII text parses correctly only
            // when the parser decodes the bytes with that same charset.
            ByteArrayInputStream lByteArrayInputStream = new ByteArrayInputStream(xml.getBytes());
            Document lDocument = lReader.read(lByteArrayInputStream);
            lByteArrayInputStream.close();
            return lDocument;
        } catch (DocumentException e) {
            // Checked parse and stream exceptions are wrapped unchecked, so callers of parse need
            // no throws clause.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

    }

    /** Serialize a dom4j document to an output stream */
    public static void write(Document document, OutputStream outputStream, String encoding) throws UnsupportedEncodingException, IOException {
        OutputFormat lOutputFormat = OutputFormat.createPrettyPrint();
        // The same encoding is named in the XML declaration and passed to the OutputStreamWriter,
        // so the declared and written encodings agree.
        lOutputFormat.setEncoding(encoding);
        lOutputFormat.setNewLineAfterDeclaration(false);
        lOutputFormat.setNewlines(true);

        XMLWriter lXMLWriter = new XMLWriter(new OutputStreamWriter(outputStream, encoding), lOutputFormat);

        lXMLWriter.write(document);

        // The writer is flushed but not closed, so the caller's stream stays open and owned by the
        // caller; flushing pushes the buffered characters into it.
        lXMLWriter.flush();
    }

    /** Serialize a dom4j element to an output stream */
    public static void write(Element element, OutputStream outputStream, String encoding) throws UnsupportedEncodingException, IOException {
        OutputFormat lOutputFormat = OutputFormat.createPrettyPrint();
        lOutputFormat.setEncoding(encoding);
        lOutputFormat.setNewLineAfterDeclaration(false);
        lOutputFormat.setNewlines(true);

        XMLWriter lXMLWriter = new XMLWriter(new OutputStreamWriter(outputStream, encoding), lOutputFormat);

        // Same formatting as the Document variant, but only this element's subtree is written.
        lXMLWriter.write(element);

        lXMLWriter.flush();
    }

    /** Serialize a dom4j document to an output stream as HTML */
    public static void writeAsHTML(Document document, OutputStream outputStream, String encoding) throws UnsupportedEncodingException, IOException {
        OutputFormat lOutputFormat = OutputFormat.createPrettyPrint();
        lOutputFormat.setEncoding(encoding);
        lOutputFormat.setNewLineAfterDeclaration(false);
        lOutputFormat.setNewlines(true);

        // HTMLWriter takes the same format and stream, so only the serialization rules differ from
        // write.
        XMLWriter lXMLWriter = new HTMLWriter(new OutputStreamWriter(outputStream, encoding), lOutputFormat);

        lXMLWriter.write(document);

        lXMLWriter.flush();
    }

    /** Convert the dom4j document to String */
    public static String toString(org.dom4j.Document document) {
        try {
            ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
            // Writing with UTF-8 and decoding with UTF-8 below keep the bytes and the resulting
            // String consistent.
            write(document, lByteArrayOutputStream, "UTF-8");
            lByteArrayOutputStream.close();

            String lString = new String(lByteArrayOutputStream.toByteArray(), "UTF-8");
            return lString;
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch in practice only wraps I/O
            // failures.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Convert the dom4j element to String */
    public static String toString(org.dom4j.Element element) {
        try {
            ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
            // Same path as the Document variant, applied to a single element.
            write(element, lByteArrayOutputStream, "UTF-8");
            lByteArrayOutputStream.close();

            String lString = new String(lByteArrayOutputStream.toByteArray(), "UTF-8");
            return lString;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static org.dom4j.Document toDom4j(org.w3c.dom.Document w3cDocument)
	{
		// Builds a dom4j Document from the given W3C DOM Document.
		return new DOMReader().read(w3cDocument);
	}

}
