package com.elvinex.jpkiplus.utils;

import com.elvinex.jcrypto.coders.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/*
 * Reader for DER-encoded and PEM-armoured ASN.1 objects. It reads streams
 * of data bytes and produces separate blocks of data bytes, each containing
 * one single ASN.1 data structure.
 */
public class DERReader {
	private InputStream input;
	private byte[] buffer;
	private int filled;
	private int bufferSize;
	private String armour;

	public DERReader(InputStream _input) {
		this.input = _input;
		this.bufferSize = 4096;
		this.filled = 0;
		this.buffer = new byte[this.bufferSize];
	}

	/** Checks that the last PEM armour, if any, contains the given type */
	public void check(String type) throws IOException {
		if (armour != null && armour.indexOf(type) < 0) {
			throw new IOException( "Unexpected PEM armour: " + armour);
		}
	}

	private static boolean matchesAt(byte[] buf, int pos, byte[] sig) {
		// Bounded by array length, not filled; callers fill to pos plus the signature length
		// first.
		if (buf.length - pos < sig.length) {
			return false;
		}
		for (int j = 0; j < sig.length; j++) {
			if (buf[pos + j] != sig[j]) {
				return false;
			}
		}
		return true;
	}

	private static byte[] decodeBase64(byte[] b, int ofs, int len) throws NumberFormatException {
		try {
			byte[] ba = new byte[len];
			System.arraycopy(b, ofs, ba, 0, len);
			ByteArrayInputStream bais = new ByteArrayInputStream(ba);
			Base64InputStream bis = new Base64InputStream(bais);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int n;
			byte[] buf = new byte[4*1024];
			while((n = bis.read(buf)) >= 0) {
				baos.write(buf, 0, n);
			}
			baos.close();
			return baos.toByteArray();
		} catch (Exception e) {
			throw new NumberFormatException("Base64-decoding error: "+e);
		}
	}

	private static final byte[] dashes = toBytes("-----");
	private static final byte[] beginMarker = toBytes("-----BEGIN ");
	private static final byte[] endMarker = toBytes("-----END ");
	
	private static byte[] toBytes(String s) {
		byte[] b = new byte[s.length()];
		for (int j = 0; j<b.length; j++) {
			// A plain char-to-byte cast, valid only for ASCII marker text.
			b[j] = (byte)s.charAt(j);
		}
		return b;
	}

	/** Get big endian integer coded in ASN.1 short/long fashion */
	private static int readLength(byte[] buf, int ofs) {
		if (ofs >= buf.length) {
			// No length code found
			return -1;
		}
		int size = (buf[ofs] & 0xFF);
		if (size < 0x80) {
			return size;
		}
		if (ofs+size-0x80 >= buf.length) {
			// Length extension not provided
			return -1;
		}
		int n = 0;
		for (int j = 0x80; j < size; j++) {
			n = (n << 8)+(buf[ofs+1+j-0x80]&0xFF);
		}
		return n;
	}

	/** Get the number of bytes taken by an ASN.1 short/long length field */
	private static int lengthFieldSize(byte[] buf, int ofs) {
		if (ofs >= buf.length) {
			// No length code found
			return -1;
		}
		int bits = (buf[ofs] & 0xFF);
		if (bits < 0x80) {
			// Short format
			return 1;
		} else {
			// Long format
			return 1+bits-0x80;
		}
	}
	
	/** Checks if bytes at argument position are sequence header */
	private static boolean isSequenceHeader(byte[] buf, int ofs, int len) {
		return len > 1 && buf[ofs] == (byte)0x30 &&
			(buf[ofs+1] == (byte)0x81 || buf[ofs+1] == (byte)0x82 || buf[ofs+1] == (byte)0x83);
	}

	/** Read DER bytes */
	public byte[] read() throws IOException {
		// Check whether a DER-encoded sequence is contained
		fill(5);
		byte[] result;
		// fill(5) covers the tag, a 0x83 length byte and three length bytes, which is the longest
		// header accepted here. Only a SEQUENCE with a 1 to 3 byte long-form length counts as DER.
		// A short-form SEQUENCE (under 128 content bytes) goes the PEM way. Input under 5 bytes
		// ends in EOFException.
		if (isSequenceHeader(buffer, 0, filled)) {
			// Example: header 30 82 01 0A gives size 1 + 3 = 4 and len 0x010A = 266, so 270 bytes
			// are returned.
			int size = 1 + lengthFieldSize(buffer, 1);
			int len = readLength(buffer, 1);
			fill(size+len);
			result = new byte[size + len];
			System.arraycopy(buffer, 0, result, 0, size + len);
			// DER input has no armour, so check() then accepts any type.
			armour = null;
			filled = 0;
		} else {
			// Presume PEM armour and seek BEGIN/END
			findArmour(true);
			// Drops everything through the BEGIN line's closing dashes, so the buffer then starts
			// with the Base64 body.
			filled = 0;
			int endPos = findArmour(false);
			// The body runs from buffer start to "-----END "; decoding failures surface as
			// NumberFormatException, not IOException.
			result = decodeBase64(buffer, 0, endPos);
			filled = 0;
		}
		return result;
	}

	private void fill(int size) throws IOException {
		if (size > bufferSize) {
			// The new size always exceeds size, e.g. 4096 and size 5000 give 13192; bytes already
			// filled are kept.
			bufferSize = 2*bufferSize+size;
			byte[] tmp = new byte[bufferSize];
			System.arraycopy(buffer, 0, tmp, 0, filled);
			buffer = tmp;
		}
		while (filled < size) {
			// Never reads past size, so the stream stops right after this object and the next
			// read() starts at the following one.
			int n = input.read(buffer, filled, size-filled);
			if (n < 0) {
				throw new EOFException();
			}
			filled += n;
		}
	}

	/** Read DER bytes */
	public byte[] read(String type) throws IOException {
		byte[] b = read();
		check(type);
		return b;
	}

	/** Seeks the BEGIN or END armour line and returns its start position in the buffer */
	private int findArmour(boolean begin) throws IOException {
		byte[] sig = begin ? beginMarker : endMarker;
		int pos = 0;
		int need = dashes.length + sig.length;
		fill(pos+need);
		while (!matchesAt(buffer, pos, sig)) {
			for(pos++; pos < filled && buffer[pos] != '-'; pos++);
			try {
				fill(pos+ need);
			} catch (EOFException e) {
				throw new EOFException("EOF before PEM armour "+(begin ? "BEGIN" : "END"));
			}
		}
		int start = pos;
		pos += sig.length;
		need = dashes.length;
		fill(pos+need);
		while (!matchesAt(buffer, pos, dashes)) {
			for(pos++; pos < filled && buffer[pos] != '-'; pos++);
			fill(pos+need);
		}
		if (begin) {
			// filled ends just past the closing dashes, so armour is the text from "-----BEGIN "
			// through "-----", e.g. "-----BEGIN CERTIFICATE-----".
			armour = new String(buffer, start, filled - start);
		} else {
			try {
				// Skip the rest of the armour line up to the next whitespace, which is left unread
				int c;
				do {
					input.mark(1);
					c = input.read();
				} while (c >= 0 && c != ' ' && c != '\t' && c != '\n' && c != '\r');
				// Puts back the whitespace that ended the line; if reset() throws, that character
				// stays consumed.
				if (c >= 0) {
					input.reset();
				}
			} catch (IOException e) {
				// Let things be if the InputStream does not support mark() and reset()
			}
		}
		return start;
	}
}
