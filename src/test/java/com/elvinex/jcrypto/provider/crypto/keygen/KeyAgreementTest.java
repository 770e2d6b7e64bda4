/*
 * Runs the provider's Diffie-Hellman key agreement against SunJCE. sunPair() makes a fresh
 * 1024-bit SunJCE pair whose group parameters seed the provider's generator. agree() runs a single
 * final phase from one side's private key and the other side's public key. The secrets are
 * compared as numbers, both with each other and with y^x mod p computed directly. The other tests
 * cover a short output buffer, X9.42 pairs agreeing with each other, and refused keys.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DH and X9.42 DH key pairs and key agreement of the JCRYPTO provider. */
class KeyAgreementTest
{
    @BeforeAll
    static void setUp()
    {
        JCryptoInit.init();
    }

    private static KeyPair sunPair() throws Exception
    {
        KeyPairGenerator sunKpg = KeyPairGenerator.getInstance("DH", "SunJCE");
        sunKpg.initialize(1024);
        return sunKpg.generateKeyPair();
    }

    private static byte[] agree(String alg, String provider, PrivateKey own, Key other) throws Exception
    {
        KeyAgreement ka = KeyAgreement.getInstance(alg, provider);
        ka.init(own);
        ka.doPhase(other, true);
        return ka.generateSecret();
    }

    @Test
    void dhSecretEqualsSunJCEs() throws Exception
    {
        KeyPair sun = sunPair();
        DHParameterSpec params = ((DHPublicKey)sun.getPublic()).getParams();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "JCRYPTO");
        // Generating on SunJCE's p and g puts both pairs in the same group, which the agreement
        // needs.
        kpg.initialize(params);
        KeyPair ours = kpg.generateKeyPair();

        // as numbers: SunJCE pads the secret to the length of p, JCRYPTO gives it without leading zeros
        BigInteger secret = new BigInteger(1, agree("DH", "JCRYPTO", ours.getPrivate(), sun.getPublic()));
        assertEquals(new BigInteger(1, agree("DH", "SunJCE", sun.getPrivate(), ours.getPublic())), secret);
        BigInteger y = ((DHPublicKey)sun.getPublic()).getY();
        BigInteger x = ((javax.crypto.interfaces.DHPrivateKey)ours.getPrivate()).getX();
        // Recomputes the secret from SunJCE's public y and the provider's private x.
        assertEquals(y.modPow(x, params.getP()), secret);
    }

    @Test
    void aBufferTooShortForTheSecretIsRefused() throws Exception
    {
        KeyPair sun = sunPair();
        KeyAgreement ka = KeyAgreement.getInstance("DH", "JCRYPTO");
        // A pair agreeing with itself is enough here, since only the size of the output matters.
        ka.init(sun.getPrivate());
        ka.doPhase(sun.getPublic(), true);
        // Eight bytes is far short of a secret near the 128 bytes of a 1024-bit p.
        assertThrows(javax.crypto.ShortBufferException.class, () -> ka.generateSecret(new byte[8], 0));
    }

    @Test
    void x942DHPartiesComputeTheSameSecret() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("X942DH", "JCRYPTO");
        kpg.initialize(512);
        KeyPair a = kpg.generateKeyPair();
        // The second pair reuses the first pair's X9.42 parameters, so both lie in one group.
        kpg.initialize(((com.elvinex.jcrypto.provider.interfaces.X942DHKey)a.getPublic()).getX942Params());
        KeyPair b = kpg.generateKeyPair();
        assertArrayEquals(agree("X942DH", "JCRYPTO", a.getPrivate(), b.getPublic()),
                agree("X942DH", "JCRYPTO", b.getPrivate(), a.getPublic()));
    }

    @Test
    void publicValueOutOfRangeOrOfAnotherTypeIsRefused() throws Exception
    {
        KeyPair sun = sunPair();
        DHParameterSpec params = ((DHPublicKey)sun.getPublic()).getParams();
        KeyAgreement ka = KeyAgreement.getInstance("DH", "JCRYPTO");
        ka.init(sun.getPrivate());
        // A public value of 1 in SunJCE's group must be refused at doPhase.
        Key one = new DHPublicKeyHolder(BigInteger.ONE, params);
        assertThrows(java.security.InvalidKeyException.class, () -> ka.doPhase(one, true));
        KeyPair rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
        // An RSA private key is refused as early as init.
        assertThrows(java.security.InvalidKeyException.class, () -> ka.init(rsa.getPrivate()));
    }
}
