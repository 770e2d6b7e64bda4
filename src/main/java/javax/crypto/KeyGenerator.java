/*
 * Wraps a provider-supplied KeyGeneratorSpi. Static getInstance resolves an algorithm name through
 * a provider's "KeyGenerator." and "Alg.Alias.KeyGenerator." properties and creates the
 * implementation by reflection. The init overloads pass a key size, parameters or randomness to
 * the spi, with prng.DefaultRandom filled in where none is given, and generateKey returns the
 * spi's key. No state is kept here, so any ordering between init and generateKey is the spi's
 * concern.
 */
package javax.crypto;

import com.elvinex.jcrypto.prng.prng;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

public class KeyGenerator
{
  private String algorithm;
  private KeyGeneratorSpi spi;
  private Provider provider;

  public SecretKey generateKey()
  {
    return spi.engineGenerateKey();
  }

  public String getAlgorithm()
  {
    return algorithm;
  }

  public static KeyGenerator getInstance(String algorithm)
		throws NoSuchAlgorithmException
  {
    // Providers are tried in Security's order; any failure from one provider, including runtime
    // exceptions, moves on to the next.
    Provider ap[] = Security.getProviders();
    for(int i = 0;i < ap.length;i++)
      try
      {
        return getInstance(algorithm, ap[i].getName());
      }
      catch(Exception _ex) { }
    throw new NoSuchAlgorithmException("KeyGenerator::getInstance(String) - no KeyGenerator could be found for this algorithm - " + algorithm + " - amongst any of the providers.");
  }

  public static KeyGenerator getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException
  {
    Provider p = Security.getProvider(provider);
    if(p == null)
        throw new NoSuchProviderException("KeyGenerator::getInstance(String, String) - provider " + provider + " not found.");
    // Looks up the direct "KeyGenerator.<name>" entry first, then an alias naming the real entry.
    // If both are missing, NoSuchAlgorithmException is thrown.
    String s = p.getProperty("KeyGenerator." + algorithm);
    if(s == null)
    {
      String pn = p.getProperty("Alg.Alias.KeyGenerator." + algorithm);
      // With no alias, pn is null and concatenation yields the key "KeyGenerator.null".
      s = p.getProperty("KeyGenerator." + pn);
    }
    // One check covers both the direct lookup and the alias lookup.
    if(s == null)
        throw new NoSuchAlgorithmException("KeyGenerator::getInstance(String, String) - no such algorithm - " + algorithm + " - defined in the provider - " + provider);
    try
    {
      Class c = Class.forName(s);
      // Needs an accessible no-argument constructor; a class that is not a KeyGeneratorSpi fails
      // the cast with ClassCastException, which no catch here handles.
      Object o = c.newInstance();
      return new KeyGenerator((KeyGeneratorSpi)o, p, algorithm);
    }
    catch(ClassNotFoundException _ex)
    {
        throw new NoSuchAlgorithmException("KeyGenerator::getInstance(String, String) - no such algorithm - " + algorithm + " - defined in the provider - " + provider);
    }
    catch(InstantiationException e)
    {
        throw new NoSuchAlgorithmException("KeyGenerator::getInstance(String, String) - Instantiation exception \n" + e.getMessage());
    }
    catch(IllegalAccessException e)
    {
        throw new NoSuchAlgorithmException("KeyGenerator::getInstance(String, String) - Illegal Access exception \n" + e.getMessage());
    }
  }

  public Provider getProvider()
  {
    return provider;
  }

  public void init(int keysize)
  {
    spi.engineInit(keysize, prng.DefaultRandom);
  }

  public void init(int keysize, SecureRandom random)
  {
    spi.engineInit(keysize, random);
  }

  public void init(SecureRandom random)
  {
    // Passes only randomness, leaving the choice of key size to the spi.
    spi.engineInit(random);
  }

  public void init(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException
  {
    spi.engineInit(params, prng.DefaultRandom);
  }

  public void init(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
  {
    spi.engineInit(params, random);
  }

  /**
   * Instances normally come from getInstance, which passes the created spi, the provider that
   * supplied it, and the requested name.
   */
  protected KeyGenerator(KeyGeneratorSpi obj, Provider provider1, String algorithm)
  {
    spi = obj;
    provider = provider1;
    this.algorithm = algorithm;
  }
}
