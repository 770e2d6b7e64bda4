package javax.crypto.spec;

import com.elvinex.jcrypto.utils.Utils;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * <p>This class specifies a DES-EDE ("triple-DES") key.</p>
 * <p><code>DESedeKeySpec</code> is an immutable transparent representation
 * of a DES-EDE key.</p>
 *
 * @see              javax.crypto.Cipher
 * @see              javax.crypto.spec.IvParameterSpec
 */

public class DESedeKeySpec implements KeySpec
{
/**
 * Always exactly 24 bytes, that is three 8-byte DES keys, once construction succeeds.
 */
private byte[] theKey;

/**
 * Creates a DESedeKeySpec object using the first 24 bytes in key as
 * the key material for the DES-EDE key.
 *
 * @param key                the key material for the DES-EDE key.
 * @exception InvalidKeyException if <code>key.length < 24</code>.
 */
public DESedeKeySpec(byte[] key) throws InvalidKeyException
{
  // Longer input is accepted and only the first 24 bytes are kept.
  if(key.length < 24)
    throw new InvalidKeyException("Key material has to be 24 bytes" +
                                  " or longer.");

  theKey = new byte[24];
  System.arraycopy(key, 0, theKey, 0, 24);
}

/**
 * Creates a DESedeKeySpec object using the first 24 bytes in key
 * beginning at offset inclusive as the key material for the
 * DES-EDE key.
 *
 * @param key                the longer buffer from which the key material
 *                           for the DES-EDE key can be read.
 * @param offset             the offset in <code>key</code> where the key material
 *                           for the DES-EDE key begins.
 * @param length             the length of the key material.
 * @exception InvalidKeyException if <code>length < 24</code> or
 *                                <code>key.length - offset < 24</code>.
 */
public DESedeKeySpec(byte[] key, int offset, int length) throws InvalidKeyException
{
  // This copy runs before validation, so an out-of-range offset or length throws
  // ArrayIndexOutOfBoundsException instead of InvalidKeyException.
  byte [] temp = new byte[length];
  System.arraycopy(key, offset, temp, 0, length);

  // Example: key.length 30 with offset 10 leaves 20 bytes, so this is rejected even when length is
  // 24.
  if(temp.length < 24 || key.length - offset < 24)
    throw new InvalidKeyException("Key material has to be 24 bytes" +
                                  " or longer.");

  theKey = new byte[24];
  System.arraycopy(key, offset, theKey, 0, 24);
}

/**
 * Returns a copy of the key material contained within this
 * DESedeKeySpec object.
 *
 * @return byte []           a copy of the key material.
 */
public byte[] getKey()
{
  // A copy is returned so the stored key stays unchanged.
  byte [] temp = new byte[24];
  System.arraycopy(theKey, 0, temp, 0, 24);
  return temp;
}

/**
 * <p>Checks if the first 24 bytes of <code>key</code>, beginning at
 * <code>offset</code> inclusive, represents a DES-EDE key with an
 * odd parity.</p>
 *
 * @param key                byte array
 * @param offset             offset to start in <code>key</code>
 * @return                   true if the given parity is correct
 * @exception InvalidKeyException if <code>key.length - offset < 24</code>.
 */
public static boolean isParityAdjusted(byte[] key, int offset) throws InvalidKeyException
{
  if(key.length - offset < 24)
    throw new InvalidKeyException("Key material has to be 24 bytes" +
                                  " or longer.");

  byte [] temp = new byte[24];
  byte [] mmm2 = new byte[24];

  // The comparison copy keeps the original bytes; the result is true only if setting parity
  // changes none of the 24 bytes.
  System.arraycopy(key, offset, temp, 0, 24);
  System.arraycopy(key, offset, mmm2, 0, 24);

  Utils.setParity(temp);

  return Utils.cmpByteArrays(temp, mmm2);
}
}
