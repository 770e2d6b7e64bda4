/*
 * Wraps passwords as PBE secret keys. The password of a PBEKeySpec goes into a PBEKey.
 * engineGetKeySpec and engineTranslateKey rebuild a PBEKeySpec or a fresh PBEKey from an existing
 * key's password. Both reverse paths accept only PBEKey instances that report the algorithm "PBE".
 * Each construction first calls JCEAuthenticator with this class.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;

public class JCRYPTO_PBEKeyFactory extends SecretKeyFactorySpi
{

    public JCRYPTO_PBEKeyFactory()
    {
        // Runs on every instantiation, before the factory can handle any key.
        JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if(keySpec instanceof PBEKeySpec)
        {
            // Only the password is taken, so a salt or iteration count held by the PBEKeySpec is
            // not part of the resulting PBEKey.
            PBEKey pbekey = new PBEKey(((PBEKeySpec)keySpec).getPassword());
            return pbekey;
        } else
        {
            throw new InvalidKeySpecException("JCRYPTO_PBEKeyFactory::engineGenerateSecret(KeySpec) - only key spec of type PBEKeySpec supported.");
        }
    }

    protected KeySpec engineGetKeySpec(SecretKey secretkey, Class cls)
        throws InvalidKeySpecException
    {
        try
        {
            if(!"PBE".equals(secretkey.getAlgorithm()) || !(secretkey instanceof PBEKey))
                throw new InvalidKeySpecException((new StringBuffer("Not a PBE key: ")).append(secretkey).toString());
            // Compared by identity against the cached class, so only PBEKeySpec itself is
            // accepted.
            if(cls == (pbeKeySpecClass != null ? pbeKeySpecClass : (pbeKeySpecClass = classForName("javax.crypto.spec.PBEKeySpec"))))
            {
                PBEKeySpec pbekeyspec = new PBEKeySpec(((PBEKey)secretkey).getPassword());
                return pbekeyspec;
            } else
            {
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
     * Unlike engineGetKeySpec, every failure here comes out as an InvalidKeyException prefixed
     * "Error generating key spec: ". This includes the InvalidKeySpecException raised for a key
     * that is not a PBE key.
     */
    protected SecretKey engineTranslateKey(SecretKey secretkey)
        throws InvalidKeyException
    {
        try
        {
            if(!"PBE".equals(secretkey.getAlgorithm()) || !(secretkey instanceof PBEKey))
                throw new InvalidKeySpecException((new StringBuffer("Not a PBE key: ")).append(secretkey).toString());
            // A new PBEKey is built from the password, so the caller gets a distinct object rather
            // than the key passed in.
            PBEKey pbekey = new PBEKey(((PBEKey)secretkey).getPassword());
            return pbekey;
        }
        catch(Exception exception)
        {
            throw new InvalidKeyException((new StringBuffer("Error generating key spec: ")).append(exception).toString());
        }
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

    // lazily resolved class used for key spec comparisons
    static Class pbeKeySpecClass;
}
