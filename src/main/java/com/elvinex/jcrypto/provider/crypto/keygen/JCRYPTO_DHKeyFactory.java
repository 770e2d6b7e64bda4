/*
 * Converts between Diffie-Hellman key specifications and key objects for the JCA KeyFactory
 * framework. Raw DHPrivateKeySpec and DHPublicKeySpec values are wrapped, together with a
 * DHParameterSpec built from p and g, in DHPrivateKeyHolder or DHPublicKeyHolder. Encoded specs
 * hand their bytes to the holders' byte-array constructors. For export, only PKCS#8 output of a
 * DHPrivateKey is offered, built with PKCS_8 and DERCoder. Key translation always throws.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.PKCS_8;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class JCRYPTO_DHKeyFactory extends KeyFactorySpi
{

    public JCRYPTO_DHKeyFactory()
    {
    }

    /**
     * Raw specs are tested first. X509EncodedKeySpec and PKCS8EncodedKeySpec both reach the same
     * byte-array constructor of DHPrivateKeyHolder, which receives the encoded bytes unchanged.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        // The parameter spec is built from p and g only, so its private-value length getL() is 0.
        if(keySpec instanceof DHPrivateKeySpec)
            return new DHPrivateKeyHolder(((DHPrivateKeySpec)keySpec).getX(), new DHParameterSpec(((DHPrivateKeySpec)keySpec).getP(), ((DHPrivateKeySpec)keySpec).getG()));
        if((keySpec instanceof X509EncodedKeySpec) || (keySpec instanceof PKCS8EncodedKeySpec))
        {
            try
            {
                return new DHPrivateKeyHolder(((EncodedKeySpec)keySpec).getEncoded());
            }
            catch(Exception exception)
            {
                // Only the message of the failure is carried over; no cause is attached.
                throw new InvalidKeySpecException(exception.getMessage());
            }
        } else
        {
            throw new InvalidKeySpecException("JCRYPTO_DHKeyFactory::engineGeneratePrivate(KeySpec) - only key specs of type DHPrivateKeySpec and X509EncodedKeySpec supported.");
        }
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if(keySpec instanceof DHPublicKeySpec)
            return new DHPublicKeyHolder(((DHPublicKeySpec)keySpec).getY(), new DHParameterSpec(((DHPublicKeySpec)keySpec).getP(), ((DHPublicKeySpec)keySpec).getG()));
        if(keySpec instanceof X509EncodedKeySpec)
        {
            try
            {
                return new DHPublicKeyHolder(((X509EncodedKeySpec)keySpec).getEncoded());
            }
            catch(Exception exception)
            {
                throw new InvalidKeySpecException(exception.getMessage());
            }
        } else
        {
            throw new InvalidKeySpecException("JCRYPTO_DHKeyFactory::engineGeneratePublic(KeySpec) - only key specs of type DHPublicKeySpec and X509EncodedKeySpec supported.");
        }
    }

    /**
     * Supports one target class: PKCS8EncodedKeySpec, and only for a key that implements
     * DHPrivateKey. That key is encoded as a PrivateKeyInfo structure and then as DER. Any other
     * requested class is rejected, including X509EncodedKeySpec for public keys.
     */
    protected KeySpec engineGetKeySpec(Key key, Class cls)
        throws InvalidKeySpecException
    {
        try
        {
            // The Class object is resolved once by name and cached in the static field. The test
            // is an identity comparison, so only PKCS8EncodedKeySpec itself matches, not a
            // subclass.
            if(cls == (pkcs8EncodedKeySpecClass != null ? pkcs8EncodedKeySpecClass : (pkcs8EncodedKeySpecClass = classForName("java.security.spec.PKCS8EncodedKeySpec"))))
            {
                if(!(key instanceof DHPrivateKey))
                {
                    throw new InvalidKeySpecException((new StringBuffer("Not a DH private key: ")).append(key).toString());
                } else
                {
                    return new PKCS8EncodedKeySpec(DERCoder.encode(PKCS_8.encodePrivateKeyInfo((PrivateKey)key)));
                }
            } else
            {
                throw new InvalidKeySpecException((new StringBuffer("Unsupported key spec: ")).append(cls.getName()).toString());
            }
        }
        catch(InvalidKeySpecException keySpecException)
        {
            // Rethrown unchanged so the generic handler below does not prefix its message a second
            // time.
            throw keySpecException;
        }
        catch(Exception exception)
        {
            throw new InvalidKeySpecException((new StringBuffer("Error generating key spec: ")).append(exception).toString());
        }
    }

    /**
     * Always throws, whatever key is passed in.
     */
    protected Key engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        throw new InvalidKeyException("JCRYPTO_DHKeyFactory::engineTranslateKey(Key) - method mot supported yet.");
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error that passes through the
     * catch(Exception) blocks of its callers.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // lazily resolved class used for key spec comparisons
    static Class pkcs8EncodedKeySpecClass;
}
