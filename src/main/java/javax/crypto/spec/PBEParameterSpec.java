package javax.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * <p>This class specifies the set of parameters used with the
 * PBE algorithm.</p>
 *
 * @see              javax.crypto.Cipher
 * @see              java.security.spec.AlgorithmParameterSpec
 */
public class PBEParameterSpec implements AlgorithmParameterSpec
{
/**
 * Iteration count.
 */
private int iteration;

/**
 * Salt.
 */
private byte [] saltBytes;

/**
 * Creates a PBEParameterSpec object using a salt and an iteration count.
 *
 * @param salt                   the salt
 * @param iterationCount         the iteration count
 */
public PBEParameterSpec(byte [] salt, int iterationCount)
{
  // The salt is cloned so later changes to the caller's array have no effect; a null salt throws
  // NullPointerException.
  this.saltBytes = (byte [])salt.clone();
  // The iteration count is not range-checked, so zero and negative values are kept.
  this.iteration = iterationCount;
}

/**
 * Returns the iteration count.
 *
 * @return int iteration count
 */
public int getIteration()
{
  return this.iteration;
}

/**
 * Returns the salt.
 *
 * @return byte [] salt
 */
public byte [] getSalt()
{
  // A clone is returned so the stored salt cannot change.
  return (byte [])saltBytes.clone();
}
}
