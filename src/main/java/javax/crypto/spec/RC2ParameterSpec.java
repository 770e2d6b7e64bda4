package javax.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * <p>This class specifies a RC2 parameter spec for use with the RC2 Algorithm.</p>
 *
 * @see              javax.crypto.Cipher
 * @see              java.security.spec.AlgorithmParameterSpec
 */
public class RC2ParameterSpec implements AlgorithmParameterSpec
{
/**
 * The iv is null when the spec was built without one.
 */
int ekb;
byte [] iv = null;

/**
 * <p>Constructs a parameter set for RC2 from the given effective key size.</p>
 *
 * @param  effectiveKeyBits        the effective key size.
 */
public RC2ParameterSpec(int effectiveKeyBits)
{
   // The effective key bit count is stored as given, without a range check.
   ekb = effectiveKeyBits;
}

/**
 * <p>Constructs a parameter set for RC2 from the given effective key size and
 * the initialization vector (IV). </p>
 *
 * @param  effectiveKeyBits        effective key size.
 * @param  iv                      initialization vector.
 */
public RC2ParameterSpec(int effectiveKeyBits, byte [] iv)
{
  ekb = effectiveKeyBits;
  // Exactly 8 bytes are copied; a shorter array throws ArrayIndexOutOfBoundsException and extra
  // bytes are ignored.
  this.iv = new byte[8];
  System.arraycopy(iv, 0, this.iv, 0, 8);
}

/**
 * <p>Constructs a parameter set for RC2 from the given effective key size and
 * the initialization vector (IV). The first 8 bytes of <code>iv</code>,
 * starting at <code>offset</code>, are copied.</p>
 *
 * @param  effectiveKeyBits        effective key size.
 * @param  iv                      initialization vector.
 * @param  offset                  the offset from where to begin.
 */
public RC2ParameterSpec(int effectiveKeyBits, byte [] iv, int offset)
{
  ekb = effectiveKeyBits;
  this.iv = new byte[8];
  // Needs at least 8 bytes from offset onward, or the copy throws.
  System.arraycopy(iv, offset, this.iv, 0, 8);
}

/**
 * Returns the effective key size in bits.
 *
 * @return int effective key size
 */
public int getEffectiveKeyBits()
{
  return this.ekb;
}

/**
 * Returns the IV or <code>null</code> if no IV is set.
 *
 * @return byte [] IV
 */
public byte [] getIV()
{
  // A copy is returned so the stored IV stays unchanged.
  if(iv != null)
  {
    byte [] x = new byte[iv.length];
    System.arraycopy(iv, 0, x, 0, iv.length);
    return x;
  }
  else
    return null;
}
}
