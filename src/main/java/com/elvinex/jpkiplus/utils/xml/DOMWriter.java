package com.elvinex.jpkiplus.utils.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A <code>DOMWriter</code> provides a simple means of writing a DOM
 * tree to a stream, <b>without</b> maintaining significant properties
 * of the original XML text, such as amount of white-space between
 * tags or the use of namespace prefixes.
 */
public class DOMWriter
{

  private DOMWriter() { }

  private static boolean isFollowingSibling(Node node1, Node node2)
  {
    while (node1 != null && node1 != node2) node1 = node1.getNextSibling();
    return node1 != null;
  }

  /**
   * Escape tables are indexed by char code; only codes below 64 can be escaped, which covers every
   * mapped character.
   */
  private static final int tableSize = 64;

  private static final String[] textEscapes = new String[tableSize];
  private static final String[] attributeEscapes = new String[tableSize];

  static
  { textEscapes['&'] = "&amp;";
    textEscapes['<'] = "&lt;";
    textEscapes['>'] = "&gt;";
    // Carriage returns become character references so a parser's line-end normalisation does not
    // turn them into newlines.
    textEscapes['\r'] = "&#xD;";
    attributeEscapes['&'] = "&amp;";
    attributeEscapes['<'] = "&lt;";
    attributeEscapes['"'] = "&quot;";
    // Tab, newline and carriage return in attributes are escaped so attribute value normalisation
    // does not turn them into spaces.
    attributeEscapes['\t'] = "&#x9;";
    attributeEscapes['\n'] = "&#xA;";
    attributeEscapes['\r'] = "&#xD;";
  }

  /**
   * Returns the same string when nothing needs escaping. For "a<b" the result is "a&lt;b": the run
   * before the match is copied, then its escape.
   */
  private static String escape(String s, String[] escapes)
  { char[] chars = s.toCharArray();
    int start = 0;
    int end = chars.length;
    StringBuffer buffer = new StringBuffer();
    int i;
    for (i = 0; i < end; i++)
    { int c = chars[i];
      if (c < tableSize && escapes[c] != null)
      { buffer.append(chars, start, i - start);
        buffer.append(escapes[c]);
        start = i + 1;
      }
    }
    // Escaping the first character also leaves start at 1, so start 0 here means no match at all.
    if (start == 0) return s;
    buffer.append(chars, start, end - start);
    return buffer.toString();
  }

  private static void writeNode(Node node, Writer writer)
    throws IOException
  { NodeList children;
    switch (node.getNodeType())
    { case Node.ATTRIBUTE_NODE:
        writer.write(" " + node.getNodeName() + "=\"" +
                     escape(node.getNodeValue(), attributeEscapes) + '"');
        break;
      case Node.COMMENT_NODE:
        // A comment after the document element starts on a new line, and one before it ends with a
        // newline, so top-level markup sits on its own lines. This needs an owner document; a node
        // without one fails here.
        if (isFollowingSibling(node.getOwnerDocument().getDocumentElement(),
                               node))
            writer.write('\n');
        writer.write("<!--" + node.getNodeValue() + "-->");
        if (isFollowingSibling(node,
                               node.getOwnerDocument().getDocumentElement()))
            writer.write('\n');
	break;
      case Node.DOCUMENT_TYPE_NODE:
        // The doctype node is skipped; write() emits a DOCTYPE only from its systemID, publicID
        // and internalSubset arguments.
        break;
      case Node.DOCUMENT_FRAGMENT_NODE:
      case Node.DOCUMENT_NODE:
      // Entity references are expanded by writing their children rather than the reference itself.
      case Node.ENTITY_REFERENCE_NODE:
        children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
            writeNode(children.item(i), writer);
        break;
      case Node.ELEMENT_NODE:
        NamedNodeMap attributes = node.getAttributes();
        children = node.getChildNodes();
        writer.write("<" + node.getNodeName());
        for (int i = 0; i < attributes.getLength(); i++)
            writeNode(attributes.item(i), writer);
        // An element with no children is always written in the empty form, so an element whose
        // only child is an empty text node still gets a closing tag.
        if (children.getLength() == 0)
          writer.write(" />");
        else
        { writer.write('>');
          for (int i = 0; i < children.getLength(); i++)
              writeNode(children.item(i), writer);
          writer.write("</" + node.getNodeName() + '>');
        }
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        if (isFollowingSibling(node.getOwnerDocument().getDocumentElement(),
                               node))
            writer.write('\n');
        writer.write("<?" + node.getNodeName());
        if (node.getNodeValue().length() > 0)
           writer.write(" " + node.getNodeValue());
        writer.write("?>");
        if (isFollowingSibling(node,
                               node.getOwnerDocument().getDocumentElement()))
            writer.write('\n');
        break;
      case Node.CDATA_SECTION_NODE:
      // CDATA content is written as escaped text, not as a CDATA section; the meaning is kept but
      // the markup is not.
      case Node.TEXT_NODE:
        writer.write(escape(node.getNodeValue(), textEscapes));
        break;
      default:
        String typeName = node.getClass().getName();
        int typeNameStart = typeName.lastIndexOf('.');
        throw new IOException("Unwritable node: " +
                              typeName.substring(typeNameStart + 1));
    }
  }

