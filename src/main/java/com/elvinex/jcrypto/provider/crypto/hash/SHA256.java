package com.elvinex.jcrypto.provider.crypto.hash;

/*
  SHA-256 (FIPS 180-2) message digest as a JCA MessageDigestSpi, computed by the JDK's "SUN" provider.
*/


public class SHA256 extends JDKDigest
{
  public SHA256()
  {
    // Computed by the SUN provider; the digest is 32 bytes.
    super("SHA-256");
  }
}
