package com.elvinex.jpkiplus.utils.email;

import java.util.Vector;

/**
This class represents an SMTP Compliant email message.
There is a header field, and a body field.
*/
public class EmailMessage {
    /**
     * Kept in the order added; getAttachment and getRecipient index into these lists from 0.
     */
    private Vector attachments = null;
    private Vector recipients = null;
    /**
     * Used as the headers of the text body part. It ends in CRLF, and SMTPConnection writes the
     * separating blank line after it.
     */
    private String mimeBodyHeader = "Content-Type: text/plain; charset=\"us-ascii\"\r\n"+
        "Content-Transfer-Encoding: quoted-printable\r\n"; 
    private EmailHeader header = null;
    /**
     * Stays null until setBody is called; getBody reports that as an empty array.
     */
    private byte [] body;

    /**
     * This constructor only sets up some of the fields of this header
     * (From, Subject, Reply-To and X-Mailer). One must call
     * the addRecipient(String to) method to specify the recipients.
     *
     */        
    public EmailMessage(String from, 
                        String subject, 
                        String replyTo, 
                        String mailer) {
        this.attachments = new Vector();
        this.recipients = new Vector();
        this.header = new EmailHeader();
        // The header is a Hashtable, so none of the four constructor arguments may be null.
        this.header.addHeaderField("From", from); 
        this.header.addHeaderField("Subject", subject);
        this.header.addHeaderField("Reply-To", replyTo);
        this.header.addHeaderField("X-Mailer", mailer);
    }

    /**
     * Adds an attachment to this Message and sets the
     * multipart MIME header fields if they are missing.
     * 
     * @param byteArray EmailAttachment that will be added to the document.
     */    
    public void addAttachment(EmailAttachment byteArray) {
        // Added only with the first attachment and only if absent, so a Content-Type set earlier
        // through getHeader() is kept. The literal BOUNDARY must match the delimiter
        // SMTPConnection writes.
        if(!this.header.hasField("MIME-Version")) {
            this.header.addHeaderField("MIME-Version","1.0");
        }
        if(!this.header.hasField("Content-Type")) {
            this.header.addHeaderField( "Content-Type",
           "multipart/mixed; boundary=\"BOUNDARY\"");
        }
        this.attachments.addElement(byteArray);
    }
    /**
     * Adds a recipient to the list of recipients and to the
     * "To" header field.
     *
     * @param to Address of the recipient to be added.
     */     
    public void addRecipient(String to){
        String s = "";
        // Later recipients are appended after CRLF plus tab, forming a folded header. Example:
        // "a@x" then "b@y" gives "a@x,\r\n\tb@y".
        if((s=this.header.getHeaderField("To")) != null){
            s+=",\r\n" + "\t" + to;
            this.header.addHeaderField("To", s);
        } else {
            this.header.addHeaderField("To",to);
        }
        // Also kept separately so SMTPConnection can send one RCPT TO per address. Duplicates are
        // not filtered.
        this.recipients.addElement(to);
    }
    
    /**
     * Returns the attachment at a given index.
     *
     * @param index of the desired attachment
     * 
     * @return An EmailAttachment at index.
     */        
    public EmailAttachment getAttachment(int index) {      
        // elementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size-1.
        return (EmailAttachment)this.attachments.elementAt(index);
    }

    /**
     * Returns the body of this email in bytes.
     *
     * @return A byte array that represents the body of this email.
     */        
    public byte [] getBody(){
        // Never returns null; SMTPConnection tests the length to choose the body layout.
        if(this.body == null)
            return new byte[0];
        else 
            return this.body;
    }

    /**
     * Returns the value of the from header field
     * 
     * @return a String that contains the from field value
     */     
    public String getFrom(){
        return this.header.getHeaderField("From");
    }

    /**
     * Returns the header of this email message.
     *
     * @return A EmailHeader that represents the header of this email.
     */ 
    public EmailHeader getHeader() {
        return this.header;
    }
             
    /**
     * Returns the Multipart Mime Header for the email body.
     * 
     * @return the Multipart MIME header
     */    
    public String getMIMEBodyHeader(){
        return this.mimeBodyHeader;
    }
    
    /**
     * Fetches the number of attachments to this document.
     * 
     * @return Number of attachments to this document.
     */    
    public int getNumberOfAttachments() {
        return this.attachments.size();
    }
    
    /**
     * Retrieves the number of recipients of this message.
     *
     * @return The number of recipients of this message.
     */     
    public int getNumberOfRecipients(){
        return this.recipients.size();
    }
    
    /**
     * Get the name of the recipient at index position i 
     * (in order they were added)
     *
     * @return String in email format that represents the 
     * recipient at this index.
     */        
    public String getRecipient(int i){
        return (String)this.recipients.elementAt(i);
    }

    /**
     * Returns the value of the ReplyTo filed
     * 
     * @return a String that contains the replyTo field value
     */     
    public String getReplyTo(){
        return this.header.getHeaderField("Reply-To");
    }
    
    /**
     * Sets this email's body to the supplied bytes.
     *
     * @param body Body to be turned into the email body.
     */        
    public void setBody(byte[] body){
        // Passing null is allowed and reads back as an empty body.
        this.body = body;
    }
    
    /**
     * Sets the Multipart Mime Header for the email body.
     * Default is 
     * "Content-Type: text/plain; charset=\"us-ascii\"\r\n
     *  Content-Transfer-Encoding: quoted-printable\r\n"; 
     * 
     * @param mimeBodyHeader A string that contains the multipart
     * mime headers...must end with a \r\n blank line
     *
     */    
    public void setMIMEBodyHeader(String mimeBodyHeader){
        // Written verbatim just before the blank line that precedes the body text.
        this.mimeBodyHeader = mimeBodyHeader;
    }
}
