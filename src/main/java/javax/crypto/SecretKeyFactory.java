package javax.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * <p>This class represents a factory for secret keys. Key factories
 * are used to to convert <code>Key</code> ojects to
 * <code>KeySpec</code>s and vice versa.</p>
 * <p>A SecretKeyFactory object can be created either via the
 * <code>getInstance()</code> method with the algorithm name only,
 * which tries the installed providers in order, or by specifying
 * both the algorithm name and the provider.</p>
 *
 * @see              SecretKeyFactorySpi
 * @see              SecretKey
 * @see              KeySpec
 */
public class SecretKeyFactory
{
/**
 * These three fields are set once in the constructor and never changed.
 */
private SecretKeyFactorySpi spi = null;
private Provider provider = null;
private String algorithm = null;

// protected constructor
protected SecretKeyFactory(SecretKeyFactorySpi key,
			            		 Provider prov,
			                String algo)
{
  spi = key;
  provider = prov;
  algorithm = algo;
}

/**
 * Generates a <code>SecretKey</code> object from the
 * provided key specification (key material).
 *
 * @param keySpec                  The specification (key material) of the secret key.
 *
 * @return                         The secret key.
 * @exception InvalidKeySpecException if the given key specification
 *                                    is inappropriate for this secret-key factory
 *                                    to produce a secret key.
 */
public SecretKey generateSecret(KeySpec keySpec)
			                          throws InvalidKeySpecException
{
  return spi.engineGenerateSecret(keySpec);
}

/**
 * Returns the algorithm name of this <code>SecretKeyFactory</code>
 * object.
 *
 * @return                         The algorithm name of this <code>SecretKeyFactory</code>
 *                                 object.
 */
public String getAlgorithm()
{
  return algorithm;
}

/**
 * <p>Returns the SecretKeyFactory object that acts as a factory for
 * secret keys of the specified algorithm.</p>
 *
 * @param algorithm                The name of the requested secret-key algorithm. See
 *                                 the SecretKeyFactory section in the Java Cryptography
 *                                 Architecture Reference for information about standard
 *                                 algorithm names.
 *
 * @return                         The requested SecretKeyFactory object.
 * @exception NoSuchAlgorithmException if no Provider supports a SecretKeyFactorySpi
 *                                     implementation for the specified algorithm.
 */
public static SecretKeyFactory getInstance(String algorithm)
	                                     throws NoSuchAlgorithmException
{
  // Providers are tried in the order Security returns them, and the first to build a factory is
  // returned.
  Provider [] prov = Security.getProviders();

  for(int i = 0; i < prov.length; i++)
    try
    {
      return getInstance(algorithm, prov[i].getName());
    }
    catch(Exception e)
    {
      // Every failure from one provider is swallowed so the search continues; only the final
      // exception reaches the caller.
      continue;
    }

  throw new NoSuchAlgorithmException("SecretKeyFactory::getInstance(String) - no SecretKeyFactory could be" +
                                     " found for this algorithm - " + algorithm + " - amongst any" +
                                     " of the providers.");
}

/**
 * <p>Returns the SecretKeyFactory object that acts as a factory for
 * secret keys of the specified algorithm.</p>
 *
 * @param algorithm                The name of the requested secret-key algorithm. See
 *                                 the SecretKeyFactory section in the Java Cryptography
 *                                 Architecture Reference for information about standard
 *                                 algorithm names.
 * @param provide                  The name of the provider.
 *
 * @return                         The requested SecretKeyFactory object.
 * @exception NoSuchAlgorithmException if a SecretKeyFactorySpi implementation
 *                                     for the specified algorithm is not available from
 *                                     the specified provider.
 * @exception NoSuchProviderException if the specified provider is not found.
 */
public static SecretKeyFactory getInstance(String algorithm,
				                                   String provide)
                                           throws NoSuchAlgorithmException,
				                                          NoSuchProviderException
{
  SecretKeyFactorySpi s = null;
  String engineClass = null;
  Provider p = Security.getProvider(provide);

  if(p == null)
    throw new NoSuchProviderException("SecretKeyFactory::getInstance(String, String) - provider " +
                                      provide + " not found.");

  // A direct "SecretKeyFactory.<name>" entry takes precedence over an alias.
  engineClass = p.getProperty("SecretKeyFactory." + algorithm);

  if(engineClass == null)
  {
    // With no alias the second lookup uses the key "SecretKeyFactory.null", which normally misses
    // and leads to the exception below.
    String an = p.getProperty("Alg.Alias.SecretKeyFactory." + algorithm);
    engineClass = p.getProperty("SecretKeyFactory." + an);
  }

  if(engineClass == null)
    throw new NoSuchAlgorithmException("No such algorithm: " + algorithm);

  try
  {
    // The class is loaded by name from the provider entry and must have an accessible no-argument
    // constructor.
    Class clazz = Class.forName(engineClass);
    // A class that is not a SecretKeyFactorySpi throws ClassCastException, which none of the
    // catches below handle.
    s = (SecretKeyFactorySpi)(clazz.newInstance());
    // The factory records the requested name, even when it was reached through an alias.
    return new SecretKeyFactory(s, p, algorithm);
  }
  catch(ClassNotFoundException e)
  {
    // Each reflection failure is reported as NoSuchAlgorithmException so callers handle a single
    // exception type.
    throw new NoSuchAlgorithmException("SecretKeyFactory::getInstance(String, String) - no such" +
                                       " algorithm - " + algorithm + " - defined in the" +
                                       " provider - " + provide);
  }
  catch(InstantiationException e)
  {
    throw new NoSuchAlgorithmException("SecretKeyFactory::getInstance(String, String) - Instantiation" +
                                       " exception \n" + e.getMessage());
  }
  catch(IllegalAccessException e)
  {
    throw new NoSuchAlgorithmException("SecretKeyFactory::getInstance(String, String) - Illegal Access" +
                                       " exception \n" + e.getMessage());
  }
}

/**
 * <p>Returns a specification (key material) of the given
 * <code>SecretKey</code> object. <code>keySpec</code> identifies
 * the specification class in which the key material should be
 * returned. It could, for example, be
 * <code>DESKeySpec.class</code>, to indicate that the key
 * material should be returned in a <code>DESKeySpec</code>
 * object.
 *
 * @param secretKey                  the <code>SecretKey</code> object.
 * @param keySpec                    the specification class in which
 *                                   the key material should be returned.
 *
 * @return                         the underlying key specification
 * @exception InvalidKeySpecException if the requested key
 *                                    specification is inappropriate for the given
 *                                    key, or the key cannot be dealed by
 *                                    this key factory.
 */
public KeySpec getKeySpec(SecretKey secretKey,
			                    Class keySpec)
			                    throws InvalidKeySpecException
{
  // Both the conversion and its failure cases are entirely up to the engine.
  return spi.engineGetKeySpec(secretKey, keySpec);
}

/**
 * <p>Returns the provider of this SecretKeyFactory object.</p>
 *
 * @return                         The provider of this SecretKeyFactory
 *                                  object.
 */
public Provider getProvider()
{
  return provider;
}

/**
 * Translates a <code>SecretKey</code> object, whose provider may
 * be unknown or potentially untrusted, into a corresponding
 * <code>SecretKey</code> object of this key factory.
 *
 * @param key                        the key whose provider is unknown or untrusted.
 *
 * @return                         The translated key.
 * @exception InvalidKeyException  if the given key cannot be dealed by this key factory.
 */
public SecretKey translateKey(SecretKey key)
		                                throws InvalidKeyException
{
  // The translated key comes from the engine; this class adds no checks.
  return spi.engineTranslateKey(key);
}
}
