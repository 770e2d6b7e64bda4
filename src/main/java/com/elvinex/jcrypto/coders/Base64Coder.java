package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
* This class transforms input blocks of bytes into
* Base64 encoded blocks and vice versa.
*<BR>
*@see          com.elvinex.jcrypto.coders.CoderException
*
*/
public class Base64Coder {
    private int		linePos;
    private byte[]		inputBuffer;
    private int		inputCount;
    private byte[]		quadBuffer;
    private int		quadCount;
    private boolean		paddingSeen;
    private static final int	lineLength = 76;
    private static final String	pemBeginMarker = "-----BEGIN ";
    private static final String	pemEndMarker = "-----END ";
    private static final String	pemDashes = "-----";

/**
 * The base-64 encoding table is a 64-byte constant
 */
    private static byte[] encodeTable = {
	(byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F',
	(byte)'G',(byte)'H',(byte)'I',(byte)'J',(byte)'K',(byte)'L',
	(byte)'M',(byte)'N',(byte)'O',(byte)'P',(byte)'Q',(byte)'R',
	(byte)'S',(byte)'T',(byte)'U',(byte)'V',(byte)'W',(byte)'X',
	(byte)'Y',(byte)'Z',(byte)'a',(byte)'b',(byte)'c',(byte)'d',
	(byte)'e',(byte)'f',(byte)'g',(byte)'h',(byte)'i',(byte)'j',
	(byte)'k',(byte)'l',(byte)'m',(byte)'n',(byte)'o',(byte)'p',
	(byte)'q',(byte)'r',(byte)'s',(byte)'t',(byte)'u',(byte)'v',
	(byte)'w',(byte)'x',(byte)'y',(byte)'z',(byte)'0',(byte)'1',
	(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',(byte)'7',
	(byte)'8',(byte)'9',(byte)'+',(byte)'/'
    };

/**
 * The base-64 decoding table, indexed by the input byte.
 * <P>
 * Besides the sextet values 0..63 it holds: <LF>=120 <CR>=121 PADDING=-128
 * NONBASE64=119 IGNOREBYTE=-127 (the space character).
 */
    private static byte[] decodeTable = {
	119,119,119,119,119,119,119,119,119,119,
	120,119,119,121,119,119,119,119,119,119,
	119,119,119,119,119,119,119,119,119,119,
	119,119,-127,119,119,119,119,119,119,119,
	119,119,119, 62,119,119,119, 63, 52, 53,
	 54, 55, 56, 57, 58, 59, 60, 61,119,119,
	119,-128,119,119,119,  0,  1,  2,  3,  4,
	  5,  6,  7,  8,  9, 10, 11, 12, 13, 14,
	 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
	 25,119,119,119,119,119,119, 26, 27, 28,
	 29, 30, 31, 32, 33, 34, 35, 36, 37, 38,
	 39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
	 49, 50, 51,
    };

/**
 * Constructor method
 */
    public Base64Coder() {
	this.inputCount = 0;
	this.inputBuffer= new byte[3];
	this.quadCount  = 0;
	this.quadBuffer = new byte[4];
	this.linePos    = 0;
	this.paddingSeen= false;
    }

    /**
     * Convenience static method to get the bytes from a PEM encoded block
     * (the BEGIN and END marker lines are skipped).
     *
     * @param pem the pem file itself in bytes
     * @return byte[] - the decoded bytes
     */

    public static byte[] decode(byte[] pem) throws CoderException {
        // Read the PEM data

        String      line;
        ByteArrayOutputStream baos;
        byte[]                      pemBytes;
	ByteArrayOutputStream buffer=new ByteArrayOutputStream();
	byte[] raw=null;

	BufferedReader in=null;
	// The "ASCII7" charset name is used with no fallback: if the runtime rejects it, decoding
	// fails with a CoderException, unlike fromBase64Final, which drops back to the platform
	// charset.
	try {
	    in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(pem), "ASCII7"));
	} catch(UnsupportedEncodingException e) {
	    throw new CoderException(e);
	}

	try {
	    // we preapre to find the beginning of the header
	    line = in.readLine().trim();
	    if (line == null) {
		line = in.readLine().trim();
	    }

	    // find where the BEGIN and END strings appear in the first line
	    int beginLoc = line.indexOf(pemBeginMarker);

	    // A one-line PEM such as "-----BEGIN X-----QUJD-----END X-----" gives beginLoc 0. The
	    // dashes after "X" start at index 12, so end is 17 and the line is cut down to "QUJD".
	    int endLoc = line.indexOf(pemEndMarker);
	    if ((beginLoc >= 0) && (endLoc > 0)) {
		// find the end of the BEGIN marker
		int end = line.indexOf(pemDashes, beginLoc + 1) + 5;
		line = line.substring(end, endLoc);
	    }

	    // see if the header exists and if so read another line
	    if (line.startsWith(pemBeginMarker) && line.endsWith(pemDashes)) {
		line = in.readLine().trim();
	    }

      baos = new ByteArrayOutputStream();

      // Any BEGIN or END marker line is dropped. Every other non-empty line is trimmed and
      // appended with no separator, so the decoder sees one continuous base-64 text.
      while (line != null) {
        if ((line.startsWith(pemBeginMarker) && line.endsWith(pemDashes)) ||
            (line.startsWith(pemEndMarker)   && line.endsWith(pemDashes))) {
          // skip the marker line
          line = in.readLine();
        }

    if (line != null && line.length()>0) {
          baos.write(Utils.toBytes(line));
    }
    line=in.readLine();
    if (line!=null) {
        line=line.trim();
    }
  }

  pemBytes     = baos.toByteArray();
  Base64InputStream  b64i = null;
  // Malformed base-64 surfaces from the stream as an IOException, which the catch below wraps in a
  // CoderException.
  b64i = new Base64InputStream(new ByteArrayInputStream(pemBytes));
  int read=0;
  byte[] buff=new byte[4096];
  // The stream may return fewer bytes than asked for, so reading stops only on -1.
  while((read=b64i.read(buff))>=0) {
    buffer.write(buff,0,read);
  }

    buffer.close();
    b64i.close();
    raw=buffer.toByteArray();

    } catch (IOException  e) {
        throw new CoderException("Base64 decoding error",e);
    }

    return raw;

    }

