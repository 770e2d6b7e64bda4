package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * The X.509 subject key identifier extension.
 *
 */
public class SubjectKeyIdentifier extends Extension {

    private byte[] keyIdentifier = null;

    /**
     * Constructs a subjectKeyIndentifier extension.
     */
    public SubjectKeyIdentifier() {
        super(OIDs.subjectKeyIdentifier);
    }

    /**
     * Constructs a SubjectKeyIdentifier extension.
     * @param key PublicKey.
     * @throws ExtensionsException
     */
    public SubjectKeyIdentifier(PublicKey key) throws ExtensionsException {
        super(OIDs.subjectKeyIdentifier);
        this.setKeyIdentifier(key);
    }

    /**
     * Constructs a SubjectKeyIdentifier extension.
     * @param keyIdentifier byte[].
     */
    public SubjectKeyIdentifier(byte[] keyIdentifier) {
        super(OIDs.subjectKeyIdentifier);
        // The caller's array is kept without copying, so changes to it alter the identifier.
        this.keyIdentifier = keyIdentifier;
    }

    /**
     * Compares two key identifiers for equality.
     * @param obj AuthorityKeyIdentifier
     * @return boolean
     */
    public boolean compare(AuthorityKeyIdentifier obj) {
        // Matches only the key identifier field of the AuthorityKeyIdentifier.
        return Utils.cmpByteArrays(this.getKeyIdentifier(), obj.getKeyIdentifier());
    }

    /**
     * Compares two key identifiers for equality.
     * @param obj SubjectKeyIdentifier
     * @return boolean
     */
    public boolean equals(Object obj) {
        // A non-SubjectKeyIdentifier argument, or null, is never equal. hashCode is
        // overridden to match.
        if (!(obj instanceof SubjectKeyIdentifier)) {
            return false;
        }
        return Utils.cmpByteArrays(((SubjectKeyIdentifier) obj).getKeyIdentifier(), this.getKeyIdentifier());
    }

    /**
     * Returns a hash code consistent with equals.
     * @return int
     */
    public int hashCode() {
        return Arrays.hashCode(this.keyIdentifier);
    }

    /**
     * Return the DER encoding of this object.
     * @return ASN1OctetString    The DER encoded value of the subjectKeyIdentifier extension.
     * @throws ExtensionsException The exception thrown by the method.
     */
    public ASN1OctetString getExtensionValue() throws ExtensionsException {

        if (this.keyIdentifier == null) {
            throw new ExtensionsException("SubjectKeyIdentifier::getExtensionValue() - keyIdentifier value is null, can't create extension.");
        }

        try {
            // The extension value is an OCTET STRING whose contents are the DER of the
            // identifier's own OCTET STRING, so it is wrapped twice.
            return new ASN1OctetString(DERCoder.encode(new ASN1OctetString(keyIdentifier)));
        } catch(Exception e) {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Returns the subject key identifier.
     * @return byte[]
     */
    public byte[] getKeyIdentifier() {
        return this.keyIdentifier;
    }

    /**
     * This method should never be called, because by definition the subjectKeyIdentifier
     * extension can never be marked as critical.
     * @param critical The critical flag.
     * @throws ExtensionsException The thrown exception.
     */
    public void setCritical(boolean critical) throws ExtensionsException {

        if (critical)
            throw new ExtensionsException("SubjectKeyIdentifier::setCritical() - a subjectKeyIdentifier extension can never be critical.");
        else
           super.critical = critical;

    }

    /**
     * Constructs this object out of the DER encoding found in the X509 extension. <br>
     * @param value ASN1OctetString  The DER encoding of the subjectKeyIdentifier extension.
     * @throws ExtensionsException
     */
    public void setExtensionValue(ASN1OctetString value) throws ExtensionsException {

        try {

            this.keyIdentifier = ((ASN1OctetString)DERCoder.decode(value.getValue())).getValue();

        } catch(Exception e) {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Sets the key identifier from the SHA-1 hash of the DER encoded
     * subjectPublicKey BIT STRING: the four bits 1000 followed by the
     * last 60 bits of the hash.
     * @param key PublicKey.
     * @throws ExtensionsException
     */
    public void setKeyIdentifier(PublicKey key) throws ExtensionsException {

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte hash[];
            // Take the subjectPublicKey BIT STRING out of the encoded key,
            // if we can. If the key is not a SEQUENCE followed by a
            // BIT STRING, hash the whole encoded key wrapped in a BIT STRING.
            try {
                ASN1Object obj = DERCoder.decode(key.getEncoded());
                // A valid key encoding is SEQUENCE { algorithm, subjectPublicKey BIT STRING }, and
                // only the BIT STRING's DER is hashed.
                if (obj.getComponent(0) instanceof ASN1Sequence &&
                    obj.getComponent(1) instanceof ASN1BitString) {
                    md.update(DERCoder.encode(obj.getComponent(1)));
                } else {
                    // Just hash the whole thing.
                    md.update(DERCoder.encode(new ASN1BitString(key.getEncoded(), 0)));
                }
            } catch(Exception e) {
                // Just hash the whole thing.
                md.update(DERCoder.encode(new ASN1BitString(key.getEncoded(), 0)));
            }

            hash = md.digest();

            // Keep the last 64 bits of the hash; the first byte is 1000 binary
            // followed by the rightmost four bits of hash byte 12.
            this.keyIdentifier = new byte[8];
            // SHA-1 yields 20 bytes; bytes 12 to 19 are the last 64 bits. The top four bits of
            // byte 12 are replaced by 1000, e.g. hash[12]=0x3C gives 0x8C.
            this.keyIdentifier[0] = (byte) ((hash[12] & 0x0F) | (byte) 0x80);
            for (int i=1; i<8; i++) {
                this.keyIdentifier[i] = (byte) ((hash[12+i] & (byte) 0xFF));
            }

        } catch(Exception e) {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Sets the key identifier.
     * @param kid  byte[].
     */
    public void setKeyIdentifier(byte[] kid) {
        this.keyIdentifier = kid;
    }

    /**
     * Returns a String readable form representation of the subjectKeyIdentifier extension.
     * @return String
     */
    public String toString() {
        // The return value;
        String returnedValue = "";


        returnedValue += "SubjectKeyIdentifier: ";

        returnedValue += Utils.toByteString( this.keyIdentifier);

        return returnedValue;
    }
}
