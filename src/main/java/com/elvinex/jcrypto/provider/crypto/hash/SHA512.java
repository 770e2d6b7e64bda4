package com.elvinex.jcrypto.provider.crypto.hash;

/*
  SHA-512 (FIPS 180-2) message digest as a JCA MessageDigestSpi, computed by the JDK's "SUN" provider.
*/


public class SHA512 extends JDKDigest
{
  public SHA512()
  {
    // Computed by the SUN provider; the digest is 64 bytes.
    super("SHA-512");
  }
}
