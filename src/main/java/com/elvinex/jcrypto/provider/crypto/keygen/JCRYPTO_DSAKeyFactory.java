/*
 * Converts between DSA key specifications and key objects. Private keys can come from raw
 * DSAPrivateKeySpec values, an X509EncodedKeySpec passed to DSAPrivateKeyHolder, plain or
 * passphrase-protected PKCS#8 bytes decoded by PKCS_8, or a PEMPrivateKeySpec that already holds
 * the key. Public keys come from a DSAPublicKeySpec or from X.509 bytes. engineGetKeySpec exports
 * public keys as a DER SubjectPublicKeyInfo and private keys as a DER PKCS#8 PrivateKeyInfo. Key
 * translation always throws.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.PKCS_8;
import com.elvinex.jcrypto.provider.spec.PEMPrivateKeySpec;
import com.elvinex.jcrypto.provider.spec.PKCS8EncryptedKeySpec;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jpkiplus.x509.utils.SubjectPublicKeyInfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class JCRYPTO_DSAKeyFactory extends KeyFactorySpi
{

    public JCRYPTO_DSAKeyFactory()
    {
    }

    /**
     * For the PKCS#8 and PEM specs, the returned key object comes from PKCS_8 or from the spec
     * itself rather than from a DSAPrivateKeyHolder.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        try
        {
            // p, q and g from the spec form the key's DSAParameterSpec, which is stored together
            // with x.
            if(keySpec instanceof DSAPrivateKeySpec)
                return new DSAPrivateKeyHolder(((DSAPrivateKeySpec)keySpec).getX(), new DSAParameterSpec(((DSAPrivateKeySpec)keySpec).getP(), ((DSAPrivateKeySpec)keySpec).getQ(), ((DSAPrivateKeySpec)keySpec).getG()));
            if(keySpec instanceof X509EncodedKeySpec)
                return new DSAPrivateKeyHolder(((X509EncodedKeySpec)keySpec).getEncoded());
            if(keySpec instanceof PKCS8EncodedKeySpec)
            {
                return PKCS_8.decodePrivateKeyInfo(DERCoder.decode(((PKCS8EncodedKeySpec)keySpec).getEncoded()));
            }
            if(keySpec instanceof PKCS8EncryptedKeySpec)
            {
                // The passphrase is wrapped in a Buffer and passed with the encrypted bytes to
                // PKCS_8.decode, whose result is returned directly.
                return PKCS_8.decode(new Buffer(((PKCS8EncryptedKeySpec)keySpec).getPassphrase()), ((PKCS8EncryptedKeySpec)keySpec).getEncoded());
            }
            if(keySpec instanceof PEMPrivateKeySpec)
                return ((PEMPrivateKeySpec)keySpec).getPrivateKey();
            else
                throw new InvalidKeySpecException("JCRYPTO_DSAKeyFactory::engineGeneratePrivate(KeySpec) - only key specs of type DSAPrivateKeySpec, PKCS8EncodedKeySpec, PKCS8EncryptedKeySpec and X509EncodedKeySpec supported.");
        }
        catch(InvalidKeySpecException keySpecException)
        {
            // Rethrown unchanged so the generic handler below does not wrap it a second time.
            throw keySpecException;
        }
        catch(Exception exception)
        {
            // Any other failure, such as a DER parse error, becomes an InvalidKeySpecException
            // with the exception's toString appended.
            throw new InvalidKeySpecException((new StringBuffer("Error generating key spec: ")).append(exception).toString());
        }
    }

    /**
     * Unlike engineGeneratePrivate, only the X.509 branch sits in a try block, and only the
     * failure's message is carried into the InvalidKeySpecException.
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if(keySpec instanceof DSAPublicKeySpec)
            return new DSAPublicKeyHolder(((DSAPublicKeySpec)keySpec).getY(), new DSAParameterSpec(((DSAPublicKeySpec)keySpec).getP(), ((DSAPublicKeySpec)keySpec).getQ(), ((DSAPublicKeySpec)keySpec).getG()));
        if(keySpec instanceof X509EncodedKeySpec)
        {
            try
            {
                return new DSAPublicKeyHolder(((X509EncodedKeySpec)keySpec).getEncoded());
            }
            catch(Exception exception)
            {
                throw new InvalidKeySpecException(exception.getMessage());
            }
        } else
        {
            throw new InvalidKeySpecException("JCRYPTO_DSAKeyFactory::engineGeneratePublic(KeySpec) - only key specs of type DSAPublicKeySpec and X509EncodedKeySpec supported.");
        }
    }

    /**
     * The algorithm name must be exactly "DSA", and the requested class then chooses the encoding;
     * the key must also implement the matching DSA interface. For example, a DSAPublicKey with
     * X509EncodedKeySpec.class yields the DER of its SubjectPublicKeyInfo. The same key with
     * PKCS8EncodedKeySpec.class fails with "Not a DSA private key".
     */
    protected KeySpec engineGetKeySpec(Key key, Class cls)
        throws InvalidKeySpecException
    {
        try
        {
            if(!"DSA".equals(key.getAlgorithm()))
                throw new InvalidKeySpecException((new StringBuffer("Not a DSA key: ")).append(key).toString());
            // Classes are compared by identity, so only these exact classes match. Each is
            // resolved once by name and cached in its static field.
            if(cls == (x509EncodedKeySpecClass != null ? x509EncodedKeySpecClass : (x509EncodedKeySpecClass = classForName("java.security.spec.X509EncodedKeySpec"))))
            {
                if(!(key instanceof DSAPublicKey))
                {
                    throw new InvalidKeySpecException((new StringBuffer("Not a DSA public key: ")).append(key).toString());
                } else
                {
                    return new X509EncodedKeySpec(DERCoder.encode(new SubjectPublicKeyInfo((PublicKey)key)));
                }
            }
            if(cls == (pkcs8EncodedKeySpecClass != null ? pkcs8EncodedKeySpecClass : (pkcs8EncodedKeySpecClass = classForName("java.security.spec.PKCS8EncodedKeySpec"))))
            {
                if(!(key instanceof DSAPrivateKey))
                {
                    throw new InvalidKeySpecException((new StringBuffer("Not a DSA private key: ")).append(key).toString());
                } else
                {
                    return new PKCS8EncodedKeySpec(DERCoder.encode(PKCS_8.encodePrivateKeyInfo((PrivateKey)key)));
                }
            } else
            {
                // Any other requested class is rejected here, DSAPublicKeySpec and
                // DSAPrivateKeySpec included.
                throw new InvalidKeySpecException((new StringBuffer("Unsupported key spec: ")).append(cls.getName()).toString());
            }
        }
        catch(InvalidKeySpecException keySpecException)
        {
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
        throw new InvalidKeyException("JCRYPTO_DSAKeyFactory::engineTranslateKey(Key) - method mot supported yet.");
    }

    /**
     * Turns a missing class into NoClassDefFoundError, which passes through the catch(Exception)
     * in engineGetKeySpec.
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

    // lazily resolved classes used for key spec comparisons
    static Class x509EncodedKeySpecClass;
    static Class pkcs8EncodedKeySpecClass;
}
