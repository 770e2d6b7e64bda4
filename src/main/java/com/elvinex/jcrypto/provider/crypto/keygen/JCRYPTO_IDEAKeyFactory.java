/*
 * Converts IDEA key material between IDEAKeySpec and SecretKey form. Key bytes from an IDEAKeySpec
 * become a SecretKeySpec labelled "IDEA". A SecretKey whose algorithm is "IDEA" goes back into an
 * IDEAKeySpec built from its encoded bytes. Key translation always throws.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.provider.spec.IDEAKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class JCRYPTO_IDEAKeyFactory extends SecretKeyFactorySpi
{

    public JCRYPTO_IDEAKeyFactory()
    {
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if(keySpec instanceof IDEAKeySpec)
        {
            // SecretKeySpec copies the bytes, and it throws IllegalArgumentException, not
            // InvalidKeySpecException, if they are null or empty.
            SecretKeySpec secretkeyspec = new SecretKeySpec(((IDEAKeySpec)keySpec).getKey(), "IDEA");
            return secretkeyspec;
        } else
        {
            throw new InvalidKeySpecException("Invalid KeySpec");
        }
    }

    /**
     * The requested class is not examined, so an IDEAKeySpec comes back for any class. The
     * InvalidKeyException its constructor can throw becomes the same generic
     * InvalidKeySpecException.
     */
    protected KeySpec engineGetKeySpec(SecretKey secretkey, Class cls)
        throws InvalidKeySpecException
    {
        if(!"IDEA".equals(secretkey.getAlgorithm()))
            throw new InvalidKeySpecException("Invalid KeySpec");
        try
        {
            return new IDEAKeySpec(secretkey.getEncoded(), secretkey.getAlgorithm());
        }
        catch(InvalidKeyException invalidkeyexception)
        {
            throw new InvalidKeySpecException("Invalid KeySpec");
        }
    }

    protected SecretKey engineTranslateKey(SecretKey secretkey)
        throws InvalidKeyException
    {
        throw new InvalidKeyException("not implemented");
    }
}
