package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This extension contains only one integer which indicates how many levels
 * of delegation (certs in the path that are not self-signed) will be allowed
 * to use the anyPolicy OID in a certificate-policies extension.
 */
public class InhibitAnyPolicy extends Extension
{
    /**
     * Defaults to 0 when built with the no-argument or OID constructor.
     */
    private int skipCerts;

    public InhibitAnyPolicy() {
        super(OIDs.inhibitAnyPolicy);
    }

    /**
     * Construct an extension indicating the allowed number of delegations
     * and set it as the SKIP CERTS value.
     * @param skipValue Number of certificates that should be skipped
     * (Can be 0+)
     */
    public InhibitAnyPolicy(int skipValue) {
        super(OIDs.inhibitAnyPolicy);
        this.skipCerts = skipValue;
    }

    /**
     * Create an extension for inhibit any policy using a supplied OID
     * */
    public InhibitAnyPolicy(ASN1ObjectIdentifier oid)
    {
        // Only the OID is set here; skipCerts stays 0 until it is set or decoded.
        super(oid);
    }

    /**
     * @see Extension
     */
    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        try
        {
            // The value is a bare INTEGER. For example, skipCerts 2 encodes in DER as 02 01 02,
            // and those three bytes become the octet string content.
            ASN1Integer asn1SkipCerts =
                            new ASN1Integer(this.skipCerts);
            return(new ASN1OctetString(
                    com.elvinex.jcrypto.coders.DERCoder.encode(
                                                    asn1SkipCerts)));
        } catch(com.elvinex.jcrypto.coders.CoderException ce)
        {
            throw new ExtensionsException(ce);
        } catch(ASN1Exception e)
        {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Returns the number of skipped certificates that should be allowed to
     * use the anyPolicy OID
     * @return integer indicating how many levels of certificate
     *                 (not self-signed) allowed
     */
    public int getSkipCerts() {
        return this.skipCerts;
    }

    /**
     * @see Extension
     */
    public void setExtensionValue(ASN1OctetString extension)
        throws ExtensionsException
    {
        try
        {
            // A value that is not an INTEGER raises ClassCastException, which is not wrapped in
            // ExtensionsException.
            ASN1Integer asnSkip = (ASN1Integer)
                    com.elvinex.jcrypto.coders.DERCoder.decode(
                             extension.getValue());
            // Assigned only after a successful decode, so a failure leaves the previous value in
            // place.
            this.skipCerts = asnSkip.getIntValue();
        }
        catch(com.elvinex.jcrypto.coders.CoderException coe)
        {
            throw new ExtensionsException(coe);
        } //end catch
    }

    /**
     * Set the value indicated the allowed number of delegations (never
     * self-signed) which will be allowed to use the anyPolicy OID
     * @param skipValue Number of certificates that should be skipped
     * (Can be 0+)
     */
    public void setSkipCerts(int skipValue)
    {
        // No range check is applied; the value is encoded as given.
        this.skipCerts = skipValue;
    }
}// end class InhibitAnyPolicy
