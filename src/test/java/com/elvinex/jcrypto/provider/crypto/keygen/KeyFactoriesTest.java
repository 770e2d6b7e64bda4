/*
 * Passes keys made by the JDK's own providers through the provider's key factories and checks that
 * they come back with the same numbers or the same encodings. jdkPair makes a fresh 1024-bit pair
 * for each call. The X9.42 test makes its own pair with the provider's generator, and the GOST
 * test builds a public key from raw bytes. The last test checks that a factory refuses a key of
 * another algorithm and a spec of the wrong kind for the key it is given.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.provider.interfaces.X942DHPrivateKey;
import com.elvinex.jcrypto.provider.interfaces.X942DHPublicKey;
import com.elvinex.jcrypto.provider.spec.GOSTR3410ELPublicKeySpec;
import com.elvinex.jcrypto.provider.spec.PKCS1EncodedKeySpec;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The key factories of the JCRYPTO provider with the encodings of the JDK's keys. */
class KeyFactoriesTest
{
    @BeforeAll
    static void setUp()
    {
        JCryptoInit.init();
    }

    private static KeyPair jdkPair(String alg, String provider) throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg, provider);
        // One size accepted by all three JDK generators used here: RSA, DSA and DH.
        kpg.initialize(1024);
        return kpg.generateKeyPair();
    }

    @Test
    void rsaAndDsaX509AndPkcs8EncodingsRoundTripWithTheJdk() throws Exception
    {
        String[][] algs = {{"RSA", "SunRsaSign"}, {"DSA", "SUN"}};
        for (String[] a : algs) {
            KeyPair jdk = jdkPair(a[0], a[1]);
            KeyFactory kf = KeyFactory.getInstance(a[0], "JCRYPTO");
            PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(jdk.getPublic().getEncoded()));
            // Comparing whole encodings byte for byte checks decoding and re-encoding together,
            // algorithm identifier and parameters included.
            assertArrayEquals(jdk.getPublic().getEncoded(), kf.getKeySpec(pub, X509EncodedKeySpec.class).getEncoded(), a[0]);
            PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(jdk.getPrivate().getEncoded()));
            assertArrayEquals(jdk.getPrivate().getEncoded(), kf.getKeySpec(priv, PKCS8EncodedKeySpec.class).getEncoded(), a[0]);
        }
        // a DSA key without parameters is read from our encoding (parameters absent) and the JDK's (NULL)
        byte[] ownNoParams = new DSAPublicKeyHolder(BigInteger.TEN).getEncoded();
        // The JDK's DSA factory reads this encoding and re-encodes it in its own form, which gives
        // the loop its second encoding.
        PublicKey jdkNoParams = KeyFactory.getInstance("DSA", "SUN").generatePublic(new X509EncodedKeySpec(ownNoParams));
        for (byte[] enc : new byte[][] {ownNoParams, jdkNoParams.getEncoded()})
            assertEquals(BigInteger.TEN, ((DSAPublicKey)KeyFactory.getInstance("DSA", "JCRYPTO")
                    .generatePublic(new X509EncodedKeySpec(enc))).getY());
    }

    @Test
    void rsaKeysRoundTripThroughPkcs1() throws Exception
    {
        KeyPair jdk = jdkPair("RSA", "SunRsaSign");
        KeyFactory kf = KeyFactory.getInstance("RSA", "JCRYPTO");
        // The key passed in is the JDK's, not the provider's, so the factory must read a foreign
        // RSA key to produce the PKCS#1 spec.
        PKCS1EncodedKeySpec pub = kf.getKeySpec(jdk.getPublic(), PKCS1EncodedKeySpec.class);
        assertEquals(((RSAPublicKey)jdk.getPublic()).getModulus(), ((RSAPublicKey)kf.generatePublic(pub)).getModulus());
        PKCS1EncodedKeySpec priv = kf.getKeySpec(jdk.getPrivate(), PKCS1EncodedKeySpec.class);
        // The private exponent is compared because it is the value the private key adds beyond the
        // public one.
        assertEquals(((RSAPrivateKey)jdk.getPrivate()).getPrivateExponent(),
                ((RSAPrivateKey)kf.generatePrivate(priv)).getPrivateExponent());
    }

    @Test
    void dhKeysAreReadFromTheJdkEncodings() throws Exception
    {
        KeyPair jdk = jdkPair("DH", "SunJCE");
        KeyFactory kf = KeyFactory.getInstance("DH", "JCRYPTO");
        PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(jdk.getPublic().getEncoded()));
        // Only y is compared here; the group is checked through the encodings below.
        assertEquals(((DHPublicKey)jdk.getPublic()).getY(), ((DHPublicKey)pub).getY());
        // our encoding keeps the group: the JDK reads it back as its own key, and so do we
        assertArrayEquals(jdk.getPublic().getEncoded(),
                KeyFactory.getInstance("DH", "SunJCE").generatePublic(new X509EncodedKeySpec(pub.getEncoded())).getEncoded());
        DHPublicKey again = (DHPublicKey)kf.generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
        assertEquals(((DHPublicKey)jdk.getPublic()).getParams().getP(), again.getParams().getP());
        // Same y under another group (p = 23, g = 5) must not be equal, so equality takes the
        // group into account.
        assertNotEquals(pub, new DHPublicKeyHolder(again.getY(), new DHParameterSpec(BigInteger.valueOf(23), BigInteger.valueOf(5))));
        // a key without a group is still written and read as the bare public value
        assertEquals(again.getY(), new DHPublicKeyHolder(new DHPublicKeyHolder(again.getY()).getEncoded()).getY());
        PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(jdk.getPrivate().getEncoded()));
        // The private key must survive PKCS#8 in both directions byte for byte.
        assertArrayEquals(jdk.getPrivate().getEncoded(), kf.getKeySpec(priv, PKCS8EncodedKeySpec.class).getEncoded());
    }

    @Test
    void x942DHKeysRoundTripThroughTheirEncodings() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("X942DH", "JCRYPTO");
        // Only a size is given, so the generator must supply the group itself.
        kpg.initialize(512);
        KeyPair pair = kpg.generateKeyPair();
        KeyFactory kf = KeyFactory.getInstance("X942DH", "JCRYPTO");
        // The private key goes out to PKCS#8 and back; the check on q shows the encoding keeps the
        // X9.42 parameters as well as x.
        PrivateKey priv = kf.generatePrivate(kf.getKeySpec(pair.getPrivate(), PKCS8EncodedKeySpec.class));
        assertEquals(((X942DHPrivateKey)pair.getPrivate()).getX(), ((X942DHPrivateKey)priv).getX());
        assertEquals(((X942DHPrivateKey)pair.getPrivate()).getX942Params().getQ(), ((X942DHPrivateKey)priv).getX942Params().getQ());
        PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
        assertEquals(((X942DHPublicKey)pair.getPublic()).getY(), ((X942DHPublicKey)pub).getY());
    }

    @Test
    void gostPublicKeyRoundTripsAndPrivateKeysAreRefused() throws Exception
    {
        // A 64-byte public value. The test only checks that the same bytes come back, so any
        // content serves.
        byte[] raw = new byte[64];
        raw[0] = 1;
        KeyFactory kf = KeyFactory.getInstance("GOSTR3410EL", "JCRYPTO");
        PublicKey pub = kf.generatePublic(new GOSTR3410ELPublicKeySpec(raw));
        assertArrayEquals(raw, kf.getKeySpec(pub, GOSTR3410ELPublicKeySpec.class).getKeyBytes());
        // A public key spec passed to generatePrivate is refused rather than read.
        assertThrows(InvalidKeySpecException.class, () -> kf.generatePrivate(new GOSTR3410ELPublicKeySpec(raw)));
    }

    @Test
    void keysOfAnotherTypeOrKindAreRefused() throws Exception
    {
        KeyPair dsa = jdkPair("DSA", "SUN");
        KeyFactory rsa = KeyFactory.getInstance("RSA", "JCRYPTO");
        // An RSA factory refuses to encode a DSA key.
        assertThrows(InvalidKeySpecException.class, () -> rsa.getKeySpec(dsa.getPublic(), X509EncodedKeySpec.class));
        KeyFactory kf = KeyFactory.getInstance("DSA", "JCRYPTO");
        // The DSA factory gives no X.509 spec for a private key and no PKCS#8 spec for a public
        // key.
        assertThrows(InvalidKeySpecException.class, () -> kf.getKeySpec(dsa.getPrivate(), X509EncodedKeySpec.class));
        assertThrows(InvalidKeySpecException.class, () -> kf.getKeySpec(dsa.getPublic(), PKCS8EncodedKeySpec.class));
    }
}
