package com.elvinex.jpkiplus.policy;

import com.elvinex.jpkiplus.utils.xml.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of an XML policy. The rule classes read their child elements by name through it.
 */
abstract class PolicyElement
{
    /** The DOM element this object reads. */
    protected Element element;

    protected PolicyElement(Element element)
    {
        this.element = element;
    }

    /**
     * Counts the child elements of the given name.
     *
     * @param name the local name of the children.
     * @return how many there are.
     */
    protected int count(String name)
    {
        // Only element nodes are counted; text, comment and whitespace nodes between them are
        // skipped.
        int n = 0;
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
            if (node.getNodeType() == Node.ELEMENT_NODE && XMLUtil.nodeName(node).equals(name))
                n++;
        return n;
    }

    /**
     * Returns the child element of the given name at the index.
     *
     * @param name the local name of the child.
     * @param index the index among the children of that name.
     * @return the child element.
     * @exception XMLPolicyException if there is no such child.
     */
    protected Element child(String name, int index)
    throws XMLPolicyException
    {
        // n counts the matching children seen before this one. The post-increment compares first,
        // so index 1 returns the second match. A negative index, or one at or past the count,
        // falls through to the exception.
        int n = 0;
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
            if (node.getNodeType() == Node.ELEMENT_NODE && XMLUtil.nodeName(node).equals(name)
                && n++ == index)
                return (Element)node;
        throw new XMLPolicyException(XMLUtil.nodeName(element) + " has no " + name + " #" + index);
    }

    /**
     * Returns the trimmed text of the child element of the given name at the index.
     *
     * @param name the local name of the child.
     * @param index the index among the children of that name.
     * @return the text.
     * @exception XMLPolicyException if there is no such child.
     */
    protected String text(String name, int index)
    throws XMLPolicyException
    {
        // getTextContent joins the text of all descendants. Whitespace is trimmed only at the two
        // ends.
        return child(name, index).getTextContent().trim();
    }

    /**
     * Returns the number held by the first child element of the given name.
     *
     * @param name the local name of the child.
     * @return the number.
     * @exception XMLPolicyException if there is no such child or it holds no number.
     */
    protected int number(String name)
    throws XMLPolicyException
    {
        // Reads the first child only. For example, " 2048 " gives 2048, while "" or "2k" throws
        // XMLPolicyException with the NumberFormatException as its cause.
        String value = text(name, 0);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new XMLPolicyException(name + " is not a number: " + value, e);
        }
    }
}
