/*
 * Speaks POP3 over a plain socket: connect sends USER and PASS, and the other operations each
 * write commands and read status lines that must begin with "+OK". All methods share one socket
 * field; disconnect sends QUIT, closes it and clears it. When keepAlive is false, deleteMessage,
 * findMessage and getMessage each open their own session first, while with keepAlive true the
 * caller must call connect before them. Errors in these three are printed to standard error
 * instead of thrown.
 */
package com.elvinex.jpkiplus.utils.email;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
*
* A minimal POP3 client for finding, retrieving and deleting messages.
*/
public class POP3Connection {
    public final static String EndOfLine = "\r\n";
    public final static String EndOfMail = "\r\n\r\n.\r\n";

    /**
     * When false, each message operation reconnects before its command; when true the socket from
     * an earlier connect is reused.
     */
    private boolean keepAlive = true;
    /**
     * Set by connect and reset to null by disconnect; the message methods use it without a null
     * check, so connect must have run.
     */
    private Socket socket = null;
    private String user = null;
    private String password = null;
    private String host = null;
    private int port = 110;
    
    public POP3Connection(String user, String password, String host, int port, boolean keepAlive){
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;
        this.keepAlive = keepAlive;
    }

    public void connect() throws IOException, SocketException{
        OutputStream out = null;
        InputStream in = null;
        byte [] b = new byte[255];
        int i;

        this.socket = new Socket(this.host, this.port);
        out = this.socket.getOutputStream();
        in = this.socket.getInputStream();
        // Reads and discards the server greeting; the 255-byte buffer holds only what a single
        // read returns.
        i = in.read(b);
        out.write( new StringBuffer("USER ").
                   append(this.user).
                   append(POP3Connection.EndOfLine).
                   toString().
                   getBytes() );
        out.flush();
        // The reply to USER is read but not checked; only the PASS reply decides success.
        i = in.read(b);
        out.write( new StringBuffer("PASS ").append(this.password).
                   append(POP3Connection.EndOfLine).
                   toString().getBytes() );
        out.flush();
        i = in.read(b);
        String reply = new String(b,0,i);
        
        if(!reply.startsWith("+OK"))
            throw new IOException(new StringBuffer("POP3Connection::"+
                                  "connect() - Authentication Failure (").
                                  append(reply).append(")").toString());      
    }

    public boolean deleteMessage(int msgNum){
        OutputStream out = null;
        BufferedReader reader = null;
        boolean retValue = false;

        try {
            if(!this.keepAlive)
                this.connect();
            String s = "";
            reader = 
                new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            out = this.socket.getOutputStream();
            out.write( new StringBuffer("DELE ").append(msgNum).
                       append(POP3Connection.EndOfLine).
                       toString().getBytes());
            out.flush();
            s = reader.readLine();
            // Success ends the session even when keepAlive is true; a non-OK reply leaves the
            // socket open and returns false.
            if(s.startsWith("+OK")){
                retValue = true;
                this.disconnect();
            }
        } catch (IOException e){
            // An I/O failure also ends the session, so a later connect starts on a new socket.
            this.disconnect();
            e.printStackTrace();
        }
        return retValue;
    }

    public void disconnect(){
        OutputStream out = null;
        String quit = "QUIT" + POP3Connection.EndOfLine;
        
        // Calling disconnect twice, or before connect, does nothing.
        if(this.socket == null)
            return;
        try {
            out = this.socket.getOutputStream();
            out.write(quit.getBytes());
            out.flush();
            this.socket.close();
        } catch (IOException e){
            e.printStackTrace();
        }
        // Cleared even if QUIT or close failed, so later calls see no socket.
        this.socket = null;
    }
    
