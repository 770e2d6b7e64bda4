package com.elvinex.jpkiplus.utils.email;

import java.util.Enumeration;
import java.util.Hashtable;

/**
This class represents the email headers that preceed
any email message.  These should be RFC822
(RFC822: Standard for the Format of ARPA Internet Text
Messages) compliant.  After initially creating a SMTP Email Message,
one can optionally specify and additional headerfields 
via the addHeaderField() method

@see EmailMessage
*/
public class EmailHeader {
    /**
     * One value per field name, so a later put for the same name replaces the earlier one.
     */
    Hashtable fields = new Hashtable();
    
    /**
     * Adds a key/value pair to the list of
     * fields that this header contains.
     * 
     * @param key Key of the entry being added.
     * @param value Value of the entry being added.
     */   
    public void addHeaderField(String key, String value){
        // Replaces any earlier value. addRecipient relies on this to rewrite the growing To list.
        // Hashtable rejects null keys and values.
        this.fields.put(key, value);
    }
    
    /**
     * Retrieves a field in this header
     * 
     * @param key Key of the desired field.
     *
     * @return the value of the field or <code>null</code>
     *         if it is not set.
     */     
    public String getHeaderField(String key){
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

        // Order follows Hashtable enumeration. No blank line ends the block; the caller's next
        // write has to supply it.
        keys = this.fields.keys();
        key = "";
        value = "";
        while (keys.hasMoreElements() ){
            key = (String)keys.nextElement();
            value = (String)this.fields.get(key);
            // A value containing CRLF plus tab, such as the To list, goes out as folded
            // continuation lines.
            rfc += key + ": " + value + "\r\n";
        }
        return rfc;
    }
    
    /**
     * Checks to see if this EmailHeader contains a specific field.
     *
     * @return <code>true</code> if this EmailHeader contains the 
     * header field and <code>false</code> otherwise.
     */     
    public boolean hasField(String key){
        return this.fields.containsKey(key);
    }   
}
