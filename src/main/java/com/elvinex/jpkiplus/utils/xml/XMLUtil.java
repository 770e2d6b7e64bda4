package com.elvinex.jpkiplus.utils.xml;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A <code>XMLUtil</code> provides utility methods for manipulating
 * DOM trees.  It provides methods for cloning nodes
 * and performing DOM tree searches.
 */
public class XMLUtil
{

  /**
   * Appends a child node to the given parent, or inserts it before
   * <code>pos</code> if that is given.
   * @param newChild the child node to be appended
   * @param parent the parent node to which <code>child</code> is to be appended
   * @param pos the node before which <code>child</code> is inserted;
   * <code>null</code> to append it at the end
   */
  public static void appendChild(Node newChild, Node parent, Node pos)
  {
    if (pos == null)
        parent.appendChild(newChild);
    else
        parent.insertBefore(newChild, pos);
  }

  /**
   * Performs a deep clone of the given node and its subtree.
   * @param node the node to clone
   * @param doc the document to which the clone is to be attached
   * @return a clone of the given node
   * @throws IllegalArgumentException if the node type cannot be cloned
   */
  public static Node cloneNode(Node node, Document doc)
  { Node result;
    switch (node.getNodeType())
    { case Node.ATTRIBUTE_NODE:
        Attr attr = doc.createAttributeNS(node.getNamespaceURI(),
                                          node.getNodeName());
        String value = node.getNodeValue();
        attr.setValue(value);
        result = attr;
        break;
      case Node.TEXT_NODE:
        result = doc.createTextNode(node.getNodeValue());
        break;
      case Node.CDATA_SECTION_NODE:
        result = doc.createCDATASection(node.getNodeValue());
        break;
      case Node.COMMENT_NODE:
        result = doc.createComment(node.getNodeValue());
        break;
      // Elements are cloned recursively with attributes first, then children in order; any child
      // of an unsupported type aborts the whole clone.
      case Node.ELEMENT_NODE:
        Element element = doc.createElementNS(node.getNamespaceURI(),
                                            node.getNodeName());
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
          element.setAttributeNodeNS((Attr)cloneNode(attributes.item(i), doc));
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
          element.appendChild(cloneNode(children.item(i), doc));
        result = element;
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        result = doc.createProcessingInstruction(node.getNodeName(),
                                                 node.getNodeValue());
        break;
      default:
        throw new IllegalArgumentException("Unsupported node for cloning: " +
                                           node);
    }
    return result;
  }

  /**
   * Returns the document that owns the give node.
   * @param node the node whose owner is desired
   * @return the document that is the owner of the given node
   */
  public static Document getOwnerDocument(Node node)
  { if (node.getNodeType() == Node.DOCUMENT_NODE)
        return (Document)node;
    else if (node.getNodeType() == Node.ATTRIBUTE_NODE &&
             node.getOwnerDocument() == null)
        return ((Attr)node).getOwnerElement().getOwnerDocument();
    else
        return node.getOwnerDocument();
  }

  /**
   * Returns the parent of a given node.
   * @param node the node whose parent is sought
   * @return the parent of <code>node</code>, or <code>null</code> if
   * it has none
   */
  public static Node getParentNode(Node node)
  { return node.getNodeType() == Node.ATTRIBUTE_NODE?
        ((Attr)node).getOwnerElement():
        node.getParentNode();
  }

  /**
   * Determines whether the given <code>descendant</code> node is a
   * descendant of <code>ancestor</code> in its own tree.
   * @param descendant the node that might be a descendant
   * @param ancestor the node that might be the ancestor
   * @return <code>true</code> if <code>descendant</code> is a
   * descendant of <code>ancestor</code>; <code>false</code> otherwise
   */
  public static boolean isAncestor(Node descendant, Node ancestor)
  { for (Node node = getParentNode(descendant);
         node != null;
         node = node.getParentNode())
        if (node == ancestor) return true;
    return false;
  }

  /**
   * Determines whether the given <code>descendant</code> node is a
   * descendant of <code>ancestor</code> in its own tree, or whether the two
   * nodes are the same.
   * @param descendant the node to test as descendant
   * @param ancestor the node to test as ancestor
   * @return <code>true</code> if <code>descendant</code> is a
   * descendant of <code>ancestor</code>, or it is the same node;
   * <code>false</code> otherwise
   */
  public static boolean isAncestorOrSelf(Node descendant, Node ancestor)
  { return descendant == ancestor || isAncestor(descendant, ancestor);
  }

  /**
   * Returns the fully-qualified name of a node, which is a combination
   * of its namespace URI and its local name.
   * @param node the node whose FQN is sought
   * @return the fully-qualified name of <code>node</code>
   */
  public static String nodeFQN(Node node)
  { String nodeLocalNameFQN = node.getLocalName();
    // Nodes created without namespace support have no local name, so the plain node name is used.
    // With a namespace the form is uri:local, for example urn:x:item.
    if (nodeLocalNameFQN == null)
      return node.getNodeName();
    String nodeNameSpaceURIFQN = node.getNamespaceURI();
    if (nodeNameSpaceURIFQN == null)
      return nodeLocalNameFQN;
    else
      return nodeNameSpaceURIFQN + ":" + nodeLocalNameFQN;
  }

  /**
   * Returns the local name of a node, if one exists.
   * @param node the node whose local name is sought
   * @return the local name of <code>node</code>, or the full name if
   * the local name is not available
   */
  public static String nodeName(Node node)
  { String nodeLocalName = node.getLocalName();
    if (nodeLocalName == null)
      return node.getNodeName();
    else
      return nodeLocalName;
  }

  private static final Map encodingNames = new HashMap();

  static
  { encodingNames.put("UTF8", "UTF-8");
    encodingNames.put("UTF-8", "UTF-8");
    encodingNames.put("UTF-16", "UTF-16");
  }

  /**
   * Registers a new alias for a character encoding.
   * @param alias the name of a character encoding suitable for passing to
   * <code>new String(chars, encoding)</code> or similar API point
   * @param name the corresponding name as it appears in an
   * XML <code>xml:encoding</code> declaration
   */
  public static void registerCharacterEncodingName(String alias, String name)
  { encodingNames.put(alias, name);
  }

  /**
   * Gives the preferred alias for a character encoding as it appears in
   * XML <code>xml:encoding</code> declarations.
   * @param name the name a character encoding suitable for passing to
   * <code>new String(chars, encoding)</code> or similar API point
   * @return the preferred alias as it appears in an XML <code>xml:encoding</code>
   * declaration
   * @throws UnsupportedEncodingException if the given encoding is not
   * supported and an alias could not be found
   */
  public static String translateCharacterEncodingName(String name)
    throws UnsupportedEncodingException
  { if (name == null) return name;
    else if (name.startsWith("ISO8859_"))
        return "ISO-8859-" + name.substring(8);
    else if (name.startsWith("8859_"))
        return "ISO-8859-" + name.substring(5);
    else if (name.startsWith("ASCII"))
        return "US-ASCII";
    else if (name.startsWith("Unicode"))
        return "UTF-16";
    else if (name.startsWith("Cp125"))
       return "WINDOWS-" + name.substring(2);
    else if (encodingNames.containsKey(name))
        return (String)encodingNames.get(name);
    else throw new UnsupportedEncodingException("Unsupported encoding: " +
                                                   name +
                                                   "; see " +
                                                   XMLUtil.class.getName() +
                                                   ".registerCharacterEncodingName()");
  }

  private XMLUtil()
  {
  }

}
