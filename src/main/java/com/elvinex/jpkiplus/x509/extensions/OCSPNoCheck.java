package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents the X509 extension OCSP No check, when used in an
 * X509 OCSP Certificate.
 *
 * @see     Extension
 */
public class OCSPNoCheck extends Extension
{

    /*******************************************************
     * Constructs an empty OCSP No check extension.
     * The OID of this extension defaults to
     * id-pkix-ocsp-nocheck.
     *******************************************************/
    public OCSPNoCheck()
    {
        super(OIDs.id_pkix_ocsp_nocheck);
    }


    /*******************************************************
     * Constructs an empty OCSP No Check extension
     * WITH THE OID GIVEN AS ARGUMENT !!!
     *******************************************************/
    public OCSPNoCheck(ASN1ObjectIdentifier inOID)
    {
        // Whatever OID is given is used unchanged; the value encoded is still an ASN.1 NULL.
        super(inOID);
    }


    /*******************************************************
     * Returns the value of the OCSPNoCheck
     *  extension as a DER encoded ASN1 Null Object wrapped with
     *  an octet string.
     *
     *******************************************************/
    public ASN1OctetString getExtensionValue()
    {
        ASN1Null nullValue = null;
        nullValue = new ASN1Null();
        // The extension carries no data, so its value is always the encoding of an ASN.1 NULL.
        return new ASN1OctetString(nullValue.getBERBytes());
    }


    /*******************************************************
     * Sets this OCSPNoCheck (no-op) extension
     *
     *******************************************************/
    public void setExtensionValue(ASN1OctetString extensionValue)
    {
    }

}
