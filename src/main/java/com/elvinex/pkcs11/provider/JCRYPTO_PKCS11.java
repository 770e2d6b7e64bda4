/*
 * Defines a JCA provider that may load a native PKCS#11 bridge library when it is built. It then
 * maps signature, random, RSA, DES and Triple-DES algorithm names to implementation classes
 * through Provider.put entries. It also holds one current pkcs11Session, which callers set with
 * startSession or setCurrentSession. PKCS11_SecretKeySpec.delete looks the provider up by the name
 * JCRYPTO_PKCS11 and reads that session, so a session must be started on the registered instance
 * first.
 */
package com.elvinex.pkcs11.provider;

import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.Provider;

/**
 * This class loads JCRYPTO_PKCS11 provider
 */

public class JCRYPTO_PKCS11 extends Provider {


  /**
   * Security.getProvider finds this provider by this name, and PKCS11_SecretKeySpec looks it up by
   * this exact string.
   */
  private static String providerName = "JCRYPTO_PKCS11";
  private static String providerInfo = "J/Crypto PKCS#11";
  private static double providerVersion = 5.2;
  /**
   * Shared by every caller of this instance; it is null until startSession or setCurrentSession
   * runs.
   */
  protected pkcs11Session currentSession;
  /**
   * Load the native library based on "jcryptoki.file.path" property.
   */

  public JCRYPTO_PKCS11() {
    super(providerName, providerVersion, providerInfo);
    try {
      // Class.forName throws when the class cannot be found, so the library loads only when that
      // class is on the classpath; otherwise the empty catch skips loading and registration still
      // runs.
      if ((Class.forName("netscape.security.PrivilegeManager")) != null) {
        String lib1 = "java.library.path";
        // The string java.library.path doubles as the default: if the property is unset,
        // getProperty returns it and JCryptoki is loaded by name from the library path; any other
        // value is used as a file path for System.load.
        String lib2 = System.getProperty("jcryptoki.file.path", lib1);
        if (lib2.compareTo(lib1) == 0) {
          System.loadLibrary("JCryptoki");
        } else {
          System.load(lib2);
        }
      }
    } catch (Exception e) {}

    registerSignatures();
    registerNothing();
    registerRandom();
    registerRsa();
    registerCiphers();
  }

  /**
   * Register the JCrypto PKCS11 Symmetric Key Ciphers
   */
  private void registerCiphers() {


    this.put("Cipher.DES", "com.elvinex.pkcs11.provider.cipher.PKCS11SymmDESCipher");
    this.put("Cipher.DES3", "com.elvinex.pkcs11.provider.cipher.PKCS11SymmDES3Cipher");
    // Triple-DES, DESede and DES3 are aliases that resolve to the same cipher class.
    this.put("Cipher.Triple-DES","com.elvinex.pkcs11.provider.cipher.PKCS11SymmDES3Cipher");
    this.put("Cipher.DESede","com.elvinex.pkcs11.provider.cipher.PKCS11SymmDES3Cipher");


    this.put("KeyGenerator.DES", "com.elvinex.pkcs11.provider.keygen.JCRYPTO_PKCS11_DES_KeyGenerator");
    this.put("KeyGenerator.DES3", "com.elvinex.pkcs11.provider.keygen.JCRYPTO_PKCS11_TripleDES_KeyGenerator");
    this.put("KeyGenerator.Triple-DES", "com.elvinex.pkcs11.provider.keygen.JCRYPTO_PKCS11_TripleDES_KeyGenerator");




  }

  /**
   * Register the JCrypto PKCS11 RSA algorithms
   */
  private void registerRsa() {
    this.put("AlgorithmParameters.RSA",
             "com.elvinex.pkcs11.provider.keygen.PKCS11_RSA_KeyPairGenerationSpec");
    this.put("KeyPairGenerator.RSA",
             "com.elvinex.pkcs11.provider.keygen.JCRYPTO_PKCS11_RSA_KeyPairGenerator");
    this.put("KeyFactory.PKCS11.RSA",
             "com.elvinex.pkcs11.provider.keygen.PKCS11RSAKeyFactory");

  }

  /**
    * Register none
    */
   private void registerNothing() {}

	/**
	 * Register the PKCS11 Secure random Provider
	 */
	private void registerRandom() {
	  this.put("SecureRandom.RNG",
					"com.elvinex.pkcs11.provider.prng.JCRYPTO_PKCS11_SecureRandom");
	  }


	/**
	   * Register the PKCS11 Signature implementations.
	   */
	 private void registerSignatures() {
		// Eight spellings of SHA-1 with RSA map to one class, so any of them works in
		// Signature.getInstance.
		this.put("Signature.SHA1withRSA",
					"com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");
      this.put("Signature.RSAwithSHA-1",
               "com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");

      this.put("Signature.RSAwithSHA1",
               "com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");

      this.put("Signature.RSAwithSHA",
               "com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");

      this.put("Signature.SHA-1withRSA",
               "com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");

      this.put("Signature.SHA/RSA",
               "com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");

      this.put("Signature.SHA1/RSA",
               "com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");

      this.put("Signature.SHA-1/RSA",
               "com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_SHA1withRSA_Signature");

    this.put("Signature.MD5withRSA",
    "com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_MD5withRSA_Signature");

    this.put("Signature.NullwithRSA",
    "com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_NullwithRSA_Signature");

    this.put("Signature.NoDigestwithX509RSA",
    "com.elvinex.pkcs11.provider.signature.JCRYPTO_PKCS11_NullwithRSA_Signature");

  }

        // Creates a new pkcs11Session for the given library and slot.
        public static pkcs11Session createSession(String dll, int
slot)
            throws PKCS11Exception {
            // The new session is only returned, not stored; use startSession to also make it
            // current.
            return new pkcs11Session(dll, slot);
        }

        public pkcs11Session getCurrentSession() {
            return currentSession;
        }

	  public void jsslCompatible() {
	  	     // Removes the MessageDigest.SHA1 mapping from this provider, if present, so lookups
	  	     // of that name are served by other installed providers.
	  	     remove("MessageDigest.SHA1");
  }

        public void setCurrentSession(pkcs11Session session) {
            currentSession = session;
        }

        // Start the session and make it the current one.
        public pkcs11Session startSession(String dll, int slot)
            throws PKCS11Exception {
            // Any earlier session is overwritten without being closed; if the constructor throws,
            // currentSession keeps its old value.
            currentSession = createSession(dll, slot);
            return currentSession;
        }

}
