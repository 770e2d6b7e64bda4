/*
 * Decodes BER-encoded ASN.1 data into ASN1Object trees and encodes objects back, building on the
 * inherited DER coder. decodeElement reads one tag byte and dispatches to a per-type decoder. The
 * structured and context-specific decoders call decodeElement again for each child, so decoding is
 * recursive. Each coder instance keeps shared state: the inherited offset counter, which every
 * decoder advances by the bytes it accounts for; a depth counter that bounds nesting; and
 * allocationLimit, which caps buffer sizes. Indefinite-length parsing peeks two bytes and then
 * resets the stream, so input streams must support mark and reset.
 */
package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.asn1.ASN1BMPString;
import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Boolean;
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
import com.elvinex.jcrypto.asn1.ASN1Set;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.asn1.ASN1T61String;
import com.elvinex.jcrypto.asn1.ASN1UTCTime;
import com.elvinex.jcrypto.asn1.ASN1UTF8String;
import com.elvinex.jcrypto.asn1.ASN1UniversalString;
import com.elvinex.jcrypto.asn1.ASN1VisibleString;
import com.elvinex.jcrypto.asn1.ASNStructured;
import com.elvinex.jcrypto.asn1.ASNTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Definite-length constructed decoding stops on offset deltas, so each decoder must add exactly
 * the bytes it accounts for, or the parent loop will overrun or stop early.
 */
public class BERCoder extends DERCoder
{
    private final int maxDepth2 = 1024;
    /**
     * Every structure, context-specific element or indefinite-content read decrements this counter
     * on entry and restores it in a finally block. It starts at 1024 and reaching zero throws, so
     * at most 1023 levels can be open at once.
     */
    private int depth = 1024;
    private static int maxInt = Integer.MAX_VALUE;

