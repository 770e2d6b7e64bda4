package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * A device instance: the GUID of its device class (one of PKIDeviceGUIDs) and, where the
 * device takes one, its name (for a PKCS#12 device the file path).
 */
public class PKIDeviceLocator
    extends PolicyElement
{
    public PKIDeviceLocator(Element element)
    {
        super(element);
    }

    public String getClassID()
    throws XMLPolicyException
    {
        return text("ClassID", 0);
    }

    /**
     * Call this before getName. Name is present only for a device class that takes one.
     */
    public boolean hasName()
    {
        return count("Name") > 0;
    }

    public String getName()
    throws XMLPolicyException
    {
        return text("Name", 0);
    }
}
