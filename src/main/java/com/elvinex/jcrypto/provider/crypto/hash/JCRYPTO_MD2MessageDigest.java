package com.elvinex.jcrypto.provider.crypto.hash;

/*
  MD2 (RFC 1319) message digest as a JCA MessageDigestSpi, computed by the JDK's "SUN" provider.
*/


public class JCRYPTO_MD2MessageDigest extends JDKDigest
{
  public JCRYPTO_MD2MessageDigest()
  {
    // Looked up in the SUN provider. If MD2 is missing there, construction fails with
    // ProviderException.
    super("MD2");
  }
}
