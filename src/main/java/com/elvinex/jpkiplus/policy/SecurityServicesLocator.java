package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The location of a remote security service.
 */
public class SecurityServicesLocator
    extends PolicyElement
{
    public SecurityServicesLocator(Element element)
    {
        super(element);
    }

    public String getURL()
    throws XMLPolicyException
    {
        // The trimmed text of the first URL child; a missing URL throws.
        return text("URL", 0);
    }
}
