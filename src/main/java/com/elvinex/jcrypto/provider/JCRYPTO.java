/*
 * Builds a java.security.Provider named JCRYPTO. Its property table maps each "Type.Algorithm" key
 * to the name of an implementing class, and each "Alg.Alias.Type.Name" key to an algorithm name
 * that is registered already. Everything is registered in one pass in the constructor, after a
 * probe of the runtime for javax.crypto.ExemptionMechanism whose result lands in the static jce121
 * flag. That flag decides whether SHA-1, MD5 and their aliases and the X.509 CertificateFactory
 * are registered, and toString reports it. Only class names are stored here, so none of the named
 * implementation classes is loaded by this code.
 */
package com.elvinex.jcrypto.provider;

import java.security.Provider;

/**
 * Provider to the System.
 * 
 */
public final class JCRYPTO extends Provider {
    /**
     * Description text handed to the Provider constructor; Provider.getInfo returns it.
     */
    private static String info = "KeyTools Crypto Provider";
    /**
     * Version number passed to the Provider constructor; Provider.getVersion returns it.
     */
    private static double version = 5.2;

    /** JCRYPTO implements Jce121 */
    public static boolean jce121 = false;

    /**
     * The probe runs first because two put groups below depend on jce121. Because jce121 is static
     * and rewritten here, every construction probes the runtime again, and the flag then holds the
     * result for the most recently built instance. A later put with an equal key would replace the
     * earlier value, since Provider is a property table.
     */
    public JCRYPTO() {
        // The name "JCRYPTO" is what Security.getProvider and getInstance(algorithm, "JCRYPTO")
        // match against.
        super("JCRYPTO", version, info); // init super (Provider)

	// Both catch arms set the flag to false, so a probe failing in any way leaves the full digest
	// and certificate set to be registered below. That covers ClassNotFoundException as well as
	// linkage errors such as NoClassDefFoundError.
	try {
            // Class.forName loads and initializes the class, and the flag becomes true only if
            // that call returns normally; this is the only test of the runtime that the code
            // makes.
            Class.forName("javax.crypto.ExemptionMechanism");
            jce121 = true;
        } catch(Exception ex) {
            jce121 = false;
        } catch(Error er) {
            jce121 = false;
        }

        // AlgorithmParameters
        put("AlgorithmParameters.IV",
                "com.elvinex.jcrypto.provider.crypto.parameters.IvParameters");
        put("AlgorithmParameters.RC2",
                "com.elvinex.jcrypto.provider.crypto.parameters.RC2Parameters");
        put("AlgorithmParameters.DSA",
                "com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_DSAParams");
        put("AlgorithmParameters.DH",
                "com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_DHParams");
        // An alias names another algorithm name, not a class, so a request for DiffieHellman
        // resolves to the DH entry above and yields JCRYPTO_DHParams.
        put("Alg.Alias.AlgorithmParameters.DiffieHellman", "DH");
        // X942DH is registered next to DH for parameters, parameter generators, key agreement, key
        // factories and key pair generators, each time with its own class and with no alias.
        put("AlgorithmParameters.X942DH",
                "com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_X942DHParams");
        put("AlgorithmParameters.PBE",
                "com.elvinex.jcrypto.provider.crypto.parameters.PBEParameters");

        // AlgorithmParameterGenerators
        put("AlgorithmParameterGenerator.DSA",
                "com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_DSAParameterGenerator");
        put("AlgorithmParameterGenerator.DH",
                "com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_DHParameterGenerator");
        put("Alg.Alias.AlgorithmParameterGenerator.DiffieHellman", "DH");
        put("AlgorithmParameterGenerator.X942DH",
                "com.elvinex.jcrypto.provider.crypto.parameters.JCRYPTO_X942DHParameterGenerator");
        put("AlgorithmParameterGenerator.PBE",
                "com.elvinex.jcrypto.provider.crypto.parameters.PBEParameterGenerator");
        
        // KeyAgreement Classes
        put("KeyAgreement.DH",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DHKeyAgreement");
        put("Alg.Alias.KeyAgreement.DiffieHellman", "DH");
        put("KeyAgreement.X942DH",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_X942DHKeyAgreement");

        // Cipher Classes
        put("Cipher.DES",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_DESCipher");
        // Triple-DES, DES3 and DESede are three separate entries naming the same class, and 3DES
        // below is an alias of DESede, so all four names reach JCRYPTO_DES3Cipher.
        put("Cipher.Triple-DES",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_DES3Cipher");
        put("Cipher.DES3",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_DES3Cipher");
        put("Cipher.DESede",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_DES3Cipher");
        put("Alg.Alias.Cipher.3DES", "DESede");
        put("Cipher.RSA",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_RSACipher");
        put("Cipher.RC4",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_RC4Cipher");
        put("Cipher.RC2",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_RC2Cipher");
        put("Cipher.Blowfish",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_BlowfishCipher");
        // Only base cipher names are registered, so for a transformation such as
        // "AES/CBC/PKCS5Padding" the JCA falls back to the Cipher.AES entry. It then hands the
        // requested mode and padding to that class's engineSetMode and engineSetPadding.
        put("Cipher.AES","com.elvinex.jcrypto.provider.crypto.cipher.AES");
        put("Cipher.PBEWithMD5AndDES",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_PBEWithMD5AndDES");
        put("Cipher.PBEWithMD2AndDES",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_PBEWithMD2AndDES");
        put("Cipher.PBEWithSHA1AndTripleDES",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_PBEWithSHA1AndTripleDES");
        put("Cipher.PBEWithSHA1And128BitRC2",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_PBEWithSHA1And128BitRC2");
        put("Cipher.PBEWithSHA1And128BitRC4",
                "com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_PBEWithSHA1And128BitRC4");

        // KeyFactory Classes
        put("KeyFactory.RSA",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RSAKeyFactory");
        put("KeyFactory.DSA",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DSAKeyFactory");
        // These dotted-number aliases let a caller request a DSA KeyFactory by an identifier
        // string; both resolve to the DSA entry above.
        put("Alg.Alias.KeyFactory.1.3.14.3.2.12", "DSA");
        put("Alg.Alias.KeyFactory.1.2.840.10040.4.1", "DSA");
        // DiffieHellman and DH are both direct keys for JCRYPTO_DHKeyFactory, so either name
        // reaches the same class.
        put("KeyFactory.DiffieHellman",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DHKeyFactory");
        put("KeyFactory.DH",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DHKeyFactory");
        put("KeyFactory.X942DH",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_X942DHKeyFactory");
        put("Alg.Alias.KeyFactory.DiffieHellman", "DH");
        // Four names, one of them a dotted identifier, are direct entries for
        // GOSTR3410ELKeyFactory rather than aliases.
        put("KeyFactory.GOST",
                "com.elvinex.jcrypto.provider.crypto.keygen.GOSTR3410ELKeyFactory");
        put("KeyFactory.GOSTR3410EL",
                "com.elvinex.jcrypto.provider.crypto.keygen.GOSTR3410ELKeyFactory");
        put("KeyFactory.cryptoPro_GOSTR3410_EL",
                "com.elvinex.jcrypto.provider.crypto.keygen.GOSTR3410ELKeyFactory");
        put("KeyFactory.1.2.643.2.2.19",
                "com.elvinex.jcrypto.provider.crypto.keygen.GOSTR3410ELKeyFactory");

        // KeyGenerator Classes
        put("KeyGenerator.DES",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DESKeyGenerator");
        // As with the ciphers, Triple-DES, DES3, DESede and the 3DES alias all reach
        // JCRYPTO_DES3KeyGenerator.
        put("KeyGenerator.Triple-DES",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DES3KeyGenerator");
        put("KeyGenerator.DES3",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DES3KeyGenerator");
        put("KeyGenerator.DESede",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DES3KeyGenerator");
        put("Alg.Alias.KeyGenerator.3DES", "DESede");
        put("KeyGenerator.RC4",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RC4KeyGenerator");
        put("KeyGenerator.RC2",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RC2KeyGenerator");
        put("KeyGenerator.Blowfish",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_BlowfishKeyGenerator");
        put("KeyGenerator.AES",
                "com.elvinex.jcrypto.provider.crypto.keygen.AESKeyGenerator");
        put("KeyGenerator.PBE",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_PBEKeyGenerator");

        // KeyPairGenerator Classes
        put("KeyPairGenerator.RSA",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RSAKeyPairGenerator");
        put("KeyPairGenerator.DSA",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DSAKeyPairGenerator");
        // These are the same two identifier aliases that were given to the DSA KeyFactory, here
        // pointing at the DSA key pair generator.
        put("Alg.Alias.KeyPairGenerator.1.3.14.3.2.12", "DSA");
        put("Alg.Alias.KeyPairGenerator.1.2.840.10040.4.1", "DSA");
        put("KeyPairGenerator.DH",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DHKeyPairGenerator");
        put("Alg.Alias.KeyPairGenerator.DiffieHellman", "DH");
        put("KeyPairGenerator.X942DH",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_X942DHKeyPairGenerator");

        // MessageDigest Classes
        put("MessageDigest.MD2",
                "com.elvinex.jcrypto.provider.crypto.hash.JCRYPTO_MD2MessageDigest");
        // When the probe found ExemptionMechanism, SHA-1, MD5 and the SHA and SHA1 aliases are
        // left out. getInstance("SHA-1") with this provider named then throws
        // NoSuchAlgorithmException, while a lookup without a provider moves on to other installed
        // providers. MD2 above and SHA-2 and RIPEMD-160 below are registered either way.
        if (!jce121) {
            put("MessageDigest.SHA-1",
                    "com.elvinex.jcrypto.provider.crypto.hash.SHA1");
            put("MessageDigest.MD5",
                    "com.elvinex.jcrypto.provider.crypto.hash.JCRYPTO_MD5MessageDigest");

            // These aliases target "SHA-1", and they sit inside the same gate as their target, so
            // an alias is never left pointing at a name that is not registered.
            put("Alg.Alias.MessageDigest.SHA", "SHA-1");
            put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
        }
        put("MessageDigest.SHA-256",
                "com.elvinex.jcrypto.provider.crypto.hash.SHA256");
        // Each SHA-2 size gets a hyphenated name plus an unhyphenated alias; for example, "SHA256"
        // resolves to "SHA-256" and then to the SHA256 class.
        put("Alg.Alias.MessageDigest.SHA256", "SHA-256");

        put("MessageDigest.SHA-384",
                "com.elvinex.jcrypto.provider.crypto.hash.SHA384");
        put("Alg.Alias.MessageDigest.SHA384", "SHA-384");

        put("MessageDigest.SHA-512",
                "com.elvinex.jcrypto.provider.crypto.hash.SHA512");
        put("Alg.Alias.MessageDigest.SHA512", "SHA-512");

        put("MessageDigest.SHA-224",
                "com.elvinex.jcrypto.provider.crypto.hash.SHA224");
        put("Alg.Alias.MessageDigest.SHA224", "SHA-224");

        put("MessageDigest.RIPEMD-160",
                "com.elvinex.jcrypto.provider.crypto.hash.JCRYPTO_RIPEMD160MessageDigest");
        put("Alg.Alias.MessageDigest.RIPEMD160", "RIPEMD-160");

        // Mac Classes
        put("Mac.DES", "com.elvinex.jcrypto.provider.crypto.mac.DESMAC");
        put("Mac.HmacMD2",
                "com.elvinex.jcrypto.provider.crypto.mac.HMACwithMD2");
        put("Mac.HmacMD5",
                "com.elvinex.jcrypto.provider.crypto.mac.HMACwithMD5");
        put("Mac.HmacSHA1",
                "com.elvinex.jcrypto.provider.crypto.mac.HMACwithSHA1");
        put("Mac.HmacSHA256",
                "com.elvinex.jcrypto.provider.crypto.mac.HmacSHA256");

	/*This is really HMAC subAlgorithm from SHA-2 family*/
        put("Mac.HmacSHA384",
                "com.elvinex.jcrypto.provider.crypto.mac.HmacSHA384");

        put("Mac.HmacSHA512",
                "com.elvinex.jcrypto.provider.crypto.mac.HmacSHA512");
        put("Mac.HmacSHA224",
                "com.elvinex.jcrypto.provider.crypto.mac.HmacSHA224");
        put("Mac.HmacRIPEMD160",
                "com.elvinex.jcrypto.provider.crypto.mac.HMACwithRIPEMD160");

        // Several spellings map to each MAC. DESMAC and HMACwithDES reach the DES MAC class, and
        // FIPS-198 and FIPS198 resolve to HmacSHA1. The SHA-2 HMACs get no aliases, so they answer
        // only to their exact registered names.
        put("Alg.Alias.Mac.DESMAC", "DES");
        put("Alg.Alias.Mac.HMACwithDES", "DES");
        put("Alg.Alias.Mac.HMACwithMD2", "HmacMD2");
        put("Alg.Alias.Mac.HMAC/MD5", "HmacMD5");
        put("Alg.Alias.Mac.HMACMD5", "HmacMD5");
        put("Alg.Alias.Mac.HMACwithMD5", "HmacMD5");
        put("Alg.Alias.Mac.HMAC/SHA", "HmacSHA1");
        put("Alg.Alias.Mac.HMACSHA1", "HmacSHA1");
        put("Alg.Alias.Mac.HMACwithSHA", "HmacSHA1");
        put("Alg.Alias.Mac.HMACwithSHA1", "HmacSHA1");
        put("Alg.Alias.Mac.HMACwithSHA-1", "HmacSHA1");
        put("Alg.Alias.Mac.HMACwithRIPEMD160", "HmacRIPEMD160");
        put("Alg.Alias.Mac.HMACwithRIPEMD-160", "HmacRIPEMD160");
        put("Alg.Alias.Mac.FIPS-198", "HmacSHA1");
        put("Alg.Alias.Mac.FIPS198", "HmacSHA1");

        // CipherModes
        put("Mode.CBC", "com.elvinex.jcrypto.provider.crypto.cipher.CBCMode");
        // Mode and Padding are not engine types that the standard getInstance methods search.
        // These entries are plain property pairs that map a name such as CBC or PKCS5Padding to a
        // class, for any code that reads them from this table.
        put("Mode.ECB", "com.elvinex.jcrypto.provider.crypto.cipher.ECBMode");
        put("Mode.CFB", "com.elvinex.jcrypto.provider.crypto.cipher.CFBMode");
        put("Mode.OFB", "com.elvinex.jcrypto.provider.crypto.cipher.OFBMode");

        // CipherPaddings
        put("Padding.NoPadding", "com.elvinex.jcrypto.provider.crypto.padding.No");
        put("Padding.Null","com.elvinex.jcrypto.provider.crypto.padding.Null");
        // NULL resolves to Null, and both PKCS#1 and PKCS1 resolve to PKCS1Padding; PKCS5Padding
        // gets the matching pair of aliases below.
        put("Alg.Alias.Padding.NULL", "Null");
        put("Padding.PKCS1Padding",
                "com.elvinex.jcrypto.provider.crypto.padding.PKCS1");
        put("Alg.Alias.Padding.PKCS#1", "PKCS1Padding");
        put("Alg.Alias.Padding.PKCS1", "PKCS1Padding");
        put("Padding.PKCS5Padding",
                "com.elvinex.jcrypto.provider.crypto.padding.PKCS5");
        put("Alg.Alias.Padding.PKCS#5", "PKCS5Padding");
        put("Alg.Alias.Padding.PKCS5", "PKCS5Padding");
        put("Padding.OAEP", "com.elvinex.jcrypto.provider.crypto.padding.OAEP");
        put("Padding.XMLENCPadding",
                "com.elvinex.jcrypto.provider.crypto.padding.XMLENC");

        // Signature Classes
        put("Signature.MD2withRSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_RSAwithMD2Signature");
        // Signature aliases cover reversed word order and slash forms; for example, RSAwithMD2 and
        // MD2/RSA both resolve to MD2withRSA.
        put("Alg.Alias.Signature.RSAwithMD2", "MD2withRSA");
        put("Alg.Alias.Signature.MD2/RSA", "MD2withRSA");
        put("Signature.MD5withRSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_RSAwithMD5Signature");
        put("Alg.Alias.Signature.RSAwithMD5", "MD5withRSA");
        put("Alg.Alias.Signature.MD5/RSA", "MD5withRSA");
        put("Signature.SHA1withRSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_RSAwithSHASignature");
        put("Alg.Alias.Signature.SHA/RSA", "SHA1withRSA");
        put("Alg.Alias.Signature.SHA1/RSA", "SHA1withRSA");
        put("Alg.Alias.Signature.SHA-1/RSA", "SHA1withRSA");
        put("Alg.Alias.Signature.RSAwithSHA-1", "SHA1withRSA");
        put("Alg.Alias.Signature.RSAwithSHA1", "SHA1withRSA");
        put("Alg.Alias.Signature.RSAwithSHA", "SHA1withRSA");

        put("Signature.SHA1withDSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_DSASignature");
        // A bare "DSA" Signature request resolves to SHA1withDSA, as do six other spellings.
        put("Alg.Alias.Signature.DSA", "SHA1withDSA");
        put("Alg.Alias.Signature.SHA1/DSA", "SHA1withDSA");
        put("Alg.Alias.Signature.SHA/DSA", "SHA1withDSA");
        put("Alg.Alias.Signature.SHA-1/DSA", "SHA1withDSA");
        put("Alg.Alias.Signature.DSAwithSHA", "SHA1withDSA");
        put("Alg.Alias.Signature.DSAwithSHA1", "SHA1withDSA");
        put("Alg.Alias.Signature.DSAwithSHA-1", "SHA1withDSA");

        // NullwithDSA, NullwithRSA and NoDigestwithX509RSA have no aliases. The SHA-2 and
        // RIPEMD-160 RSA signatures below also answer only to their exact registered names.
        put("Signature.NullwithDSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_NullwithDSASignature");
        put("Signature.NullwithRSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_NullwithRSASignature");
        put("Signature.NoDigestwithX509RSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.JCRYPTO_NoDigestWithX509RSASignature");
        put("Signature.SHA256withRSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.SHA256withRSA");
        put("Signature.SHA384withRSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.SHA384withRSA");
        put("Signature.SHA512withRSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.SHA512withRSA");
        put("Signature.SHA224withRSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.SHA224withRSA");
        put("Signature.RIPEMD160withRSA",
                "com.elvinex.jcrypto.provider.crypto.signatures.RIPEMD160withRSA");

        // SecureRandom Classes
        put("SecureRandom.BBS",
                "com.elvinex.jcrypto.prng.bbs");
        // The entry above names the class bbs as written, and both "bbs" and "BlumBlumShub"
        // resolve to "BBS".
        put("Alg.Alias.SecureRandom.bbs", "BBS");
        put("Alg.Alias.SecureRandom.BlumBlumShub", "BBS");

        put("SecureRandom.FIPS-186-2-ChangeNotice-1-X",
                "com.elvinex.jcrypto.prng.FIPS186_2_CN1_X");
        put("SecureRandom.FIPS-186-2-ChangeNotice-1-KR",
                "com.elvinex.jcrypto.prng.FIPS186_2_CN1_KR");
        // All three short aliases select the X variant; the KR variant is reachable only by its
        // full name.
        put("Alg.Alias.SecureRandom.FIPS", "FIPS-186-2-ChangeNotice-1-X");
        put("Alg.Alias.SecureRandom.FIPS186", "FIPS-186-2-ChangeNotice-1-X");
        put("Alg.Alias.SecureRandom.FIPS-186", "FIPS-186-2-ChangeNotice-1-X");

        put("SecureRandom.MD5PRNG","com.elvinex.jcrypto.prng.MD5PRNG");
        put("Alg.Alias.SecureRandom.MD5","MD5PRNG");

        // SHA1PRNG has no alias, unlike MD5PRNG, which also answers to "MD5".
        put("SecureRandom.SHA1PRNG","com.elvinex.jcrypto.prng.SHA1PRNG");
        

        // CertificateFactory Classes
        if (!jce121) {
            // The X.509 CertificateFactory uses the same jce121 gate as SHA-1 and MD5, so it is
            // registered only when the probe did not find ExemptionMechanism.
            put("CertificateFactory.X.509",
                    "com.elvinex.jpkiplus.x509.X509CertificateFactoryImpl");
        }

        // Keystore Classes
        put("KeyStore.PKCS12",
                "com.elvinex.jpkiplus.pkcs12.PKCS12KeyStoreImpl");

	// Keystore Classes
        put("KeyStore.PKCS11","com.elvinex.pkcs11.provider.keystore.PKCS11KeyStoreImpl");

        // SecretKeyFactory Classes
        put("SecretKeyFactory.PBEWithMD5AndDES",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_PBEKeyFactory");
        // Every alias in this run resolves to PBEWithMD5AndDES, whatever digest or cipher its name
        // mentions, and so reaches JCRYPTO_PBEKeyFactory. For example, PBEWithSHA1And128BitRC4
        // yields that class, which SecretKeyFactory.PBE also names at the end.
        put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndTripleDESCipher",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndDES-CBC",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndDES", "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndDES-CBC",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndDES",
            "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndDES-CBC",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndRC2-CBC",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndRC2", "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndRC2-CBC",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndRC2", "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndRC2-CBC",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndRC2", "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And128BitRC4",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And40BitRC4",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And3-KeyTripleDES-CBC",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And2-KeyTripleDES-CBC",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And128BitRC2-CBC",
                "PBEWithMD5AndDES");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1And40BitRC2-CBC",
                "PBEWithMD5AndDES");
        // DES and DESede share JCRYPTO_DESSecretKeyFactory, and TripleDES is an alias of DESede.
        put("SecretKeyFactory.DES",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DESSecretKeyFactory");
        put("SecretKeyFactory.DESede",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_DESSecretKeyFactory");
        put("Alg.Alias.SecretKeyFactory.TripleDES", "DESede");
        put("SecretKeyFactory.AES",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_AESKeyFactory");
        put("SecretKeyFactory.RC2",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RC2KeyFactory");
        put("SecretKeyFactory.RC4",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_RC4KeyFactory");
        put("SecretKeyFactory.Blowfish",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_BlowfishKeyFactory");
        put("SecretKeyFactory.PBE",
                "com.elvinex.jcrypto.provider.crypto.keygen.JCRYPTO_PBEKeyFactory");
    }

    /**
     * Appends the jce121 state to Provider's own string of name and version. The enabled case adds
     * "(JCE 1.2.1 enabled)" in parentheses, and the disabled case adds "JCE 1.2.1 disabled"
     * without them. Because the flag is static, this reports the probe of the last instance
     * constructed, not necessarily of this one.
     */
    public String toString() {
        return super.toString() + " " +
               (jce121 ? "(JCE 1.2.1 enabled)" : "JCE 1.2.1 disabled");
    }
}
