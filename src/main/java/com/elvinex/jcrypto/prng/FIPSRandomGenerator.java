package com.elvinex.jcrypto.prng;

import com.elvinex.jcrypto.provider.crypto.hash.SHA1;

import java.security.SecureRandomSpi;

/**
 * Base class for the FIPS 186.2 cn1 random number generators.
 */
public abstract class FIPSRandomGenerator extends SecureRandomSpi
    implements prngspi {

    /**
     * Stays null until the first request or an explicit seed; its length, 20 to 64, fixes the
     * padding size.
     */
    private byte[] seedState = null;
    private SHA1 hash;

    protected FIPSRandomGenerator(SHA1 hash) {
        this.hash = hash;
    }

    /**
     * Returns the given number of seed bytes.
     *
     * This method may be used to initialize the seed of a
     * pseudo-random number generator.
     *
     * <DL><DT><B>See also:</B></DT>
     * <DD>{@link java.util.Random Random}</DL>
     *
     * @param numBytes    The number of seed bytes to generate.
     *
     * @return The seed bytes.
     */
    protected byte[] engineGenerateSeed(int numBytes) {
        byte[] result = new byte[numBytes];

        engineNextBytes(result);

        return result;
    }

    /**
     * Generates a user-specified number of random bytes.
     *
     * @param bytes  the array to be filled in with random bytes.
     */
    protected void engineNextBytes(byte[] bytes) {
        if (seedState == null) {
            // An unseeded generator seeds itself with 20 bytes on first use.
            seedState = prng.DefaultRandom.generateSeed(20);
        }

        int xlen = bytes.length;
        int slen = seedState.length;
        // The XKey plus zero padding always gives a 64-byte hash input, e.g. 20 seed bytes need 44
        // zero bytes.
        int dummy = 64 - slen;
        int rem = bytes.length % 20;
        // The number of 20-byte digests needed, rounded up: 45 bytes takes 3 blocks, the last
        // giving 5 bytes.
        int count = (xlen + 19) / 20;

        // zero padding that fills the hash input up to 64 bytes
        byte[] dummybytes = new byte[dummy];

        for(int i = 0; i < count; i++) {
            // compute G(t, XKey)
            hash.engineUpdate(seedState, 0, seedState.length);
            hash.engineUpdate(dummybytes, 0, dummybytes.length);
            // The raw state is taken rather than a finished digest, so no SHA-1 length padding is
            // added.
            byte[] digest = hash.engineState();
            // Reset before the next block so each G value starts from the initial state again.
            hash.engineReset();

            // the last block takes only the remaining bytes
            int take;
            if (rem == 0 || i != count - 1)
                take = 20;
            else
                take = rem;

            System.arraycopy(digest, 0, bytes, i * 20, take);

            // compute the next XKey = XKey + 1 + digest
            int carry = 0;
            // Adds right to left, big-endian, with the carry moving toward the front; digest bytes
            // line up with the last 20 seed bytes, and a carry out of the first byte is dropped.
            for(int octet = 0; octet < slen; octet++) {
                int t = seedState[slen - 1 - octet] & 0xff;
                t += carry;
                if(octet == 0)
                    t += 1;

                if(octet < 20)
                    t += digest[20 - 1 - octet] & 0xFF;

                seedState[slen - 1 - octet] = (byte)t;
                carry = t >>> 8;
            }
        }
    }

    /**
     * Reseeds PRNG.
     *
     * @param seed The byte array containing the required
     *             seed information, 20 to 64 bytes long.
     */
    public void engineSetSeed(byte[] seed) {
        // The upper limit keeps the padding length from going negative.
        if (seed.length < 20 || seed.length > 64)
            throw new IllegalArgumentException("Invalid seed length " + seed.length +
                                               ": Must be between 20 and 64 bytes (inclusive)");

        // The seed is copied, so later changes to the caller's array do not affect the state.
        byte[] newState = new byte[seed.length];
        System.arraycopy(seed, 0, newState, 0, seed.length);
        // An existing state is folded into the new one, so the seed supplements rather than replaces it.
        if (seedState != null) {
            for (int i = 0; i < seedState.length; i++)
                newState[i % newState.length] ^= seedState[i];
        }
        seedState = newState;
    }

    public void initialize(byte[] seed) {}

}