    protected ASN1Object decodeElement(InputStream input)
	throws CoderException, IOException, ASN1Exception
    {
	ASN1Object element = null;
	input.mark(1);
	int firstByte = input.read();
	// Without this check, the -1 that read returns at end of stream would be cast to the byte 0xFF
	// and treated as a tag.
	if (firstByte < 0)
	    throw new EOFException("BERCoder::decodeElement - end of input where a tag was expected.");
	byte tagField = (byte)firstByte;

	// The switch is on a signed byte. Primitive and constructed forms share a case: 3 and 35 (3
	// with the 0x20 bit) are bit strings, 4 and 36 are octet strings, and 48 and 49 are the
	// constructed SEQUENCE and SET tags.
	switch(tagField) {
	case 3:
	case 35:
	    element = decodeBitString2(new ASN1BitString(), input);
	    break;
	case 4:
	case 36:
	    element = decodeOctetString2(new ASN1OctetString(), input);
	    break;
	case 48:
	case 49:
	    ASNStructured structure = null;
	    switch(tagField) {
	    case 48:
		structure = new ASN1Sequence();
		break;
	    case 49:
		// SET starts out as a SET OF; decodeStructured may swap it for an ASN1Set when the
		// members' tags differ.
		structure = new ASN1SetOf();
		break;
	    } // end switch
	    element = decodeStructured(structure, input);
	    break;
	case 1:
	    element = decodeBoolean2(new ASN1Boolean(), input);
	    break;
	case 2:
	    element = decodeInteger(new ASN1Integer(), input);
	    break;
	case 5:
	    element = decodeNull2(new ASN1Null(), input);
	    break;
	case 6:
	    element = decodeObjectIdentifier(new ASN1ObjectIdentifier(), input);
	    break;
	case 10:
	    element = decodeEnumerated(new ASN1Enumerated(), input);
	    break;
	case 18:
	    element = decodeString(new ASN1NumericString(), input);
	    break;
	case 19:
	    element = decodeString(new ASN1PrintableString(), input);
	    break;
	case 20:
	    element = decodeString(new ASN1T61String(), input);
	    break;
	case 22:
	    element = decodeString(new ASN1IA5String(), input);
	    break;
	case 12:
	    element = decodeString(new ASN1UTF8String(), input);
	    break;
	case 23:
	    element = decodeTime(new ASN1UTCTime(), input);
	    break;
	case 24:
	    element = decodeTime(new ASN1GeneralizedTime(), input);
	    break;
	case 26:
	    element = decodeString(new ASN1VisibleString(), input);
	    break;
	case 28:
	    element = decodeString(new ASN1UniversalString(), input);
	    break;
	case 30:
	    element = decodeString(new ASN1BMPString(), input);
	    break;
	default:
	    // Only bit 0x80 is tested, so every tag byte with the top bit set falls into this branch.
	    if((tagField & 0x0080 ) == 128) {
		ASN1ContextSpecific context_specific = null;
		// The tag number is the low five bits, so 0xA1 gives 1; a tag byte is not expanded beyond
		// those bits here.
		int tag_value = (int)tagField & 0x1F;
		boolean constructed = false;
		int contentsLength;
		byte [] berBytes = null;
		byte [] contents = null;
		context_specific = new ASN1ContextSpecific(tag_value);
		// The mark is set right after the tag byte. Its limit is the whole remaining buffered
		// input, so that in the definite constructed case the stream can rewind to the length
		// octets after the contents have been copied.
		if((tagField & 0x20) == 32) {
		    constructed = true;
		    input.mark(input.available());
		}
		int lengthOfLength = getLengthOfLength(input);
		contentsLength = getLength(input);
		// The size is checked before any buffer is sized from the length read off the wire. The
		// limit is set to the available byte count when decoding starts from a byte array.
		checkAllocationSize(contentsLength, this.allocationLimit);
		if (contentsLength != -1) {
		    // berBytes is rebuilt as tag, re-encoded length, then contents; with a one-byte length
		    // encoding, a length of 3 gives 1 + 1 + 3 = 5 bytes.
		    byte [] encodedLength = encodeLength(contentsLength);
		    berBytes = new byte[1 + encodedLength.length + contentsLength];
		    System.arraycopy(encodedLength, 0, berBytes, 1, encodedLength.length);
		    readContents(input, berBytes, 1 + encodedLength.length, contentsLength);

		    berBytes[0] = tagField;
		    // Only primitive elements are counted here. A constructed element is rewound and
		    // decodeContextSpecific counts it as it walks the children.
		    if (!constructed) {
			offset += 1 + contentsLength + lengthOfLength;
		    }
		} else {
		    // The returned content already ends with the two zero terminator bytes, so berBytes
		    // holds tag, 0x80, content and terminator.
		    byte [] indefiniteContents = readIndefiniteContent(input);
		    berBytes = new byte [2 + indefiniteContents.length];
		    System.arraycopy(indefiniteContents, 0, berBytes, 2, indefiniteContents.length);
		    berBytes[0] = tagField;
		    berBytes[1] = (byte)(255&128);
		    // A primitive indefinite element counts 1 tag byte, the content including its
		    // terminator, and 1 length byte.
		    if(!constructed)
			offset += 1 + indefiniteContents.length + 1;
		    else
		    {
			// The stream is already past this element, so a constructed indefinite element is
			// re-parsed from this buffered copy.
			contents = new byte[indefiniteContents.length];
			System.arraycopy(indefiniteContents, 0, contents, 0, indefiniteContents.length);
		    }
		}
		// In the indefinite case the buffered copy is parsed in segmented mode, which skips the
		// length read. In the definite case the stream is reset to the mark just after the tag,
		// and decodeContextSpecific reads the length and the children again.
		if(constructed)
		    if(contentsLength == -1)
		    {
			element = decodeContextSpecific(context_specific, new ByteArrayInputStream(contents), true);
		    } else
			{
			    input.reset();
			    element = decodeContextSpecific(context_specific, input ,false);
			}
		else {
		    // A primitive context-specific element gets only its tag number as an object; its raw
		    // encoding is kept through setBERBytes below.
		    element = new ASN1ContextSpecific(tagField & 0x001F);
		}
		// The full tag, length and contents are kept, so the exact received encoding stays
		// available next to the parsed object.
		element.setBERBytes(berBytes);
	    } else
		throw new CoderException(new StringBuffer().append("DERCoder::_decode(InputStream) - Unknown der tag ").append(tagField).append("").toString());
	} // end switch
	
	return element;
    }

    /**
     * A new coder per call means offset and depth start fresh. For a ByteArrayInputStream,
     * available() is the remaining input size, so no length field can ask for more than the input
     * holds; other streams keep the inherited limit.
     */
    public static ASN1Object decode(InputStream encodedInput)
	throws CoderException
    {
        BERCoder berCoder = new BERCoder();
	try {
	    if (encodedInput instanceof ByteArrayInputStream)
		berCoder.allocationLimit = encodedInput.available();
	    return berCoder.decodeElement(encodedInput);
	} catch(IOException ioException) {
	    throw new CoderException(ioException);
	} catch(ASN1Exception asn1Exception) {
	    throw new CoderException(asn1Exception);
	}
    }

    /**
     * ByteArrayInputStream supports the mark and reset that indefinite-length parsing needs.
     */
    public static ASN1Object decode(byte encodedBytes[])
	throws CoderException
    {
	return decode(new ByteArrayInputStream(encodedBytes));
    }


