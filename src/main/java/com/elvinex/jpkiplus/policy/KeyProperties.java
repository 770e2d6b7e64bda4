package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The properties of a key: an RSA or a DSA key value and the key usages
 * (DigitalSignature, NonRepudiation, KeyEncipherment, DataEncipherment, KeyAgreement,
 * CertificateSigning, CRLSigning).
 */
public class KeyProperties
    extends PolicyElement
{
    public KeyProperties(Element element)
    {
        super(element);
    }

    /**
     * An element may hold an RSA key value, a DSA key value, both or neither. Each getter reads
     * only the first of its name, so check with hasRSAKeyValue or hasDSAKeyValue first.
     */
    public boolean hasRSAKeyValue()
    {
        return count("RSAKeyValue") > 0;
    }

    public RSAKeyValue getRSAKeyValue()
    throws XMLPolicyException
    {
        return new RSAKeyValue(child("RSAKeyValue", 0));
    }

    public boolean hasDSAKeyValue()
    {
        return count("DSAKeyValue") > 0;
    }

    public DSAKeyValue getDSAKeyValue()
    throws XMLPolicyException
    {
        return new DSAKeyValue(child("DSAKeyValue", 0));
    }

    public int numKeyUsages()
    {
        return count("KeyUsage");
    }

    /**
     * Returns a key usage by its name, such as DigitalSignature.
     */
    public String getKeyUsage(int index)
    throws XMLPolicyException
    {
        // The index runs from 0 to numKeyUsages() - 1. The name comes back as text and is not
        // turned into a key usage bit.
        return text("KeyUsage", index);
    }
}
