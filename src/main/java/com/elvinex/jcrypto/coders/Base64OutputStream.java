package com.elvinex.jcrypto.coders;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
  * An output stream that base-64 encodes what is written to it: lines of the given length
  * joined by CRLF, and a final CRLF when the stream is closed (as Base64Coder.toBase64Final).
  */

public class Base64OutputStream extends FilterOutputStream
{
   private static final byte CRLF[] = {'\r', '\n'};

   /** The encoder; closing it writes the last characters but leaves the target open. */
   private OutputStream encoder;
   /**
    * Records whether any byte arrived. An empty stream then gets no final CRLF and produces no
    * output at all.
    */
   private boolean written = false;

   /**
     * Constructor for the Base64OutputStream object.
     *
     * @param out the stream the base-64 text goes to.
     * @param lineLength the number of characters per line.
     */

   public Base64OutputStream(OutputStream out, int lineLength)
   {
      super(out);
      // The wrapper's close only flushes. Closing the encoder then writes the last characters and
      // padding but leaves out open for the final CRLF.
      this.encoder = Base64.getMimeEncoder(lineLength, CRLF).wrap(new FilterOutputStream(out)
      {
         public void write(byte b[], int off, int len)
         throws IOException
         {
            out.write(b, off, len);
         }

         public void close()
         throws IOException
         {
            flush();
         }
      });
   }

   public void write(int b)
   throws IOException
   {
      written = true;
      encoder.write(b);
   }

   public void write(byte b[], int off, int len)
   throws IOException
   {
      // Zero-length writes do not count as data.
      if (len > 0)
         written = true;
      encoder.write(b, off, len);
   }

   /**
     * Writes the last characters and the final CRLF, then closes the stream.
     */

   public void close()
   throws IOException
   {
      encoder.close();
      // The MIME encoder puts CRLF only between lines, never after the last one, so the final CRLF
      // is added here.
      if (written)
         out.write(CRLF);
      out.close();
   }
}
