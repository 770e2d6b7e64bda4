/*
 * Wraps a policy element and exposes its DirectoryLocator and OCSPLocator children as
 * SecurityServicesLocator wrappers, each kind counted and fetched by its own index.
 */
package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * A rule that locates remote security services: directories and OCSP responders.
 */
public class RemoteSecurityServicesLocatorRule
    extends PolicyElement
{
    public RemoteSecurityServicesLocatorRule(Element element)
    {
        super(element);
    }

    public int numDirectoryLocators()
    {
        return count("DirectoryLocator");
    }

    /**
     * Pairs with numDirectoryLocators(), since the index picks among DirectoryLocator children
     * only, counted apart from the OCSPLocator ones.
     */
    public SecurityServicesLocator getDirectoryLocator(int index)
    throws XMLPolicyException
    {
        return new SecurityServicesLocator(child("DirectoryLocator", index));
    }

    public int numOCSPLocators()
    {
        return count("OCSPLocator");
    }

    public SecurityServicesLocator getOCSPLocator(int index)
    throws XMLPolicyException
    {
        return new SecurityServicesLocator(child("OCSPLocator", index));
    }
}
