package javax.crypto.spec;

import com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_DESCipher;
import com.elvinex.jcrypto.utils.Utils;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * <p>This class specifies a DES key.</p>
 * <p><code>DESKeySpec</code> is an immutable transparent representation
 * of a DES key.</p>
 *
 * @see              javax.crypto.Cipher
 * @see              javax.crypto.spec.IvParameterSpec
 */

public class DESKeySpec implements KeySpec
{

/**
 * Always exactly 8 bytes once construction succeeds.
 */
private byte[] theKey;

/**
 * Creates a DESKeySpec object using the first 8 bytes in key as
 * the key material for the DES key.
 *
 * @param key                the key material for the DES key.
 * @exception InvalidKeyException if <code>key.length < 8</code>.
 */
public DESKeySpec(byte[] key) throws InvalidKeyException
{
  // Longer input is accepted and only the first 8 bytes are kept.
  if(key.length < 8)
    throw new InvalidKeyException("Key material has to be 8 bytes" +
                                  " or longer.");

  theKey = new byte[8];
  System.arraycopy(key, 0, theKey, 0, 8);
}

/**
 * Creates a DESKeySpec object using the first 8 bytes in key
 * beginning at offset inclusive as the key material for the
 * DES key.
 *
 * @param key                the longer buffer from which the key material
 *                           for the DES key can be read.
 * @param offset             the offset in <code>key</code> where the key material
 *                           for the DES key begins.
 * @param length             the length of the key material.
 * @exception InvalidKeyException if <code>length < 8</code> or
 *                                <code>key.length - offset < 8</code>.
 */
public DESKeySpec(byte[] key, int offset, int length) throws InvalidKeyException
{
  // This copy runs before validation, so a bad offset or length throws
  // ArrayIndexOutOfBoundsException instead of InvalidKeyException.
  byte [] temp = new byte[length];
  System.arraycopy(key, offset, temp, 0, length);

  // Both the declared length and the room left after offset must be at least 8; only the first 8
  // bytes are kept.
  if(temp.length < 8 || key.length - offset < 8)
    throw new InvalidKeyException("Key material has to be 8 bytes" +
                                  " or longer.");

  theKey = new byte[8];
  System.arraycopy(key, offset, theKey, 0, 8);
}

/**
 * Returns a copy of the key material contained within this
 * DESKeySpec object.
 *
 * @return byte []           a copy of the key material.
 */
public byte[] getKey()
{
  // A fresh copy is returned so callers cannot change the stored key.
  byte [] temp = new byte[8];
  System.arraycopy(theKey, 0, temp, 0, 8);
  return temp;
}

/**
 * <p>Checks if the first 8 bytes of <code>key</code>, beginning at
 * <code>offset</code> inclusive, represents a DES key with an
 * odd parity.</p>
 *
 * @param key                byte array
 * @param offset             offset to start in <code>key</code>
 * @return                   true if the given parity is correct
 * @exception InvalidKeyException if <code>key.length - offset < 8</code>.
 */
public static boolean isParityAdjusted(byte[] key, int offset) throws InvalidKeyException
{
  if(key.length - offset < 8)
    throw new InvalidKeyException("Key material has to be 8 bytes" +
                                  " or longer.");

  byte [] temp = new byte[8];
  byte [] mmm2 = new byte[8];

  // Two copies are made: one gets its parity set and the other stays as given, so they match only
  // when the parity was already correct.
  System.arraycopy(key, offset, temp, 0, 8);
  System.arraycopy(key, offset, mmm2, 0, 8);

  Utils.setParity(temp);

  return Utils.cmpByteArrays(temp, mmm2);
}

/**
 * Checks if the first 8 bytes of <code>key</code>, beginning
 * at <code>offset</code> inclusive, represents a DES key with
 * weak or semi-weak key values.
 *
 * @param key                byte array
 * @param offset             offset to start in <code>key</code>
 *
 * @return                   true if the key material is a weak or semi-weak key value
 * @exception InvalidKeyException if <code>key.length - offset < 8</code>.
 */
public static boolean isWeak(byte[] key, int offset) throws InvalidKeyException
{
  if(key.length - offset < 8)
    throw new InvalidKeyException("Key material has to be 8 bytes" +
                                  " or longer.");

  // The check works on a copy so the caller's array is never touched.
  byte[] nkey = new byte[8];
  System.arraycopy(key, offset, nkey, 0, 8);

  int [] K = new int[128]; // 16 rounds * 8 entries
  int [][] key_pattern = new int [16][8];

  // The 16 round keys are derived with the flag set to true, and each round key fills 8 ints.
  JCRYPTO_DESCipher.schedule(K, nkey, true);

  // split the key schedule into one row per round
  for(int i = 0; i < 16; i++)
    System.arraycopy(K, i << 3, key_pattern[i], 0, 8);

  // a repeated round key marks a weak or semi-weak key
  for(int j = 0; j < 15; j++)
    for(int i = j + 1; i < 16; i++)
      if(Utils.cmpIntArrays(key_pattern[j], key_pattern[i]))
        return true;

  // Sixteen distinct round keys mean the key is neither weak nor semi-weak.
  return false;
}
}
