/*
 * Produces DSA key pairs. initialize stores a SecureRandom and a DSAParameterSpec, which is either
 * generated through the registered "DSA" AlgorithmParameterGenerator for a given strength or
 * supplied directly. generateKeyPair reads only params and random. It draws random bytes and
 * reduces them modulo q to get x, then computes y = g^x mod p with mpa_num arithmetic. Both values
 * are wrapped in holder keys that share the parameter spec.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.mpa.mpa_num;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * Generates DSA key pairs from a DSAParameterSpec set by one of the initialize methods. Without
 * one, generateKeyPair throws a ProviderException.
 */
public class JCRYPTO_DSAKeyPairGenerator extends KeyPairGeneratorSpi
{

    public JCRYPTO_DSAKeyPairGenerator()
    {
        params = null;
    }

    public KeyPair generateKeyPair()
    {
        new mpa_num(0);
        DSAPrivateKeyHolder privateKey = null;
        DSAPublicKeyHolder publicKey = null;
        try
        {
            mpa_num generator = mpa_num.convertTompa_num(params.getG());
            mpa_num modulus = mpa_num.convertTompa_num(params.getP());
            BigInteger subprime = params.getQ();
            // twice the byte length of q, reduced modulo q below
            byte randomBytes[] = new byte[(subprime.toByteArray().length - 1) * 2];
            random.nextBytes(randomBytes);
            // For a 160-bit q with its top bit set, toByteArray gives 21 bytes because of the sign
            // byte, so 40 random bytes, a 320-bit value, are reduced mod q. This puts x in the
            // range 0 to q-1.
            mpa_num privateValue = mpa_num.mpa_mod(new mpa_num(randomBytes), mpa_num.convertTompa_num(subprime));
            // Public value y = g^x mod p, computed with the same params object that both holders
            // receive.
            mpa_num publicValue = mpa_num.mpa_expm(generator, privateValue, modulus);
            privateKey = new DSAPrivateKeyHolder(privateValue, params);
            publicKey = new DSAPublicKeyHolder(publicValue, params);
        }
        catch(Exception exception)
        {
            // Failures, including a null params or random, reach the caller as a
            // ProviderException.
            throw new ProviderException(exception.getMessage(), exception);
        }
        return new KeyPair(publicKey, privateKey);
    }

    /**
     * On failure, the stack trace goes to standard error and the message to standard output before
     * the exception is rethrown.
     */
    public void initialize(int strength, SecureRandom securerandom)
    {
        this.strength = strength;
        // Stored before parameter generation. If that fails, params keeps its previous value,
        // which is null after construction, and the failure reaches the caller as an
        // InvalidParameterException.
        random = securerandom;
        try
        {
            // The JCA lookup picks whichever installed provider supplies "DSA" parameters, not
            // necessarily this one.
            AlgorithmParameterGenerator algorithmparametergenerator = AlgorithmParameterGenerator.getInstance("DSA");
            algorithmparametergenerator.init(strength, securerandom);
            java.security.AlgorithmParameters algorithmparameters = algorithmparametergenerator.generateParameters();
            params = (DSAParameterSpec)algorithmparameters.getParameterSpec(dsaParameterSpecClass != null ? dsaParameterSpecClass : (dsaParameterSpecClass = classForName("java.security.spec.DSAParameterSpec")));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println(exception.getMessage());
            InvalidParameterException invalidparameterexception = new InvalidParameterException(exception.getMessage());
            invalidparameterexception.initCause(exception);
            throw invalidparameterexception;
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
        if(algorithmparameterspec instanceof DSAParameterSpec)
            params = (DSAParameterSpec)algorithmparameterspec;
        else
            throw new InvalidAlgorithmParameterException("JCRYPTO_DSAkeyPairGenerator::initialize(AlgorithmParameterSpec, SecureRandom) -  only AlgorithmParameterSpec of type DSAParameterSpec is supported by this method.");
    }

    /**
     * Turns a missing class into NoClassDefFoundError; this Error is not caught by the
     * catch(Exception) in initialize(int, SecureRandom).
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
     * generateKeyPair takes the size of q from params, not from this constant.
     */
    public static final int QLENGTH = 160;
    /**
     * Written only by the initialize methods and read by generateKeyPair; it is null until one of
     * them succeeds.
     */
    private DSAParameterSpec params;
    private SecureRandom random;
    /**
     * Holds the last value passed to initialize(int, SecureRandom); the spec-based initialize
     * leaves it as it is.
     */
    private int strength;
    static Class dsaParameterSpecClass;
}
