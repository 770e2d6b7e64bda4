package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1UTF8String;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

import java.io.UnsupportedEncodingException;

/**
 * This class represents the X509 extension permanentIdentifier, which
 * introduces a means of attaching multiple "permanent" identifiers to an entity.
 * When used in an X509 Certificate.
 *
 * <pre>
 * PermanentIdentifier ::= SEQUENCE {
 *     identifierValue    UTF8String,
 *     type               IA5String (URI) or OBJECT IDENTIFIER OPTIONAL,
 *     matchingRule       [0] OBJECT IDENTIFIER OPTIONAL
 *              }
 *</pre>
 *
 * @see     Extension
 * @see  ASN1UTF8String
 */
public class PermanentIdentifier extends Extension
{
    // The value of the identifier to associate with an entity. This may 
    // include a number or an encoding of an organisation and associated
    // unique identifier.
    private String identifierValue = null;
    // The mechanism for representing the type of identifier is the URI notation
    // or OID of the identifier type and value.
    private String typeURL  = null;
    /**
     * At most one of typeURL and typeOID is set; the setIdentifierType methods enforce this and
     * buildSequence encodes only one.
     */
    private ASN1ObjectIdentifier typeOID = null;
  // Extra derived fields
    private ASN1Object valueObject = null;
    /**
     * Holds the last octet string passed to setExtensionValue; nothing here reads it back.
     */
    private ASN1OctetString rawValue = null;
  // Additional controls for comparisons or usage
    // If used, an OID to indicate how the value should be used for comparisons
    private ASN1ObjectIdentifier matchingRule = null;

    /*******************************************************
     * Constructs an empty permanent identifier extension.
     *******************************************************/
    public PermanentIdentifier()
    {
        super(OIDs.permanentIdentifier);
    // Parameters are set by calling setExtensionValue().
    }


    /*******************************************************
     * Constructs an empty permanent identifier extension
     * with the given OID.
     *
     * @param inOID the OID identifying the acutal instance to be
     * generated.
     *******************************************************/
    public PermanentIdentifier(ASN1ObjectIdentifier inOID)
    {
        super(inOID);
    // Parameters are set by calling setExtensionValue().
    }


    /************************************************************
     * Decodes a sequence into this class.
     * If any of the components are not to the schema then an
     * exception is thrown.
     ************************************************************/
    private void decodeSequence(ASN1Object inObject)
    throws ASN1Exception, CoderException
    {
        // A null object leaves every existing field untouched, because clearFields has not yet
        // run.
        if (inObject == null)
        return;

        int componentIndex = 0;
        // Clears first so optional parts absent from this encoding do not keep values from an
        // earlier decode.
        clearFields();

        ASN1Sequence identifier = (ASN1Sequence) inObject;

        if (identifier.getNumberOfComponents() < 1)
        {
            throw new ASN1Exception("Unexpected number of components in " +
            "PermanentIdentifier");
        }

        // Identifier Value is a mandatory field.
        try
        {
             // The first component must be a UTF8String; any other type throws ClassCastException,
             // which is not among the caught exceptions.
             identifierValue = new String(((ASN1UTF8String) identifier.getComponent(
            componentIndex++)).getUTF8Value());
        }
        catch(UnsupportedEncodingException pce)
        {
            throw new CoderException(pce);
        }
        // The second component is read as the type only if it is an IA5String or an OID; otherwise
        // both type fields stay null and it is left for the matching rule.
        if (identifier.getNumberOfComponents() > componentIndex)
        {
            // The type is optional, given as a URI or an OID
            ASN1Object   type = identifier.getComponent(componentIndex);
            if (type instanceof ASN1IA5String)
            {
               typeURL = ((ASN1IA5String)type).getValue();
               componentIndex++;
        }
        else if (type instanceof ASN1ObjectIdentifier)
            {
               typeOID = (ASN1ObjectIdentifier) type;
               componentIndex++;
        }
        }
        // A remaining component is taken to be the [0] implicit matching rule and is decoded as an
        // OBJECT IDENTIFIER.
        if (identifier.getNumberOfComponents() > componentIndex)
        {
            // Implicitly tagged matching rule
            matchingRule= (ASN1ObjectIdentifier) DERCoder.decodeImplicit(
                identifier.getComponent(componentIndex++), ASN1.OBJECT_IDENTIFIER);
        }
    }


    /*******************************************************
     * Returns this PermanentIdentifier extension as an
     *  ASN1 Object ( is an ASN1 sequence ).
     *
     * @return An ASN1Object containing this extension.
     *
     * @exception   ASN1Exception May be thrown if this
     *              extension cannot be ASN1 encoded.
     *******************************************************/
    private ASN1Object buildSequence()
    throws ASN1Exception
    {

        ASN1Sequence permanentIdentifier = new ASN1Sequence();
        // identifierValue is mandatory in the schema but is not checked for null here.
        permanentIdentifier.addComponent(new ASN1UTF8String(identifierValue));
        // If both type forms were set, the URI wins and the OID is dropped.
        if (typeURL != null)
        {
            permanentIdentifier.addComponent(new ASN1IA5String(typeURL));
        }
        else if (typeOID != null)
        {
            permanentIdentifier.addComponent(typeOID);
        }

        if (matchingRule != null)
        {
            // Sets the [0] implicit tag on a copy, so the object held in matchingRule is not
            // modified.
            ASN1ObjectIdentifier taggedRule = (ASN1ObjectIdentifier) matchingRule.clone();
            taggedRule.setImplicit(0);
                permanentIdentifier.addComponent (taggedRule);
        }
        return permanentIdentifier;
    }


