package com.elvinex.jcrypto.provider.crypto.cipher;

/**
 * Base of the DES ciphers. It holds the round tables that the DES and Triple-DES rounds share:
 * sp[i][b] is the output of S-box i+1 for the 6-bit input b, put in place and run through the
 * permutation P. The tables are built from the S-boxes and P of FIPS 46.
 */
public abstract class DESCipher extends ModeCipher
{
    /**
     * The combined S-box and permutation tables, 8 tables of 64 entries. Bit 31 of an entry is
     * bit 1 of the DES block half.
     */
    protected static final int[][] sp = new int[8][64];

    // FIPS 46 S-boxes S1 to S8, each 4 rows of 16 columns.
    private static final byte[][] S = {
        {14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7,
          0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
          4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0,
         15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13},
        {15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10,
          3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
          0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15,
         13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9},
        {10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8,
         13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
         13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7,
          1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12},
        { 7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15,
         13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
         10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4,
          3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14},
        { 2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9,
         14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
          4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14,
         11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3},
        {12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11,
         10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
          9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6,
          4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13},
        { 4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1,
         13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
          1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2,
          6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12},
        {13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7,
          1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
          7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8,
          2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11}
    };

    // FIPS 46 permutation P: output bit n is input bit P[n-1], bits counted from 1 at the left.
    private static final byte[] P = {
        16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
        2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25
    };

    static
    {
        for(int i = 0; i < 8; i++)
        {
            for(int b = 0; b < 64; b++)
            {
                // The outer bits of the 6-bit input pick the row, the inner four the column.
                int row = (b >>> 4 & 2) | (b & 1);
                int col = b >>> 1 & 0xf;
                // Each S-box output is moved into its own nibble, S1 into bits 31 to 28, as in the
                // 32-bit S-box output of a round.
                int s = S[i][row * 16 + col] << (28 - 4 * i);
                int p = 0;
                for(int n = 0; n < 32; n++)
                {
                    // Bit P[n], counted from 1 at the left, sits at shift 32 - P[n]; it becomes
                    // output bit n + 1 at shift 31 - n.
                    if((s >>> (32 - P[n]) & 1) != 0)
                        p |= 1 << (31 - n);
                }
                // Because P is a bit permutation and each S-box fills its own nibble, one round's
                // f output is the XOR of the eight sp entries.
                sp[i][b] = p;
            }
        }
    }

    public DESCipher()
    {
        super();
    }
}
