/*
 * Checks mpa_num arithmetic, comparison, byte conversion and the Prime generator against
 * java.math.BigInteger. Each expected value comes from BigInteger, and the mpa_num result is
 * turned back by b before comparing, so a fault in either conversion also fails a case. P and Q
 * are shared by the modular cases, the CRT decryption and the prime test.
 */
package com.elvinex.jcrypto.mpa;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

/** mpa_num against BigInteger, and Prime. */
class MpaNumTest
{
   /**
    * The first probable primes above two fixed 128-bit starting values, computed once per class
    * load so every test uses the same moduli.
    */
   private static final BigInteger P = new BigInteger("F7E75FDC469067FFDC4E847C51F452DF", 16).nextProbablePrime();
   private static final BigInteger Q = new BigInteger("E85CED54AF57E53E092113E62F436F4F", 16).nextProbablePrime();

   private static mpa_num m(BigInteger b)
   {
      return mpa_num.convertTompa_num(b);
   }

   private static BigInteger b(mpa_num n)
   {
      return mpa_num.convertToBigInteger(n);
   }

   @Test
   void arithmeticMatchesBigInteger()
   {
      BigInteger a = new BigInteger("123456789ABCDEF0123456789", 16), c = BigInteger.valueOf(977);
      assertEquals(a.add(c), b(mpa_num.mpa_add(m(a), m(c))));
      assertEquals(a.subtract(c), b(mpa_num.mpa_sub(m(a), m(c))));
      assertEquals(a.multiply(c), b(mpa_num.mpa_mul(m(a), m(c))));
      // mpa_div must truncate as BigInteger.divide does, and mpa_mod must give the remainder
      // BigInteger.mod gives.
      assertEquals(a.divide(c), b(mpa_num.mpa_div(m(a), m(c))));
      assertEquals(a.mod(c), b(mpa_num.mpa_mod(m(a), m(c))));
      assertEquals(BigInteger.TWO.pow(100), b(mpa_num.mpa_exp(new mpa_num(2), new mpa_num(100))));
      assertEquals(a.modPow(c, P), b(mpa_num.mpa_expm(m(a), m(c), m(P))));
      // a has about 100 bits and P about 128, so a is non-zero below the prime P and has an
      // inverse.
      assertEquals(a.modInverse(P), b(mpa_num.mpa_mulinv(m(a), m(P))));
      assertEquals(BigInteger.valueOf(6), b(mpa_num.mpa_gcd(new mpa_num(42), new mpa_num(30))));
      // The result argument comes last and may be an operand (bbs squares its state this way).
      mpa_num s = m(a);
      mpa_num.mpa_mul(s, s, s);
      mpa_num.mpa_mod(s, m(P), s);
      // Trace: s starts as a, becomes a*a in place, then a*a mod P, the same object receiving each
      // result.
      assertEquals(a.multiply(a).mod(P), b(s));
      mpa_num.mpa_add(s, mpa_num.MPA_ONE, s);
      assertEquals(a.multiply(a).mod(P).add(BigInteger.ONE), b(s));
      // c = 977 is smaller than a, so mpa_cmp gives -1 when the receiver is the smaller.
      assertEquals(-1, m(c).mpa_cmp(m(a)));
      assertTrue(m(a).mpa_greaterthan(m(c)) && m(c).mpa_lessthan(m(a)));
      // Equal by value: the RSA key generator compares gcd(e, fi) with equals().
      assertEquals(mpa_num.MPA_ONE, mpa_num.mpa_gcd(new mpa_num(7), new mpa_num(30)));
      // Equal values built from an int and from a BigInteger must hash alike, matching the
      // value-based equals above.
      assertEquals(new mpa_num(99).hashCode(), m(BigInteger.valueOf(99)).hashCode());
   }

   @Test
   void crtDecryptionEqualsPlainModularExponentiation()
   {
      // RSA with e = 65537 and d its inverse modulo (P-1)(Q-1); msg has 19 bytes, 152 bits, below
      // n of about 256 bits, so decryption must return it exactly.
      BigInteger n = P.multiply(Q), e = BigInteger.valueOf(65537);
      BigInteger d = e.modInverse(P.subtract(BigInteger.ONE).multiply(Q.subtract(BigInteger.ONE)));
      BigInteger msg = new BigInteger("0102030405060708090A0B0C0D0E0F10111213", 16);
      mpa_num c = mpa_num.mpa_expm(m(msg), m(e), m(n));
      mpa_num r = new mpa_num(0);
      // mpa_crt takes the ciphertext, both primes, d mod (P-1), d mod (Q-1) and Q^-1 mod P, and
      // writes the plain result into r.
      mpa_num.mpa_crt(c, m(P), m(Q), m(d.mod(P.subtract(BigInteger.ONE))),
            m(d.mod(Q.subtract(BigInteger.ONE))), m(Q.modInverse(P)), r);
      assertEquals(msg, b(r));
      // The plain exponentiation writes over its own base c, so decryption must still hold when
      // the output is also an input.
      mpa_num.mpa_expm(c, m(d), m(n), c);
      assertEquals(msg, b(c));
   }

   @Test
   void byteArraysAreUnsignedAndMinimalOrPadded() throws Exception
   {
      // The leading zero byte keeps 0x80 from being read as a sign: the value is 0x8001, 32769,
      // not negative.
      mpa_num v = new mpa_num(new byte[] { 0, (byte) 0x80, 1 });
      assertEquals(0x8001, b(v).intValue());
      // A null argument gives the minimal array, dropping the leading zero; zero itself still
      // gives one byte.
      assertArrayEquals(new byte[] { (byte) 0x80, 1 }, v.mpa_getbytearray(null));
      assertArrayEquals(new byte[] { 0 }, new mpa_num(0).mpa_getbytearray(null));
      // The RSA cipher ignores the result and reads its own block.
      byte[] block = { 9, 9, 9, 9 };
      // The second argument is the length: the two value bytes are right-aligned in the 4-byte
      // block and the rest zeroed, overwriting the 9s.
      v.mpa_getbytearray(block, 4);
      assertArrayEquals(new byte[] { 0, 0, (byte) 0x80, 1 }, block);
      // A length of 1 cannot hold the two-byte value, so the call throws instead of truncating.
      assertThrows(MPAException.class, () -> v.mpa_getbytearray(null, 1));
   }

   @Test
   void generatePrimeGivesAProbablePrimeOfTheAskedSize()
   {
      SecureRandom r = new SecureRandom();
      mpa_num p = Prime.generatePrime(256, r);
      // mpa_bits of 256 means the top bit is set, so the prime has exactly the asked size.
      assertEquals(256, p.mpa_bits());
      assertTrue(b(p).isProbablePrime(64));
      assertEquals(128, Prime.generatePrime(128, r, true).mpa_bits());
      // The one-argument form must accept P, which BigInteger already found probably prime.
      assertTrue(Prime.isRabinPrime(m(P)));
      // 561 is a Carmichael number; 2^61 - 1 is prime.
      assertFalse(Prime.isRabinPrime(new mpa_num(561), 20));
      assertTrue(Prime.isRabinPrime(m(BigInteger.TWO.pow(61).subtract(BigInteger.ONE)), 20));
   }
}
