/*
 * Encrypts or decrypts bytes on their way to a wrapped stream. Each write passes data through
 * Cipher.update and forwards any output, and close runs doFinal and writes its result before
 * closing the wrapped stream. The cipher must already be initialized, since update throws
 * IllegalStateException otherwise.
 */
package javax.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CipherOutputStream extends FilterOutputStream
{
    public CipherOutputStream(OutputStream obj)
    {
        super(obj);
		this.cipher = new NullCipher();
    }

    public CipherOutputStream(OutputStream obj, Cipher obj1)
    {
        super(obj);
        
		this.cipher = obj1;
    }

    public void close() throws IOException
    {
        try {
            byte bts[] = new byte[0];
            // doFinal with empty input processes only data the cipher has buffered; the wrapped
            // stream is closed only after that output is written.
            byte buff[] = cipher.doFinal(bts);
            out.write(buff);
            out.close();
        }
        catch(Exception _ex) {
			_ex.printStackTrace();
            throw new IOException("CipherOutputStream:: close(): CipherException - cipher failed to update.");
		}
    }

    public void flush() throws IOException
    {
        this.out.flush();
    }

    public void write(int i) throws IOException
    {
        byte b[] = new byte[1];
        b[0] = (byte)i;
        
		byte buff[] = cipher.update(b,0,1);
        
		// A null result from update means nothing is forwarded for this byte.
		if(buff != null)
            out.write(buff);
    }

    public void write(byte b[]) throws IOException
    {
        write(b, 0, b.length);
    }

    public void write(byte b[], int i, int l) throws IOException
    {
        try
        {
            byte buff[] = cipher.update(b,i,l);
            if(buff != null)
                out.write(buff, 0, buff.length);
        }
        catch(Exception e){
			e.printStackTrace();
            throw new IOException(e.getMessage());
        }
	}
    
    private Cipher cipher;
	private OutputStream os;
}
