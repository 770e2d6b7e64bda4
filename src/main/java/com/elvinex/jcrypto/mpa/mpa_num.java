package com.elvinex.jcrypto.mpa;

import java.math.BigInteger;

/**
 * <p>
 * A mutable multi-precision integer, the big-number type of the RSA, DSA and DH engines and of
 * ASN1Integer. The values used are non-negative. {@link java.math.BigInteger} does the arithmetic.
 * </p>
 *
 * <p>
 * The static operations that take a result argument write the result into that last argument,
 * which may be one of the operands; the others return a new number. Two numbers are equal when
 * their values are equal.
 * </p>
 */
public class mpa_num {

    /**
     * The value 1.
     */
    public static final mpa_num MPA_ONE = new mpa_num(1);

    /**
     * BigInteger is immutable, and every mutator assigns a new reference. Numbers that share one
     * BigInteger therefore stay independent.
     */
    private BigInteger value;

    /**
     * Creates a number with a small value.
     * @param i the value.
     */
    public mpa_num(int i) {
        this.value = BigInteger.valueOf(i);
    }

    /**
     * Creates a number from unsigned big-endian bytes.
     * @param b the magnitude, most significant byte first.
     */
    public mpa_num(byte[] b) {
        // Signum 1 reads the bytes as a magnitude, so a leading 0x80 does not make the value
        // negative. An empty array gives zero.
        this.value = new BigInteger(1, b);
    }

    /**
     * Creates a copy of another number.
     * @param n the number to copy.
     */
    public mpa_num(mpa_num n) {
        // Sharing the reference is enough for a copy, because no method changes a BigInteger in
        // place.
        this.value = n.value;
    }

    private mpa_num(BigInteger b) {
        this.value = b;
    }

    /**
     * @param n a number.
     * @return its value as a BigInteger.
     */
    public static BigInteger convertToBigInteger(mpa_num n) {
        return n.value;
    }

    /**
     * @param b a BigInteger.
     * @return a number with its value.
     */
    public static mpa_num convertTompa_num(BigInteger b) {
        return new mpa_num(b);
    }

    /**
     * @return the value as a BigInteger.
     */
    public BigInteger toBigInteger() {
        return value;
    }

    /**
     * @return a + b.
     */
    public static mpa_num mpa_add(mpa_num a, mpa_num b) {
        return new mpa_num(a.value.add(b.value));
    }

    /**
     * Sets r to a + b.
     */
    public static void mpa_add(mpa_num a, mpa_num b, mpa_num r) {
        // r may be a or b, since both operands are read before r is assigned. The same holds for
        // every method with a result argument.
        r.value = a.value.add(b.value);
    }

    /**
     * @return a - b.
     */
    public static mpa_num mpa_sub(mpa_num a, mpa_num b) {
        return new mpa_num(a.value.subtract(b.value));
    }

    /**
     * @return a * b.
     */
    public static mpa_num mpa_mul(mpa_num a, mpa_num b) {
        return new mpa_num(a.value.multiply(b.value));
    }

    /**
     * Sets r to a * b.
     */
    public static void mpa_mul(mpa_num a, mpa_num b, mpa_num r) {
        r.value = a.value.multiply(b.value);
    }

    /**
     * @return a / b, rounded towards zero.
     */
    public static mpa_num mpa_div(mpa_num a, mpa_num b) {
        // BigInteger.divide throws ArithmeticException when b is zero.
        return new mpa_num(a.value.divide(b.value));
    }

    /**
     * @return a mod m, in the range 0 to m - 1.
     */
    public static mpa_num mpa_mod(mpa_num a, mpa_num m) {
        // Throws ArithmeticException unless m is positive. The result is never negative, unlike
        // BigInteger.remainder.
        return new mpa_num(a.value.mod(m.value));
    }

    /**
     * Sets r to a mod m.
     */
    public static void mpa_mod(mpa_num a, mpa_num m, mpa_num r) {
        r.value = a.value.mod(m.value);
    }

    /**
     * @return a raised to the power b.
     */
    public static mpa_num mpa_exp(mpa_num a, mpa_num b) {
        // The exponent is taken as its int value. pow throws ArithmeticException when that value
        // is negative.
        return new mpa_num(a.value.pow(b.value.intValue()));
    }

    /**
     * @return a raised to the power e, modulo m.
     */
    public static mpa_num mpa_expm(mpa_num a, mpa_num e, mpa_num m) {
        return new mpa_num(a.value.modPow(e.value, m.value));
    }

    /**
     * Sets r to a raised to the power e, modulo m.
     */
    public static void mpa_expm(mpa_num a, mpa_num e, mpa_num m, mpa_num r) {
        r.value = a.value.modPow(e.value, m.value);
    }

    /**
     * Sets r to in raised to the private exponent modulo p * q, computed with the Chinese
     * remainder theorem from the RSA CRT values.
     * @param in the input.
     * @param p the first prime.
     * @param q the second prime.
     * @param dp the exponent modulo p - 1.
     * @param dq the exponent modulo q - 1.
     * @param u the inverse of q modulo p.
     * @param r the result.
     */
    public static void mpa_crt(mpa_num in, mpa_num p, mpa_num q, mpa_num dp, mpa_num dq,
            mpa_num u, mpa_num r) {
        // Garner's recombination. With p=5, q=3, dp=3, dq=1, u=2 and in=7: m1=3, m2=1, h=(3-1)*2
        // mod 5=4, r=1+4*3=13, which equals 7^3 mod 15.
        BigInteger m1 = in.value.modPow(dp.value, p.value);
        BigInteger m2 = in.value.modPow(dq.value, q.value);
        // m1 - m2 may be negative. mod brings h back into 0 to p - 1, so r ends up in 0 to p*q -
        // 1.
        BigInteger h = m1.subtract(m2).multiply(u.value).mod(p.value);
        // r is written only after every input is read, so r may be any of the arguments.
        r.value = m2.add(h.multiply(q.value));
    }

