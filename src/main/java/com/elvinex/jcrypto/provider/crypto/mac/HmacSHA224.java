/*
 * HMAC built on the SHA224 digest, set to the 64-byte block size SHA-224 uses.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

public class HmacSHA224
  extends HMAC
{
  public HmacSHA224()
  {
    super("SHA224");
    JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
    blockSize = 64;
  }
}