   /**
    * This method looks for the specified subject amongst its messages
    * and returns the message number.
    * startAt prevents it from reverifying old messages in a mailbox.
    */
    public int findMessage(int startAt, String subject){
        BufferedReader reader = null;
        OutputStream out = null;
        int msgs = 0, i;
        int retValue = -1;
        String s = "";
        
        try {
            if(!this.keepAlive)
                this.connect();
            
            // 0 - msg count
            // 1 - total mail size
            reader = 
                new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            out = this.socket.getOutputStream();
            out.write( ("STAT" + POP3Connection.EndOfLine).getBytes());
            out.flush();
            s = reader.readLine();
            if(s.startsWith("+OK")){
                // STAT answers "+OK count size"; for "+OK 3 1200" the space search from index 4
                // finds index 5 and the substring is "3".
                i = s.indexOf(" ", 4);
                s = s.substring(4, i);
                msgs = Integer.parseInt(s);
            } else 
                throw new IOException("Stat command returned and invalid response");

            // An empty mailbox returns 0, not -1, and skips the scan.
            if(msgs == 0)
                return 0;
            
            // Scans only messages numbered above startAt; "TOP n 1" asks for the headers plus one
            // body line.
            for(i=(startAt+1);i<=msgs;i++){
                out.write(new StringBuffer("TOP ").
                          append(i).
                          append(" 1").
                          append(POP3Connection.EndOfLine).
                          toString().getBytes());
                out.flush();
                s = reader.readLine();
                if(!s.startsWith("+OK"))
                    throw new Exception("POP3Connection::findMessage() - possible garbled message"); 
                // Reads the multi-line reply up to the lone "." terminator so the next TOP reply
                // starts on a fresh line.
                while(!s.equals(".")){
                    s = reader.readLine();
                    // Matches only an exact subject after "Subject: ", so the header needs that
                    // case and a single space.
                    if(s.startsWith("Subject:") && 
                       s.substring("Subject: ".length()).compareTo(subject) == 0){
                        retValue = i;
                        // Without keepAlive the first match is returned at once; with keepAlive
                        // the scan goes on and the highest-numbered match wins.
                        if(retValue > startAt && !this.keepAlive){
                            this.disconnect();
                            return retValue;
                        } 
                    }
                }
            }
        } catch (IOException e){
            e.printStackTrace();
            return retValue;
        } catch (NumberFormatException e){
            e.printStackTrace();
            return retValue;
        } catch (Exception e){
            e.printStackTrace();
            return retValue;
        }
        // Reached when the scan finishes, returning -1 if nothing matched.
        if(!this.keepAlive)
            this.disconnect();
        return retValue;
    }
    
    /**
     * Returns the message, or null when it can't be retrieved.
     */
    public char [] getMessage(int number){
        BufferedReader reader = null;
        char [] retValue = null;
        OutputStream out = null;
        String s = "";
        int length = 0, i;

        try {
            if(!this.keepAlive)
                this.connect();
            reader = 
                new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            out = this.socket.getOutputStream();
            out.write(new StringBuffer("LIST ").
                      append(number).
                      append(POP3Connection.EndOfLine).
                      toString().getBytes());
            out.flush();
            s = reader.readLine();
            if(s.startsWith("+OK")){
                // LIST answers "+OK n size"; for "+OK 2 1530" the space after the number is at
                // index 5 and trimming the rest gives 1530.
                i = s.indexOf(32, 5);
                s = s.substring(i).trim();
                length = Integer.parseInt(s);
            } else
                length = 0;
            out.write( new StringBuffer("RETR ").
                       append(number).
                       append(POP3Connection.EndOfLine).
                       toString().getBytes());
            out.flush();
            s = reader.readLine();
            if(s.startsWith("+OK")){
                // A failed LIST leaves length 0, so a successful RETR then yields an empty array
                // rather than null.
                retValue = readChars(reader, length);
            } else
                System.out.println("invalid response");
            
        } catch (Exception e){
            e.printStackTrace();
        }
        if(!this.keepAlive)
            this.disconnect();
        return retValue;
    }

    /**
     * Reads up to length characters in chunks of at most 8192, stopping early at end of stream;
     * for 20000 the reads ask for 8192, 8192 and 3616, and a zero or negative length gives an
     * empty array.
     */
    private static char [] readChars(BufferedReader reader, int length) throws IOException {
        CharArrayWriter buffer = new CharArrayWriter();
        char [] chunk = new char[Math.min(Math.max(length, 0), 8192)];
        int remaining = length;
        while(remaining > 0){
            int n = reader.read(chunk, 0, Math.min(chunk.length, remaining));
            if(n < 0)
                break;
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toCharArray();
    }
}
