package com.elvinex.jcrypto.prng;

import java.security.MessageDigest;
import java.security.SecureRandomSpi;

public class MD5PRNG extends SecureRandomSpi {

    /**
     * The counter takes the last 8 bytes of the 16-byte block and the seed fold the first 8, so
     * they never overlap.
     */
    private static final int counterLength = 8;
    /**
     * Also the number of digest bytes handed out per refill; the other 8 are never returned.
     */
    private static final int seedLength = 8;
    private static final int digestLength = 16;
    private static final int mixWidth = 8;

    private final byte[] counterBlock = new byte[digestLength];
    private final byte[] outputBlock = new byte[digestLength];
    private final byte[] seedState = new byte[digestLength];

    private MessageDigest digest;
    private int outputPos;
    private long counter;

    private boolean seeded = false;

    public MD5PRNG() {
        try {
            // If MD5 is not available, digest stays null and the first seeding or refill will
            // throw a NullPointerException.
            digest = MessageDigest.getInstance("MD5");
        } catch(Exception ex) {
        }
    }

    /**
     * Returns the given number of seed bytes.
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

        int got = 0;
        int need;
        int toCopy;
        int bytesLength = bytes.length;

        if (!seeded) {
            // An unseeded generator seeds itself with 16 bytes on first use.
            engineSetSeed(prng.DefaultRandom.generateSeed(digestLength));
        }

        // only the first seedLength bytes of each digest are handed out
        while (got < bytesLength) {
            // When the 8 usable bytes are used up, a new block is made; a fresh seed sets
            // outputPos so that this happens.
            if (outputPos >= seedLength) {
                refill();
            }

            need = bytesLength - got;
            /*
             * the minimum byte we have left is either the remaining
             * bytes to copy, or the remaining bytes in the block.
             * set toCopy to the amount we want to take from the
             * cache and copy
             */
            toCopy = (seedLength - outputPos) < need
                     ? (seedLength - outputPos) : need;
            System.arraycopy(outputBlock, outputPos, bytes, got, toCopy);
            outputPos += toCopy;
            got += toCopy;
        }
    }

    /**
     * Reseeds PRNG.
     *
     * @param seed The byte array containing the required
     *             seed information.
     */
    protected void engineSetSeed(byte[] seed) {
        // This local hides the class constant, hence the qualified MD5PRNG.seedLength below.
        int seedLength = seed.length;
        // Loops at least 8 times: a short seed is repeated, e.g. 3 bytes fill positions 0..7 with
        // seed[0,1,2,0,1,2,0,1]; a long one wraps and XORs onto earlier positions. An empty seed
        // fails with division by zero.
        int limit = (seedLength > MD5PRNG.seedLength)
                    ? seedLength : MD5PRNG.seedLength;

        for (int i = 0; i < MD5PRNG.seedLength; i++) {
            counterBlock[i] = 0;
        }
        /* fold the seed bytes into the first bytes of the counter block */
        for (int i = 0; i < limit; i++) {
            counterBlock[i % MD5PRNG.seedLength] ^= seed[i % seedLength];
        }
        /* chain the whole seed into the full-width seed state */
        digest.update(seedState);
        digest.update(seed);
        System.arraycopy(digest.digest(), 0, seedState, 0, digestLength);

        // Marks the output as used up and restarts the counter; earlier seeds still count
        // through the seed state.
        outputPos = MD5PRNG.seedLength;
        counter = 0;
        seeded = true;
    }

    /**
     * Refill the output block and increment the counter
     */
    private void refill() {
        long c = counter;

        /* write the counter big-endian into the end of the counter block */
        for (int i = 0; i < MD5PRNG.counterLength; i++) {
            // Byte 15 takes the lowest counter byte, e.g. counter 258 gives ...01 02 in bytes 14
            // and 15.
            counterBlock[(digestLength - 1) - i] =
                (byte)(c >> (i << 3));
        }

        digest.update(seedState);
        digest.update(counterBlock);
        try {
            // Checked errors from digest are dropped, leaving the old output; runtime errors are
            // passed on.
            digest.digest(outputBlock, 0, digestLength);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            }
        }

        outputPos = 0;
        counter++;
    }

}
