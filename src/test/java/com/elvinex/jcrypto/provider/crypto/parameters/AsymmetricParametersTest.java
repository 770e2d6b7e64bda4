/*
 * Checks the provider's AlgorithmParameters for DSA, DH and X9.42 DH, and its parameter and key
 * pair generators. DSA and DH encodings are compared byte for byte with the JDK's, both when built
 * from a spec and when decoded from the JDK's bytes. The generator test checks the relations
 * between the generated p, q and g, then uses each group to sign and verify with DSA or to agree
 * on a DH secret. The last test covers generators used before init or for a size they do not
 * serve.
 */
package com.elvinex.jcrypto.provider.crypto.parameters;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.ProviderException;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DSA, DH and X9.42 DH parameters and parameter generators of the JCRYPTO provider. */
class AsymmetricParametersTest
{
    @BeforeAll
    static void setUp()
    {
        JCryptoInit.init();
    }

    @Test
    void dsaAndDhParametersEncodeAndDecodeAsTheJdk() throws Exception
    {
        KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA", "SUN");
        dsa.initialize(1024);
        // The groups are taken from JDK-generated keys, so the references come from the JDK alone.
        DSAParams dp = ((DSAPublicKey)dsa.generateKeyPair().getPublic()).getParams();
        KeyPairGenerator dh = KeyPairGenerator.getInstance("DH", "SunJCE");
        dh.initialize(1024);
        DHParameterSpec dhp = ((DHPublicKey)dh.generateKeyPair().getPublic()).getParams();
        Object[][] cases = {{"DSA", "SUN", new DSAParameterSpec(dp.getP(), dp.getQ(), dp.getG())},
                {"DH", "SunJCE", new DHParameterSpec(dhp.getP(), dhp.getG())},
                {"DH", "SunJCE", new DHParameterSpec(dhp.getP(), dhp.getG(), 160)}};
        for (Object[] c : cases) {
            AlgorithmParameters jdk = AlgorithmParameters.getInstance((String)c[0], (String)c[1]);
            jdk.init((AlgorithmParameterSpec)c[2]);
            AlgorithmParameters ours = AlgorithmParameters.getInstance((String)c[0], "JCRYPTO");
            ours.init((AlgorithmParameterSpec)c[2]);
            // Built from the same spec, both providers must write identical bytes.
            assertArrayEquals(jdk.getEncoded(), ours.getEncoded(), (String)c[0]);
            AlgorithmParameters decoded = AlgorithmParameters.getInstance((String)c[0], "JCRYPTO");
            // Decoding the JDK's bytes and encoding them again must reproduce them exactly.
            decoded.init(jdk.getEncoded());
            assertArrayEquals(jdk.getEncoded(), decoded.getEncoded(), (String)c[0]);
        }
    }

    @Test
    void x942ParametersWithoutJEncodeAndDecode() throws Exception
    {
        AlgorithmParameters ours = AlgorithmParameters.getInstance("X942DH", "JCRYPTO");
        // A toy group: 23 - 1 = 22 = 2 × 11, so q = 11 divides p - 1, and 4^11 mod 23 = 1. j is
        // left out.
        ours.init(new X942DHParameterSpec(BigInteger.valueOf(23), BigInteger.valueOf(11), BigInteger.valueOf(4), null));
        AlgorithmParameters decoded = AlgorithmParameters.getInstance("X942DH", "JCRYPTO");
        decoded.init(ours.getEncoded());
        X942DHParameterSpec spec = decoded.getParameterSpec(X942DHParameterSpec.class);
        assertEquals(BigInteger.valueOf(11), spec.getQ());
        // The missing j decodes as null and is not filled in with the quotient (p - 1) / q = 2.
        assertNull(spec.getJ());
    }

