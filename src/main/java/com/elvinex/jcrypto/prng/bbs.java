package com.elvinex.jcrypto.prng;

import com.elvinex.jcrypto.mpa.mpa_num;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.util.Arrays;

/**
 * <p>
 * <b>Blum-Blum-Shub pseudo random number generator.</b>
 * </p>
 * 
 * <p>
 * Each step squares the state modulo the modulus and takes the low bits of
 * the new state as output. The state is seeded with a number relatively prime
 * to the modulus. If no seed has been set, seed material from the platform's
 * strong random source is used on first use.
 * </p>
 * 
 * <p>
 * Moduli are encoded as a two byte big-endian length followed by that many
 * bytes of the modulus.
 * </p>
 */

public class bbs extends SecureRandomSpi implements prngspi {
    /**
     * Set only by loadModulus; every squaring in advance is reduced by it.
     */
    private mpa_num modulus;

    /**
     * Current generator value; after seeding it is coprime to the modulus.
     */
    private mpa_num state;

    // Number of low bits taken from each squaring: floor(log2) of the modulus bit length.
    private int bitsPerBlock;

    /**
     * Byte length from the two byte header; also the seed length requested from the platform
     * source and the fold width in engineSetSeed.
     */
    private int modulusBytes;

    /**
     * Holds the full square of state before reduction, so it needs room for twice the modulus
     * length.
     */
    private mpa_num temp;

    /**
     * Cleared by every modulus load, so the next output reseeds unless engineSetSeed runs first.
     */
    private boolean seeded;

    /**
     * Weak Modulus: small and fast, offers little security.
     */
    public static final byte[] weak_modulus = { 0, 0x4, 0x1, (byte) 0xfd, (byte) 0xa3,
            0x6D, };

    /**
     * Default Modulus: about 512 Bits.
     */
    public static final byte[] default_modulus = { 0, 0x41, 0x01,
            (byte) 0x63, (byte) 0xe8, 0x66, (byte) 0x91, (byte) 0xce, (byte) 0xbb,
            (byte) 0x9b, 0x7c, (byte) 0xd4, 0x2a, 0x47, 0x7a, (byte) 0xf0,
            (byte) 0xf2, 0x21, (byte) 0xd9, (byte) 0xfa, 0x5d, (byte) 0xf1,
            0x6b, 0x47, 0x4d, (byte) 0xd6, (byte) 0x85, (byte) 0xb2, (byte) 0xd1,
            0x16, (byte) 0x9e, (byte) 0xee, (byte) 0x9a, (byte) 0x95, 0x4d, 0x5e,
            (byte) 0x8c, (byte) 0xe9, 0x69, (byte) 0xe8, (byte) 0xc2, 0x4c, 0x3a,
            (byte) 0xf2, 0x74, 0x46, (byte) 0x80, 0x44, (byte) 0x98, (byte) 0xc1,
            0xe, 0x11, 0x2b, 0x7d, 0x4d, (byte) 0xc6, (byte) 0xfb, 0x35,
            (byte) 0xbe, (byte) 0xdf, (byte) 0xe8, 0x10, 0x7d, (byte) 0x94, (byte) 0x81,
            0x59, (byte) 0x9d, };

    /**
     * Strong Modulus: 1024 Bits. Used when no modulus is given.
     */
    public static final byte[] strong_modulus = {
            0, (byte) 0x80, (byte) 0xcb, (byte) 0xe4, 0x3b, 0x1f, (byte) 0xa2, 0x26,
            0x00, 0x31, (byte) 0xe5, 0x63, (byte) 0x88, 0x44, 0x56, 0x4e,
            0x57, 0x23, 0x7f, 0x3c, 0x18, 0x78, 0x6c, (byte) 0xd5,
            (byte) 0xab, (byte) 0xa4, (byte) 0xa4, (byte) 0xde, 0x47, (byte) 0xc6, (byte) 0xeb, (byte) 0xf8,
            (byte) 0xc4, 0x77, 0x47, (byte) 0x90, (byte) 0x93, (byte) 0x8f, (byte) 0xec, 0x78,
            (byte) 0xad, 0x02, (byte) 0x81, (byte) 0xb5, 0x32, (byte) 0xd6, (byte) 0xb9, (byte) 0x8e,
            (byte) 0xa1, 0x75, 0x59, 0x17, 0x5a, (byte) 0x8b, (byte) 0xd6, (byte) 0x9b,
            (byte) 0xa1, 0x1b, 0x12, (byte) 0xf2, 0x27, (byte) 0xb4, 0x51, 0x54,
            (byte) 0xcc, (byte) 0xe5, 0x55, (byte) 0xd2, (byte) 0xed, (byte) 0xa5, 0x00, 0x51,
            (byte) 0xb2, 0x19, (byte) 0xba, (byte) 0xfa, (byte) 0xa4, (byte) 0x99, (byte) 0xee, (byte) 0x8d,
            0x6d, (byte) 0xe7, (byte) 0xad, 0x26, (byte) 0xff, (byte) 0xc0, 0x20, (byte) 0x84,
            (byte) 0xb7, 0x7e, (byte) 0x81, 0x21, 0x5f, (byte) 0xd3, (byte) 0x9d, 0x70,
            0x0e, 0x77, 0x1a, (byte) 0xd4, (byte) 0x8e, (byte) 0xf6, (byte) 0xeb, 0x5c,
            0x70, (byte) 0x8f, (byte) 0xb3, 0x35, 0x07, (byte) 0xf4, (byte) 0xe5, (byte) 0x96,
            (byte) 0xf4, (byte) 0x83, (byte) 0xcc, (byte) 0xc8, (byte) 0xc6, (byte) 0xb6, (byte) 0xbb, 0x56,
            0x3d, 0x2b, 0x06, 0x33, 0x7c, (byte) 0x89, (byte) 0xea, (byte) 0x87,
            0x24, (byte) 0x91,
    };

