/*
 * Drives XmlWriter's chained calls and compares the result with the exact expected text: the XML
 * declaration, one tab of indentation per nesting level, escaping in attributes and text, and the
 * xmlns declaration with its schemaLocation aligned under the element name. The output is trimmed
 * and CRLF is turned into LF, so the comparison does not depend on the platform line separator.
 */
package nl.zenvaro.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;

public class XmlWriterTest {

    @Test
    public void writesNestedEscapedXml() throws Exception {
        StringWriter lOut = new StringWriter();
        new XmlWriter(lOut).writeXmlVersion("1.0", "UTF-8")
            .writeEntity("root")
                .writeXmlns("xsi", "http://www.w3.org/2001/XMLSchema-instance", "urn:x x.xsd")
                .writeEntity("node1").writeAttribute("attr1", "a\"b").writeEntityWithText("txtnode", "some <&> text").endEntity()
                .writeEntity("node3").writeText("text3a,").writeText("text3b").endEntity()
            .endEntity().flush();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
            + "      xsi:schemaLocation=\"urn:x x.xsd\">\n"
            + "\t<node1 attr1=\"a&quot;b\">\n"
            + "\t\t<txtnode>some &lt;&amp;&gt; text</txtnode>\n"
            + "\t</node1>\n"
            + "\t<node3>text3a,text3b</node3>\n"
            + "</root>", lOut.toString().trim().replace("\r\n", "\n"));
    }

    @Test
    public void writesTheDefaultNamespaceSchemaLocation() throws Exception {
        StringWriter lOut = new StringWriter();
        // With a null prefix the location is written as a bare schemaLocation attribute, with no
        // prefix before it.
        new XmlWriter(lOut).writeEntity("root").writeXmlns(null, "urn:x", "urn:x x.xsd").endEntity().flush();
        assertTrue(lOut.toString(), lOut.toString().contains(" schemaLocation=\"urn:x x.xsd\""));
    }
}
