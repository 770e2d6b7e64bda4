package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents the X509 extension, policy constraints,
 * when used in an X509 Certificate.
 *
 * <pre>
 * Extension ::= SEQUENCE {
 *       extnId      OBJECT IDENTIFIER,
 *       critical    BOOLEAN OPTIONAL,
 *       extnValue   OCTET STRING
 *			}
 *
 *PolicyConstraints ::= SEQUENCE {
 *    requireExplicitPolicy  [0] INTEGER OPTIONAL,
 *    inhibitPolicyMapping   [1] INTEGER OPTIONAL
 *           }
 *</pre>
 *
 * @see     Extension
 */
public class PolicyConstraints extends Extension
{
    /**
     * -1 marks the field as absent; any other int, including negatives, is encoded as present.
     */
    int requireExplictPolicy = -1;
    int inhibitPolicyMapping = -1;


    /*******************************************************
     * Constructs a policyConstraints extension by setting the
     *  OID to be the one identifying the policy constraints
     *  extension.
     *******************************************************/
    public PolicyConstraints()
    {
        super(OIDs.policyConstraints);
    }


    /*******************************************************
     * Returns this policyConstraints extension as a DER
     *  encoded octet string.
     *
     * @return An ASN1 Octet string representing the value
     *          of the extension.
     *
     * @exception   ExtensionsException May be thrown if
     *              neither value is set or the extension
     *              cannot be encoded.
     *******************************************************/
    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        try
        {
            ASN1Object       value;
            ASN1Sequence    constraints = new ASN1Sequence();
    

            // The schema lets both fields be optional, but an empty sequence is refused here; at
            // least one must be set.
            if( (requireExplictPolicy == -1) && (inhibitPolicyMapping == -1) )
            {
                throw new ExtensionsException("One of requireExplictPolicy or " +
                    "inhibitPolicyMapping MUST be supplied.");
            }

            // requireExplicitPolicy is encoded as [0] implicit and must come before
            // inhibitPolicyMapping.
            if( requireExplictPolicy != -1 )
            {
                value = new ASN1Integer( requireExplictPolicy );
                value.setImplicit( 0 );
                constraints.addComponent( value );
            }

            // inhibitPolicyMapping is encoded as [1] implicit.
            if( inhibitPolicyMapping != -1 )
            {
                value = new ASN1Integer( inhibitPolicyMapping );
                value.setImplicit( 1 );
                constraints.addComponent( value );
            }

            byte[] dnEncoding = DERCoder.encode(constraints);
            return new ASN1OctetString(dnEncoding);
        }
        catch (CoderException ce)
        {
            throw new ExtensionsException(ce);
        }
        catch (ASN1Exception ae)
        {
            throw new ExtensionsException(ae);
        }
    }


    public int getInhibitPolicyMapping()
    {
        return inhibitPolicyMapping;
    }


    public int getRequireExplictPolicy()
    {
        return requireExplictPolicy;
    }


    /*******************************************************
     * Sets this policyConstraints extension by decoding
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
            ASN1Object       value;
            // Decoding reuses this object's fields without first resetting them to -1, so a field
            // missing from this encoding keeps its earlier value.
            ASN1Sequence    constraints = (ASN1Sequence)DERCoder.decode(inExtensionValue.getValue() );
    
            // An empty sequence has no component 0 and the resulting error is not one of the
            // caught types.
            value = constraints.getComponent( 0 );
            int index = value.taggedValue();

            // The tag number of the first component decides which field it fills; any other tag is
            // ignored.
            if( index == 0 )
                setRequireExplictPolicy( ((ASN1Integer)DERCoder.decodeImplicit(
                                        value,ASN1.INTEGER)).getIntValue() );
            else if( index == 1 )
                    setInhibitPolicyMapping( ((ASN1Integer)DERCoder.decodeImplicit(
                                        value,ASN1.INTEGER)).getIntValue() );

            // With two components the second is always read as inhibitPolicyMapping, following the
            // schema order.
            if( constraints.getNumberOfComponents() == 2 )
                setInhibitPolicyMapping( ((ASN1Integer)DERCoder.decodeImplicit(
                                        constraints.getComponent( 1 ),ASN1.INTEGER)).getIntValue() );

        }
        catch (CoderException ce)
        {
            throw new ExtensionsException(ce);
        }
        catch (ASN1Exception ae)
        {
            throw new ExtensionsException(ae);
        }
    }


    public void setInhibitPolicyMapping(int inhibit)
    {
        inhibitPolicyMapping = inhibit;
    }


    public void setRequireExplictPolicy(int explicit)
    {
        requireExplictPolicy = explicit;
    }


    /*******************************************************
     * Returns a String representation of this
     *  policyConstraints extension.
     *
     * @return A String representation of this
     *         policyConstraints extension.
     *******************************************************/
    public String toString()
    {
        StringBuffer myString = new StringBuffer("PolicyConstraints{");

        // Prints only the fields that are set; the comma appears only when both are present.
        if( inhibitPolicyMapping != -1 )
            myString.append("Inhibit Policy Mapping Skip Certs="+
                inhibitPolicyMapping);
        if( (inhibitPolicyMapping != -1) && (requireExplictPolicy != -1) )
            myString.append(","); 
        if( requireExplictPolicy !=-1 )
            myString.append("Require Explicit Policy="+
                requireExplictPolicy);
        myString.append("}");
        
        return myString.toString();
    }

}
