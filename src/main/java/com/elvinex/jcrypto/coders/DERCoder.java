/*
 * Converts between ASN.1 object trees and DER bytes, with some BER input such as indefinite
 * lengths handed to BERCoder. Decoding starts in decodeElement, which reads one tag byte and
 * passes the stream to a type decoder; each decoder peeks the length size with getLengthOfLength,
 * reads the length with getLength, fills a fresh object and adds the element's full size to the
 * shared offset counter. Constructed decoders call decodeElement in a loop until offset has grown
 * by their content length, and a depth counter limits nesting. Encoding goes through _encode,
 * which unwraps ANY and CHOICE, writes cached BER bytes verbatim when present, and otherwise calls
 * an encoder that writes tag, length and content using encodeTag and encodeLength. The static
 * decodeExplicit and decodeImplicit helpers re-decode the raw bytes kept on context-specific
 * objects.
 */
package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Any;
import com.elvinex.jcrypto.asn1.ASN1BMPString;
import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Boolean;
import com.elvinex.jcrypto.asn1.ASN1Choice;
import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Enumerated;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1NumericString;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1PrintableString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SequenceOf;
import com.elvinex.jcrypto.asn1.ASN1Set;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.asn1.ASN1T61String;
import com.elvinex.jcrypto.asn1.ASN1Time;
import com.elvinex.jcrypto.asn1.ASN1UTCTime;
import com.elvinex.jcrypto.asn1.ASN1UTF8String;
import com.elvinex.jcrypto.asn1.ASN1UniversalString;
import com.elvinex.jcrypto.asn1.ASN1VisibleString;
import com.elvinex.jcrypto.asn1.ASNStructured;
import com.elvinex.jcrypto.asn1.ASNTag;
import com.elvinex.jcrypto.mpa.MPAException;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.exception.KeytoolsRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DERCoder {

	/**
	 * Running count of bytes consumed by this coder; every decoder adds tag, length and content
	 * sizes, and the constructed decoders compare it with their start value to find where their
	 * contents end.
	 */
	protected int offset = 0;
	/**
	 * Nesting budget for constructed elements, counted down by remainingDepth.
	 */
	private final int maxDepth = 1500;
	/**
	 * Decremented on entry to each constructed decode and restored in a finally block; the decode
	 * fails when it reaches zero, so starting at 1500 at most 1499 nested levels decode.
	 */
	private int remainingDepth = maxDepth;
	/**
	 * Static limit shared by every coder; getLength rejects any length above it, and new coders
	 * copy it into allocationLimit.
	 */
	static int maxAllocationSize = Integer.MAX_VALUE;
	/**
	 * Per-instance limit on content lengths; decode(InputStream) lowers it to the bytes left in an
	 * in-memory stream.
	 */
	int allocationLimit = maxAllocationSize;


	/**
	 * Protected so callers go through the static decode and encode methods, which create a fresh
	 * coder with offset zero and a full depth budget.
	 */
	protected DERCoder() {
	}

/**
 * Decodes exactly one tag-length-value element starting at the stream position and returns it;
 * only single-byte tags are recognised.
 */
protected ASN1Object decodeElement(InputStream aInputStream) throws CoderException, IOException, ASN1Exception {
	ASN1Object aObject = null;

	aInputStream.mark(1);
	// The -1 check must happen before the cast to byte, because a 0xFF tag and end of input both
	// become -1 once narrowed.
	int firstByte = aInputStream.read();
	if (firstByte < 0) {
		throw new EOFException("DERCoder::decodeElement - end of input where a tag was expected.");
	}
	// The byte is signed, so every tag with the high bit set is negative and never matches the
	// positive case labels; those tags fall through to the default branch.
	byte tempByte = (byte) firstByte;

	switch (tempByte) {
	case 0x01:
		aObject = decodeBoolean2(new ASN1Boolean(), aInputStream);
		break;
	case 0x02:
		aObject = decodeInteger(new ASN1Integer(), aInputStream);
		break;
	case 0x03:
	// The constructed forms 0x23 and 0x24 go to the same decoders as the primitive forms, which
	// read a single length and content.
	case 0x23:
		aObject = decodeBitString2(new ASN1BitString(), aInputStream);
		break;
	case 0x04:
	case 0x24:
		aObject = decodeOctetString2(new ASN1OctetString(), aInputStream);
		break;
	case 0x05:
		aObject = decodeNull2(new ASN1Null(), aInputStream);
		break;
	case 0x06:
		aObject = decodeObjectIdentifier(new ASN1ObjectIdentifier(), aInputStream);
		break;
	case 0x12:
		aObject = decodeString(new ASN1NumericString(), aInputStream);
		break;
	case 0x13:
		aObject = decodeString(new ASN1PrintableString(), aInputStream);
		break;
	case 0x14:
		aObject = decodeString(new ASN1T61String(), aInputStream);
		break;
	case 0x17:
		aObject = decodeTime(new ASN1UTCTime(), aInputStream);
		break;
	case 0x18:
		aObject = decodeTime(new ASN1GeneralizedTime(), aInputStream);
		break;
	case 0x16:
		aObject = decodeString(new ASN1IA5String(), aInputStream);
		break;
	case 0x1A:
		aObject = decodeString(new ASN1VisibleString(), aInputStream);
		break;
	case 0x1C:
		aObject = decodeString(new ASN1UniversalString(), aInputStream);
		break;
	case 0x1E:
		aObject = decodeString(new ASN1BMPString(), aInputStream);
		break;
	case 0x0A:
		aObject = decodeEnumerated(new ASN1Enumerated(), aInputStream);
		break;
	case 0x0C:
		aObject = decodeString(new ASN1UTF8String(), aInputStream);
		break;
	// Tag 0x31 becomes an ASN1SetOf in every case; tag 0x30 becomes an ASN1Sequence.
	case 0x30:
	case 0x31:
		ASNStructured sObject = null;
		switch (tempByte) {
		case 0x30:
			sObject = new ASN1Sequence();
			break;
		case 0x31:
			sObject = new ASN1SetOf();
			break;
		}

		aObject = decodeStructured(sObject, aInputStream);
		break;
	default:
		// A tag with bit 0x80 clear that is not listed above is rejected; any tag with that bit
		// set, including the private class, is handled here as context-specific.
		if ((tempByte & 0x80) != 0x80) {
			throw new CoderException("Unknown or unsupported DER tag: 0x" + Integer.toHexString(tempByte) + ".");
		}
		ASN1ContextSpecific cObject = null;
		// The tag number is the low five bits, so 0xA3 gives 3.
		cObject = new ASN1ContextSpecific(tempByte & 0x1F);
		boolean fConstructed = false;
		byte[] octetStream = null;
		if ((tempByte & 0x20) == 0x20) {
			// Constructed element: remember the position so the contents can be decoded after copying the raw bytes.
			fConstructed= true;
			// The mark is taken just after the tag byte with a read limit of all available bytes,
			// so reset can return here after the raw contents are copied and decodeContextSpecific
			// can read the length again.
			aInputStream.mark(aInputStream.available());
		}
		int aGetValue = getLength(aInputStream);
		// Validate byte[] allocation size
		checkAllocationSize(aGetValue, allocationLimit);
		// The length is re-encoded to rebuild the raw bytes; this matches the input only when the
		// input used minimal length form, for example 200 becomes 81 C8.
		byte[] params = encodeLength(aGetValue);

		// Tag byte plus length bytes plus content; a 200-byte content gives 1 + 2 + 200 = 203.
		int byteStreamLen = 1 + params.length + aGetValue;
		if (byteStreamLen <= 1) {
			throw new CoderException("Can't allocate byte[] for length <= 1");
		}

		octetStream = new byte[byteStreamLen];
		System.arraycopy(params, 0, octetStream, 1, params.length);

		// A single read may return fewer bytes than asked, so the loop keeps reading until
		// aGetValue content bytes are copied after the length bytes.
		int bytesRead = aInputStream.read(octetStream, 1 + params.length, aGetValue);
		if (bytesRead != -1) {
			while (bytesRead != aGetValue) {
				bytesRead += aInputStream.read(octetStream, 1 + params.length + bytesRead, aGetValue - bytesRead);
			}
		}
		// Writing the tag at index 0 makes octetStream a complete tag-length-value copy of the
		// element.
		octetStream[0] = tempByte;

		// For a constructed element the stream goes back to the mark, and decodeContextSpecific
		// parses the children and advances offset itself.
		if (fConstructed) {
			aInputStream.reset();
			aObject = decodeContextSpecific(cObject, aInputStream);
		}
		else {
			// A primitive element is not parsed; only the raw bytes are kept, so offset is
			// advanced here by the whole element size.
			aObject = new ASN1ContextSpecific(tempByte & 0x1F);
			offset += aGetValue + 1+ params.length;
		}
		// These bytes are what decodeExplicit, decodeImplicit and _encode use later.
		aObject.setBERBytes(octetStream);
	}

	return aObject;
}

	/**
	 * Encodes the ASN1Object to the OutputStream.
	 * @exception IOException
	 * @exception ASN1Exception
	 */
	public void _encode(ASN1Object encodingObject, OutputStream outputStream) throws CoderException, ASN1Exception, IOException {
		byte objectTag;

		if (!shouldEncode(encodingObject)) {
			// In the case where we are trying to encode an optional component of a constructed ASN.1 Object, but
			// the component has a null reference, it should be encoded (if at all) by the object's constructor.
			return;
		}

		// ANY and CHOICE wrappers are checked before cached bytes, so they always encode their
		// wrapped value.
		if (encodingObject.isAny()) {
			_encode(((ASN1Any) encodingObject).getValue(), outputStream);
			return;
		} else
			if (encodingObject.isChoice()) {
				// Context 2 wraps the chosen value in an outer tag: the value is encoded into a
				// buffer first so its length is known, e.g. a 5-byte value tagged [1] is written
				// as A1 05 followed by those 5 bytes.
				if (encodingObject.taggedContext() == 2) {
					ByteArrayOutputStream lOut = new ByteArrayOutputStream();
					_encode(((ASN1Choice) encodingObject).getValue(), lOut);
					byte[] lens = encodeLength(lOut.toByteArray().length);
					outputStream.write((byte) (0xA0 | encodingObject.taggedValue()));
					outputStream.write(lens, 0, lens.length);
					outputStream.write(lOut.toByteArray(), 0, lOut.toByteArray().length);
				} else {
					_encode(((ASN1Choice) encodingObject).getValue(), outputStream);
				}
				return;
			}

		// When raw bytes are present the object's value fields are not consulted at all.
		byte[] origBytes = encodingObject.getBERBytes();

		if (origBytes != null) {
			// if the original DER/BER bytes exist, then simply re-encode to that value as it should be identically DER-encoded.
			outputStream.write(origBytes);
		} else {
			// The tag value is narrowed to a byte so it can be matched against the universal tag
			// numbers below.
			objectTag = (byte) encodingObject.getTagValue();

		switch (objectTag) {
			case 0x01 :
				encodeBoolean((ASN1Boolean) encodingObject, outputStream);
				break;
			case 0x02 :
				encodeInteger((ASN1Integer) encodingObject, outputStream);
				break;
			case 0x03 :
			case 0x23 :
				encodeBitString((ASN1BitString) encodingObject, outputStream);
				break;
			case 0x04 :
			case 0x24 :
				encodeOctetString((ASN1OctetString) encodingObject, outputStream);
				break;
			case 0x05 :
				// encodeTag gets 1 as content length, the single zero length byte; with explicit
				// tagging its outer length becomes 2, so [0] NULL is written A0 02 05 00.
				if (encodingObject.taggedContext() != 1) {
					byte[] nullTag = encodeTag(encodingObject, 1);
					outputStream.write(nullTag, 0, nullTag.length);
				} else {
					// An implicitly tagged NULL is written with its context-specific tag.
					outputStream.write((byte) (0x80 + encodingObject.taggedValue()));
				}
				// The zero length byte of NULL.
				outputStream.write(0);
				break;
			case 0x06 :
				encodeObjectIdentifier((ASN1ObjectIdentifier) encodingObject, outputStream);
				break;
			// ObjectDescriptor, EXTERNAL and REAL cannot be encoded; each raises a CoderException.
			case 0x07 :
				throw new CoderException(" DERCoder::encode - ASN.1 ObjectDescriptor encoding not supported.");
			case 0x08 :
				throw new CoderException(" DERCoder::encode - ASN.1 EXTERNAL encoding not supported.");
			case 0x09 :
				throw new CoderException(" DERCoder::encode - ASN.1 REAL encoding not supported.");
			case 0x0A :
				encodeEnumerated((ASN1Enumerated) encodingObject, outputStream);
				break;
			// UTF8String, NumericString, PrintableString, T61String, IA5String, VisibleString and
			// UniversalString share one encoder; BMPString uses encodeString for its Unicode
			// bytes.
			case 0x0C :
			case 0x12 :
			case 0x13 :
			case 0x14 :
			case 0x16 :
			case 0x1A :
			case 0x1C :
				encodeCharacterString((ASN1String) encodingObject, outputStream);
				break;
			case 0x1E :
				encodeString((ASN1String) encodingObject, outputStream);
				break;
			case 0x17 :
			case 0x18 :
				encodeTime((ASN1Time) encodingObject, outputStream);
				break;
			case 0x30 :
				// Tag 0x30 covers both SEQUENCE and SEQUENCE OF; both are written in component
				// order.
				if (encodingObject instanceof ASN1Sequence)
					encodeStructured((ASN1Sequence) encodingObject, outputStream);
				else
					encodeStructured((ASN1SequenceOf) encodingObject, outputStream);
				break;
			case 0x31 :
				// Tag 0x31 covers SET and SET OF; both go through the sorting encoder.
				if (encodingObject instanceof ASN1SetOf)
					encodeSetComponents((ASN1SetOf) encodingObject, outputStream);
				else
					encodeSetComponents((ASN1Set) encodingObject, outputStream);
				break;
			default :
				throw new CoderException(" DER encoding exception, unknown ASN Object type (" + objectTag + ")");
		}
	}
	}

/**
 * Check for allocation of too much memory.
 *
 * @param aByteLength Length of byte array being allocated.
 * @param aByteArrayAllocationLimit maximumum allowed length of byte[] array allocation.
 * @exception CoderException
 */

	static void checkAllocationSize(int aByteLength, int aByteArrayAllocationLimit) throws CoderException {
		if (aByteLength > aByteArrayAllocationLimit) {
			throw new KeytoolsRuntimeException("Attempt to allocate too much memory");
		}
	}

	/**
	 * Each call builds a new coder, so offset and the depth budget start fresh; only the first
	 * element is decoded and any trailing bytes stay in the stream.
	 */
	public static ASN1Object decode(InputStream aInputStream) throws CoderException {
		DERCoder aDERCoder = new DERCoder();

		try {
			// limit byte[] allocations to the length of an in-memory stream
			if (aInputStream instanceof ByteArrayInputStream) {
				aDERCoder.allocationLimit = aInputStream.available();
			}
			return aDERCoder.decodeElement(aInputStream);
		} catch (IOException aIOException) {
			throw new CoderException(aIOException);
		} catch (ASN1Exception aASN1Exception) {
			throw new CoderException(aASN1Exception);
		}
	}

	/**
	 * Convenience form that applies the in-memory allocation limit to the whole array.
	 */
	public static ASN1Object decode(byte[] aDERBytes) throws CoderException {
		return decode(new ByteArrayInputStream(aDERBytes));
	}

	/**
	 * getLengthOfLength only peeks at the length bytes; getLength then consumes them, so their
	 * call order matters.
	 */
	protected ASN1Object decodeBitString2(ASN1BitString bs, InputStream inputStream) throws CoderException, ASN1Exception, IOException {
		int getlengthoflength = getLengthOfLength(inputStream);
		int getValue = getLength(inputStream);
		// Validate byte[] allocation size
		checkAllocationSize(getValue, allocationLimit);

		// The content must hold the unused-bits byte and at least one data byte, so a length of 0
		// or 1 is rejected.
		if (getValue <= 1) {
			throw new CoderException("Bitstring must have length > 1");
		}

		byte[] content = new byte[getValue - 1];
		int unusedbits = 0;
		// The first content byte is the unused-bits count; the remaining getValue - 1 bytes are
		// the bit data.
		unusedbits = inputStream.read();

		int bytesRead = inputStream.read(content, 0, content.length);
		if (bytesRead != -1) {
			while (bytesRead != content.length && (content.length - bytesRead) > 0) {
				bytesRead += inputStream.read(content, bytesRead, content.length - bytesRead);
			}
		}

		bs.setValue(content, (byte) unusedbits);
		// For 03 03 00 AB CD this adds 3 + 1 + 1 = 5, the full element size.
		offset += getValue + getlengthoflength + 1;

		return bs;
	}

	/**
	 * Decodes the input stream to a ASN1Boolean object.
	 * @param b boolean obj
	 */
	protected ASN1Object decodeBoolean2(ASN1Boolean b, InputStream inputStream) throws CoderException, ASN1Exception, IOException {
		int cntSize = getLengthOfLength(inputStream);

    	int oLen = getLength(inputStream);
		// Validate byte[] allocation size
		checkAllocationSize(oLen, allocationLimit);

		// One content byte is read; 0xFF narrows to -1.
		byte value = (byte) inputStream.read();
		// Only 0xFF (true) and 0x00 (false) are accepted; any other byte raises a CoderException.
		if (value == -1) {
			// if the value of the read byte is true...
			b.setValue(true);
		} else if (value == 0) {
			// if the value of the read byte is false...
			b.setValue(false);
		} else {
			throw new CoderException("DERCoder::decodeBoolean(ASN1Boolean, InputStream) - ASN.1 Boolean did not decode properly with value " + value);
		}

		// Tag byte plus length bytes plus content, e.g. 3 for 01 01 FF.
		offset += (oLen + cntSize + 1);

		return b;
	}

	/**
	 * Decodes the children of a constructed context-specific element into cObject, which
	 * decodeElement already created from the tag number.
	 */
	protected ASN1Object decodeContextSpecific(ASN1ContextSpecific cObject, InputStream inputStream) throws CoderException, ASN1Exception, IOException {
		int contentLength = 0;
		int startOffset = 0;
		ASN1Object component = null;

		try {
			// Limit the nesting depth of constructed context-specific elements.
			remainingDepth--;
			// The finally block restores the counter even when decoding fails, so a caught failure
			// does not shrink the budget for later decodes with the same coder.
			if (remainingDepth == 0) {
				throw new CoderException("Nested structure exceeded maximum depth of " + maxDepth);
			}
		int cntSize = getLengthOfLength(inputStream);
		contentLength = getLength(inputStream);

		// Validate byte[] allocation size
		checkAllocationSize(contentLength, allocationLimit);

		// Zero-length contents add no components; only the tag and length bytes are counted below.
		if (contentLength != 0) {
			startOffset = getOffset();
			// Each child decode advances offset, which ends the loop; for A0 05 02 03 01 00 01 the
			// INTEGER child adds 5 and the loop stops.
			while (getOffset() - startOffset < contentLength) {
				component = decodeElement(inputStream);
				cObject.addComponent(component);
			}
		}
		// The children already counted their own bytes, so only the tag byte and length bytes are
		// added here, making 7 for the example above.
		offset += 1 + cntSize;
		return cObject;
		}
		finally {
			remainingDepth++;
		}
	}

	/**
	 * Reads the content as an unsigned big-endian number into an int; content 01 00 gives 256, and
	 * only the low 32 bits survive for longer contents.
	 */
	protected ASN1Object decodeEnumerated(ASN1Enumerated e, InputStream inputStream) throws CoderException, ASN1Exception, IOException {
		int value = 0;
		byte data[];

		int cntSize = getLengthOfLength(inputStream);
		int dataLength = getLength(inputStream);
		// Validate byte[] allocation size
		checkAllocationSize(dataLength, allocationLimit);
		if (dataLength < 0) {
			throw new CoderException("Can't create byte[] from negative length");
		}
		data = new byte[dataLength];

		int bytesRead = inputStream.read(data, 0, data.length);
		if (bytesRead != -1) {
			while (bytesRead != data.length && (data.length - bytesRead) > 0) {
				bytesRead += inputStream.read(data, bytesRead, data.length - bytesRead);
			}
		}

		for (int i = 0; i < data.length; i++) {
			value <<= 8;
			// Masking with 0xff keeps each byte unsigned, so a content byte FF adds 255 rather
			// than -1.
			value += data[i] & 0xff;
		}

		e.setValue(value);
		offset += dataLength + cntSize + 1;

		return e;
	}

	/**
	 * Decodes the contents of an explicitly tagged object.
	 * @param anObject the object to decode
	 * @return the decoded object, or anObject if it is not context specific
	 */
	public static ASN1Object decodeExplicit(ASN1Object anObject) throws CoderException {
		try {
			if (anObject instanceof ASN1ContextSpecific) {
				byte[] berBytes = anObject.getBERBytes();
				ByteArrayInputStream byteIn = new ByteArrayInputStream(berBytes);
				// After the tag byte is skipped, getLength consumes the length bytes and the check
				// keeps the declared length within the element's own size; the stream is then at
				// the inner element.
				byteIn.read(); // Consume tag byte and decode length bytes.
				checkAllocationSize(getLength(byteIn), berBytes.length);

				// The inner element carries its own tag, so BERCoder can decode it directly from
				// the remaining bytes.
				ASN1Object aObject = BERCoder.decode(byteIn);
				// The decoded value records the outer tag number as explicit and is stored on the
				// context object, so the returned value is the one now held there.
				aObject.setExplicit(anObject.taggedValue());
				((ASN1ContextSpecific) anObject).setValue(aObject);
				return ((ASN1ContextSpecific) anObject).getValue();
			}
		} catch (ASN1Exception ae) {
			throw new CoderException(ae);
		}
		return anObject;
	}

	/**
	 * Like decodeExplicit, but wraps the decoded inner element in an ASN1Choice that also keeps
	 * the full outer bytes.
	 */
	public static ASN1Choice decodeExplicitChoice(ASN1Object anObject) throws CoderException {
			try {
				if (anObject instanceof ASN1ContextSpecific) {
				byte[] berBytes = anObject.getBERBytes();

				ByteArrayInputStream byteIn = new ByteArrayInputStream(berBytes);
				byteIn.read(); // Consume tag byte and decode length bytes.
				checkAllocationSize(getLength(byteIn), berBytes.length);

				// Everything after the length bytes is copied into a separate array for BERCoder.
				int length = byteIn.available();
				byte[] objectBytes = new byte[length];
				byteIn.read(objectBytes, 0, length);


				ASN1Object object = BERCoder.decode(new ByteArrayInputStream(objectBytes));

				ASN1Choice choice = new ASN1Choice();
				choice.setValue(object);
				choice.setExplicit(anObject.taggedValue());
				choice.setBERBytes(anObject.getBERBytes());

				((ASN1ContextSpecific)anObject).setValue(choice);
				return (ASN1Choice) ((ASN1ContextSpecific)anObject).getValue();
			} else if (anObject instanceof ASN1Choice) {
				return (ASN1Choice) anObject;
			} else {
				throw new CoderException("DERCoder::decodeExplicitChoice(ASN1Object) - Can't decode ASN1Choice");
			}
		} catch (ASN1Exception ae) {
			throw new CoderException(ae);
		}
	}

	/**
	 * Implicitly decodes the inputstream.
	 * @param anObject the ASN1ContextSpecific object being decoded
	 * @param tag the tag needed to decode an implicitly tagged object
	 */
	public static ASN1Object decodeImplicit(ASN1Object anObject, ASNTag tag) throws CoderException {
		ASN1Object aObject = null;
		try {
			if (anObject instanceof ASN1ContextSpecific) {
				// The target tag must be a real universal tag greater than zero.
				if (tag.getTagValue() > 0) {
					// The clone keeps the context object's own raw bytes unchanged when the tag
					// byte is replaced.
					byte[] b1 = anObject.getBERBytes().clone();
					// The context tag byte is replaced by the universal tag, with 0x20 added for
					// constructed elements; e.g. [2] IMPLICIT INTEGER stored as 82 01 07 is
					// decoded as 02 01 07.
					if (anObject.isConstructed()) {
						b1[0] = (byte) (tag.getTagValue() | 0x20);
					} else {
						b1[0] = (byte) tag.getTagValue();
					}
					aObject = BERCoder.decode(new ByteArrayInputStream(b1));
					aObject.setImplicit(anObject.taggedValue());
					((ASN1ContextSpecific) anObject).setValue(aObject);
					return ((ASN1ContextSpecific) anObject).getValue();
				} else {
					throw new CoderException("DERCoder::decodeImplicit(ASN1Object, ASNTag) - Can only implicitly decode to real ASN1Objects");
				}
			}
		} catch (ASN1Exception ae) {
			throw new CoderException(ae);
		}
		return anObject;
	}

	/**
	 * The stream must be positioned at the length bytes, because no tag byte is read; the tag
	 * comes from the argument and selects the decoder, like decodeElement but run on a BERCoder.
	 */
	public static ASN1Object decodeImplicit(InputStream inputStream, ASNTag tag) throws CoderException {
		ASN1Object aObject = null;

		try {
			byte tagbyte = (byte) tag.getTagValue();
			BERCoder aBERCoder = new BERCoder();

			switch (tagbyte) {
			case 0x01:
				aObject = aBERCoder.decodeBoolean2(new ASN1Boolean(), inputStream);
				break;
			case 0x02:
				aObject = aBERCoder.decodeInteger(new ASN1Integer(), inputStream);
				break;
			case 0x03:
			case 0x23:
				aObject = aBERCoder.decodeBitString2(new ASN1BitString(), inputStream);
				break;
			case 0x04:
			case 0x24:
				aObject = aBERCoder.decodeOctetString2(new ASN1OctetString(), inputStream);
				break;
			case 0x05:
				aObject = aBERCoder.decodeNull2(new ASN1Null(), inputStream);
				break;
			case 0x06:
				aObject = aBERCoder.decodeObjectIdentifier(new ASN1ObjectIdentifier(), inputStream);
				break;
			case 0x12:
				aObject = aBERCoder.decodeString(new ASN1NumericString(), inputStream);
				break;
			case 0x13:
				aObject = aBERCoder.decodeString(new ASN1PrintableString(), inputStream);
				break;
			case 0x14:
				aObject = aBERCoder.decodeString(new ASN1T61String(), inputStream);
				break;
			case 0x16:
				aObject = aBERCoder.decodeString(new ASN1IA5String(), inputStream);
				break;
			case 0x17:
				aObject = aBERCoder.decodeTime(new ASN1UTCTime(), inputStream);
				break;
			case 0x18:
				aObject = aBERCoder.decodeTime(new ASN1GeneralizedTime(), inputStream);
				break;
			case 0x1A:
				aObject = aBERCoder.decodeString(new ASN1VisibleString(), inputStream);
				break;
			case 0x1C:
				aObject = aBERCoder.decodeString(new ASN1UniversalString(), inputStream);
				break;
			case 0x1E:
				aObject = aBERCoder.decodeString(new ASN1BMPString(), inputStream);
				break;
			case 0x0A:
				aObject = aBERCoder.decodeEnumerated(new ASN1Enumerated(), inputStream);
				break;
			// 0x31 becomes an ASN1SetOf here as well.
			case 0x30:
			case 0x31:
				ASNStructured sObject = null;
				switch (tagbyte) {
				case 0x30:
					sObject = new ASN1Sequence();
					break;
				case 0x31:
					sObject = new ASN1SetOf();
					break;
				}
				aObject = aBERCoder.decodeStructured(sObject, inputStream);
				break;
			// Tags outside the list, including context-specific ones, are rejected.
			default :
				throw new CoderException("DERCoder::_decode(InputStream) - Unknown der tag " + tagbyte);
			}
		} catch (ASN1Exception aASN1Exception) {
			throw new CoderException(aASN1Exception);
		} catch (IOException aIOException) {
			throw new CoderException(aIOException);
		}
		return aObject;
	}

	protected ASN1Object decodeInteger(ASN1Integer i, InputStream inputStream) throws CoderException, ASN1Exception, IOException {
		int cntSize = getLengthOfLength(inputStream);
		int oLen = getLength(inputStream);
		// Validate byte[] allocation size
		checkAllocationSize(oLen, allocationLimit);

		if (oLen < 0) {
			throw new CoderException("Can't allocate byte[] from negative length");
		}
		// A zero length is allowed through here and handled just below.
		byte[] content = new byte[oLen];

		// A zero-length integer is read back from the length byte itself.
		if (content.length == 0) {
			// reset returns to the mark set by getLength at the length byte, so the read below
			// takes that single 00 byte as the content and 02 00 decodes to the value 0.
			inputStream.reset();
			if (inputStream.available() <= 0) {
				throw new CoderException("DERCoder.decodeInteger(),failed to read zero length byte array.");
			}
			// encodeLength(0) is a one-byte array, which sizes the read below to exactly the
			// re-read length byte.
			content = encodeLength(oLen);
		}

		int bytesRead = inputStream.read(content, 0, content.length);
		if (bytesRead != -1) {
			while (bytesRead != content.length && (content.length - bytesRead) > 0) {
				bytesRead += inputStream.read(content, bytesRead, content.length - bytesRead);

			}
		}

		// The content bytes are passed unchanged; offset counts only the original oLen, so 02 00
		// advances it by 2.
		i.setValue(content);
		offset += cntSize + oLen + 1;
		return i;
	}

	/**
	 * Decodes the input stream to a ASN1Null object.
	 * @param n null object
	 * @param inputStream inputstream to decode
	 */
	protected ASN1Object decodeNull2(ASN1Null n, InputStream inputStream) throws CoderException {
		try {
			// Only a single zero length byte is accepted; a long-form length such as 81 00 fails
			// because 0x81 is not zero.
			if ((byte) inputStream.read() != 0x00)
				throw new CoderException("DERCoder::decodeNull(ASN1Null, InputStream) - ASN.1 Null does not decode properly");
		} catch (IOException aIOException) {
			throw new CoderException(aIOException);
		}
		// NULL always occupies its tag byte and its one length byte.
		offset += 2;
		return n;
	}

	protected ASN1Object decodeObjectIdentifier(ASN1ObjectIdentifier oid, InputStream inputStream) throws CoderException, ASN1Exception, IOException {
		int cntSize = getLengthOfLength(inputStream);
		int oLen = getLength(inputStream);
		// Validate byte[] allocation size
		checkAllocationSize(oLen, allocationLimit);
		if (oLen < 0) {
			throw new CoderException("Can't create byte[] from negative length");
		}
		byte[] content = new byte[oLen];

		int bytesRead = inputStream.read(content, 0, content.length);
		if (bytesRead != -1) {
			while (bytesRead != content.length && (content.length - bytesRead) > 0) {
				bytesRead += inputStream.read(content, bytesRead, content.length - bytesRead);

			}
		}

		// One slot per content byte plus one, because the first byte holds two arcs and every
		// later arc takes at least one byte.
		int[] val = new int[content.length + 1];

		// The content needs at least two bytes, so a one-byte OID is rejected.
		if (val.length <= 2) {
			throw new CoderException("Failed to decode objectidentifier to int[]");
		}
		// The first byte splits into two arcs by division by 40: 0x2A (42) gives 1 and 2.
		val[1] = Utils.toInt(content[0]) % 40;
		val[0] = (Utils.toInt(content[0]) - val[1]) / 40;

		int currentOID = 0;
		int currentPlace = 2;
		// Each following byte adds seven bits; a byte with 0x80 clear ends the arc, so 86 48 gives
		// (6 << 7) + 72 = 840.
		for (int currentArc = 1; currentArc < content.length; currentArc++) {
			currentOID <<= 7;
			currentOID += (content[currentArc] & 0x7f);
			if ((content[currentArc] & 0x80) != 0x80) {
				val[currentPlace++] = currentOID;
				currentOID = 0;
			}
		}

		String dots = new String(".");
		StringBuffer OIDbuffer = new StringBuffer();
		OIDbuffer.append("");
		// currentPlace is the number of arcs filled; bytes of an arc whose last byte still has
		// 0x80 set are left out of the text.
		for (int i = 0; i < currentPlace - 1; i++) {
			OIDbuffer.append(Integer.toString(val[i]));
			OIDbuffer.append(dots);
		}
		OIDbuffer.append(Integer.toString(val[currentPlace - 1]));

		// Offset counts the tag, length bytes and content, as in the other primitive decoders.
		offset += oLen + cntSize + 1;
		// a copy: decodeImplicit/decodeExplicit tag the result, which must not reach the shared registered OID
		return (ASN1Object) ASN1ObjectIdentifier.getASN1ObjectIdentifier(OIDbuffer.toString()).clone();
	}

	protected ASN1Object decodeOctetString2(ASN1OctetString os, InputStream inputStream) throws CoderException, ASN1Exception, IOException {
		int cntSize = getLengthOfLength(inputStream);
		int oLen = getLength(inputStream);
		// Validate byte[] allocation size
		checkAllocationSize(oLen, allocationLimit);
		if (oLen < 0) {
			throw new CoderException("Can't create byte[] from negative length");
		}
		byte[] content = new byte[oLen];

		// if the octetstring is empty, then just go on.
		if (content.length == 0) {
			offset += 1 + oLen + cntSize;
			os.setValue(content);
			return (ASN1Object) os;
		}

		int bytesRead = inputStream.read(content, 0, content.length);
		// The loop repeats reads until oLen bytes are copied, since a single read may return
		// fewer.
		while (bytesRead != oLen) {
			bytesRead += inputStream.read(content, bytesRead, oLen - bytesRead);

		}

		os.setValue(content);
		offset += oLen + cntSize + 1;
		return (ASN1Object) os;
	}

	/**
	 * Decodes the input stream to a ASN1String object.
	 * @param s the string to decode
	 * @param inputStream the inputstream to decode
	 */
	protected ASN1Object decodeString(ASN1String s, InputStream inputStream) throws CoderException {
		try {
			int cntSize = getLengthOfLength(inputStream);
			int oLen = getLength(inputStream);

			// Validate byte[] allocation size
			checkAllocationSize(oLen, allocationLimit);
			if (oLen < 0) {
				throw new CoderException("Can't create byte[] from negative length");
			}
			byte[] content = new byte[oLen];

			int bytesRead = inputStream.read(content, 0, content.length);
			if (bytesRead != -1) {
				while (bytesRead != content.length && (content.length - bytesRead) > 0) {
					bytesRead += inputStream.read(content, bytesRead, content.length - bytesRead);

				}
			}

			// The raw content bytes are handed to the string object, which is responsible for any
			// character interpretation.
			s.setValue(content);
			offset += oLen + cntSize + 1;
			return (ASN1Object) s;
		} catch (IOException aIOException) {
			throw new CoderException(aIOException);
		} catch (ASN1Exception aASN1Exception) {
			throw new CoderException(aASN1Exception);
		}
	}

	/**
	 * Decodes a SEQUENCE or SET body by decoding elements until offset has grown by the content
	 * length; components are added in the order read.
	 */
	protected ASN1Object decodeStructured(ASNStructured s, InputStream inputStream) throws CoderException, ASN1Exception, IOException {
		int contentLength = 0;
		int startOffset = 0;
		ASN1Object component = null;

		try {
			// Limit the nesting depth of structured elements.
			remainingDepth--;
			if (remainingDepth == 0) {
				throw new CoderException("Nested structure exceeded maximum depth of 1024");
			}
			int cntSize = getLengthOfLength(inputStream);
			contentLength = getLength(inputStream);
			// Validate byte[] allocation size
			checkAllocationSize(contentLength, allocationLimit);

			if (contentLength != 0) {
				startOffset = getOffset();
				// The loop ends once the children together have consumed contentLength bytes.
				while (getOffset() - startOffset < contentLength) {
					component = decodeElement(inputStream);
				s.addComponent(component);
			}
		}

		// Only the tag byte and length bytes are added; the children already counted their own
		// bytes.
		offset += 1 + cntSize;
		return (ASN1Object) s;

		}
		finally {
			remainingDepth++;
		}
	}

	protected ASN1Object decodeTime(ASN1Time t, InputStream inputStream) throws CoderException, ASN1Exception, IOException {
		int cntSize = getLengthOfLength(inputStream);
		int oLen = getLength(inputStream);
		// Validate byte[] allocation size
		checkAllocationSize(oLen, allocationLimit);
		if (oLen < 0) {
			throw new CoderException("Can't create byte[] from negative length");
		}
		byte[] content = new byte[oLen];

		int bytesRead = inputStream.read(content, 0, content.length);
		if (bytesRead != -1) {
			while (bytesRead != content.length && (content.length - bytesRead) > 0) {
				bytesRead += inputStream.read(content, bytesRead, content.length - bytesRead);

			}
		}

		// The time is stored as text converted from the content bytes by Utils.toString.
		t.setValue(Utils.toString(content));
		offset += oLen + cntSize + 1;
		return (ASN1Object) t;
	}

	/**
	 * Encodes the ASN1Interface object to a byte array.
	 * @param encodingAsnInterface the object to be encoded
	 * @exception ASN1Exception
	 */
	public static byte[] encode(ASN1Interface encodingAsnInterface) throws ASN1Exception, CoderException {
		// The interface object is first converted to its ASN.1 form and then encoded like any
		// object.
		return encode(encodingAsnInterface.toASN1Object());
		}

	/**
	 * Encodes the ASN1Object to a byte array.
	 * @param encodingObject the object to be encoded
	 */
	public static byte[] encode(ASN1Object encodingObject) throws CoderException {
		try {
			// A null optional component yields an empty array instead of an exception.
			if (shouldEncode(encodingObject) == false) {
				// In the case where we are trying to encode an optional component of a constructed ASN.1 Object, but
				// the component has a null reference, it should be encoded (if at all) by the object's constructor.
				return new byte[0];
			}

			ByteArrayOutputStream aByteArrayOutputStream = new ByteArrayOutputStream();
			new DERCoder()._encode(encodingObject, aByteArrayOutputStream);
			return aByteArrayOutputStream.toByteArray();
		} catch (ASN1Exception aASN1Exception) {
			throw new CoderException(aASN1Exception);
		} catch (IOException aIOException) {
			throw new CoderException(aIOException);
		}
	}

	/**
	 * Encodes the ASN1Object to an output stream.
	 * @param encodingObject the object to be encoded
	 * @param outputStream the stream to output to
	 */
	public static void encode(ASN1Object encodingObject, OutputStream outputStream)
		throws CoderException {

		try {
			// Unlike the array form, this writes nothing itself for a null optional component;
			// _encode just returns.
			new DERCoder()._encode(encodingObject, outputStream);
		} catch (ASN1Exception aASN1Exception) {
			throw new CoderException(aASN1Exception);
		} catch (IOException aIOException) {
			throw new CoderException(aIOException);
		}
	}

	/**
	 * Encodes the ASN1BMPString to the OutputStream.
	 * @param a ASN1String that is to be encoded
	 * @param outputStream the stream to encode to
	 */
	protected void encodeString(ASN1String a, OutputStream outputStream) throws IOException, CoderException, ASN1Exception {
		// The contentLength passed to encodeTag is length bytes plus content, which is what an
		// explicit wrapper needs to size its outer length.
		byte[] temp = Utils.toUnicodeBytes(a.getValue());
		byte[] lenArray = encodeLength(temp.length);
		byte[] tag = encodeTag(a, lenArray.length + temp.length);
		outputStream.write(tag, 0, tag.length);
		outputStream.write(lenArray, 0, lenArray.length);
		outputStream.write(temp, 0, temp.length);
	}

	/**
	 * Encodes the ASN1BitString to the OutputStream.
	 * @param a ASN1BitString that is to be encoded
	 * @param outputStream the stream to encode to
	 */
	protected void encodeBitString(ASN1BitString a, OutputStream outputStream) throws IOException, ASN1Exception, CoderException {
		// The bytes come from getDERByteValue and are written after the tag and length unchanged.
		byte[] temp = a.getDERByteValue();
		byte[] lenArray = encodeLength(temp.length);
		byte[] tag = encodeTag(a, lenArray.length + temp.length);
		outputStream.write(tag, 0, tag.length);
		outputStream.write(lenArray, 0, lenArray.length);
		outputStream.write(temp, 0, temp.length);
	}

	/**
	 * Encodes the ASNBoolean to the OutputStream.
	 * @param b the boolean to be encoded
	 * @param outputStream the stream to encode to
	 */
	protected void encodeBoolean(ASN1Boolean b, OutputStream outputStream) throws ASN1Exception, CoderException, IOException {
		// Content length 2 is the length byte plus the value byte.
		byte[] temp = encodeTag(b, 2);
		outputStream.write(temp, 0, temp.length);
		outputStream.write(1);
		if (b.getValue()) {
			// if the value is true
			outputStream.write(0xFF);
		} else {
			// if the value is false
			outputStream.write(0);
		}
	}

	/**
	 * Writes the value as big-endian bytes without leading zero bytes; 300 fills temp[3] with 44
	 * and temp[2] with 1 and writes 01 2C, and 0 is written as a single 00.
	 */
	protected void encodeEnumerated(ASN1Enumerated e, OutputStream outputStream) throws IOException, CoderException, ASN1Exception {
		byte[] val = null;
		byte[] temp = new byte[4];
		int value = e.getValue();

		if (value != 0) {
			int byteSize = value % 256;
			int i = 3;
			while (value != 0) {
				temp[i] = (byte) byteSize;
				value /= 256;
				byteSize = value % 256;
				i--;
			}
			// i ends one below the highest filled slot, so 3 - i is the number of bytes filled.
			val = new byte[3 - i];

			System.arraycopy(temp, 1 + i, val, 0, 3 - i);
		} else {
			val = new byte[1];
			val[0] = 0;
		}
		byte[] lenArray = encodeLength(val.length);
		byte[] tag = encodeTag(e, lenArray.length + val.length);
		outputStream.write(tag, 0, tag.length);
		outputStream.write(lenArray, 0, lenArray.length);
		outputStream.write(val, 0, val.length);
	}

	protected void encodeInteger(ASN1Integer i, OutputStream outputStream) throws CoderException, ASN1Exception, IOException {
		byte[] value = null;
		mpa_num mpa_num_val = i.getValue();
		try {
			// The big-number value supplies the content bytes.
			value = mpa_num_val.mpa_getbytearray(value);
		} catch (MPAException mpae) {
			throw new CoderException(mpae);
		}


		// When the top bit of the first byte is set, a 00 byte is placed in front, so 80 is
		// written as 00 80.
		if ((value[0] & 0x80) == 0x80) {
			byte[] temp = new byte[value.length + 1];
			System.arraycopy(value, 0, temp, 1, value.length);
			temp[0] = 0;
			value = temp;
		}
		byte[] lenArray = encodeLength(value.length);
		byte[] tag = encodeTag(i, lenArray.length + value.length);
		outputStream.write(tag, 0, tag.length);
		outputStream.write(lenArray, 0, lenArray.length);
		outputStream.write(value, 0, value.length);
	}

	/**
	 * Short form for lengths below 128; otherwise 0x80 plus the byte count, followed by the length
	 * big-endian, so 300 gives 82 01 2C and 128 gives 81 80.
	 */
	public static byte[] encodeLength(int len) throws CoderException {
		byte[] temp;
		int tempLen = len;
		if (tempLen < 128) {
			// one byte
			temp = new byte[1];
			temp[0] = (byte) tempLen;
			return temp;
		}
		// 1+ bytes
		byte[] objLen = new byte[4];
		int i = 0;
		// The unsigned shift lets the loop end after at most four bytes.
		while (tempLen > 0) {
			objLen[3 - i] = (byte) (tempLen & 0xFF);
			i++;
			tempLen = tempLen >>> 8;
		}
		temp = new byte[i + 1];
		temp[0] = (byte) (0x80 | i);
		System.arraycopy(objLen, 4 - i, temp, 1, i);
		return temp;
	}

	/**
	 * Packs an arc array into OID content bytes; the first two arcs share one byte, and each later
	 * arc becomes a base-128 group in which every byte but the last has 0x80 set.
	 */
	protected static byte[] encodeObjectIdentifierValue(int[] val) throws CoderException {
		byte[] b;
		// The first arc must be 0, 1 or 2, and the second must be 0 to 39 unless the first is 2.
		if (val[0] < 0 || val[0] > 2 || (val[0] != 2 && (val[1] < 0 || val[1] > 39)) || val.length < 2) {
			throw new CoderException("DERCoder::encodeOID - integer array for Object Identifier begins improperly " + val[0] + "  " + val[1]);
		}
		b = new byte[(val.length - 2) * 4 + 1];

		// Arcs 1 and 2 become 1 * 40 + 2 = 42.
		b[0] = (byte) (val[0] * 40 + val[1]);
		int infoLen = 1;
		for (int i = 2; i < val.length; i++) {
			int y = val[i];
			byte[] temp = new byte[5];

			// Groups are written from temp[4] downward; only the last group, written first, lacks
			// 0x80, so 840 gives 86 48.
			int byteSize = y % 128;
			int j = 4;
			while (y != 0) {
				if (j == 4) {
					temp[j] = (byte) byteSize;
				} else {
					temp[j] = (byte) (byteSize + 128);
				}
				y /= 128;
				byteSize = y % 128;
				j--;
			}
			// An arc of 0 skips the loop; moving j down once copies the zero in temp[4], giving a
			// single 00 byte.
			if (val[i] == 0) {
				j--;
			}
			System.arraycopy(temp, j + 1, b, infoLen, 4 - j);
			infoLen += 4 - j;
		}
		// The buffer was sized for four bytes per arc, so only the infoLen bytes used are
		// returned.
		byte[] retBytes = new byte[infoLen];
		System.arraycopy(b, 0, retBytes, 0, infoLen);
		return retBytes;
	}

	protected void encodeObjectIdentifier(ASN1ObjectIdentifier o, OutputStream outputStream) throws IOException, CoderException, ASN1Exception {
		byte[] val = null;
		val = encodeObjectIdentifierValue(o.getValue());

		byte[] lenArray = encodeLength(val.length);
		byte[] tag = encodeTag(o, lenArray.length + val.length);
		outputStream.write(tag, 0, tag.length);
		outputStream.write(lenArray, 0, lenArray.length);
		outputStream.write(val, 0, val.length);
	}

		protected void encodeOctetString(ASN1OctetString os, OutputStream outputStream) throws IOException, CoderException, ASN1Exception {
			// Streamable strings are written in indefinite-length constructed form, so the data
			// can be copied without knowing its total size.
			if (os.isStreamable()) {
				try {
					java.io.InputStream dataIn = os.getInputStream();
					// With -1 as content length, explicit tagging gives outer tag, the single
					// length byte 00 and inner tag; the other contexts give a single tag byte.
					byte[] tag = encodeTag(os, -1);

					// Set constructed flag for a streamable ASN1OctetString
					if (os.taggedContext() == 2) {
						// The placeholder length byte becomes 0x80, the indefinite-length marker,
						// for the outer tag.
						tag[1] = (byte) 0x80; // indefinite length for the explicit tag
						tag[2] |= 0x20; // flag the inner tag of an explicit tag as constructed
					}
					else {
						tag[0] |= 0x20; // flag the tag as constructed
					}
					outputStream.write(tag, 0, tag.length);
					// write(int) keeps only the low eight bits, so -128 writes 0x80.
					outputStream.write(-128); // indefinite length

					byte[] buff = new byte[1024];
					int lenReadInput = -1;

					// Each chunk of up to 1024 bytes becomes its own definite-length segment, so a
					// full chunk is written 04 82 04 00 and then the data.
					while ((lenReadInput = dataIn.read(buff, 0, buff.length)) != -1) {
						// write each chunk as a segment with the inner tag
						outputStream.write(os.getTagValue());
						outputStream.write(encodeLength(lenReadInput));
						outputStream.write(buff, 0, lenReadInput);
					}
					// These two zero bytes end the indefinite-length inner element.
					outputStream.write(0);
					outputStream.write(0);
					if (os.taggedContext() == 2) {
						// end-of-contents for the explicit tag
						outputStream.write(0);
						outputStream.write(0);
					}
				}
				catch (java.io.IOException ioe) {
					// Read failures from the data stream are rethrown as a CoderException carrying
					// the code 702.
					throw new CoderException(702, ioe);
				}
			} else {
				// A value held in memory is written in definite-length form.
				byte[] temp = os.getValue();
				byte[] lenArray = encodeLength(temp.length);
				byte[] tag = encodeTag(os, lenArray.length + temp.length);
				outputStream.write(tag, 0, tag.length);
				outputStream.write(lenArray, 0, lenArray.length);
				outputStream.write(temp, 0, temp.length);
			}
		}

	/**
	 * The components are encoded into a buffer first because the length must be written before
	 * them; their order is kept.
	 */
	protected void encodeStructured(ASN1Object o, OutputStream outputStream) throws CoderException, IOException, ASN1Exception {
		int compLen = ((ASNStructured) o).getNumberOfComponents();
		ByteArrayOutputStream aByteArrayOutputStream = new ByteArrayOutputStream();

		for (int i = 0; i < compLen; i++) {
			_encode(((ASNStructured) o).getComponent(i), aByteArrayOutputStream);
		}
		byte[] lenArray = encodeLength(aByteArrayOutputStream.size());
		byte[] tag = encodeTag(o, lenArray.length + aByteArrayOutputStream.size());

		outputStream.write(tag, 0, tag.length);
		outputStream.write(lenArray, 0, lenArray.length);
		aByteArrayOutputStream.writeTo(outputStream);
	}

	/**
	 * Encodes each component on its own, sorts the encoded arrays with Utils.QuickSort and writes
	 * them in that order, so the output order does not depend on insertion order.
	 */
	protected void encodeSetComponents(ASN1Object o, OutputStream outputStream) throws CoderException, ASN1Exception, IOException {
		int sum = 0;
		int compLen = ((ASNStructured) o).getNumberOfComponents();
		byte[][] values = new byte[compLen][];
			ByteArrayOutputStream aByteArrayOutputStream = null;

		for (int i = 0; i < compLen; i++) {
				aByteArrayOutputStream = new ByteArrayOutputStream();
				_encode(((ASNStructured) o).getComponent(i), aByteArrayOutputStream);
				sum += aByteArrayOutputStream.size();
				values[i] = aByteArrayOutputStream.toByteArray();
		}
		// Sorting only reorders the arrays, so the total computed above stays valid.
		if (compLen > 1)
			Utils.QuickSort(values, 0, values.length - 1);
		byte[] lenArray = encodeLength(sum);
		byte[] tag = encodeTag(o, lenArray.length + sum);
		outputStream.write(tag, 0, tag.length);
		outputStream.write(lenArray, 0, lenArray.length);

		for (int i = 0; i < compLen; i++) {
			outputStream.write(values[i], 0, values[i].length);
		}
	}

		protected void encodeCharacterString(ASN1String as, OutputStream outputStream) throws IOException, CoderException, ASN1Exception {
			byte[] temp = null;
			// UTF8String and UniversalString use their own byte forms; the other string types use
			// Utils.toBytes on the text value.
			if (as.getTagValue() == ASN1.UTF8String.getTagValue()) {
				ASN1UTF8String utf8string = (ASN1UTF8String) as;
				temp = utf8string.getUTF8Value();
			}
			else if (as.getTagValue() == ASN1.UniversalString.getTagValue()) {
				temp = ((ASN1UniversalString) as).getUniversalValue();
			}
			else {
				temp = Utils.toBytes(as.getValue());
			}

			byte[] lenArray = encodeLength(temp.length);
			byte[] tag = encodeTag(as, lenArray.length + temp.length);
			outputStream.write(tag, 0, tag.length);
			outputStream.write(lenArray, 0, lenArray.length);
			outputStream.write(temp, 0, temp.length);
		}

	/**
	 * Returns the byte version of the encoded tag.
	 * @param o
	 * @param contentLength
	 * @return byte[]
	 * @exception CoderException
	 */
	public byte[] encodeTag(ASN1Object o, int contentLength) throws CoderException, ASN1Exception, IOException {
		byte[] temp = null;

		switch (o.taggedContext()) {
			// Context 0 is untagged: the universal tag byte alone.
			case 0 :
				temp = new byte[1];
				temp[0] = (byte) ((o).getTagValue());
				return temp;
			// Context 1 is implicit: the universal tag is replaced by 0x80 or 0xA0 plus the tag
			// number, depending on whether the object is constructed.
			case 1 :
				temp = new byte[1];
				if (o.isConstructed()) {
					temp[0] = (byte) (0xA0 | o.taggedValue());
				} else {
					temp[0] = (byte) (0x80 | o.taggedValue());
				}
				return temp;
			// Context 2 is explicit: outer 0xA0 plus the tag number, an outer length one larger
			// than contentLength for the inner tag byte, then the inner tag, so [0] INTEGER 5
			// gives A0 03 02 and the caller adds 01 05.
			case 2 :
				byte[] len = encodeLength(contentLength + 1);
				byte[] temp2 = new byte[1 + len.length + 1];
				temp2[0] = (byte) (0xA0 | o.taggedValue());
				System.arraycopy(len, 0, temp2, 1, len.length);
				temp2[1 + len.length] = (byte) o.getTagValue();
				return temp2;

			default :
				throw new CoderException("DERCoder::encodeTag(ASN1Object, int) - Unknown context.");
		}
	}

	/**
	 * Encodes the ASN1Time to the OutputStream.
	 * @param t ASN1Time that is to be encoded
	 * @param outputStream the stream to encode to
	 */
	protected void encodeTime(ASN1Time t, OutputStream outputStream) throws IOException, CoderException, ASN1Exception {
		// The time text is converted to bytes and written as a primitive string.
		byte[] temp = Utils.toBytes(t.getValue());
		byte[] lenArray = encodeLength(temp.length);
		byte[] tag = encodeTag(t, lenArray.length + temp.length);
		outputStream.write(tag, 0, tag.length);
		outputStream.write(lenArray, 0, lenArray.length);
		outputStream.write(temp, 0, temp.length);
	}

	/**
	 * Returns the full tag-length-value bytes of the component at index tag inside the constructed
	 * element derBytes.
	 */
	public static byte[] getComponent(byte[] derBytes, int tag) throws CoderException {
		int tComp = tag;
		byte[] temp;
		int lengthOfLength;
		int length;
		int byteDifference;
		// skip the outer tag and length bytes and the first component's tag byte
		try {
			// Starts just past the first component's tag byte, at its length bytes; for 30 06 02
			// 01 05 02 01 07 this is index 3.
			byteDifference = 1 /* Tag Byte */+ getLengthOfLength(derBytes, 1) + 1;
			for (int i = 0; i < tComp; i++) {
				lengthOfLength = getLengthOfLength(derBytes, byteDifference);
				length = getLength(derBytes, byteDifference);
				// Skips a component's length bytes and content plus the next tag byte; with index
				// 1 the example moves from index 3 to 6.
				byteDifference += lengthOfLength + length + 1;
				if (byteDifference > derBytes.length) {
					throw new CoderException("DERCoder::getComponent(byte[], int - the desired indexed (" + tag + ") component cannot be found.");
				}
			}
			lengthOfLength = getLengthOfLength(derBytes, byteDifference);
			length = getLength(derBytes, byteDifference);
			// Steps back onto the tag byte and adds tag and length bytes to the size, giving 02 01
			// 07 for the example.
			byteDifference--;
			length += (lengthOfLength + 1 /* Tag Byte */);

		// check memory allocation before performing it
		checkAllocationSize(length, derBytes.length);

			temp = new byte[length];
			// The component must lie fully inside derBytes.
			if (byteDifference + length > derBytes.length) {
				throw new CoderException("DERCoder::getComponent(byte[], int - the desired indexed (" + tag + ") component cannot be found.");
			}
			System.arraycopy(derBytes, byteDifference, temp, 0, length);
		} catch (IOException aIOException) {
			throw new CoderException(aIOException);
		}
		return temp;
	}

	/**
	 * Used by the constructed decoders to measure how far their children have read.
	 */
	protected int getOffset() {
		return offset;
	}

	/** Do not use this!!! Use byte version on the byte[]*/
	public static int getLength(InputStream inputStream) throws CoderException {
		try {
			// The mark at the first length byte is also what decodeInteger returns to with reset
			// for a zero length.
			inputStream.mark(1);
			byte tempLength = (byte) inputStream.read();
			// 0x80 marks an indefinite length, which is handed to BERCoder after the stream is
			// reset to the marker.
			if (tempLength == (byte) 0x80) {
				inputStream.reset();
				return BERCoder.getLength(inputStream);
			}
			// Short form: the byte itself is the length, 0 to 127.
			if (tempLength >= 0) {
				checkAllocationSize(tempLength, maxAllocationSize);
				return (int) tempLength;
			}
			// Long form: the low seven bits give the byte count, so 0x82 (-126 as a byte) gives 2
			// bytes.
			byte getValue[] = new byte[tempLength + 128];
			int bytesRead = inputStream.read(getValue, 0, getValue.length);
			if (bytesRead != -1) {
				while (bytesRead != getValue.length && (getValue.length - bytesRead) > 0) {
					bytesRead += inputStream.read(getValue, bytesRead, getValue.length - bytesRead);

				}
			}
			// Big-endian accumulation, so 82 01 2C gives 300.
			int toReturn = 0;
			for (int getValueLength = 0; getValueLength < getValue.length; getValueLength++) {
				toReturn <<= 8;
				toReturn += (getValue[getValueLength] & 0xFF);
			}

			checkAllocationSize(toReturn, maxAllocationSize);
			return toReturn;
		} catch (IOException aIOException) {
			throw new CoderException(aIOException);
		}
	}

	public static int getLength(byte[] inputBytes, int offset) throws CoderException {
		// ByteArrayInputStream caps the given length at the end of the array, so reading starts at
		// offset and stops at the array's end.
		InputStream inputStream = new ByteArrayInputStream(inputBytes, offset, inputBytes.length);
		return getLength(inputStream);
	}

	/**
	 * Peeks without consuming: mark and reset restore the position, and the result counts the
	 * first length byte, so 05 gives 1 and 82 gives 3.
	 */
	public static int getLengthOfLength(InputStream inputStream) throws IOException {
		inputStream.mark(1);
		byte readByte = (byte) inputStream.read();
		inputStream.reset();
		if (readByte >= 0) {
			// to include the length of length
			return 1;
		}
		// An indefinite marker 0x80 gives 1 + 0 = 1.
		return 1 + (readByte + 128);
	}

	public static int getLengthOfLength(byte[] inputBytes, int offset) throws IOException {
		InputStream inputStream = new ByteArrayInputStream(inputBytes, offset, inputBytes.length);
		return getLengthOfLength(inputStream);
	}

	/**
	 * Returns true for a real object and false for a null optional component, and throws for a
	 * null required one.
	 */
	protected static boolean shouldEncode(ASN1Object encodingObject) throws ASN1Exception {
		if (!encodingObject.isNull()) {
			// If we are dealing with a real object, we should return true and perform the encoding.
			return true;
		}

		if (encodingObject.isOptional()) {
			// If the object is the optional component of a structure, let the constructor do the encoding.
			return false;
		}

		throw new ASN1Exception("DERCoder::encode - The ASN.1 Object is null and the Object is not the optional component of a constructed ASN.1 object.");
	}

	/**
	 * Sets a limit on the lengths accepted by getLength for all future decodes.
	 *
	 * @param aSizeKB maximum allowed length of a byte[] allocation.
	 */
	public static void setMaxByteArrayAllocationSize(int aSizeKB) {
		maxAllocationSize = aSizeKB;
	}

	/**
	 * Write out a byte array to a file.
	 * This is a convenience method for writing encode/decode results to a file without
	 * specific Exception handling.
	 *
	 * @param aData byte[] array to write out.
	 * @param aFilePath Destination path to write.
	 */
	public static void writeFile(byte[] aData, String aFilePath) throws java.io.IOException {
		// Delegates to Utils.saveMessage; IOExceptions reach the caller unchanged.
		Utils.saveMessage(aData, aFilePath);
	}
}
