package javax.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * <p>This class specifies an initialization vector (IV). </p>
 *
 * @see              javax.crypto.spec.DESKeySpec
 * @see              javax.crypto.Cipher
 * @see              java.security.AlgorithmParameters
 * @see              java.security.spec.AlgorithmParameterSpec
 */

public class IvParameterSpec implements AlgorithmParameterSpec
{

byte[] iv = null;

/**
 * Creates an IvParameterSpec object using the first <code>iv.length</code>
 * bytes in IV array as IV for the encryption algorithm.
 *
 * @param iv                 the buffer with the IV
 */
public IvParameterSpec(byte[] iv)
{
  // The IV is copied, so later changes to the caller's array do not affect it; a null array throws
  // NullPointerException.
  this.iv = new byte[iv.length];
  System.arraycopy(iv, 0, this.iv, 0, iv.length);
}


/**
 * Creates an IvParameterSpec object using the first <code>length</code>
 * bytes in IV array as IV for the encryption algorithm.
 *
 * @param iv                 the buffer with the IV
 * @param offset             the offset in <code>iv</code> where the IV starts
 * @param length             the number of IV bytes
 */
public IvParameterSpec(byte[] iv, int offset, int length)
{
  // The length is not checked here, so any length is accepted, including zero.
  this.iv = new byte[length];
  System.arraycopy(iv, offset, this.iv, 0, length);
}

/**
 * Returns the initialization vector (IV).
 *
 * @return byte [] the IV.
 */
public byte[] getIV()
{
  // A new copy is returned each call, so the stored IV cannot be changed through it.
  byte [] x = new byte[iv.length];
  System.arraycopy(iv, 0, x, 0, iv.length);
  return x;
}

}
