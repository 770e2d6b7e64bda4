package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Boolean;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jpkiplus.x509.utils.PKIOIDs;

/**
 * This class defines the functionality expected of an extension.
 *
 */
public
abstract class Extension
{
    /**
     * Set once by the constructor and never changed afterwards, since there is no setter.
     */
    private ASN1ObjectIdentifier extensionOID = null;
    /**
     * Defaults to non-critical, matching the DEFAULT FALSE of the ASN.1 Extension type.
     */
    protected boolean critical = false;



    /**
    * Instantiate feture with given oid
    * This should never be used - it is made protected for this reason
    * but is used by sub-classes - protected
    */
    protected Extension(ASN1ObjectIdentifier extensionOId)
    {
        extensionOID = extensionOId;
    } //end constructor



    /**
     * @see Object
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof Extension)
        {
            Extension aux = (Extension) obj;
            try
            {
                // Only the encoded values are compared; the OID and criticality are ignored. If
                // either side fails to encode, the result is false.
                return(aux.getExtensionValue().equals(getExtensionValue()));
            } catch(ExtensionsException e)
            {
                return(false);
            } //end catch
        } else
            return(super.equals(obj));
    }//end equals(Object obj)




    /**
     * Invokes the constructor for the classObject passed in using
     * (ASN1OctetString extensionValue), as a parameter. If the extension is recognised
     * as being an extension with an OID in
     * com.elvinex.jpkiplus.x509.utils.PKIOIDs
     * it is constructed and returned. Otherwise, a
     * com.elvinex.jpkiplus.x509
     * .extensions.UnhandledExtension is returned.
     *
     * @param extension - ASN1Object, the extension as an ASN1Object
     * @return Extension
     */
    public static Extension fromASN1Object(ASN1Object extension)
        throws ASN1Exception, ExtensionsException
    {
        if(extension == null)
            throw new ASN1Exception(
                        "The ASN.1 object for the extension is null.");

        // Expects SEQUENCE { extnId, [critical], extnValue }. Anything other than a sequence
        // raises ClassCastException.
        ASN1Sequence extensionAsASN1Sequence = (ASN1Sequence) extension;

        Extension returnValue = null;
        try
        {
            returnValue =
            (Extension) com.elvinex.jpkiplus.x509.utils.PKIOIDs.
                getInstance((ASN1ObjectIdentifier)
                     extensionAsASN1Sequence.getComponent(0),"Extension");
        }
        catch(Exception e)
        {
            // Any lookup failure, including an unrecognised OID, falls through to
            // UnhandledExtension below.
            returnValue = null;
        }

        int noComps = extensionAsASN1Sequence.getNumberOfComponents();

        boolean critical = false;
        // The critical BOOLEAN is read only when there are three components. With two components,
        // criticality stays false.
        if(noComps==3)
        {
            ASN1Boolean asnBool = (ASN1Boolean) extensionAsASN1Sequence.getComponent(1);
            critical = asnBool.getValue();
        }

        // Unsupported or unparsable critical extensions are tolerated unless
        // the system property asks for strict parsing.
        boolean fNonStrictParsing = true;
        // Strict mode applies only when the property equals "true", ignoring case. If reading the
        // property throws, parsing stays lenient.
        try
        {   
            if ("true".equalsIgnoreCase(System.getProperty("KeyTools.X509.FailOnUnsupportedCriticalExtension")))
            {
                fNonStrictParsing = false;
            }
        }
        catch (Throwable t)
        {
        }

        if(returnValue == null)
        {
            if(critical && !fNonStrictParsing)
            {
                throw new com.elvinex.jpkiplus.x509.extensions.ExtensionsException(
                    "x509::decodeExtension() - Critical extension not supported.");
            } else
                returnValue =
                     new com.elvinex.jpkiplus.x509.extensions.UnhandledExtension(
                     (ASN1ObjectIdentifier) extensionAsASN1Sequence.getComponent(0));
        }

        // Criticality is set before the value, so a subclass that rejects this criticality fails
        // before any parsing.
        returnValue.setCritical(critical);
        try
        {
            returnValue.
            setExtensionValue((ASN1OctetString) extensionAsASN1Sequence.getComponent(noComps-1));
        }
        catch(Exception e)
        {
            // ExtensionsExceptions can wrap RuntimeExceptions, this is for catching these
            if(e instanceof ExtensionsException && ((ExtensionsException) e).getThrowable() instanceof RuntimeException)
                throw new ExtensionsException(((ExtensionsException) e).getThrowable());

            // A wrapped RuntimeException was already rethrown above, whatever the criticality.
            // Only getThrowable() is checked there, so a cause given through the message
            // constructor is not detected.
            if (critical)
            {
                if (!fNonStrictParsing)
                {
                    throw new com.elvinex.jpkiplus.x509.extensions.ExtensionsException(
                        "x509::decodeExtension() - Critical extension did not parse." ,e);
                }
                else
                {
                    // Lenient mode keeps the raw value in an UnhandledExtension rather than
                    // dropping a critical extension.
                    returnValue =
                         new com.elvinex.jpkiplus.x509.extensions.UnhandledExtension(
                         (ASN1ObjectIdentifier) extensionAsASN1Sequence.getComponent(0));
                    returnValue.setCritical(critical);
                    returnValue.setExtensionValue((ASN1OctetString) extensionAsASN1Sequence.getComponent(noComps-1));
                }
            } //end if
            else
                returnValue = null;
        }
        // Null is returned only for a non-critical extension whose value failed to parse, so
        // callers must handle null.
        return(returnValue);
    }// end fromASN1Object(ASN1Object extension)





