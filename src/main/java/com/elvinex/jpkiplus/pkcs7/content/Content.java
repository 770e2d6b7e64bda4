package com.elvinex.jpkiplus.pkcs7.content;

import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import javax.crypto.Cipher;

/**
 * The base of the PKCS #7 content types. A content is written as BER to a stream, so that an
 * enclosing SignedData or EnvelopedData can digest or encrypt it while writing its own encoding.
 */
public abstract class Content implements ASN1Interface {
    /** The content type OID, set by each subclass. */
    protected ASN1ObjectIdentifier contentType = null;

    /** The digest the content is fed to while being written, if any. */
    protected MessageDigest digest = null;

    /** The cipher the content is encrypted with while being written, if any. */
    protected Cipher cipher = null;

    /** The BER encoding written by the content. */
    protected ByteArrayOutputStream berStream = null;

    /** Scratch stream and byte arrays of the subclasses' encoders. */
    protected ByteArrayOutputStream stream = null;
    /**
     * Scratch arrays are overwritten by each encode.
     */
    protected byte[] encoded = null;
    protected byte[] der = null;

    /** True when the content is left out of its ContentInfo (a detached signature). */
    protected boolean contentNull = false;

    /**
     * The base class never fills this stream; subclasses build it.
     */
    public ByteArrayOutputStream getBERStream() {
        return berStream;
    }

    public ASN1ObjectIdentifier getContentType() {
        return contentType;
    }

    public boolean isContentNull() {
        return contentNull;
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    /**
     * Leaves the content out of its ContentInfo.
     */
    public void setContentNull() {
        // Once set, nothing in this class clears it.
        contentNull = true;
    }

    public void setDigest(MessageDigest digest) {
        // This only stores the digest. A subclass that already holds content may feed it here, as
        // Data does.
        this.digest = digest;
    }
}
