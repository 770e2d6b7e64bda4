/*
 * Wraps one GenericSecurityServiceUsageRule element and reads its signing rule from the first
 * SigningServiceUsageRule child.
 */
package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * One usage rule of the security services.
 */
public class GenericSecurityServiceUsageRule
    extends PolicyElement
{
    public GenericSecurityServiceUsageRule(Element element)
    {
        super(element);
    }

    public SigningServiceUsageRule getSigningServiceUsageRule()
    throws XMLPolicyException
    {
        // Throws XMLPolicyException if that child is missing.
        return new SigningServiceUsageRule(child("SigningServiceUsageRule", 0));
    }
}