    /**
     * A fresh coder per call keeps one caller's pending encoder state out of another's output.
     */
    public static byte[] encode(byte[] data) throws CoderException {

        Base64Coder  p;
        byte[]       tmpp;

        p    = new Base64Coder();
        tmpp = p.toBase64(data);
        return tmpp;
    }

    /**
     *  Decode a complete base-64 encoded buffer
     *
     *@param  input     buffer of bytes to decode
     *@return           decoded bytes
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] fromBase64(byte[] input) throws CoderException {
        Base64InputStream b64I=null;
        byte[] output=null;

        try {
            // This uses Base64InputStream and none of the update state of this instance. CR, LF,
            // tab and space are skipped, and the remaining characters must come in complete quads.
            b64I=new Base64InputStream(new ByteArrayInputStream(input));
            ByteArrayOutputStream buffer=new ByteArrayOutputStream();
            int lus=0;

            byte[] bytes=new byte[4096];

            while ((lus=b64I.read(bytes))>=0) {
                buffer.write(bytes,0,lus);
            }

            b64I.close();
            output=buffer.toByteArray();
        } catch (IOException  e) {
            throw new CoderException(e);
        }
        return output;
    }

    /**
     *  Process the final input of bytes to the decoder
     *  (process the entire decoder input line by line)
     *
     *@param  input       buffer of bytes to process
     *@return             decoded bytes
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] fromBase64Final(byte[] input)
            throws CoderException {
        return fromBase64Final(input, 0, input.length);
    }

    /**
     *  Process the final input of bytes to the decoder
     *  (process the entire decoder input line by line)
     *
     *@param  buffer      buffer of bytes to process
     *@param  offset      bytes offset to start processing
     *@param  length      number of bytes to process
     *@return             decoded bytes
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] fromBase64Final(byte[] buffer, int offset, int length)
            throws CoderException {

	ByteArrayOutputStream bufBuff=new ByteArrayOutputStream();
	BufferedReader in=null;
	try {
	    in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buffer, offset, length),"ASCII7"));
	} catch(UnsupportedEncodingException e) {
	    // fall back to the platform default charset
	    in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buffer, offset, length)));
	}

        String line=null;
        try {
            while((line=in.readLine())!=null) {
                if (line.length()>0) {
                    bufBuff.write(this.fromBase64Update(Utils.toBytes(line)));
                }
            }

        } catch (IOException  e) {
            throw new CoderException("Decode failure: "+e);
        }
        return bufBuff.toByteArray();
    }

    /**
     *  Process one single byte
     *
     *@param  chartodecode decode specified single byte
     *@return               the decoded chartodecode passed
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] fromBase64Update(byte chartodecode)
            throws CoderException {
        byte[] tmp = new byte[1];
        tmp[0] = chartodecode;
        return fromBase64Update(tmp, 0, 1);
    }

    /**
     *  Decode buffer partial input
     *  (return the vector of decoded binary  octets avoiding the use
     *   of Base64Coder inputBuffer, partial and final)
     *
     *@param  bufferencode buffer of bytes to process
     *@return               decoded bytes
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] fromBase64Update(byte[] bufferencode)
            throws CoderException {

        return fromBase64Update(bufferencode, 0, bufferencode.length);
    }

    /**
     *  Decode buffer partial input
     *  (return the vector of decoded binary  octets avoiding the use
     *   of Base64Coder inputBuffer, partial and final).
     *
     *
     *@param  buffer buffer of bytes to process
     *@param	offset offset where to start
     *@param	size size of the buffer to decode
     *@return decoded bytes
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] fromBase64Update(byte[] buffer, int offset, int size)
            throws CoderException {

        int leng=size;
        byte[] tmp=new byte[3];
        // Up to 3 characters can be pending from an earlier call, so at most (size+3)/4 quads
        // complete here. For size of 1 or more that is at most size+2 bytes.
        byte[] input=new byte[leng+2];

        int input_pos=0;


        do {
            // Take only enough bytes to fill the current quad. With quadCount 1 and leng 10,
            // how_many is 3.
            int how_many = (leng>(4-this.quadCount)) ? (4-this.quadCount) : leng;

            System.arraycopy(buffer, offset, this.quadBuffer, this.quadCount, how_many);
            leng -= how_many;
            this.quadCount +=how_many;
            // After the modulo, 0 means quadBuffer holds a complete quad.
            this.quadCount %=4;
            offset+=how_many;

            int filled = (this.quadCount==0) ? 4 : this.quadCount;
            for (int i=0; i<filled; i++) {
                switch (decodeTable[this.quadBuffer[i]]) {
                    case -128:
                        // in a partial quad the padding is checked once the quad is complete
                        if (this.paddingSeen || filled<4) {
                            continue;
                        }
                        // Padding is accepted only in the last position, or in the third when the
                        // fourth is also padding.
                        if (i!=3 && !(i==2 && decodeTable[this.quadBuffer[3]]==-128)) {

                            throw new CoderException(" Base64Coder::fromBase64Update - Incorrect Padding entry on the input at index "+
                                                     ((offset-4+i))+" with value "+(this.quadBuffer[i]));
                        }

                        // look for more bytes, they are not permitted.

                        if (leng>2) {
                            // At most two characters, such as a CR LF pair, may still follow the
                            // padded quad in this call.
                            throw new CoderException(" Base64Coder::fromBase64Update - Padding appears before the end of the input at index "+
                                                     ((offset-4+i)));
                        }

                        // i-1 is the number of bytes we should flesh out

                        for (int j=0; j<i-1; j++) {
                            tmp[j]=decodeOctet(this.quadBuffer, 0, j);
                        }
                        // The index of the first '=' minus one is the number of real bytes: "xx=="
                        // yields 1 byte and "xxx=" yields 2.
                        System.arraycopy(tmp, 0, input, input_pos, i-1);
                        input_pos+=(i-1);
                        this.paddingSeen=true;
                        break;
                    // Space, LF and CR are dropped by shifting the rest of the quad left, so a
                    // complete quad goes back to 3 pending characters.
                    case -127: // we must prepare to get the next character
                        if (i<3) {
                            System.arraycopy(this.quadBuffer, i+1, this.quadBuffer, i , 3-i);
                        }
                        filled--;
                        this.quadCount=filled%4;
                        break;
                    case 120:  // we must prepare to get the next character
                        if (i<3) {
                            System.arraycopy(this.quadBuffer, i+1, this.quadBuffer, i, 3-i);
                        }
                        filled--;
                        this.quadCount=filled%4;
                        break;
                    case 121:  // we must prepare to get the next character
                        if (i<3) {
                            System.arraycopy(this.quadBuffer, i+1, this.quadBuffer, i, 3-i);
                        }
                        filled--;
                        this.quadCount=filled%4;
                        break;
                    case 119:  // that's a no no, since they
                        // weren't main stream characters.

                        throw new CoderException(" Base64Coder::fromBase64Update - "+
                                                 "Incorrect Base64 entry on the input at index "+
                                                 ((offset-4+i))+" with value "+(this.quadBuffer[i]));

                    default:
                }
            }
            // A complete quad without padding yields exactly 3 bytes. Once paddingSeen is set,
            // which only the constructor clears, this instance emits no further bytes.
            if (filled==4  && !this.paddingSeen) {

                for (int j=0; j<3; j++) {
                    tmp[j]=decodeOctet(this.quadBuffer, 0, j);
                }
                System.arraycopy(tmp, 0, input, input_pos, 3);
                input_pos+=3;
            }
        } while(leng>0 && !this.paddingSeen);


        // Resize the buffer to the right size

        byte[] tmp2 = new byte[input_pos];
        System.arraycopy(input, 0, tmp2, 0, input_pos);

        return tmp2;

    }

    /**
     * Transform the passed quadruple of bytes into the
     * corresponding byte, whose position is specified
     *
     * @param  quadruple the quadruple of bytes
     * @param	offset is passed only for efficiency purposes.
     *               It specifies the position in the passed
     *               vector where to read from
     * @param     order the position of the decoded byte (0..2)
     * @return  decoded bytes
     * @exception  com.elvinex.jcrypto.coders.CoderException
     */
    private static byte decodeOctet(byte[] quadruple, int offset, int order)
            throws CoderException {
        /*
         * The value of decodeTable of a byte slot (b1 b2 b3 b4 b5 b6 b7 b8),
         * who must be decoded to teh correct byte, is:
         * (00 00 b1 b2 b3 b4 b5 b6)
         */
        switch (order)
        {
            // Worked example: "TWFu" has sextets 19, 22, 5 and 46. Order 0 gives 19<<2 | 16>>>4 =
            // 77 ('M'), order 1 gives 6<<4 | 4>>>2 = 97 ('a'), and order 2 gives 1<<6 | 46 = 110
            // ('n').
            case 0:
                return (byte) ( (decodeTable[ quadruple[offset]] << 2)  |
		((decodeTable[ quadruple[offset+1] ] & 0x30) >>> 4  ));
            case 1:
                return (byte) ( ((decodeTable[ quadruple[offset+1]]&0x0f) <<  4) |
		((decodeTable[quadruple[offset+2]] & 0x3c) >>> 2) );
            case 2:
                return (byte) ( ((decodeTable[quadruple[offset+2]]&0x03) << 6) |
	    (decodeTable[ quadruple[offset+3] ]) );
            default:
                throw new CoderException(
                    "Base64Coder::getBytesFromPem - passed the wrong order = "+order);
        }

    }

