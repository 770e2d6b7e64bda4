package javax.crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from the wrapped stream in block-sized chunks, passes them through the cipher and serves
 * the result from an internal buffer; end of input triggers doFinal once.
 */
public class CipherInputStream extends InputStream {

  private InputStream in;
  private Cipher cipher;
  private boolean encrypting;
  private boolean closed;
  private byte[] buffer;
  private byte[] tmp;
  private byte[] empty= new byte[0]; 
  private int readIndex;
  private int maxIndex;
  
  /**
    * Constructs a CipherInputStream from an InputStream and a Cipher.
    * @param is the inputstream
    * @param c the cipher to be used
   */
  public CipherInputStream(InputStream is, Cipher c) {
    this.in=is;
    this.cipher=c;
    buffer=new byte[4096]; // used to store the result
    // The cipher's block size is read here, so the cipher must come from getInstance; a zero block
    // size (stream cipher) falls back to reading one byte at a time.
    tmp=new byte[Math.max(c.getBlockSize(),1)]; // buffer used for the blocks to be processed
  }

  /**
    * Returns the number of bytes that can be read without blocking.
    * @return the number of bytes available bytes
   */
  public int available() throws IOException {
    // Counts only bytes already processed; the wrapped stream may hold more.
    return maxIndex-readIndex;
  }
    
  /**
    * Closes the inputstream.
    */
  public void close() throws IOException {
    // Only closes the wrapped stream; the closed flag tracks end of cipher output, not this call.
    in.close();
  }
    
  /**
    * Returns true if the mark feature is supported. Not supported.
    * @return false, because it's not supported
   */
  public boolean markSupported() {
    return false;
  }
    
  /**
    * Reads up to one byte from the inputstream.
    * @return the read byte,or -1 if the end of Stream is reached
    */
  public int read() throws IOException {
    if (readIndex >= maxIndex) readCrypted();
    if (readIndex >= maxIndex) return -1;
    return 0xFF & buffer[readIndex++];        
  }
    
  /**
    * Reads up to byte.length bytes from the inputstream.
    * @return the number of bytes read,or -1 if the end of Stream is reached
   */
  public final int read(byte[] b) throws IOException {
    return read(b,0,b.length);
  }
    
  /**
    * Reads up to len bytes from the inputstream, starting 
    * at array position offset.
    * @return the number of bytes read,or -1 if the end of stream is reached
   */
  public int read(byte[] b,int offset,int len) throws IOException {
    if (readIndex >= maxIndex) readCrypted();
    if (readIndex >= maxIndex) return -1;

    int l=Math.min(maxIndex-readIndex,len);
    System.arraycopy(buffer,readIndex,b,offset,l);
    readIndex=readIndex+l;
    return l;
  }

  private void readCrypted() throws IOException { // fill buffer with encrypted stuff
    if (!closed) { // end of stream reached (doFinal called),further calls won't get other bytes
      // Loops because update may buffer a partial block and return 0 bytes; doFinal ends the loop
      // even if it yields nothing.
      while (readIndex >= maxIndex && !closed) { // keeps reading while update produces no output
        int l=in.read(tmp);
        try {
          if (l == -1) {
            // Replaces the 4096-byte buffer with whatever doFinal returns; the stream is at its
            // end after this, so the smaller buffer is not reused.
            buffer=cipher.doFinal(empty);
            readIndex=0;
            maxIndex=buffer.length;
            closed=true;
          } else {
            readIndex=0;
            // Writes into the fixed 4096-byte buffer; the cipher must not emit more than that per
            // block-sized input, or ShortBufferException ends up as IOException.
            maxIndex=cipher.update(tmp,0,l,buffer,0);
          }
        } catch(Exception e) {
          System.err.println("Cipher exception: "+e);
          e.printStackTrace();
          throw new IOException("Error crypting data ("+e+").");
        }
      }
    }
  }
        
  /**
    * Skips n bytes of input from this inputstream, discards the skipped bytes.
    * @param n the amount of bytes to be skipped
   */
  public long skip(long n) throws IOException {
    // Skips at most what is buffered after one refill, so callers may get fewer than n; returns 0
    // at end of stream.
    if (n <= 0) return 0;
    if (readIndex >= maxIndex) readCrypted();
    int l=(int)Math.min(maxIndex-readIndex,n);
    readIndex=readIndex+l;
    return l;
  }
}
