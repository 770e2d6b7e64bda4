package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The RSA key of a key setup.
 */
public class RSAKeyValue
    extends PolicyElement
{
    public RSAKeyValue(Element element)
    {
        super(element);
    }

    /**
     * Parsed from the first AllowedKeyBitLength child; missing or non-numeric text throws.
     */
    public int getAllowedKeyBitLength()
    throws XMLPolicyException
    {
        return number("AllowedKeyBitLength");
    }
}
