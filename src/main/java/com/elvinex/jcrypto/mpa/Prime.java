package com.elvinex.jcrypto.mpa;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.elvinex.jcrypto.prng.prng;

/**
 * Generation and testing of probable primes (Miller-Rabin), done by
 * {@link java.math.BigInteger}.
 */
public class Prime {

    /**
     * Number of Miller-Rabin rounds of {@link #isRabinPrime(mpa_num)}.
     */
    private static final int DEFAULT_ROUNDS = 50;

    /**
     * Returns a random probable prime of exactly the given bit length.
     * @param bits the bit length, at least 2.
     * @param random the source of randomness; null for prng's default, as a key pair generator
     *        that was never initialized passes.
     * @return the prime.
     */
    public static mpa_num generatePrime(int bits, SecureRandom random) {
        // A null source is replaced by the prng default so that BigInteger always gets a
        // generator.
        if (random == null)
            random = prng.getDefaultPRNG();
        // probablePrime throws ArithmeticException for bits below 2. A composite result has
        // probability at most 2^-100.
        return mpa_num.convertTompa_num(BigInteger.probablePrime(bits, random));
    }

    /**
     * Returns a random probable prime of exactly the given bit length.
     * @param bits the bit length, at least 2.
     * @param random the source of randomness.
     * @param rsa kept for the callers (RSA key generation); the primes are the same either way.
     * @return the prime.
     */
    public static mpa_num generatePrime(int bits, SecureRandom random, boolean rsa) {
        // The rsa flag is ignored.
        return generatePrime(bits, random);
    }

    /**
     * Tests a number for primality with 50 Miller-Rabin rounds.
     * @param n the number.
     * @return true if n is probably prime.
     */
    public static boolean isRabinPrime(mpa_num n) {
        return isRabinPrime(n, DEFAULT_ROUNDS);
    }

    /**
     * Tests a number for primality with the given number of Miller-Rabin rounds; a composite
     * passes with probability at most 4^-rounds.
     * @param n the number.
     * @param rounds the number of rounds.
     * @return true if n is probably prime.
     */
    public static boolean isRabinPrime(mpa_num n, int rounds) {
        // isProbablePrime takes a certainty c, with error at most 2^-c. Passing 2 * rounds gives
        // 4^-rounds, so 50 rounds means c = 100. A certainty of 0 or less makes BigInteger return
        // true for any n.
        return mpa_num.convertToBigInteger(n).isProbablePrime(2 * rounds);
    }
}