    /**
     * very strong modulus: 2048 Bits.
     */
    public static final byte[] verystrong_modulus = {
            0x01, 0x00, (byte) 0xd0, (byte) 0xde, (byte) 0x87, 0x12, 0x4d, 0x0d,
            0x3e, 0x22, 0x23, (byte) 0x8a, (byte) 0xb5, (byte) 0xa6, (byte) 0xc6, 0x4a,
            (byte) 0xf2, 0x58, (byte) 0xf2, 0x72, (byte) 0xd5, 0x62, 0x26, 0x04,
            (byte) 0xe4, 0x30, (byte) 0x8c, (byte) 0xfd, 0x34, 0x25, (byte) 0xd8, (byte) 0xe9,
            0x21, (byte) 0xa0, 0x2b, (byte) 0xd7, (byte) 0xe9, 0x44, (byte) 0x9b, 0x3b,
            0x6e, 0x5b, 0x7f, 0x67, (byte) 0xac, 0x1a, (byte) 0xd1, 0x29,
            0x23, 0x27, 0x21, 0x08, 0x44, (byte) 0x9e, (byte) 0xf4, 0x6c,
            0x4a, 0x32, 0x47, 0x20, (byte) 0xdd, 0x68, 0x25, (byte) 0x90,
            (byte) 0x9e, (byte) 0x8a, 0x2f, (byte) 0xff, 0x3e, (byte) 0xe0, (byte) 0x8c, 0x56,
            (byte) 0xe7, 0x56, (byte) 0xa1, 0x10, (byte) 0xe8, (byte) 0x87, 0x60, (byte) 0xea,
            0x1d, 0x62, (byte) 0x98, (byte) 0x82, (byte) 0xca, (byte) 0x9e, 0x13, 0x49,
            0x1a, (byte) 0xbd, (byte) 0xf4, (byte) 0xac, (byte) 0x8c, 0x6b, (byte) 0xc0, 0x43,
            0x69, (byte) 0xff, (byte) 0xf8, (byte) 0xb4, 0x1e, (byte) 0xed, 0x50, (byte) 0x97,
            0x7e, (byte) 0xbd, (byte) 0xe5, 0x4e, 0x45, 0x00, 0x0e, (byte) 0xa8,
            (byte) 0x90, 0x06, (byte) 0xce, 0x74, (byte) 0xb1, (byte) 0xd1, (byte) 0xa3, 0x5b,
            0x2a, 0x24, 0x70, 0x4c, (byte) 0xab, (byte) 0xb7, (byte) 0x95, 0x23,
            0x24, 0x63, 0x10, 0x65, 0x77, 0x7c, 0x70, (byte) 0xd8,
            0x1c, 0x36, (byte) 0xa2, (byte) 0xa3, (byte) 0xd3, 0x0d, (byte) 0xa1, (byte) 0x8a,
            0x54, 0x05, (byte) 0xda, (byte) 0xcd, (byte) 0xc5, (byte) 0x88, 0x2d, (byte) 0x8e,
            0x04, 0x0c, (byte) 0xe2, (byte) 0xff, 0x62, (byte) 0xab, 0x2e, (byte) 0xbe,
            0x55, (byte) 0xaf, 0x38, (byte) 0xd0, 0x7d, (byte) 0xe1, (byte) 0xd6, 0x3b,
            0x00, (byte) 0xee, (byte) 0xee, (byte) 0xf6, 0x33, 0x1c, 0x36, 0x0c,
            (byte) 0x99, (byte) 0xa6, (byte) 0xc3, 0x7b, 0x48, (byte) 0xd1, 0x12, 0x4c,
            (byte) 0x99, 0x47, 0x19, 0x09, 0x3d, 0x6b, (byte) 0xf9, 0x77,
            (byte) 0xc7, (byte) 0xbb, (byte) 0xf9, 0x44, (byte) 0xe9, (byte) 0x87, 0x5e, 0x5c,
            (byte) 0xb9, (byte) 0xfa, 0x40, 0x04, (byte) 0xb8, 0x22, 0x3c, 0x38,
            (byte) 0x85, 0x68, (byte) 0xef, (byte) 0x82, 0x34, (byte) 0xc1, (byte) 0x89, 0x55,
            (byte) 0xf2, (byte) 0xa7, (byte) 0x8c, 0x3c, (byte) 0x91, 0x7c, 0x62, 0x32,
            0x14, 0x4b, 0x47, 0x31, (byte) 0xfd, 0x78, (byte) 0x86, (byte) 0x89,
            (byte) 0xac, (byte) 0xc9, (byte) 0xcd, (byte) 0xac, 0x64, (byte) 0xe0, (byte) 0xc1, (byte) 0xa2,
            0x2a, (byte) 0xbd, 0x70, (byte) 0xf3, 0x29, 0x55, (byte) 0x88, 0x62,
            (byte) 0xae, 0x4e, (byte) 0xe5, 0x38, 0x3d, 0x59, 0x5f, (byte) 0xc8,
            0x79, (byte) 0xf9,
    };

