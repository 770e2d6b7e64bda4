package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.pkcs11.provider.keygen.profile.ProfileException;
import com.elvinex.pkcs11.util.PKCS11RSAPrivateKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11RSAPublicKeyTemplate;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Class used to specify an RSA key pair by means of a public and a private
 * key template.
 */
public abstract class PKCS11_RSA_KeyPairGenerationSpec implements AlgorithmParameterSpec {

    /**
     * This array is public and can be changed. initTemplates passes its own array with the same
     * bytes, so changes here do not reach the templates built by this class.
     */
    public static final byte[] DEFAULT_PUBLIC_EXPONENT = {(byte) 0x01, (byte) 0x00, (byte) 0x01
    };

    /**
     * Both templates exist before initTemplates runs from the constructor. Subclasses then add
     * usage attributes on top of the defaults set there.
     */
    protected PKCS11RSAPrivateKeyTemplate privateTemplate = new PKCS11RSAPrivateKeyTemplate();
    protected PKCS11RSAPublicKeyTemplate publicTemplate = new PKCS11RSAPublicKeyTemplate();

    /**
     * Constructor using a key length of 1024 bits.
     */
    public PKCS11_RSA_KeyPairGenerationSpec() {
        initTemplates(1024);
    }

    /**
     * Constructor.
     * @param modBits  Key length.
     */
    public PKCS11_RSA_KeyPairGenerationSpec(int modBits) {
        initTemplates(modBits);
    }

    /**
     * Sets the usage attributes on both templates from the certificate key usage bits. A profile
     * may refuse a combination by throwing ProfileException.
     */
    abstract public void configureFromIntendedKeyUsage(KeyUsage keyUsage) throws ProfileException;

    /**
     * Return a copy of the template that contains the private key attributes,
     * or null if it cannot be cloned.
     */
    public PKCS11RSAPrivateKeyTemplate getPrivateTemplate() {
        try {
            // Returns a clone so callers cannot change the template this spec holds. Returns null
            // instead of throwing if cloning is not supported.
            return (PKCS11RSAPrivateKeyTemplate) privateTemplate.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * Return a copy of the template that contains the public key attributes,
     * or null if it cannot be cloned.
     */
    public PKCS11RSAPublicKeyTemplate getPublicTemplate() {
        try {
            return (PKCS11RSAPublicKeyTemplate) publicTemplate.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * Set a new private key and public key template for this key pair spec.
     *
     * @param pubKeyTemplate the new public key template. If this is null, the
     * public key template currently configured in this item will not be
     * modified.
     * @param privKeyTemplate the new private key template. If this is null, the
     * private key template currently configured in this item will not be
     * modified.
     */
    public void setTemplates(
            PKCS11RSAPublicKeyTemplate pubKeyTemplate,
            PKCS11RSAPrivateKeyTemplate privKeyTemplate) {
        if (pubKeyTemplate != null) {
            // Keeps the caller's object, not a copy. Later changes made by the caller, and by
            // configureFromIntendedKeyUsage, show up in it. The defaults from initTemplates do not
            // carry over to a replacement template.
            publicTemplate = pubKeyTemplate;
        }
        if (privKeyTemplate != null) {
            privateTemplate = privKeyTemplate;
        }
    }

    //creates the base templates
    private void initTemplates(int modBits){
        byte[] defaultPublicExponent = new byte[] {(byte) 0x01, (byte) 0x00, (byte) 0x01
        };
        // The public half carries the modulus size and exponent. The private half is marked
        // private and sensitive. Both are token objects.
        publicTemplate.addModulusBits(modBits);
        publicTemplate.addPublicExponent(defaultPublicExponent);
        publicTemplate.addToken(true);
        
        privateTemplate.addPrivate(true);
        privateTemplate.addSensitive(true);
        privateTemplate.addToken(true);
    }
}
