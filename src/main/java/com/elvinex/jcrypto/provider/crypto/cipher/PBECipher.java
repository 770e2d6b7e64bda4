package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.pkcs.PassPhraseProtect;
import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcrypto.provider.crypto.keygen.PBEKey;
import com.elvinex.jcrypto.provider.crypto.parameters.PBEParameterGenerator;
import com.elvinex.jcrypto.utils.Buffer;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Base of the password-based ciphers. pkcs.PassPhraseProtect derives the key and IV from the
 * password of a PBEKey (SecretKeyFactory "PBE"), the salt and the iteration count: by PKCS#5 v1.5
 * from the password bytes, or by PKCS#12 from the password as a BMPString with its 00 00
 * terminator. The data then goes through this provider's own cipher, named by the subclass.
 */
public abstract class PBECipher extends CipherSpi
{
    private final ASN1ObjectIdentifier oid;

    private final boolean pkcs12;

    private final String transformation;

    private Cipher cipher;

    private byte[] salt = null;

    private int iterations;

    /**
     * @param oid the PassPhraseProtect algorithm, which picks the digest and the key length
     * @param pkcs12 true for the PKCS#12 key derivation, false for PKCS#5 v1.5
     * @param transformation the data cipher of this provider, as PassPhraseProtect names it
     */
    protected PBECipher(ASN1ObjectIdentifier oid, boolean pkcs12, String transformation)
    {
        // Authentication runs before any field is set, so an engine that fails throws a
        // SecurityException and is never built.
        JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
        this.oid = oid;
        this.pkcs12 = pkcs12;
        this.transformation = transformation;
        try
        {
            // The data cipher is looked up by the provider name "JCRYPTO", so this provider must
            // be installed under that name; a failed lookup becomes a ProviderException.
            cipher = Cipher.getInstance(transformation, "JCRYPTO");
        }
        catch (GeneralSecurityException e)
        {
            throw new ProviderException(e);
        }
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
    throws IllegalBlockSizeException, BadPaddingException
    {
        // All data calls go straight to the inner cipher, which keeps the state between update and
        // final.
        return cipher.doFinal(input, inputOffset, inputLen);
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
    }

    protected int engineGetBlockSize()
    {
        return cipher.getBlockSize();
    }

    protected byte[] engineGetIV()
    {
        return cipher.getIV();
    }

    protected int engineGetOutputSize(int inputLen)
    {
        return cipher.getOutputSize(inputLen);
    }

    /**
     * The salt and iteration count as AlgorithmParameters "PBE", or null before the first init.
     */
    protected AlgorithmParameters engineGetParameters()
    {
        if (salt == null)
        {
            return null;
        }
        try
        {
            // After encryption with a drawn salt, these parameters are the only record of that
            // salt and count, and decryption needs them.
            AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", "JCRYPTO");
            params.init(new PBEParameterSpec(salt, iterations));
            return params;
        }
        catch (GeneralSecurityException e)
        {
            throw new ProviderException(e);
        }
    }

    protected void engineInit(int opmode, Key key, SecureRandom random)
    throws InvalidKeyException
    {
        try
        {
            // Without parameters only encryption succeeds; for decryption the
            // InvalidAlgorithmParameterException is reported as an InvalidKeyException.
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        PBEParameterSpec spec = null;
        try
        {
            // A null AlgorithmParameters reaches the spec overload as null, so encryption then
            // draws its own salt.
            if (params != null)
            {
                spec = params.getParameterSpec(PBEParameterSpec.class);
            }
        }
        catch (Exception e)
        {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
        engineInit(opmode, key, spec, random);
    }

    /**
     * Encryption without parameters draws a random salt and takes the default iteration count of
     * PBEParameterGenerator; decryption needs the PBEParameterSpec used to encrypt.
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (!(key instanceof PBEKey))
        {
            throw new InvalidKeyException("PBECipher::engineInit - only a PBEKey (SecretKeyFactory \"PBE\") is accepted");
        }
        if (params instanceof PBEParameterSpec)
        {
            // The copy keeps a later change to the caller's array from altering the parameters
            // that engineGetParameters reports.
            salt = ((PBEParameterSpec) params).getSalt().clone();
            iterations = ((PBEParameterSpec) params).getIterationCount();
        }
        else if (params == null && opmode == Cipher.ENCRYPT_MODE)
        {
            salt = new byte[PassPhraseProtect.SALT_SIZE];
            random.nextBytes(salt);
            iterations = PBEParameterGenerator.ITERATION_COUNT;
        }
        else
        {
            throw new InvalidAlgorithmParameterException("PBECipher::engineInit - a PBEParameterSpec with the salt and iteration count is expected");
        }

        char[] password = ((PBEKey) key).getPassword();
        // A null password is treated like an empty one.
        int length = (password == null) ? 0 : password.length;
        SecretKey secretKey;
        AlgorithmParameterSpec iv = null;
        try
        {
            PassPhraseProtect protect = new PassPhraseProtect();
            protect.setUpCipherAndHash(oid);
            // both derivations may clear the salt they are given, so each gets a copy
            if (pkcs12)
            {
                // Each char becomes two big-endian bytes and a 00 00 terminator follows: "ab"
                // gives 00 61 00 62 00 00, six bytes, and an empty password gives just 00 00.
                byte[] bmp = new byte[2 * length + 2];
                for (int i = 0; i < length; i++)
                {
                    bmp[2 * i] = (byte) (password[i] >>> 8);
                    bmp[2 * i + 1] = (byte) password[i];
                }
                protect.generateKeyMaterialPKCS12(bmp, salt.clone(), iterations, -1, false);
            }
            else
            {
                byte[] bytes = new byte[length];
                for (int i = 0; i < length; i++)
                {
                    // Only the low 8 bits of each char are kept, so a character above U+00FF loses
                    // its high byte.
                    bytes[i] = (byte) password[i];
                }
                protect.generateKeyMaterialPKCS5(new Buffer(bytes), salt.clone(), iterations);
            }
            secretKey = protect.getSecretKey();
            // a stream cipher (block size 0) takes no IV
            if (cipher.getBlockSize() != 0)
            {
                iv = protect.getIV();
            }
        }
        catch (Exception e)
        {
            // Any exception from the derivation becomes an InvalidKeyException, raised after salt
            // and iterations have already been replaced.
            throw new InvalidKeyException("PBECipher::engineInit - the key derivation failed: " + e.getMessage());
        }

        // Without an IV, as for the block size 0 of a stream cipher, the data cipher is
        // initialised with the key alone.
        if (iv == null)
        {
            cipher.init(opmode, secretKey, random);
        }
        else
        {
            cipher.init(opmode, secretKey, iv, random);
        }
    }

    /**
     * The mode is fixed by the data cipher; only its own name is accepted.
     */
    protected void engineSetMode(String mode)
    throws NoSuchAlgorithmException
    {
        // The match ignores case and needs "/MODE/": for "DES/CBC/PKCS5Padding" "cbc" passes and
        // "ECB" fails; "RC4" has no slashes, so every mode is refused.
        if (transformation.toUpperCase().indexOf("/" + mode.toUpperCase() + "/") < 0)
        {
            throw new NoSuchAlgorithmException("PBECipher::engineSetMode - mode " + mode + " is not supported by " + transformation);
        }
    }

    /**
     * The padding is fixed by the data cipher; only its own name is accepted.
     */
    protected void engineSetPadding(String padding)
    throws NoSuchPaddingException
    {
        // The suffix match ignores case: "pkcs5padding" passes for the block transformations,
        // while "RC4" refuses every padding.
        if (!transformation.toUpperCase().endsWith("/" + padding.toUpperCase()))
        {
            throw new NoSuchPaddingException("PBECipher::engineSetPadding - padding " + padding + " is not supported by " + transformation);
        }
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
    {
        return cipher.update(input, inputOffset, inputLen);
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws ShortBufferException
    {
        return cipher.update(input, inputOffset, inputLen, output, outputOffset);
    }
}
