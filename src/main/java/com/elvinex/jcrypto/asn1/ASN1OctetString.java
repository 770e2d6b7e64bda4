package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.Utils;

import java.io.InputStream;
import java.util.Vector;

/**
 * This class represents a ASN1 Octet-String object. It is used as a 
 * "wrapper" object when DER encoding interior objects.
 *
 * @see ASN1Object
 */
public class ASN1OctetString extends ASN1Object implements ASNStructured {

    /**
     * A null value means the bytes must be rebuilt from the components.
     */
    private byte value[] = new byte[0];
    private Vector components = new Vector(0, 1);
    /**
     * When set, the data is read from the stream and value stays the empty array.
     */
    private InputStream stream;
    
    /**
     * Construct an empty ASN1OctetString.
     */
    public ASN1OctetString() {
        super.setTag(ASN1.OCTET_STRING);
    }

    /**
     * Construct a ASN1OctetString whose data comes from an InputStream.
     * @param in InputStream holding the data of this ASN1OctetString.
     */
    public ASN1OctetString(InputStream in) {
        super.setTag(ASN1.OCTET_STRING);
        this.stream = in;
        // A stream-backed string counts as non-null even though value is empty.
        super.context.setNull(false);
    }

    /**
     * Construct a ASN1OctetString with the value <code>in</code>. See
     * setValue(byte[]).
     *
     * @param in value that this ASN1OctetString will be set to.
     */
    public ASN1OctetString(byte in[]) {
        super.setTag(ASN1.OCTET_STRING);
        setValue(in);
    }
    
    /**
     * Add a component to this OCTET STRING.
     * @param asn1i ASNInterface Object
     * @exception ASN1Exception Can only add ASN1OctetStrings as components of
     * ASN1OctetString.
     */
    public void addComponent(ASN1Interface asn1i) throws ASN1Exception {
        this.addComponent(asn1i.toASN1Object());
    }

    /**
     * Add a component to this OCTET STRING. The cached value is cleared
     * and rebuilt from the components by getValue().
     * @param asn1 the component to add
     * @exception ASN1Exception Can only add ASN1OctetStrings as components of
     * ASN1OctetString.
     */
    public void addComponent(ASN1Object asn1) throws ASN1Exception {
        // 4 is the OCTET STRING tag value
        if (asn1.getTagValue() != 4) {
            throw new ASN1Exception(
                "ASN1OctetString::addComponent(ASN1Object) - " +
                "Can only add ASN1OctetStrings as components of " +
                "ASN1OctetString."
            );
        }
        // A copy is stored, so later changes to the argument do not reach this string.
        components.addElement(asn1.clone());
        // Clearing the cache makes the next getValue join all components, including the new one.
        this.value = null;
        super.context.setNull(false);
    }

    /**
     * Add values to ASN1OctetString. If the ASN1OctetString has no value, then the
     * value is initialized to the byte array <code>data</code>. 
     * Otherwise, <code>data</code> is appended to the existing value.
     *
     * @param data byte array to append to existing ASN1OctetString value.
     */
    public void addValue(byte data[]) {

        super.context.setNull(false);
        if (value == null) {
            // The array is kept without copying, and data must not be null in either branch.
            value = data;
        } else {
            // Each call copies the whole value, so many small appends cost time quadratic in the
            // total length.
            byte value2[] = new byte[value.length + data.length];
            System.arraycopy(value, 0, value2, 0, value.length);
            System.arraycopy(data, 0, value2, value.length, data.length);
            value = value2;
        }
    }

    /**
     * Returns a copy of this ASN.1 Octet String object, including 
     * context-specific information. A stream-backed object shares its
     * stream with the copy; otherwise the value and BER bytes are copied.
     *
     * @return a copy of this ASN.1 Octet String object
     */
    public Object clone() {
   
    ASN1OctetString out = null;
        
        try {
            // Both copies read from the same stream, so reading through one advances the other.
            if (stream != null) {
                out = new ASN1OctetString();
                out.context = new ASNContext(super.context); 
                out.tag     = new ASNTag(super.tag);
                out.stream = stream;

            } else {
                out = new ASN1OctetString();
                out.context = new ASNContext(super.context); 
                out.tag     = new ASNTag(super.tag);
                // getValue joins the components of a constructed string, so the copy keeps them.
                byte clonedbytes[] = getValue().clone();
                out.setValue(clonedbytes);
                out.setBERBytes(this.getBERBytes());
            }
        } catch (Exception e) {
            // ignore
        }
        return out;
    }

    /**
     * Tests whether this ASN1OctetString is "equal" to another; that is, 
     * both values are null or both hold the same bytes.
     *
     * @param obj Object to be tested for equality
     * @return true if this ASN1OctetString is "equal" to another.
     */
    public boolean equals(Object obj) {

        if ((obj == null) || !(obj instanceof ASN1OctetString)) {
            return false;
        }

        // With components present getValue builds the value, so null occurs only when value was
        // cleared and no components exist.
        if (getValue() == null) {
            if (((ASN1OctetString) obj).getValue() == null) {
                return true;
            } else {
                return false;
            }
        }

        return Utils.cmpByteArrays(this.getValue(), 
            ((ASN1OctetString) obj).getValue());
    }

