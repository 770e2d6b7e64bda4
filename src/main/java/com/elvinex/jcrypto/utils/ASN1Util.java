package com.elvinex.jcrypto.utils;

import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for reading DER elements from a stream piece by piece: tags, lengths and contents.
 */
public class ASN1Util {

    /**
     * Checks that a tag read from the stream is the expected one.
     * @param expected the expected tag byte, e.g. 0x30 for SEQUENCE.
     * @param actual the tag byte read (-1 at the end of the stream).
     * @exception CoderException if the tags differ.
     */
    public static void assertTag(int expected, int actual) throws CoderException {
        if (!checkTag(expected, actual)) {
            throw new CoderException("ASN1Util::assertTag - expected tag 0x"
                + Integer.toHexString(expected) + " but read 0x" + Integer.toHexString(actual));
        }
    }

    /**
     * Tells whether a tag read from the stream is the expected one.
     * @param expected the expected tag byte.
     * @param actual the tag byte read.
     * @return true if the tags are equal.
     */
    public static boolean checkTag(int expected, int actual) {
        // expected is masked to one byte, so a tag passed as a signed byte still matches. For
        // example, (byte) 0xA0 = -96 masks to 160, which is what read() returns. The -1 at end of
        // stream never matches.
        return (expected & 0xFF) == actual;
    }

    /**
     * Reads the length octets that follow a tag. The mark of the stream is left where it was, so a
     * caller may mark before the tag, read the tag and the length, and reset to the tag.
     * @param in the stream, positioned at the length octets.
     * @return the length of the contents, -1 for an indefinite length.
     * @exception CoderException if the length cannot be read.
     */
    public static int getLength(InputStream in) throws CoderException {
        try {
            int first = in.read();
            // The end of the stream is turned into an EOFException, which is then wrapped as a
            // CoderException below.
            if (first < 0) {
                throw new EOFException("ASN1Util::getLength - end of input where a length was expected");
            }
            // A lone 0x80 is the BER indefinite form. The contents then run up to an
            // end-of-contents marker.
            if (first == 0x80) {
                return -1;
            }
            // In the short form, one octet from 0 to 127 is the length itself.
            if (first < 0x80) {
                return first;
            }
            // In the long form, the low 7 bits count the following length octets, which are read
            // big-endian. Example: 82 01 F4 gives 0x01F4 = 500.
            int length = 0;
            for (int i = 0; i < (first & 0x7F); i++) {
                int next = in.read();
                if (next < 0) {
                    throw new EOFException("ASN1Util::getLength - the length octets end early");
                }
                length = (length << 8) | next;
            }
            return length;
        } catch (IOException e) {
            // Every IOException, including the EOFs above, becomes a CoderException, so callers
            // handle one type.
            throw new CoderException(e);
        }
    }

    /**
     * Counts the length octets at the position of the stream without reading them.
     * @param in the stream, positioned at the length octets; it must support mark.
     * @return 1 plus the number of extra length octets.
     * @exception IOException if the stream cannot be read.
     */
    public static int getLengthOfLength(InputStream in) throws IOException {
        return DERCoder.getLengthOfLength(in);
    }

    /**
     * Fills the array from the stream.
     * @param in the stream.
     * @param buffer the array to fill.
     * @exception IOException if the stream ends first.
     */
    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        readFully(in, buffer, 0, buffer.length);
    }

    /**
     * Reads exactly len bytes from the stream into the array at off.
     * @param in the stream.
     * @param buffer the array to fill.
     * @param off the first index to fill.
     * @param len the number of bytes.
     * @exception IOException if the stream ends first.
     */
    public static void readFully(InputStream in, byte[] buffer, int off, int len) throws IOException {
        int done = 0;
        while (done < len) {
            // read may return fewer bytes than asked, so the loop continues until len bytes have
            // arrived. With len 0 the method returns at once.
            int count = in.read(buffer, off + done, len - done);
            if (count < 0) {
                throw new EOFException("ASN1Util::readFully - the stream ended after " + done
                    + " of " + len + " bytes");
            }
            done += count;
        }
    }
}
