package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The devices a Vault works over: the primary key store, an optional secondary key store and
 * an optional crypto device.
 */
public class PKIDeviceRules
    extends PolicyElement
{
    public PKIDeviceRules(Element element)
    {
        super(element);
    }

    /**
     * Only the first PrimaryKeyDevice child is read, and any further ones are ignored.
     */
    public boolean hasPrimaryKeyDevice()
    {
        return count("PrimaryKeyDevice") > 0;
    }

    /**
     * Throws XMLPolicyException when the element is absent, so callers test hasPrimaryKeyDevice()
     * first.
     */
    public PKIDeviceLocator getPrimaryKeyDevice()
    throws XMLPolicyException
    {
        return new PKIDeviceLocator(child("PrimaryKeyDevice", 0));
    }

    public boolean hasSecondaryKeyDevice()
    {
        return count("SecondaryKeyDevice") > 0;
    }

    /**
     * Same rules as the primary device: only the first child is used, and an absent one throws.
     */
    public PKIDeviceLocator getSecondaryKeyDevice()
    throws XMLPolicyException
    {
        return new PKIDeviceLocator(child("SecondaryKeyDevice", 0));
    }

    public boolean hasCryptoDevice()
    {
        return count("CryptoDevice") > 0;
    }

    /**
     * Same rules: only the first CryptoDevice child is used, and an absent one throws.
     */
    public PKIDeviceLocator getCryptoDevice()
    throws XMLPolicyException
    {
        return new PKIDeviceLocator(child("CryptoDevice", 0));
    }
}
