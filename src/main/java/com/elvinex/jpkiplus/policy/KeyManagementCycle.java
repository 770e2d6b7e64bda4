package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * A key management cycle: the private keys to set up in it.
 */
public class KeyManagementCycle
    extends PolicyElement
{
    public KeyManagementCycle(Element element)
    {
        super(element);
    }

    public int numPrivateKeySetups()
    {
        return count("PrivateKeySetup");
    }

    /**
     * The index runs from 0 to numPrivateKeySetups() - 1.
     */
    public PrivateKeySetup getPrivateKeySetup(int index)
    throws XMLPolicyException
    {
        return new PrivateKeySetup(child("PrivateKeySetup", index));
    }
}
