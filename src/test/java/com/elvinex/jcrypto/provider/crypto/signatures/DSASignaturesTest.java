/*
 * Checks the provider's DSA key generation and signatures against the SUN provider. setUp() takes
 * p, q and g from a SUN 1024-bit pair and generates the provider's pair on them. It checks that y
 * equals g^x mod p, then rebuilds the same numbers as SUN keys so either side can verify the
 * other's signatures. The tests cover SHA1withDSA in both directions, NullwithDSA over a
 * precomputed hash, and tampered input.
 */
package com.elvinex.jcrypto.provider.crypto.signatures;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DSA key pairs and signatures of the JCRYPTO provider against the JDK's SUN provider. */
class DSASignaturesTest
{
    private static final byte[] DATA = "DSA test message".getBytes(StandardCharsets.US_ASCII);
    /**
     * The provider's pair, and the same key numbers as SUN keys, shared by all tests.
     */
    private static KeyPair ours;
    private static KeyPair sun;

    @BeforeAll
    static void setUp() throws Exception
    {
        JCryptoInit.init();
        KeyPairGenerator sunKpg = KeyPairGenerator.getInstance("DSA", "SUN");
        sunKpg.initialize(1024);
        DSAParams p = ((DSAPublicKey)sunKpg.generateKeyPair().getPublic()).getParams();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "JCRYPTO");
        kpg.initialize(new DSAParameterSpec(p.getP(), p.getQ(), p.getG()));
        ours = kpg.generateKeyPair();
        DSAPublicKey pub = (DSAPublicKey)ours.getPublic();
        DSAPrivateKey priv = (DSAPrivateKey)ours.getPrivate();
        // The public value must be g raised to the private x, mod p.
        assertEquals(p.getG().modPow(priv.getX(), p.getP()), pub.getY());
        KeyFactory kf = KeyFactory.getInstance("DSA", "SUN");
        // The same x, y, p, q and g, only wrapped by SUN's key factory.
        sun = new KeyPair(kf.generatePublic(new DSAPublicKeySpec(pub.getY(), p.getP(), p.getQ(), p.getG())),
                kf.generatePrivate(new DSAPrivateKeySpec(priv.getX(), p.getP(), p.getQ(), p.getG())));
    }

    private static byte[] sign(String alg, String provider, PrivateKey key, byte[] data) throws Exception
    {
        Signature s = Signature.getInstance(alg, provider);
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    private static boolean verify(String alg, String provider, PublicKey key, byte[] data, byte[] sig) throws Exception
    {
        Signature s = Signature.getInstance(alg, provider);
        s.initVerify(key);
        s.update(data);
        return s.verify(sig);
    }

    @Test
    void sha1WithDSAInteroperatesWithSUN() throws Exception
    {
        byte[] sig = sign("SHA1withDSA", "JCRYPTO", ours.getPrivate(), DATA);
        assertTrue(verify("SHA1withDSA", "SUN", sun.getPublic(), DATA, sig));
        assertTrue(verify("SHA1withDSA", "JCRYPTO", ours.getPublic(), DATA, sig));
        // DSA is an accepted name for the provider's SHA-1 verification of a SUN signature.
        assertTrue(verify("DSA", "JCRYPTO", ours.getPublic(), DATA,
                sign("SHA1withDSA", "SUN", sun.getPrivate(), DATA)));
    }

    @Test
    void nullWithDSASignsAHashComputedElsewhereAsSUNsNONEwithDSA() throws Exception
    {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(DATA);
        // NullwithDSA receives the 20-byte SHA-1 digest instead of the data.
        byte[] sig = sign("NullwithDSA", "JCRYPTO", ours.getPrivate(), digest);
        assertTrue(verify("NONEwithDSA", "SUN", sun.getPublic(), digest, sig));
        // Signing the SHA-1 digest directly matches signing the data with SHA1withDSA, so SUN's
        // SHA1withDSA accepts the same signature.
        assertTrue(verify("SHA1withDSA", "SUN", sun.getPublic(), DATA, sig));
        assertTrue(verify("NullwithDSA", "JCRYPTO", ours.getPublic(), digest,
                sign("NONEwithDSA", "SUN", sun.getPrivate(), digest)));
    }

    @Test
    void tamperedDataOrSignatureFailsVerification() throws Exception
    {
        byte[] sig = sign("SHA1withDSA", "JCRYPTO", ours.getPrivate(), DATA);
        byte[] data = DATA.clone();
        // Flips one bit of the data while the signature stays intact.
        data[3] ^= 1;
        assertFalse(verify("SHA1withDSA", "JCRYPTO", ours.getPublic(), data, sig));
        // Then flips a bit near the end of the encoded signature and checks it against the
        // original data.
        sig[sig.length - 2] ^= 1;
        assertFalse(verify("SHA1withDSA", "JCRYPTO", ours.getPublic(), DATA, sig));
    }
}