    /**
     * Construct a new BBS using the strong modulus.
     */
    public bbs() {
        modulus = new mpa_num(0);
        state = new mpa_num(0);
        bitsPerBlock = 0;
        modulusBytes = 0;
        temp = new mpa_num(0);
        seeded = false;
        loadModulus(strong_modulus);
    }

    /**
     * <p>
     * Load a given modulus.
     * </p>
     * 
     * @param rawModulus
     *            the encoded modulus to use; null selects the strong modulus.
     */
    private void loadModulus(byte[] rawModulus) {
        if (rawModulus == null) {
            rawModulus = strong_modulus;
        }
        // The first two bytes give the modulus length, e.g. {0, 0x80} gives 128 bytes and {0x01,
        // 0x00} gives 256.
        int tempModulusBytes = (rawModulus[0] << 8) + (rawModulus[1] & 0xFF);
        byte[] rawNewModulus = new byte[tempModulusBytes];
        // Copy the modulus to a proper byte array.
        System.arraycopy(rawModulus, 2, rawNewModulus, 0, tempModulusBytes);
        int temp = 0;
        try {
            modulus = new mpa_num(rawNewModulus).mpa_norm();
            // If parsing fails this stays 0, so the loop below leaves bitsPerBlock at 0.
            temp = modulus.mpa_bits();
        } catch (Exception e) {
            System.out.println("bbs::bbs_create - mpa problem "
                    + e.getMessage());
        }
        // Finds the largest k with 2^(k+1) <= bit length; a 1024 bit modulus gives 10 bits per
        // squaring.
        for (bitsPerBlock = 0; (2 << (bitsPerBlock)) <= temp; ++bitsPerBlock) {
        }
        modulusBytes = rawNewModulus.length;
        seeded = false;

    }

    /**
     * <p>
     * Advance the underlying BBS generator.
     * </p>
     * 
     * @exception Exception
     *                if a failure occurs during computations.
     */
    private void advance() throws Exception {
        // state squared goes into temp first, because the reduction writes its result back into
        // state.
        mpa_num.mpa_mul(state, state, temp);
        state.mpa_clear();
        mpa_num.mpa_mod(temp, modulus, state);
    }

    protected byte[] engineGenerateSeed(int numBytes) {
        byte[] b = new byte[numBytes];
        engineNextBytes(b);
        return b;
    }

