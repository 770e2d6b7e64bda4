package com.elvinex.jpkiplus.pse.v3;

import com.elvinex.jcrypto.asn1.ASN1Boolean;
import com.elvinex.jcrypto.asn1.ASN1Enumerated;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.security.cert.Certificate;

/**
 * <p>
 * PSEKeyPair is a wrapper around a certificate and the associated key to be stored in a PSE.
 * </p>
 */

public class PSEKeyPair implements ASN1Interface
{

    /**
     * Indicates that the certificate corresponds to a software protected key pair.
     */

    public final static int NONE = 0;

    /**
     * Indicates that the certificate corresponds to a key pair held in a PC/SC smart card
     * hardware device.
     */

    public final static int PCSM = 1;

    /**
     * Indicates that the certificate corresponds to a key pair held in a PKCS#11 hardware device
     */

    public final static int PKCS11 = 2;

    private Certificate certificate = null;

    private byte[] encodedDER = null;

    private int hsmType = NONE;

    private boolean secretIsKeyID = false;

    private byte[] secret = null;

    /**
     * Creates a new PSEKeyPair by decoding the passed in ASN1Object
     * 
     * @param obj
     *            the ASN1Object to decode.
     * @exception ASN1Exception if the Object cannot be decoded.
     */

    public PSEKeyPair(ASN1Object obj) throws ASN1Exception
    {
        // No bytes come with an ASN1Object, so the certificate is built from the decoded
        // component.
        encodedDER = null;
        fromASN1Object(obj);
    }

    /**
     * Creates a new PSEKeyPair given a Certificate and associated key material
     * 
     * @param c
     *            the Certificate to combined with the key material.
     * @param k
     *            the secret key material to be combined with the certificate.
     */

    public PSEKeyPair(Certificate c, byte[] k)
    {
        certificate = c;
        secret = k;
    }

    /**
     * Creates a new PSEKeyPair given a Certificate and associated key material, where the key
     * pair is held on some form of HSM
     * 
     * @param c
     *            the Certificate to combine with the key material.
     * @param k
     *            the key material to combine with the certificate.
     * @param t
     *            the HSM type associated with the key pair
     * @param isID
     *            indicates whether the entry is to a key ID or the key directly
     */

    public PSEKeyPair(Certificate c, byte[] k, int t, boolean isID)
    {
        certificate = c;
        secret = k;
        hsmType = t;
        secretIsKeyID = isID;
    }

    /**
     * Creates a new PSEKeyPair by decoding the passed in encoded bytes
     * 
     * @param bytes
     *            the byte array to decode.
     * @exception CoderException if the input cannot be decoded to an ASN1Object.
     * @exception ASN1Exception if the decoded ASN1Object does not have the expected structure.
     */

    public PSEKeyPair(byte[] bytes) throws CoderException, ASN1Exception
    {
        fromDER(bytes);
    }

    /**
     * Decodes a PSEKeyPair from the passed in ASN1Object
     * 
     * @param obj
     *            the ASN1Object to decode.
     * @exception ASN1Exception if the Object cannot be decoded.
     */

    @Override
    public void fromASN1Object(ASN1Object obj) throws ASN1Exception
    {
        // Components are read from the last one backwards because the trailing boolean, enumerated
        // and octet string are optional and written only when set. Each type check consumes at
        // most one component. For example, SEQUENCE {cert, octets} has lastInput 1: the boolean
        // and enumerated checks fail, the octets become the secret, and index 0 is the
        // certificate.
        int index = 0;
        int lastInput = ((ASN1Sequence) obj).getNumberOfComponents() - 1;
        // These are reset to the defaults for absent components, so missing trailing fields decode
        // as NONE and false.
        hsmType = NONE;
        secretIsKeyID = false;

        index = lastInput;
        ASN1Object temp = obj.getComponent(index--);
        if (temp instanceof ASN1Boolean)
        {
            secretIsKeyID = ((ASN1Boolean) temp).getValue();
            // With a single component the index is already negative, so temp keeps its value and
            // the remaining checks fall through by type.
            if (index >= 0)
            {
                temp = obj.getComponent(index--);
            }
        }

        if (temp instanceof ASN1Enumerated)
        {
            hsmType = ((ASN1Enumerated) temp).getValue();
            if (index >= 0)
            {
                temp = obj.getComponent(index--);
            }
        }

        if (temp instanceof ASN1OctetString)
        {
            secret = ((ASN1OctetString) temp).getValue();
            if (index >= 0)
            {
                temp = obj.getComponent(index--);
            }
        }

        try
        {
            if (temp instanceof ASN1Sequence)
            {

                // see if we have the DER encoding available
                // to avoid re-encoding just to decode into a certificate

                if (encodedDER != null)
                {
                    // Component 0 of the stored bytes is the certificate only because toASN1Object
                    // always writes the certificate first.
                    certificate = new JCRYPTO_X509Certificate(DERCoder.getComponent(encodedDER, 0));
                } else
                {
                    certificate = new JCRYPTO_X509Certificate(temp);
                }
            }
        } catch (Exception e)
        {
            // Any certificate construction failure is reported as an ASN1Exception.
            throw new ASN1Exception(e);
        }
    }

