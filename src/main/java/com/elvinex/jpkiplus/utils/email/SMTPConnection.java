/*
 * Sends mail over a plain SMTP session on port 25 by writing commands to a socket and reading one
 * reply after each. The EmailMessage overload sends HELO, MAIL FROM, one RCPT TO per recipient and
 * DATA, then the message header, an optional body part, base64 attachments between fixed boundary
 * lines, and the end-of-data line. getCode turns each reply into a number for an in-memory log,
 * and dotStuff escapes the body. The second overload sends one ready-made data part and a text
 * part under a random boundary. Reply codes never decide the next step, so the order of the writes
 * alone drives the session.
 */
package com.elvinex.jpkiplus.utils.email;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SMTPConnection {
    public static final String EndOfLine = "\r\n";
    public static final String EndOfMail = "\r\n\r\n.\r\n";

    /**
     * Takes the text before the first space as the reply code, so "250 OK" gives 250; a prefix
     * that is not a number gives 0.
     */
    public static int getCode(byte [] b){
        int retValue = 0;
        String s = new String(b);
        s = s.substring(0,s.indexOf(' ')).trim();
        try {
            retValue = Integer.parseInt(s);
        } catch (Exception e){
            // not a numeric reply code; 0 is returned
        }
        return retValue;
    }       

    /**
     * Doubles a '.' at the start of every line, including the very first byte, so "a\n.b" becomes
     * "a\n..b" and a body line holding a lone dot cannot end the DATA section early.
     */
    private static byte[] dotStuff(byte [] data){
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        boolean lineStart = true;
        for(int k=0;k<data.length;k++){
            if(lineStart && data[k] == '.')
                buf.write('.');
            buf.write(data[k]);
            // Only a byte right after LF counts as a line start, so a dot after a lone CR is left
            // as it is.
            lineStart = data[k] == '\n';
        }
        return buf.toByteArray();
    }

    /**
     * @return returns true if the message was written to the host
     * without an exception and false otherwise.
     */
    public static boolean sendData(String host, EmailMessage msg){
        // Stays false unless every step up to closing the socket runs without an exception.
        boolean retValue = false;
        OutputStream out = null;
        OutputStream log = null;
        String tmps = "";
        // One buffer is reused for every reply; each read takes up to 1024 bytes of whatever the
        // server has sent so far.
        byte [] b = new byte[1024];
        Socket emailSocket = null;

        try {
            emailSocket = new Socket(host, 25);
            out = emailSocket.getOutputStream();
            // Collects a transcript in memory, with "<--" before sent text and "-->" or nothing
            // before reply codes; it is never written anywhere else.
            log = new ByteArrayOutputStream();
            InputStream input = emailSocket.getInputStream();
            // The local host name is the argument of HELO.
            InetAddress inetAddress = InetAddress.getLocalHost();
            int i = 0;
            // <-- get the connection response information
            i = input.read(b);
            log.write( new StringBuffer("-->").append(getCode(b)).append("\n").
                       toString().getBytes());
            // <-- Hello Command
            tmps = new StringBuffer("HELO ").append(inetAddress.getHostName()).
                append(SMTPConnection.EndOfLine).toString();
            out.write( tmps.getBytes());
            log.write( new StringBuffer("<--").append(tmps).toString().getBytes() );
            out.flush();
            // <-- get the HELO response information
            i = input.read(b);
            log.write( new StringBuffer("-->").append(getCode(b)).append("\n").
                       toString().getBytes() );


            // Generate the Mail From: command
            tmps = new StringBuffer("MAIL FROM: <").
                append(msg.getFrom()).
                append(">").append(SMTPConnection.EndOfLine).
                toString();
            out.write( tmps.getBytes());
            log.write( new StringBuffer("<--").append(tmps).toString().getBytes() );
            out.flush();
            // <-- get the MAIL FROM response information
            i = input.read(b);
            log.write( new StringBuffer("-->").append(getCode(b)).append("\n").
                       toString().getBytes() );
         
            // Loop through recipients
            // Generate the Rcpt command
            if(msg.getNumberOfRecipients() == 0)
                throw new Exception("No Recipients");
            String s = "";
            // Each recipient gets its own RCPT TO in the order added. An empty list was rejected
            // above by throwing, which the outer catch turns into a false result. Reply codes are
            // only logged, so a rejected recipient does not stop the send.
            for(int j=0;j<msg.getNumberOfRecipients();j++){
                tmps = new StringBuffer("RCPT TO: <").
                    append(msg.getRecipient(j)).
                    append(">").append(SMTPConnection.EndOfLine).toString();
                out.write( tmps.getBytes());
                log.write( new StringBuffer("<--").append(tmps).toString().getBytes() );
                out.flush();
                // <-- get the RCPT TO response information
                i = input.read(b);
                log.write( new StringBuffer().append(getCode(b)).append("\n").
                           toString().getBytes() );
                out.flush();
            }
            // Send the Data Command
            out.write(new StringBuffer("DATA").
                      append(SMTPConnection.EndOfLine).toString().getBytes() );
            log.write(new StringBuffer("<--").
                      append("DATA").append(SMTPConnection.EndOfLine).
                      toString().getBytes() );
            out.flush();
            // <-- get The DATA response information
            i = input.read(b);
            log.write( new StringBuffer().append(getCode(b)).append("\n").
                       toString().getBytes() );

            // SEND THE HEADER
            tmps = msg.getHeader().getRFC822Format();
            // The RFC822 header goes out first with no blank line after it; the CRLF written
            // further down, or the CRLF that starts the boundary, ends the header block.
            out.write( tmps.getBytes());
            log.write( new StringBuffer("<--").append(tmps).toString().getBytes() );
            out.flush();

            // SEND THE Boundary separator

            // If there are attachments we must add the mime messages first
            // Otherwise if there are no attachments,
            // Send data directly to the socket.
            String boundary = "\r\n--BOUNDARY\r\n";
            // The boundary text has to match the "BOUNDARY" value that EmailMessage.addAttachment
            // puts into Content-Type; its leading CRLF ends the line before the delimiter.
            byte [] emailBody = msg.getBody();
            // With attachments and a body, the body becomes the first MIME part: delimiter, then
            // the body's own part headers.
            if(msg.getNumberOfAttachments() != 0 && 
               emailBody.length != 0) {                 
                out.write(boundary.getBytes());
                log.write(new StringBuffer("<--").
                          append(boundary).toString().getBytes() );
                out.write(msg.getMIMEBodyHeader().getBytes());
                log.write(new StringBuffer("<--").
                          append(msg.getMIMEBodyHeader()).toString().getBytes() );
                out.flush();
            }
            else if(msg.getNumberOfAttachments() == 0  
                    && emailBody.length > 0)  {         
                // With no attachments, the body part headers are added to the main header block
                // itself.
                out.write( msg.getMIMEBodyHeader().getBytes());
                log.write( new StringBuffer("<--").
                           append(msg.getMIMEBodyHeader()).
                           toString().getBytes() );
                out.flush();
            }
            // SEND a Blank Line and the Body(Text Message), if we have one
            out.write((new StringBuffer().
                       append(SMTPConnection.EndOfLine)).
                      toString().getBytes() );
            log.write((new StringBuffer("<--").
                       append(SMTPConnection.EndOfLine)).
                      toString().getBytes() );
            // The CRLF just written ends the open header block in every case; with attachments but
            // no body it is followed directly by the first attachment delimiter, and an empty body
            // writes nothing here.
            out.write(dotStuff(msg.getBody()));
            log.write(new StringBuffer("<--").append(msg.getBody()).
                      toString().getBytes() );

            // Send each attachment after its boundary separator
            for(int j=0;j<msg.getNumberOfAttachments();j++){
                // A failure inside one attachment is printed and the loop goes on to the next,
                // though some of that attachment's bytes may already be on the socket.
                try {
                    EmailAttachment attachment = msg.getAttachment(j);
                    out.write(boundary.getBytes());
                    out.write((new StringBuffer(attachment.getHeader().
                                                getRFC822Format()).
                               append("\r\n")).toString().getBytes());
                    // The data was base64-encoded by the EmailAttachment constructor and is
                    // written unchanged.
                    out.write(attachment.getEncodedData());
                    log.write(new StringBuffer("<--").
                              append(boundary).toString().getBytes() );
                    log.write(new StringBuffer("<--").
                              append(attachment.getHeader().getRFC822Format()).
                              append("\r\n").toString().getBytes() );
                    log.write(new StringBuffer("<--").
                              append(attachment.getEncodedData()).
                              toString().getBytes() );
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            if(msg.getNumberOfAttachments() > 0){
                // The closing delimiter with trailing "--" is only needed when a multipart
                // structure was opened.
                out.write("\r\n--BOUNDARY--".getBytes());
                log.write("\r\n--BOUNDARY--".getBytes());
            }
         
            // If all ok, SEND THE CARRIAGE RETURNS
            out.write((new StringBuffer(SMTPConnection.EndOfLine).
                       append(".").append(SMTPConnection.EndOfLine).
                       append(SMTPConnection.EndOfLine)).toString().getBytes() );
            log.write((new StringBuffer(SMTPConnection.EndOfLine).
                       append(".").append(SMTPConnection.EndOfLine).
                       append(SMTPConnection.EndOfLine)).toString().getBytes() );
            // The CRLF "." CRLF sequence just written ends the DATA section; the CRLF before the
            // dot ends the last content line.
            out.flush();
            // <-- get the response information
            i = input.read(b);
            log.write( new StringBuffer().append(getCode(b)).append("\n").
                       toString().getBytes() );
            
            // The reply to the end of data is read but not checked, so success means only that
            // every write went through.
            out.write( "QUIT".getBytes());
            log.write( "QUIT".getBytes());
            emailSocket.close();
            retValue = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Sends one multipart message without logging or looking at replies; each read only waits for
     * the server before the next command.
     */
    public static void sendData(String host, String from, String to, String subject, byte [] data){
        try {
            byte [] b = new byte[1024];
            int i;
            Socket emailSocket = new Socket(host, 25);
            OutputStream out = emailSocket.getOutputStream();
            InputStream input = emailSocket.getInputStream();
            InetAddress inetAddress = InetAddress.getLocalHost();

            i = input.read(b);
            out.write((new StringBuffer("HELO ").
                       append(inetAddress.getHostName()).
                       append(SMTPConnection.EndOfLine).
                       toString()).getBytes() );
            out.flush();
            i = input.read(b);
            // from and to are written exactly as given after the command words, with no angle
            // brackets added, unlike the other overload.
            out.write((new StringBuffer("MAIL FROM: ").append(from).
                       append(SMTPConnection.EndOfLine).
                       toString()).getBytes() );
            out.flush();
            i = input.read(b);
            out.write((new StringBuffer("RCPT TO: ").append(to).
                       append(SMTPConnection.EndOfLine).
                       toString()).getBytes() );
            out.flush();
            i = input.read(b);
            out.write(("DATA" + SMTPConnection.EndOfLine).getBytes());
            out.flush();
            i = input.read(b);
            // A random decimal number between fixed markers makes a clash with the message content
            // unlikely.
            String boundary = 
                "============================_"+ 
                ((long) (Math.random() * Long.MAX_VALUE - 1.0) + 1L) + "_===";
            // Only Subject, MIME-Version and Content-Type are sent as headers; there is no From or
            // To header line.
            out.write((new String((new StringBuffer("Subject: ").
                                   append(subject).
                                   append(SMTPConnection.EndOfLine).
                                   toString())).getBytes()));
            out.write("MIME-Version: 1.0\r\n".getBytes());
            out.write((new StringBuffer("Content-Type: multipart/mixed; ").
                       append("boundary=\"").
                       append(boundary).
                       append("\"").
                       toString()).getBytes() );
            // The first CRLF ends the Content-Type line and the second is the blank line that ends
            // the header block.
            out.write(SMTPConnection.EndOfLine.getBytes());
            out.write(SMTPConnection.EndOfLine.getBytes());
            out.write((new StringBuffer("--").
                       append(boundary).
                       toString()).getBytes() );
            out.write(SMTPConnection.EndOfLine.getBytes());
            out.write("Content-Type: application/x-pkcs10; name=\"Client.p10\"".
                      getBytes());
            out.write(SMTPConnection.EndOfLine.getBytes());
            out.write("Content-Transfer-Encoding: base64".getBytes());
            out.write(SMTPConnection.EndOfLine.getBytes());
            out.write(SMTPConnection.EndOfLine.getBytes());
            // data goes out unchanged under a base64 transfer encoding, so the caller has to pass
            // bytes that are already base64 text.
            out.write(data);
            out.write(SMTPConnection.EndOfLine.getBytes());
            out.write(SMTPConnection.EndOfLine.getBytes());
            out.write((new StringBuffer("--").
                       append(boundary).
                       toString().getBytes()));
            out.write(SMTPConnection.EndOfLine.getBytes());
            // The second part is plain text whose content is the subject again.
            out.write("Content-Type: text/plain; charset=\"us-ascii\"".getBytes());
            out.write(SMTPConnection.EndOfLine.getBytes());
            out.write(subject.getBytes());         
            out.write(SMTPConnection.EndOfLine.getBytes());
            out.write(SMTPConnection.EndOfLine.getBytes());
            // The lone dot line ends the DATA section; the two CRLFs before it end the subject
            // line and leave a blank line.
            out.write(".".getBytes());
            out.write(SMTPConnection.EndOfLine.getBytes());
            out.flush();
            i = input.read(b);
            out.write("QUIT\r\n".getBytes());
            out.flush();
            i = input.read(b);
            emailSocket.close();
        } catch (Exception e){
            // Only the message is printed and the method returns void, so the caller cannot tell a
            // failed send from a successful one.
            System.out.println(e.getMessage());
        }
    }
}
