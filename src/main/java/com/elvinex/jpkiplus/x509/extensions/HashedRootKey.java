package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This extension is for vendor-specific use only.
 */
public class HashedRootKey extends Extension
{
    byte[] bytes;

    /**
     * Package-private, so only this package can create instances. The array is stored by
     * reference, so later changes to the caller's array show in the extension.
     */
    HashedRootKey(byte[] bytes)
    {
      super(OIDs.id_set_HashedRootKey);
      this.bytes = bytes;
    }

    /**
     * @return the byte [] associated with the extension
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * @see Extension
     */
    public ASN1OctetString getExtensionValue() {
        return new ASN1OctetString(bytes);
    }

    /**
     * @param bytes set the byte [] associated with this extension 
     */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * @see Extension
     */
    public void setExtensionValue(ASN1OctetString extensionValue) {
        // The octet string content becomes the bytes as is, with no decoding or checks.
        this.bytes = extensionValue.getValue();
    }
}