    private static byte encodeSextet(byte[] octets,int offset,int order)
        throws CoderException
    {
        // The sextet taken from the three octets for each order is:
        //
        //   order == 0  b1 b2 b3 b4 b5 b6
        //   order == 1  b7 b8 b9 b10 b11 b12
        //   order == 2  b13 b14 b15 b16 b17 b18
        //   order == 3  b19 b20 b21 b22 b23 b24
        //
        // Be careful about 'A' meaning 0
        //
        switch (order)
        {
            // The masks keep every index within 0..63 even for negative bytes, since & works on
            // the int value. For "Man" (77, 97, 110) the four orders give 19, 22, 5 and 46, which
            // is "TWFu".
            case 0:
                return encodeTable[ ((octets[offset]&0xfc)>>> 2)];
            case 1:
                return encodeTable[ ((octets[offset]&0x03)<< 4) |
                                    ((octets[offset+1]&0xf0)>>> 4)];
            case 2:
                return encodeTable[ ((octets[offset+1]&0x0f)<< 2)|
                                    ((octets[offset+2]&0xc0)>>> 6)];
            case 3:
                return encodeTable[octets[offset + 2] & 0x3f];
            default:
                throw new CoderException(
                    "Base64Coder::getPemFromBytes - passed the wrong order = "+order);
        }
    }

