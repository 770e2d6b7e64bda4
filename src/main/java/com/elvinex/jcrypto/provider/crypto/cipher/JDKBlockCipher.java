package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.ProviderException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the block ciphers whose one-block transform is handed to the JDK's own "SunJCE"
 * provider (ECB, no padding); modes and padding stay this provider's. SunJCE is named explicitly,
 * because JCRYPTO is installed first and an unqualified lookup would find these classes again.
 */
abstract class JDKBlockCipher extends ModeCipher implements SymmetricCipher
{
    private final String algorithm;

    private Cipher engine;

    private SecretKeySpec key = null;

    protected JDKBlockCipher(String algorithm, int blockSize)
    {
        // Authentication comes first, so a class that fails never creates a SunJCE cipher.
        JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
        this.algorithm = algorithm;
        this.blockSize = blockSize;
        try
        {
            // A missing SunJCE provider or algorithm fails at construction as a ProviderException,
            // not at the first use.
            engine = Cipher.getInstance(algorithm + "/ECB/NoPadding", "SunJCE");
        }
        catch (GeneralSecurityException e)
        {
            throw new ProviderException(e);
        }
    }

    /**
     * Sets the direction of the one-block transform. ECB calls it before the key is known; the key
     * then sets the direction itself.
     */
    protected void initialise(boolean encrypt)
    {
        // Without a key there is nothing to set; initialise(byte[], boolean) sets the direction
        // along with the key.
        if (key != null)
        {
            try
            {
                engine.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, random);
            }
            catch (InvalidKeyException e)
            {
                throw new ProviderException(e);
            }
        }
    }

    /**
     * Takes the key (SunJCE checks its length), and sizes the padder and the mode's feedback to
     * this cipher's block: their defaults are made for 8-byte blocks.
     */
    protected void initialise(byte[] keyBytes, boolean encrypt)
    throws InvalidKeyException
    {
        // a refused key leaves the last accepted one in place
        SecretKeySpec newKey = new SecretKeySpec(keyBytes, algorithm);
        engine.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, newKey, random);
        key = newKey;
        if (paddingImpl != null)
        {
            // Only the padder is resized; without one, the padding step is skipped.
            paddingImpl.initialize(blockSize);
        }
        try
        {
            // The feedback is given in bits: AES gives 16 << 3 = 128, so CFB feeds back a whole
            // block of 16 bytes.
            getMode().setModeFeedBack(blockSize << 3);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    protected int mode_decrypt(byte[] src, byte[] dest)
    {
        return transform(src, dest);
    }

    protected int mode_encrypt(byte[] src, byte[] dest)
    {
        return transform(src, dest);
    }

    // one block, in the direction last set by initialise
    private int transform(byte[] src, byte[] dest)
    {
        // An empty source yields 0 bytes and leaves the engine untouched.
        if (src.length == 0)
        {
            return 0;
        }
        try
        {
            // Exactly one block is taken from offset 0 of src and written at offset 0 of dest; the
            // return value is the number of bytes written.
            return engine.doFinal(src, 0, blockSize, dest, 0);
        }
        catch (GeneralSecurityException e)
        {
            throw new ProviderException(e);
        }
    }
}
