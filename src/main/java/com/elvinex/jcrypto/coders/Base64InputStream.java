/*
 * Decodes base-64 text from a wrapped stream into raw bytes, keeping both the pending text and the
 * decoded bytes in one shared 8192-byte buffer. Each refill in fillBuffer moves leftover
 * characters to the front, reads more, strips whitespace in place, then decodes whole
 * four-character quads, writing the bytes from index 0 up. The read methods hand out bytes between
 * readPos and validLimit and refill only once these run out. A bufferEnd of -1 marks the stream
 * corrupt, so later refills throw; a validLimit of -1 marks a clean end.
 */
package com.elvinex.jcrypto.coders;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends FilterInputStream {

    private static final String base64Alphabet="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final String whitespaceChars="\r\n\t ";

    /**
     * The three codes are -3, -2 and -1, so a test of "<= paddingCode" picks out every entry that
     * is not a sextet value 0..63.
     */
    private static final int invalidCode=-3;
    private static final int whitespaceCode=invalidCode+1;
    private static final int paddingCode=whitespaceCode+1;

    /**
     * Callers index it with byte & 0xFF, because Java bytes are signed.
     */
    private static final int[] reverseTable=new int[256];


    private byte[] buffer=new byte[8192];
    /**
     * Text still to decode lies between bufferStart and bufferEnd, and decoded bytes lie before
     * validLimit. Writing at most 3 bytes for every 4 characters read keeps validLimit behind
     * bufferStart.
     */
    private int readPos, validLimit, bufferStart, bufferEnd;

   static {

        for(int i=0;i<reverseTable.length;i++) {
            reverseTable[i]=invalidCode;
        }
        for(int i=0;i<whitespaceChars.length();i++) {
            reverseTable[whitespaceChars.charAt(i)]=whitespaceCode;
        }
        reverseTable['=']=paddingCode;
        for(int i=0;i<base64Alphabet.length();i++) {
            reverseTable[base64Alphabet.charAt(i)]=i;
        }
    }

    public Base64InputStream(InputStream in) {
        super(in);
        this.bufferStart=this.bufferStart;
    }

    public synchronized int available() {
        // Counts only bytes already decoded, so it returns 0 after the end, where validLimit is
        // -1.
        if (readPos>=validLimit) {
            return 0;
        }
        return validLimit-readPos;
    }

    private void fillBuffer() throws IOException {
        if (bufferEnd<0) {
            throw new IOException("Corrupt base-64 stream");
        }
        if (validLimit<0) {
            return;
        }
        validLimit=0;
        this.readPos=0;

        // Moves the undecoded tail (fewer than 4 characters) to the front so that the next read
        // appends to it.
        bufferEnd-=bufferStart;
        System.arraycopy(this.buffer, bufferStart, this.buffer, 0, bufferEnd);
        bufferStart=0;

        while(true) {
            int lus=in.read(buffer, bufferEnd, buffer.length-bufferEnd);
            if (lus>=0) {
                int bufferMax=bufferEnd+lus;

                // strip whitespace from the buffered data
                int end;
                // Skips ahead to the first whitespace byte, then copies each later non-whitespace
                // byte down over the gaps.
                for (end=bufferStart;end<bufferMax && reverseTable[buffer[end]&0xFF]!=whitespaceCode; end++);
                bufferEnd=end;
                while (end<bufferMax) {
                    byte ch=buffer[end++];

                    if (reverseTable[ch & 0xFF]!=whitespaceCode) {
                        this.buffer[this.bufferEnd++]=ch;
                    }
                }

                // Decode the newly prepared buffer.
                while (this.bufferEnd-this.bufferStart>=4) {
                    int[] shift={buffer[this.bufferStart++] & 0xFF,
                        buffer[this.bufferStart++] & 0xFF,
                        buffer[this.bufferStart++] & 0xFF,
                        buffer[this.bufferStart++] & 0xFF};

                    shift[0]=this.reverseTable[shift[0]];
                    shift[1]=this.reverseTable[shift[1]];
                    shift[2]=this.reverseTable[shift[2]];
                    shift[3]=this.reverseTable[shift[3]];

                    // The first two characters must be sextets. The last two may also be "=", but
                    // "=" in the third place needs "=" in the fourth.
                    if (shift[0]<=paddingCode || shift[1]<=paddingCode ||
                        shift[2]<paddingCode || shift[3]<paddingCode || (shift[2]==paddingCode && shift[3]!=paddingCode))
                    {
                        this.bufferEnd=-1;
                        throw new IOException("Invalid base-64 quad: "+new
                            String(this.buffer,this.bufferStart-4,4,"US-ASCII"));

                    }

                    // For example, "TWFu" gives 19, 22, 5, 46, so 19<<2|22>>4 = 77,
                    // (22<<4|5>>2)&0xFF = 97 and (5<<6|46)&0xFF = 110, which is "Man".
                    buffer[this.validLimit++]=(byte)((shift[0]<<2)|(shift[1]>>4));
                    if (shift[2]!=paddingCode) {
                        this.buffer[this.validLimit++]=(byte)((shift[1]<<4)|(shift[2]>>2));
                        // -1 equals paddingCode, so a trailing "=" adds no third byte.
                        if (shift[3]!=-1) {
                            this.buffer [this.validLimit++]=(byte)((shift[2]<<6)|shift[3]);
                        }
                    }
                    if (((shift[3])==paddingCode) && this.bufferStart<this.bufferEnd) {
                        end=this.bufferEnd;

                        this.bufferEnd=-1;
                            throw new IOException("Trailing data after base-64 padding: "+new
                            String(buffer, bufferStart, end-bufferStart, "US-ASCII"));
                    }
                }

            } else {

                // Fewer than four characters left over at end of input cannot form a quad.
                if (this.bufferEnd>0) {
                    int end = this.bufferEnd;
                    this.bufferEnd = -1;
                    throw new EOFException("EOF before valid base-64 end: " + new String(this.buffer, 0, end, "US-ASCII"));
                }

                this.validLimit = -1;
            }

            // Keeps reading while input yields no decoded byte, such as whitespace or a partial
            // quad. It stops at end, where validLimit is -1.
            if (this.readPos!=this.validLimit) {
                break;
            }
        }
    }

    public synchronized int read() throws IOException {
        if (this.readPos>=this.validLimit) {
            this.fillBuffer();
            if (this.readPos>=this.validLimit) {
                return -1;
            }
        }

        return (this.buffer[this.readPos++] & 0xFF);
    }

    public int read(byte[] targetBuffer) throws IOException {
        return read(targetBuffer, 0, targetBuffer.length);
    }

    public synchronized int read(byte [] targetBuffer, int offset, int numBytes) throws IOException {
        if (this.readPos>=this.validLimit) {
            this.fillBuffer();

            if (this.readPos>=this.validLimit) {
                return -1;
            }
        }

        // Copies the smaller of the bytes ready and the bytes asked for, so one call never
        // triggers more than one refill.
        int lus=validLimit-readPos;
        if (lus>numBytes) {
            lus=numBytes;
        }
        System.arraycopy(this.buffer,this.readPos,targetBuffer, offset, lus);

        this.readPos+=lus;
        return lus;
    }
}
