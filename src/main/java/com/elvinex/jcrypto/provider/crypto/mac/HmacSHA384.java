/*
 * HMAC over the digest named SHA384, with a 128-byte key block.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

public class HmacSHA384
  extends HMAC
{
  public HmacSHA384()
  {
    super("SHA384");
    // The Class object passed to the check is looked up by name through class$ once and cached in
    // the static field, so later constructions skip the lookup.
    JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity (
      (class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA384 != null) ?
      class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA384 :
      (class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA384 =
        class$("com.elvinex.jcrypto.provider.crypto.mac.HmacSHA384")));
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

  static Class class$com$baltimore$jcrypto$provider$crypto$mac$HmacSHA384;
}