    /**
     * @return the greatest common divisor of a and b.
     */
    public static mpa_num mpa_gcd(mpa_num a, mpa_num b) {
        return new mpa_num(a.value.gcd(b.value));
    }

    /**
     * @return the inverse of a modulo m.
     * @exception ArithmeticException if a has no inverse modulo m.
     */
    public static mpa_num mpa_mulinv(mpa_num a, mpa_num m) {
        // modInverse throws ArithmeticException when m is not positive or gcd(a, m) is not 1.
        return new mpa_num(a.value.modInverse(m.value));
    }

    /**
     * Sets this to this AND o.
     */
    public void mpa_and(mpa_num o) {
        value = value.and(o.value);
    }

    /**
     * Sets this to this OR o.
     */
    public void mpa_or(mpa_num o) {
        value = value.or(o.value);
    }

    /**
     * Sets this to this XOR o.
     */
    public void mpa_xor(mpa_num o) {
        value = value.xor(o.value);
    }

    /**
     * Shifts this left by n bits.
     */
    public void mpa_shiftl(int n) {
        value = value.shiftLeft(n);
    }

    /**
     * Shifts this right by n bits; the bits shifted out are dropped.
     * @param n the number of bits.
     * @param drop kept for the callers; the bits are dropped either way.
     */
    public void mpa_shiftr(int n, boolean drop) {
        // For the non-negative values used, this is floor division by 2^n.
        value = value.shiftRight(n);
    }

    /**
     * @return the number of bits of the value, 0 for zero.
     */
    public int mpa_bits() {
        return value.bitLength();
    }

    /**
     * Sets this to zero.
     */
    public void mpa_clear() {
        value = BigInteger.ZERO;
    }

    /**
     * Sets this from unsigned big-endian bytes.
     * @param b the magnitude, most significant byte first.
     */
    public void mpa_make(byte[] b) {
        value = new BigInteger(1, b);
    }

    /**
     * @return this; the value is always kept normalised.
     */
    public mpa_num mpa_norm() {
        return this;
    }

    /**
     * @return -1, 0 or 1 as this is less than, equal to or greater than o.
     */
    public int mpa_cmp(mpa_num o) {
        // BigInteger.compareTo returns exactly -1, 0 or 1.
        return value.compareTo(o.value);
    }

    /**
     * @return true if this equals o.
     */
    public boolean mpa_equal(mpa_num o) {
        return value.equals(o.value);
    }

    /**
     * @return true if this is greater than o.
     */
    public boolean mpa_greaterthan(mpa_num o) {
        return value.compareTo(o.value) > 0;
    }

    /**
     * @return true if this is less than o.
     */
    public boolean mpa_lessthan(mpa_num o) {
        return value.compareTo(o.value) < 0;
    }

    /**
     * @return true if this is 1.
     */
    public boolean mpa_isOne() {
        return value.equals(BigInteger.ONE);
    }

    /**
     * @return true if this is 0.
     */
    public boolean mpa_isZero() {
        return value.signum() == 0;
    }

    /**
     * @return a copy of this.
     */
    public mpa_num mpa_copy() {
        // Sharing the immutable BigInteger makes the copy independent of this.
        return new mpa_num(value);
    }

    /**
     * Returns the unsigned big-endian bytes of the value, as few as needed and at least one (zero
     * gives a single 0 byte).
     * @param buf not used; a new array is returned.
     * @return the magnitude.
     * @exception MPAException if the value is negative.
     */
    public byte[] mpa_getbytearray(byte[] buf) throws MPAException {
        // toByteArray is two's complement, and a negative value has no unsigned form.
        if (value.signum() < 0) {
            throw new MPAException("mpa_num::mpa_getbytearray - negative value");
        }
        byte[] b = value.toByteArray();
        // toByteArray adds a 0 sign byte when the top bit is set: 255 gives {0x00, 0xFF}, trimmed
        // to {0xFF}. Zero gives {0x00} and is kept as one byte.
        if (b.length > 1 && b[0] == 0) {
            byte[] t = new byte[b.length - 1];
            System.arraycopy(b, 1, t, 0, t.length);
            b = t;
        }
        return b;
    }

    /**
     * Returns the unsigned big-endian bytes of the value padded with leading zeros to len bytes.
     * When buf holds at least len bytes, its first len bytes are overwritten and buf is
     * returned; otherwise a new array is returned.
     * @param buf the array to fill, may be null.
     * @param len the length of the result.
     * @return the padded magnitude.
     * @exception MPAException if the value is negative or needs more than len bytes.
     */
    public byte[] mpa_getbytearray(byte[] buf, int len) throws MPAException {
        byte[] b = mpa_getbytearray(null);
        if (b.length > len) {
            throw new MPAException("mpa_num::mpa_getbytearray - value needs " + b.length
                    + " bytes, more than " + len);
        }
        // When buf is reused, bytes past len are left as they were.
        byte[] out = (buf != null && buf.length >= len) ? buf : new byte[len];
        // The value 255 with len 4 gives 00 00 00 FF.
        java.util.Arrays.fill(out, 0, len - b.length, (byte) 0);
        System.arraycopy(b, 0, out, len - b.length, b.length);
        return out;
    }

    public boolean equals(Object o) {
        // Equality is by value, and hashCode follows the same BigInteger.
        return (o instanceof mpa_num) && value.equals(((mpa_num) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    /**
     * @return the value in decimal.
     */
    public String toString() {
        return value.toString();
    }
}