    /**
     * In the definite form, the first content byte is the count of unused bits and the rest is the
     * value: length 4 with bytes 06 A B C gives a three-byte value with 6 unused bits. In the
     * indefinite form, each primitive segment becomes a separate component until the 00 00 end
     * marker.
     */
    protected ASN1Object decodeBitString2(ASN1BitString bitString, InputStream input) 
	throws CoderException
    {
	byte [] contents;
	try{
	    int lengthOfLength = getLengthOfLength(input);
	    int length = getLength(input);
	    checkAllocationSize(length, this.allocationLimit);
	    if (length == -1) {
		while(true) {
		    // Two bytes are peeked; if they are not the end marker, the stream is reset so they
		    // are read again as the next segment's tag.
		    input.mark(2);
		    byte zero = (byte)input.read();
		    byte terminator = (byte)input.read();
		    if (zero == 0 && terminator == 0) {
			/*
			 * If we get the string of terminating bytes, we're done 
			 */
			offset = offset + 2;
			break;
		    }

		    input.reset();
		    byte tagField = (byte)input.read();

		    // Segments must be primitive bit strings (tag 3); a constructed segment (35) is
		    // rejected.
		    if (tagField != 3) {
			throw new CoderException("BERCoder::decodeBitString() - A constructed BitString must be made up of BitStrings");
		    }

		    lengthOfLength = getLengthOfLength(input);
		    length = getLength(input);
		    checkAllocationSize(length, this.allocationLimit);
		    if (length == -1) {
			throw new CoderException("BERCoder::decodeBitString() - Can't nest indefinate length encoded BitStrings");
		    }

		    ASN1BitString local_bitString = new ASN1BitString();
		    contents = new byte[length];
		    input.read(contents, 0, contents.length);
		    // After each segment the code peeks for the end marker. The last segment also sets the
		    // outer string's unused-bit count, since only the final segment may have padding.
		    input.mark(2);
		    zero = (byte)input.read();
		    terminator = (byte)input.read();

		    // If we have reached the end of the segmented bitstring
		    if (zero == 0 && terminator == 0) {
			// Use all but the first byte in setting the value.
			byte value[] = new byte[length - 1];
			System.arraycopy(contents, 1, value, 0, length - 1);

			// The first byte gives the number of insignificant bits
			local_bitString.setValue(value, contents[0]);

			bitString.setNumberOfInsignificantBits( contents[0] );
			bitString.addComponent( local_bitString );

			// 3 covers this segment's tag byte plus the two terminator bytes, on top of its
			// contents and length octets.
			offset = offset + 3 + length +lengthOfLength;
			break;
		    }

		    input.reset();
		    byte segment[] = new byte[length - 1];
		    System.arraycopy(contents, 1, segment, 0, length - 1);
		    local_bitString.setValue(segment, contents[0]);
		    bitString.addComponent( local_bitString );
		    offset = offset + 1 + length + lengthOfLength;
		}
		offset = offset + 2;
	    } else { //if length != -1
		// One byte less than the length is allocated, because the unused-bits byte is read
		// separately first.
		contents = new byte[length - 1];
		byte extraBits = (byte)input.read();
		input.read(contents, 0, contents.length);
		bitString.setValue(contents, extraBits);
		offset = offset + 1 + length + lengthOfLength;
	    }
	} catch(IOException ioException) {
	    throw new CoderException(ioException);
	} catch(ASN1Exception asn1Exception) {
	    throw new CoderException(asn1Exception);
	}

	return bitString;
    }

    protected ASN1Object decodeBoolean2(ASN1Boolean boolean_, InputStream input) 
	throws CoderException
    {
	try {
	    int contentsLengthLength = getLengthOfLength(input);
	    int contentsLength = getLength(input);
	    checkAllocationSize(contentsLength, this.allocationLimit);
	    // Only the first content byte is examined: zero gives false, and any other value, such as
	    // 0x01 or 0xFF, gives true.
	    byte value = (byte)input.read();
	    if(value == 0)
		boolean_.setValue(false);
	    else
		boolean_.setValue(true);
	    offset = offset + 1 + contentsLength + contentsLengthLength;
	} catch(IOException ioException) {
	    throw new CoderException(ioException);
	}
	return boolean_;
    }

