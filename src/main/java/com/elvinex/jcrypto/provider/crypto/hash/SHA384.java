package com.elvinex.jcrypto.provider.crypto.hash;

/*
  SHA-384 (FIPS 180-2) message digest as a JCA MessageDigestSpi, computed by the JDK's "SUN" provider.
*/


public class SHA384 extends JDKDigest
{
  public SHA384()
  {
    // Computed by the SUN provider; the digest is 48 bytes.
    super("SHA-384");
  }
}