    /*******************************************************
     * Returns the value of the PermanentIdentifier
     *  extension as a DER encoded ASN1 Octet String.
     *
     * @return An ASN1OctetString containing the value of
     *         the extension set.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to encode an illegal
     *              PermanentIdentifier extension.
     *******************************************************/
    public ASN1OctetString getExtensionValue()
    throws ExtensionsException
    {
        try
        {
            // Rebuilds from the current fields on every call so later setter changes are included.
            valueObject = buildSequence();
            return new ASN1OctetString(DERCoder.encode(valueObject));
        }
        catch (CoderException ce)
        {
            throw new ExtensionsException( ce );
        }
        catch(ASN1Exception ae)
        {
            throw new ExtensionsException( ae );
        }
    }


    /*******************************************************
     * Get the identifier value contained in this extension.
     *
     * @return String The identifierValue contained in this
     * extension.
     *******************************************************/
    public String getIdentifierValue()
    {
        return identifierValue;
    }


    /*******************************************************
     * Get the type of the identifier in OID form.
     *
     * @return The type of the identifier. Returns
     * null if the type is not defined as an OID.
     *******************************************************/
    public ASN1ObjectIdentifier getTypeOID()
    {
        return typeOID;
    }


    /*******************************************************
     * Get the type of the identifier in URI form.
     *
     * @return String The type of the identifier. Returns
     * null if the type is not defined.
     *******************************************************/
    public String getTypeURL()
    {
        return typeURL;
    }


    /*******************************************************
     * Is the type identified by an ASN.1 object
     * identifier.
     *
     * @return true if the type is identified using an OID
     *******************************************************/
    public boolean isTypeOID()
    {
        boolean areTheyThere = false;
        if (typeOID != null)
            areTheyThere = true;
        return areTheyThere;
    }


    /*******************************************************
     * Is the type identified by a URL.
     *
     * @return true if the type is identified using a URL
     *******************************************************/
    public boolean isTypeURL()
    {
        boolean areTheyThere = false;
        if (typeURL != null)
            areTheyThere = true;

        return areTheyThere;
    }


    /*******************************************************
     * Clear the fields of this class.
     *******************************************************/
    private void clearFields()
    {
        matchingRule = null;
        typeOID = null;
        typeURL  = null;
        identifierValue = null;
    }


    /*******************************************************
     * Sets this PermanentIdentifier by decoding the
     * encoded ASN1OctetString passed.
     * This is THE MAIN METHOD used for decoding this extension.
     * Basically it decodes the octet string and grabs out the
     * components.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to set this extension
     *              to a value which is illegal.
     *
     *******************************************************/
    public void setExtensionValue(ASN1OctetString extensionValue)
        throws ExtensionsException
    {
        try
        {
                rawValue = extensionValue;
                // Decoded with BER rather than DER, so non-canonical encodings are accepted.
                valueObject = BERCoder.decode (rawValue.getValue());
            decodeSequence(valueObject);
        }
        catch (CoderException ce)
        {
            throw new ExtensionsException( ce );
        }
        catch(ASN1Exception ae)
        {
            throw new ExtensionsException( ae );
        }
    }


    /**
     * Set the permanent identifier type to the ASN.1 Object Identifier.
     * It is an error to set the identifier type to both a URI and an OID.
     *
     * @param inTypeOID     The ASN.1 Object Identifier for the type.
     * @exception ExtensionsException May be thrown if an
     *              attempt was made to set an illegal value to this extension
     */
    public void setIdentifierType(ASN1ObjectIdentifier inTypeOID)
    throws ExtensionsException
    {
        // Blocks an OID type once a URI is set; clear the URI first only by decoding a new value.
        if ( typeURL != null )
            throw new ExtensionsException("Type already set to URI: "+
                typeURL.toString());
        typeOID = inTypeOID;
    }


    /*
     * Set the permanent identifier type to a URI form.
     * It is an error to set the identifier type to both a URI and an OID.
     *
     * @param inURI         The URI for the type.
     * @exception ExtensionsException May be thrown if an
     *              attempt was made to set an illegal value to this extension
     */
    public void setIdentifierType(String inURI)
    throws ExtensionsException
    {
        // Blocks a URI type once an OID is set, keeping the two forms mutually exclusive.
        if ( typeOID != null )
            throw new ExtensionsException("Type already set to OID: "+
                typeOID.toString());
        typeURL = inURI;
    }


    /**
     * Set the identifier value for this extension.
     *
     * @param inValue The String with which to set
     *                the identifier value for this extension.
     */
    public void setIdentifierValue( String  inValue)
    {
        identifierValue = inValue;
    }


    /**
     * Set the matching rule for the comparison of the permanent identifier.
     *
     * @param inOID The ASN.1 Object Identifier for the matching rule
     */
    public void setMatchingRule(ASN1ObjectIdentifier inOID)
    {
        matchingRule = inOID;
    }

}
