package com.elvinex.jcrypto.provider.crypto.hash;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.ProviderException;

/*
  Base of the digests whose work is handed to the JDK's own "SUN" provider. The provider is named
  explicitly: JCRYPTO is installed first, so an unqualified lookup would find these classes again.
*/


abstract class JDKDigest extends MessageDigestSpi implements Cloneable
{
  private MessageDigest md;

  protected JDKDigest(String algorithm)
  {
    try
    {
      // A missing algorithm or provider surfaces as the unchecked ProviderException, so the
      // subclass constructors declare no exception.
      md = MessageDigest.getInstance(algorithm, "SUN");
    }
    catch (GeneralSecurityException e)
    {
      throw new ProviderException(e);
    }
  }

  /**
   * The copy holds its own clone of the JDK digest, so both continue the same message on their own.
   */
  public Object clone() throws CloneNotSupportedException
  {
    JDKDigest cloned = (JDKDigest) super.clone();
    // super.clone copies only the reference. Without this line both objects would share one digest
    // and corrupt each other's message.
    cloned.md = (MessageDigest) md.clone();
    return cloned;
  }

  protected byte[] engineDigest()
  {
    // MessageDigest.digest resets md, so engineDigest leaves this object reset as well.
    return md.digest();
  }

  protected int engineGetDigestLength()
  {
    return md.getDigestLength();
  }

  protected void engineReset()
  {
    md.reset();
  }

  protected void engineUpdate(byte input)
  {
    md.update(input);
  }

  protected void engineUpdate(byte[] input, int inputOffset, int inputLen)
  {
    md.update(input, inputOffset, inputLen);
  }
}
