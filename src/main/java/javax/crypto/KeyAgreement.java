/*
 * Wraps a provider-supplied KeyAgreementSpi. Static getInstance resolves an algorithm name through
 * a provider's "KeyAgreement." and "Alg.Alias.KeyAgreement." properties, then creates the
 * implementation by reflection. Every instance method forwards directly to that spi. This class
 * keeps no session state and checks no call order, so any sequencing of init, doPhase and
 * generateSecret is left to the spi.
 */
package javax.crypto;

import com.elvinex.jcrypto.prng.prng;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

public class KeyAgreement
{
    /**
     * The name as the caller requested it, not the alias target it may have resolved to.
     */
    private String           algorithm;
    private KeyAgreementSpi  spi;
    private Provider         provider;

    public Key doPhase(Key key, boolean lastPhase) 
		throws InvalidKeyException, IllegalStateException {
       return spi.engineDoPhase(key, lastPhase);
    }

    public byte[] generateSecret() throws IllegalStateException {
        return spi.engineGenerateSecret();
    }

    public SecretKey generateSecret(String algorithm) 
		throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
        return spi.engineGenerateSecret(algorithm);
    }

    public int generateSecret(byte[] sharedSecret, int offset) throws IllegalStateException {
        return spi.engineGenerateSecret(sharedSecret, offset);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public static KeyAgreement getInstance (String algorithm) 
		throws NoSuchAlgorithmException {
        // Providers are tried in Security's order; every failure, including runtime exceptions, is
        // swallowed, so callers see only the final NoSuchAlgorithmException.
        Provider[] p = Security.getProviders();
        for(int i = 0; i < p.length; i++)
        {
            try
            {
                return getInstance(algorithm, p[i].getName());
            }
            catch(Exception e)
            {
                ;
            }
        }
        throw new NoSuchAlgorithmException("KeyAgreement::getInstance(String) - no KeyAgreement could be found for this algorithm - " + algorithm + " - amongst any of the providers.");
    }

    public static KeyAgreement getInstance(String algorithm, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        Provider p = Security.getProvider(provider);
        if(p == null)
        {
            throw new NoSuchProviderException("KeyAgreement::getInstance(String, String) - provider " + provider + " not found.");
        }
        // Direct entry first; otherwise an alias entry such as "Alg.Alias.KeyAgreement.X" whose
        // value "Y" leads to the key "KeyAgreement.Y".
        String s = p.getProperty("KeyAgreement." + algorithm);
        if(s == null)
        {
            String pn = p.getProperty("Alg.Alias.KeyAgreement." + algorithm);
            s = p.getProperty("KeyAgreement." + pn);
            // String concatenation turns a missing alias into the key "KeyAgreement.null"; a null
            // result from that lookup ends the search here.
            if(s == null)
            {
                throw new NoSuchAlgorithmException("KeyAgreement::getInstance(String, String) - no such algorithm - " + algorithm + " - defined in the provider - " + provider);
            }
        }

        try
        {
            // With no entry at all, NoSuchAlgorithmException has already been thrown above.
            Class c = Class.forName(s);
            // Needs an accessible no-argument constructor; a class that is not a KeyAgreementSpi
            // fails the cast with ClassCastException, which no catch here handles.
            Object o = c.newInstance();
            return new KeyAgreement((KeyAgreementSpi)o, p, algorithm);
        }
        catch(ClassNotFoundException _ex)
        {
            throw new NoSuchAlgorithmException("KeyAgreement::getInstance(String, String) - no such algorithm - " + algorithm + " - defined in the provider - " + provider);
        }
        catch(InstantiationException e)
        {
            throw new NoSuchAlgorithmException("KeyAgreement::getInstance(String, String) - Instantiation exception \n" + e.getMessage());
        }
        catch(IllegalAccessException e)
        {
            throw new NoSuchAlgorithmException("KeyAgreement::getInstance(String, String) - Illegal Access exception \n" + e.getMessage());
        }
    }

    public Provider getProvider() 
    {
        return provider;
    }

    public void init (Key key) 
		throws InvalidKeyException {
        // Uses prng.DefaultRandom as the source of randomness when none is given.
        spi.engineInit(key, prng.DefaultRandom);
    }

    public void init (Key key, SecureRandom random) 
		throws InvalidKeyException {
        spi.engineInit(key, random);
    }

    public void init (Key key, AlgorithmParameterSpec params) 
		throws InvalidKeyException, InvalidAlgorithmParameterException {
        spi.engineInit(key, params, prng.DefaultRandom);
    }

    public void init (Key key, AlgorithmParameterSpec params, SecureRandom random) 
		throws InvalidKeyException, InvalidAlgorithmParameterException {
        spi.engineInit(key, params, random);
    }

    /**
     * Instances normally come from getInstance, which passes the created spi, the provider that
     * supplied it, and the requested name.
     */
    protected KeyAgreement(KeyAgreementSpi obj, Provider provider, String algorithm) {
        this.spi = obj;
        this.provider = provider;
        this.algorithm = algorithm;
    }
}