  /**
   * Writes the given <code>node</code> to an output stream in UTF-8,
   * with optional XML declaration and optional document type declaration.
   * @param node the node to be written
   * @param addDeclaration whether or not to emit an XML declaration
   * @param systemID an optional system identifier for the document type
   * declaration; <code>null</code> if no document type declaration is
   * desired
   * @param publicID an optional public identifier for the document type
   * declaration; <code>null</code> if no public identifier is desired
   * @param internalSubset additional subset declarations for the document
   * type declaration; <code>null</code> if none
   * @param stream the stream to which to write the DOM tree
   * @throws IOException if an I/O error occurs
   */
  public static void write(Node node,
                           boolean addDeclaration,
                           String systemID,
                           String publicID,
                           String internalSubset,
                           OutputStream stream)
    throws IOException
  { Writer writer = new OutputStreamWriter(stream, "UTF-8");
    write(node, addDeclaration, systemID, publicID, internalSubset, writer);
    writer.flush();
  }

  /**
   * Writes the given <code>node</code> to a writer,
   * with optional XML declaration and optional document type declaration.
   * @param node the node to be written
   * @param addDeclaration whether or not to emit an XML declaration
   * @param systemID an optional system identifier for the document type
   * declaration; <code>null</code> if no document type declaration is
   * desired
   * @param publicID an optional public identifier for the document type
   * declaration; <code>null</code> if no public identifier is desired
   * @param internalSubset additional subset declarations for the document
   * type declaration; <code>null</code> if none
   * @param writer the writer to which to write the DOM tree
   * @throws IOException if an I/O error occurs
   */
  public static void write(Node node,
                           boolean addDeclaration,
                           String systemID,
                           String publicID,
                           String internalSubset,
                           Writer writer)
    throws IOException
  { if (addDeclaration)
    { writer.write("<?xml version=\"1.0\"");
      String encoding = null;
      // The encoding attribute appears only for an OutputStreamWriter, whose Java encoding name is
      // mapped to the XML form, for example UTF8 to UTF-8.
      if (writer instanceof OutputStreamWriter)
        encoding = toIanaEncoding(((OutputStreamWriter)writer).getEncoding());
      if (encoding != null)
          writer.write(" encoding=\"" + encoding + "\"");
      writer.write("?>\n");
    }
    if (systemID != null || publicID != null || internalSubset != null)
    { writer.write("<!DOCTYPE ");
      if (node.getNodeType() == Node.DOCUMENT_NODE)
        writer.write(((Document)node).getDocumentElement().getNodeName());
      else
        writer.write(node.getNodeName());
      // A public identifier without a system identifier is ignored, as a DOCTYPE cannot carry
      // PUBLIC alone.
      if (systemID != null)
        if (publicID != null)
        { writer.write(" PUBLIC '");
          writer.write(publicID);
          writer.write("' '");
          writer.write(systemID);
          writer.write('\'');
        }
        else
        { writer.write(" SYSTEM '");
          writer.write(systemID);
          writer.write('\'');
        }
      if (internalSubset != null)
      { writer.write(" [");
        writer.write(internalSubset);
        writer.write(']');
      }
      writer.write(">\n");
    }
    writeNode(node, writer);
    writer.write('\n');
  }

  private static String toIanaEncoding(String javaEncoding)
  { if (javaEncoding == null) return javaEncoding;
    // Maps Java's historical names to IANA ones: ISO8859_1 becomes ISO-8859-1; unknown names pass
    // through unchanged.
    if (javaEncoding.startsWith("ISO8859_"))
      return "ISO-8859-" + javaEncoding.substring(8);
    if (javaEncoding.startsWith("8859_"))
      return "ISO-8859-" + javaEncoding.substring(5);
    if (javaEncoding.startsWith("ASCII"))
      return "US-ASCII";
    if (javaEncoding.equals("UTF8"))
      return "UTF-8";
    if (javaEncoding.startsWith("Unicode"))
      return "UTF-16";
    return javaEncoding;
  }

}
