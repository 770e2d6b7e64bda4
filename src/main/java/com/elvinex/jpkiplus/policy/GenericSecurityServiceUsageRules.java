/*
 * Wraps the GenericSecurityServiceUsageRules element of a policy and hands out its rule children
 * by position.
 */
package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The usage rules of the security services.
 */
public class GenericSecurityServiceUsageRules
    extends PolicyElement
{
    public GenericSecurityServiceUsageRules(Element element)
    {
        super(element);
    }

    public GenericSecurityServiceUsageRule getGenericSecurityServiceUsageRule(int index)
    throws XMLPolicyException
    {
        // Only GenericSecurityServiceUsageRule children are counted, and index 0 is the first of
        // them; an index past the last raises XMLPolicyException.
        return new GenericSecurityServiceUsageRule(child("GenericSecurityServiceUsageRule", index));
    }
}
