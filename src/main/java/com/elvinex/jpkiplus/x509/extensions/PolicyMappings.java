package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

import java.util.Vector;

/**
 * This class represents the X509 extension, policyMappings,
 * when used in an X509 Certificate.
 *
 * <pre>
 * Extension ::= SEQUENCE {
 *               extnId      OBJECT IDENTIFIER,
 *               critical    BOOLEAN OPTIONAL,
 *               extnValue   OCTET STRING 
 *                        }
 *
 *PolicyMappings ::= Extension - MUST NOT BE CRITICAL !!!
 * 
 *PolicyMappings ::= SEQUENCE SIZE (1..MAX) OF PolicyMapping
 *
 *PolicyMapping  ::=  SEQUENCE {
 *     issuerDomainPolicy      CertPolicyId,
 *     subjectDomainPolicy     CertPolicyId }
 *</pre>
 *
 * @see     Extension
 */
public class PolicyMappings extends Extension
{
    /**
     * issuers and subjects are parallel lists: entry i of each forms one mapping, so they must
     * always be changed together.
     */
    private Vector issuers;
    private Vector subjects;

    /*******************************************************
     * Constructor - creates a new policy mappings extension 
     *******************************************************/
    public PolicyMappings()
    {
        super(OIDs.policyMappings);
        issuers = new Vector();
        subjects = new Vector();
    }
 

    /**
     * Strings must be dotted OID text; they are not checked until getExtensionValue parses them.
     */
    public void addPolicyMappings( String inIssuer, 
                                    String inSubject )
    {
        issuers.addElement(inIssuer);
        subjects.addElement(inSubject);
    }


    /*******************************************************
     * Returns this policyMappings extension as a DER
     *  encoded octet string. 
     *
     * @return An ASN1 Octet string representing the value
     *          of the extension.
     *
     * @exception   ExtensionsException May be thrown if an 
     *              attempt was made to encode an illegal
     *              policyMappings extension.
     *
     *******************************************************/
    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        try
        {
            ASN1Sequence pmapping = new ASN1Sequence();
            // Zero mappings encode an empty sequence, although the schema requires at least one.
            int size= issuers.size();
            for( int i=0; i<size; i++ )
            {
                ASN1Sequence map = new ASN1Sequence();
                // A string that is not a valid OID fails here and is wrapped in
                // ExtensionsException.
                ASN1ObjectIdentifier id = ASN1ObjectIdentifier.getASN1ObjectIdentifier((String)issuers.elementAt(i));
                map.addComponent(id);
                id = ASN1ObjectIdentifier.getASN1ObjectIdentifier((String)subjects.elementAt(i));
                map.addComponent(id);
                pmapping.addComponent( map );
            }
            byte[] dnEncoding = DERCoder.encode(pmapping);
            return new ASN1OctetString(dnEncoding);
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    public String getIssuer( int index ) 
        throws Exception
    {
        return (String)issuers.elementAt(index);
    }


    public int getNumberMappings()
    {
        return issuers.size();
    }


    public String getSubject( int index )
    {
        // An out-of-range index throws ArrayIndexOutOfBoundsException from the Vector.
        return (String) subjects.elementAt(index);
    }


    /*******************************************************
     * Sets the criticality of this policyMappings extension.
     *
     * @param   bCritical   Whether this extension is to be
     *                      critical or not.
     *
     * @exception   ExtensionsException May be thrown if an 
     *              attempt was made to set this extension to be 
     *              critical.  The criticality of this extension
     *              must be set to FALSE.
     *
     *******************************************************/
    public void setCritical(boolean bCritical)
        throws ExtensionsException
    {
        // Only false is accepted, since this extension must not be critical.
        if (bCritical == true)
        {
            throw new ExtensionsException("PolicyMappings::setCritical() - "+
                "a policyMappings extension can never be critical.");
        }
        super.critical = bCritical;
    }


    /*******************************************************
     * Sets this policyMappings extension by decoding
     * the octet string passed as argument.
     *
     * @param   inExtensionValue The extensionValue to set 
     *                           in this extension.
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to set this extension
     *              to a value which is illegal.
     *******************************************************/
    public void setExtensionValue(ASN1OctetString inExtensionValue)
        throws ExtensionsException
    {
        try
        {   
            // Emptied before decoding, so a failed decode leaves no mappings rather than the old
            // ones.
            issuers.removeAllElements();
            subjects.removeAllElements();
    
            ASN1Sequence mappings = (ASN1Sequence) DERCoder.decode(
                inExtensionValue.getValue());

            int size = mappings.getNumberOfComponents();
            for( int i=0; i<size ; i++ )
            {
                ASN1Sequence map= (ASN1Sequence)mappings.getComponent(i);

                // Each inner sequence must hold two OIDs in issuer, subject order; anything else
                // fails and is wrapped.
                issuers.addElement(((ASN1ObjectIdentifier)map.getComponent(0)).toString());
                subjects.addElement(((ASN1ObjectIdentifier)map.getComponent(1)).toString());
            }
        }
        catch(Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Returns a String representation of this 
     *  policyMappings extension. 
     *
     * @return A String representation of this
     *         policyMappings extension. 
     *******************************************************/
    public String toString()
    {
        String x = new String();
        x = x + "PolicyMappings: ";
        for (int i = 0; i < issuers.size(); i++)
        {
            // One line per mapping, each ending in a newline.
            x = x + "Issuer:" + issuers.elementAt(i) + "-- Subject:"+  subjects.elementAt(i) + "\n";
        }
        return x;
    }

}