    /**
     * Returns the oid of the extension, as passed to the constructor.
     */
    public ASN1ObjectIdentifier getExtensionOID()
    {
        return(extensionOID);
    } //end getExtensionOID()





    /**
     * Returns the value that must go into the Extension sequence as an ASN1OctetString.
     */
    public abstract ASN1OctetString getExtensionValue()
        throws ExtensionsException;





    /**
     * Is the extension critical? (See the X.509 v3 RFC for a description of this.)
     *
     * @return boolean - true if it is
     */
    public boolean isCritical()
    {
        return(critical);
    }



    /**
     * Is this really a handled extension?
     *
     * @return boolean - true if it isn't
     */
    public boolean isUnhandled()
    {
        return (this instanceof UnhandledExtension);
    }



    /**
     * Sets the criticality of the extension.
     * (See the X.509 v3 RFC for a description of this.)
     *
     * @param critical - boolean, true if the extension is important enough to require
     * application of it by the user
     * @exception ExtensionsException - May be thrown by sub-classes whose extension
     * cannot take this criticality
     */
    public void setCritical(boolean critical)
            throws ExtensionsException
    {
        this.critical = critical;
    }



    /**
     * This sets the octet string component of the extension.
     *
     * @param extensionValue - the value passed from the Extension
     * sequence that is of interest.
     * @exception com.elvinex.jpkiplus.x509.extensions.ExtensionsException - Thrown in the
     * case of any parsing error.
     */
    public abstract void setExtensionValue(ASN1OctetString extensionValue)
        throws ExtensionsException;




    /**
     * Returns a the extension as an ASN.1 sequence:
     * <pre><code>
     * Extension ::= SEQUENCE {
     * extnId OBJECT IDENTIFIER,
     * critical BOOLEAN DEFAULT FALSE,
     * extnValue OCTET STRING
     * }
     * </code></pre>
     * @see Extension
     */
    public ASN1Object toASN1Object()
        throws ASN1Exception
    {
        try
        {
            ASN1Sequence extensionSequence = new ASN1Sequence();
            extensionSequence.addComponent(getExtensionOID());
            // DER forbids encoding a value equal to its DEFAULT, so the BOOLEAN is written only
            // when it is true.
            if(isCritical())
                extensionSequence.addComponent(new ASN1Boolean(true));
            extensionSequence.addComponent(getExtensionValue());
            return(extensionSequence);
        } catch(ASN1Exception e)
        {
            throw e;
        } catch(Exception e)
        {
            throw new ASN1Exception(e);
        } //end catch
    } //end toASN1Object()




    /**
     * This calls and returns extension.toASN1Object(), and catches and rethrows any exceptions.
     * @see Extension
     */
    public static ASN1Object toASN1Object(Extension extension)
        throws ASN1Exception
    {
        try{
            // Any exception other than ASN1Exception is wrapped, including the
            // NullPointerException from a null extension.
            return(extension.toASN1Object());
        } catch(ASN1Exception e)
        {
            throw e;
        } catch(Exception e)
        {
            throw new ASN1Exception(e);
        } //end catch
    } //end toASN1Object(Extension extension)





} //end class Extension
