/*
 * Wraps one policy key-setup element and hands out its first KeyProperties child, wrapped anew on
 * each call.
 */
package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The setup of one private key.
 */
public class PrivateKeySetup
    extends PolicyElement
{
    public PrivateKeySetup(Element element)
    {
        super(element);
    }

    public KeyProperties getKeyProperties()
    throws XMLPolicyException
    {
        return new KeyProperties(child("KeyProperties", 0));
    }
}