    protected void engineNextBytes(byte[] numBuffer) {

        try {
            if (numBuffer == null || numBuffer.length == 0)
                throw (new Exception("bbs::prng_get(byte[]) - bytes"
                        + " parameter is null."));
            if (!seeded) {
                // A first call with no seed draws modulusBytes bytes from the platform's strong
                // source.
                engineSetSeed(SecureRandom.getInstanceStrong().generateSeed(
                        modulusBytes));
            }
            // Rounds the block count up to cover every requested bit; 16 bytes at 10 bits per
            // block is 128 bits, so 13 blocks.
            int bits = (numBuffer.length << 3);
            int blocks = (bits / (bitsPerBlock))
                    + (bits % bitsPerBlock == 0 ? 0 : 1);
            // Surplus bits past the last whole byte; 13 blocks of 10 bits give 130 bits, so 2 are
            // dropped.
            int maskOffset = blocks * bitsPerBlock % 8;
            byte[] rawNumBuffer = null;
            mpa_num art = new mpa_num(0);

            for (int i = 0; i < blocks; ++i) {
                // A new all-ones mask each pass, since mpa_and overwrites it with the low bits of
                // the state.
                mpa_num mask = new mpa_num((1 << bitsPerBlock) - 1);
                advance();
                mask.mpa_and(state);
                // Earlier blocks move up, so the first squaring ends up in the high bits of the
                // result.
                art.mpa_shiftl(bitsPerBlock);
                art.mpa_or(mask);
            }
            // Drops the surplus low bits so the value fits the requested byte count.
            art.mpa_shiftr(maskOffset, true);
            rawNumBuffer = art.mpa_getbytearray(null);
            int copyLength;

            // The value may have fewer bytes than the buffer when its leading bytes are zero; it
            // is then right aligned and the leading buffer bytes are set to zero.
            if (rawNumBuffer.length > numBuffer.length) {
                copyLength = numBuffer.length;
            } else {
                copyLength = rawNumBuffer.length;
            }
            Arrays.fill(numBuffer, 0, numBuffer.length - copyLength, (byte) 0);
            System.arraycopy(art.mpa_getbytearray(null), 0, numBuffer,
                    numBuffer.length - copyLength, copyLength);
        } catch (Exception e) {
            // Failures are printed; for a non-empty buffer they are passed on to the caller as
            // an unchecked exception.
            System.out.println(e.getMessage());
            if (numBuffer != null && numBuffer.length != 0)
                throw new IllegalStateException(e.getMessage(), e);
        }

    }

    protected void engineSetSeed(byte[] seed) {
        // A null seed throws here, outside the try block.
        int seedLength = seed.length;

        try {
            // An empty seed is replaced by seed material from the platform's strong source.
            if (seedLength == 0) {
                seed = SecureRandom.getInstanceStrong().generateSeed(modulusBytes);
                seedLength = seed.length;
            }
            if (seed.length > seedLength) {
                byte[] tmp = new byte[seedLength];
                System.arraycopy(seed, 0, tmp, 0, tmp.length);
                seed = tmp;
            }
            int len = seed.length;
            int pos = 0, extension = 0;
            // Seed longer than the modulus is folded by XOR into modulusBytes bytes. With 300
            // bytes and 128 byte moduli: folds is 2, one full pass XORs bytes 128 to 255, then 44
            // extension bytes XOR bytes 256 to 299 into the front.
            int folds = (len - 1) / modulusBytes;
            // A seed no longer than the modulus is used as is, with folds 0 and no XOR.
            int segs = len > modulusBytes ? modulusBytes : len;
            byte[] newseed = new byte[segs];
            System.arraycopy(seed, 0, newseed, 0, newseed.length);
            pos += newseed.length;

            // Now fold the seed.
            for (int i = 0; i < (folds - 1); ++i) {
                for (int y = 0; y < newseed.length; ++y) {
                    newseed[y] ^= seed[pos++];
                }
            }
            // The remaining tail after the full passes; with 200 bytes and 128 byte moduli, folds
            // is 1, no full pass runs, and bytes 128 to 199 are XORed into the first 72.
            extension = len - pos;

            if (folds != 0) {
                for (int i = 0; i < extension; ++i) {
                    newseed[i] ^= seed[pos++];
                }
            }
            state.mpa_make(newseed);
            // Steps the start value up until it shares no factor with the modulus, as the seed
            // rule requires.
            while (!mpa_num.mpa_gcd(state, modulus).mpa_equal(mpa_num.MPA_ONE)) {
                mpa_num.mpa_add(state, mpa_num.MPA_ONE, state);
            }
            // One squaring before use, so output never comes from the raw seed value.
            advance();
            seeded = true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * <p>
     * Initialise the BBS with a given modulus.
     * </p>
     * 
     * <p>
     * The modulus must be encoded as a two byte length followed by the modulus
     * bytes. Loading a modulus clears the seed, so the generator is reseeded
     * on its next use unless a seed is set.
     * </p>
     * 
     * @param parameters
     *            the byte array containing the BBS modulus to use.
     */
    public void initialize(byte[] parameters) {
        loadModulus(parameters);
    }
}