    /**
     * When segmented is true, the caller has already buffered the indefinite content with its
     * terminator, so no length is read and the end marker closes the loop.
     */
    protected ASN1Object decodeContextSpecific(ASN1ContextSpecific contextSpecific, InputStream input, boolean segmented)
	throws CoderException
    {
	try {
	    // Nested context-specific elements count against the same depth limit as structures.
	    depth--;
	    if (depth == 0) {
		throw new CoderException("Nested structure exceeded maximum depth of " + maxDepth2);
	    }
	    ASN1Object component = null;
	    int contentsLengthLength = 0;
	    int contentsLength = 0;
	    if(segmented == true)
	    { 
		contentsLengthLength = 1;
		contentsLength = -1;
	    } else {
		contentsLengthLength = getLengthOfLength(input);
		contentsLength = getLength(input);
		checkAllocationSize(contentsLength, this.allocationLimit);
	    }
	    // An empty element only counts its tag and length octets and returns with no components.
	    if(contentsLength == 0) {
		offset = offset + 1 + contentsLengthLength;
		return contextSpecific;
	    }

	    // For the indefinite form, two bytes are peeked on each pass: 00 00 ends the loop, and
	    // anything else is reset and decoded as the next child through decodeElement.
	    if(contentsLength == -1)
	    {
		byte tmpByte = '0';
		byte terminatingByte = '0';
		do
		{
		    input.mark(2);
		    tmpByte = (byte)input.read();
		    terminatingByte = (byte)input.read();
		    if(tmpByte == 0 && terminatingByte == 0)
		    {
			offset = offset + 2;
			break;
		    }
		    
			input.reset();   
		    component = decodeElement(input);
		    
		    contextSpecific.addComponent(component);
		} while(true);
	    }
	    else
		{
		    // The definite form relies on each nested decode advancing offset. With contentsLength
		    // 6 and two 3-byte children, the delta is 3 after the first child and 6 after the
		    // second, which stops the loop.
		    int start = getOffset();
		    do
		    {
			if(getOffset() - start >= contentsLength)
			    break;
			component = decodeElement(input);
			contextSpecific.addComponent(component);
		    } while(true);
		}

	    // Children have already counted their own bytes, so only this element's tag and length
	    // octets are added here.
	    offset = offset + 1 + contentsLengthLength;
	} catch(IOException ioException) {
	    throw new CoderException(ioException);
	} catch(ASN1Exception asn1Exception) {
	    throw new CoderException(asn1Exception);
	} finally {
	    // Restoring depth in finally keeps the counter balanced when a child throws.
	    depth++;
	}
	
	return contextSpecific;
    }

    /**
     * These factories pass the contents stream to the matching IOU wrapper; the implicit variant
     * also passes the tag to use.
     */
    public static ASN1IOUObject decodeExplicitIOU(InputStream contentsInputStream)
	throws CoderException
    {
	return new ASN1IOUExplicitObject(contentsInputStream);
     }

    public static ASN1IOUObject decodeIOU(InputStream contentsInputStream)
	throws CoderException
    {
	return new ASN1IOUObject(contentsInputStream);
    }

    public static ASN1IOUObject decodeImplicitIOU(InputStream contentsInputStream, ASNTag tagObject)
	throws CoderException
    {
	return new ASN1IOUImplicitObject(contentsInputStream, tagObject);
    }
    
    /**
     * A definite octet string is read in full through readContents. An indefinite one must consist
     * of primitive, definite-length segments with tag 4, and each segment is kept as a separate
     * component rather than joined.
     */
    protected ASN1Object decodeOctetString2(ASN1OctetString octetString, InputStream input)
	throws CoderException
    {
	byte[] contents;
        try {
	    int contentsLengthLength = getLengthOfLength(input);
	    int contentsLength = getLength(input);
	    checkAllocationSize(contentsLength, this.allocationLimit);
	    if(contentsLength == -1)
	    {
		do
		{
		    input.mark(2);
		    byte zero = (byte)input.read();
		    byte terminator = (byte)input.read();
		    if(zero == 0 && terminator == 0)
		    {
			offset = offset + 2;
			break;
		    }

		    input.reset();

		    byte tagField = (byte)input.read();

		    if(tagField != 4) {
			throw new CoderException("BERCoder::decodeOctetString() - A constructed OctetString must be made up of OctetStrings");
		    }
		    contentsLengthLength = getLengthOfLength(input);
		    contentsLength = getLength(input);
		    checkAllocationSize(contentsLength, this.allocationLimit);
		    if(contentsLength == -1)
		    {
			throw new CoderException("BERCoder::decodeOctetString() - Can't nest indefinate length encoded OctetStrings");
		    }
		    ASN1OctetString local_octetString = new ASN1OctetString();
		    contents = new byte[contentsLength];
		    // readContents loops until the buffer is full, because a single read may return fewer
		    // bytes than asked.
		    readContents(input, contents, 0, contents.length);

		    local_octetString.setValue(contents);
		    offset = offset + 1 + contentsLength + contentsLengthLength;
		    octetString.addComponent(local_octetString);
		} while(true);

		offset = offset + 2;
	    }
	    else
	    {
		byte octets[] = new byte[contentsLength];
		// With length zero, an empty value is set without reading from the stream.
		if(contentsLength == 0) {
		    offset = offset + 1 + contentsLength + contentsLengthLength;
		    octetString.setValue(octets);
		} else {
		    readContents(input, octets, 0, contentsLength);
		    offset = offset + 1 + contentsLength + contentsLengthLength;
		    octetString.setValue(octets);
		}
	    }
	} catch(IOException ioException) {
	    throw new CoderException(ioException);
	} catch(ASN1Exception asn1Exception) {
	    throw new CoderException(asn1Exception);
	}
	
	return octetString;
    }

