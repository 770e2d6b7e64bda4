package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The usage rule of the signing service: the signing algorithms, as dotted OIDs.
 */
public class SigningServiceUsageRule
    extends PolicyElement
{
    public SigningServiceUsageRule(Element element)
    {
        super(element);
    }

    public int numSigningAlgorithmOIDs()
    {
        return count("SigningAlgorithmOID");
    }

    /**
     * The text is trimmed. index must be below numSigningAlgorithmOIDs(), else XMLPolicyException
     * is thrown.
     */
    public String getSigningAlgorithmOID(int index)
    throws XMLPolicyException
    {
        return text("SigningAlgorithmOID", index);
    }
}
