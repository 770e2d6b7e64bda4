/*
 * Produces Diffie-Hellman key pairs. An initialize method stores the SecureRandom and a
 * DHParameterSpec, which is either generated through the registered "DH"
 * AlgorithmParameterGenerator for a given size or supplied directly. generateKeyPair then draws a
 * private value x with that random and computes y = g^x mod p with mpa_num arithmetic. It wraps
 * both values in holder keys that share the same parameter spec. params and random are the only
 * state the calls share, so an initialize call must come before generateKeyPair.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.mpa.mpa_num;

import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

/**
 * Generates DH key pairs from a DHParameterSpec set by one of the initialize methods. Without one,
 * generateKeyPair throws a ProviderException.
 */
public class JCRYPTO_DHKeyPairGenerator extends KeyPairGeneratorSpi
{

    public JCRYPTO_DHKeyPairGenerator()
    {
        params = null;
    }

    /**
     * The number of random bytes is l/8 when the spec gives a length l, and bitLength(p)/8
     * otherwise. For a 1024-bit p with l = 0, that is 128 bytes.
     */
    public KeyPair generateKeyPair()
    {
        DHPrivateKeyHolder privateKey = null;
        DHPublicKeyHolder publicKey = null;
        mpa_num privateValue = new mpa_num(0);
        try
        {
            // If params is still null this throws, and the catch below reports it as a
            // ProviderException.
            mpa_num modulus = mpa_num.convertTompa_num(params.getP());
            mpa_num generator = mpa_num.convertTompa_num(params.getG());
            int privateLength = params.getL();
            int modulusBits = modulus.mpa_bits();
            // For example, l = 2048 against a 1024-bit modulus stops here, and the catch below
            // turns the Exception into a ProviderException.
            if(privateLength > modulusBits)
                throw new Exception((new StringBuffer("Diffie_Hellman::genKeypair() - the desired length of the private key ")).append(privateLength).append(" is greater than the length of the modulus ").append(modulusBits).toString());
            // draw random private values until one does not exceed the modulus
            if(privateLength == 0)
            {
                // The shift rounds down, so a 1023-bit modulus gives 127 bytes, a value of at most
                // 1016 bits.
                byte modulusSizedBytes[] = new byte[modulusBits >>> 3];
                do
                {
                    random.nextBytes(modulusSizedBytes);
                    // The return value is not used, so privateValue is the same object on every
                    // pass and is set from the fresh bytes each time.
                    privateValue.mpa_make(modulusSizedBytes);
                } while(modulus.mpa_lessthan(privateValue));
            } else
            {
                // The same rounding applies to l: both l = 160 and l = 164 give 20 bytes.
                byte lengthSizedBytes[] = new byte[privateLength >>> 3];
                do
                {
                    random.nextBytes(lengthSizedBytes);
                    privateValue.mpa_make(lengthSizedBytes);
                } while(modulus.mpa_lessthan(privateValue));
            }
            // Both holders below receive the same params object as the one used here.
            mpa_num publicValue = mpa_num.mpa_expm(generator, privateValue, modulus);
            publicKey = new DHPublicKeyHolder(publicValue, params);
            privateKey = new DHPrivateKeyHolder(privateValue, params);
        }
        catch(Exception exception)
        {
            // Every failure reaches the caller as a ProviderException.
            throw new ProviderException(exception.getMessage(), exception);
        }
        return new KeyPair(publicKey, privateKey);
    }

    /**
     * Failures of parameter generation are printed and swallowed. params then keeps its previous
     * value, which is null after construction, and the problem only surfaces later as a
     * ProviderException from generateKeyPair.
     */
    public void initialize(int keySize, SecureRandom securerandom)
    {
        random = securerandom;
        try
        {
            // The JCA lookup picks whichever installed provider supplies "DH" parameters, not
            // necessarily this one.
            AlgorithmParameterGenerator algorithmparametergenerator = AlgorithmParameterGenerator.getInstance("DH");
            algorithmparametergenerator.init(keySize, securerandom);
            java.security.AlgorithmParameters algorithmparameters = algorithmparametergenerator.generateParameters();
            params = (DHParameterSpec)algorithmparameters.getParameterSpec(dhParameterSpecClass != null ? dhParameterSpecClass : (dhParameterSpecClass = classForName("javax.crypto.spec.DHParameterSpec")));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println(exception.getMessage());
        }
    }

    /**
     * random is stored before the type check, so a rejected spec still replaces the earlier
     * SecureRandom while params stays unchanged.
     */
    public void initialize(AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom)
        throws InvalidAlgorithmParameterException
    {
        random = securerandom;
        if(algorithmparameterspec instanceof DHParameterSpec)
            params = (DHParameterSpec)algorithmparameterspec;
        else
            throw new InvalidAlgorithmParameterException("JCRYPTO_DHkeyPairGenerator::initialize(AlgorithmParameterSpec, SecureRandom) -  only AlgorithmParameterSpec of type DHParameterSpec is supported by this method.");
    }

    /**
     * Turns a missing class into NoClassDefFoundError; inside initialize(int, SecureRandom) this
     * Error is not caught by the catch(Exception).
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Written only by the initialize methods and read by generateKeyPair; it is null until one of
     * them succeeds.
     */
    private DHParameterSpec params;
    /**
     * generateKeyPair uses this value directly and has no default source, so a null here fails
     * inside its try block.
     */
    private SecureRandom random;
    static Class dhParameterSpecClass;
}
