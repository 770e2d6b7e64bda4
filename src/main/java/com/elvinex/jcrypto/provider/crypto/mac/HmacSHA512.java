/*
 * HMAC over the digest named SHA512, with a 128-byte key block.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

public class HmacSHA512
  extends HMAC
{
  public HmacSHA512()
  {
    super("SHA512");
    // The Class object passed to the check is looked up by name through class$ once and cached in
    // the static field, so later constructions skip the lookup.
    JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity (
      (class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA512 != null) ?
      class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA512 :
      (class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA512 =
        class$("com.elvinex.jcrypto.provider.crypto.mac.HmacSHA512")));
    blockSize = 128;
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

  static Class class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA512;
}