    @Test
    void generatorsGiveUsableParameters() throws Exception
    {
        AlgorithmParameterGenerator dsaGen = AlgorithmParameterGenerator.getInstance("DSA", "JCRYPTO");
        // Asks for a 512-bit p.
        dsaGen.init(512);
        DSAParameterSpec dsa = dsaGen.generateParameters().getParameterSpec(DSAParameterSpec.class);
        assertEquals(160, dsa.getQ().bitLength());
        assertTrue(dsa.getP().isProbablePrime(50) && dsa.getQ().isProbablePrime(50));
        // q must divide p - 1.
        assertEquals(BigInteger.ZERO, dsa.getP().subtract(BigInteger.ONE).mod(dsa.getQ()));
        // g^q mod p = 1, so the order of g divides q.
        assertEquals(BigInteger.ONE, dsa.getG().modPow(dsa.getQ(), dsa.getP()));
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "JCRYPTO");
        // The key pair generator takes the generated spec, which shows the parameters can be used
        // and not only checked.
        kpg.initialize(dsa);
        KeyPair pair = kpg.generateKeyPair();
        Signature s = Signature.getInstance("SHA1withDSA", "JCRYPTO");
        s.initSign(pair.getPrivate());
        s.update(new byte[] {1, 2, 3});
        byte[] sig = s.sign();
        s.initVerify(pair.getPublic());
        s.update(new byte[] {1, 2, 3});
        // The signature made with the private key must verify under the public key over the same
        // three bytes.
        assertTrue(s.verify(sig));

        AlgorithmParameterGenerator dhGen = AlgorithmParameterGenerator.getInstance("DH", "JCRYPTO");
        dhGen.init(512);
        DHParameterSpec dh = dhGen.generateParameters().getParameterSpec(DHParameterSpec.class);
        assertTrue(dh.getP().isProbablePrime(50));
        assertEquals(512, dh.getP().bitLength());
        kpg = KeyPairGenerator.getInstance("DH", "JCRYPTO");
        kpg.initialize(dh);
        KeyPair a = kpg.generateKeyPair();
        KeyPair b = kpg.generateKeyPair();
        KeyAgreement ka = KeyAgreement.getInstance("DH", "JCRYPTO");
        ka.init(a.getPrivate());
        ka.doPhase(b.getPublic(), true);
        KeyAgreement kb = KeyAgreement.getInstance("DH", "JCRYPTO");
        kb.init(b.getPrivate());
        kb.doPhase(a.getPublic(), true);
        // Each side combines its own private key with the other's public key, so both must reach
        // the same g^(ab) mod p.
        assertArrayEquals(ka.generateSecret(), kb.generateSecret());

        AlgorithmParameterGenerator x942Gen = AlgorithmParameterGenerator.getInstance("X942DH", "JCRYPTO");
        x942Gen.init(512);
        X942DHParameterSpec x942 = x942Gen.generateParameters().getParameterSpec(X942DHParameterSpec.class);
        assertTrue(x942.getP().isProbablePrime(50) && x942.getQ().isProbablePrime(50));
        // Here j is present and p - 1 = q × j exactly.
        assertEquals(x942.getP().subtract(BigInteger.ONE), x942.getQ().multiply(x942.getJ()));
        assertEquals(BigInteger.ONE, x942.getG().modPow(x942.getQ(), x942.getP()));
    }

    @Test
    void generatorsThatCannotGenerateThrow() throws Exception
    {
        // key pair generators that were never initialized have no parameters
        for (String alg : new String[] {"DH", "DSA", "X942DH"})
            assertThrows(ProviderException.class, () -> KeyPairGenerator.getInstance(alg, "JCRYPTO").generateKeyPair(), alg);
        // parameter generators never initialized, or for a size they do not serve
        AlgorithmParameterGenerator dsa = AlgorithmParameterGenerator.getInstance("DSA", "JCRYPTO");
        // Before init the DSA parameter generator throws InvalidParameterException.
        assertThrows(InvalidParameterException.class, dsa::generateParameters);
        // init(4096) itself passes; the refusal comes only at generateParameters.
        dsa.init(4096);
        assertThrows(InvalidParameterException.class, dsa::generateParameters);
        // The DSA key pair generator refuses 4096 already in initialize.
        assertThrows(InvalidParameterException.class, () -> KeyPairGenerator.getInstance("DSA", "JCRYPTO").initialize(4096));
        for (String alg : new String[] {"DH", "X942DH"})
            assertThrows(ProviderException.class, () -> AlgorithmParameterGenerator.getInstance(alg, "JCRYPTO").generateParameters(), alg);
    }
}