    /**
     * A SEQUENCE keeps its children in order. For a SET, the first child goes into both the SET OF
     * holder and a spare ASN1Set. If the second child's tag differs from the first, the spare
     * becomes the holder, and it already holds the first child. For example, SET {INTEGER, OCTET
     * STRING} has tags 2 and 4 and yields an ASN1Set, while SET {INTEGER, INTEGER} stays a SET OF.
     * Only the second child is compared.
     */
    protected ASN1Object decodeStructured(ASNStructured locationHolder, InputStream input)
	throws CoderException
    {
	try {
	    // If we are recursing too deep, stop. There is a limit of 1024.
	    depth--;
	    if (depth == 0) {
		throw new CoderException("Nested structure exceeded maximum depth of " + maxDepth2);
	    }


	    ASN1Object local_object = null;
	    ASNStructured altObject = null;
	    int orig = 0;
	    boolean locationIsSequence = true;
	    if(locationHolder instanceof ASN1SetOf)
	    {
		locationIsSequence = false;
		altObject = new ASN1Set();
	    }

	    int contentsLength;
	    int contentsLengthLength = getLengthOfLength(input);
	    contentsLength = getLength(input);
	    checkAllocationSize(contentsLength, this.allocationLimit);
	    // An empty structure counts its header and returns the holder with no children.
	    if(contentsLength == 0) {
		offset = offset + 1 + contentsLengthLength;
		return (ASN1Object)locationHolder;
	    } else if(contentsLength == -1) {
		byte tmpByte = '0';
		byte terminatingByte = '0';
		int location = 0;
		int tagValue;
		for(; true; location++) {
		    input.mark(2);
		    tmpByte = (byte)input.read();
		    terminatingByte = (byte)input.read();
		    if(tmpByte == 0 && terminatingByte == 0)
		    {
			offset = offset + 2;
			break;
		    }
		    input.reset();

		    local_object = decodeElement(input);
		    if(locationIsSequence)
			locationHolder.addComponent(local_object);
		    else {
			tagValue = local_object.getTagValue();
			if(location == 0) {
			    locationHolder.addComponent(local_object);
			    altObject.addComponent(local_object);
			    orig = tagValue;
			} else {
			    if(location == 1) {
				if(tagValue != orig)
				    locationHolder = altObject;
			    }
			    locationHolder.addComponent(local_object);
			}
		    }
		}
	    } else {
		int tagValue;
		int start = getOffset();
		int location = 0;
		// The loop runs until the bytes consumed by the children, measured through offset, reach
		// the declared length.
		for(; getOffset() - start < contentsLength; location++) {
		    local_object = decodeElement(input);
		    if(locationIsSequence) {
			locationHolder.addComponent(local_object);
		    } else {
			tagValue = local_object.getTagValue();
			if(location == 0) {
			    locationHolder.addComponent(local_object);
			    altObject.addComponent(local_object);
			    orig = tagValue;
			} else {
			    if(location == 1) {
				if(tagValue != orig)
				    locationHolder = altObject;
			    }
			    locationHolder.addComponent(local_object);
			}
		    } 
		}

	    }

	    // The children counted themselves, so only this structure's tag and length octets are
	    // added.
	    offset = offset + 1 + contentsLengthLength;
	} catch(IOException ioException) {
	    throw new CoderException(ioException);
	} catch(ASN1Exception asn1Exception) {
	    throw new CoderException(asn1Exception);
	} finally {
	    // Leaving this structure, so one nesting level is free again
	    depth++;
	}

	// For a SET this may be the ASN1Set chosen in the loop rather than the object passed in.
	return (ASN1Object)locationHolder;

    }      

