package com.elvinex.jpkiplus.policy;

import org.w3c.dom.Element;

/**
 * The key management rules of a policy: its initial key management cycles.
 */
public class KeyManagementRules
    extends PolicyElement
{
    public KeyManagementRules(Element element)
    {
        super(element);
    }

    /**
     * Returns an initial key management cycle.
     *
     * @param index the index of the cycle (the context of the Vault).
     * @return the cycle.
     * @exception XMLPolicyException if the policy has no such cycle.
     */
    public KeyManagementCycle getInitialCycle(int index)
    throws XMLPolicyException
    {
        // The index chooses among the InitialCycle elements, and each call builds a new cycle
        // object.
        return new KeyManagementCycle(child("InitialCycle", index));
    }
}
