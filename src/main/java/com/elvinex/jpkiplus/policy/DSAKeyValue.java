package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The DSA key of a key setup: the length of P and optionally the community, the
 * Base64 of the encoded DSA parameters.
 */
public class DSAKeyValue
    extends PolicyElement
{
    public DSAKeyValue(Element element)
    {
        super(element);
    }

    public int getPLength()
    throws XMLPolicyException
    {
        return number("PLength");
    }

    public boolean hasCommunity()
    {
        return count("Community") > 0;
    }

    public String getCommunity()
    throws XMLPolicyException
    {
        // Call hasCommunity first, since the element is optional. Only the first Community is
        // read.
        return text("Community", 0);
    }
}