    /**
     * Reads a context-specific tag number and rejects a first byte without bit 0x80. Low bits
     * equal to 31 mean the number follows in 7-bit groups, and a group with its top bit clear ends
     * it: 9F 81 05 gives (1 << 7) + 5 = 133.
     */
    public static int derCoder_getTaggedValue(InputStream input)
	throws ASN1Exception
    {
	byte [] tag_bytes = new byte[1];
	int tag_value = 0;
	try {
	    if(input.read(tag_bytes) != 1)
		throw new ASN1Exception("getDERTaggedValue(InputStream, ByteArray) - Couldn't read tag bytes");
	    if((tag_bytes[0] & 0x80) == 0)
		throw new ASN1Exception("getDERTaggedValue(InputStream, ByteArray) - not context specific");
	    if((tag_bytes[0] & 0x1F) == 31) {
		do {
		    if(input.read(tag_bytes) != 1)
			throw new ASN1Exception("getDERTaggedValue(InputStream, ByteArray) - Couldn't read tag bytes");
		    tag_value = (tag_value << 7) + (tag_bytes[0] & 0x7F);
		} while((tag_bytes[0] & 0x80) != 0);
	    } else {
		tag_value = tag_bytes[0] & 0x1F;
	    }
	} catch(IOException ioException) {
	    throw new ASN1Exception(ioException);
	}

	return tag_value;
    }

    public static boolean derCoder_isContextSpecific(InputStream input)
	throws ASN1Exception
    {
    	boolean is_context_specific = false;
    	// A one-byte peek needs mark and reset, so streams without mark support are refused up
    	// front.
    	if(!input.markSupported())
    	    throw new ASN1Exception("derCoder_isContextSpecific(InputStream in) - can't read ahead in the stream");
    	try {
    	    input.mark(1);
    	    byte tmpByte = (byte)input.read();
    	    is_context_specific = (tmpByte & 0x80) != 0;
    	    input.reset();
    	} catch(IOException ioException) {
    	    throw new ASN1Exception(ioException);
    	}
    	return is_context_specific;
    }

    public static int derCoder_peekAtTaggedValue(InputStream input)
	throws ASN1Exception
    {
	try {
	    // The 80-byte mark limit covers the first tag byte plus a long run of 7-bit tag-number
	    // groups before the reset.
	    input.mark(80);
	    int tag_value = derCoder_getTaggedValue(input);
	    input.reset();
	    return tag_value;
	} catch(IOException ioException) {
	    throw new ASN1Exception(ioException);
	}
    }


    public static byte[] encode(ASN1Interface asn1object)
	throws ASN1Exception, CoderException
    {
	// The interface object is converted to an ASN1Object before encoding.
	return encode(asn1object.toASN1Object());
    }

    public static byte[] encode(ASN1Object asn1Object)
	throws CoderException
    {

	ByteArrayOutputStream objectOutput = null;
	try {
	    // shouldEncode comes from the parent coder; when it refuses the object, an empty array is
	    // returned.
	    if(!shouldEncode(asn1Object))
		return new byte[0];
	    objectOutput = new ByteArrayOutputStream();
	    BERCoder berCoder = new BERCoder();
	    // This call resolves to the static two-argument encode below, which creates its own coder.
	    berCoder.encode(asn1Object, objectOutput);
	} catch(ASN1Exception asn1Exception) {
	    throw new CoderException(asn1Exception);
	}
	return objectOutput.toByteArray();
    }

    public static void encode(ASN1Object asn1Object, OutputStream objectOutput)
	throws CoderException
    {
	BERCoder berCoder = new BERCoder();
	try {
	    berCoder._encode(asn1Object, objectOutput);
	} catch(ASN1Exception asn1Exception) {
	    throw new CoderException(asn1Exception);
	} catch(IOException ioException) {
	    throw new CoderException(ioException);
	}
    }

