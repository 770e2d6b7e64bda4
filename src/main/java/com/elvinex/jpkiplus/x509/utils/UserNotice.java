package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1BMPString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.asn1.ASN1UTF8String;
import com.elvinex.jcrypto.asn1.ASN1VisibleString;
import com.elvinex.jcrypto.utils.OIDs;

/** Qualifier that supports a textual message to display to
 * certificate users.
 * 
 */
public class UserNotice
    extends Qualifier {
	    /** Text to display to certificate users.
         */
    private String explicitText;
    /** Organization that is associated with possible notice numbers.
         */
    private String organization;
    /** Notice numbers associated with the organization field.
     */
    private int[] noticeNumbers;
    /** Whether to encode text items as UTF8 string.
     */
    private boolean encodeAsUtf8;
    
    /** Constructs an empty UserNotice.
     */
    public UserNotice() {
        // The empty notice has no noticeRef and no text. Encoding it gives an empty sequence.
        this(null, null, null);
    }
    
    /** Constructs a UserNotice from its ASN.1 encoding.
     * @param obj ASN.1 representation of the user notice object.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public UserNotice(ASN1Object obj)
        throws ASN1Exception {
        super(OIDs.id_qt_unotice);
        fromASN1Object(obj);
    }
    
    /** Constructs a Qualifier with UserNotice identifier and the
     * specified text.
     * @param explicitText The text to display to certificate users.
     */
    public UserNotice(String explicitText) {
        this(null, null, explicitText);
    }

    /** Constructs a Qualifier with UserNotice identifier and the
     * the specified organization and notice numbers, but no text.
     * @param organization The organization associated with the notice numbers.
     * @param noticeNumbers The notice numbers of the organization.
     */
    public UserNotice(String organization, int[] noticeNumbers) {
        this(organization, noticeNumbers, null);
    }
    
    /** Constructs a Qualifier with UserNotice identifier and the
     * specified parameters.
     * @param organization The organization associated with the notice numbers.
     * @param noticeNumbers The notice numbers of the organization.
     * @param explicitText The text to display to certificate users.
     */
    public UserNotice(String organization, int[] noticeNumbers,
        String explicitText) {
        super(OIDs.id_qt_unotice);
        // Organization and notice numbers must both be present or both absent.
        if ((organization == null) != (noticeNumbers == null))
            throw new IllegalArgumentException(
            "Organization and notice numbers must occur together");
        // Explicit text longer than 200 characters is rejected at construction.
        if ((explicitText != null) && (explicitText.length() > 200)) {
            throw new IllegalArgumentException(
              "Explicit text can be no longer than 200 characters");
        }
        this.organization = organization;
        
        // Copy the array so this objects data is not exposed.
        if (noticeNumbers != null)
            this.noticeNumbers = noticeNumbers.clone();
            
        this.explicitText = explicitText;
    }
    
    /** Enable Utf8 encoding. Disabled by default.
     */
    public void encodeAsUTF8(boolean flag) {
        encodeAsUtf8 = flag;
    }
    
    /**
     * Compares this UserNotice and the specified Object for equality.
     *
     * @obj the object to check if it is of the same type and value.
     * @return True if the obj argument is a type of UserNotice and
     * if the three subfields are equal, false otherwise.
     */
    public boolean equals(Object obj) {
        // Two notices are equal when organization, numbers and text match. The UTF8 flag is not
        // compared.
        return (obj != null && obj instanceof UserNotice) &&
        valuesEqual(organization, ((UserNotice)obj).organization) &&
        intArraysEqual(noticeNumbers, ((UserNotice)obj).noticeNumbers) &&
        valuesEqual(explicitText, ((UserNotice)obj).explicitText);
    }
    
    /** Compares two Objects. Will also return true if both
     * are null.
     * @param obj1 first object to check.
     * @param obj2 second object to check.
     * @return true if both are equal, false otherwise.
     */
    private static boolean valuesEqual(Object obj1, Object obj2) {
        // Two nulls count as equal; null and non-null do not.
        if ((obj1 == null) || (obj2 == null)) {
            return obj1 == obj2;
        }
        return obj1.equals(obj2);
    }
    
    /** Compares two int arrays. Will also return true if both
     * are null.
     * @param obj1 first int[] to check.
     * @param obj2 second int[] to check.
     * @return true if both are equal, false otherwise.
     */
    private static boolean intArraysEqual(int[] obj1, int[] obj2) {
        if ((obj1 == null) || (obj2 == null)) {
            return obj1 == obj2;
        }
        if (obj1.length != obj2.length)
            return false;
        
        for (int i = 0; i < obj1.length; ++i)
            if (obj1[i] != obj2[i])
                return false;
        
        return true;
    }
    
    /** Sets the fields with the ASN.1 data.
     * @param obj ASN.1 data to get the identifier and value from.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public void fromASN1Object(ASN1Object obj)
        throws ASN1Exception {
        // Clear current values.
        organization = null;
        noticeNumbers = null;
        explicitText = null;
        
        try {
            ASN1Sequence temp = (ASN1Sequence)obj;
            // i is the position in the sequence. A noticeRef is recognised only by being a
            // SEQUENCE, and the optional text may follow it.
            int i = 0;
            
            // noticeref is optional.
            if ((i < temp.getNumberOfComponents()) && 
                (temp.getComponent(i) instanceof ASN1Sequence)) {
                
                // noticeref
                ASN1Sequence noticeRef = (ASN1Sequence)temp.getComponent(i++);
                // organization
                organization = ((ASN1String)noticeRef.getComponent(0)).getValue();
                // noticeNumbers(s)
                ASN1Sequence numbers = (ASN1Sequence)noticeRef.getComponent(1);
                // A notice-number list with no numbers gives an empty array, not null.
                noticeNumbers = new int[numbers.getNumberOfComponents()];
                for (int j=0; j<numbers.getNumberOfComponents(); j++)
                    noticeNumbers[j] = ((ASN1Integer)numbers.getComponent(j)).getIntValue();
            }
            
            if (i < temp.getNumberOfComponents()) {
                ASN1Object component = temp.getComponent(i++);
                if (component instanceof ASN1UTF8String) {
                    // UTF8 input sets the flag so that re-encoding keeps the same string type.
                    encodeAsUtf8 = true;
                }
                explicitText = ((ASN1String)component).getValue();
            }
        }
        catch (ASN1Exception e1) {
            throw e1;
        }
        catch (Exception e) {
            // Other failures, such as a wrong cast, keep only their message text.
            throw new ASN1Exception(e.toString());
        }
    }
    
    /** Encodes text item as an ASN1 UTF8String, ASN1VisibleString
     * or ASN1BMPString.
     * @param str String to encode in ASN.1 correctly.
     * @return ASN.1 encoded String
     * @throws ASN.1 exception if there is a problem encoding in ASN.1
     */
    private ASN1String encodeText(String str)
        throws ASN1Exception {
        try {
            // If the chosen string type cannot be built, the code falls back to a BMPString below.
            if (encodeAsUtf8) {
                return new ASN1UTF8String(str);
            } else {
                return new ASN1VisibleString(str);
            }
        } catch (Exception cantEncodeAsVisible) {
        }
        
        return new ASN1BMPString(str);
    }
    
    /** Getst the explicit textfield.
     * @return text to display to the user
     */
    public String getExplicitText() {
        return explicitText;
    }
    
    /** Gets the noticeNumbers field.
     * @return numbers in the organization associated with this
     * notice.
     */
    public int[] getNoticeNumbers() {
        // A copy is returned so callers cannot change the stored numbers.
        return (noticeNumbers == null) ? noticeNumbers : noticeNumbers.clone();
    }
    
    /** Getst the organization field.
     * @return name of the organization associated with this
     * notice.
     */
    public String getOrganization() {
        return organization;
    }
    
    /** Gets the ASN.1 encoding of this qualifier.
     * @return ASN.1 encoding.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public ASN1Object toASN1Object()
        throws ASN1Exception {
        ASN1Sequence userNoticeObj = new ASN1Sequence();
        
        // noticeref
        if (organization != null) {
            // A non-null organization always comes with non-null noticeNumbers. Both the
            // constructor and the decoder set them together.
            ASN1Sequence noticeObj = new ASN1Sequence();
            // organization
            noticeObj.addComponent(encodeText(organization));
            
            // noticeNumber(s)
            ASN1Sequence numbers = new ASN1Sequence();
            for (int i=0; i<noticeNumbers.length; ++i)
                numbers.addComponent(new ASN1Integer(noticeNumbers[i]));
            noticeObj.addComponent(numbers);
            userNoticeObj.addComponent(noticeObj);
        }
        
        // explicittext
        if (explicitText != null) {
            userNoticeObj.addComponent(encodeText(explicitText));
        }
        
        return userNoticeObj;
    }
    
    /** Gets the String representation of this UserNotice.
     * @return result String representation of the notice.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        
        buf.append("UserNotice[");
        if (organization != null) {
            buf.append("noticeRef=[organization=");
            buf.append(organization);
            buf.append(", noticeNumbers=");
            // noticeNumbers is non-null whenever organization is, as checked above.
            for (int i = 0; i < noticeNumbers.length; i++) {
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append(noticeNumbers[i]);
            }
            buf.append(']');
            if (explicitText != null) {
                buf.append(", ");
            }
        }
        if (explicitText != null) {
            buf.append("explicitText=");
            buf.append(explicitText);
        }
        buf.append(']');
        
        return buf.toString();
    }
}