    /**
     * Decodes a PSEKeyPair from the passed in DER coded bytes
     * 
     * @param bytes
     *            the byte array to decode.
     * @exception ASN1Exception if the decoded ASN1Object does not have the expected structure.
     * @exception CoderException if the inputs could not be decoded to an ASN1Object.
     */

    public void fromDER(byte[] bytes) throws CoderException, ASN1Exception
    {
        // This must be set before decoding so that fromASN1Object can take the certificate from
        // these bytes.
        encodedDER = bytes;
        try
        {
            ASN1Object obj = DERCoder.decode(bytes);
            fromASN1Object(obj);
        } catch (Exception e)
        {
            // Every failure, including an ASN1Exception from fromASN1Object, reaches the caller as
            // a CoderException.
            throw new CoderException(e);
        }
    }

    /**
     * Returns the certificate in this wrapper.
     * 
     * @return the certificate in this wrapper.
     */

    public Certificate getCertificate()
    {
        return certificate;
    }

    /**
     * Returns the HSM type associated with this wrapper
     * 
     * @return the HSM type in this wrapper.
     */

    public int getHSMType()
    {
        return hsmType;
    }

    /**
     * Returns the key material in this wrapper.
     * 
     * @return the key material in this wrapper.
     */

    public byte[] getSecret()
    {
        return secret;
    }

    /**
     * Returns whether the secret stored is a key ID or the key itself
     * 
     * @return the indication as to whether it's a key ID.
     */

    public boolean getSecretIsKeyID()
    {
        return secretIsKeyID;
    }

    /**
     * Sets the certificate in this wrapper.
     * 
     * @param c
     *            the new certificate for this wrapper.
     */

    public void setCertificate(Certificate c)
    {
        certificate = c;
        // Each setter clears the stored bytes so that toASN1Object never attaches an encoding that
        // no longer matches the fields.
        encodedDER = null;
    }

    /**
     * Sets the HSM type associated with this wrapper
     * 
     * @param t
     *            the HSM type to associate with this wrapper.
     */

    public void setHSMType(int t)
    {
        hsmType = t;
        encodedDER = null;
    }

    /**
     * Sets the key material in this wrapper.
     * 
     * @param k
     *            the new key material for this wrapper.
     */

    public void setSecret(byte[] k)
    {
        secret = k;
        encodedDER = null;
    }

    /**
     * Sets the bit which indicates whether the secret is actually an ID of a key on some form of
     * hardware device rather than the key itself
     * 
     * @param isID
     *            the new indicator bit
     */
    public void setSecretIsKeyID(boolean isID)
    {
        secretIsKeyID = isID;
        encodedDER = null;
    }

    /**
     * Returns the ASN1 representation, as anASN1Object, of this PSEKeyPair
     * 
     * @return the ASN1Object representation of this PSEKeyPair.
     * @exception ASN1Exception if this PSEKeyPair could not be ASN.1 encoded.
     */

    @Override
    public ASN1Object toASN1Object() throws ASN1Exception
    {
        ASN1Sequence obj = new ASN1Sequence();
        if (certificate != null)
        {
            // The certificate must be a JCRYPTO_X509Certificate, otherwise this cast throws.
            obj.addComponent(((JCRYPTO_X509Certificate) certificate).toASN1Object());
        }
        if (secret != null)
        {
            obj.addComponent(new ASN1OctetString(secret));
        }
        // NONE is omitted, which matches the default that fromASN1Object assumes when no
        // enumerated component is present.
        if (hsmType != NONE)
        {
            obj.addComponent(new ASN1Enumerated(hsmType));
        }

        // Only add the boolean if it's true
        if (secretIsKeyID)
        {
            obj.addComponent(new ASN1Boolean(true));
        }

        // These are the bytes this object was decoded from, or null once any setter has run.
        obj.setBERBytes(encodedDER);

        return obj;
    }

    /**
     * Returns this PSEKeyPair in a human readable form.
     * 
     * @return this PSEKeyPair in a human readable form.
     */

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append("PSEKeyPair {\n");
        result.append("Certificate:\n");

        result.append(certificate.toString());

        result.append("Key:\n");
        String keyType = "Software";
        // The hardware label depends only on secretIsKeyID. Any hsmType other than PKCS11,
        // including NONE, prints as PC/SC.
        if (secretIsKeyID)
        {
            keyType = "Hardware ";
            keyType += (hsmType == PKCS11 ? "PKCS#11" : "PC/SC");
        }
        result.append(keyType);

        return result.toString();
    }
}
