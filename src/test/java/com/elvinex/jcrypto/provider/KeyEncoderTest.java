package com.elvinex.jcrypto.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.provider.spec.PKCS8EncryptedKeySpec;
import com.elvinex.jcrypto.provider.spec.PKCS8EncryptedParameterSpec;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PKCS#8 export of private keys through KeyEncoder, read back by the JDK and the JCRYPTO key factories. */
class KeyEncoderTest
{
    // pbeWithSHAAnd3-KeyTripleDES-CBC
    private static final String PBE = "1.2.840.113549.1.12.1.3";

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
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(a[0], a[1]);
            kpg.initialize(1024);
            PrivateKey jdk = kpg.generateKeyPair().getPrivate();
            KeyFactory ours = KeyFactory.getInstance(a[0], "JCRYPTO");
            PrivateKey key = ours.generatePrivate(new PKCS8EncodedKeySpec(jdk.getEncoded()));
            KeyEncoder encoder = KeyEncoder.getInstance(a[0], "JCRYPTO");

            PKCS8EncodedKeySpec plain = (PKCS8EncodedKeySpec)encoder.getKeySpec(key, PKCS8EncodedKeySpec.class, null);
            assertEquals(jdk, KeyFactory.getInstance(a[0], a[1]).generatePrivate(plain), a[0]);

            PKCS8EncryptedKeySpec encrypted = (PKCS8EncryptedKeySpec)encoder.getKeySpec(key, PKCS8EncryptedKeySpec.class,
                    new PKCS8EncryptedParameterSpec(PBE, "secret".toCharArray()));
            assertArrayEquals(key.getEncoded(), ours.generatePrivate(encrypted).getEncoded(), a[0]);
            assertThrows(InvalidKeySpecException.class, () -> ours.generatePrivate(
                    new PKCS8EncryptedKeySpec(encrypted.getEncoded(), "wrong!".toCharArray())), a[0]);
        }
    }

    @Test
    void refusesPublicKeysKeysOfAnotherAlgorithmAndOtherSpecs() throws Exception
    {
        KeyPair rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
        assertThrows(InvalidKeyException.class,
                () -> KeyEncoder.getInstance("RSA").getKeySpec(rsa.getPublic(), PKCS8EncodedKeySpec.class, null));
        assertThrows(InvalidKeyException.class,
                () -> KeyEncoder.getInstance("DSA").getKeySpec(rsa.getPrivate(), PKCS8EncodedKeySpec.class, null));
        assertThrows(InvalidKeySpecException.class, () -> KeyEncoder.getInstance("RSA").getKeySpec(rsa.getPrivate(),
                java.security.spec.X509EncodedKeySpec.class, null));
    }
}
