/*
 * HMAC over the digest named SHA256, with a 64-byte key block.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

public class HmacSHA256
  extends HMAC
{
  public HmacSHA256()
  {
    super("SHA256");
    // The Class object passed to the check is looked up by name through class$ once and cached in
    // the static field, so later constructions skip the lookup.
    JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity (
      (class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA256 != null) ?
      class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA256 :
      (class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA256 =
        class$("com.elvinex.jcrypto.provider.crypto.mac.HmacSHA256")));
    blockSize = 64;
  }

  static Class class$(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException classnotfoundexception)
    {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

  static Class class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA256;
}
