package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.Utils;

/**
 * This class represents a ASN1PrintableString string object.
 * 
 * @see ASN1Object
 */
public class ASN1PrintableString extends ASN1String {

    /** The null constructor
     */
    public ASN1PrintableString() {
        super.setTag(ASN1.PrintableString);
    }

    /**
     * Constructs a ASN1PrintableString where <code>String_init</code> 
     * is initialized value of this object.  
     *
     * @param String_init Value to initialize this object to.  
     * @exception ASN1Exception if the String is not a 
     * ASN.1 printable string.
     */
    public ASN1PrintableString(String String_init) 
    throws ASN1Exception {
        super.setTag(ASN1.PrintableString);
        setValue(String_init);
    }

    /**
     * Constructs a ASN1PrintableString where <code>byte_array_init</code> 
     * initializes this object. The constructor converts the byte array to a 
     * String. 
     *
     * @param byte_array_init Bytes representing the value of this object.
     * @exception ASN1Exception if the byte array is null.
     */
    public ASN1PrintableString(byte byte_array_init[]) 
    throws ASN1Exception {
        super.setTag(ASN1.PrintableString);
        setValue(byte_array_init);
    }

    /**
     * Returns a copy of this ASN.1 Printable String object, including 
     * context-specific information and the BER bytes.
     *
     * @return a copy of this ASN.1 Printable String object
     */
    public Object clone() {

        ASN1PrintableString output_string = new ASN1PrintableString();

        try {
            output_string.context = new ASNContext(super.context); 
            output_string.tag = new ASNTag(super.tag);
            // The copy goes through bytes, so it keeps any characters that setValue(String) would
            // reject.
            output_string.setValue(Utils.toBytes(this.getValue()));
            output_string.setBERBytes(this.getBERBytes());

        } catch (ASN1Exception e) {
                // On failure the error is printed and a partly filled copy is returned.
                System.out.println(
                    "ASN1PrintableString::clone() - " + e.getMessage());
        }

        return output_string;
    }

    /**
     * Set string representation of the ASN.1 object. If the String contains 
     * characters that are not valid in a PrintableString, an exception 
     * is thrown.
     *
     * @param String_init replaces the value of the ASN.1 object.
     * @exception ASN1Exception argument is null or contains invalid chars.
     */
    public void setValue(String String_init) 
    throws ASN1Exception {

     if (String_init == null) {
         throw new ASN1Exception(
         "ASN1PrintableString::setValue(String) - The PrintableString " +
         "value encoded is null.");
     }

     // allowed: space, letters, digits and ' ( ) + , - . / : = ?
     for (int i = 0; i < String_init.length(); i++) {
         char c = String_init.charAt(i);
         // The range from apostrophe to colon covers ' ( ) * + , - . / digits and :, and the
         // asterisk is then removed from that range.
         if (c != ' ' && c != '=' && c != '?'
             && (c < '\'' || c > ':' || c == '*')
             && (c < 'A' || c > 'Z')
             && (c < 'a' || c > 'z')) {
             throw new ASN1Exception(
             " ASN1PrintableString::setValue - Invalid PrintableString " +
             "character: " + c + " at index " + i);
         }
     }

     // Only a value that passed the check is stored; on failure the old value stays.
     value = new String(String_init);
     context.setNull(false);
    }

    /**
     * Set byte representation of a ASN.1 object. The byte array passed 
     * in as an argument <code>value_in</code> is converted to a String. 
     *
     * @param value_in replaces the value of this ASN.1 object.  
     * @exception ASN1Exception if the byte array is null
     */
    public void setValue(byte value_in[]) 
    throws ASN1Exception {

        if (value_in != null) {
            // Unlike setValue(String), bytes are not checked against the PrintableString character
            // set.
            value = Utils.toString(value_in);
            context.setNull(false);

        } else {
            throw new ASN1Exception(
            "ASN1PrintableString::setValue(byte[]) - The byte array " +
            "representing the PrintableString value encoded is null."
            );
        }
    }

    /**
     * Returns a detailed string representation of the ASN.1 Printable String.
     * 
     * @return a detailed string representation of the ASN.1 Printable String 
     * object.
     */
    public String toDetailedString() {

        return "\nPrintableString\n\t" + value;
    }

    /**
     * Returns a String representation of an ASN.1 Printable String object.
     * 
     * @return a String representation of a ASN.1 Printable String object.
     */
    public String toString() {
        return value;
    }
}
