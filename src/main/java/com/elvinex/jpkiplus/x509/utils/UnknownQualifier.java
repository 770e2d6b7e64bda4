package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

/** Qualifier with an unrecognized identifier.
 * 
 */
public class UnknownQualifier
    extends Qualifier {
	    /** value the unknown qualifier is
         */
    private ASN1Object value;
    
    /** Constructs a Qualifier with an unrecognized
     * identifier.
     * @param id identifier of the qualifier.
     * @param value ASN.1 representing the qualifiers value.
     */
    public UnknownQualifier(ASN1ObjectIdentifier id, ASN1Object value) {
        super(id);
        this.value = value;
    }
    
    /**
     * Compares this UnknownQualifier and the specified Object for equality.
     * 
     * @return True if the qualifiers are equal and their values are equal,
     * false otherwise.
     *
     * @param obj the object to check if it is the same type and value.
     */
    public boolean equals(Object obj) {
        // The values are compared only after the superclass comparison has passed.
        return super.equals(obj) && value.equals(((UnknownQualifier)obj).value);
    }
    
    /** Sets the fields with the ASN.1 object.
     * @param obj ASN.1 object representing the qualifier.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public void fromASN1Object(ASN1Object obj)
        throws ASN1Exception {
        // The value is stored as given; the identifier stays the one set at construction.
        value = obj;
    }
    
    /** Gets the value of the qualifier.
     * @return ASN.1 representation of the qualifiers value.
     */
    public ASN1Object getValue() {
        return value;
    }
    
    /** Gets the ASN.1 encoding of this qualifier.
     * @return ASN.1 encoding.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public ASN1Object toASN1Object()
        throws ASN1Exception {
        
        // The stored value is returned unchanged, so decode and encode give back the same ASN.1
        // object.
        return value;    
    }
    
    /** Gets the String representation of this UnknownQualifier.
     * @return result String representation of the qualifier.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        
        buf.append("UnknownQualifier[id=");
        buf.append(getId().getDescription());
        buf.append(", value=");
        buf.append(value);
        buf.append(']');
        
        return buf.toString();
    }
}
