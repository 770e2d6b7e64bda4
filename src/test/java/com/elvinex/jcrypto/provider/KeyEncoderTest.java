/*
 * Exports JDK-generated RSA and DSA private keys as plain and password-encrypted PKCS #8 through
 * JCRYPTO's KeyEncoder. The results are read back by the JDK's key factories, JCRYPTO's own,
 * SunJCE's EncryptedPrivateKeyInfo handling and the openssl pkcs8 command, and openssl's own
 * encryption is read back by JCRYPTO. Each algorithm uses a pair from keys: the JDK key and the
 * same key in JCRYPTO form. Files go to and from openssl through the shared temporary directory.
 */
package com.elvinex.jcrypto.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.provider.spec.PKCS8EncryptedKeySpec;
import com.elvinex.jcrypto.provider.spec.PKCS8EncryptedParameterSpec;
import com.elvinex.jpkiplus.OpenSSL;

import java.io.File;
import java.nio.file.Files;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PKCS#8 export of private keys through KeyEncoder, read back by the JDK and the JCRYPTO key factories. */
class KeyEncoderTest
{
    // pbeWithSHAAnd3-KeyTripleDES-CBC
    private static final String PBE = "1.2.840.113549.1.12.1.3";

    // "secret", and a password whose BMPString with its 00 00 fills exactly one 64-byte block
    private static final String[] PASSWORDS = {"secret", "abcdefghijklmnopqrstuvwxyz01234"};

    /**
     * Static, so one directory serves every test; the file names are overwritten on each loop
     * pass.
     */
    @TempDir
    static File dir;

