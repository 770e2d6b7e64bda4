/*
 * Converts RC2 secret keys to and from SecretKeySpec. Any SecretKeySpec is relabelled "RC2" with
 * the same bytes, and any SecretKey goes back into a SecretKeySpec under its own algorithm name.
 * Key translation always throws.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class JCRYPTO_RC2KeyFactory extends SecretKeyFactorySpi
{

    public JCRYPTO_RC2KeyFactory()
    {
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        // The incoming spec's algorithm name is not examined; for example, a spec labelled "AES"
        // still yields an "RC2" key with the same bytes.
        if(keySpec instanceof SecretKeySpec)
        {
            SecretKeySpec secretkeyspec = new SecretKeySpec(((SecretKeySpec)keySpec).getEncoded(), "RC2");
            return secretkeyspec;
        } else
        {
            throw new InvalidKeySpecException("Invalid KeySpec");
        }
    }

    protected KeySpec engineGetKeySpec(SecretKey secretkey, Class cls)
        throws InvalidKeySpecException
    {
        // Neither the requested class nor the key's algorithm is examined. A null or empty
        // encoding makes SecretKeySpec throw IllegalArgumentException instead of
        // InvalidKeySpecException.
        return new SecretKeySpec(secretkey.getEncoded(), secretkey.getAlgorithm());
    }

    protected SecretKey engineTranslateKey(SecretKey secretkey)
        throws InvalidKeyException
    {
        throw new InvalidKeyException("not implemented");
    }
}
