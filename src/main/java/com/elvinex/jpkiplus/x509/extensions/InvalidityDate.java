package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This extension is a date, stored in the ASN.1 generalisedTime form, which
 * indicates some important date for the validity of a certificate. This can
 * be the date it was compromised, or the point at which the private key
 * corresponding to certificate is known or suspected to have been
 * compromised.<br>
 * It is related to certificate revocation lists.
 */
public class InvalidityDate
    extends Extension
{
    /**
     * Stored by reference, so changing the Date passed in also changes the extension.
     */
    private java.util.Date invalidityDate = null;

    /**
     * Construct an extension and set the OID to the default
     * for invalidity date
     */
    public InvalidityDate()
    {
        super(OIDs.invalidityDate);
    }

    /**
     * Constructor to allow setting of the OID used
     */
    public InvalidityDate(ASN1ObjectIdentifier baseOID)
    {
        super(baseOID);
    }

    /**
     * Constructor to set a date
     * @param d Date to be used as the invalidity date
     */
    public InvalidityDate(java.util.Date d)
    {
        super(OIDs.invalidityDate);
        // The Date is kept by reference, not copied.
        invalidityDate = d;
    }

    /**
    * @see Extension
    */
    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        // Encoding needs a date. An instance built without one fails here until a date is set or
        // decoded.
        if(invalidityDate == null) throw new ExtensionsException(
                                   "Date for invalidity must be set!");
        else
        {
            try
            {
                // The date is encoded as GeneralizedTime.
                ASN1GeneralizedTime gt = new ASN1GeneralizedTime(invalidityDate);
                return(new ASN1OctetString(com.elvinex.jcrypto.coders.DERCoder.encode(gt)));
            }catch(com.elvinex.jcrypto.coders.CoderException ce)
            {
                throw new ExtensionsException(ce);
            } //end catch
        } // end else
    } //end getExtensionValue

    /**
     * @return the invalidity date that has been set
     */
    public java.util.Date getInvalidityDate() { return invalidityDate; }

    /**
      * @see Extension
      */
    public void setExtensionValue(ASN1OctetString extensionValue)
         throws ExtensionsException
    {
        // Gives a specific message for null. Without this check, the NullPointerException would be
        // wrapped by the catch below.
        if(extensionValue == null) throw new ExtensionsException(
             "InvalidityDate.setExtensionValue(), extensionValue is null");
        try
        {
            // The value must decode to a GeneralizedTime. Any other type or coder failure is
            // wrapped below, and the previous date is kept.
            ASN1GeneralizedTime ginvalidityDate = (ASN1GeneralizedTime)
                 com.elvinex.jcrypto.coders.DERCoder.decode(extensionValue.getValue());
            invalidityDate = ginvalidityDate.getTimeValue();
        } catch(Exception e)
        {
            throw new ExtensionsException(e);
        } //end catch
    }

    /**
     * Set the invalidity date.
     * @param d The date to be set for the invalidity date.
     */
    public void setInvalidityDate(java.util.Date d)
    {
        this.invalidityDate = d;
    }
}// end class InvalidityDate
