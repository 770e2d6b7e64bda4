/*
 * Computes a 20-byte RIPEMD-160 digest as a JCA MessageDigestSpi. The update methods copy input
 * into a 64-byte buffer. Each time it fills, they call engineDigest with the reset flag cleared,
 * so it only compresses that block into the five chain words and empties the buffer. The final
 * engineDigest call, with reset set, pads the buffered tail through MessagePadder, which may
 * compress one extra block itself. It then compresses the last block, writes the chain words out
 * little-endian and restores the starting state. The chain words, buffer, fill position and byte
 * count are the state shared across calls; the work registers and message words are refilled for
 * every block.
 */
package com.elvinex.jcrypto.provider.crypto.hash;

import java.security.MessageDigestSpi;

public class JCRYPTO_RIPEMD160MessageDigest
        extends MessageDigestSpi
        implements Cloneable {
    /**
     * Block size in bytes; a block is sixteen 32-bit words.
     */
    private static final int RIPEMD_BLOCK_SIZE = 64;
    /**
     * Scratch copy of the chain words that the output loop shifts down byte by byte, so
     * chainValues itself is not altered while the digest bytes are produced.
     */
    private long[] digestWords = new long[5];
    /**
     * The current block as sixteen 32-bit words, each built little-endian from four buffer bytes
     * in engineDigest and read through the message order tables.
     */
    private long[] message = new long[16];
    /**
     * All-zero source for System.arraycopy when clearing the buffer or writing padding; no code
     * here writes to it.
     */
    private static final byte[] zeroArray = new byte[RIPEMD_BLOCK_SIZE];
    /**
     * Message word index for each of the left line's 80 steps, filled in the static initializer.
     */
    static int[] leftMessageOrder = new int[80];
    static int[] leftRotations;
    /**
     * Message word index for each of the right line's 80 steps, filled in the static initializer.
     */
    static int[] rightMessageOrder = new int[80];
    static int[] rightRotations;
    /**
     * Running hash words carried from block to block; engineDigest masks each to 0..2^32-1 after
     * every compression.
     */
    private long[] chainValues = new long[5];
    /**
     * Bytes of the current block not yet compressed; after any compression or reset the whole
     * buffer is zero, so positions past the data stay zero.
     */
    byte[] blockBuffer = new byte[RIPEMD_BLOCK_SIZE];
    /**
     * Number of bytes held in blockBuffer, 0 to 64; both update methods compress as soon as it
     * reaches 64.
     */
    private int currentPosition;
    /**
     * Bytes already compressed, raised by 64 per full block in engineDigest; MessagePadder adds
     * currentPosition to get the message length.
     */
    private long length;
    /**
     * True except while an update or the padder calls engineDigest just to compress a full block;
     * when false, engineDigest returns null instead of finishing.
     */
    private boolean reset = true;
    /**
     * Five working registers that carry the chain words into RIPEMD160_compress and bring its
     * combined result back out.
     */
    private long workA;
    private long workB;
    private long workC;
    private long workD;
    private long workE;

    /**
     * Starts from the same five chain words that engineReset restores, with an empty buffer.
     */
    public JCRYPTO_RIPEMD160MessageDigest() {
        this.chainValues[0] = 1732584193L;
        this.chainValues[1] = 4023233417L;
        this.chainValues[2] = 2562383102L;
        this.chainValues[3] = 271733878L;
        this.chainValues[4] = 3285377520L;

        this.currentPosition = 0;
    }

    /**
     * Boolean function of the first left round and last right round; with 32-bit inputs the result
     * stays within 32 bits.
     */
    private long xorThree(long x, long y, long z) {
        return x ^ y ^ z;
    }

    /**
     * Takes bits of y where x is 1 and bits of z where x is 0; ~x is masked because complementing
     * a long would also set the upper 32 bits.
     */
    private long choose(long x, long y, long z) {
        return x & y | ~x & 0xFFFFFFFFL & z;
    }

    /**
     * Computes (x OR NOT y) XOR z, with NOT limited to the low 32 bits.
     */
    private long orNotXor(long x, long y, long z) {
        return (x | ~y & 0xFFFFFFFFL) ^ z;
    }

    /**
     * Takes bits of x where z is 1 and bits of y where z is 0.
     */
    private long chooseReversed(long x, long y, long z) {
        return x & z | y & (~z & 0xFFFFFFFFL);
    }

    /**
     * Computes x XOR (y OR NOT z), with NOT limited to the low 32 bits.
     */
    private long xorOrNot(long x, long y, long z) {
        return x ^ (y | ~z & 0xFFFFFFFFL);
    }

    // Appends the 0x80 marker, zero fill and the 64-bit little-endian bit length;
    // when the length no longer fits, the current block is compressed first.
    private void MessagePadder() {
        // Message length in bytes: the compressed blocks plus the buffered tail; for "abc" alone
        // this is 0 + 3 = 3.
        long _length = this.currentPosition + this.length;
        byte[] block = this.blockBuffer;

        // Writes the 0x80 marker, as signed -128, right after the data and moves the position past
        // it.
        block[(this.currentPosition++)] = -128;

        // If at most 56 bytes are used, the zero fill and 8-byte length fit in this block: for 3
        // data bytes the marker sits at 3, bytes 4..55 are zeroed, and 3 × 8 = 24 bits goes into
        // byte 56 with bytes 57..63 zero.
        if (this.currentPosition <= 56) {
            System.arraycopy(zeroArray, 0, block, this.currentPosition,
                    56 - this.currentPosition);

            // Converts bytes to bits; shifting a long keeps the count exact up to 2^61 - 1 bytes.
            _length <<= 3;

            // Writes the bit count least significant byte first into bytes 56..63.
            for (int i = 0; i < 8; i++) {
                block[(56 + i)] = ((byte) (_length & 0xFF));
                _length >>= 8;
            }
            this.length = 0L;
            return;
        }
        // Too little room for the length: 60 data bytes put the marker at 60, so this block is
        // compressed as it stands and a second block carries zeros and the bit length 480.
        if (this.currentPosition > 56) {
            if (this.currentPosition < RIPEMD_BLOCK_SIZE) {
                System.arraycopy(zeroArray, 0, block, this.currentPosition,
                        63 - this.currentPosition);
            }
            // Marking the block full makes engineDigest skip padding, add 64 to length and
            // compress; with reset false it then clears the buffer, zeroes the position and
            // returns null.
            this.currentPosition = RIPEMD_BLOCK_SIZE;
            this.reset = false;
            engineDigest();
            this.reset = true;
            // Zero-fills bytes 0..55 of the final block, which holds only the bit length.
            System.arraycopy(zeroArray, 0, block, 0, 56);

            // _length was taken before this extra compression, so it counts only message bytes and
            // not the padding.
            _length <<= 3;

            for (int i = 0; i < 8; i++) {
                block[(56 + i)] = ((byte) (_length & 0xFF));
                _length >>= 8;
            }
        }
    }

    /**
     * Runs a left and a right line over message, each 80 steps in five rounds of 16, and both
     * start from workA..workE. Each step forms T = rotl(A + f(B,C,D) + X[order[j]] + K, s[j]) + E,
     * then shifts the registers as A=E, E=D, D=rotl(C,10), C=B, B=T. The round function f and
     * constant K change every 16 steps.
     */
    private void RIPEMD160_compress() {
        long[] _x = this.message;

        long _aOrig = this.workA;
        long _bOrig = this.workB;
        long _cOrig = this.workC;
        long _dOrig = this.workD;
        long _eOrig = this.workE;

        // The right-line registers start from the same values but run independently of the left
        // line.
        long _aPrime = this.workA;
        long _bPrime = this.workB;
        long _cPrime = this.workC;
        long _dPrime = this.workD;
        long _ePrime = this.workE;

        // Left round 1 uses xorThree and adds no round constant.
        for (int j = 0; j <= 15; j++) {
            long _temp = _aOrig
                    + xorThree(_bOrig, _cOrig, _dOrig);
            _temp += _x[leftMessageOrder[j]];
            // Masking before rotateLeft keeps the operand within 32 bits, which rotateLeft needs
            // to wrap the high bits correctly.
            _temp &= 0xFFFFFFFFL;
            _temp = rotateLeft(_temp, leftRotations[j]);

            _temp += _eOrig;
            // Adding E can carry past 32 bits, so the sum is masked again before it becomes the
            // new B.
            _temp &= 0xFFFFFFFFL;

            _aOrig = _eOrig;
            _eOrig = _dOrig;
            // C is rotated by a fixed 10 bits as it moves into D in every step of both lines.
            _dOrig = rotateLeft(_cOrig, 10);

            _cOrig = _bOrig;
            _bOrig = _temp;
        }

        // Left round 2 uses choose plus a round constant; left rounds 3 to 5 follow the same
        // pattern with their own function and constant.
        for (int j = 16; j <= 31; j++) {
            long _temp = _aOrig + choose(_bOrig, _cOrig, _dOrig);
            _temp += _x[leftMessageOrder[j]];
            _temp += 1518500249L;
            _temp &= 0xFFFFFFFFL;
            _temp = rotateLeft(_temp, leftRotations[j]);

            _temp += _eOrig;
            _temp &= 0xFFFFFFFFL;

            _aOrig = _eOrig;
            _eOrig = _dOrig;
            _dOrig = rotateLeft(_cOrig, 10);

            _cOrig = _bOrig;
            _bOrig = _temp;
        }

        for (int j = 32; j <= 47; j++) {
            long _temp = _aOrig + orNotXor(_bOrig, _cOrig, _dOrig);
            _temp += _x[leftMessageOrder[j]];
            _temp += 1859775393L;
            _temp &= 0xFFFFFFFFL;
            _temp = rotateLeft(_temp, leftRotations[j]);

            _temp += _eOrig;
            _temp &= 0xFFFFFFFFL;

            _aOrig = _eOrig;
            _eOrig = _dOrig;
            _dOrig = rotateLeft(_cOrig, 10);

            _cOrig = _bOrig;
            _bOrig = _temp;
        }

        for (int j = 48; j <= 63; j++) {
            long _temp = _aOrig
                    + chooseReversed(_bOrig, _cOrig, _dOrig);
            _temp += _x[leftMessageOrder[j]];
            _temp += 2400959708L;
            _temp &= 0xFFFFFFFFL;
            _temp = rotateLeft(_temp, leftRotations[j]);

            _temp += _eOrig;
            _temp &= 0xFFFFFFFFL;

            _aOrig = _eOrig;
            _eOrig = _dOrig;
            _dOrig = rotateLeft(_cOrig, 10);

            _cOrig = _bOrig;
            _bOrig = _temp;
        }

        for (int j = 64; j <= 79; j++) {
            long _temp = _aOrig + xorOrNot(_bOrig, _cOrig, _dOrig);
            _temp += _x[leftMessageOrder[j]];
            _temp += 2840853838L;
            _temp &= 0xFFFFFFFFL;
            _temp = rotateLeft(_temp, leftRotations[j]);

            _temp += _eOrig;
            _temp &= 0xFFFFFFFFL;

            _aOrig = _eOrig;
            _eOrig = _dOrig;
            _dOrig = rotateLeft(_cOrig, 10);

            _cOrig = _bOrig;
            _bOrig = _temp;
        }

        // The right line applies the five functions in reverse order, xorOrNot first, with its own
        // order table, rotation table and constants.
        for (int j = 0; j <= 15; j++) {
            long _temp = _aPrime
                    + xorOrNot(_bPrime, _cPrime, _dPrime);
            _temp += _x[rightMessageOrder[j]];
            _temp += 1352829926L;
            _temp &= 0xFFFFFFFFL;
            _temp = rotateLeft(_temp, rightRotations[j]);

            _temp += _ePrime;
            _temp &= 0xFFFFFFFFL;

            _aPrime = _ePrime;
            _ePrime = _dPrime;
            _dPrime = rotateLeft(_cPrime, 10);

            _cPrime = _bPrime;
            _bPrime = _temp;
        }

        for (int j = 16; j <= 31; j++) {
            long _temp = _aPrime
                    + chooseReversed(_bPrime, _cPrime, _dPrime);
            _temp += _x[rightMessageOrder[j]];
            _temp += 1548603684L;
            _temp &= 0xFFFFFFFFL;
            _temp = rotateLeft(_temp, rightRotations[j]);

            _temp += _ePrime;
            _temp &= 0xFFFFFFFFL;

            _aPrime = _ePrime;
            _ePrime = _dPrime;
            _dPrime = rotateLeft(_cPrime, 10);

            _cPrime = _bPrime;
            _bPrime = _temp;
        }

        for (int j = 32; j <= 47; j++) {
            long _temp = _aPrime
                    + orNotXor(_bPrime, _cPrime, _dPrime);
            _temp += _x[rightMessageOrder[j]];
            _temp += 1836072691L;
            _temp &= 0xFFFFFFFFL;
            _temp = rotateLeft(_temp, rightRotations[j]);

            _temp += _ePrime;
            _temp &= 0xFFFFFFFFL;

            _aPrime = _ePrime;
            _ePrime = _dPrime;
            _dPrime = rotateLeft(_cPrime, 10);

            _cPrime = _bPrime;
            _bPrime = _temp;
        }

        for (int j = 48; j <= 63; j++) {
            long _temp = _aPrime
                    + choose(_bPrime, _cPrime, _dPrime);
            _temp += _x[rightMessageOrder[j]];
            _temp += 2053994217L;
            _temp &= 0xFFFFFFFFL;
            _temp = rotateLeft(_temp, rightRotations[j]);

            _temp += _ePrime;
            _temp &= 0xFFFFFFFFL;

            _aPrime = _ePrime;
            _ePrime = _dPrime;
            _dPrime = rotateLeft(_cPrime, 10);

            _cPrime = _bPrime;
            _bPrime = _temp;
        }

        // Right round 5 uses xorThree with no constant, mirroring left round 1.
        for (int j = 64; j <= 79; j++) {
            long _temp = _aPrime
                    + xorThree(_bPrime, _cPrime, _dPrime);
            _temp += _x[rightMessageOrder[j]];
            _temp &= 0xFFFFFFFFL;
            _temp = rotateLeft(_temp, rightRotations[j]);

            _temp += _ePrime;
            _temp &= 0xFFFFFFFFL;

            _aPrime = _ePrime;
            _ePrime = _dPrime;
            _dPrime = rotateLeft(_cPrime, 10);

            _cPrime = _bPrime;
            _bPrime = _temp;
        }

        // Combine both lines with the chaining values (rotated by one word).
        long _resultSum = _dPrime + _cOrig + this.workB;
        // Each new word adds three 32-bit values and can reach 34 bits; engineDigest masks them
        // after copying them back.
        this.workB = (this.workC + _dOrig + _ePrime);
        this.workC = (this.workD + _eOrig + _aPrime);
        this.workD = (this.workE + _aOrig + _bPrime);
        this.workE = (this.workA + _bOrig + _cPrime);
        // workA is set last from the saved sum, because its formula reads the old workB while the
        // workE formula reads the old workA.
        this.workA = _resultSum;
    }

    /**
     * Needs a in 0..2^32-1 and count in 1..31. Left-shift bits above 32 are masked off and the
     * unsigned right shift brings them back at the bottom, so rotateLeft(0x80000001, 1) =
     * 0x00000003.
     */
    private long rotateLeft(long a, int count) {
        return (a << count | a >>> 32 - count) & 0xFFFFFFFFL;
    }

    /**
     * Builds a fresh instance and copies the chain words, buffer, fill position and byte count;
     * message and the work words need no copy because engineDigest rebuilds them for each block.
     */
    public Object clone() {
        JCRYPTO_RIPEMD160MessageDigest t = new JCRYPTO_RIPEMD160MessageDigest();

        System.arraycopy(this.chainValues, 0, t.chainValues, 0, this.chainValues.length);
        System.arraycopy(this.blockBuffer, 0, t.blockBuffer, 0, this.blockBuffer.length);

        t.currentPosition = this.currentPosition;
        t.length = this.length;
        return t;
    }

    protected byte[] engineDigest() {
        // A partial block means finalization, so padding is added; a full block, which only update
        // or the padder passes in, just adds its 64 bytes to length.
        if (this.currentPosition < RIPEMD_BLOCK_SIZE) {
            MessagePadder();
        } else {
            this.length = (this.length + 64L);
        }
        byte[] block = this.blockBuffer;
        long[] _x = this.message;

        // Builds each word from four bytes, least significant at the lowest address, shifting in
        // from byte n+3 down to n; a negative byte b becomes 128 + (b & 0x7F), its unsigned value,
        // so -1 gives 255.
        for (int i = 0; i < 16; i++) {
            int n = i << 2;
            if (block[(n + 3)] < 0) {
                _x[i] = (128 + (block[(n + 3)] & 0x7F));
            } else {
                _x[i] = block[(n + 3)];
            }
            _x[i] <<= 8;
            if (block[(n + 2)] < 0) {
                _x[i] += (128 + (block[(n + 2)] & 0x7F));
            } else {
                _x[i] += block[(n + 2)];
            }
            _x[i] <<= 8;
            if (block[(n + 1)] < 0) {
                _x[i] += (128 + (block[(n + 1)] & 0x7F));
            } else {
                _x[i] += block[(n + 1)];
            }
            _x[i] <<= 8;
            if (block[n] < 0) {
                _x[i] += (128 + (block[n] & 0x7F));
            } else {
                _x[i] += block[n];
            }
        }
        // Loads the chain into the registers that compress reads and overwrites.
        this.workA = this.chainValues[0];
        this.workB = this.chainValues[1];
        this.workC = this.chainValues[2];
        this.workD = this.chainValues[3];
        this.workE = this.chainValues[4];

        RIPEMD160_compress();

        this.chainValues[0] = this.workA;
        this.chainValues[1] = this.workB;
        this.chainValues[2] = this.workC;
        this.chainValues[3] = this.workD;
        this.chainValues[4] = this.workE;

        // Drops the carry bits above 32 left by the three-term sums in compress.
        this.chainValues[0] &= 0xFFFFFFFFL;
        this.chainValues[1] &= 0xFFFFFFFFL;
        this.chainValues[2] &= 0xFFFFFFFFL;
        this.chainValues[3] &= 0xFFFFFFFFL;
        this.chainValues[4] &= 0xFFFFFFFFL;

        // Works on a copy so the byte extraction below can shift values without touching the
        // chain.
        this.digestWords[0] = this.chainValues[0];
        this.digestWords[1] = this.chainValues[1];
        this.digestWords[2] = this.chainValues[2];
        this.digestWords[3] = this.chainValues[3];
        this.digestWords[4] = this.chainValues[4];

        // Finalization writes each chain word low byte first, 20 bytes in all, then restores the
        // starting state for the next message.
        if (this.reset) {
            byte[] digest = new byte[20];

            for (int i = 0; i < 5; i++) {
                int n = i << 2;
                // The value is 0..255, so Math.abs leaves it unchanged and the cast keeps its low
                // 8 bits.
                digest[n] = ((byte) Math.abs(this.digestWords[i] & 0xFF));
                this.digestWords[i] >>= 8;
                digest[(n + 1)] = ((byte) Math.abs(this.digestWords[i] & 0xFF));
                this.digestWords[i] >>= 8;
                digest[(n + 2)] = ((byte) Math.abs(this.digestWords[i] & 0xFF));
                this.digestWords[i] >>= 8;
                digest[(n + 3)] = ((byte) Math.abs(this.digestWords[i] & 0xFF));
            }
            engineReset();
            return digest;
        }
        // Block-only path: empties the buffer so positions past later input stay zero, and returns
        // null, which the callers here ignore.
        this.currentPosition = 0;
        System.arraycopy(zeroArray, 0, block, 0, RIPEMD_BLOCK_SIZE);

        return null;
    }

    /**
     * Five 32-bit words give 20 bytes.
     */
    protected int engineGetDigestLength() {
        return 20;
    }

    /**
     * Restores the constructor's chain words and clears the byte count and buffer; the reset flag
     * is not changed.
     */
    protected void engineReset() {
        this.chainValues[0] = 1732584193L;
        this.chainValues[1] = 4023233417L;
        this.chainValues[2] = 2562383102L;
        this.chainValues[3] = 271733878L;
        this.chainValues[4] = 3285377520L;

        this.currentPosition = 0;
        this.length = 0L;

        System.arraycopy(zeroArray, 0, this.blockBuffer, 0, RIPEMD_BLOCK_SIZE);
    }

    protected void engineUpdate(byte input) {
        // Stores the byte, then compresses as soon as the buffer holds 64, so currentPosition
        // stays below 64 between calls.
        this.blockBuffer[(this.currentPosition++)] = input;
        if (this.currentPosition == RIPEMD_BLOCK_SIZE) {
            // Clearing reset makes engineDigest compress without padding or output; setting it
            // back lets a later digest call finalize.
            this.reset = false;
            engineDigest();
            this.reset = true;
        }
    }

    protected void engineUpdate(byte[] input, int inOff, int inLen) {
        byte[] block = this.blockBuffer;

        // A zero-length input skips the loop and leaves the state unchanged.
        while (inLen != 0) {
            // Copies the smaller of the buffer's free space and the remaining input: with 60 bytes
            // buffered and 10 given, 4 bytes complete the block, which is compressed, and the
            // other 6 start the next block.
            int _count = RIPEMD_BLOCK_SIZE - this.currentPosition < inLen ? RIPEMD_BLOCK_SIZE - this.currentPosition : inLen;
            System.arraycopy(input, inOff, block,
                    this.currentPosition, _count);
            inLen -= _count;
            this.currentPosition += _count;

            inOff += _count;
            if (this.currentPosition == RIPEMD_BLOCK_SIZE) {
                this.reset = false;
                engineDigest();
                this.reset = true;
            }
        }
    }

    static {
        // Left-line message order; indices 0, 25, 42, 52 and 65 are not assigned, keep the array
        // default 0, and so select message word 0.
        leftMessageOrder[1] = 1;
        leftMessageOrder[2] = 2;
        leftMessageOrder[3] = 3;
        leftMessageOrder[4] = 4;
        leftMessageOrder[5] = 5;
        leftMessageOrder[6] = 6;
        leftMessageOrder[7] = 7;
        leftMessageOrder[8] = 8;
        leftMessageOrder[9] = 9;
        leftMessageOrder[10] = 10;
        leftMessageOrder[11] = 11;
        leftMessageOrder[12] = 12;
        leftMessageOrder[13] = 13;
        leftMessageOrder[14] = 14;
        leftMessageOrder[15] = 15;
        leftMessageOrder[16] = 7;
        leftMessageOrder[17] = 4;
        leftMessageOrder[18] = 13;
        leftMessageOrder[19] = 1;
        leftMessageOrder[20] = 10;
        leftMessageOrder[21] = 6;
        leftMessageOrder[22] = 15;
        leftMessageOrder[23] = 3;
        leftMessageOrder[24] = 12;

        leftMessageOrder[26] = 9;
        leftMessageOrder[27] = 5;
        leftMessageOrder[28] = 2;
        leftMessageOrder[29] = 14;
        leftMessageOrder[30] = 11;
        leftMessageOrder[31] = 8;
        leftMessageOrder[32] = 3;
        leftMessageOrder[33] = 10;
        leftMessageOrder[34] = 14;
        leftMessageOrder[35] = 4;
        leftMessageOrder[36] = 9;
        leftMessageOrder[37] = 15;
        leftMessageOrder[38] = 8;
        leftMessageOrder[39] = 1;
        leftMessageOrder[40] = 2;
        leftMessageOrder[41] = 7;

        leftMessageOrder[43] = 6;
        leftMessageOrder[44] = 13;
        leftMessageOrder[45] = 11;
        leftMessageOrder[46] = 5;
        leftMessageOrder[47] = 12;
        leftMessageOrder[48] = 1;
        leftMessageOrder[49] = 9;
        leftMessageOrder[50] = 11;
        leftMessageOrder[51] = 10;

        leftMessageOrder[53] = 8;

        leftMessageOrder[54] = 12;
        leftMessageOrder[55] = 4;
        leftMessageOrder[56] = 13;
        leftMessageOrder[57] = 3;
        leftMessageOrder[58] = 7;
        leftMessageOrder[59] = 15;
        leftMessageOrder[60] = 14;
        leftMessageOrder[61] = 5;
        leftMessageOrder[62] = 6;
        leftMessageOrder[63] = 2;
        leftMessageOrder[64] = 4;
        leftMessageOrder[66] = 5;
        leftMessageOrder[67] = 9;
        leftMessageOrder[68] = 7;
        leftMessageOrder[69] = 12;
        leftMessageOrder[70] = 2;
        leftMessageOrder[71] = 10;
        leftMessageOrder[72] = 14;
        leftMessageOrder[73] = 1;
        leftMessageOrder[74] = 3;
        leftMessageOrder[75] = 8;
        leftMessageOrder[76] = 11;
        leftMessageOrder[77] = 6;
        leftMessageOrder[78] = 15;
        leftMessageOrder[79] = 13;

        // Left-line rotation amounts, one for each step j from 0 to 79.
        leftRotations = new int[]{11, 14, 15, 12, 5, 8, 7, 9, 11, 13,
                14, 15, 6, 7, 9, 8, 7, 6, 8, 13, 11, 9, 7, 15, 7, 12,
                15, 9, 11, 7, 13, 12, 11, 13, 6, 7, 14, 9, 13, 15, 14, 8,
                13, 6, 5, 12, 7, 5, 11, 12, 14, 15, 14, 15, 9, 8, 9, 14,
                5, 6, 8, 6, 5, 12, 9, 15, 5, 11, 6, 8, 13, 12, 5, 12, 13,
                14, 11, 8, 5, 6};

        // Right-line message order; indices 3, 20, 45, 55 and 76 are not assigned and keep the
        // array default 0.
        rightMessageOrder[0] = 5;
        rightMessageOrder[1] = 14;
        rightMessageOrder[2] = 7;

        rightMessageOrder[4] = 9;
        rightMessageOrder[5] = 2;
        rightMessageOrder[6] = 11;
        rightMessageOrder[7] = 4;
        rightMessageOrder[8] = 13;
        rightMessageOrder[9] = 6;
        rightMessageOrder[10] = 15;
        rightMessageOrder[11] = 8;
        rightMessageOrder[12] = 1;
        rightMessageOrder[13] = 10;
        rightMessageOrder[14] = 3;
        rightMessageOrder[15] = 12;
        rightMessageOrder[16] = 6;
        rightMessageOrder[17] = 11;
        rightMessageOrder[18] = 3;
        rightMessageOrder[19] = 7;

        rightMessageOrder[21] = 13;
        rightMessageOrder[22] = 5;
        rightMessageOrder[23] = 10;
        rightMessageOrder[24] = 14;
        rightMessageOrder[25] = 15;
        rightMessageOrder[26] = 8;
        rightMessageOrder[27] = 12;
        rightMessageOrder[28] = 4;
        rightMessageOrder[29] = 9;
        rightMessageOrder[30] = 1;
        rightMessageOrder[31] = 2;
        rightMessageOrder[32] = 15;
        rightMessageOrder[33] = 5;
        rightMessageOrder[34] = 1;
        rightMessageOrder[35] = 3;
        rightMessageOrder[36] = 7;
        rightMessageOrder[37] = 14;
        rightMessageOrder[38] = 6;
        rightMessageOrder[39] = 9;
        rightMessageOrder[40] = 11;
        rightMessageOrder[41] = 8;
        rightMessageOrder[42] = 12;
        rightMessageOrder[43] = 2;
        rightMessageOrder[44] = 10;

        rightMessageOrder[46] = 4;
        rightMessageOrder[47] = 13;
        rightMessageOrder[48] = 8;
        rightMessageOrder[49] = 6;
        rightMessageOrder[50] = 4;
        rightMessageOrder[51] = 1;
        rightMessageOrder[52] = 3;
        rightMessageOrder[53] = 11;
        rightMessageOrder[54] = 15;
        rightMessageOrder[56] = 5;
        rightMessageOrder[57] = 12;
        rightMessageOrder[58] = 2;
        rightMessageOrder[59] = 13;
        rightMessageOrder[60] = 9;
        rightMessageOrder[61] = 7;
        rightMessageOrder[62] = 10;
        rightMessageOrder[63] = 14;
        rightMessageOrder[64] = 12;
        rightMessageOrder[65] = 15;
        rightMessageOrder[66] = 10;
        rightMessageOrder[67] = 4;
        rightMessageOrder[68] = 1;
        rightMessageOrder[69] = 5;
        rightMessageOrder[70] = 8;
        rightMessageOrder[71] = 7;
        rightMessageOrder[72] = 6;
        rightMessageOrder[73] = 2;
        rightMessageOrder[74] = 13;
        rightMessageOrder[75] = 14;

        rightMessageOrder[77] = 3;
        rightMessageOrder[78] = 9;
        rightMessageOrder[79] = 11;

        // Right-line rotation amounts, one for each step j from 0 to 79.
        rightRotations = new int[]{8, 9, 9, 11, 13, 15, 15, 5, 7, 7,
                8, 11, 14, 14, 12, 6, 9, 13, 15, 7, 12, 8, 9, 11, 7, 7,
                12, 7, 6, 15, 13, 11, 9, 7, 15, 11, 8, 6, 6, 14, 12, 13,
                5, 14, 13, 13, 7, 5, 15, 5, 8, 11, 14, 14, 6, 14, 6, 9,
                12, 9, 12, 5, 15, 8, 8, 5, 12, 9, 12, 5, 14, 6, 8, 13, 6,
                5, 15, 13, 11, 11};
    }
}