    /** A key pair of the JDK's provider for the algorithm, its private key read by JCRYPTO's key factory. */
    private static PrivateKey[] keys(String alg, String provider) throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg, provider);
        kpg.initialize(1024);
        PrivateKey jdk = kpg.generateKeyPair().getPrivate();
        // The second key re-reads the first one's PKCS #8 encoding, so both hold the same value;
        // index 1 is the one given to KeyEncoder.
        return new PrivateKey[] {jdk, KeyFactory.getInstance(alg, "JCRYPTO").generatePrivate(new PKCS8EncodedKeySpec(jdk.getEncoded()))};
    }

    @BeforeAll
    static void setUp()
    {
        JCryptoInit.init();
    }

    @Test
    void exportsPlainAndPasswordEncryptedPkcs8ThatReadsBack() throws Exception
    {
        String[][] algs = {{"RSA", "SunRsaSign"}, {"DSA", "SUN"}};
        for (String[] a : algs) {
            PrivateKey[] k = keys(a[0], a[1]);
            PrivateKey jdk = k[0], key = k[1];
            KeyFactory ours = KeyFactory.getInstance(a[0], "JCRYPTO");
            KeyEncoder encoder = KeyEncoder.getInstance(a[0], "JCRYPTO");

            // A null parameter spec asks for the plain, unencrypted encoding.
            PKCS8EncodedKeySpec plain = (PKCS8EncodedKeySpec)encoder.getKeySpec(key, PKCS8EncodedKeySpec.class, null);
            // The JDK factory's key must equal the original, so the export keeps every field.
            assertEquals(jdk, KeyFactory.getInstance(a[0], a[1]).generatePrivate(plain), a[0]);

            PKCS8EncryptedKeySpec encrypted = (PKCS8EncryptedKeySpec)encoder.getKeySpec(key, PKCS8EncryptedKeySpec.class,
                    new PKCS8EncryptedParameterSpec(PBE, "secret".toCharArray()));
            // JCRYPTO's own factory must decrypt to the exact encoding that went in.
            assertArrayEquals(key.getEncoded(), ours.generatePrivate(encrypted).getEncoded(), a[0]);
            // A wrong password must surface as InvalidKeySpecException, not as a wrong key.
            assertThrows(InvalidKeySpecException.class, () -> ours.generatePrivate(
                    new PKCS8EncryptedKeySpec(encrypted.getEncoded(), "wrong!".toCharArray())), a[0]);
        }
    }

    @Test
    void refusesPublicKeysKeysOfAnotherAlgorithmAndOtherSpecs() throws Exception
    {
        KeyPair rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
        // Refused: a public key, an RSA key given to the DSA encoder, and a spec the encoder does
        // not produce; KeyEncoder is found here by algorithm alone.
        assertThrows(InvalidKeyException.class,
                () -> KeyEncoder.getInstance("RSA").getKeySpec(rsa.getPublic(), PKCS8EncodedKeySpec.class, null));
        assertThrows(InvalidKeyException.class,
                () -> KeyEncoder.getInstance("DSA").getKeySpec(rsa.getPrivate(), PKCS8EncodedKeySpec.class, null));
        assertThrows(InvalidKeySpecException.class, () -> KeyEncoder.getInstance("RSA").getKeySpec(rsa.getPrivate(),
                java.security.spec.X509EncodedKeySpec.class, null));
    }

    @Test
    void encryptedPkcs8OpensWithOpensslAndSunJceAndReadsOpensslsOwn() throws Exception
    {
        String[][] algs = {{"RSA", "SunRsaSign"}, {"DSA", "SUN"}};
        for (String[] a : algs) {
            PrivateKey[] k = keys(a[0], a[1]);
            KeyFactory jdk = KeyFactory.getInstance(a[0], a[1]);
            KeyFactory ours = KeyFactory.getInstance(a[0], "JCRYPTO");
            // The JDK's unencrypted encoding, openssl's input further down.
            Files.write(new File(dir, "plain.der").toPath(), k[0].getEncoded());
            // Both passwords, the second filling a whole 64-byte block as a BMPString, go through
            // every path below.
            for (String pw : PASSWORDS) {
                byte[] der = ((PKCS8EncryptedKeySpec)KeyEncoder.getInstance(a[0], "JCRYPTO").getKeySpec(k[1],
                        PKCS8EncryptedKeySpec.class, new PKCS8EncryptedParameterSpec(PBE, pw.toCharArray()))).getEncoded();
                Files.write(new File(dir, "ours.der").toPath(), der);
                // openssl reads ours.der with the password and writes it unencrypted to back.der;
                // the JDK factory must then give the original key.
                OpenSSL.ok(dir, "pkcs8", "-topk8", "-nocrypt", "-inform", "DER", "-in", "ours.der", "-passin", "pass:" + pw,
                        "-outform", "DER", "-out", "back.der");
                assertEquals(k[0], jdk.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(new File(dir, "back.der").toPath()))), pw);
                // With the wrong password the first value OpenSSL.run returns must not be zero.
                assertNotEquals(0, OpenSSL.run(dir, "pkcs8", "-topk8", "-nocrypt", "-inform", "DER", "-in", "ours.der", "-passin", "pass:wrong")[0]);

                EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
                // SunJCE derives the key from the algorithm named in the encoding and must decrypt
                // it too; a wrong password must throw.
                SecretKeyFactory pbe = SecretKeyFactory.getInstance(info.getAlgName(), "SunJCE");
                assertEquals(k[0], jdk.generatePrivate(info.getKeySpec(pbe.generateSecret(new PBEKeySpec(pw.toCharArray())), "SunJCE")), pw);
                assertThrows(GeneralSecurityException.class,
                        () -> info.getKeySpec(pbe.generateSecret(new PBEKeySpec("wrong".toCharArray())), "SunJCE"));

                // The other way round: openssl encrypts plain.der with PBE-SHA1-3DES and JCRYPTO
                // must decrypt it to the same encoding.
                OpenSSL.ok(dir, "pkcs8", "-topk8", "-v1", "PBE-SHA1-3DES", "-inform", "DER", "-in", "plain.der",
                        "-passout", "pass:" + pw, "-outform", "DER", "-out", "openssl.der");
                byte[] theirs = Files.readAllBytes(new File(dir, "openssl.der").toPath());
                assertArrayEquals(k[1].getEncoded(), ours.generatePrivate(new PKCS8EncryptedKeySpec(theirs, pw.toCharArray())).getEncoded(), pw);
                assertThrows(InvalidKeySpecException.class,
                        () -> ours.generatePrivate(new PKCS8EncryptedKeySpec(theirs, "wrong".toCharArray())));
            }
        }
    }
}