    /**
     * Get the component in this OCTET STRING indexed by <code>index</code>.
     * For example, when index = 0, the first component is returned.
     *
     * @param index the index of the ASN1Object component to be returned.
     */
    public ASN1Object getComponent(int index) throws ASN1Exception {
 
        // A negative index passes this check and fails in Vector.elementAt instead.
        if (index >= components.size()) {
            throw new ASN1Exception(
          "ASN1OctetString::getComponent(int index) - the index " + index + 
          " is greater than the ASN1OctetString size " + components.size());
        }
        return (ASN1Object) components.elementAt(index);
    }    
    
    /**
     * Get the input stream holding the data, or null.
     */
    public InputStream getInputStream() {
        return stream;
    }
    
    /**
     * Get the length of this ASN1OctetString.
     */
    public int getLength() {
        // Throws NullPointerException when getValue returns null.
        return getValue().length;
    }

    /**
     * Get the number of components in this OCTET STRING.
     * @return the number of components in this ASN1OctetString.
     */
    public int getNumberOfComponents() {
        return components.size();
    }
   

    /**
     * Get the actual data encapsulated by this ASN1Octet String. When the
     * value is unset and there are components, it is built by joining the
     * values of the components.
     *
     * @return a byte array representing the value of this ASN1OctetString
     */
    public byte[] getValue() {

        if ((value == null) && (components.size() != 0)) {

            // Components are joined in the order added. Example: components {01 02} and {03} give
            // {01 02 03}.
            value = new byte[0];
            for (int i = 0; i < components.size(); i++) {
                byte[] bytes = 
                ((ASN1OctetString) components.elementAt(i)).getValue();
                byte[] value2 = new byte[value.length + bytes.length];

                System.arraycopy(value, 0, value2, 0, value.length);
                System.arraycopy(bytes, 0, value2, value.length, bytes.length);
                value = value2;
            }
        }

        return value;
    }

    /**
     * Returns true when this object is backed by an input stream.
     *
     */
    public boolean isStreamable ()
    {
        if (stream==null)
            return false;
        else return true;
    }
    
    /**
     * Set the value of this OctetString.
     * @param value byte array to which this ASN1OctetString is set to.
     */
    public void setValue(byte value[]) {

        super.context.setNull(false);
        this.value = value;
    }

    /**
     * Returns a detailed representation of the ASN.1 Octet String object:
     * a hex dump with offsets and the text form of each line.
     * 
     * @return a detailed representation of the ASN.1 Octet String object
     * as described above.
     */
    public String toDetailedString() {

        byte byte_array[] = this.getValue();
        String output = "";
        String outputBytes = "";
        String ascii = Utils.toString(byte_array);

        for (int i = 0; i < byte_array.length; i++) {
            String bytesAtI = Integer.toHexString(Utils.toInt(
            byte_array[i]));

            if (bytesAtI.length() == 1) {
                bytesAtI = "0" + bytesAtI;
            }
            outputBytes += bytesAtI;
        }

        int length  = outputBytes.length();
        // Each output line shows 16 bytes, which are 32 hex digits.
        int num     = length / 32;
        int offset  = 0; 
        int divisor = 1;

        // Counts the hex digits needed for the line number so offsets can be zero-padded to one
        // width.
        while (divisor > 0) {
            offset++;
            divisor = num / 16;
            num = num / 16;
        }

        for (num = 0; num < length; num += 32) {
            
            // The offset is the line number in hex with a trailing 0, so each line starts 16 bytes
            // after the last; line 2 shows "20".
            String temp = Integer.toHexString(num / 32) + "0\t";

            while (temp.length() < (offset + 5)) {
                temp = "0" + temp;
            }

            int i = num;
            // Takes at most 16 two-digit pairs, stopping at the end of the hex text.
            while ((i < (num + 31)) && (i < (length - 1))) {
                temp += " " + outputBytes.substring(i, i + 2);
                i += 2;
            }

            String space = "";
            // Pads a short last line so the text column lines up with full lines.
            for (int j = 0; j < ((5 * ((num + 32) - i)) / 2); j++) {
                space += " ";
            }

            // The text column takes the same byte range as the hex column, because two hex digits
            // are one byte.
            output += "\t" + temp + space + "\t\t\t" +
                ascii.substring(num / 2, i / 2) + "\n";
                
        }

        return "\nOctetString\n" + output;
    }

    /**
     * Returns a String representation of this ASN.1 Octet String object.
     * You should use the getValue() method to access the actual 
     * value instead of this method.
     * 
     * @return a String representation of this ASN.1 Octet String object.
     */
    public String toString() {
        return Utils.toString(getValue());
    }
}
