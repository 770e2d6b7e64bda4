package com.elvinex.jpkiplus.utils.email;

import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jcrypto.coders.CoderException;

/**  
This message is an attachment to be sent 
with an e-mail message.
<p>
It contains all the relevant header fields (such as 
content types and encodings ).
This is a generic email attachment <b>NOT</b> one that is
result of a cryptographic operation (ex: a DigitallySignedMessage)
It can be attached to any outgoring EmailMessage

@see EmailMessage
*/
public class EmailAttachment {
    /**
     * Holds the base64 text, not the raw bytes. The encoding is done once, in the constructor.
     */
    byte[] data;
    EmailAttachmentHeader header;

    /**
     * Attachment constructor.
     * This method create an Email Attachment and performs
     * MIME base64 encoding.
     *
     * @param  header EmailAttachmentHeader that contains the 
     * imperative information that describes the type of the 
     * atttachment // MIME specifics.
     * @param  attachment the binary data of the attachment
     * @exception throws a <code>CoderException</code>. 
     */        
    public EmailAttachment(EmailAttachmentHeader header,
                           byte [] attachment) throws CoderException {
        this.header = header;
        // Encoding here lets getEncodedData be written straight to the SMTP stream. This matches
        // the base64 transfer encoding that EmailAttachmentHeader always declares.
        this.data = Base64Coder.encode(attachment);
    }

    /**
     * Returns an MIME base64 decoded byte array that contains
     * the attachments binary data.
     *
     * @return a byte array that contains the attachment.
     */         
    public byte [] getDecodedData() throws CoderException {
        byte [] ret = this.data;
        String encoding = 
            this.header.getField("Content-Transfer-Encoding");
        // Decodes only when the header says base64; otherwise the stored bytes are returned
        // unchanged. A header built by EmailAttachmentHeader always sets base64.
        if(encoding.equals("base64")){
            ret = Base64Coder.decode(this.data);
        }
        return ret;
    }

    /**
     * Retrieves the attachment as bytes. It's the same
     * data that constitutes this attachment.
     *
     * @return a byte array that contains the attachment.
     */     
    public byte [] getEncodedData(){
        // Returns the stored base64 form, the same array this object holds.
        return this.data;
    }
    /**
     * Returns the EmailAttachmentHeader that has all the
     * information that uniquely identifies the attachment
     * 
     * @return the EmailAttachmentHeader with all the appropriate fields.
     */
    public EmailAttachmentHeader getHeader(){
        return this.header;
    }

    /**
     * Checks to see if this EmailAttachment contains a specific 
     * field.
     *
     * @return <code>true</code> if this EmailAttachment contains 
     * the header field and <code>false</code> otherwise.
     */     
    public boolean hasHeaderField(String fieldName){
        return this.header.hasField(fieldName);
    }
}
