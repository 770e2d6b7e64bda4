package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.utils.GeneralSubTree;

import java.util.Vector;

/**
 * This class represents the X509 extension nameConstraints, as read from a CA certificate.
 *
 * <pre>
 *   NameConstraints ::= SEQUENCE {
 *     permittedSubtrees  [0] GeneralSubtrees OPTIONAL,
 *     excludedSubtrees   [1] GeneralSubtrees OPTIONAL }
 *
 *   GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
 * </pre>
 *
 * The value is encoded again as it was received.
 *
 * @see     Extension
 * @see     GeneralSubTree
 */
public class NameConstraints extends Extension
{
    /**
     * Both lists hold GeneralSubTree objects, in the order they were encoded.
     */
    private Vector permittedSubtrees = new Vector();
    private Vector excludedSubtrees = new Vector();
    private byte[] encodedValue = null;


    public NameConstraints()
    {
        super(OIDs.nameConstraints);
    }


    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        if (encodedValue == null)
        {
            throw new ExtensionsException("NameConstraints::getExtensionValue()"+
                " - the extension has not been set.");
        }
        return new ASN1OctetString(encodedValue);
    }


    /**
     * Decodes the value; each implicitly tagged list gets its SEQUENCE tag back before it is
     * decoded.
     */
    public void setExtensionValue(ASN1OctetString extensionValue)
        throws ExtensionsException
    {
        try
        {
            byte[] value = extensionValue.getValue();
            ASN1Sequence sequence = (ASN1Sequence) DERCoder.decode(value);
            // Fresh lists, so that a second call does not append to the subtrees of the first.
            permittedSubtrees = new Vector();
            excludedSubtrees = new Vector();
            for (int i = 0; i < sequence.getNumberOfComponents(); i++)
            {
                // Tag 0 is permittedSubtrees; any other tag is added to excludedSubtrees.
                Vector subtrees = (sequence.getComponent(i).taggedValue() == 0)
                    ? permittedSubtrees : excludedSubtrees;
                byte[] component = DERCoder.getComponent(value, i);
                // The implicit [0] or [1] tag is replaced by the SEQUENCE tag, as GeneralSubtrees
                // is a SEQUENCE OF.
                component[0] = (byte) 0x30;
                ASN1Sequence list = (ASN1Sequence) DERCoder.decode(component);
                for (int j = 0; j < list.getNumberOfComponents(); j++)
                    subtrees.addElement(new GeneralSubTree(list.getComponent(j)));
            }
            // Stored only after every subtree has decoded; a failing value leaves the earlier
            // encoding.
            encodedValue = value;
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    public String toString()
    {
        return "NameConstraints: permitted=" + permittedSubtrees + " excluded=" + excludedSubtrees;
    }
}
