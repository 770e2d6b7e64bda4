/*
 * Checks the provider's RSA key pair generator and RSA cipher by passing ciphertexts to and from
 * SunJCE. setUp makes one key pair once. It rebuilds the same numbers as JDK key objects through
 * the SunRsaSign key factory, so both providers work on one key. The tests only read the two
 * static pairs. crypt runs one whole encryption or decryption on a fresh Cipher. The tests encrypt
 * with one provider and decrypt with the other, then check that a wrong key or a wrong OAEP label
 * fails and that a cipher still works afterwards.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RSA key pairs of the JCRYPTO provider and its RSA cipher against SunJCE. */
class RSACipherTest
{
    /**
     * The message is 14 bytes. A 1024-bit block leaves room for 117 bytes under PKCS#1 (128 - 11)
     * and 86 under OAEP with SHA-1 (128 - 42), so each cipher takes the message in one block.
     */
    private static final byte[] MESSAGE = "attack at dawn".getBytes(StandardCharsets.US_ASCII);
    private static KeyPair ours;
    private static KeyPair sun;

    @BeforeAll
    static void setUp() throws Exception
    {
        // Every lookup below names the provider, so this runs first.
        JCryptoInit.init();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "JCRYPTO");
        // not initialized: the generator's 1024-bit default and the default random
        ours = kpg.generateKeyPair();
        // the same key as the JDK's own key objects, for SunJCE
        KeyFactory kf = KeyFactory.getInstance("RSA", "SunRsaSign");
        // The casts expect the generator to return CRT private keys; all eight CRT values are
        // copied so SunJCE decrypts with the very same private key.
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey)ours.getPrivate();
        RSAPublicKey pub = (RSAPublicKey)ours.getPublic();
        sun = new KeyPair(kf.generatePublic(new RSAPublicKeySpec(pub.getModulus(), pub.getPublicExponent())),
                kf.generatePrivate(new RSAPrivateCrtKeySpec(priv.getModulus(), priv.getPublicExponent(),
                        priv.getPrivateExponent(), priv.getPrimeP(), priv.getPrimeQ(), priv.getPrimeExponentP(),
                        priv.getPrimeExponentQ(), priv.getCrtCoefficient())));
    }

    @Test
    void generatedKeyPairIsAConsistentRSAKey()
    {
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey)ours.getPrivate();
        RSAPublicKey pub = (RSAPublicKey)ours.getPublic();
        // 1024 is the generator's default size, since setUp never calls initialize.
        assertEquals(1024, pub.getModulus().bitLength());
        // The modulus must be p times q and must be the same in both halves of the pair.
        assertEquals(priv.getPrimeP().multiply(priv.getPrimeQ()), pub.getModulus());
        assertEquals(pub.getModulus(), priv.getModulus());
    }

    /**
     * Each call gets a new Cipher, so nothing carries over from an earlier call or a failed one.
     */
    private static byte[] crypt(String transformation, String provider, int mode, java.security.Key key, byte[] in)
            throws Exception
    {
        Cipher c = Cipher.getInstance(transformation, provider);
        c.init(mode, key);
        return c.doFinal(in);
    }

    @Test
    void pkcs1AndOaepInteroperateWithSunJCEBothWays() throws Exception
    {
        // Each row pairs the provider's name with SunJCE's name for the same scheme; the OAEP
        // names differ only in writing SHA1 or SHA-1. The first name labels assertion failures.
        String[][] names = {{"RSA/ECB/PKCS1Padding", "RSA/ECB/PKCS1Padding"},
                {"RSA/ECB/OAEPWithSHA1AndMGF1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"}};
        for (String[] n : names) {
            // Both paddings add random bytes, so ciphertexts from the two providers cannot be
            // compared directly; a round trip through the other provider is checked instead.
            byte[] toSun = crypt(n[0], "JCRYPTO", Cipher.ENCRYPT_MODE, ours.getPublic(), MESSAGE);
            assertArrayEquals(MESSAGE, crypt(n[1], "SunJCE", Cipher.DECRYPT_MODE, sun.getPrivate(), toSun), n[0]);
            byte[] fromSun = crypt(n[1], "SunJCE", Cipher.ENCRYPT_MODE, sun.getPublic(), MESSAGE);
            assertArrayEquals(MESSAGE, crypt(n[0], "JCRYPTO", Cipher.DECRYPT_MODE, ours.getPrivate(), fromSun), n[0]);
        }
    }

    @Test
    void ciphertextUnderAnotherKeyDoesNotDecrypt() throws Exception
    {
        // An independent key of the same size, from the JDK's generator.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        kpg.initialize(1024);
        KeyPair other = kpg.generateKeyPair();
        byte[] ct = crypt("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.ENCRYPT_MODE, other.getPublic(), MESSAGE);
        // Under the wrong private key the recovered block fails the PKCS#1 padding check.
        assertThrows(BadPaddingException.class,
                () -> crypt("RSA/ECB/PKCS1Padding", "JCRYPTO", Cipher.DECRYPT_MODE, ours.getPrivate(), ct));
        // An OAEP block made with another label does not decrypt with the empty one.
        Cipher labelled = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "SunJCE");
        // The label is the single byte 1. The provider's cipher is set up without parameters, so
        // it checks against the empty label.
        labelled.init(Cipher.ENCRYPT_MODE, sun.getPublic(),
                new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, new PSource.PSpecified(new byte[] {1})));
        byte[] lct = labelled.doFinal(MESSAGE);
        assertThrows(BadPaddingException.class,
                () -> crypt("RSA/ECB/OAEPWithSHA1AndMGF1Padding", "JCRYPTO", Cipher.DECRYPT_MODE, ours.getPrivate(), lct));
        // After the failed decryption the same cipher takes a new key, and after doFinal the next message.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "JCRYPTO");
        c.init(Cipher.DECRYPT_MODE, ours.getPrivate());
        // Any exception will do here; what matters is that the same cipher can then be initialized
        // again.
        assertThrows(Exception.class, () -> c.doFinal(ct));
        c.init(Cipher.ENCRYPT_MODE, ours.getPublic());
        // This result is thrown away. The second doFinal below must still give a valid ciphertext,
        // which shows the cipher starts a new message after doFinal.
        c.doFinal(MESSAGE);
        assertArrayEquals(MESSAGE,
                crypt("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.DECRYPT_MODE, sun.getPrivate(), c.doFinal(MESSAGE)));
    }
}
