package nl.zenvaro.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;

import nl.zenvaro.util.StringUtil;

/**
 * Just prints some simple XML.
 */
public class XmlWriter
  implements
    Closeable
{
  /**
   * Constructor
   */
  public XmlWriter(
      Writer writer)
  {
    // Save
    this.writer = writer;
  }

  /** Target of the writes */
  private Writer writer = null;

  /** Will pretty-print when true */
  public void setPretty(
      boolean value)
  {
    pretty = value;
  }

  /** {@link #setPretty(boolean)} */
  public boolean getPretty()
  {
    return pretty;
  }

  /** {@link #setPretty(boolean)} */
  private boolean pretty = true;

  /**
   * Flush the underlying writer.
   * Open entities are not closed !
   */
  public void flush()
    throws
      IOException
  {
    // Pass to inner writer
    writer.flush();
  }

  /**
   * Flush and close the underlying writer and set it to null.
   * Open entities are not closed !
   */
  @Override
  public void close()
    throws
      IOException
  {
    // Pass to inner writer
    writer.close();
    // Any later write after close fails with a NullPointerException because the writer is null.
    writer = null;
  }

  /** Write the XML version */
  public XmlWriter writeXmlVersion(
      String version,
      String encoding)
    throws 
      IOException
  {
    // The version and encoding are written as given without escaping, so they must already be
    // valid attribute text.
    writer.write("<?xml version=\"" + version + "\" encoding=\"" + encoding + "\"?>\n");
    return this;
  }

  /** Open a new entity */
  public XmlWriter writeEntity(
      String name)
    throws 
      IOException
  {
    // Close this entity?
    closeEntityIfNeeded();

    // Indent and write write entity
    indent();
    // The ">" is not written yet, so attributes and namespaces can still be added until the next
    // write closes the tag.
    writer.write("<" + name);

    // Track
    entityStack.push(name);
    entityOpen = true;
    // The first namespace written after this stays on the tag line; later ones go on their own
    // lines.
    indentEntityFirstIsSkipped = false;

    return this;
  }

  /** Close the current entity */
  public XmlWriter endEntity()
    throws 
      IOException
  {
    // Close this entity?
    closeEntityIfNeeded();

    // Get current
    String lEntityName = entityStack.pop();

    // Write closing tag
    indent();
    writer.write("</" + lEntityName + ">\n");
    // Writing text only suppresses the indent of the closing tag right after it; the flag is
    // cleared here so later tags indent again.
    writingText = false;

    return this;
  }

  /** Writes a node with some text in it */
  public XmlWriter writeEntityWithText(
      String name,
      String text)
    throws
      IOException
  {
    // Close this entity?
    closeEntityIfNeeded();

    // Write opening tag
    indent();
    writer.write("<" + name + ">");
    // A null text gives an empty element, <name></name>, and not a self-closing one.
    writer.write(text == null ? "" : StringUtil.escapeXML(text));
    writer.write("</" + name + ">\n");

    return this;
  }

  /** Writes an attribute. The entity must be open when calling this method */
  public XmlWriter writeAttribute(
      String id,
      String value)
    throws 
      IOException
  {
    if (!entityOpen)
    {
      throw new IllegalStateException("Cannot write an attribute if not entity is open");
    }

      // The value is escaped but the name is not.
      writer.write(" " + id + "=\"" + StringUtil.escapeXML(value) + "\"");

    return this;
  }

  /** Writes an XMLNS entity. The entity must be open when calling this method */
  public XmlWriter writeXmlns(
      String id,
      String value,
      String schemaLocation)
    throws
      IOException
  {
    if (!entityOpen)
    {
      throw new IllegalStateException("Cannot write an attribute if not entity is open");
    }

    indentEntity();
    // The namespace value and schema location are written without escaping, unlike attribute
    // values.
    writer.write(" xmlns" + (id == null ? "" : ":" + id) + "=\"" + value + "\"");

    // A schema location is written with the namespace's prefix, and without one for the default
    // namespace.
    if (schemaLocation != null)
    {
      indentEntity();
      writer.write(" " + (id == null ? "" : id + ":") + "schemaLocation=\"" + schemaLocation + "\"");
    }

    return this;
  }

  /** Write some Text. The Text is written directly after the opening tag, without indentation. */
  public XmlWriter writeText(
      String text)
    throws 
      IOException
  {
    // Close this entity?
    closeEntityIfNeeded(false);

    // Write text
    writer.write(StringUtil.escapeXML(text));
    writingText = true;
    return this;
  }

  /** {@link #writeEntity(String)} */
  private Stack<String> entityStack = new Stack<String> ();

  /** {@link #writeEntity(String)} */
  private boolean entityOpen = false;

  /** {@link #writeEntity(String)} */
  private boolean indentEntityFirstIsSkipped = false;

  /** True while text is being written; suppresses indentation */
  private boolean writingText = false;

  /** Close an open tag */
  private void closeEntityIfNeeded(boolean wrap)
    throws 
      IOException
  {
    // Opened?
    if (entityOpen)
    {
      // Yes, close it
      writer.write(">");

      // Wrap?
      if (wrap)
      {
        writer.write("\n");
      }

      // Clear
      entityOpen = false;
    }
  }

  /** Close an open tag */
  private void closeEntityIfNeeded()
    throws 
      IOException
  {
    closeEntityIfNeeded(true);
  }

  /** Indent if needed */
  private void indent(
      int indent)
    throws 
      IOException
  {
    // Writing text?
    if (writingText)
    {
      return;
    }

    // Write indent
    for (int i = 0; i < indent; i++)
    {
      writer.write("\t");
    }
  }

  /** Indent if needed */
  private void indent()
    throws 
      IOException
  {
    // Must pretty print?
    if (!getPretty())
    {
      return;
    }

    // The depth is the number of open entities, so children are indented one tab more than their
    // parent.
    indent(entityStack.size());
  }

  /** Indent the attributes of the entity */
  private void indentEntity()
    throws 
      IOException
  {
    // Must pretty print?
    if (!getPretty())
    {
      return;
    }

    // Get current entity name
    String lEntityName = entityStack.peek();

    // Skip first time
    if (indentEntityFirstIsSkipped)
    {
      writer.write("\n");
      // The continuation line is indented to the tag's depth, and the loop below adds the tag
      // name's length plus one for "<". For example, under "<root" that is 5 spaces, which lines
      // up with the first attribute.
      indent(entityStack.size() - 1);

      // And a bit more spaces under the tag itself
      for (int i = 0; i < lEntityName.length() + 1; i++)
      {
        writer.write(" ");
      }
    }

    // Remember that it was not skipped anymore
    indentEntityFirstIsSkipped = true;
  }

  /** Test */
  public static void main(
      String[] args)
    {
      try
      {
        OutputStreamWriter w = new OutputStreamWriter(System.out);
        XmlWriter lXmlWriter = new XmlWriter(w);
        lXmlWriter.writeXmlVersion("1.0", "UTF-8")
          .writeEntity("root")
            .writeXmlns(null, "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03", null)
            .writeXmlns("xsi", "http://www.w3.org/2001/XMLSchema-instance", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03 [LOCATION] pain.001.001.03.xsd")
            .writeEntity("node1")
              .writeAttribute("attr1", "value1")
              .writeAttribute("attr2", "value2")
              .writeAttribute("attr3", "value3")
              .writeEntityWithText("txtnode", "some <&> text")
            .endEntity()
            .writeEntity("node2")
              .writeText("text2" + (char)252 + " c3BC 3")
            .endEntity()
            .writeEntity("node3")
              .writeText("text3a,")
              .writeText("text3b,")
              .writeText("text3c")
            .endEntity()
          .endEntity();
        lXmlWriter.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

}