    /**
     * A streamable octet string is written in constructed indefinite form. Each read of up to 1024
     * bytes becomes a primitive segment with its own tag and length, and 00 00 ends the string. A
     * non-streamable one is written as tag, length and value.
     */
    protected void encodeOctetString(ASN1OctetString asn1Object, OutputStream objectOutput)
	throws IOException, CoderException
    {
	if( asn1Object.isStreamable() ) {
	    try {
		InputStream inputStream = asn1Object.getInputStream();
		// Passing -1 gives an explicit wrapper an indefinite 0x80 length. For an explicit tag the
		// layout is wrapper tag, 0x80, inner tag, so byte 2 is the one marked constructed;
		// otherwise byte 0 is.
		byte [] encoding = encodeTag(asn1Object, -1);
		if (asn1Object.taggedContext() == 2) {
		    encoding[2] |= 0x20;
		} else {
		    encoding[0] |= 0x20;
		}
		objectOutput.write(encoding, 0, encoding.length);
		// 128 is the indefinite-length octet that follows the constructed tag.
		objectOutput.write(128);
		byte [] buffer = new byte[1024];
		int length = 0;
		while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
		    // Segments use the primitive tag value, while the outer tag has the 0x20 bit set.
		    objectOutput.write(asn1Object.getTagValue()); // Write the tag too
		    objectOutput.write(encodeLength(length));
		    objectOutput.write(buffer, 0 , length);
		}
		objectOutput.write(0);
		objectOutput.write(0);
		// An explicit wrapper opened with an indefinite length needs its own end marker after the
		// string's marker.
		if (asn1Object.taggedContext() == 2) {
		    objectOutput.write(0);
		    objectOutput.write(0);
		}
	    } catch (IOException ioException) {
		throw new CoderException(702,
					 ioException);
	    }
	} else {
	    byte [] octets = asn1Object.getValue();
	    byte [] encodedLength = encodeLength(octets.length);
	    // The length argument only matters for explicit tagging. For 3 octets with a one-byte
	    // length, it is 4, and the wrapper length becomes 5: 1 inner tag byte, 1 length byte and 3
	    // octets.
	    byte [] tag = encodeTag(asn1Object, encodedLength.length + octets.length);
	    objectOutput.write(tag, 0, tag.length);
	    objectOutput.write(encodedLength, 0, encodedLength.length);
	    objectOutput.write(octets, 0, octets.length);
	}
    }

    /**
     * Context 0 writes the object's own tag value. Context 1 replaces it with a context tag
     * number, with the 0x80 class bit and 0x20 added when constructed. Context 2 writes a
     * constructed wrapper (0xA0 with the tag number), the wrapper length, then the object's own
     * tag; the inner length is left to the caller.
     */
    public byte[] encodeTag(ASN1Object tag, int length)
	throws CoderException
    {
	try {
	    byte tagField[];
	    byte encodedLength[];
	    switch(tag.taggedContext())
	    {
	    case 0:
		tagField = new byte[1];
		tagField[0] = (byte)tag.getTagValue();
		break;
	    case 1:
		tagField = new byte[1];
		if(tag.isConstructed())
		    tagField[0] = (byte)(160 | (0xFF&tag.taggedValue()));
		else
		    tagField[0] = (byte)(128 | (0xFF&tag.taggedValue()));
		break;
	    case 2:
		if(length == -1) {
		    encodedLength = new byte[1];
		    encodedLength[0] = (byte)(255 & 128);
		} else {
		    // One is added so the wrapper's length also covers the inner tag byte.
		    encodedLength = encodeLength(length + 1);
		}
		tagField = new byte[1 + encodedLength.length + 1];
		// A tagged value of 3 gives 0xA3.
		tagField[0] = (byte)((160 | tag.taggedValue()) & 255);
		System.arraycopy(encodedLength, 0, tagField, 1, encodedLength.length);
		tagField[1 + encodedLength.length] = (byte)tag.getTagValue();
		break;
	    default:
		throw new CoderException("BERCoder::encodeTag(ASN1Object, int) - Unknown context.");
	    }
	    return tagField;
	} catch(ASN1Exception asn1Exception) {
	    throw new CoderException(asn1Exception);
	}
    }

    /**
     * 0x80 returns -1 for indefinite length. Any other byte with the top bit set is the long form,
     * with the count of length bytes equal to the byte plus 128: 0x82 gives 2 bytes, and 01 00
     * gives 256. Otherwise the byte itself, 0 to 127, is the length.
     */
    public static int getLength(InputStream objectInput)
	throws CoderException
    {
	try {
	    byte extraBytes = 0; 
	    byte length_bytes[] = null;
	    byte lengthField = (byte)objectInput.read();
	    int contentsLength = 0;
	    if(lengthField == (byte)(255&128)) {
		return -1;
	    } else if(lengthField < 0) {
		extraBytes = lengthField;
		length_bytes = new byte[extraBytes + 128];
		objectInput.read(length_bytes, 0, length_bytes.length);
		for(int location = 0; location < length_bytes.length; location++)
		    contentsLength = (contentsLength << 8) + (length_bytes[location] & 255);

	    } else {
		contentsLength = lengthField;
	    }
	    return contentsLength;
	} catch(IOException ioException) {
	    throw new CoderException(ioException);
	}
    }

    private static void readContents(InputStream input, byte[] buffer, int off, int len)
	throws IOException
    {
	int readBytes = 0;
	while (readBytes < len) {
	    // read may return fewer bytes than asked, so the loop continues from the updated position
	    // until len bytes are in, and end of stream throws.
	    int count = input.read(buffer, off + readBytes, len - readBytes);
	    if (count < 0)
		throw new EOFException("No more bytes to read: End of File Occured");
	    readBytes += count;
	}
    }

    /**
     * Nested indefinite content counts against the same depth limit as structures, and the finally
     * block restores the counter.
     */
    private byte[] readIndefiniteContent(InputStream objectInput) 
	throws CoderException, IOException
    {
	depth--;
	try {
	    if (depth == 0) {
		throw new CoderException("Nested structure exceeded maximum depth of " + maxDepth2);
	    }
	    return readIndefiniteElements(objectInput);
	} finally {
	    depth++;
	}
    }

    /**
     * Re-encodes every element up to the 00 00 marker into one growing array. Each element is
     * written as its tag byte, then either a re-encoded definite length and the contents, or 0x80
     * and the recursively read nested content. The returned array includes the final two zero
     * bytes.
     */
    private byte[] readIndefiniteElements(InputStream objectInput) 
	throws CoderException, IOException
    {
	byte [] contentsReturn = null;
	byte [] octets = null;
	while(true) {
	    objectInput.mark(2);
	    byte zero = (byte) objectInput.read();
	    byte terminator = (byte) objectInput.read();
	    if(zero == 0 && terminator == 0) {
		// If that's the end, copy the 0's on the end
		byte [] tmpBytes = contentsReturn;
		// With no elements before the marker, the result is just the two zero bytes.
		contentsReturn = new byte[contentsReturn != null ?contentsReturn.length + 2 : 2];
		if(tmpBytes != null) {
		    System.arraycopy(tmpBytes, 0, contentsReturn, 0, tmpBytes.length);
		}
		contentsReturn[contentsReturn.length - 1] = zero;
		contentsReturn[contentsReturn.length - 2] = terminator;
		return contentsReturn;
	    }
	    
	    objectInput.reset();
	    byte zero2 = (byte) objectInput.read();
	    // End of stream here means neither a terminator nor a tag was found, so decoding fails.
	    if(zero2 != -1) {
		int length = getLength(objectInput);
		checkAllocationSize(length, allocationLimit);
		if(length == -1) {
		    // If this is another indefinite length element
		    octets = readIndefiniteContent(objectInput);
		    if(contentsReturn == null) {
			// If this is the first element
			contentsReturn = new byte [1 + 1 + octets.length];
		    } else {
			// Save the contents that already exist, and resize appropriately
			byte [] tmpBytes = contentsReturn;
			contentsReturn = new byte [contentsReturn.length + 1 + 1 + octets.length];
			System.arraycopy(tmpBytes, 0, contentsReturn, 0, tmpBytes.length);
		    }
		    // A nested indefinite element is stored as tag, 0x80, then its content, which already
		    // ends in its own 00 00.
		    contentsReturn[contentsReturn.length - octets.length - 2] = zero2;
		    contentsReturn[contentsReturn.length - octets.length - 1] = (byte) (255 & 128);
		    System.arraycopy(octets, 0, contentsReturn, contentsReturn.length - octets.length, octets.length);
		} else {
		    // If this is a definite length element
		    // Get the contents
		    octets = new byte [length];
		    objectInput.read(octets, 0, octets.length);

		    // Encode the length
		    byte [] lengthBytes = null;
		    lengthBytes = encodeLength(octets.length);

		    // Save the contents that already exist, and resize appropriately
		    byte [] tmpBytes = contentsReturn;
		    // The array is reallocated on each element: 5 existing bytes plus a 3-byte element
		    // with a one-byte length gives 5 + 1 + 1 + 3 = 10.
		    contentsReturn = new byte [(contentsReturn != null ? contentsReturn.length : 0) + 1 + lengthBytes.length + octets.length];
		    if(tmpBytes != null) {
			System.arraycopy(tmpBytes, 0, contentsReturn, 0, tmpBytes.length);
		    }

		    // Copy in the new contents
		    contentsReturn[contentsReturn.length - octets.length - lengthBytes.length - 1] = zero2;
		    System.arraycopy(lengthBytes, 0, contentsReturn, contentsReturn.length - octets.length - lengthBytes.length, lengthBytes.length);
		    System.arraycopy(octets, 0, contentsReturn, contentsReturn.length - octets.length, octets.length);

		}
	    } else {
		// If we didn't find the terminating bytes, or a tag byte, the input is broken
		throw new CoderException("No more bytes to read: End of File Occured");
	    } // end if statement
	} // end while loop
    } // end readIndefiniteContent()

}
