package com.elvinex.jpkiplus.utils.email;

import java.util.Enumeration;
import java.util.Hashtable;

/**
This class represents the RFC822-style
(RFC822: Standard for the Format of Arpa Internet Text
Messages)  mime headers for this attachment. All
attachments to email messages must be accompanied
by the <code>EmailAttachmentHeader</code> that has
all the required fields. 
<p>
For the actual implementation of the multipart mime
message see EmailMessage
<p>
A typical attachment header looks as follows:
<pre>

   Content-Transfer-Encoding: base64
   Content-Type: application/x-pkcs10; name=Sign-alice.p10
   Content-Disposition: attachment; filename=SignAlice.p10

</pre>
    @see EmailMessage
*/
public class EmailAttachmentHeader {
    /**
     * One value per field name; putting an existing name replaces it. Enumeration order is the
     * Hashtable's, not insertion order.
     */
    Hashtable fields = new Hashtable();
    
    /**
     * This constructor sets up the units of this header
     * by putting them into the dictionary.
     *
     */        
    public EmailAttachmentHeader(String filename, String contentType) {
        // Mime-Header Imperatives
        // The only transfer encoding that we guarantee to support
        // is base64
        this.fields.put( "Content-Type", 
                         contentType + 
                         (filename.equals("") ? 
                          "" : 
                          "; name=\"" + filename + "\"") );
        // Fixed to base64 because EmailAttachment always encodes its data. getDecodedData relies
        // on this value to decide whether to decode.
        this.fields.put("Content-Transfer-Encoding", "base64");
        // An empty filename drops the name and filename parameters. Example: "a.p10" with
        // "application/x-pkcs10" gives Content-Type: application/x-pkcs10; name="a.p10" and
        // Content-Disposition: attachment; filename="a.p10".
        this.fields.put("Content-Disposition", "attachment" +
                        (filename.equals("") ? 
                         "" : 
                         "; filename=\"" + filename + "\""));
    }
    
    /**
     * Retrieves a field in the attachment
     * header
     * 
     * @param key Key of the desired field.
     *
     * @return the value of the field or <code>null</code>
     *         if it is not set.
     */     
    public String getField(String key){
        return (String)this.fields.get(key);
    }

    /**
     * Performs the rfc822 transform on this header and 
     * returns a String that can be sent to the SMTP enabled
     * host. This should be used when writing the email header
     * to the socket
     * 
     * @return returns a string that contains the mime headerfields 
     */     
    public String getRFC822Format(){
        String rfc = "";
        String key, value;
        Enumeration keys;

        // Fields come out in Hashtable order. Each ends in CRLF, but no blank line is added;
        // SMTPConnection appends "\r\n" after this block.
        keys = this.fields.keys();
        key = "";
        value = "";
        while (keys.hasMoreElements() ){
            key = (String)keys.nextElement();
            value = (String)this.fields.get(key);
            // Example line: "Content-Transfer-Encoding: base64\r\n".
            rfc += key + ": " + value + "\r\n";
        }
        return rfc;
    }
    
    /**
     * Checks to see if this EmailAttachmentHeader 
     * contains a specific field.
     *
     * @return <code>true</code> if this EmailAttachmentHeader contains the 
     * header field and <code>false</code> otherwise.
     */         
    public boolean hasField(String key){
        return this.fields.containsKey(key);
    }
}
