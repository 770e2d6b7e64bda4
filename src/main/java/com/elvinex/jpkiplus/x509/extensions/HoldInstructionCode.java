package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.cert.CertificateException;

/**
 * This class handles the hold instruction code as the oid
 * 1.2.840.10040.2.n. Define one of the constants to indicate the definition
 * of it: <br><br>
 * holdinstruction_none - 1.2.840.10040.2.1;
 * holdinstruction_callissuer - 1.2.840.10040.2.2;
 * holdinstruction_reject - 1.2.840.10040.2.3
 */
public class HoldInstructionCode extends Extension
{
    /**
     * Vendor Constant, this may not be legitimate
     */
    public static final ASN1ObjectIdentifier holdInstruction = new ASN1ObjectIdentifier("1.2.840.10040.2"); //VENDOR SPECIFIC

    /**
     * This OI constant defines normal instruction
     */
    public static final ASN1ObjectIdentifier holdinstruction_none = new ASN1ObjectIdentifier("1.2.840.10040.2.1");

    /**
    * This OI constant defines contact with the certificate issuer instruction
     */
    public static final ASN1ObjectIdentifier holdinstruction_callissuer = new ASN1ObjectIdentifier("1.2.840.10040.2.2");

    /**
    * This OI constant defines always reject the certificate instruction
     */
    public static final ASN1ObjectIdentifier holdinstruction_reject = new ASN1ObjectIdentifier("1.2.840.10040.2.3");

    /**
     * Null until it is set or decoded.
     */
    ASN1ObjectIdentifier instructionCode = null;


    /**
     * Construct an extension with the default hold instruction code OI
     */
    public HoldInstructionCode()
    {
      super(OIDs.holdInstructionCode);
    }

    /**
     * Construct an extension with the given OI
     */
    public HoldInstructionCode(ASN1ObjectIdentifier baseId)
    {
      // The given OID becomes the extension's own OID, not the hold instruction value.
      super(baseId);
    }


    /**
     * @see Extension
     */
    public ASN1OctetString getExtensionValue()
      throws ExtensionsException
    {
            try
            {
                // The bare OID is encoded with BERCoder; it is not wrapped in a SEQUENCE.
                return(new ASN1OctetString(com.elvinex.jcrypto.coders.BERCoder.encode(instructionCode)));
            } catch(com.elvinex.jcrypto.coders.CoderException ce)
            {
                throw new ExtensionsException(ce);
            } //end catch
    }

    /**
     * @return the hold instruction code that was set or decoded, or null if none
    */
    public ASN1ObjectIdentifier getHoldInstructionCode() {
        return instructionCode;
    }


     /**
     * @see Extension
     */
    public void setCritical(boolean critical, boolean isCRLEntry)
        throws CertificateException,ExtensionsException
    {
        // For a CRL entry, only non-critical is accepted; outside a CRL entry, either value
        // passes. The one-argument setCritical inherited from Extension does no such check.
        if(isCRLEntry && critical)
        {
          throw new CertificateException("HoldInstructionCode.setCritical(),"+
                                         "The hold instruction code is a"+
                                         " non-critical CRL entry extension.");
        } else
            setCritical(critical);
    }

    /**
     * @see Extension
     */
        public void setExtensionValue(ASN1OctetString extensionValue)
           throws ExtensionsException
        {
            try
            {
                // The decoded value must be an OID. Any other type raises ClassCastException,
                // which this catch does not wrap.
                instructionCode = (ASN1ObjectIdentifier) com.elvinex.jcrypto.coders.BERCoder.decode(extensionValue.getValue());
                return;
            }
            catch(com.elvinex.jcrypto.coders.CoderException coe)
            {
                throw new ExtensionsException(coe);
            } //end catch
        }

    /**
     * Set the hold instruction code from an ASN.1 object identifier
     * */
    public void setHoldInstructionCode(ASN1ObjectIdentifier instructionCode) {
        this.instructionCode = instructionCode;
    }
}
