package com.elvinex.jcrypto.prng;

import java.security.MessageDigest;
import java.security.SecureRandomSpi;

public class SHA1PRNG extends SecureRandomSpi {

    private static final int counterLength = 8;
    /**
     * The counter takes the last 8 bytes of the block and the seed fold the digestLength bytes
     * before it, so they never overlap.
     */
    private static final int seedLength = 8;
    /**
     * Only 8 of the 20 digest bytes per refill are handed out.
     */
    private static final int digestLength = 20;
    private static final int mixWidth = 8;

    private final byte[] counterBlock = new byte[digestLength + counterLength];
    private final byte[] outputBlock = new byte[digestLength];

    private MessageDigest digest;
    private int outputPos;
    private long counter;

    private boolean seeded = false;

    public SHA1PRNG() {
        try {
            // If SHA is not available, digest stays null and the first refill will throw a
            // NullPointerException.
            digest = MessageDigest.getInstance("SHA");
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
            // An unseeded generator seeds itself with digestLength bytes on first use.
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
        // This local hides the class constant, hence the qualified SHA1PRNG.seedLength below.
        int seedLength = seed.length;
        // Loops at least digestLength times: a short seed is repeated; a long one wraps and XORs
        // onto earlier positions. An empty seed fails with division by zero.
        int limit = (seedLength > digestLength)
                    ? seedLength : digestLength;

        // The state and the counter start only on the first seed, so a reseed adds to them.
        if (!seeded) {
            for (int i = 0; i < digestLength; i++) {
                counterBlock[i] = 0;
            }
            counter = 0;
        }
        /* fold the seed bytes into the first bytes of the counter block */
        for (int i = 0; i < limit; i++) {
            counterBlock[i % digestLength] ^= seed[i % seedLength];
        }

        // Marks the output as used up.
        outputPos = SHA1PRNG.seedLength;
        seeded = true;
    }

    /**
     * Refill the output block and increment the counter
     */
    private void refill() {
        long c = counter;

        /* write the counter big-endian into the end of the counter block */
        for (int i = 0; i < SHA1PRNG.counterLength; i++) {
            // The last byte takes the lowest counter byte, e.g. counter 258 gives ...01 02 in the
            // last two bytes.
            counterBlock[counterBlock.length - 1 - i] =
                (byte)(c >> (i << 3));
        }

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
