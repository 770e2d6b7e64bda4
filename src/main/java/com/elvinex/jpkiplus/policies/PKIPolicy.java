package com.elvinex.jpkiplus.policies;

import com.elvinex.jpkiplus.policy.GenericSecurityServiceUsageRules;
import com.elvinex.jpkiplus.policy.KeyManagementRules;
import com.elvinex.jpkiplus.policy.PKIDeviceRules;
import com.elvinex.jpkiplus.policy.RemoteSecurityServicesLocatorRules;
import com.elvinex.jpkiplus.policy.XMLPolicyException;
import com.elvinex.jpkiplus.utils.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An XML PKI policy: the key management rules, the usage rules of the security services, the
 * locations of the remote security services and the devices of a Vault, each read from the
 * element of that name under the PKIPolicy root. A section the policy does not hold is returned as null.
 */
public class PKIPolicy
{
    private Element root;

    /**
     * Reads a policy from its XML.
     *
     * @param xml the XML document.
     * @exception XMLPolicyException if the XML cannot be parsed or its root is not PKIPolicy.
     */
    public PKIPolicy(InputStream xml)
    throws XMLPolicyException
    {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(xml).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XMLPolicyException("Cannot read the XML policy: " + e.getMessage(), e);
        }
        // A well-formed document with another root is refused here. The same name function is used
        // to find the sections.
        if (!XMLUtil.nodeName(root).equals("PKIPolicy"))
            throw new XMLPolicyException("Not a PKIPolicy: " + XMLUtil.nodeName(root));
    }

    public KeyManagementRules getKeyManagementRules()
    {
        // Each call wraps the element in a new object. Nothing is cached.
        Element e = section("KeyManagementRules");
        return e == null ? null : new KeyManagementRules(e);
    }

    public GenericSecurityServiceUsageRules getSecurityServiceUsageRules()
    {
        Element e = section("GenericSecurityServiceUsageRules");
        return e == null ? null : new GenericSecurityServiceUsageRules(e);
    }

    public RemoteSecurityServicesLocatorRules getRemoteSecurityServicesLocations()
    {
        Element e = section("RemoteSecurityServicesLocatorRules");
        return e == null ? null : new RemoteSecurityServicesLocatorRules(e);
    }

    public PKIDeviceRules getPKIDeviceRules()
    {
        Element e = section("PKIDeviceRules");
        return e == null ? null : new PKIDeviceRules(e);
    }

    /**
     * Returns the first child element of the root with the given name, or null.
     */
    private Element section(String name)
    {
        // Only direct children of the root are searched, and text and comment nodes are skipped.
        // The first element of the name wins, and later duplicates are ignored.
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE
                && XMLUtil.nodeName(children.item(i)).equals(name))
                return (Element)children.item(i);
        return null;
    }
}
