import com.elvinex.jcrypto.JCryptoInit;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Installs the JCRYPTO provider, generates an RSA key pair with it, signs a
 * message with SHA1withRSA and verifies the signature.
 *
 * Run after the build with: java -cp target/classes example/Example.java
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The provider must be registered first, or the lookups below by the name "JCRYPTO" fail
        // with NoSuchProviderException.
        JCryptoInit.init();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "JCRYPTO");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();

        byte[] message = "Hello from JCRYPTO".getBytes(StandardCharsets.UTF_8);

        Signature signer = Signature.getInstance("SHA1withRSA", "JCRYPTO");
        signer.initSign(pair.getPrivate());
        signer.update(message);
        byte[] signature = signer.sign();

        // Verification needs its own Signature object, set up with the public key and fed the same
        // message bytes.
        Signature verifier = Signature.getInstance("SHA1withRSA", "JCRYPTO");
        verifier.initVerify(pair.getPublic());
        verifier.update(message);
        boolean valid = verifier.verify(signature);

        // The signature length in bytes equals the modulus size, so 128 for a 1024-bit key.
        System.out.println("SHA1withRSA signature of " + signature.length + " bytes, verified: " + valid);
    }
}
