package com.elvinex.jcrypto.provider.crypto.hash;

/*
  SHA-224 (FIPS 180-2) message digest as a JCA MessageDigestSpi, computed by the JDK's "SUN" provider.
*/


public class SHA224 extends JDKDigest
{
  public SHA224()
  {
    // Computed by the SUN provider; the digest is 28 bytes.
    super("SHA-224");
  }
}
