package javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Provides functionality for a MAC algorithm.
 * Public interface: javax.crypto.Mac
 */
public class Mac
{
/**
 * Reference to its SPI subclass
 */
private MacSpi spi = null;

/**
 * Reference to the JCE provider
 */
private Provider provider = null;

/**
 * Reference to the name of the MAC algorithm
 */
private String algorithm = null;

/**
 * Possible states of the MAC.
 */
private static final int UNINITIALIZED = 0,
                         INITIALIZED   = 1;

/**
 * The state of this MAC object
 */
private int state = UNINITIALIZED;

/**
 * Constructor which accepts a subclass of MacSpi, a Provider and a string with
 * the name of the Mac algorithm.
 *
 * @param aSpi         subclass of MacSpi
 * @param aProvider    provider
 * @param aAlgorithm   name of Mac algorithm
 */
protected Mac(MacSpi  aSpi,
              Provider aProvider,
              String   aAlgorithm)
{
  // The spi, provider and algorithm are fixed here and never reassigned; only state changes after
  // construction.
  spi       = aSpi;
  provider  = aProvider;
  algorithm = aAlgorithm;
}

/**
 * Clone method.
 *
 * @return   cloned Object
 */
public Object clone() throws CloneNotSupportedException
{
  // Mac itself does not implement Cloneable, so this succeeds only for a subclass that declares
  // it; super.clone copies the spi reference, not the engine.
  if(this instanceof Cloneable)
    return super.clone();
  else
    throw new CloneNotSupportedException();
}

/**
 * Returns the result of the MAC operation.
 *
 * @returns    byte[] messagge result of the computation
 */
public byte[] doFinal() throws IllegalStateException
{
  // Only init moves the state forward; reset leaves it INITIALIZED, so a reset Mac can be reused
  // without a new key.
  if(state == UNINITIALIZED)
    throw new IllegalStateException("Mac has not been initialized yet.");

  return spi.engineDoFinal();
}

/**
 * Performe a MAC operation on the last message given as an argument.
 *
 * @param byte[]   the input message to produce a MAC from
 * @returns byte[] return array containing the result of the MAC operation
 */
public byte[] doFinal(byte[] input) throws IllegalStateException
{
  if(state == UNINITIALIZED)
    throw new IllegalStateException("Mac has not been initialized yet.");

  // A null input throws NullPointerException here, after the state check but before any data
  // reaches the engine.
  spi.engineUpdate(input, 0, input.length);
  return spi.engineDoFinal();
}

/**
 * Stores the result of the MAC operation into a byte[] starting at the
 * specified offset.
 *
 * @param output               the buffer where the MAC result is stored
 * @param outputOffset         starting position to store away the input
 * @throws IllegalStateException if the given output buffer is too small
 */
public void doFinal(byte[] output,
                    int outputOffset) throws IllegalStateException, ShortBufferException
{
  if(state == UNINITIALIZED)
    throw new IllegalStateException("Mac has not been initialized yet.");

  // The engine finishes before the size check, so on a too-small buffer the MAC result is lost and
  // the ShortBufferException in the signature is never thrown; an IllegalStateException is thrown
  // instead.
  byte [] out = spi.engineDoFinal();

  // Example: a 20-byte MAC with output.length 24 and outputOffset 8 leaves 16 bytes, so this
  // throws.
  if(out.length > output.length - outputOffset)
    throw new IllegalStateException("Buffer (" +
                                   (output.length - outputOffset) +
                                   ") bytes long is not large enough" +
                                   " for the Mac which is (" + out.length +
                                   " bytes long.");

  System.arraycopy(out, 0, output, outputOffset, out.length);
}

/**
 * Returns the name of the MAC algorithm.
 *
 * @return  algorithm name
 */
public String getAlgorithm()
{
  return algorithm;
}

/**
 * Returns a Mac object that implements the specified MAC algorithm.
 *
 * @param algorithm         name of the algorithm
 * @returns Mac             the new Mac object
 */
public static Mac getInstance(String algorithm) throws NoSuchAlgorithmException
{
  // Providers are tried in the order Security returns them; the first that yields an engine wins.
  Provider[] prov = Security.getProviders();

  for(int i = 0; i < prov.length; i++)
    try
    {
      return getInstance(algorithm, prov[i].getName());
    }
    catch(Exception e)
    {
      // Any failure from one provider, including a missing class or bad alias, is swallowed so the
      // next provider is tried.
      continue;
    }

  throw new NoSuchAlgorithmException("Mac::getInstance(String) - no Mac could be" +
                                     " found for this algorithm - " + algorithm +
                                     " - amongst any of the providers.");
}

/**
 * Returns a Mac object for the requested MAC algorithm from the specified
 * provider.
 *
 * @param algorithm         name of the algorithm
 * @param provide           name of the provider
 * @returns Mac             the new Mac object
 */
public static Mac getInstance(String algorithm, String provide) throws NoSuchAlgorithmException, NoSuchProviderException
{
  MacSpi s = null;
  String engineClass = null;
  Provider p = Security.getProvider(provide);

  if(p == null)
    throw new NoSuchProviderException("Mac::getInstance(String, String) - provider " +
                                      provide + " not found.");

  // The direct "Mac.<name>" entry takes precedence over any alias entry.
  engineClass = p.getProperty("Mac." + algorithm);

  if(engineClass == null)
  {
    // If no alias exists, an is null and the lookup becomes "Mac.null", which normally finds
    // nothing and falls to the check below.
    String an = p.getProperty("Alg.Alias.Mac." + algorithm);
    engineClass = p.getProperty("Mac." + an);
  }

  if(engineClass == null)
    throw new NoSuchAlgorithmException("No such algorithm: " + algorithm);

  try
  {
    Class clazz = Class.forName(engineClass);
    // The engine class needs a public no-argument constructor; a class that is not a MacSpi fails
    // with ClassCastException, which is not caught here.
    s = (MacSpi)(clazz.newInstance());
    // The Mac keeps the name as requested, not the alias target.
    return new Mac(s, p, algorithm);
  }
  catch(ClassNotFoundException e)
  {
    throw new NoSuchAlgorithmException("Mac::getInstance(String, String) - no such" +
                                       " algorithm - " + algorithm + " - defined in the" +
                                       " provider - " + provide);
  }
  catch(InstantiationException e)
  {
    throw new NoSuchAlgorithmException("Mac::getInstance(String, String) - Instantiation" +
                                       " exception \n" + e.getMessage());
  }
  catch(IllegalAccessException e)
  {
    throw new NoSuchAlgorithmException("Mac::getInstance(String, String) - Illegal Access" +
                                       " exception \n" + e.getMessage());
  }
}

/**
 * Returns the length of the MAC in bytes.
 *
 * @return MAC length
 */
public int getMacLength()
{
  return spi.engineGetMacLength();
}

/**
 * Returns the provider for this MAC object.
 *
 * @return  provider
 */
public Provider getProvider()
{
  return provider;
}

/**
 * Initializes the MAC object with a MAC key to use.
 *
 * @param key                    the secret key
 * @throws InvalidKeyException   if something goes wrong with initialization
 */
public void init(Key key) throws InvalidKeyException
{
  // Every failure from the engine, including a bad parameter, is reported as InvalidKeyException
  // with only the message kept.
  try
  {
    spi.engineInit(key, null);
  }
  catch(Exception e)
  {
    throw new InvalidKeyException(e.getMessage());
  }
  // The state is set only after a successful engine init, so a failed init leaves an uninitialized
  // Mac unusable.
  state = INITIALIZED;
}

/**
 * Initializes the MAC object with a MAC key to use and parameters for the key.
 *
 * @param key                                  the secret key
 * @param params                               the parameters to be used
 * @throws InvalidKeyException                 when an invalid key is passed
 * @throws InvalidAlgorithmParameterException  when invalid algorithm parameters are passed
 */
public void init(Key key, AlgorithmParameterSpec params)
                       throws InvalidAlgorithmParameterException, InvalidKeyException
{
  // Unlike init(Key), engine exceptions propagate unchanged here.
  spi.engineInit(key, params);
  state = INITIALIZED;
}

/**
 * Resets the MAC object.
 */
public void reset()
{
  spi.engineReset();
}

/**
 * Updates the MAC with input given as an argument.
 *
 * @param input the data to be updated
 */
public void update(byte input) throws IllegalStateException
{
  if(state == UNINITIALIZED)
    throw new IllegalStateException("Mac has not been initialized yet.");

  spi.engineUpdate(input);
}

/**
 * Updates the MAC using the given input.
 *
 * @param input  the data to use for the update
 */
public void update(byte[] input) throws IllegalStateException
{
  // Delegates so the state check in the three-argument form applies; a null array throws
  // NullPointerException.
  update(input, 0, input.length);
}

/**
 * Updates the MAC using the given input.
 *
 * @param input        byte buffer containing the input
 * @param offset       offset for the start of the data to be MACed
 * @param len          length of the data to be MACed
 */
public void update(byte[] input,
                         int offset,
                         int len) throws IllegalStateException
{
  if(state == UNINITIALIZED)
    throw new IllegalStateException("Mac has not been initialized yet.");

  spi.engineUpdate(input, offset, len);
}
}