    /**
     *  Transform the passed vector of bytes in ASCII 7 base-64
     *  encoded bytes
     *
     * @param   Binary bytes to be encoded
     * @return               the input bytes encoded in base-64
     * @exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] toBase64(byte[] Binary) throws CoderException {
        try {
            ByteArrayOutputStream buffer=new ByteArrayOutputStream(4096);

            // This path uses Base64OutputStream and none of the update/final state of this
            // instance.
            Base64OutputStream out=new Base64OutputStream(buffer, lineLength);
            out.write(Binary);
            // The stream is closed before the buffer is copied, so anything it writes on close is
            // included.
            out.close();
            return buffer.toByteArray();
        } catch(IOException e) {
            throw new CoderException(e);
        }
    }


    /**
     *  Process fully the last bytes of input, see if the former call left bytes
     *  in the inputBuffer unprocessed and append them to the result
     *
     *@param  buf     buffer bytes to process
     *@return         Result of encoding after final processing
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] toBase64Final(byte[] buf) throws CoderException {
        return toBase64Final(buf, 0, buf.length);
    }

    /**
     *  Process fully the last bytes of input, see if the former call left bytes
     *  in the inputBuffer unprocessed and append them to the result
     *
     *@param  buf     buffer bytes to process
     *@param  offset  bytes offset to start processing
     *@param  len     number of bytes to process
     *@return         Result of encoding after final processing
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] toBase64Final(byte[] buf, int offset, int len) throws CoderException {

	// After the update, inputCount (0, 1 or 2) tells how many input bytes are still unencoded.
	byte[] vect = this.toBase64Update(buf, offset, len);

	// we have to differentiate between 3 possible cases:
	//

	switch (this.inputCount)
	{
	    case 0:

		// Reset so that a later encode on this instance starts at column 0.
		linePos  = 0;

		// Empty output stays empty. Otherwise the result always ends with exactly one line
		// terminator.
		if ((vect.length > 0) && (vect[vect.length - 1] != (byte)'\n'))
		{
		    // terminate the last line

			byte[]  newbuf = new byte[ vect.length + 2 ];
			System.arraycopy(vect, 0, newbuf, 0, vect.length );
			newbuf[ vect.length ]     = (byte)'\r';
			newbuf[ vect.length + 1 ] = (byte)'\n';
			return newbuf;
		}
		else
		    break;
	    // One byte is left: two zero bytes complete the group, and the last two characters become
	    // '='. 'M' encodes as "TQAA", which becomes "TQ==".
	    case 1:

		byte[] b = new byte[2];

		b[0] = 0;
		b[1] = 0;

		byte[] out = this.toBase64Update(b);

		// Length 4 means no CRLF was inserted in this group. Otherwise linePos, already advanced
		// by the update, locates the last two characters around the inserted CRLF.
		if (out.length == 4)    // no newline stored therein
		{
		    out[2] = '=';
		    out[3] = '=';
		}
		else
		    switch (this.linePos)
		    {
			case 0:

			    out[2] = '=';
			    out[3] = '=';
			    break;
			case 1:

			    out[2] = '=';
			    out[4] = '=';
			    break;
			case 2:
			case 3:

			    out[3] = '=';
			    out[4] = '=';
			    break;
		    }

			byte[]  newbuf;
			// If the update already ended the line, nothing more is added; otherwise CRLF
			// terminates it.
			if ( out[out.length-1] == (byte) '\n' ) // done in update
		    {
			newbuf = new byte[ vect.length + out.length ];
			System.arraycopy(vect, 0, newbuf, 0, vect.length );
			System.arraycopy(out, 0, newbuf, vect.length, out.length );
		    }
			else     // terminate the last line
		    {
			newbuf = new byte[ vect.length + out.length + 2 ];
			System.arraycopy(vect, 0, newbuf, 0, vect.length );
			System.arraycopy(out, 0, newbuf, vect.length, out.length );
			newbuf[ vect.length + out.length ]     = (byte)'\r';
			newbuf[ vect.length + out.length + 1 ] = (byte)'\n';
		    }

		    linePos  = 0;

		    return newbuf;


	    // Two bytes are left: one zero byte completes the group, and the last character becomes
	    // '='. "Ma" encodes as "TWEA", which becomes "TWE=".
	    case 2:


		b = new byte[1];

		b[0] = 0;

		out = this.toBase64Update(b);

		if (out.length == 4)
		    out[3]='=';
		else
		    switch (this.linePos)
		    {
			case 0:

			    out[3]= '=';
			    break;
			case 1:
			case 2:
			case 3:

			    out[4]= '=';
			    break;
		    }

		if ( out[out.length-1] == (byte) '\n' ) // done in update
		{
		    newbuf = new byte[ vect.length + out.length ];
		    System.arraycopy(vect, 0, newbuf, 0, vect.length );
		    System.arraycopy(out, 0, newbuf, vect.length, out.length );
		}
		else                            // terminate the last line
		{
		    newbuf = new byte[ vect.length + out.length + 2 ];
		    System.arraycopy(vect, 0, newbuf, 0, vect.length );
		    System.arraycopy(out, 0, newbuf, vect.length, out.length );
		    newbuf[ vect.length + out.length ]     = (byte)'\r';
		    newbuf[ vect.length + out.length + 1 ] = (byte)'\n';
		}

		linePos = 0;

		return newbuf;

	}
	return vect;
    }


    /**
     *  Encode a single byte.
     *
     *@param  b  byte to process
     *@return    encoded
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] toBase64Update(byte b) throws CoderException {
        byte[] tmp = new byte[1];
        tmp[0] = b;
        return toBase64Update(tmp, 0, 1);
    }

    /**
     *  Encode buffer partial input
     *  (return the vector of Base64 binary  octets on notice of the fact
     *   that there are enough Base64 ASCII 7 bytes to emit)
     *
     *
     *@param  buffer  buffer bytes to process
     *@return    encoded buffer
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] toBase64Update(byte[] buffer) throws CoderException {
        return toBase64Update(buffer, 0, buffer.length);
    }

    /**
     *  Encode buffer partial input
     *  (return the vector of Base64 binary  octets on notice of the fact
     *   that there are enough Base64 ASCII 7 bytes to emit)
     *
     *@param  buffer  buffer bytes to process
     *@param  offset  offset where to start
     *@param  length  size of the buffer to encode
     *@return    encoded buffer
     *@exception  com.elvinex.jcrypto.coders.CoderException
     */
    public byte[] toBase64Update(byte[] buffer, int offset, int length) throws CoderException {

        // Calculate the length of the output vector:
        //  ( (leng+our last packet not sent)*4/3) +
        //  (add enough space to encompass linespaces in the vector)
        int         outLeng = (length + this.inputCount) * 4/3;
        // Worked example: length 57 with nothing pending gives 76 characters, plus 76/76*2 = 2,
        // for 78 in total. That matches 19 groups, the last of which reaches column 76 and is
        // followed by CRLF.
        outLeng += (outLeng + this.linePos) / lineLength * 2;

        byte[] output = new byte[outLeng];
        byte[] tmp = new byte[4];

        int output_pos = 0;


        do {

            // This is min(length, 3-inputCount). With inputCount 2 and length 5, one byte is taken
            // to finish the group.
            int how_many = (2 - this.inputCount) < length ? 3 - this.inputCount:length;

            // copy how_many bytes from input[0...how_many] to inputBuffer[inputCount...how_many]

            System.arraycopy(buffer, offset, this.inputBuffer, this.inputCount, how_many);

            length -= how_many;
            this.inputCount += how_many;
            // After the modulo, 0 means inputBuffer holds a full 3-byte group.
            this.inputCount %= 3;
            offset+=how_many;

            // With empty input and nothing pending, inputCount is also 0. Without the how_many
            // check, the previous group would be emitted again.
            if (this.inputCount==0 && how_many>0) {
                for (int i=0; i<4; i++)
                    tmp[i]=encodeSextet(this.inputBuffer, 0, i);

                // When at most 4 columns remain, CRLF is inserted after the characters that fit.
                // At linePos 72, all four characters finish the line and CRLF follows.
                if (lineLength - this.linePos<=4) {
                    switch(lineLength-this.linePos)  {
                        case 1:
                            System.arraycopy(tmp, 0, output, output_pos, 1);
                            output[output_pos+1]=(byte)'\r';
                            output[output_pos+2]=(byte)'\n';
                            System.arraycopy(tmp, 1, output, output_pos+3, 3);
                            break;
                        case 2:
                            System.arraycopy(tmp, 0, output, output_pos, 2);
                            output[output_pos+2]=(byte)'\r';
                            output[output_pos+3]=(byte)'\n';
                            System.arraycopy(tmp, 2, output, output_pos+4, 2);
                            break;
                        case 3:
                            System.arraycopy(tmp, 0, output, output_pos, 3);
                            output[output_pos + 3] = (byte) '\r';
                            output[output_pos + 4] = (byte) '\n';
                            System.arraycopy(tmp, 3, output, output_pos + 5, 1);
                            break;
                        case 4:
                            System.arraycopy(tmp, 0, output, output_pos, 4);
                            output[output_pos + 4] = (byte) '\r';
                            output[output_pos + 5] = (byte) '\n';
                            break;
                    }
                    // Each branch writes 4 characters plus CR and LF.
                    output_pos += 6; // 6 are the chars filled
                } else {
                    System.arraycopy(tmp, 0, output, output_pos, 4);
                    output_pos+=4;
                }
                // linePos moves in steps of 4 modulo 76. Since 76 is a multiple of 4, it is always
                // one of 0, 4, ..., 72.
                this.linePos += 4;
                this.linePos %= lineLength;
            }

        } while (length>0);

        byte[] tmpout = new byte[output_pos];
        System.arraycopy(output, 0, tmpout, 0, output_pos);

        return tmpout;
    }
}
