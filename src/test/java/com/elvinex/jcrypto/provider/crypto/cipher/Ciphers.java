package com.elvinex.jcrypto.provider.crypto.cipher;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.Cipher;

/** What the cipher tests share: test data, a cipher of a provider, and updates in small parts. */
class Ciphers
{
   /** n bytes of test data, the same for the same seed. */
   static byte[] bytes(int n, int seed)
   {
      // Seeded java.util.Random gives the same bytes on every run, so SunJCE and JCRYPTO get
      // identical keys, IVs and data.
      byte[] b = new byte[n];
      new Random(seed).nextBytes(b);
      return b;
   }

   /** The provider's cipher, initialised with the key and, where not null, the parameters. */
   static Cipher init(String provider, String transformation, int mode, Key key, AlgorithmParameterSpec params)
         throws Exception
   {
      Cipher c = Cipher.getInstance(transformation, provider);
      if (params == null)
         c.init(mode, key);
      else
         c.init(mode, key, params);
      return c;
   }

   /** Updates of 5 bytes, cutting through blocks and feedback units, then doFinal. */
   static byte[] piecewise(Cipher c, byte[] in) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // For 37 bytes this makes seven parts of 5 and a last part of 2; Math.min keeps the last
      // part inside the array.
      for (int off = 0; off < in.length; off += 5)
      {
         byte[] part = c.update(in, off, Math.min(5, in.length - off));
         // update returns null when the input does not yet produce output, so nothing is written
         // for that part.
         if (part != null)
            out.write(part);
      }
      out.write(c.doFinal());
      return out.toByteArray();
   }
}
