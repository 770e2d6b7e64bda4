/*
 * Checks the provider's PKCS#1 v1.5 RSA signatures against SunRsaSign. All tests share one
 * 1024-bit pair that SunRsaSign makes before they run, and sign() and verify() pass one message
 * through a named algorithm and provider. These signatures are deterministic, so the provider's
 * bytes must equal SunRsaSign's for each digest. The other tests cover RIPEMD-160, the variants
 * that take a hash or a DigestInfo computed elsewhere, tampering, and keys of another type.
 */
package com.elvinex.jcrypto.provider.crypto.signatures;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.provider.spec.NullwithRSASignatureSpec;
import com.elvinex.jcrypto.utils.OIDs;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PKCS#1 v1.5 RSA signatures of the JCRYPTO provider against SunRsaSign. */
class RSASignaturesTest
{
    private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
    private static KeyPair pair;

    @BeforeAll
    static void setUp() throws Exception
    {
        JCryptoInit.init();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        kpg.initialize(1024);
        pair = kpg.generateKeyPair();
    }

    private static byte[] sign(String alg, String provider, byte[] data) throws Exception
    {
        Signature s = Signature.getInstance(alg, provider);
        s.initSign(pair.getPrivate());
        s.update(data);
        return s.sign();
    }

    private static boolean verify(String alg, String provider, byte[] data, byte[] sig) throws Exception
    {
        Signature s = Signature.getInstance(alg, provider);
        s.initVerify(pair.getPublic());
        s.update(data);
        return s.verify(sig);
    }

    @Test
    void signaturesEqualSunRsaSignAndCrossVerify() throws Exception
    {
        for (String alg : new String[] {"MD2withRSA", "MD5withRSA", "SHA1withRSA", "SHA224withRSA",
                "SHA256withRSA", "SHA384withRSA", "SHA512withRSA"}) {
            byte[] ours = sign(alg, "JCRYPTO", DATA);
            // PKCS#1 v1.5 padding has no randomness, so the same key and data must give the same
            // bytes.
            assertArrayEquals(sign(alg, "SunRsaSign", DATA), ours, alg);
            assertTrue(verify(alg, "JCRYPTO", DATA, ours), alg);
        }
    }

    @Test
    void ripemd160WithRSASignsAndVerifies() throws Exception
    {
        byte[] sig = sign("RIPEMD160withRSA", "JCRYPTO", DATA);
        assertTrue(verify("RIPEMD160withRSA", "JCRYPTO", DATA, sig));
        // The signature must fail over other data.
        assertFalse(verify("RIPEMD160withRSA", "JCRYPTO", "other".getBytes(StandardCharsets.US_ASCII), sig));
    }

    @Test
    void signaturesOverAHashComputedElsewhereEqualSHA1withRSA() throws Exception
    {
        byte[] expected = sign("SHA1withRSA", "SunRsaSign", DATA);
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(DATA);

        Signature x509 = Signature.getInstance("NoDigestwithX509RSA", "JCRYPTO");
        // The parameter names the digest algorithm of the hash passed to update, here SHA-1.
        x509.setParameter(new NullwithRSASignatureSpec(OIDs.sha1));
        x509.initSign(pair.getPrivate());
        x509.update(digest);
        assertArrayEquals(expected, x509.sign());
        x509.initVerify(pair.getPublic());
        x509.update(digest);
        assertTrue(x509.verify(expected));
        // the DigestInfo in the signature names SHA-1, the parameters name MD5
        x509.setParameter(new NullwithRSASignatureSpec(OIDs.md5));
        x509.initVerify(pair.getPublic());
        x509.update(digest);
        assertThrows(java.security.SignatureException.class, () -> x509.verify(expected));
        Signature unset = Signature.getInstance("NoDigestwithX509RSA", "JCRYPTO");
        unset.initSign(pair.getPrivate());
        unset.update(digest);
        // Without a parameter naming the digest, sign fails.
        assertThrows(java.security.SignatureException.class, () -> unset.sign());

        // NullwithRSA signs the bytes handed to it: here the DER DigestInfo of SHA-1(DATA)
        byte[] digestInfo = new byte[15 + 20];
        System.arraycopy(new byte[] {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14},
                0, digestInfo, 0, 15);
        System.arraycopy(digest, 0, digestInfo, 15, 20);
        // Signing that 35-byte block must equal SunRsaSign's SHA1withRSA over DATA.
        assertArrayEquals(expected, sign("NullwithRSA", "JCRYPTO", digestInfo));
        assertTrue(verify("NullwithRSA", "JCRYPTO", digestInfo, expected));
    }

    @Test
    void tamperedSignatureOrDataFailsVerification() throws Exception
    {
        byte[] sig = sign("SHA256withRSA", "JCRYPTO", DATA);
        // Flips a bit in the middle of the signature, and the next statement restores it, so the
        // data test below uses an intact signature.
        sig[sig.length / 2] ^= 1;
        assertFalse(verify("SHA256withRSA", "JCRYPTO", DATA, sig));
        sig[sig.length / 2] ^= 1;
        byte[] data = DATA.clone();
        data[0] ^= 1;
        assertFalse(verify("SHA256withRSA", "JCRYPTO", data, sig));
        // a signature made with another digest carries another DigestInfo
        assertFalse(verify("SHA1withRSA", "JCRYPTO", DATA, sign("MD5withRSA", "JCRYPTO", DATA)));
    }

    @Test
    void aKeyOfAnotherTypeIsRefused() throws Exception
    {
        KeyPair dsa = KeyPairGenerator.getInstance("DSA", "SUN").generateKeyPair();
        Signature s = Signature.getInstance("SHA1withRSA", "JCRYPTO");
        // DSA keys are refused for both signing and verifying.
        assertThrows(java.security.InvalidKeyException.class, () -> s.initSign(dsa.getPrivate()));
        assertThrows(java.security.InvalidKeyException.class, () -> s.initVerify(dsa.getPublic()));
    }
}
