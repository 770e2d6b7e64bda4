package com.elvinex.jcrypto.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for byte arrays, strings, dates and files used across the library. Strings are
 * turned into bytes 8 bits per character (ISO-8859-1) unless a method says otherwise; multi-byte
 * numbers are big-endian.
 */
public class Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Compares two byte arrays by content.
     * @param a the first array, may be null.
     * @param b the second array, may be null.
     * @return true if both hold the same bytes, or both are null.
     */
    public static boolean cmpByteArrays(byte[] a, byte[] b) {
        // A null array equals only another null, never an empty array.
        return Arrays.equals(a, b);
    }

    /**
     * Compares two int arrays by content.
     * @param a the first array, may be null.
     * @param b the second array, may be null.
     * @return true if both hold the same values, or both are null.
     */
    public static boolean cmpIntArrays(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * Turns a String into bytes, one byte per character (ISO-8859-1).
     * @param s the string.
     * @return its bytes.
     */
    public static byte[] toBytes(String s) {
        // Characters above U+00FF cannot be encoded and become '?' (0x3F).
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Turns bytes into a String, one character per byte (ISO-8859-1).
     * @param b the bytes.
     * @return the string.
     */
    public static String toString(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /**
     * Encodes a long as 8 big-endian bytes.
     * @param l the value.
     * @return 8 bytes, most significant first.
     */
    public static byte[] toBytes(long l) {
        byte[] b = new byte[8];
        longToByteArray(l, b, 0);
        return b;
    }

    /**
     * Packs bits into bytes, the first bit into the most significant bit of the first byte. Unused
     * bits of the last byte are 0.
     * @param bits the bits.
     * @return (bits.length + 7) / 8 bytes.
     */
    public static byte[] toBytes(boolean[] bits) {
        // The byte count is rounded up. Ten bits give 2 bytes, and the low 6 bits of the second
        // byte stay 0.
        byte[] b = new byte[(bits.length + 7) / 8];
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                // i >> 3 is the byte index, and i & 7 is the bit position counted from the top.
                // For example, bit 9 sets 0x40 in byte 1.
                b[i >> 3] |= (byte) (0x80 >>> (i & 7));
            }
        }
        return b;
    }

    /**
     * Unpacks the bits of a BIT STRING value, most significant bit of the first byte first.
     * @param b the bytes.
     * @param insignificantBits the number of unused bits at the end of the last byte (0 to 7).
     * @return b.length * 8 - insignificantBits booleans.
     * @exception JCRYPTOException if insignificantBits is out of range.
     */
    public static boolean[] toBooleans(byte[] b, int insignificantBits) throws JCRYPTOException {
        // An empty array has no last byte, so 0 is the only number of unused bits allowed with it.
        if (insignificantBits < 0 || insignificantBits > 7 || (b.length == 0 && insignificantBits != 0)) {
            throw new JCRYPTOException("Utils::toBooleans - invalid number of insignificant bits: " + insignificantBits);
        }
        // Example: 2 bytes with 3 unused bits give 16 - 3 = 13 booleans.
        boolean[] bits = new boolean[b.length * 8 - insignificantBits];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = (b[i >> 3] & (0x80 >>> (i & 7))) != 0;
        }
        return bits;
    }

    /**
     * Reads a byte as an unsigned value.
     * @param b the byte.
     * @return 0 to 255.
     */
    public static int toInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Reads up to 4 bytes as a big-endian int; the inverse of {@link #toByteArray(int)}.
     * @param b the bytes.
     * @return the value.
     */
    public static int toInt(byte[] b) {
        int v = 0;
        for (int i = 0; i < b.length; i++) {
            // Each byte is masked so that sign extension cannot set higher bits. Example: {0x01,
            // 0x02} gives 258. With more than 4 bytes, the earlier ones are shifted out and only
            // the last four remain.
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    /**
     * Encodes an int as 4 big-endian bytes.
     * @param i the value.
     * @return 4 bytes, most significant first.
     */
    public static byte[] toByteArray(int i) {
        return new byte[] { (byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i };
    }

    /**
     * Encodes a counter as 4 big-endian bytes (network byte order).
     * @param l the value; only its low 32 bits are used.
     * @return 4 bytes, most significant first.
     */
    public static byte[] toNetworkBytes(long l) {
        // The cast keeps only the low 32 bits. Example: 0x100000002L gives 00 00 00 02.
        return toByteArray((int) l);
    }

    /**
     * Reads 8 bytes from off as a big-endian long. Bytes past the end of the array count as 0,
     * so a short last chunk can be read.
     * @param b the bytes.
     * @param off the offset of the first byte.
     * @return the value.
     */
    public static long byteArrayToLong(byte[] b, int off) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v <<= 8;
            // Example: three bytes left, 01 02 03, read as 0x0102030000000000.
            if (off + i < b.length) {
                v |= b[off + i] & 0xFFL;
            }
        }
        return v;
    }

    /**
     * Writes a long as 8 big-endian bytes at off. Bytes that would lie past the end of the array
     * are left out, so a short last chunk can be written.
     * @param l the value.
     * @param b the destination.
     * @param off the offset of the first byte.
     */
    public static void longToByteArray(long l, byte[] b, int off) {
        // The most significant bytes are written first. With only 3 slots left, the top 3 bytes of
        // l are written and the rest are dropped.
        for (int i = 0; i < 8 && off + i < b.length; i++) {
            b[off + i] = (byte) (l >>> (56 - 8 * i));
        }
    }

    /**
     * Formats bytes as hex digits with a space between bytes, e.g. "0a ff 10".
     * @param b the bytes.
     * @return the text.
     */
    public static String toByteString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // >> sign-extends a negative byte, and & 0xF keeps only the nibble wanted. Example:
            // (byte) 0xFF gives "ff".
            sb.append(HEX[(b[i] >> 4) & 0xF]).append(HEX[b[i] & 0xF]);
        }
        return sb.toString();
    }

    /**
     * Formats bytes as contiguous hex digits, e.g. "0aff10".
     * @param b the bytes.
     * @return the text.
     */
    public static String toHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX[(b[i] >> 4) & 0xF]).append(HEX[b[i] & 0xF]);
        }
        return sb.toString();
    }

    /**
     * Turns a String into UTF-16 big-endian bytes (as in a BMPString), two bytes per character.
     * @param s the string.
     * @return its bytes.
     */
    public static byte[] toUnicodeBytes(String s) {
        // There is no byte order mark. A character outside the BMP becomes a surrogate pair of
        // four bytes.
        return s.getBytes(StandardCharsets.UTF_16BE);
    }

    /**
     * Turns UTF-16 big-endian bytes (as in a BMPString) into a String.
     * @param b the bytes.
     * @return the string.
     */
    public static String toUnicodeString(byte[] b) {
        // An odd trailing byte decodes to the replacement character U+FFFD.
        return new String(b, StandardCharsets.UTF_16BE);
    }

    /**
     * Removes leading and trailing white space and line breaks.
     * @param s the string.
     * @return the trimmed string.
     */
    public static String trimString(String s) {
        // String.trim removes every character up to U+0020, control characters included, but not
        // other Unicode spaces such as U+00A0.
        return s.trim();
    }

    /**
     * Formats a date in the default locale's date and time format.
     * @param d the date.
     * @return the text.
     */
    public static String dateToString(Date d) {
        // The result depends on the default locale and time zone, so it differs between machines.
        return DateFormat.getDateTimeInstance().format(d);
    }

    /**
     * Formats a date with a SimpleDateFormat pattern in the given locale.
     * @param d the date.
     * @param pattern the pattern.
     * @param loc the locale.
     * @return the text.
     */
    public static String dateToString(Date d, String pattern, Locale loc) {
        // A new SimpleDateFormat is built on each call because instances are not thread-safe. The
        // default time zone applies.
        return new SimpleDateFormat(pattern, loc).format(d);
    }

    /**
     * Sets the lowest bit of each byte so that every byte has odd parity (DES keys), in place.
     * @param key the key bytes.
     */
    public static void setParity(byte[] key) {
        for (int i = 0; i < key.length; i++) {
            // The low bit is cleared, then set if the upper seven bits hold an even number of
            // ones. Example: 0x02 becomes 0x03, and 0x03 becomes 0x02.
            int b = key[i] & 0xFE;
            key[i] = (byte) (b | ((Integer.bitCount(b) & 1) == 0 ? 1 : 0));
        }
    }

    /**
     * Overwrites an array with zeros.
     * @param b the array; null is ignored.
     */
    public static void clear(byte[] b) {
        if (b != null) {
            Arrays.fill(b, (byte) 0);
        }
    }

    /**
     * Sorts a range of byte arrays in ascending unsigned lexicographic order, in place (the order
     * of the elements of a DER SET OF). A shorter array that is a prefix of another sorts first.
     * @param a the arrays.
     * @param lo the index of the first element of the range.
     * @param hi the index of the last element of the range.
     */
    public static void QuickSort(byte[][] a, int lo, int hi) {
        if (lo >= hi) {
            return;
        }
        // The middle element is the pivot. The >>> shift gives the right midpoint even if lo + hi
        // overflows.
        byte[] pivot = a[(lo + hi) >>> 1];
        int i = lo, j = hi;
        while (i <= j) {
            // The comparison is unsigned, as DER SET OF ordering requires, so 0x80 sorts after
            // 0x7F. The scans stop at the pivot value, so they stay inside lo to hi.
            while (Arrays.compareUnsigned(a[i], pivot) < 0) {
                i++;
            }
            while (Arrays.compareUnsigned(a[j], pivot) > 0) {
                j--;
            }
            // Elements equal to the pivot are swapped too, which keeps both sides balanced when
            // many elements are equal.
            if (i <= j) {
                byte[] t = a[i];
                a[i] = a[j];
                a[j] = t;
                i++;
                j--;
            }
        }
        // After the loop j < i, and anything between j and i already equals the pivot and is in
        // place.
        QuickSort(a, lo, j);
        QuickSort(a, i, hi);
    }

    /**
     * Reads a whole file.
     * @param fileName the path.
     * @return its bytes.
     * @exception IOException if the file cannot be read.
     */
    public static byte[] loadMessage(String fileName) throws IOException {
        try (FileInputStream in = new FileInputStream(fileName)) {
            // The whole file is read into memory. try-with-resources closes the stream even when
            // reading fails.
            return in.readAllBytes();
        }
    }

    /**
     * Writes bytes to a file, replacing its content.
     * @param data the bytes.
     * @param fileName the path.
     * @exception IOException if the file cannot be written.
     */
    public static void saveMessage(byte[] data, String fileName) throws IOException {
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            // FileOutputStream truncates an existing file before writing.
            out.write(data);
        }
    }
}
