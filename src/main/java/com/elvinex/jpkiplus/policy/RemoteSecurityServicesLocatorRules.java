/*
 * Wraps the policy element that lists RemoteSecurityServicesLocatorRule children, so callers count
 * the rules and then fetch each one by index as a new wrapper.
 */
package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The rules that locate the remote security services.
 */
public class RemoteSecurityServicesLocatorRules
    extends PolicyElement
{
    public RemoteSecurityServicesLocatorRules(Element element)
    {
        super(element);
    }

    public int numRemoteSecurityServicesLocatorRules()
    {
        return count("RemoteSecurityServicesLocatorRule");
    }

    /**
     * Pairs with numRemoteSecurityServicesLocatorRules(), which gives the count.
     */
    public RemoteSecurityServicesLocatorRule getRemoteSecurityServicesLocatorRule(int index)
    throws XMLPolicyException
    {
        return new RemoteSecurityServicesLocatorRule(child("RemoteSecurityServicesLocatorRule", index));
    }
}
