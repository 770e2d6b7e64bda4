/*
 * NullCipher is a Cipher whose engine passes data through unchanged. Every NullCipher instance
 * uses one static NullCipherSpi. That engine keeps no fields, so its init, mode and padding calls
 * are accepted and ignored. Each update or doFinal returns or writes an exact copy of the
 * requested input range. With a block size of 1 and an output size equal to the input length,
 * nothing is buffered between calls.
 */
package javax.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class NullCipher extends Cipher
{
/**
 * Every NullCipher shares this engine; because it holds no state, one instance cannot affect
 * another through it.
 */
private static NullCipherSpi nullSpi = new NullCipherSpi();

private static class NullCipherSpi extends CipherSpi
{
public NullCipherSpi() {}

protected byte [] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                                         throws IllegalBlockSizeException, BadPaddingException
{
  byte[] output = new byte[inputLen];
  System.arraycopy(input, inputOffset, output, 0, inputLen);
  return output;
}

protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output,
                            int outputOffset) throws IllegalBlockSizeException, BadPaddingException,
                                                     ShortBufferException
{
  // Room must be at least inputLen; e.g. a 10-byte output, offset 4 and 8 input bytes gives
  // 4+8=12>10, so this throws and reports 6 bytes of room.
  if(outputOffset + inputLen > output.length)
    throw new ShortBufferException("NullCipher::engineDoFinal(byte[], int, int, byte[], int ) - not enough room - (" +
                                   (output.length - outputOffset) + ") bytes - in return byte array for processed bytes - (" +
                                   inputLen + ") bytes.");

  System.arraycopy(input, inputOffset, output, outputOffset, inputLen);
  return inputLen;
}

protected int engineGetBlockSize()
{
  // A one-byte block makes any input length a whole number of blocks.
  return 1;
}

protected byte[] engineGetIV()
{
  return null;
}

protected int engineGetOutputSize(int inputLen)
{
  return inputLen;
}

protected AlgorithmParameters engineGetParameters()
{
  return null;
}

protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                         throws InvalidKeyException, InvalidAlgorithmParameterException {}

protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {}

protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                          throws InvalidKeyException, InvalidAlgorithmParameterException {}

protected void engineSetMode(String mode) throws NoSuchAlgorithmException {}

protected void engineSetPadding(String padding) throws NoSuchPaddingException {}

protected byte [] engineUpdate(byte[] input, int inputOffset, int inputLen)
{
  // A null input is returned as null instead of reaching the array copy.
  if(input == null)
    return input;

  byte[] output = new byte[inputLen];
  System.arraycopy(input, inputOffset, output, 0, inputLen);
  return output;
}

protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                           throws ShortBufferException
{
  if(outputOffset + inputLen > output.length)
    throw new ShortBufferException("NullCipher::engineUpdate(byte[], int, int, byte[], int ) - not enough room - (" +
                                   (output.length - outputOffset) + ") bytes - in return byte array for processed bytes - (" +
                                   inputLen + ") bytes.");

  System.arraycopy(input, inputOffset, output, outputOffset, inputLen);
  return inputLen;
}

}

public NullCipher()
{
  // Passes the shared engine with no provider and the algorithm name "Null".
  super(nullSpi, null, "Null");
}

}
